/*
 * Dismisses dialogs only while their context is alive; only an Activity can be reported finishing,
 * and any other Context counts as alive.
 */
package app.calendar.view2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class ContextUtils {

    /**
     * A null context is not an Activity, so it returns true.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }

    /**
     * Dismisses a showing dialog unless its activity is already finishing.
     */
    public static void dismissDialog(Dialog dialog, Activity activity) {
        if (dialog != null && dialog.isShowing() && isContextAlive(activity)) {
            dialog.dismiss();
        }
    }

}
