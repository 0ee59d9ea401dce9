package app.ui.callback;

/**
 * Argument-free callback invoked when an operation is cancelled.
 */
public interface CancelListener {
    public void onCancelled();
}
