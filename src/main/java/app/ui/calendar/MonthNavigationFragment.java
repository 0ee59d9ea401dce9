package app.ui.calendar;

import android.view.View;
import android.widget.ImageButton;

import com.nerenaapps.easybudget.R;

import java.util.Calendar;

/**
 * Sends the previous and next button clicks to the subclass.
 */
public abstract class MonthNavigationFragment
        extends BaseEventFragment
{
  protected Calendar calendar = Calendar.getInstance();

  @Override
  public void onClick(View v) {
    // Views are compared by identity with the views found in rootView.
    if (v == rootView.findViewById(R.id.imgBtnPrevious)) {
      onPreviousMonth();
    } else if (v == rootView.findViewById(R.id.imgBtnNext)) {
      onNextMonth();
    }
  }

  protected abstract void onNextMonth();

  protected abstract void onPreviousMonth();

  public Calendar getCalendar()
  {
    // This is the same instance the fragment keeps, so changes made by a caller change the shown
    // month.
    return calendar;
  }

  protected ImageButton getNextButton() {
    return (ImageButton)rootView.findViewById(R.id.imgBtnNext);
  }

  protected ImageButton getPreviousButton() {
    return (ImageButton)rootView.findViewById(R.id.imgBtnPrevious);
  }
}
