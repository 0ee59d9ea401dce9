/*
 * Robolectric tests of backup export and import, driven through the drawer. The first test stores
 * one event of each kind and exports with drawer code 500. It reads the shared file back through
 * its content URI, wipes the database and settings, imports the file with code 600 into a fresh
 * start, and checks today's day list. The second test checks that a missing file, or one lacking a
 * list, gives an error toast and stores no events. AsyncTasks run on a single-thread executor, so
 * settleTasks can wait for their background parts before the main looper runs their results.
 */
package com.an.easybudget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.ads.export.FileActions;
import app.backup.BudgetData;
import app.backup.BudgetImporter;
import app.calendar.view2.DateUtils;
import app.data.sqlite.DatabaseManager;
import app.error.CodedException;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekQuad;
import app.holder.SingleEventPair;
import app.ui.callback.FinishListener;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backup jobs from the drawer: export and share (500), import a picked file (600).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * The five headers that addOneItemOfEachKind stores, all occurring today, so after the import
     * today's day list must show exactly these.
     */
    private static final List<String> HEADERS =
            Arrays.asList("Lunch", "Coffee", "Gym", "Rent", "Insurance");

    /** AsyncTasks run in the background here, one after another as on Android, and can be awaited. */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();

    @Before
    public void useAwaitableTaskExecutor() {
        // Runs before each test, so every AsyncTask the app starts runs on tasks, which
        // settleTasks can wait on.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @Test
    public void exportedBackupImportsIntoFreshApp() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // Stored before the export, so the backup holds five events.
        addOneItemOfEachKind();

        AppTestSupport.openFromDrawer(activity, 500);
        // The chooser is checked only after the export's background work and its main-thread
        // results have run.
        settleTasks();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI names the app's FileProvider authority and documents path; the next lines map it
        // back to budget.dat in the external documents folder.
        assertEquals("content://com.nerenaapps.easybudget.fileprovider/documents/budget.dat", uri.toString());
        // Read through the app's FileProvider as the receiving app would. The stream is left open:
        // closing a ParcelFileDescriptor stream fails under Robolectric on this JDK.
        byte[] backup = read(activity.getContentResolver().openInputStream(uri));
        try (InputStream file = new FileInputStream(new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "budget.dat"))) {
            // The bytes read through the provider must equal the file on disk, byte for byte.
            assertArrayEquals(backup, read(file));
        }

        // Parsed as UTF-8 JSON; the counts 1, 1 and 3 match the single event, the weekly series
        // and the daily, monthly and yearly series.
        BudgetData data = BudgetImporter.fromJson(new String(backup, "UTF-8"));
        assertEquals(1, data.getSingleEvents().size());
        assertEquals(1, data.getRecurrentWeekEvents().size());
        assertEquals(3, data.getRecurrentDateEvents().size());

        // A fresh app: the activity is closed and the app's database and settings are wiped.
        activity.finish();
        // Lets the finish run through the lifecycle before the database is deleted.
        AppTestSupport.settle();
        Context context = RuntimeEnvironment.getApplication();
        // acquire opens the database only to get its file path, and release hands it back before
        // deleteDatabase removes the file and its companion files.
        File database = new File(DatabaseManager.getInstance().acquire().getPath());
        DatabaseManager.getInstance().release();
        assertTrue(SQLiteDatabase.deleteDatabase(database));
        // commit rather than apply writes the cleared settings at once, so the next start reads
        // them empty.
        context.getSharedPreferences("SettingsData", Context.MODE_PRIVATE).edit().clear().commit();
        // The backup bytes are written to a cache file, whose URI is later returned as the
        // picker's result.
        File picked = new File(context.getCacheDir(), "picked-backup.dat");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(backup);
        }

        // start clears the static state again, so DatabaseManager opens a new database in place of
        // the deleted one.
        MainActivity fresh = AppTestSupport.start();
        assertTrue(todaysHeaders(fresh).isEmpty());

        AppTestSupport.openFromDrawer(fresh, 600);
        // Drawer code 600 starts a picker for a result, wrapped in a chooser, so the GET_CONTENT
        // intent is read from its EXTRA_INTENT.
        ShadowActivity.IntentForResult picker = shadowOf(fresh).getNextStartedActivityForResult();
        assertEquals(FileActions.PICK_BACKUP_FILE, picker.requestCode);
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());

        // Answers the picker with RESULT_OK and the file URI; the import then runs as AsyncTasks,
        // which settleTasks completes.
        shadowOf(fresh).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        settleTasks();

        List<String> shown = todaysHeaders(fresh);
        // Both lists are sorted, so only the set of headers is compared, not the order of the day
        // list.
        Collections.sort(shown);
        List<String> expected = new ArrayList<>(HEADERS);
        Collections.sort(expected);
        assertEquals(expected, shown);
        // Exactly five events: the import filled the empty database with the backup's events and
        // added no duplicates.
        assertEquals(5, BudgetServiceFactory.createService().getEvents().size());
    }

    @Test
    public void importFileMissingOrLackingAListIsReportedAndSavesNothing() throws Exception {
        MainActivity activity = AppTestSupport.start();
        File missing = new File(activity.getCacheDir(), "absent.dat");
        try {
            // Called directly, a missing file must raise CodedException carrying the
            // no_import_file code.
            BudgetImporter.readBudgetFile(missing);
            fail("no error for a missing file");
        } catch (CodedException e) {
            assertEquals(R.string.no_import_file, e.getCode());
        }

        // The count before the imports, used later to show that failed imports store nothing.
        int before = BudgetServiceFactory.createService().getEvents().size();
        // A one-element array, because the anonymous listener cannot assign a captured local
        // variable.
        final boolean[] finished = {false};
        FinishListener listener = new FinishListener() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }
        };
        // The same missing file through the async import: the listener still fires, a toast shows
        // the error, and the exception is logged under the AsyncTask tag.
        new BudgetImporter().importBudget(activity, missing, listener);
        settleTasks();

        assertTrue(finished[0]);
        assertEquals(activity.getString(R.string.no_import_file), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BudgetServiceFactory.createService().getEvents().size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AsyncTask")) {
            // With |=, logged stays true once any AsyncTask log message names CodedException; null
            // messages are skipped.
            logged |= item.msg != null && item.msg.contains(CodedException.class.getName());
        }
        assertTrue(logged);

        File lacking = new File(activity.getCacheDir(), "lacking.dat");
        try (FileOutputStream out = new FileOutputStream(lacking)) {
            // Valid JSON holding only singleEvents, which must end in import_failed with nothing
            // stored.
            out.write("{\"singleEvents\":[]}".getBytes("UTF-8"));
        }
        new BudgetImporter().importBudget(activity, lacking, listener);
        settleTasks();
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BudgetServiceFactory.createService().getEvents().size());
    }

    private static void addOneItemOfEachKind() throws Exception {
        BudgetService service = BudgetServiceFactory.createService();
        // Midnight today, so every event and series starts today and occurs on today's cell.
        Date today = DateUtils.setTimeOfDay(new Date(), 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        VSingleEvent single = new VSingleEvent();
        fill(single, "Lunch", today, DateUtils.addMinutes(today, 60), expense());
        service.mergeSingleEvent(new SingleEventPair(single, null));

        VRecurrentWeekEvent weekly = new VRecurrentWeekEvent();
        fill(weekly, "Gym", today, DateUtils.getEndOfTime(), expense());
        // All seven weekdays are set with a one-week interval, so the series occurs today whatever
        // weekday it is.
        weekly.setWeekdays("2:1,3:1,4:1,5:1,6:1,7:1,1:1");
        weekly.setFrequency(1);
        weekly.setIsForever(true);
        service.mergeRecurrentWeekEvent(new RecurrentWeekQuad(weekly, null, -1, null));

        String[] headers = {"Coffee", "Rent", "Insurance"};
        EventType[] types = {EventType.RecurrentDailyEvent, EventType.RecurrentMonthlyEvent,
                EventType.RecurrentYearlyEvent};
        for (int i = 0; i < 3; i++) {
            VRecurrentDateEvent series = new VRecurrentDateEvent();
            fill(series, headers[i], today, DateUtils.getEndOfTime(), expense());
            // The iteration text picks daily, monthly or yearly for the matching header: Coffee
            // daily, Rent monthly, Insurance yearly.
            series.setIteration(types[i].toString());
            // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; together with today's day,
            // the monthly and yearly series fall on today.
            series.setMonth(calendar.get(Calendar.MONTH) + 1);
            series.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            series.setIsForever(true);
            Thread.sleep(2); // item keys are made from the current millisecond
            service.mergeRecurrentDateEvent(new RecurrentDateTriple(series, -1, null));
        }
        // Five stored events confirm that every merge succeeded before the export.
        assertEquals(5, service.getEvents().size());
    }

    private static void fill(VBaseEvent event, String header, Date from, Date to, VItemCategory category) {
        event.setHeader(header);
        event.setStartDate(from);
        event.setToDate(to);
        // Start and end times are 12:00 and 13:00 on the start day, stored as epoch milliseconds.
        event.setStartTime(DateUtils.setTimeOfDay(from, 12, 0).getTime());
        event.setToTime(DateUtils.setTimeOfDay(from, 13, 0).getTime());
        event.setAssociator("/DRAWABLE_EXPENSE");
        event.setReminderInMinutes(-1);
        event.setTemplate(false);
        event.setAmount(12.5);
        event.setItemCategory(category);
    }

    private static VItemCategory expense() {
        // Every event shares this one Food expense category.
        return new VItemCategory("ItemCategoryFood", VItemType.Type.Expense, "Food", "/DRAWABLE_EXPENSE");
    }

    /** Taps today's cell in the month grid and returns the headers the day list then shows. */
    private static List<String> todaysHeaders(MainActivity activity) {
        Date today = DateUtils.setTimeOfDay(new Date(), 0, 0);
        GridView grid = activity.findViewById(R.id.gvEvents);
        ListAdapter cells = grid.getAdapter();
        for (int position = 0; position < cells.getCount(); position++) {
            Object cell = cells.getItem(position);
            // Skips cells that are not days, and compares dates at midnight so the time of day
            // cannot break the match with today.
            if (cell instanceof VCalendarDay
                    && DateUtils.setTimeOfDay(((VCalendarDay) cell).getDate(), 0, 0).equals(today)) {
                // A click with a null view selects the cell by position, which fills lstEvents
                // with that day's events.
                grid.performItemClick(null, position, position);
                ListAdapter events = ((android.widget.ListView) activity.findViewById(R.id.lstEvents)).getAdapter();
                List<String> headers = new ArrayList<>();
                for (int i = 0; i < events.getCount(); i++) {
                    headers.add(((VBaseEvent) events.getItem(i)).getHeader());
                }
                return headers;
            }
        }
        // Reached when no cell matches today, so the grid is not showing today's month.
        throw new AssertionError("today is not on the calendar");
    }

    /**
     * Runs the AsyncTasks to the end: waits for their background part on the task executor, then
     * runs onPostExecute on the main looper; a task started from there (PostImportTask) goes round
     * again.
     */
    private void settleTasks() throws Exception {
        for (int i = 0; i < 3; i++) {
            // An empty task that is submitted and awaited returns only after all earlier tasks,
            // because the single thread runs them in order.
            tasks.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            AppTestSupport.settle();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at the end of the stream; the loop stops on any count that is not
        // positive.
        while ((len = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }
}
