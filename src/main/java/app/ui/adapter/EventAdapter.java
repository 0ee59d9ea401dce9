/*
 * Shows each event as a row with its header, signed amount, category title, time text, type colour
 * and image. setDate stores a reference date that getView passes to
 * EventHelper.getEventTimeDescription, so the time text depends on the date set most recently.
 * Until setDate is called, null is passed. Rows are recycled through an EventHolder kept in the
 * view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.EventHelper;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;

public class EventAdapter extends ArrayAdapter<VBaseEvent> {
    private final Context context;
    private final ArrayList<VBaseEvent> events;
    /**
     * Reference date for the time text. It stays null until setDate is called.
     */
    private Date date;

    public EventAdapter(Context context, ArrayList<VBaseEvent> events) {
        super(context, 0, events);
        this.context = context;
        this.events = events;
    }

    /**
     * Expenses are shown negated and every other type as stored. Example: an Expense of 25.0 is
     * passed to formatAmount as -25.0, while the same amount of another type stays 25.0.
     */
    private void bindAmount(VItemType.Type type, double amount, TextView amountText) {
        if(type == VItemType.Type.Expense) {
            amountText.setText(EventHelper.formatAmount(-1 * amount));
        } else {
            amountText.setText(EventHelper.formatAmount(amount));
        }
    }

    /**
     * All four text labels share the medium_text size, applied again on every bind.
     */
    private void applyTextSize(EventHolder holder) {
        holder.nameText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
        holder.amountText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
        holder.categoryText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
        holder.timeText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    /**
     * No redraw is triggered here, so rows already on screen keep their old time text until
     * getView binds them again.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event, null);
            holder = new EventHolder();
            holder.nameText = convertView.findViewById(R.id.tvName);
            holder.timeText = convertView.findViewById(R.id.tvTime);
            holder.image = convertView.findViewById(R.id.ivImage);
            holder.amountText = convertView.findViewById(R.id.tvAmount);
            holder.categoryText = convertView.findViewById(R.id.tvCategory);
            holder.typeColor = convertView.findViewById(R.id.ivTypeColor);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }

        VBaseEvent event = events.get(position);

        holder.nameText.setText(event.getHeader());
        // getItemCategory is read for the amount sign, the category title and the type colour, so
        // each event must have a category.
        bindAmount(event.getItemCategory().getType(), event.getAmount(), holder.amountText);
        holder.categoryText.setText(event.getItemCategory().getTitle());
        holder.timeText.setText(EventHelper.getEventTimeDescription(context, event, date));
        CalendarDayViews.setTypeColor(context, event.getItemCategory().getType(), holder.typeColor);
        // The image comes from the event's own associator.
        CalendarDayViews.setImageFromSource(context, event.getAssociator(), holder.image);

        applyTextSize(holder);
        return convertView;
    }

    /**
     * Caches the six child views of one event row.
     */
    static class EventHolder {
        TextView nameText;
        TextView timeText;
        TextView amountText;
        TextView categoryText;
        ImageView image;
        ImageView typeColor;
    }
}
