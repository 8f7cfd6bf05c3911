package com.torretix.crossword;

public abstract class Urls {
	/**
	 * The id is appended directly after this prefix.
	 */
	public static String QUOTE_URL_PREFIX = "https://puzzles.example/biblecrossword/iu.php/?id=";

	/**
	 * Formatted to inject an id, a used count and a usage count.
	 */
	public static String QUESTIONS_URL_TEMPLATE = "https://puzzles.example/biblecrossword/ou3.php/?id=%s&used=%s&usage=%s";

	/**
	 * The app's store page.
	 */
	public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.torretix.crossword";
}
