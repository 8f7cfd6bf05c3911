/*
 * Lays out a flat list of cells row by row into a pixel grid from an origin, at a fixed pitch of
 * 39 pixels across and 40 down.
 */
package com.torretix.crossword;

import java.util.ArrayList;

public class Grid {
    public int columns = 10;
    public ArrayList<Cell> cells = new ArrayList<>();
    public int originX;
    public int originY;

    public ArrayList<Cell> getCells() {
        return cells;
    }

    public int getColumns() {
        return columns;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getRightEdge() {
        // Assumes 39 pixels per column, so origin 10 with 10 columns gives 400.
        return originX + (columns * 39);
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Needs the cells and origin set first, and columns must be nonzero. With 10 columns, index 13
     * lands at column 3, row 1, which is offset (117, 40) from the origin.
     */
    public void layoutCells() {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            int offsetX = (i % columns) * 39;
            int offsetY = (i / columns) * 40;
            cell.setPosition(originX + offsetX, originY + offsetY);
        }
    }
}
