/*
 * Checks CrosswordView's rules on the launched game: letter filtering in fillAnswer, blanks in
 * answerText and in the check message, the exact-letter percentage, and where the cursor turns at
 * row and column ends.
 */
package com.torretix.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that typing, answering and checking rest on.
 */
public class CrosswordViewRulesTest extends GameTestBase {

    @Test
    public void fillAnswerRefusesNonLettersAndAnswerTextShowsBlanks() {
        Clue down = clue(1);
        // Each character becomes 1, giving a same-length all-digit answer that fillAnswer refuses,
        // leaving every cell blank.
        String digits = down.getAnswer().replaceAll(".", "1");
        assertFalse(game.fillAnswer(down, digits));
        assertEquals(down.getAnswer().replaceAll(".", "_"), game.answerText(down));

        // Adding the column count steps one row down, to the down answer's second cell.
        cell(start(down) + game.grid.getColumns()).setHint("Q");
        assertEquals("_Q" + down.getAnswer().substring(2).replaceAll(".", "_"), game.answerText(down));
    }

    @Test
    public void checkResultShowsBlanksAsUnderscores() throws Exception {
        solve();
        Clue across = clue(0);
        // Blanking the across answer's second cell leaves the puzzle unsolved and shows as _ in
        // the typed text.
        cell(start(across) + 1).setHint("");
        assertFalse(game.isPuzzleSolved());
        game.showAnswers();
        Play.settle();
        String message = message();
        String answer = across.getAnswer();
        assertTrue(message, message.contains(answer.charAt(0) + "_" + answer.substring(2) + " instead of " + answer));
    }

    @Test
    public void percentCountsExactLettersAndSolvedOnlyNeedsEveryCellFilled() {
        // Filling every answer with X counts as solved: filled cells are enough, right or not.
        for (Clue clue : game.getPuzzle().getPlacements()) game.fillAnswer(clue, clue.getAnswer().replaceAll(".", "X"));
        assertTrue(game.isPuzzleSolved());
        solve();
        int letters = 0;
        for (Cell cell : game.grid.getCells()) letters += cell.hasLetter() ? 1 : 0;
        Cell lower = cell(start(clue(0)));
        lower.setHint(lower.getLetter().toLowerCase());
        // A lowercase letter counts as wrong; with 40 letter cells, for example, the result is
        // round(39 × 100 / 40) = 98.
        assertEquals(Math.round((letters - 1) * 100.0 / letters), game.countCorrectPercent());
        game.grid = new Grid();
        // An empty grid, with no letter cells, gives 0.
        assertEquals(0, game.countCorrectPercent());
    }

    @Test
    public void cursorTurnsDownAtTheEndOfARowAndAcrossAtTheEndOfAColumn() {
        // A B .
        // . C D
        // F E G
        Grid grid = new Grid();
        String letters = "AB..CDFEG";
        for (char letter : letters.toCharArray()) {
            Cell cell = new Cell();
            if (letter != '.') cell.setLetter("" + letter);
            grid.getCells().add(cell);
        }
        grid.setColumns(3);
        grid.setOrigin(6, 2);
        grid.layoutCells();
        game.grid = grid;
        // Each row is start index, across flag, expected index, expected across flag: B across
        // meets a blank and turns down to C, D across ends its row and turns down to G, E down
        // ends its column and turns across to G, and G has nowhere left, giving -1.
        int[][] moves = {{1, 1, 4, 0}, {5, 1, 8, 0}, {7, 0, 8, 1}, {8, 0, -1, 0}};
        for (int[] move : moves) {
            game.selectedIndex = move[0];
            game.acrossMode = move[1] == 1;
            game.advanceCursor();
            assertEquals(move[2], game.selectedIndex);
            // The mode is only checked while some cell is still selected.
            if (move[2] >= 0) assertEquals(move[3] == 1, game.acrossMode);
        }
    }
}
