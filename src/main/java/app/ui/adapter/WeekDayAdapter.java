/*
 * Shows weekday names as header cells, one string per position, inflated with the activity's
 * LayoutInflater. Cells are recycled through a WeekDayHolder kept in the view tag.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class WeekDayAdapter extends ArrayAdapter<String> {
    /**
     * The same list is handed to the superclass, so its size sets the number of header cells.
     */
    private ArrayList<String> weekDays;
    private Activity activity;

    public WeekDayAdapter(Activity activity, ArrayList<String> weekDays) {
        super(activity, 0, weekDays);
        this.activity = activity;
        this.weekDays = weekDays;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        WeekDayHolder holder;

        if(convertView == null) {
            // The layout is inflated only for a fresh cell; reused cells keep their holder.
            convertView = inflater.inflate(R.layout.item_calendar_overview_weekday_item, null);
            holder = new WeekDayHolder();
            holder.dayText = convertView.findViewById(R.id.tvWeekDay);
            convertView.setTag(holder);
        } else {
            holder = (WeekDayHolder) convertView.getTag();
        }

        String weekDay = weekDays.get(position);
        // The string is shown exactly as given, with no formatting.
        holder.dayText.setText(weekDay);
        return convertView;
    }

    /**
     * Caches the weekday label of one header cell.
     */
    private static class WeekDayHolder {
        TextView dayText;
    }
}
