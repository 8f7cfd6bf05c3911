/*
 * Checked exception that keeps its message in a public field and returns it from toString.
 */
package com.torretix.crossword;

public class PuzzleException extends Exception {
	public String message;

	public PuzzleException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
