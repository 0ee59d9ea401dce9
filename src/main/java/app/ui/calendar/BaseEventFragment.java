/*
 * Gives calendar fragments a delayed background load with a progress dialog. scheduleLoad starts a
 * HandlerThread on first use and posts the subclass's loadData after 350 ms, while showLoading and
 * hideLoading post dialog changes to the main looper. Both handlers are created only by
 * startWorkerThread, so showLoading, hideLoading and cancelLoad need an earlier scheduleLoad or
 * startWorkerThread call. onDestroy dismisses the dialog and quits the worker looper.
 */
package app.ui.calendar;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.nerenaapps.easybudget.R;

import app.calendar.view2.ContextUtils;

public abstract class BaseEventFragment extends BaseFragment implements View.OnClickListener  {
    private ProgressDialog progressDialog;

    private final int loadDelayMillis = 350;
    // Loading runs on a background looper, UI updates are posted to the main looper.
    private Handler workerHandler = null;
    private Handler mainHandler = null;
    /**
     * A single shared instance, so removeCallbacks in cancelLoad can find and drop a pending load.
     */
    private final Runnable loadRunnable = new Runnable() {
        public void run() {
            loadData();
        }
    };

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Ends the loader thread; a load it is running finishes, a scheduled one is dropped.
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    protected void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContextUtils.dismissDialog(progressDialog, activity);
            }
        });
    }

    protected abstract void loadData();

    protected void startWorkerThread() {
        HandlerThread thread = new HandlerThread("");
        thread.start();

        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    protected void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ContextUtils.isContextAlive(activity)) {
                    // Skips creating a dialog when one is already showing, so two showLoading
                    // posts before a hideLoading leave only one dialog.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading));
                    }
                }
            }
        });
    }

    protected void scheduleLoad() {
        if (workerHandler == null) startWorkerThread();
        // Each call queues another run: two calls within 350 ms make loadData run twice unless
        // cancelLoad is called in between.
        workerHandler.postDelayed(loadRunnable, loadDelayMillis);
    }

    protected void cancelLoad() {
        workerHandler.removeCallbacks(loadRunnable);
    }

}
