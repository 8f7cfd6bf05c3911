/*
 * Checked exception whose toString returns its public message field instead of the default text.
 */
package crossword.database;

public class QuestionMissingException extends Exception {
    public String message = "Question mising in database";

    @Override
    public String toString() {
        return message;
    }
}
