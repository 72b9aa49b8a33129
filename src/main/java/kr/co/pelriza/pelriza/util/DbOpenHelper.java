/*
 * Wraps an SQLiteOpenHelper that creates the single rest_child table keyed by cidx. Callers
 * construct it with a context, call open to get a writable database in mDB, use mDB directly and
 * then call close; mDB stays null until open runs. A version bump makes onUpgrade drop the table
 * and recreate it, which discards all stored rows.
 */
package kr.co.pelriza.pelriza.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database. It holds one rest-break row per child (see
 * EtcUtility.getRestInfo/updateRestInfo).
 */
public class DbOpenHelper {

    private static final String DATABASE_NAME = "pelriza.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_REST = "rest_child";

    public SQLiteDatabase mDB;
    private DatabaseHelper mDBHelper;
    private Context mCtx;

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except the key has a NOT NULL default, so an insert needs only cidx.
            db.execSQL("CREATE TABLE " + TABLE_REST + " (cidx INTEGER PRIMARY KEY, restRound INTEGER NOT NULL DEFAULT 0, "
                    + "roundRuntime INTEGER NOT NULL DEFAULT 0, lastWatchTimeStr TEXT NOT NULL DEFAULT '', lastWatchTime INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REST);
            onCreate(db);
        }
    }

    public DbOpenHelper(Context context) {
        this.mCtx = context;
    }

    public DbOpenHelper open() throws SQLException {
        mDBHelper = new DatabaseHelper(mCtx);
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDBHelper.close();
    }
}
