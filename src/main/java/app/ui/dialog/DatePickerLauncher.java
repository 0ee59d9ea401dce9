/*
 * Opens a full-screen DatePickerFragment preset to AppUtils.now() and tied to the given target
 * fragment, which later receives the picked date with request code 64. Any exception while setting
 * up or showing the dialog is shown as a long toast with its message instead of being thrown.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.settings.AppUtils;

import com.an.easybudget.app.App;

public class DatePickerLauncher {

    public void show(FragmentManager fragmentManager, Fragment targetFragment){
        try {
            DatePickerFragment datePicker = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putSerializable("DATE", AppUtils.now());

            datePicker.setArguments(args);
            datePicker.setFullScreen(true);

            datePicker.setTargetFragment(targetFragment, 64);
            datePicker.show(fragmentManager, "datePicker");
        }
        catch (Exception e){
            Toast.makeText(App.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
