/*
 * Reads and writes quiz questions and their usage counts in the questions table. The constructor
 * only builds the helper; open must run before any query method, because those methods all go
 * through the database field it sets. Rows become Question objects through readQuestion, which
 * depends on the order of the columns array. Usage counts drive selection: getLeastUsedQuestions
 * picks rows with the lowest counts, and incrementUsage raises the counts of the questions passed
 * in.
 */
package crossword.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torretix.crossword.MockQuestions;
import com.torretix.crossword.database.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionRepository {

    public SQLiteDatabase database;
    public PuzzleDatabaseHelper helper;
    /**
     * The order matters, because readQuestion reads position 0 as id, 1 as answer, 2 as question
     * and 3 as usage_count.
     */
    public String[] columns = { "_id", "answer", "question", "usage_count" };

    public QuestionRepository(Context context) {
        helper = new PuzzleDatabaseHelper(context);
    }

    public void insertQuestion(Question question) {
        ContentValues values = new ContentValues();
        values.put("question", question.getQuestion());
        values.put("answer", question.getAnswer());
        values.put("usage_count", question.getUsage_count());
        // _id is left out so that SQLite assigns it; the returned row id is not kept, so the
        // passed Question's id is not updated.
        database.insert("questions", null, values);
    }

    public final Question readQuestion(Cursor cursor) {
        Question newQuestion = new Question(cursor.getString(1), cursor.getString(2), cursor.getInt(3));
        newQuestion.setId(cursor.getLong(0));
        return newQuestion;
    }

    public boolean deleteDuplicates() {
        List<Long> ids = new ArrayList<>(20);

        // Selects the highest id of every answer/question pair stored more than once
        String query = String.format("select id from (SELECT count(%s), max(%s) as id, %s, %s FROM %s group by %s, %s having count(%s) > 1) ",
                "_id",
                "_id",
                "answer",
                "question",
                "questions",
                "answer",
                "question",
                "_id");

        Cursor cursor = database.rawQuery(query, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();

        if (ids.isEmpty()) return false;

        // Each call removes only the highest id of each repeated pair. For example, rows 4, 7 and
        // 9 holding the same pair lose 9 and keep 4 and 7, so calling until it returns false
        // leaves one row per pair.
        for (long id : ids) {
            deleteQuestion(id);
        }
        return true;
    }

    public void deleteQuestion(long id) {
        database.delete("questions", "_id = " + id, null);
    }

    public List<Question> getAllQuestions() {
        List<Question> result = new ArrayList<>(400);
        Cursor cursor = database.query("questions", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Question question = readQuestion(cursor);
            result.add(question);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public Question getQuestion(long id) {
        String[] whereArgs = new String[] { String.valueOf(id) };
        Cursor cursor = database.query("questions", columns, "_id = ?", whereArgs, null, null, null);
        cursor.moveToFirst();
        Question result = null;
        // _id is the primary key, so at most one row matches; null is returned when none does.
        while (!cursor.isAfterLast()) {
            result = readQuestion(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<Question> getQuestionsByMock(List<MockQuestions> mockQuestions) throws QuestionMissingException {
        List<Question> result = new ArrayList<>(30);
        for (MockQuestions mockQuestion : mockQuestions) {
            Question question = getQuestion(mockQuestion.getQuestionId());
            // One missing id aborts the whole lookup, and questions already found are not
            // returned.
            if (question == null) {
                throw new QuestionMissingException();
            }
            result.add(question);
        }

        return result;
    }

    public List<Question> getLeastUsedQuestions(int count) {
        List<Question> result = new ArrayList<>(count);
        // count becomes the SQL LIMIT. Rows with equal usage_count come back in an order the query
        // does not fix.
        Cursor cursor = database.query("questions", columns, null, null, null, null, "usage_count ASC", "" + count);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Question question = readQuestion(cursor);
            result.add(question);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public int countQuestions() {
        int count = 0;

        // Query to count entries in the questions table
        String countQuery = "SELECT COUNT(*) FROM questions";
        Cursor cursor = database.rawQuery(countQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);  // Retrieves the count from the first column of the result set
            }
            cursor.close();  // Important to close the cursor to free up resources
        }
        return count;
    }

    public int getTotalUsage() {
        String query = "SELECT SUM(usage_count) FROM questions WHERE usage_count > 0";
        int totalUsage = 0;

        try (Cursor cursor = database.rawQuery(query, null)) {
            // SUM over no matching rows yields NULL, which the isNull check turns into 0; rows
            // with a count of 0 or less are excluded.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                totalUsage = cursor.getInt(0);
            }
        }

        return totalUsage;
    }

    public int countUsedQuestions() {
        String query = "SELECT COUNT(*) FROM questions WHERE usage_count > 0";
        int usedCount = 0;

        try (Cursor cursor = database.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                usedCount = cursor.getInt(0);
            }
        }

        return usedCount;
    }

    public void incrementUsage(List<Question> questions) {
        // The updates for all questions are committed together when endTransaction runs.
        database.beginTransaction();
        for (Question question : questions) {
            ContentValues values = new ContentValues();
            values.put("answer", question.getAnswer());
            values.put("question", question.getQuestion());
            // The new count is the object's count plus one, not the stored value plus one, so the
            // result depends on the counts the passed objects hold.
            values.put("usage_count", question.getUsage_count() + 1);
            String[] whereArgs = new String[] { String.valueOf(question.getId()) };
            database.update("questions", values, "_id = ?", whereArgs);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void updateQuestion(String newAnswer, String newQuestion, String oldAnswer, String oldQuestion) {
        ContentValues values = new ContentValues();
        values.put("answer", newAnswer);
        values.put("question", newQuestion);
        String[] whereArgs = {oldAnswer, oldQuestion};
        // Rows are matched by their old text rather than by id, so every row with that pair,
        // duplicates included, changes; usage_count is untouched.
        database.update("questions", values, "answer = ? AND question = ?", whereArgs);
    }

}
