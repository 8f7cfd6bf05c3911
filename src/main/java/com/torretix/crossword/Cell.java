/*
 * Holds one grid cell's pixel bounds, clue number, hint and letter, plus links to the previous and
 * next cells. The setters setLeft, setTop and setPosition keep the public left and top fields in
 * step with the bounds rectangle. Assigning those fields directly would leave the bounds stale.
 */
package com.torretix.crossword;

import android.graphics.Rect;

import java.util.Locale;

/**
 * A crossword grid cell.
 */

public class Cell {
    public Rect bounds = new Rect();
    public int number;
    public String hint = "";
    public String letter = "";
    public Cell nextCell;
    public Cell previousCell;
    public int left;
    public int top;

    public int getCenterX() {
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    public String getLetter() {
        return letter;
    }

    public Cell getNextCell() {
        return nextCell;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getNumberLabel() {
        // A number of 0 means the cell carries no clue number, so its label is empty.
        return number == 0 ? "" : (number + "");
    }

    public int getNumber() {
        return number;
    }

    public String getHint() {
        return hint;
    }

    public Cell getPreviousCell() {
        return previousCell;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public boolean hasLetter() {
        // Both null and the empty string count as no letter.
        return letter != null && letter.length() > 0;
    }

    public void setLetter(String letter) {
        // Stored upper-cased with Locale.US, the same form Question uses for answers; a null
        // argument throws NullPointerException.
        this.letter = letter.toUpperCase(Locale.US);
    }

    public void setNextCell(Cell cell) {
        this.nextCell = cell;
    }

    public void setPosition(int left, int top) {
        setLeft(left);
        setTop(top);
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPreviousCell(Cell previousCell) {
        this.previousCell = previousCell;
    }

    public void setLeft(int left) {
        this.left = left;
        this.bounds.left = left;
        // Bounds span 39 pixels across, so left 78 gives right 117; Grid.layoutCells steps columns
        // by the same 39.
        this.bounds.right = left + 39;
    }

    public void setTop(int top) {
        this.top = top;
        this.bounds.top = top;
        // Bounds span 40 pixels down, matching the 40-pixel row step in Grid.layoutCells.
        this.bounds.bottom = top + 40;
    }
}
