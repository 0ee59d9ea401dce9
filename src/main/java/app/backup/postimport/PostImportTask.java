package app.backup.postimport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.ui.callback.FinishListener;

import com.an.easybudget.ui.notification.NotificationService;

import java.lang.ref.WeakReference;

/**
 * Runs after an import: the reminders of the imported events are armed again, the same way as
 * after a reboot, and then the listener is told that the import has finished.
 */
public class PostImportTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<Context> contextRef;
    private final FinishListener listener;

    public PostImportTask(Context context, FinishListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Intent intent = new Intent(contextRef.get(), NotificationService.class);
        intent.putExtra("IS_INTENT_ACTION_BOOT", true);
        NotificationService.enqueue(contextRef.get(), intent);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onFinished();
    }
}
