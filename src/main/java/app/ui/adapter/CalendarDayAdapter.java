/*
 * Binds a list of calendar days to grid cells, each showing the day of the month on a background
 * picked by whether the day's week of the year is even or odd, with today's date label shown in
 * orange. getView inflates or reuses a cell, caches its child views in a DayHolder tag, colours
 * it, then passes control to bindDay. bindDay moves the prebuilt views of the CompactDayHolder at
 * the same position into the cell's two containers. A view can have only one parent, so each
 * prebuilt view is detached from wherever it sits before it is added.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.calendar.view.CompactDayHolder;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

/**
 * One cell per day. dayViews[position] holds the views for the day at the same position, so both
 * collections must line up and dayViews must be at least as long as days.
 */
public class CalendarDayAdapter extends ArrayAdapter<VCalendarDay> {
    private final Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass, whose item count decides which
     * positions getView is asked for.
     */
    private final ArrayList<VCalendarDay> days;
    /**
     * Prebuilt per-day views, read by position only, so entry i must belong to days.get(i).
     */
    private final CompactDayHolder[] dayViews;

    public CalendarDayAdapter(Context context, ArrayList<VCalendarDay> days, CompactDayHolder[] dayViews) {
        super(context, 0, days);
        this.context = context;
        this.days = days;
        this.dayViews = dayViews;
    }

    /**
     * Empties both containers before attaching, because a recycled cell still holds the views of
     * the position it showed last. The week-number view goes alone into weekNrContainer, and the
     * rest stack in infoContainer.
     */
    private void bindDay(CompactDayHolder dayView, View convertView, DayHolder holder, VCalendarDay itemDay) {

        holder.dateText.setText(Integer.toString(DateUtils.getDayOfMonth(itemDay.getDate())));

        holder.weekNrContainer.removeAllViews();
        attachView(holder.weekNrContainer, dayView.getWeekNrView());
        holder.infoContainer.removeAllViews();
        // The call order here is the order the views appear in infoContainer: day name, holiday
        // name, then events.
        attachView(holder.infoContainer, dayView.getDayNameView());
        attachView(holder.infoContainer, dayView.getHolidayNameView());
        attachView(holder.infoContainer, dayView.getEventsContainer());

        applyTextSize(holder);
    }

    private void applyTextSize(DayHolder holder) {
        // The value from getDimensionDp goes to TextView.setTextSize(float), which reads it in
        // scaled pixels. It is applied again on every bind.
        holder.dateText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    /**
     * ViewGroup.addView throws IllegalStateException for a child that already has a parent, so the
     * child is first removed from its current parent, which may be another cell.
     */
    private void attachView(ViewGroup parent, View child) {
        if(child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        DayHolder holder;

        // Child lookups run only once per inflated cell; the holder stored in the tag serves every
        // later reuse of that cell.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_item, null);
            holder = new DayHolder();
            holder.dateText = convertView.findViewById(R.id.tvDate);
            holder.weekNrContainer = convertView.findViewById(R.id.llWeekNr);
            holder.infoContainer = convertView.findViewById(R.id.llCalendarInfoContainer);
            convertView.setTag(holder);
        } else {
            holder = (DayHolder) convertView.getTag();
        }

        VCalendarDay itemDay = days.get(position);

        holder.dateText.setText(Integer.toString(DateUtils.getDayOfMonth(itemDay.getDate())));

        // Records the week parity so the date label below can take the same colour as the cell.
        boolean evenWeek = false;

        // Even weeks of the year get a gray cell and odd weeks white, so neighbouring weeks are
        // told apart. evenWeek records the choice so the date label matches the cell.
        if(EventHelper.getWeekOfYear(itemDay.getDate()) % 2 == 0) {
            // Example: week 14 gives 14 % 2 == 0, so the cell is light gray and evenWeek is true;
            // week 15 gives 1, so the cell is white.
            convertView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_gray, null));
            evenWeek = true;
        } else {
            convertView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        }

        // Today's label is orange whatever the week. Any other day's label takes the cell's colour
        // so that it blends in.
        if(DateUtils.isToday(itemDay.getDate())) {
            holder.dateText.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_orange, null));
        } else {
            holder.dateText.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), evenWeek ? R.color.light_gray : R.color.white, null));
        }

        if(EventHelper.getWeekOfYear(itemDay.getDate()) % 2 == 0) {
            convertView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_gray, null));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        // bindDay runs last, so the moved views end up on the cell's final background. dayViews
        // must be indexed in step with days.
        bindDay(dayViews[position], convertView, holder, days.get(position));
        return convertView;
    }

    /**
     * Caches the three looked-up children of one inflated cell. It is stored with setTag and read
     * back when the cell is recycled.
     */
    private static class DayHolder {
        TextView dateText;
        LinearLayout weekNrContainer;
        LinearLayout infoContainer;
    }
}
