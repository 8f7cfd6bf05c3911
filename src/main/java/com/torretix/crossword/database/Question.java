/*
 * Holds a clue's text and answer, a database id, a usage count and the number shown for it in a
 * puzzle. Both the constructors and the setters trim the text. They also upper-case the answer
 * with Locale.US, the same form Cell.setLetter stores.
 */
package com.torretix.crossword.database;

import java.util.Locale;

/**
 * A crossword puzzle question.
 */
public class Question {

    private long id;
    private String question;
    private String answer;
    private int puzzleDisplayNumber;
    private int usage_count;

    /**
     * The usage count defaults to 0, and the id stays 0 until setId.
     */
    public Question(String answer, String question) {
        this(answer, question, 0);
    }

    public Question(String answer, String question, int usageCount) {
        // A null question or answer throws NullPointerException here.
        this.question = question.trim();
        this.answer = answer.trim().toUpperCase(Locale.US);
        this.usage_count = usageCount;
    }

    public String getAnswer() {
        return answer;
    }

    public long getId() {
        return id;
    }

    public int getPuzzleDisplayNumber() {
        return puzzleDisplayNumber;
    }

    public String getQuestion() {
        return question.trim();
    }

    public int getUsage_count() {
        return usage_count;
    }

    public void setAnswer(String answer) {
        // Applies the same trim and Locale.US upper-casing as the constructor on every change.
        this.answer = answer.toUpperCase(Locale.US).trim();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPuzzleDisplayNumber(int number) {
        this.puzzleDisplayNumber = number;
    }

    public void setQuestion(String question) {
        this.question = question.trim();
    }

    public void setUsage_count(int usage_count) {
        this.usage_count = usage_count;
    }

    @Override
    public String toString() {
        // Prints as "ANSWER: question text", which Clue.toString then upper-cases in full.
        return String.format("%s: %s", answer, question);
    }
}
