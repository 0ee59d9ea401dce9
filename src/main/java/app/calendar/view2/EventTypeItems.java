/*
 * Maps an event type to the labeled entries shown for it. Each concrete single or recurrent type,
 * changed or not, yields one entry with its own localized label. AllBaseEvents expands to the five
 * unchanged base types, and any other value throws.
 */
package app.calendar.view2;

import android.app.Activity;

import app.model.label.LabeledEventType;
import com.an.easybudget.common.enums.ActualVEventType;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.List;

public class EventTypeItems {

    /**
     * Returns a new list on each call, with labels read from the activity's resources. The entries
     * for AllBaseEvents come in the order single, daily, weekly, monthly, yearly and never include
     * the changed variants.
     */
    public static List<LabeledEventType> getEventTypeItems(Activity context, ActualVEventType input) throws Exception {

        List<LabeledEventType> data = new ArrayList<>();
        switch (input) {
            case ChangedRecurrentDailyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.changed_recurrent_daily_event)));
                break;
            case ChangedRecurrentWeeklyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.changed_recurrent_weekly_event)));
                break;
            case ChangedRecurrentMonthlyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.changed_recurrent_monthly_event)));
                break;
            case ChangedRecurrentYearlyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.changed_recurrent_yearly_event)));
                break;
            case RecurrentDailyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.recurrent_daily_event)));
                break;
            case RecurrentWeeklyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.recurrent_weekly_event)));
                break;
            case RecurrentMonthlyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.recurrent_monthly_event)));
                break;
            case RecurrentYearlyEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.recurrent_yearly_event)));
                break;
            case SingleEvent:
                data.add(new LabeledEventType(input, context.getResources().getString(R.string.single_event)));
                break;
            // The input itself is not added here; each entry carries its concrete base type, so a
            // selection made from this list always holds a real event type.
            case AllBaseEvents:
                data.add(new LabeledEventType(ActualVEventType.SingleEvent, context.getResources().getString(R.string.single_event)));
                data.add(new LabeledEventType(ActualVEventType.RecurrentDailyEvent, context.getResources().getString(R.string.recurrent_daily_event)));
                data.add(new LabeledEventType(ActualVEventType.RecurrentWeeklyEvent, context.getResources().getString(R.string.recurrent_weekly_event)));
                data.add(new LabeledEventType(ActualVEventType.RecurrentMonthlyEvent, context.getResources().getString(R.string.recurrent_monthly_event)));
                data.add(new LabeledEventType(ActualVEventType.RecurrentYearlyEvent, context.getResources().getString(R.string.recurrent_yearly_event)));
                break;
            // Any enum value not listed above ends here and throws a checked Exception, which
            // callers must declare or catch.
            default:
                throw new Exception("Is not supported");
        }
        return data;
    }

}
