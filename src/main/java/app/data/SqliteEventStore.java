/*
 * Stores the budget's events, item categories, item types, custom periods and parameters in SQLite
 * tables, and rebuilds the model objects from them. Each public method gets the shared database
 * from DatabaseManager, runs one statement or query, and releases the database in a finally block.
 * Every value is bound as text: dates as epoch milliseconds, flags as "1" or "0", numbers in their
 * decimal form. The private read helpers parse those strings back by column position, so each
 * SELECT list has to keep the column order its helper expects. Event reads also resolve each row's
 * category key through getItemCategory, which runs a second query while the outer cursor is still
 * open.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.data.sqlite.DatabaseHelper;
import app.data.sqlite.DatabaseManager;
import app.calendar.view2.DateUtils;
import app.settings.AppUtils;

import app.model.CustomPeriod;
import app.model.ItemCategory;
import app.model.ItemType;
import app.model.Parameters;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;

import com.an.easybudget.common.enums.EventType;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps no fields of its own. Every method reaches the database through
 * DatabaseManager.getInstance(), so the constructor has to run first. Nearly every method has the
 * same shape: acquire, compile or query, bind text values, run the statement, then close the
 * cursor and release in finally. The parameters methods are the exception: they acquire before
 * entering try.
 */
public class SqliteEventStore implements BudgetDao {

    /**
     * Every catch block logs under this one tag. Log output from all methods can therefore be
     * filtered with a single value.
     */
    private static final String TAG = "c.a.a.b.a";

    /**
     * Each construction passes a new DatabaseHelper built from the given Context to
     * DatabaseManager.initialize. Until this has run, the DatabaseManager.getInstance() calls used
     * by every method below have nothing to hand out.
     */
    public SqliteEventStore(Context context) {
        DatabaseManager.initialize(new DatabaseHelper(context));
    }

    /**
     * Turns the stored integer type code into the enum: 0 is Expense, 1 is Income, 2 is Saving.
     * Any other code throws a RuntimeException. On a read path that exception reaches the caller's
     * catch block and is rethrown as a plain Exception. This mapping has to stay the exact inverse
     * of toTypeValue, or rows written earlier will come back with a different type.
     */
    private ItemType.CategoryType toItemType(int value) {
        switch (value) {
            case 0:
                return ItemType.CategoryType.Expense;
            case 1:
                return ItemType.CategoryType.Income;
            case 2:
                return ItemType.CategoryType.Saving;

            default:
                throw new RuntimeException("ItemType.Type (int) not implemented");
        }
    }

    /**
     * Inverse of toItemType. For example, Saving becomes 2, which the callers bind as the text
     * "2". A null type throws NullPointerException from the switch itself, before the default
     * branch is reached.
     */
    private int toTypeValue(ItemType.CategoryType type) {
        switch (type) {
            case Expense:
                return 0;
            case Income:
                return 1;
            case Saving:
                return 2;

            default:
                throw new RuntimeException("ItemType.Type not implemented");
        }
    }

