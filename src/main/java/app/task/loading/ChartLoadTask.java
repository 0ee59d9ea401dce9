/*
 * Loads chart data on a background thread and shows its progress in a ProgressDialog.
 * doInBackground runs the worker given by setWorker and passes it this task, so the worker can
 * report through publishLoadingProgress. Each report updates the dialog's message. When the work
 * ends, the CancelListener runs first and the dialog is dismissed after it. setWorker and
 * setCallback must be called before execute.
 */
package app.task.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.settings.AppUtils;
import app.ui.callback.CancelListener;
import app.ui.callback.ResultListener;

import com.nerenaapps.easybudget.R;

import java.lang.ref.WeakReference;

public class ChartLoadTask extends AsyncTask<String, String, Void> {

    private String message;
    private CancelListener callback;
    /**
     * Weak references keep the task from holding the context and dialog alive; get() may return
     * null once they are collected.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ProgressDialog> dialogRef;
    private ResultListener worker;

    public ChartLoadTask(Context context, ProgressDialog progressDialog) {
        contextRef = new WeakReference<>(context);
        dialogRef = new WeakReference<>(progressDialog);
    }

    @Override
    protected Void doInBackground(String... ids) {
        // Runs on the worker thread; the worker receives this task so it can publish progress
        // while it runs.
        worker.doWork(this);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        // Runs on the main thread and needs setCallback to have been called before the task
        // finished.
        callback.onFinished();

        // A destroyed activity has already taken the dialog's window away, so dismissing it then
        // would throw.
        ProgressDialog dialog = dialogRef.get();
        Context context = contextRef.get();
        if(dialog != null && dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // A null or empty first value shows the plain loading text. Otherwise
        // publishLoadingProgress(a, b) shows the chart text with [date] replaced by a and
        // [lastDate] by b.
        if(progress[0] == null || progress[0].equals("")) {
            message = AppUtils.getResourceString(R.string.loading);
        }
        else {
            message = AppUtils.getResourceString(R.string.loading_chart_data);
            message = message.replace("[date]", progress[0]);
            message = message.replace("[lastDate]", progress[1]);
        }

        // The posted runnable reads the message field when it runs, so it shows the latest message
        // built by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = dialogRef.get();
                if(dialog != null) {
                    dialog.setMessage(message);
                }
            }
        });
    }

    public void setWorker(ResultListener worker){
        this.worker = worker;
    }

    public void setCallback(CancelListener callback){
        this.callback = callback;
    }

    /**
     * publishProgress is protected in AsyncTask; this public method lets the worker send its two
     * progress values.
     */
    public void publishLoadingProgress(String date, String lastDate){
        super.publishProgress(date,lastDate);
    }
}
