/*
 * Defines the SQLite schema for the budget database through SQLiteOpenHelper, which opens
 * EasyBudget.db. The helper calls onCreate when the database is first created and onUpgrade when
 * its stored version is lower than DATABASE_VERSION. Nine tables hold item types, categories,
 * calendar items, the three event kinds, notification sounds, parameters and custom periods.
 */
package app.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
     * the database is opened.
     */
    private static final int DATABASE_VERSION = 24;
    private static final String DATABASE_NAME = "EasyBudget.db";

    private static String databasePath = "";
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        if (Build.VERSION.SDK_INT >= 17) {
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every table except parameters is keyed by a text pk_pkey. The fk_ columns are plain text
        // with no FOREIGN KEY clause, so SQLite does not check the links.
        database.execSQL("CREATE TABLE item_types ( pk_pkey text primary key, type integer, title text, associator text );");
        database.execSQL("CREATE TABLE item_categories ( pk_pkey text primary key, fk_item_type text, title text, associator text );");
        database.execSQL("CREATE TABLE calendar_items ( pk_pkey text primary key, date date, remind_nameday integer );");
        // Columns declared as date get NUMERIC affinity in SQLite. Flags such as isTemplate,
        // isHidden and doNotShowEvent are stored as integers because SQLite has no boolean type.
        database.execSQL("CREATE TABLE single_events ( pk_pkey text primary key, fk_recurrent_event text, fk_calendar_items text, fk_notification_sound text, header text, location text, description text, startDate date, toDate date, startTime integer, toTime integer, associator text, reminderInMinutes integer, notificationIds text, isTemplate integer, isHidden integer, doNotShowEvent integer, category text, amount real);");
        // notificationIds is a text column; ImportTask parses it as one int for single and date
        // events and as a weekday map for week events.
        database.execSQL("CREATE TABLE recurrent_week_events ( pk_pkey text primary key, fk_calendar_items text, fk_notification_sound text, header text, location text, description text, startDate date, startTime integer, toDate date, toTime integer, associator text, weekdays text, frequency integer, reminderInMinutes integer, notificationIds text, isTemplate integer,isToDateForever integer, doNotShowEvent integer, category text, amount real);");
        database.execSQL("CREATE TABLE recurrent_date_events ( pk_pkey text primary key, fk_calendar_items text, fk_notification_sound text, header text, location text, description text, iteration text, startDate date, toDate date, month integer, day integer, startTime integer, toTime integer, associator text, reminderInMinutes integer, notificationIds text, isTemplate integer,isToDateForever integer, doNotShowEvent integer, category text, amount real);");
        database.execSQL("CREATE TABLE notification_sounds ( pk_pkey text primary key, title text, fileName text );");
        database.execSQL("CREATE TABLE parameters ( id text primary key, notificationId integer, hasSubscription integer, subscriptionVerificationDate date );");
        database.execSQL("CREATE TABLE custom_periods ( pk_pkey text primary key, startDate date, sortIndex integer, toDate date);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + "-");
        // Any version rise drops all nine tables and rebuilds them empty through onCreate, so
        // stored events are lost rather than migrated. A column added in onCreate therefore needs
        // no separate migration step.
        db.execSQL("DROP TABLE IF EXISTS item_types");
        db.execSQL("DROP TABLE IF EXISTS item_categories");
        db.execSQL("DROP TABLE IF EXISTS calendar_items");
        db.execSQL("DROP TABLE IF EXISTS single_events");
        db.execSQL("DROP TABLE IF EXISTS recurrent_week_events");
        db.execSQL("DROP TABLE IF EXISTS recurrent_date_events");
        db.execSQL("DROP TABLE IF EXISTS parameters");
        db.execSQL("DROP TABLE IF EXISTS notification_sounds");
        db.execSQL("DROP TABLE IF EXISTS custom_periods");
        onCreate(db);
    }
}
