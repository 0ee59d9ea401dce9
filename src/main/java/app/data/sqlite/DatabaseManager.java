/*
 * Shares one SQLiteDatabase among callers by counting acquire and release calls. initialize must
 * run before getInstance, which otherwise throws IllegalStateException.
 */
package app.data.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private int refCount;
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null)
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        return instance;
    }

    public static synchronized void initialize(SQLiteOpenHelper sqLiteOpenHelper) {
        // Only the first call takes effect; a helper passed in a later call is ignored.
        if (instance == null) {
            instance = new DatabaseManager();
            helper = sqLiteOpenHelper;
        }
    }

    //If there are no more references to the database, close the database
    public synchronized void release() {
        refCount--;
        // For example, two acquire calls raise the count to 2. The first release lowers it to 1
        // and leaves the database open, and the second reaches 0 and closes it. The next acquire
        // then opens a fresh one.
        if (refCount == 0)
            database.close();
    }

    //Keeps a reference to the open database
    public synchronized SQLiteDatabase acquire() {
        refCount++;
        if (refCount == 1) database = helper.getWritableDatabase();
        return database;
    }
}
