/*
 * Callback with no arguments, whose onReload is invoked to reload.
 */
package app.ui.callback;

public interface ReloadListener {
    public abstract void onReload();
}
