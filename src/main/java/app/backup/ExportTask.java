/*
 * Collects all events from the budget service, splits them by subtype into a BudgetData and writes
 * it as JSON to budget.dat. AsyncTask drives the order: onPreExecute shows a loading dialog on the
 * UI thread, doInBackground builds and writes the file, and onProgressUpdate swaps the dialog
 * text. onPostExecute then dismisses the dialog and passes exportFile to the listener.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import app.calendar.view2.FileUtils;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.ui.callback.FileListener;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes all events to budget.dat in the app's documents folder in the background while showing a progress dialog,
 * then hands the file to the listener
 */
public class ExportTask extends AsyncTask<String, Integer, Void> {
    private final WeakReference<Context> contextRef;
    private final FileListener listener;
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground and read in onPostExecute. It first holds the documents directory and
     * is then replaced by the file inside it.
     */
    private File exportFile;

    public ExportTask(Context context, FileListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            BudgetService budgetService = BudgetServiceFactory.createService();
            // The dialog is a view, so its message is set on the UI thread, in onProgressUpdate.
            publishProgress(R.string.exporting_events);
            try {
                List<VBaseEvent> baseEvents = budgetService.getEvents();
                List<VSingleEvent> singleEvents = new ArrayList<>();
                List<VRecurrentWeekEvent> recurrentWeekEvents = new ArrayList<>();
                List<VRecurrentDateEvent> recurrentDateEvents = new ArrayList<>();

                // Used as a set of primary keys so each event is exported once. If two events
                // share a key, only the first in getEvents order is kept. An event of any other
                // VBaseEvent subtype is still marked as used but goes into no list.
                Map<String, Boolean> usedItems = new HashMap<>();

                for (VBaseEvent baseEvent : baseEvents) {
                    if (!usedItems.containsKey(baseEvent.getPk_key())) {
                        if (baseEvent instanceof VSingleEvent) {
                            singleEvents.add((VSingleEvent) baseEvent);
                        } else if (baseEvent instanceof VRecurrentWeekEvent) {
                            recurrentWeekEvents.add((VRecurrentWeekEvent) baseEvent);
                        } else if (baseEvent instanceof VRecurrentDateEvent) {
                            recurrentDateEvents.add((VRecurrentDateEvent) baseEvent);
                        }
                        usedItems.put(baseEvent.getPk_key(), true);
                    }
                }

                BudgetData budgetData = new BudgetData();
                budgetData.setSingleEvents(singleEvents);
                budgetData.setRecurrentWeekEvents(recurrentWeekEvents);
                budgetData.setRecurrentDateEvents(recurrentDateEvents);

                exportFile = contextRef.get().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                // ensureDirectory comes from app.calendar.view2.FileUtils, because the single-type
                // import shadows this package's FileUtils of the same name.
                FileUtils.ensureDirectory(exportFile);

                exportFile = new File(exportFile, "budget.dat");

                // FileWriter opens without append, so an earlier budget.dat is overwritten rather
                // than added to.
                BudgetExporter.writeBudgetFile(exportFile, budgetData);

            } catch (Exception ex) {
                ErrorLogger.logAndThrow(ex);
            }
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listener.onFileReady(exportFile);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        String message = contextRef.get().getResources().getString(progress[0]);
        progressDialog.setMessage(message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The check keeps a second dialog from being created while one is already showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(contextRef.get(), "", contextRef.get().getResources().getString(R.string.loading));
        }
    }
}
