/*
 * Reads a whole text file into one string, and writes a string to a file after creating any
 * missing directories and the file itself. The backup import and export classes use it for the
 * JSON file.
 */
package app.backup;

import android.util.Log;

import app.error.CodedException;
import app.error.ErrorLogger;

import com.nerenaapps.easybudget.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;

public class FileUtils implements Serializable {

    public static String readFile(File file)
            throws Exception {
        BufferedReader br = null;
        try {
            if (file.exists()) {
                // Checking existence first lets a missing file raise a CodedException with a
                // user-facing string id instead of a FileNotFoundException.
                br = new BufferedReader(new FileReader(file));
            } else {
                throw new CodedException(R.string.no_import_file);
            }

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and none are added back, so a file holding "a",
                // a newline and "b" reads as "ab".
                sb.append(line);
            }
            return sb.toString();
        } catch (CodedException cex) {
            // A CodedException is caught here before the generic handler, so its code reaches the
            // caller. Any other failure becomes a plain Exception that keeps only the message
            // text.
            throw new CodedException(cex.getCode());
        } catch (Exception ex) {
            throw new Exception("Problem reading from file: " + ex.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    throw new RuntimeException(Log.getStackTraceString(ex));
                }
            }
        }
    }

    public static boolean writeFile(File file, String jsonString) {
        BufferedWriter bw = null;
        try {
            File parentDir = file.getParentFile();

            if (!parentDir.exists()) {
                boolean dirsCreated = parentDir.mkdirs();
                if (!dirsCreated) {
                    throw new RuntimeException("Could not create directory: " + parentDir.getAbsolutePath());
                }
            }

            if (!file.exists()) {
                boolean fileCreated = file.createNewFile();
                if (!fileCreated) {
                    throw new RuntimeException("Could not create new file: " + file.getAbsolutePath());
                }
            }

            // FileWriter truncates an existing file, and the text reaches the file only when close
            // in the finally block flushes the BufferedWriter.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(jsonString);

            return true;
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                    ErrorLogger.logAndThrow(ex);
                }
            }
        }
        return false;
    }
}
