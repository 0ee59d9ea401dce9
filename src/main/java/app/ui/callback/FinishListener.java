/*
 * Callback with no arguments, whose onFinished is invoked on completion.
 */
package app.ui.callback;

public interface FinishListener {
    public void onFinished();
}
