/*
 * SQLite helper for the puzzle.db file at schema version 3, which holds one questions table. First
 * creation builds the table. Any version change, up or down, drops the table and recreates it
 * empty, so the stored questions are lost.
 */
package crossword.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PuzzleDatabaseHelper extends SQLiteOpenHelper {

    public PuzzleDatabaseHelper(Context context) {
        super(context, "puzzle.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createQuery = "create table questions(_id integer primary key autoincrement, usage_count integer, question text not null, answer text not null);";
        database.execSQL(createQuery);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper would throw on a downgrade instead of rebuilding
        // the table.
        this.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS questions");
        onCreate(database);
    }
}
