/*
 * Callback that receives a java.util.Date through onDateChanged.
 */
package app.ui.callback;

import java.util.Date;

public interface DateListener {
    public abstract void onDateChanged(Date date);
}
