/*
 * Callback with no arguments, whose onRefresh is invoked to refresh.
 */
package app.ui.callback;

public interface RefreshListener {
    public abstract void onRefresh();
}
