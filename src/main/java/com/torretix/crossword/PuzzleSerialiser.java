/*
 * Gathers a puzzle's state into Serializable form: the grid size, one string per cell and one
 * MockQuestions per clue. Each clue's connections are flattened to question ids. The list setters
 * append rather than replace, so calling one twice duplicates its entries.
 */
package com.torretix.crossword;

import com.torretix.crossword.database.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PuzzleSerialiser implements Serializable {
    /**
     * Java serialization reads only the field named serialVersionUID, declared further down.
     */
    public static final long serialVersionId = 3L;

    List<MockQuestions> mockQuestions = new ArrayList<>();

    List<String> cellValues = new ArrayList<>();

    public List<String> getCellValues() {
        return cellValues;
    }

    public List<MockQuestions> getMockQuestions() {
        return mockQuestions;
    }

    public int getNumOfColums() {
        return numOfColums;
    }

    public int getRumOfRows() {
        return rumOfRows;
    }

    /**
     * Appends each cell's hint, not its letter, in list order, so entry i matches cell i of
     * Grid.cells.
     */
    public void setCellValues(ArrayList<Cell> cells) {
        Iterator iterator = cells.iterator();
        while (iterator.hasNext()) {
            Cell cell = (Cell) iterator.next();
            cellValues.add(cell.getHint());
        }
    }

    int numOfColums;
    int rumOfRows;

    public void setNumOfColums(int columns) {
        this.numOfColums = columns;
    }

    public void setQuestionIds(List<Clue> clues) {
        for (Clue clue : clues) {
            Question question = clue.getQuestion();
            // Position and direction are copied from the clue, and the linear index stays 0.
            MockQuestions mockQ = new MockQuestions(question.getId(), clue.getPosition().getColumn(), clue.getPosition().getRow(), clue.getDirection());
            String connectionIds = "";
            // Connections to questions 12 and 40 give "12;40;", and a clue with no connections
            // gives the empty string.
            for (int i = 0; i < clue.getConnections().size(); i++) {
                connectionIds += clue.getConnections().get(i).getQuestion().getId() + ";";
            }
            mockQ.connectionIds = connectionIds;
            mockQuestions.add(mockQ);
        }
    }

    public void setRumOfRows(int rows) {
        this.rumOfRows = rows;
    }

    private static final long serialVersionUID = 3L;
}
