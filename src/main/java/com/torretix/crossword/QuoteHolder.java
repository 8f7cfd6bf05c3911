/*
 * Mutable text-and-index pair for a quote. It starts with a fixed quotation and index 0 until
 * setText and setIndex replace them.
 */
package com.torretix.crossword;

/**
 * Holds a quote and its index.
 */
public class QuoteHolder {

	public String text = "For God so loved the world that He gave His only begotten Son, that whoever believes in Him should not perish but have everlasting life. Joh 3:16";
	public int index = 0;

	public int getIndex() {
		return index;
	}

	public String getText() {
		return this.text;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setText(String text) {
		this.text = text;
	}
}
