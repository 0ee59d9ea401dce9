/*
 * Callback that receives a map from string keys to Double totals.
 */
package app.ui.callback;

import java.util.Map;

public interface TotalsListener {
    public abstract void onTotalsLoaded(Map<String, Double> totals);
}
