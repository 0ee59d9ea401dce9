/*
 * Reads a backup file's whole text and parses it into a BudgetData with Gson. importBudget hands
 * the file to an ImportTask, which saves the parsed events in the background.
 */
package app.backup;

import android.content.Context;

import app.ui.callback.FinishListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

public class BudgetImporter {

    public BudgetImporter() {
    }

    public static BudgetData fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<BudgetData>() {
        }.getType());
    }

    public static BudgetData readBudgetFile(File file)
            throws Exception {
        // A missing file surfaces as a CodedException carrying the no_import_file string id, which
        // ImportTask shows to the user.
        return fromJson(FileUtils.readFile(file));
    }

    public void importBudget(Context context, File importFile, FinishListener listener) {
        ImportTask importTask = new ImportTask(context, importFile, listener);
        importTask.execute();
    }

}
