/*
 * Serializable record of where a question sits in a puzzle. It holds the question id, start column
 * and row, direction and a linear index. It also keeps the ids of connected clues as one
 * semicolon-terminated string, which PuzzleSerialiser.setQuestionIds fills in.
 */
package com.torretix.crossword;

import java.io.Serializable;

public class MockQuestions implements Serializable {
    public MockQuestions(long questionId, int xCoord, int yCoord, int direction) {
        this.questionId = questionId;
        this.startX = xCoord;
        this.startY = yCoord;
        this.direction = direction;
    }
    public int getDirection() {
        return direction;
    }

    public int getLinearIndex() {
        return linearIndex;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLinearIndex(int linearIndex) {
        this.linearIndex = linearIndex;
    }

    /**
     * Takes an int that is widened into the long field.
     */
    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    long questionId;
    int startX;
    int startY;
    int linearIndex;
    int direction;
    /**
     * Package-private with no accessor; PuzzleSerialiser writes it directly, for example "12;40;"
     * for two connections.
     */
    String connectionIds;

    /**
     * Serialized data must carry this same value to deserialize.
     */
    private static final long serialVersionUID = 3L;
}
