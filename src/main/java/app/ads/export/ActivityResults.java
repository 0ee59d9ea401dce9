package app.ads.export;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.backup.BudgetImporter;
import app.calendar.view2.FileUtils;
import app.error.ErrorLogger;
import app.ui.calendar.BaseFragment;
import app.ui.callback.FinishListener;

import com.nerenaapps.easybudget.R;

import java.io.File;

/**
 * Results of activities started by MainActivity.
 */
public class ActivityResults {

    /**
     * A picked backup file is copied into the cache folder and imported from there; afterwards the
     * screen in flContent is reloaded so it shows the imported items.
     */
    public static void onActivityResult(Activity activity, final FragmentManager fragmentManager,
                                        int requestCode, int resultCode, Intent resultData) {
        if (requestCode == FileActions.PICK_BACKUP_FILE && resultCode == Activity.RESULT_OK) {
            try {
                File importFile = new File(activity.getCacheDir(), "budget.dat");
                FileUtils.copyUriToFile(activity, resultData.getData(), importFile);
                new BudgetImporter().importBudget(activity, importFile, new FinishListener() {
                    @Override
                    public void onFinished() {
                        Fragment current = fragmentManager.findFragmentById(R.id.flContent);
                        if (current instanceof BaseFragment) {
                            ((BaseFragment) current).reload();
                        }
                    }
                });
            } catch (Exception e) {
                ErrorLogger.logAndThrow(e);
            }
        }
    }
}
