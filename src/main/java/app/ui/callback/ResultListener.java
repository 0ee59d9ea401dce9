package app.ui.callback;

import app.task.loading.ChartLoadTask;

/**
 * Work that a ChartLoadTask runs off the main thread; it receives the task to report progress.
 */
public interface ResultListener {
    void doWork(ChartLoadTask task);
}
