/*
 * Callback with no arguments, whose onConfirmed is invoked on confirmation.
 */
package app.ui.callback;

public interface ConfirmListener {
    void onConfirmed();
}
