package app.ui.callback;

/**
 * Argument-free callback invoked when an operation has finished.
 */
public interface CancelListener {
    public void onFinished();
}
