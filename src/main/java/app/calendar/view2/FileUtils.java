/*
 * Creates directory paths and copies the content behind a content Uri into a local file, streaming
 * 1 KB at a time.
 */
package app.calendar.view2;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void ensureDirectory(File file) {
        // mkdirs also creates missing parent directories; failure throws an unchecked
        // RuntimeException. An existing path passes without checking whether it is a directory.
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                throw new RuntimeException("Could not create directory: " + file.getAbsolutePath());
            }
        }
    }
    public static void copyUriToFile(Activity activity, Uri uri, File outputFile)
            throws IOException {

        // Try-with-resources closes both streams, even when a read or write throws.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outputFile)) {

            byte[] buffer = new byte[1024];
            int len;
            // The loop ends when read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
