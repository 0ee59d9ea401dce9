/*
 * Shows a long toast with a string resource's text and logs the exception's stack trace. show and
 * showMessage both pass their arguments on to showError unchanged.
 */
package app.util.errors;

import android.util.Log;
import android.widget.Toast;

import com.an.easybudget.app.App;

public class DialogHelper {
    private static final String TAG = "c.a.a.j.g.a";

    public static void showError(int stringId, Exception e) {
        Toast.makeText(App.getAppContext(), App.getAppContext().getResources().getString(stringId), Toast.LENGTH_LONG).show();

        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void show(int stringId, Exception e) {
        showError(stringId, e);
    }

    public static void showMessage(int stringId, Exception e) {
        showError(stringId, e);
    }
}