    /**
     * Expects the columns pk_pkey, startDate and toDate at positions 0, 1 and 2, which is the
     * order getCustomPeriods selects them in. Both dates are epoch milliseconds stored as text. A
     * null or non-numeric value makes Long.parseLong throw NumberFormatException, and the list
     * call then fails.
     */
    private CustomPeriod readCustomPeriod(Cursor cursor) {
        CustomPeriod customPeriod = new CustomPeriod();
        customPeriod.setKey(cursor.getString(0));
        customPeriod.setStartDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(1))));
        customPeriod.setToDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(2))));
        return customPeriod;
    }

    /**
     * Expects pk_pkey, fk_item_type, title and associator at positions 0 to 3. The type column is
     * parsed as an int and then mapped through toItemType. A stored "1", for example, yields an
     * Income category.
     */
    private ItemCategory readItemCategory(Cursor cursor) {
        ItemCategory itemCategory = new ItemCategory();
        itemCategory.setKey(cursor.getString(0));
        itemCategory.setType(toItemType(Integer.parseInt(cursor.getString(1))));
        itemCategory.setTitle(cursor.getString(2));
        itemCategory.setAssociator(cursor.getString(3));
        return itemCategory;
    }

    /**
     * Same layout as readItemCategory. Here column 1 is the item_types column named type, not
     * fk_item_type, but it goes through the same int-to-enum mapping.
     */
    private ItemType readItemType(Cursor cursor) {
        ItemType itemType = new ItemType();
        itemType.setKey(cursor.getString(0));
        itemType.setType(toItemType(Integer.parseInt(cursor.getString(1))));
        itemType.setTitle(cursor.getString(2));
        itemType.setAssociator(cursor.getString(3));
        return itemType;
    }

    /**
     * Reads id, notificationId, hasSubscription and subscriptionVerificationDate in that column
     * order, which matches the SELECT in getParameters. notificationId must hold integer text, or
     * parseInt throws.
     */
    private Parameters readParameters(Cursor cursor) {
        Parameters parameters = new Parameters();
        parameters.setId(cursor.getString(0));
        parameters.setNotificationId(Integer.parseInt(cursor.getString(1)));
        // Only the exact text "1" gives true; "0" or any other text gives false. insertParameters
        // and updateParameters write "1" or "0", so a boolean written by them comes back
        // unchanged.
        parameters.setHasSubscription(cursor.getString(2).equals("1"));
        // Both null and the empty string become a null date; any other text is parsed as epoch
        // milliseconds. The writers store "" when there is no date, so a missing verification date
        // comes back as null rather than as the epoch.
        Date subscriptionDate = (cursor.getString(3) != null && !cursor.getString(3).equals("")) ? DateUtils.dateFromMillis(Long.parseLong(cursor.getString(3))) : null;
        parameters.setSubscriptionVerificationDate(subscriptionDate);
        return parameters;
    }

    /**
     * Column positions 0 to 17 follow the SELECT list shared by every recurrent_date_events query
     * here: pk_pkey, header, location, description, month, day, startTime, toTime, associator,
     * reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate,
     * isToDateForever, category, amount. Reordering any of those lists without changing this
     * helper shifts every later field.
     */
    private RecurrentDateEvent readRecurrentDateEvent(Cursor cursor) throws Exception {
        RecurrentDateEvent recurrentDateEvent = new RecurrentDateEvent();
        recurrentDateEvent.setKey(cursor.getString(0));
        recurrentDateEvent.setHeader(cursor.getString(1));
        recurrentDateEvent.setLocation(cursor.getString(2));
        recurrentDateEvent.setDescription(cursor.getString(3));
        recurrentDateEvent.setMonth(Integer.parseInt(cursor.getString(4)));
        recurrentDateEvent.setDay(Integer.parseInt(cursor.getString(5)));
        recurrentDateEvent.setStartTime(Long.parseLong(cursor.getString(6)));
        recurrentDateEvent.setToTime(Long.parseLong(cursor.getString(7)));
        recurrentDateEvent.setAssociator(cursor.getString(8));
        recurrentDateEvent.setReminderInMinutes(Integer.parseInt(cursor.getString(9)));
        recurrentDateEvent.setNotificationIds(cursor.getString(10));
        // The template flag is true only for the exact text "1". The insert and update methods
        // write 1 or 0 through Integer.toString.
        recurrentDateEvent.setTemplate(cursor.getString(11).equals("1"));
        recurrentDateEvent.setIteration(cursor.getString(12));
        // startDate sits at position 13. Position 14, toDate, is skipped here on purpose, because
        // whether it is used depends on the flag read next.
        recurrentDateEvent.setStartDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(13))));
        // isToDateForever is read from position 15 before toDate is handled. That order lets the
        // flag decide whether the stored toDate matters at all.
        recurrentDateEvent.setToDateForever(cursor.getString(15).equals("1"));
        // getItemCategory runs its own query, acquiring and releasing the database while the caller's
        // cursor is still open. That is one extra query per row. If the category key has no match
        // in item_categories, getItemCategory throws and the whole list call fails.
        recurrentDateEvent.setCategory(getItemCategory(cursor.getString(16)));
        // amount is parsed with Double.parseDouble. Since the writers use Double.toString, a
        // stored value such as "12.5" comes back as exactly 12.5.
        recurrentDateEvent.setAmount(Double.parseDouble(cursor.getString(17)));
        // When the forever flag is set, whatever toDate was saved is ignored and replaced by
        // DateUtils.getEndOfTime(). So an event written with isToDateForever 1 and toDate "0"
        // still reads back with the end-of-time date. Otherwise position 14 is parsed as epoch
        // milliseconds.
        if (recurrentDateEvent.isToDateForever())
            recurrentDateEvent.setToDate(DateUtils.getEndOfTime());
        else
            recurrentDateEvent.setToDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(14))));
        return recurrentDateEvent;
    }

    /**
     * The week-event table uses its own column order: pk_pkey, header, location, description,
     * startDate, startTime, toDate, toTime, weekdays, frequency, associator, reminderInMinutes,
     * notificationIds, isTemplate, isToDateForever, category, amount. Dates and times alternate
     * here, unlike the date-event layout. Every recurrent_week_events SELECT in this class lists
     * the columns in that order.
     */
    private RecurrentWeekEvent readRecurrentWeekEvent(Cursor cursor) throws Exception {
        RecurrentWeekEvent recurrentWeekEvent = new RecurrentWeekEvent();
        recurrentWeekEvent.setKey(cursor.getString(0));
        recurrentWeekEvent.setHeader(cursor.getString(1));
        recurrentWeekEvent.setLocation(cursor.getString(2));
        recurrentWeekEvent.setDescription(cursor.getString(3));
        recurrentWeekEvent.setStartDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(4))));
        recurrentWeekEvent.setStartTime(Long.parseLong(cursor.getString(5)));
        // toTime comes from position 7. Position 6 holds toDate, which is resolved further down
        // once the forever flag is known.
        recurrentWeekEvent.setToTime(Long.parseLong(cursor.getString(7)));
        // weekdays is copied as stored, with no parsing here. The writers store "" when it is
        // null, so a missing value reads back as an empty string, not null.
        recurrentWeekEvent.setWeekdays(cursor.getString(8));
        recurrentWeekEvent.setFrequency(Integer.parseInt(cursor.getString(9)));
        recurrentWeekEvent.setAssociator(cursor.getString(10));
        recurrentWeekEvent.setReminderInMinutes(Integer.parseInt(cursor.getString(11)));
        recurrentWeekEvent.setNotificationIds(cursor.getString(12));
        recurrentWeekEvent.setTemplate(cursor.getString(13).equals("1"));
        // The forever flag at position 14 is read before the toDate decision below, which depends
        // on it.
        recurrentWeekEvent.setToDateForever(cursor.getString(14).equals("1"));
        // The category key at position 15 is resolved by a separate getItemCategory query, the
        // same way as for date events. A key with no matching category fails the whole read.
        recurrentWeekEvent.setCategory(getItemCategory(cursor.getString(15)));
        recurrentWeekEvent.setAmount(Double.parseDouble(cursor.getString(16)));
        // Same rule as for date events: forever means DateUtils.getEndOfTime(), otherwise the text
        // at position 6 is parsed as epoch milliseconds.
        if (recurrentWeekEvent.isToDateForever())
            recurrentWeekEvent.setToDate(DateUtils.getEndOfTime());
        else
            recurrentWeekEvent.setToDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(6))));
        // Writes the header and weekdays of every week event read to the log, at error level under
        // the tag "Test".
        Log.e("Test", "setWeekdayData" + recurrentWeekEvent.getHeader() + " : " + recurrentWeekEvent.getWeekdays());
        return recurrentWeekEvent;
    }

    /**
     * Positions 0 to 15 follow the single_events SELECT list used throughout: pk_pkey,
     * fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime,
     * associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount. A
     * row whose date, time, reminder or amount text is not numeric makes the parse calls throw,
     * and the list call fails.
     */
    private SingleEvent readSingleEvent(Cursor cursor) throws Exception {
        SingleEvent singleEvent = new SingleEvent();
        singleEvent.setKey(cursor.getString(0));
        // An empty fk_recurrent_event becomes a null parent. The writers store "" for a null
        // parent, so a standalone event round-trips with a null parent id. A SQL NULL in this
        // column would throw NullPointerException on equals.
        singleEvent.setParentId(cursor.getString(1).equals("") ? null : cursor.getString(1));
        singleEvent.setHeader(cursor.getString(2));
        singleEvent.setLocation(cursor.getString(3));
        singleEvent.setDescription(cursor.getString(4));
        // Both dates come back as Date objects even when "0" was stored for a null date. In that
        // case they come back as the epoch instant, not as null.
        singleEvent.setStartDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(5))));
        singleEvent.setToDate(DateUtils.dateFromMillis(Long.parseLong(cursor.getString(6))));
        singleEvent.setStartTime(Long.parseLong(cursor.getString(7)));
        singleEvent.setToTime(Long.parseLong(cursor.getString(8)));
        singleEvent.setAssociator(cursor.getString(9));
        singleEvent.setReminderInMinutes(Integer.parseInt(cursor.getString(10)));
        singleEvent.setNotificationIds(cursor.getString(11));
        singleEvent.setTemplate(cursor.getString(12).equals("1"));
        // isHidden uses the same "1" test as isTemplate. Hidden rows are not filtered out by any
        // of the single-event queries, so callers see them too.
        singleEvent.setHidden(cursor.getString(13).equals("1"));
        singleEvent.setCategory(getItemCategory(cursor.getString(14)));
        singleEvent.setAmount(Double.parseDouble(cursor.getString(15)));
        return singleEvent;
    }

    /**
     * Writes all sixteen single_events columns, with the placeholders bound in the same order as
     * the column list. Returns the same object that was passed in; nothing from the insert, such
     * as a row id, is read back into it.
     */
    @Override
    public SingleEvent insertSingleEvent(SingleEvent event) throws Exception {
        try {

            // acquire is inside try, so the release in finally runs even when acquire itself
            // throws.
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "INSERT INTO single_events "
                    + "(pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement statement = db.compileStatement(sql);

            // The key is bound without a null check. SQLiteStatement.bindString rejects null with
            // an IllegalArgumentException, which the catch logs and rethrows.
            statement.bindString(1, event.getKey());
            // A null parent is stored as "", which readSingleEvent turns back into null. That same
            // "" is what getSingleEventsByRecurrentEvent would match for events with no parent.
            statement.bindString(2, event.getParentId() != null ? event.getParentId() : "");
            statement.bindString(3, event.getHeader() != null ? event.getHeader() : "");
            statement.bindString(4, event.getLocation() != null ? event.getLocation() : "");
            statement.bindString(5, event.getDescription() != null ? event.getDescription() : "");

            // A missing start or end date is stored as "0". It therefore reads back as the epoch
            // instant rather than null.
            statement.bindString(6, event.getStartDate() != null ? Long.toString(event.getStartDate().getTime()) : "0");
            statement.bindString(7, event.getToDate() != null ? Long.toString(event.getToDate().getTime()) : "0");

            // startTime and toTime are longs written in decimal text, and readSingleEvent parses
            // them back with Long.parseLong.
            statement.bindString(8, Long.toString(event.getStartTime()));
            statement.bindString(9, Long.toString(event.getToTime()));
            // associator has no null fallback here, unlike header, location and description. A
            // null value is rejected by bindString.
            statement.bindString(10, event.getAssociator());
            statement.bindString(11, Integer.toString(event.getReminderInMinutes()));

            int isTemplateAsInt = event.isTemplate() ? 1 : 0;
            String notificationIds = event.getNotificationIds();
            // notificationIds is bound as it is, with no "" fallback, unlike the recurrent event
            // inserts. A null value is rejected by bindString.
            statement.bindString(12, notificationIds);
            statement.bindString(13, Integer.toString(isTemplateAsInt));
            statement.bindString(14, Integer.toString(event.isHidden() ? 1 : 0));

            // The category must be set, because only its key is stored. On read, that key is
            // resolved again through getItemCategory.
            statement.bindString(15, event.getCategory().getKey());
            // Double.toString gives text that Double.parseDouble turns back into the same double,
            // so amounts round-trip exactly.
            statement.bindString(16, Double.toString(event.getAmount()));

            // The statement is closed only after a successful insert. Any exception goes straight
            // to the catch block.
            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            // Logs the full stack trace under TAG, then throws a new Exception carrying only the
            // message. The original exception type and cause are not passed on, so callers can
            // only tell failures apart by their message text.
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return event;
    }

    /**
     * Returns every single_events row whose isTemplate text is '1'. The comparison is against the
     * text the writers produce, so a row written with "1" matches.
     */
    @Override
    public List<SingleEvent> getSingleEventTemplates() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events WHERE isTemplate = '1'";
            cursor = db.rawQuery(query, new String[]{});

            // An empty result gives a new empty list, never null. The finally block still closes
            // the cursor and releases the database on this early return.
            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            // The cursor starts before the first row, so moveToFirst is needed before reading. The
            // loop then advances until isAfterLast, reading one SingleEvent per row.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }

            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            // The cursor is still null if acquire or rawQuery threw. The null check keeps the
            // finally block from failing before it reaches release.
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Selects the recurrent_date_events rows whose iteration equals the name of
     * EventType.RecurrentDailyEvent. They are returned in no particular order, and templates are
     * included because isTemplate is not filtered.
     */
    @Override
    public List<RecurrentDateEvent> getDailyEvents() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, " +
                            "associator, reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, " +
                            "isToDateForever, category, amount " +
                            "FROM recurrent_date_events where iteration=?";

            // The bound value is the enum's toString. A row matches only if
            // insertRecurrentDateEvent or updateRecurrentDateEvent stored exactly that text
            // through getIteration.
            cursor = db.rawQuery(query, new String[]{EventType.RecurrentDailyEvent.toString()});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentDateEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RecurrentDateEvent recurrentDateEvent = readRecurrentDateEvent(cursor);
                output.add(recurrentDateEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns every single event whose fk_recurrent_event equals the given key, templates and
     * hidden rows included. Passing "" matches the standalone events, because the writers store ""
     * when there is no parent.
     */
    @Override
    public List<SingleEvent> getSingleEventsByRecurrentEvent(String recurringEventKey) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                            + "WHERE fk_recurrent_event = ?";

            cursor = db.rawQuery(query, new String[]{recurringEventKey});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns all non-template single events in no particular order, hidden ones included.
     * getSingleEventsOrderedByStartDate runs the same filter with an ORDER BY.
     */
    @Override
    public List<SingleEvent> getSingleEvents() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                    + "WHERE isTemplate = '0'";
            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Like getDailyEvents, but matches rows whose iteration is the name of
     * EventType.RecurrentYearlyEvent.
     */
    @Override
    public List<RecurrentDateEvent> getYearlyEvents() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, iteration, " +
                    "startDate, toDate, isToDateForever, category, amount FROM recurrent_date_events where iteration=?";

            cursor = db.rawQuery(query, new String[]{EventType.RecurrentYearlyEvent.toString()});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentDateEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RecurrentDateEvent recurrentDateEvent = readRecurrentDateEvent(cursor);
                output.add(recurrentDateEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Deletes the single_events row with this key. A key with no matching row is not an error; the
     * affected-row count from executeUpdateDelete is not checked.
     */
    @Override
    public void deleteSingleEvent(String key) throws Exception {
        try {

            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "DELETE FROM single_events WHERE pk_pkey = ?";

            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, key);
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Overwrites every column except pk_pkey with the object's current values, using the same null
     * fallbacks as insertSingleEvent. A key with no matching row changes nothing, and no error is
     * raised.
     */
    @Override
    public SingleEvent updateSingleEvent(SingleEvent singleEvent) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "UPDATE single_events SET fk_recurrent_event=?, header=?, location=?, description=?, " +
                    "startDate=?, toDate=?, startTime=?, toTime=?, associator=?, reminderInMinutes=?, " +
                    "notificationIds=?, isTemplate=?, isHidden=?, category=?, amount=? WHERE pk_pkey=?";

            SQLiteStatement statement = db.compileStatement(sql);
            // Bind positions follow the SET list, so they run one lower than in insertSingleEvent,
            // where the key comes first.
            statement.bindString(1, singleEvent.getParentId() != null ? singleEvent.getParentId() : "");
            statement.bindString(2, singleEvent.getHeader() != null ? singleEvent.getHeader() : "");
            statement.bindString(3, singleEvent.getLocation() != null ? singleEvent.getLocation() : "");
            statement.bindString(4, singleEvent.getDescription() != null ? singleEvent.getDescription() : "");

            statement.bindString(5, singleEvent.getStartDate() != null ? Long.toString(singleEvent.getStartDate().getTime()) : "0");
            statement.bindString(6, singleEvent.getToDate() != null ? Long.toString(singleEvent.getToDate().getTime()) : "0");

            statement.bindString(7, Long.toString(singleEvent.getStartTime()));
            statement.bindString(8, Long.toString(singleEvent.getToTime()));

            statement.bindString(9, singleEvent.getAssociator());
            statement.bindString(10, Integer.toString(singleEvent.getReminderInMinutes()));

            statement.bindString(11, singleEvent.getNotificationIds());
            statement.bindString(12, Integer.toString(singleEvent.isTemplate() ? 1 : 0));
            statement.bindString(13, Integer.toString(singleEvent.isHidden() ? 1 : 0));

            statement.bindString(14, singleEvent.getCategory().getKey());
            statement.bindString(15, Double.toString(singleEvent.getAmount()));

            // The key goes in position 16 because the WHERE placeholder is the last one in the
            // statement.
            statement.bindString(16, singleEvent.getKey());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return singleEvent;
    }

    /**
     * Same query as getSingleEventsByRecurrentEvent. The database is acquired before the try block, so a
     * failure inside acquire itself skips release.
     */
    @Override
    public List<SingleEvent> getChangedOccurrences(String key) throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance().acquire();
        String query = "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, "
                + "toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                + "WHERE fk_recurrent_event = ?";

        Cursor cursor = null;
        try {
            // The key is passed as the query's bind argument, so single events from any recurring
            // event can be looked up by passing that event's key.
            cursor = db.rawQuery(query, new String[]{key});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns the date-event templates of every iteration together, daily, monthly and yearly
     * alike, in no particular order.
     */
    @Override
    public List<RecurrentDateEvent> getRecurrentDateEventTemplates() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, associator, "
                    + "reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, isToDateForever, category, amount "
                    + "FROM recurrent_date_events WHERE isTemplate = '1'";

            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentDateEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                RecurrentDateEvent event = readRecurrentDateEvent(cursor);
                output.add(event);

                cursor.moveToNext();
            }

            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Rewrites all seventeen non-key recurrent_date_events columns; the key is bound last for the
     * WHERE clause. It applies the same null fallbacks as insertRecurrentDateEvent, so the text
     * stored after an update matches what an insert of the same object would store.
     */
    @Override
    public RecurrentDateEvent updateRecurrentDateEvent(RecurrentDateEvent event) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "UPDATE recurrent_date_events SET header=?, location=?, description=?, month=?, day=?, startTime=?," +
                    " toTime=?, associator=?, reminderInMinutes=?," +
                    " notificationIds=?, isTemplate=?, iteration=?,startDate=?, toDate=?," +
                    " isToDateForever=?, category=?, amount=? WHERE pk_pkey=?";

            SQLiteStatement statement = db.compileStatement(sql);

            // A null notificationIds is stored as "", and readRecurrentDateEvent then hands that
            // "" back to the model rather than null.
            String notificationId = event.getNotificationIds() != null ? event.getNotificationIds() : "";
            int isTemplateAsInt = event.isTemplate() ? 1 : 0;

            statement.bindString(1, event.getHeader() != null ? event.getHeader() : "");
            statement.bindString(2, event.getLocation() != null ? event.getLocation() : "");
            statement.bindString(3, event.getDescription() != null ? event.getDescription() : "");
            statement.bindString(4, Integer.toString(event.getMonth()));
            statement.bindString(5, Integer.toString(event.getDay()));
            statement.bindString(6, Long.toString(event.getStartTime()));
            statement.bindString(7, Long.toString(event.getToTime()));
            statement.bindString(8, event.getAssociator());
            statement.bindString(9, Integer.toString(event.getReminderInMinutes()));

            statement.bindString(10, notificationId);
            statement.bindString(11, Integer.toString(isTemplateAsInt));
            // Changing the iteration here moves the event between the getDailyEvents,
            // getMonthlyEvents and getYearlyEvents results, because those filter on this text.
            statement.bindString(12, event.getIteration());

            statement.bindString(13, event.getStartDate() != null ? Long.toString(event.getStartDate().getTime()) : "0");
            statement.bindString(14, event.getToDate() != null ? Long.toString(event.getToDate().getTime()) : "0");

            // toDate and the forever flag are both stored. On read the flag wins, so setting
            // isToDateForever makes the stored toDate irrelevant.
            statement.bindString(15, Integer.toString(event.isToDateForever() ? 1 : 0));

            statement.bindString(16, event.getCategory().getKey());
            statement.bindString(17, Double.toString(event.getAmount()));

            statement.bindString(18, event.getKey());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return event;
    }

    /**
     * Returns the recurrent_week_events rows whose isTemplate is '0', read with the week-event
     * column order, ordered by start date.
     */
    @Override
    public List<RecurrentWeekEvent> getRecurrentWeekEvents() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, startDate, startTime, toDate, toTime, weekdays, frequency, associator, reminderInMinutes, notificationIds, isTemplate, isToDateForever, category, amount FROM recurrent_week_events " +
                    "WHERE isTemplate = '0' order by startDate asc";
            // The query has no bind arguments, so an empty array is passed. The template filter
            // and the ordering are both written into the SQL text.
            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentWeekEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RecurrentWeekEvent recurrentWeekEvent = readRecurrentWeekEvent(cursor);
                output.add(recurrentWeekEvent);
                cursor.moveToNext();
            }
            return output;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Same filter as getSingleEvents, but ordered by startDate, ascending.
     */
    @Override
    public List<SingleEvent> getSingleEventsOrderedByStartDate() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                    + "WHERE isTemplate = '0' order by startDate asc";
            // The query has no bind arguments, so an empty array is passed. The template filter
            // and the ordering are both written into the SQL text.
            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Derives the day bounds from the two dates. Say firstDate falls on day 3 at 14:00 and
     * lastDate on day 5 at 09:00. The upper bound is midnight starting day 6 and the lower bound
     * is midnight starting day 3. An event running from day 1 to day 3 at 08:00 passes, because
     * its toDate is at or after midnight of day 3. An event starting exactly at midnight of day 6
     * fails the strict less-than test. Templates are excluded.
     */
    @Override
    public List<SingleEvent> getSingleEventsBetween(Date firstDate, Date lastDate) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            // The placeholders appear in the order startDate, then toDate. The argument array
            // therefore lists the exclusive upper bound first and the inclusive lower bound
            // second.
            String query =
                    "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                            + "WHERE isTemplate = '0' AND startDate < ? AND toDate >= ?";
            // Every event that touches a day of the range is read, whatever its times on the
            // first and last day.
            cursor = db.rawQuery(query, new String[]{Long.toString(DateUtils.addDays(DateUtils.truncateToDay(lastDate), 1).getTime()),
                    Long.toString(DateUtils.truncateToDay(firstDate).getTime())});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<SingleEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SingleEvent singleEvent = readSingleEvent(cursor);
                output.add(singleEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Writes all eighteen recurrent_date_events columns in the order listed, with the key first.
     * Returns the object that was passed in.
     */
    @Override
    public RecurrentDateEvent insertRecurrentDateEvent(RecurrentDateEvent event) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "INSERT INTO recurrent_date_events "
                    + "(pk_pkey, header, location, description, month, day, startTime, toTime, associator, "
                    + "reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, isToDateForever, "
                    + "category, amount) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement statement = db.compileStatement(sql);

            // A null notificationIds is stored as "". Reading it back gives an empty string, not
            // null.
            String notificationId = event.getNotificationIds() != null ? event.getNotificationIds() : "";
            int isTemplateAsInt = event.isTemplate() ? 1 : 0;

            statement.bindString(1, event.getKey());
            statement.bindString(2, event.getHeader() != null ? event.getHeader() : "");
            statement.bindString(3, event.getLocation() != null ? event.getLocation() : "");
            statement.bindString(4, event.getDescription() != null ? event.getDescription() : "");

            // month and day are ints stored as decimal text, and readRecurrentDateEvent parses
            // them with Integer.parseInt.
            statement.bindString(5, Integer.toString(event.getMonth()));
            statement.bindString(6, Integer.toString(event.getDay()));

            statement.bindString(7, Long.toString(event.getStartTime()));
            statement.bindString(8, Long.toString(event.getToTime()));
            statement.bindString(9, event.getAssociator());
            statement.bindString(10, Integer.toString(event.getReminderInMinutes()));

            statement.bindString(11, notificationId);
            statement.bindString(12, Integer.toString(isTemplateAsInt));
            // The iteration text is what getDailyEvents, getYearlyEvents and getMonthlyEvents filter
            // on.
            statement.bindString(13, event.getIteration());

            // A missing date is stored as "0". For toDate this is harmless when the forever flag
            // is set, since the read then replaces it with the end-of-time date.
            statement.bindString(14, event.getStartDate() != null ? Long.toString(event.getStartDate().getTime()) : "0");
            statement.bindString(15, event.getToDate() != null ? Long.toString(event.getToDate().getTime()) : "0");

            statement.bindString(16, Integer.toString(event.isToDateForever() ? 1 : 0));

            // getCategory() must not be null, because only the category's key is written.
            statement.bindString(17, event.getCategory().getKey());
            statement.bindString(18, Double.toString(event.getAmount()));

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return event;
    }

    /**
     * Requires exactly one item_categories row for the key. No row throws "No item category could
     * be found with that id:" followed by the key; more than one row throws a different message.
     * Both exceptions are thrown inside try, so they are logged and rethrown with the same
     * message. Every event read helper calls this once per row, which nests an acquire and release
     * inside the caller's own.
     */
    @Override
    public ItemCategory getItemCategory(String key) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_item_type, title, associator FROM item_categories "
                            + "WHERE pk_pkey = ?";
            cursor = db.rawQuery(query, new String[]{key});

            if (cursor.getCount() == 0) {
                throw new Exception("No item category could be found with that id: " + key);
            } else if (cursor.getCount() > 1) {
                throw new Exception("More than one item category was found");
            } else {
                // With exactly one row present, the cursor is moved onto it before
                // readItemCategory reads its four columns.
                cursor.moveToFirst();
                return readItemCategory(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Writes the seventeen recurrent_week_events columns in the week-event order, which is the
     * same order readRecurrentWeekEvent reads. Returns the object that was passed in.
     */
    @Override
    public RecurrentWeekEvent insertRecurrentWeekEvent(RecurrentWeekEvent event) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "INSERT INTO recurrent_week_events "
                    + "(pk_pkey, header, location, description, startDate, startTime, toDate, toTime, weekdays, "
                    + "frequency, associator, reminderInMinutes, notificationIds, isTemplate, isToDateForever, "
                    + "category, amount ) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);

            // The dates and the other fallback values are computed before any binding. A null date
            // becomes "0", and a null weekdays or notificationIds value becomes "".
            String fromDateAsString = event.getStartDate() != null ? Long.toString(event.getStartDate().getTime()) : "0";
            String toDateAsString = event.getToDate() != null ? Long.toString(event.getToDate().getTime()) : "0";
            String weekdays = event.getWeekdays() != null ? event.getWeekdays() : "";
            String notificationIds = event.getNotificationIds() != null ? event.getNotificationIds() : "";
            int isTemplateAsInt = event.isTemplate() ? 1 : 0;

            statement.bindString(1, event.getKey());
            statement.bindString(2, event.getHeader() != null ? event.getHeader() : "");
            statement.bindString(3, event.getLocation() != null ? event.getLocation() : "");
            statement.bindString(4, event.getDescription() != null ? event.getDescription() : "");
            statement.bindString(5, fromDateAsString);

            statement.bindString(6, Long.toString(event.getStartTime()));
            statement.bindString(7, toDateAsString);
            statement.bindString(8, Long.toString(event.getToTime()));
            statement.bindString(9, weekdays);
            // frequency is an int stored as decimal text and read back with Integer.parseInt.
            statement.bindString(10, Integer.toString(event.getFrequency()));
            statement.bindString(11, event.getAssociator());
            statement.bindString(12, Integer.toString(event.getReminderInMinutes()));
            statement.bindString(13, notificationIds);
            statement.bindString(14, Integer.toString(isTemplateAsInt));
            statement.bindString(15, Integer.toString(event.isToDateForever() ? 1 : 0));
            statement.bindString(16, event.getCategory().getKey());
            statement.bindString(17, Double.toString(event.getAmount()));

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return event;
    }

    /**
     * Looks for a daily date event whose header and description both equal the text that
     * AppUtils.getResourceString returns for R.string.daily_notification. Returns null when
     * nothing matches. When several rows match, only the first row the cursor returns is read.
     */
    @Override
    public RecurrentDateEvent getDailyNotificationEvent() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, " +
                            "associator, reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, " +
                            "isToDateForever, category, amount " +
                            "FROM recurrent_date_events where iteration=? and header=? and description=?";
            cursor = db.rawQuery(query, new String[]{EventType.RecurrentDailyEvent.toString(),
                    AppUtils.getResourceString(R.string.daily_notification), AppUtils.getResourceString(R.string.daily_notification)});

            RecurrentDateEvent recurrentDateEvent = null;

            // A zero count leaves the result null, so callers must handle a null return. No
            // exception is thrown for a missing row.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                recurrentDateEvent = readRecurrentDateEvent(cursor);
            }

            return recurrentDateEvent;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns every item_types row, unfiltered and unordered. Each type code is mapped through
     * toItemType, so a row with an unknown code fails the whole call.
     */
    @Override
    public List<ItemType> getItemTypes() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, type, title, associator FROM item_types";

            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<ItemType> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ItemType itemType = readItemType(cursor);
                output.add(itemType);
                cursor.moveToNext();
            }

            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    @Override
    public List<CustomPeriod> getCustomPeriods() throws Exception {
        // acquire happens before try here. If it throws, the release in finally is not reached;
        // once it has succeeded, finally always releases.
        SQLiteDatabase db = DatabaseManager.getInstance().acquire();
        String query = "SELECT pk_pkey, startDate, toDate FROM custom_periods";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{});

            // An empty table gives an empty list. The finally block still runs on this return,
            // closing the cursor and releasing the database.
            if (cursor.getCount() == 0)
                return new ArrayList<>();

            List<CustomPeriod> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                CustomPeriod customPeriod = readCustomPeriod(cursor);
                output.add(customPeriod);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor)
                cursor.close();

            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Inserts one parameters row. A second insert with the same id may be rejected, depending on
     * the table's key constraints; in that case the call ends in the rethrown Exception.
     */
    @Override
    public Parameters insertParameters(Parameters parameters) throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance().acquire();
        // Insert notification id
        try {
            String sql = "INSERT INTO parameters (id, notificationId, hasSubscription, subscriptionVerificationDate) VALUES (?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);

            statement.bindString(1, parameters.getId());
            statement.bindString(2, Integer.toString(parameters.getNotificationId()));
            // The subscription flag is stored as "1" or "0", and readParameters compares it with
            // "1".
            statement.bindString(3, parameters.hasSubscription() ? "1" : "0");
            // A missing verification date is stored as "", not "0". readParameters turns "" back
            // into null, so this date keeps its nullness, which the event dates do not.
            statement.bindString(4, parameters.getSubscriptionVerificationDate() != null ? Long.toString(parameters.getSubscriptionVerificationDate().getTime()) : "");

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return parameters;
    }

    /**
     * Returns every recurrent_date_events row, with no template or iteration filter, so daily,
     * monthly and yearly events and templates all come back together, ordered by startDate.
     */
    @Override
    public List<RecurrentDateEvent> getRecurrentDateEventsOrderedByStartDate() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, associator, reminderInMinutes, notificationIds, isTemplate, iteration, "
                    + "startDate, toDate, isToDateForever, category, amount FROM recurrent_date_events order by startdate asc";

            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentDateEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                RecurrentDateEvent event = readRecurrentDateEvent(cursor);
                output.add(event);

                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns null when no row has this key and throws when more than one does. Otherwise the one
     * row is read, including its nested category lookup.
     */
    @Override
    public RecurrentDateEvent getRecurrentDateEvent(String eventKey) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, " +
                            "associator, reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, " +
                            "isToDateForever, category, amount " +
                            "FROM recurrent_date_events WHERE pk_pkey = ?";

            cursor = db.rawQuery(query, new String[]{eventKey});

            RecurrentDateEvent recurrentDateEvent = null;

            if (cursor.getCount() != 0) {
                if (cursor.getCount() > 1)
                    throw new Exception("More than one recurrent date event was found");

                cursor.moveToFirst();
                recurrentDateEvent = readRecurrentDateEvent(cursor);
            }
            return recurrentDateEvent;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Like getDailyEvents, but matches rows whose iteration is the name of
     * EventType.RecurrentMonthlyEvent.
     */
    @Override
    public List<RecurrentDateEvent> getMonthlyEvents() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, header, location, description, month, day, startTime, toTime, " +
                    "associator, reminderInMinutes, notificationIds, isTemplate, iteration, startDate, toDate, " +
                    "isToDateForever, category, amount FROM recurrent_date_events where iteration=?";

            cursor = db.rawQuery(query, new String[]{EventType.RecurrentMonthlyEvent.toString()});

            if (cursor.getCount() == 0)
                return new ArrayList<>();

            List<RecurrentDateEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RecurrentDateEvent recurrentDateEvent = readRecurrentDateEvent(cursor);
                output.add(recurrentDateEvent);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns null when no row has this id. If several rows match, the first one is read, because
     * the count is checked only against zero.
     */
    @Override
    public Parameters getParameters(String key) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT id, notificationId, hasSubscription, subscriptionVerificationDate FROM parameters WHERE id=?";

            cursor = db.rawQuery(query, new String[]{key});

            Parameters parameters = null;

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                parameters = readParameters(cursor);
            }
            return parameters;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Deletes only the recurrent_date_events row. Single events whose fk_recurrent_event holds
     * this key are left in place, so getSingleEventsByRecurrentEvent and getChangedOccurrences
     * still return them afterwards.
     */
    @Override
    public void deleteRecurrentDateEvent(String key) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "DELETE FROM recurrent_date_events WHERE pk_pkey = ?";

            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, key);
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * The type is stored as its numeric code via toTypeValue; an Income category, for example, is
     * stored with fk_item_type "1". Title and associator have no null fallback, so a null value is
     * rejected by bindString.
     */
    @Override
    public ItemCategory insertItemCategory(ItemCategory itemCategory) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "INSERT INTO item_categories (pk_pkey, fk_item_type, title, associator) " +
                    "VALUES (?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, itemCategory.getKey());
            statement.bindString(2, Integer.toString(toTypeValue(itemCategory.getType())));
            statement.bindString(3, itemCategory.getTitle());
            statement.bindString(4, itemCategory.getAssociator());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
        return itemCategory;
    }

    /**
     * Both dates must be non-null, because getTime() is called on each without a check. The key is
     * bound last to match the WHERE placeholder.
     */
    @Override
    public CustomPeriod updateCustomPeriod(CustomPeriod customPeriod) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "UPDATE custom_periods SET startDate=?, toDate=? WHERE pk_pkey=?";

            SQLiteStatement statement = db.compileStatement(sql);

            statement.bindString(1, Long.toString(customPeriod.getStartDate().getTime()));
            statement.bindString(2, Long.toString(customPeriod.getToDate().getTime()));
            // pk
            statement.bindString(3, customPeriod.getKey());
            statement.executeInsert();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return customPeriod;
    }

    /**
     * Deletes one item_categories row. Events that still store this key as their category then
     * fail to load, because getItemCategory throws when it finds no match.
     */
    @Override
    public void deleteItemCategory(String key) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "DELETE FROM item_categories WHERE pk_pkey = ?";

            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, key);
            // Rows in the event tables that store this key as their category are not changed by
            // this delete.
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns null when no row has this key and throws when more than one does. The single row is
     * read with the week-event column order.
     */
    @Override
    public RecurrentWeekEvent getRecurrentWeekEvent(String key) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, startDate, startTime, toDate, toTime, weekdays, frequency, associator, reminderInMinutes, notificationIds, isTemplate, isToDateForever, category, amount FROM recurrent_week_events "
                            + "WHERE pk_pkey = ?";
            cursor = db.rawQuery(query, new String[]{key});

            RecurrentWeekEvent recurrentWeekEvent = null;

            if (cursor.getCount() != 0) {
                if (cursor.getCount() > 1)
                    throw new Exception("More than one recurrent week event was found");

                cursor.moveToFirst();
                recurrentWeekEvent = readRecurrentWeekEvent(cursor);
            }
            return recurrentWeekEvent;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Removes the custom_periods row with this key. A key with no matching row is not an error.
     */
    @Override
    public void deleteCustomPeriod(String key) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "DELETE FROM custom_periods WHERE pk_pkey = ?";

            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, key);
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Changes every column except the key. A new type moves the category into a different
     * getItemCategoriesByType result, while events that store its key still resolve to it.
     */
    @Override
    public ItemCategory updateItemCategory(ItemCategory itemCategory) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "UPDATE item_categories SET fk_item_type=?, title=?, associator=? "
                    + "WHERE pk_pkey=?";
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, Integer.toString(toTypeValue(itemCategory.getType())));
            statement.bindString(2, itemCategory.getTitle());
            statement.bindString(3, itemCategory.getAssociator());
            statement.bindString(4, itemCategory.getKey());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
        return itemCategory;
    }

    /**
     * Translates the enum to its stored code before querying. For example, Saving is compared as
     * fk_item_type = '2'. Returns an empty list when no category has that type.
     */
    @Override
    public List<ItemCategory> getItemCategoriesByType(ItemType.CategoryType type) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_item_type, title, associator FROM item_categories "
                            + "WHERE fk_item_type=?";
            cursor = db.rawQuery(query, new String[]{Integer.toString(toTypeValue(type))});

            if (cursor.getCount() == 0)
                return new ArrayList<>();

            List<ItemCategory> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ItemCategory item = readItemCategory(cursor);
                output.add(item);
                cursor.moveToNext();
            }

            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns null when no row has this key and throws when there are several. getItemCategory, by
     * contrast, throws when no row is found.
     */
    @Override
    public SingleEvent getSingleEvent(String key) throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, fk_recurrent_event, header, location, description, startDate, toDate, startTime, "
                            + "toTime, associator, reminderInMinutes, notificationIds, isTemplate, isHidden, category, amount FROM single_events "
                            + "WHERE pk_pkey = ?";
            cursor = db.rawQuery(query, new String[]{key});

            if (cursor.getCount() == 0) {
                return null;
            } else if (cursor.getCount() > 1) {
                throw new Exception("More than one single event was found");
            } else {
                cursor.moveToFirst();
                return readSingleEvent(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Both dates are written as epoch milliseconds and must be non-null. readCustomPeriod parses
     * them with Long.parseLong.
     */
    @Override
    public CustomPeriod insertCustomPeriod(CustomPeriod customPeriod) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "INSERT INTO custom_periods (pk_pkey, startDate, toDate) VALUES (?,?,?)";

            SQLiteStatement statement = db.compileStatement(sql);

            statement.bindString(1, customPeriod.getKey());
            statement.bindString(2, Long.toString(customPeriod.getStartDate().getTime()));
            statement.bindString(3, Long.toString(customPeriod.getToDate().getTime()));

            statement.executeInsert();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return customPeriod;
    }

    /**
     * Deletes the recurrent_week_events row with this key. Any single events whose
     * fk_recurrent_event holds this key are left untouched.
     */
    @Override
    public void deleteRecurrentWeekEvent(String key) throws Exception {

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "DELETE FROM recurrent_week_events WHERE pk_pkey = ?";

            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, key);
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * The bind positions follow the SET list, which has the same field order as
     * insertRecurrentWeekEvent minus the key; the key comes last at 17. The same null fallbacks as
     * the insert are applied.
     */
    @Override
    public RecurrentWeekEvent updateRecurrentWeekEvent(RecurrentWeekEvent event) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "UPDATE recurrent_week_events SET header=?, location=?, description=?, startDate=?, startTime=?,"
                    + " toDate=?, toTime=?,weekdays=?, frequency=?, associator=?, reminderInMinutes=?,"
                    + " notificationIds=?, isTemplate=?, isToDateForever=?, category=?, amount=? WHERE pk_pkey=?";

            SQLiteStatement statement = db.compileStatement(sql);

            String fromDateAsString = event.getStartDate() != null ? Long.toString(event.getStartDate().getTime()) : "0";
            String toDateAsString = event.getToDate() != null ? Long.toString(event.getToDate().getTime()) : "0";
            String weekdays = event.getWeekdays() != null ? event.getWeekdays() : "";
            String notificationIds = event.getNotificationIds() != null ? event.getNotificationIds() : "";
            int isTemplateAsInt = event.isTemplate() ? 1 : 0;

            statement.bindString(1, event.getHeader() != null ? event.getHeader() : "");
            statement.bindString(2, event.getLocation() != null ? event.getLocation() : "");
            statement.bindString(3, event.getDescription() != null ? event.getDescription() : "");

            statement.bindString(4, fromDateAsString);
            statement.bindString(5, Long.toString(event.getStartTime()));
            statement.bindString(6, toDateAsString);
            statement.bindString(7, Long.toString(event.getToTime()));

            statement.bindString(8, weekdays);
            statement.bindString(9, Integer.toString(event.getFrequency()));
            statement.bindString(10, event.getAssociator());
            statement.bindString(11, Integer.toString(event.getReminderInMinutes()));

            statement.bindString(12, notificationIds);
            statement.bindString(13, Integer.toString(isTemplateAsInt));
            statement.bindString(14, Integer.toString(event.isToDateForever() ? 1 : 0));

            statement.bindString(15, event.getCategory().getKey());
            statement.bindString(16, Double.toString(event.getAmount()));

            statement.bindString(17, event.getKey());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return event;
    }

    /**
     * SQLite column names are case-insensitive, so ID in the WHERE clause refers to the id column
     * that insertParameters writes. The null verification date becomes "", the same as on insert.
     */
    @Override
    public Parameters updateParameters(Parameters parameters) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String sql = "UPDATE parameters SET notificationId=?, hasSubscription=?, subscriptionVerificationDate=? WHERE ID = ?";
            SQLiteStatement statement = db.compileStatement(sql);

            statement.bindString(1, Integer.toString(parameters.getNotificationId()));
            statement.bindString(2, parameters.hasSubscription() ? "1" : "0");
            statement.bindString(3, parameters.getSubscriptionVerificationDate() != null ? Long.toString(parameters.getSubscriptionVerificationDate().getTime()) : "");
            statement.bindString(4, parameters.getId());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return parameters;
    }

    /**
     * Returns every item_categories row in no particular order. An unknown type code in any row
     * makes toItemType throw, and the whole list call fails.
     */
    @Override
    public List<ItemCategory> getItemCategories() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query = "SELECT pk_pkey, fk_item_type, title, associator FROM item_categories";

            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0)
                return new ArrayList<>();

            List<ItemCategory> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ItemCategory item = readItemCategory(cursor);
                output.add(item);
                cursor.moveToNext();
            }
            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Stores the enum as its numeric code in the type column, which readItemType maps back through
     * toItemType. Title and associator must be non-null for bindString.
     */
    @Override
    public ItemType insertItemType(ItemType itemType) throws Exception {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();

            String sql = "INSERT INTO item_types (pk_pkey, type, title, associator) VALUES (?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, itemType.getKey());
            statement.bindString(2, Integer.toString(toTypeValue(itemType.getType())));
            statement.bindString(3, itemType.getTitle());
            statement.bindString(4, itemType.getAssociator());

            statement.executeInsert();
            statement.close();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            DatabaseManager.getInstance().release();
        }

        return itemType;
    }

    /**
     * Returns the week-event templates with no ORDER BY, unlike getRecurrentWeekEvents, which
     * returns the non-template rows sorted by startDate.
     */
    @Override
    public List<RecurrentWeekEvent> getRecurrentWeekEventTemplates() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquire();
            String query =
                    "SELECT pk_pkey, header, location, description, startDate, startTime, toDate, toTime, weekdays, frequency, associator, reminderInMinutes, notificationIds, isTemplate, isToDateForever, category, amount FROM recurrent_week_events "
                            + "WHERE isTemplate = '1'";
            cursor = db.rawQuery(query, new String[]{});

            if (cursor.getCount() == 0) {
                return new ArrayList<>();
            }

            List<RecurrentWeekEvent> output = new ArrayList<>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RecurrentWeekEvent recurrentWeekEvent = readRecurrentWeekEvent(cursor);
                output.add(recurrentWeekEvent);
                cursor.moveToNext();
            }

            return output;

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new Exception(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }
}
