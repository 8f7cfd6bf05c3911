/*
 * Column-and-row pair used as a clue's start position; matches compares both coordinates without
 * building another Point.
 */
package com.torretix.crossword;

/**
 * A grid position given by column and row.
 */
public class Point {
	public int column, row;

	public Point(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public boolean matches(int column, int row) {
		return this.column == column && this.row == row;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	@Override
	public String toString() {
		// Prints as "column, row", for example "3, 7", which Clue.toString wraps in parentheses.
		return column + ", " + row;
	}

}
