/*
 * Shows a date picker preset from the Date in the "DATE" argument and reports the chosen date as
 * YEAR, MONTH and DAY extras. With a target fragment set, the result goes to that fragment's
 * onActivityResult with RESULT_OK, and the dialog closes. Without one, the hosting activity is
 * finished and MainActivity is started.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.an.easybudget.ui.activities.MainActivity;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private boolean fullScreen = false;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Arguments must be set and hold a Date under "DATE", or reading them fails. The fullScreen
     * flag only switches the dialog to the Holo min-width dialog theme.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTime((Date)getArguments().getSerializable("DATE"));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it

        if(isFullScreen()) {
            return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog_MinWidth, this, year, month, day);
        }
        else{
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Intent intent = new Intent();
        intent.putExtra("YEAR",year);
        // Calendar months are zero-based, so March arrives here as 2 and is sent as 3; receivers
        // get a 1-based month.
        intent.putExtra("MONTH",month + 1);
        intent.putExtra("DAY",day);

        Fragment target = getTargetFragment();

        // Without a target fragment, fall back to the main screen
        if(target != null)
        {
            // The result is delivered by calling the target directly, with the request code given
            // when the target was set.
            target.onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
            getDialog().dismiss();
        }
        else{
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finish();
        startActivity(intent);
    }
}
