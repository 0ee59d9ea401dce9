/*
 * Callback with no arguments, whose onDismissed is invoked on dismissal.
 */
package app.ui.callback;

public interface DismissListener {
    public abstract void onDismissed();
}
