/*
 * Callback that is handed a java.io.File through onFileReady.
 */
package app.ui.callback;

import java.io.File;

public interface FileListener {
    void onFileReady(File file);
}
