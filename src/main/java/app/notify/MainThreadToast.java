/*
 * Helpers that post work to the main thread's Looper, so they can be called from any thread. They
 * show a long toast from a string resource, either alone or after logging an exception, or rethrow
 * an exception on the main thread. Each posted Runnable reads App.getAppContext() only when it
 * runs.
 */
package app.notify;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.error.ErrorLogger;
import app.settings.AppUtils;

import com.an.easybudget.app.App;

public class MainThreadToast {

  private final static String TAG = "c.a.a.f.a";

  public static void showErrorToast(final int errorLabel, Exception e) {
    // Logging happens at once on the calling thread; only the toast waits for the main thread.
    Log.e(TAG, Log.getStackTraceString(e));
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(
            App.getAppContext(),
            AppUtils.getResourceString(errorLabel),
            Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * The exception is raised inside the posted Runnable, so it surfaces on the main thread and this
   * method returns normally.
   */
  public static void throwOnMainThread(final Exception e) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ErrorLogger.logAndThrow(e);
      }
    });
  }

  public static void showToast(final int resourceId) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(
            App.getAppContext(),
            AppUtils.getResourceString(resourceId),
            Toast.LENGTH_LONG).show();
      }
    });
  }

}
