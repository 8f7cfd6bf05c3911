/*
 * Tests of CrosswordGenerator: random puzzles from the quiz database are checked for size, letter
 * placement, stray words and numbering; small hand-made layouts pin down the conflict check, grid
 * filling and row patterns; and a save sent through Gson is rebuilt with restoreGrid and
 * linkConnections.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torretix.crossword.database.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import crossword.database.BibleQuizManager;

@RunWith(RobolectricTestRunner.class)
public class CrosswordGeneratorTest {

    /**
     * Shuffles every question in the quiz database and hands the first 25 to a generator, so each
     * call can give a different puzzle; subList throws if fewer than 25 exist.
     */
    public static CrosswordGenerator generate() {
        List<Question> questions = new BibleQuizManager(RuntimeEnvironment.getApplication()).getDatabase().getAllQuestions();
        Collections.shuffle(questions);
        CrosswordGenerator puzzle = new CrosswordGenerator(questions.subList(0, 25));
        puzzle.generate();
        return puzzle;
    }

    /** Rows, or columns with transpose, as strings with '#' for blank cells. */
    public static List<String> lines(CrosswordGenerator puzzle, boolean transpose) {
        int width = puzzle.getWidth();
        int height = puzzle.getHeight();
        List<String> lines = new ArrayList<>();
        // With transpose the outer loop walks columns and the index becomes b * width + a, so each
        // string reads one column top to bottom.
        for (int a = 0; a < (transpose ? width : height); a++) {
            StringBuilder line = new StringBuilder();
            for (int b = 0; b < (transpose ? height : width); b++) {
                Cell cell = puzzle.getGrid().getCells().get(transpose ? b * width + a : a * width + b);
                line.append(cell.hasLetter() ? cell.getLetter() : "#");
            }
            lines.add(line.toString());
        }
        return lines;
    }

    @Test
    public void placedCluesNeverConflictAndStayWithin12By12() {
        // Twenty random puzzles, so the checks cover many layouts.
        for (int round = 0; round < 20; round++) {
            CrosswordGenerator puzzle = generate();
            assertTrue(puzzle.getWidth() <= 12 && puzzle.getHeight() <= 12);
            Set<String> answers = new HashSet<>();
            for (Clue clue : puzzle.getPlacements()) {
                // HashSet.add returns false on a repeat, so no answer may be placed twice.
                assertTrue(answers.add(clue.getAnswer()));
                // Across letters sit one cell apart and down letters one row, that is width cells,
                // apart.
                int step = clue.isAcross() ? 1 : puzzle.getWidth();
                for (int j = 0; j < clue.getAnswer().length(); j++) {
                    Cell cell = puzzle.getGrid().getCells().get(puzzle.toIndex(clue.getPosition()) + j * step);
                    assertEquals(clue.getAnswer().charAt(j) + "", cell.getLetter());
                }
            }
            List<String> lines = lines(puzzle, false);
            lines.addAll(lines(puzzle, true));
            for (String line : lines) {
                // Every run of two or more letters in any row or column must be a placed answer,
                // so crossings never form stray words; single letters are allowed.
                for (String word : line.split("#")) {
                    assertTrue(word, word.length() < 2 || answers.contains(word));
                }
            }
        }
    }

    /**
     * Builds a clue whose question text is the answer plus '?', starting at column, row; direction
     * 0 is across and 1 down.
     */
    public static Clue clue(String answer, int column, int row, int direction) {
        return new Clue(new Question(answer, answer + "?"), new Point(column, row), direction);
    }

    @Test
    public void hasConflictsAndFillGridPlaceAcrossCluesLeftOfTheOriginAndCheckTheLastRow() {
        CrosswordGenerator puzzle = new CrosswordGenerator();
        puzzle.placements.add(clue("CAT", 0, 0, 0));
        puzzle.placements.add(clue("COAST", 0, 0, 1));
        // SEA starts two columns left of the origin on row 2, its A crossing COAST's third letter,
        // so fillGrid shifts the whole layout two columns right.
        puzzle.placements.add(clue("SEA", -2, 2, 0));
        assertFalse(puzzle.hasConflicts());
        puzzle.fillGrid();
        assertEquals(Arrays.asList("##CAT", "##O##", "SEA##", "##S##", "##T##"), lines(puzzle, false));
        // rowPatterns turns each blank into \w and keeps letters, so the last row ##T## becomes
        // \w\wT\w\w.
        assertEquals("\\w\\wT\\w\\w", puzzle.rowPatterns().get(puzzle.rowPatterns().size() - 1));

        // the last row "P#P" and the first column "CUP" are read apart
        puzzle = new CrosswordGenerator();
        puzzle.placements.add(clue("CAT", 0, 0, 0));
        puzzle.placements.add(clue("CUP", 0, 0, 1));
        // TOP hangs from CAT's T at column 2, giving a third row with P at both ends and a blank
        // between.
        puzzle.placements.add(clue("TOP", 2, 0, 1));
        assertFalse(puzzle.hasConflicts());
    }

    @Test
    public void displayNumbersRunInReadingOrder() {
        CrosswordGenerator puzzle = generate();
        // Numbered cells, those above 0, must count 1, 2, 3 in row-major cell order with no gap.
        int last = 0;
        for (Cell cell : puzzle.getGrid().getCells()) {
            if (cell.getNumber() > 0) {
                assertEquals(last + 1, cell.getNumber());
                last = cell.getNumber();
            }
        }
        for (Clue clue : puzzle.getPlacements()) {
            // Each clue's start cell carries that clue's display number.
            assertEquals(clue.getDisplayNumber(), puzzle.getGrid().getCells().get(puzzle.toIndex(clue.getPosition())).getNumber());
        }
    }

    @Test
    public void restoreGridWithLinkConnectionsRebuildsTheSavedPuzzle() {
        CrosswordGenerator puzzle = generate();
        List<Cell> cells = puzzle.getGrid().getCells();
        // Every third cell gets its letter as hint, so the save holds both filled and untouched
        // cells.
        for (int i = 0; i < cells.size(); i += 3) cells.get(i).setHint(cells.get(i).getLetter());
        PuzzleSerialiser save = new PuzzleSerialiser();
        save.setNumOfColums(puzzle.getWidth());
        save.setQuestionIds(puzzle.getPlacements());
        save.setCellValues(puzzle.getGrid().getCells());
        // A Gson round trip keeps only what the serialiser's fields carry through JSON.
        save = new Gson().fromJson(new Gson().toJson(save), PuzzleSerialiser.class);

        List<Question> questions = new ArrayList<>();
        for (Clue clue : puzzle.getPlacements()) questions.add(clue.getQuestion());
        CrosswordGenerator restored = new CrosswordGenerator();
        // Questions go in placement order, so restored placement i can be compared with the
        // original placement i below.
        restored.restoreGrid(questions, save.getMockQuestions(), save.getNumOfColums(), save.getCellValues());
        // linkConnections runs after restoreGrid and rebuilds each clue's connections from the
        // saved mock questions.
        restored.linkConnections(save.getMockQuestions());

        assertEquals(cells.size(), restored.getGrid().getCells().size());
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = restored.getGrid().getCells().get(i);
            assertEquals(cells.get(i).getLetter(), cell.getLetter());
            assertEquals(cells.get(i).getHint(), cell.getHint());
            assertEquals(cells.get(i).getNumber(), cell.getNumber());
        }
        for (int i = 0; i < questions.size(); i++) {
            Set<String> saved = new HashSet<>();
            // Connections are compared as sets of id strings, so their order does not matter.
            for (Clue clue : puzzle.getPlacements().get(i).getConnections()) saved.add(clue.getIdString());
            Set<String> linked = new HashSet<>();
            for (Clue clue : restored.getPlacements().get(i).getConnections()) linked.add(clue.getIdString());
            assertEquals(saved, linked);
        }
    }
}
