package app.ui.callback;

import app.task.loading.ChartLoadTask;

/**
 * Callback that receives a ChartLoadTask as its result.
 */
public interface ResultListener {
    void onResult(ChartLoadTask result);
}
