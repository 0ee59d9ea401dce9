/*
 * Shows each ReminderItem as one line of text, inflating rows with this adapter's context and
 * reusing them through a ViewHolder kept in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.calendar.view2.CalendarDayViews;

import com.an.easybudget.ui.notification.ReminderItem;

import java.util.ArrayList;

public class ReminderAdapter extends ArrayAdapter<ReminderItem> {

    private final Context context;
    private final ArrayList<ReminderItem> reminders;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> reminders) {
        super(context,0, reminders);
        this.context = context;
        this.reminders = reminders;
    }

    /**
     * The medium_text size is reapplied on every bind, so recycled rows match new ones.
     */
    private void applyTextSize(ViewHolder viewholder){
        viewholder.text.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.medium_text));
    }

    static class ViewHolder {
        TextView text;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from( context );

        ViewHolder viewHolder = null;

        // Only a new row is inflated and given a holder; a recycled row brings its holder back
        // through getTag.
        if (view == null) {
            view = inflater.inflate(com.nerenaapps.easybudget.R.layout.item_reminder, null);
            viewHolder = new ViewHolder();
            viewHolder.text = view.findViewById(com.nerenaapps.easybudget.R.id.tvReminder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ReminderItem reminder = reminders.get(position);

        viewHolder.text.setText(reminder.getText());

        applyTextSize(viewHolder);

        return view;
    }
}
