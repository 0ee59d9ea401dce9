/*
 * Turns a BudgetData into JSON and writes it to a file through this package's FileUtils.
 * exportBudget starts an ExportTask, which collects the events and writes them off the UI thread.
 */
package app.backup;

import android.content.Context;

import app.error.ErrorLogger;
import app.ui.callback.FileListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

public class BudgetExporter {

    public BudgetExporter() {
    }

    public static void writeBudgetFile(File file, BudgetData budgetData) {
        String budgetString = toJson(budgetData);
        FileUtils.writeFile(file, budgetString);
    }

    public static String toJson(BudgetData budgetData) {
        // The TypeToken's type is plain BudgetData, so this serializes the same way as passing
        // BudgetData.class.
        return new Gson().toJson(budgetData, new TypeToken<BudgetData>() {
        }.getType());
    }


    public void exportBudget(Context context, FileListener listener) {
        try {
            ExportTask exportTask = new ExportTask(context, listener);
            exportTask.execute();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }
}
