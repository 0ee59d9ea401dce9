package app.error;

import android.util.Log;

public class ErrorLogger {

  private final static String TAG = "c.a.a.e.b";

  /**
   * Logs the stack trace, then rethrows it unchecked, so this never returns normally.
   */
  public static void logAndThrow(Exception e) {
    Log.e(TAG, Log.getStackTraceString(e));
    throw new RuntimeException(Log.getStackTraceString(e));
  }

  /**
   * Logs the stack trace and returns, so the caller carries on.
   */
  public static void log(Exception e) {
    Log.e(TAG, Log.getStackTraceString(e));
  }

}
