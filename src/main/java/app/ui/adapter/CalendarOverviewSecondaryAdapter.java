/*
 * Drives the same eight-column grid of week numbers and days as CalendarOverviewAdapter, but takes
 * its per-day header and event views from SmallDayHolder instances. The cell kind comes from the
 * position alone, and getView inflates and caches the matching layout. bindWeekNumber or bindDay
 * then fills the cell. Day cells receive the prebuilt containers of the holder at their position,
 * which are detached from their previous parent first. Unused days show gray with only a header,
 * and isEnabled blocks clicks on them and on week-number cells.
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

import app.calendar.view.SmallDayHolder;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.nerenaapps.easybudget.R;

import java.util.List;

/**
 * Same layout rules as the main overview, backed by SmallDayHolder views. The list mixes Integer
 * week numbers and VCalendarDay days. dayHolders must have an entry for every position in days.
 */
public class CalendarOverviewSecondaryAdapter extends ArrayAdapter<Object> {
    private Context context;
    private List<Object> days;
    private SmallDayHolder[] dayHolders;
    /**
     * Minimum height given to every newly inflated cell, whether it shows a week number or a day.
     */
    private int rowHeight;

    public CalendarOverviewSecondaryAdapter(Context context, List<Object> days
            , SmallDayHolder[] dayHolders, int rowHeight) {
        super(context, 0, days);
        this.context = context;
        this.days = days;
        this.dayHolders = dayHolders;
        this.rowHeight = rowHeight;
    }

    /**
     * Reached only for type-1 positions. days must hold a VCalendarDay there, and dayHolders must
     * hold the matching SmallDayHolder.
     */
    private void bindDay(RowHolder holder, int position, View convertView) {
        VCalendarDay day = (VCalendarDay) days.get(position);

        // Clears the header and events left over from the day this recycled cell showed before.
        holder.headerContainer.removeAllViews();
        holder.infoContainer.removeAllViews();

        // Both used and unused days get their header; only the events group depends on isNotUsed.
        addHeaderGroup(holder, dayHolders[position]);

        if(day.isNotUsed()) {
            setUnusedBackground(convertView);
        } else {
            addInfoGroup(holder, dayHolders[position], convertView);
        }
    }

    /**
     * White is set here because a recycled cell may still carry the gray of an unused day. The
     * events container is detached from any previous parent, since addView throws for a child that
     * already has one.
     */
    private void addInfoGroup(RowHolder holder, SmallDayHolder dayHolder, View convertView) {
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

    private void addHeaderGroup(RowHolder holder, SmallDayHolder dayHolder) {
        ViewGroup headerContainer = dayHolder.getHeaderContainer();

        // The header container follows the same one-parent rule and moves into this cell.
        if(headerContainer.getParent() != null) {
            ((ViewGroup)headerContainer.getParent()).removeView(headerContainer);
        }
        holder.headerContainer.addView(headerContainer);
    }

    /**
     * Positions 0, 8, 16 and so on must hold an Integer; anything else fails the cast.
     */
    private void bindWeekNumber(RowHolder holder, int position) {
        Integer weekNr = (Integer) days.get(position);
        holder.weekNrText.setText(Integer.toString(weekNr));
    }

    // The first cell of every row of eight holds the week number
    @Override
    public int getItemViewType(int position) {
        // Example: position 24 gives 24 % 8 == 0, so type 0; position 23 gives 7, so type 1.
        if(position == 0 || position % 8 == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The type is fixed before reuse. The list only recycles a view into a position of the
        // same type, so the tag cast matches the layout inflated earlier.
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
        // Week-number entries are never enabled. A day is enabled only when isNotUsed is false.
        Object object = days.get(position);
        if(object instanceof VCalendarDay) {
            VCalendarDay day = (VCalendarDay) object;
            return !day.isNotUsed();
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the two type values, 0 and 1, returned by getItemViewType.
        return 2;
    }

    /**
     * Holds views for either cell kind. Only the fields of the inflated layout are set; the others
     * stay null.
     */
    private static class RowHolder {
        TextView weekNrText;
        LinearLayout headerContainer;
        LinearLayout infoContainer;
    }
}
