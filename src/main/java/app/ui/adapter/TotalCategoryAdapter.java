/*
 * Lists totals per item category; each row shows the category title, an item count, a signed
 * amount and a colour swatch for the category type. getView recycles rows through the ViewHolder
 * in the view tag and runs the formatting helpers on every bind. The amount's sign and the swatch
 * colour both come from the same category type.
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
import com.an.easybudget.sl.dto.VTotalItemCategory;

import java.util.ArrayList;
import java.util.Date;

public class TotalCategoryAdapter extends ArrayAdapter<VTotalItemCategory> {

    private final Context context;
    private final ArrayList<VTotalItemCategory> categories;
    private Date date;

    public TotalCategoryAdapter(Context context, ArrayList<VTotalItemCategory> categories) {
        super(context,0, categories);
        this.context = context;
        this.categories = categories;
    }

    /**
     * Uses the singular resource word only for exactly 1. Every other count, including 0 and
     * negative numbers, takes the plural word, so 0 becomes "0 " followed by the items string.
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
     * Expense totals are negated before formatting, so an Expense total of 25.0 is passed on as
     * -25.0, while any other type keeps its sign. How the number is rendered is up to
     * EventHelper.formatAmount.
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
     * All three text views get the same medium_text size, and it is reapplied on every bind.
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

        if (view == null) {
            view = inflater.inflate(com.nerenaapps.easybudget.R.layout.item_total_itemcategory, null);
            viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(com.nerenaapps.easybudget.R.id.tvTitle);
            viewHolder.itemCount = view.findViewById(com.nerenaapps.easybudget.R.id.tvTotalNrOfItems);
            viewHolder.amount = view.findViewById(com.nerenaapps.easybudget.R.id.tvTotalAmount);
            viewHolder.typeColor = view.findViewById(com.nerenaapps.easybudget.R.id.ivTypeColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        VTotalItemCategory categoryTotal = categories.get(position);

        viewHolder.title.setText(categoryTotal.getItemCategory().getTitle());

        // The type is read once from the row's item category, so the amount sign here and the
        // swatch below always agree.
        setAmountText(categoryTotal.getItemCategory().getType(), categoryTotal.getTotalAmount(), viewHolder.amount);
        viewHolder.itemCount.setText( formatItemCount( categoryTotal.getNrOfItems()));
        CalendarDayViews.setTypeColor(context, categoryTotal.getItemCategory().getType(), viewHolder.typeColor);

        applyTextSize(viewHolder);

        return view;
    }
}
