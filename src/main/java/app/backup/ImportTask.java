/*
 * Parses a backup file into BudgetData and saves each event through a LocalBudgetService built on
 * the SQLite store and the alarm scheduler. Before saving, it raises the scheduler's last
 * notification id to the highest id found in the imported events. onPreExecute shows a loading
 * dialog, and doInBackground parses and saves while publishing (current, total) pairs that
 * onProgressUpdate turns into dialog text. onPostExecute dismisses the dialog, reports any error
 * and starts PostImportTask.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.backup.postimport.PostImportTask;
import app.calendar.view2.EventHelper;
import app.data.SqliteEventStore;
import app.error.CodedException;
import app.event.EventManager;
import app.events.LocalBudgetService;
import app.holder.RecurrentDateHolder;
import app.holder.RecurrentWeekHolder;
import app.holder.SingleEventHolder;
import app.ui.callback.FinishListener;
import app.util.errors.DialogHelper;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.ui.notification.AlarmNotificationScheduler;
import com.an.easybudget.ui.notification.NotificationScheduler;
import com.nerenaapps.easybudget.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Reads events from a budget file in the background while showing the progress in a dialog,
 * then runs the post-import task
 */
public class ImportTask extends AsyncTask<String, Integer, Void> {
    private final WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private FinishListener listener;
    private File file;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work has finished. It stays null when the import ran without an exception.
     */
    private Exception error;

    public ImportTask(Context context, File file, FinishListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.file = file;
        this.listener = listener;
    }

    // Returns the highest of currentMaxId and the notification ids stored in the event
    private int maxNotificationId(VBaseEvent event, int currentMaxId) {
        // An event with null or empty notificationIds leaves the maximum unchanged.
        if (event.getNotificationIds() != null && !event.getNotificationIds().equals("")) {
            try {
                // For single and date events the whole string is parsed as one int, so "12" with
                // currentMaxId 5 gives 12. For week events it is parsed by
                // EventHelper.parseIntegerMap, and only the keys 1 through 7 are checked.
                if (event instanceof VSingleEvent) {
                    int id = Integer.parseInt(event.getNotificationIds());
                    if (id > currentMaxId) {
                        currentMaxId = id;
                    }
                } else if (event instanceof VRecurrentWeekEvent) {
                    Map<Integer, Integer> weekdayIds = EventHelper.parseIntegerMap(event.getNotificationIds());
                    for (int i = 1; i <= 7; i++) {
                        if (weekdayIds.containsKey(i)) {
                            if (weekdayIds.get(i) > currentMaxId) {
                                // For example, the map {1=3, 5=20} with currentMaxId 10 yields 20.
                                currentMaxId = weekdayIds.get(i);
                            }
                        }
                    }
                } else if (event instanceof VRecurrentDateEvent) {
                    int id = Integer.parseInt(event.getNotificationIds());
                    if (id > currentMaxId) {
                        currentMaxId = id;
                    }
                }

            } catch (Exception e) {
                // A malformed id string is logged and skipped, and the maximum found so far is
                // kept, so one bad event does not stop the import.
                Log.e("DataImporter", "Error occurred when importing data. Message: " + e.getMessage());
            }
        }
        return currentMaxId;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            SqliteEventStore eventStore = new SqliteEventStore(App.getAppContext());
            NotificationScheduler notificationScheduler = new AlarmNotificationScheduler(App.getAppContext());
            EventManager eventManager = new EventManager(eventStore, notificationScheduler);
            LocalBudgetService budgetService = new LocalBudgetService(eventManager);

            // A missing file throws a CodedException here. JSON that lacks one of the three keys
            // leaves that list null, so the size call below throws. In both cases the catch
            // records the error before anything is saved.
            BudgetData budgetData = BudgetImporter.readBudgetFile(file);

            Log.d("UI", "Events file: " + file.getAbsolutePath());

            int nrOfEvents = budgetData.getSingleEvents().size() + budgetData.getRecurrentWeekEvents().size() + budgetData.getRecurrentDateEvents().size();
            Log.d("UI", "Nr OF Events: " + nrOfEvents);
            // All three lists are scanned before any save, so setLastId receives the highest of
            // the scheduler's own last id and every imported id.
            int lastId = notificationScheduler.getLastId();

            for (VSingleEvent event : budgetData.getSingleEvents()) {
                lastId = maxNotificationId(event, lastId);
            }

            for (VRecurrentWeekEvent event : budgetData.getRecurrentWeekEvents()) {
                lastId = maxNotificationId(event, lastId);
            }

            for (VRecurrentDateEvent event : budgetData.getRecurrentDateEvents()) {
                lastId = maxNotificationId(event, lastId);
            }

            notificationScheduler.setLastId(lastId);

            // Numbering runs from 1 across all three lists in save order. With 2 single, 1 week
            // and 3 date events, the total is 6 and the week event is reported as 3 of 6.
            int currentEventNr = 1;

            for (VSingleEvent event : budgetData.getSingleEvents()) {
                reportProgress(currentEventNr, nrOfEvents);
                budgetService.saveSingleEvent(new SingleEventHolder(event));
                currentEventNr++;
            }

            for (VRecurrentWeekEvent event : budgetData.getRecurrentWeekEvents()) {
                reportProgress(currentEventNr, nrOfEvents);
                budgetService.saveRecurrentWeekEvent(new RecurrentWeekHolder(event));
                currentEventNr++;
            }

            for (VRecurrentDateEvent event : budgetData.getRecurrentDateEvents()) {
                reportProgress(currentEventNr, nrOfEvents);
                budgetService.saveRecurrentDateEvent(new RecurrentDateHolder(event));
                currentEventNr++;
            }
        } catch (Exception ex) {
            // Any failure ends the import; onPostExecute tells the user and still runs the
            // post-import task for the events saved before it.
            Log.e("AsyncTask", Log.getStackTraceString(ex));
            error = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (error != null) {
            // A CodedException shows its own string id, such as no_import_file; any other
            // exception shows import_failed.
            DialogHelper.showError(error instanceof CodedException ? ((CodedException) error).getCode() : R.string.import_failed, null);
        }
        // The listener is passed on to PostImportTask rather than called here.
        PostImportTask postImportTask = new PostImportTask(contextRef.get(), listener);
        postImportTask.execute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The importing_event_nr text must contain the literal placeholders [currentEventNr] and
        // [totalNrOfEvents]; if one is absent, that number is simply left out.
        String message = contextRef.get().getResources().getString(R.string.importing_event_nr)
                .replace("[currentEventNr]", Integer.toString(progress[0]))
                .replace("[totalNrOfEvents]", Integer.toString(progress[1]));
        progressDialog.setMessage(message);
    }

    public void reportProgress(int currentEventNr, int nrOfEvents) {
        // Sends the pair as progress[0] and progress[1], the order in which onProgressUpdate reads
        // them.
        publishProgress(currentEventNr, nrOfEvents);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(contextRef.get(), "", contextRef.get().getResources().getString(R.string.loading));
        }
    }
}
