/*
 * Lists event templates as rows with the event header and an image chosen from the associator of
 * the event's category. Rows are recycled through an EventTemplateHolder tag, and the name's text
 * size is applied from medium_text on every bind.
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
import com.an.easybudget.sl.dto.VBaseEvent;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class EventTemplateAdapter extends ArrayAdapter<VBaseEvent> {
    private final Context context;
    private final ArrayList<VBaseEvent> events;

    public EventTemplateAdapter(Context context, ArrayList<VBaseEvent> events) {
        super(context, 0, events);
        this.context = context;
        this.events = events;
    }

    private void applyTextSize(EventTemplateHolder holder) {
        holder.nameText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventTemplateHolder holder;

        // Inflation and view lookups happen only for a fresh row; recycled rows reuse the holder
        // stored in the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_template, null);
            holder = new EventTemplateHolder();
            holder.nameText = convertView.findViewById(R.id.tvName);
            holder.image = convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (EventTemplateHolder) convertView.getTag();
        }

        VBaseEvent event = events.get(position);

        holder.nameText.setText(event.getHeader());
        // The image is taken from the category's associator, not the event's, so templates in one
        // category show the same image.
        CalendarDayViews.setImageFromSource(context, event.getItemCategory().getAssociator(), holder.image);

        applyTextSize(holder);
        return convertView;
    }

    /**
     * Caches the name label and image of one template row.
     */
    static class EventTemplateHolder {
        TextView nameText;
        ImageView image;
    }
}
