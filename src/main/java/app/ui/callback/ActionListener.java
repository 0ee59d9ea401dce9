/*
 * Callback with no arguments and no result, triggered through onAction.
 */
package app.ui.callback;

public interface ActionListener {
    public void onAction();
}
