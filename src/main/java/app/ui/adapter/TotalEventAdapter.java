/*
 * Lists totals per event; each row shows the event header, an item count, a signed amount and a
 * colour swatch. The type that decides the amount's sign and the swatch colour is read from the
 * event's item category. Rows are recycled through the ViewHolder in the view tag and fully
 * rebound on each getView call.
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
import app.settings.AppUtils;

import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VTotalBaseEvent;

import java.util.ArrayList;
import java.util.Date;

public class TotalEventAdapter extends ArrayAdapter<VTotalBaseEvent> {

    private final Context context;
    private final ArrayList<VTotalBaseEvent> events;
    private Date date;

    public TotalEventAdapter(Context context, ArrayList<VTotalBaseEvent> events) {
        super(context,0, events);
        this.context = context;
        this.events = events;
    }

    /**
     * Singular word only for exactly 1; 0, 2 and negative counts all take the plural, for example
     * "2 " followed by the items string.
     */
    private String formatItemCount(int itemCount){
        if(itemCount == 1){
            return "1 " + AppUtils.getResourceString(com.nerenaapps.easybudget.R.string.item);
        }
        else{
            return itemCount + " " + AppUtils.getResourceString(com.nerenaapps.easybudget.R.string.items);
        }
    }

    /**
     * Expense totals are shown with the opposite sign, so an Expense total of 12.5 is formatted as
     * -12.5. Income or any other type passes through unchanged.
     */
    private void setAmountText(VItemType.Type type, double totalAmount, TextView textView){
        if(type == VItemType.Type.Expense){
            textView.setText(EventHelper.formatAmount(totalAmount * -1));
        }
        else{
            textView.setText(EventHelper.formatAmount(totalAmount));
        }
    }

    /**
     * The same medium_text size goes to title, count and amount on every bind.
     */
    private void applyTextSize(ViewHolder viewholder){
        viewholder.title.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.medium_text));
        viewholder.itemCount.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.medium_text));
        viewholder.amount.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.medium_text));
    }

    static class ViewHolder {
        TextView title;
        TextView itemCount;
        TextView amount;
        ImageView typeColor;
    }

    public void setDate(Date date){
        this.date = date;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from( context );

        ViewHolder viewHolder = null;

        // Views are looked up only when a row is first inflated; later binds use the holder from
        // the tag.
        if (view == null) {
            view = inflater.inflate(com.nerenaapps.easybudget.R.layout.item_total_event, null);
            viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(com.nerenaapps.easybudget.R.id.tvTitle);
            viewHolder.itemCount = view.findViewById(com.nerenaapps.easybudget.R.id.tvTotalNrOfItems);
            viewHolder.amount = view.findViewById(com.nerenaapps.easybudget.R.id.tvTotalAmount);
            viewHolder.typeColor = view.findViewById(com.nerenaapps.easybudget.R.id.ivTypeColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        VTotalBaseEvent event = events.get(position);

        viewHolder.title.setText(event.getEvent().getHeader());
        // The type comes from the event's item category, not from the total, and the swatch below
        // uses the same type.
        setAmountText(event.getEvent().getItemCategory().getType(), event.getTotalAmount(), viewHolder.amount);

        viewHolder.itemCount.setText(formatItemCount(event.getNrOfItems()));
        CalendarDayViews.setTypeColor(context, event.getEvent().getItemCategory().getType(), viewHolder.typeColor);

        applyTextSize(viewHolder);

        return view;
    }
}
