/*
 * Fills an eight-column grid in which each row starts with a week-number cell followed by seven
 * day cells, reading Integer and VCalendarDay entries from one shared list. getItemViewType picks
 * the cell kind from the position alone, and getView inflates the matching layout once and caches
 * its children in a RowHolder. For day cells, bindDay moves the prebuilt header and event
 * containers of the DayHolder at that position into the cell. Days flagged as not used get a light
 * gray background and only their header. isEnabled reports those days and all week-number cells as
 * not clickable.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.calendar.view.DayHolder;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.nerenaapps.easybudget.R;

import java.util.List;

/**
 * Grid adapter whose list mixes Integer week numbers and VCalendarDay days. dayHolders is indexed
 * by the same position as days, so it must be at least as long as days.
 */
public class CalendarOverviewAdapter extends ArrayAdapter<Object> {
    private Context context;
    private List<Object> days;
    private DayHolder[] dayHolders;
    /**
     * Applied as the minimum height of each newly inflated cell of either kind, so a cell is at
     * least this tall even when its containers are empty.
     */
    private int rowHeight;

    public CalendarOverviewAdapter(Context context, List<Object> days
            , DayHolder[] dayHolders, int rowHeight) {
        super(context, 0, days);
        this.context = context;
        this.days = days;
        this.dayHolders = dayHolders;
        this.rowHeight = rowHeight;
    }

    /**
     * Only positions of view type 1 reach this method, and each of them must hold a VCalendarDay,
     * or the cast throws ClassCastException.
     */
    private void bindDay(RowHolder holder, int position, View convertView) {
        VCalendarDay day = (VCalendarDay) days.get(position);


        // A recycled cell still holds the header and events of the day it showed before, so both
        // are emptied before this day's are added.
        holder.headerContainer.removeAllViews();
        holder.infoContainer.removeAllViews();

        // The header is attached for both used and unused days; only the events depend on the
        // flag.
        addHeaderGroup(holder, dayHolders[position]);

        if(day.isNotUsed()) {
            setUnusedBackground(convertView);
        } else {
            addInfoGroup(holder, dayHolders[position], convertView);
        }
    }

    /**
     * The cell is reset to white here because a recycled cell may last have shown an unused day in
     * gray. The events container is detached first, since addView rejects a child that already has
     * a parent.
     */
    private void addInfoGroup(RowHolder holder, DayHolder dayHolder, View convertView) {
        convertView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        ViewGroup infoContainer = dayHolder.getEventsContainer();

        if(infoContainer.getParent() != null) {
            ((ViewGroup)infoContainer.getParent()).removeView(infoContainer);
        }
        holder.infoContainer.addView(infoContainer);
    }

    private void setUnusedBackground(View convertView) {
        convertView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_gray, null));
    }

    private void addHeaderGroup(RowHolder holder, DayHolder dayHolder) {
        ViewGroup headerContainer = dayHolder.getHeaderContainer();

        // Same one-parent rule as the info container. The header container moves from its old cell
        // into this one.
        if(headerContainer.getParent() != null) {
            ((ViewGroup)headerContainer.getParent()).removeView(headerContainer);
        }
        holder.headerContainer.addView(headerContainer);
    }

    /**
     * A position that is a multiple of 8 must hold an Integer, or the cast throws
     * ClassCastException.
     */
    private void bindWeekNumber(RowHolder holder, int position) {
        Integer weekNr = (Integer) days.get(position);
        holder.weekNrText.setText(Integer.toString(weekNr));
    }

    // The first cell of every row of eight holds the week number
    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 8 and 16 give type 0 (week number); position 9 gives 9 % 8 == 1,
        // so type 1 (day).
        if(position == 0 || position % 8 == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The type is taken before the reuse check. With two view types declared, the list
        // recycles a view only into a position of the same type, so the cached RowHolder always
        // fits the cell kind.
        int type = getItemViewType(position);
        RowHolder holder;

        if(convertView == null) {
            holder = new RowHolder();
            switch(type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_calendar_overview_weeknr_item, null);
                    convertView.setMinimumHeight(rowHeight);
                    holder.weekNrText = convertView.findViewById(R.id.tvWeekNr);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_calendar_overview_item, null);
                    convertView.setMinimumHeight(rowHeight);
                    holder = new RowHolder();
                    holder.headerContainer = convertView.findViewById(R.id.llItemHeaderContainer);
                    holder.infoContainer = convertView.findViewById(R.id.llCalendarInfoContainer);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }


        switch(type) {
            case 0:
                bindWeekNumber(holder, position);
                break;
            case 1:
                bindDay(holder, position, convertView);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Integer entries return false, so week-number cells cannot be selected. A day returns
        // true only when it is not flagged as unused.
        Object object = days.get(position);
        if(object instanceof VCalendarDay) {
            VCalendarDay day = (VCalendarDay) object;
            return !day.isNotUsed();
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values from getItemViewType, which are 0 and 1. Each type must
        // stay below this count.
        return 2;
    }

    /**
     * One holder class serves both cell kinds. Week-number cells fill only weekNrText, while day
     * cells fill only the two containers.
     */
    private static class RowHolder {
        TextView weekNrText;
        LinearLayout headerContainer;
        LinearLayout infoContainer;
    }
}
