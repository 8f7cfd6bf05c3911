/*
 * Ties a Question to its starting grid Point and a direction, where 0 means across. It also keeps
 * a two-way list of the other clues it connects to. The display number is read from and written to
 * the underlying Question.
 */
package com.torretix.crossword;

import com.torretix.crossword.database.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a crossword puzzle hint.
 */
public class Clue {
    public Question question;
    public Point position;
    public int direction = 0;
    public List<Clue> connections = new ArrayList<>();

    public Clue(Question question, Point start, int direction) {
        this.question = question;
        this.position = start;
        this.direction = direction;
    }

    /**
     * Links both clues to each other, and the contains checks stop duplicates and end the
     * recursion. For example, a.connect(b) adds b to a's list, then calls b.connect(a), which adds
     * a and finds b already in a's list.
     */
    public void connect(Clue connection) {
        if (!connections.contains(connection)) {
            connections.add(connection);
            // Make sure that the next one also has us in its connections list
            if (!connection.connections.contains(this)) {
                connection.connect(this);
            }
        }
    }

    public List<Clue> getConnections() {
        return connections;
    }

    public String getIdString() {
        return "" + question.getId();
    }
    public int getDirection() {
        return direction;
    }

    public Question getQuestion() {
        return question;
    }

    public int getDisplayNumber() {
        return question.getPuzzleDisplayNumber();
    }

    public Point getPosition() {
        return position;
    }

    public String getAnswer() {
        return question.getAnswer();
    }

    public boolean isAcross() {
        return direction == 0;
    }

    public void setDisplayNumber(int number) {
        question.setPuzzleDisplayNumber(number);
    }

    @Override
    public String toString() {
        // %S upper-cases the whole question text, giving for example "(3, 7).Dir=0. ANSWER: TEXT".
        return String.format("(%s).Dir=%s. %S", position.toString(), direction, question);
    }
}
