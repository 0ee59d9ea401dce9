/*
 * Renders menu entries as single-line rows that show each CountedLabel's label. Rows are inflated
 * with the activity's LayoutInflater, recycled through a MenuHolder tag, and given the medium_text
 * size on every bind.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.model.CountedLabel;
import app.calendar.view2.CalendarDayViews;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<CountedLabel> {
    private final Activity activity;
    private final ArrayList<CountedLabel> items;

    public MenuAdapter(Activity activity, ArrayList<CountedLabel> items) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
    }

    private void applyTextSize(MenuHolder holder) {
        holder.nameText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the activity given to the constructor.
        LayoutInflater inflater = activity.getLayoutInflater();
        MenuHolder holder;

        // A new row is inflated only when none is recycled; otherwise the cached holder is read
        // from the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, null);
            holder = new MenuHolder();
            holder.nameText = convertView.findViewById(R.id.tvMenuItem);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        CountedLabel countedLabel = items.get(position);
        // Only getLabel is shown; no other part of CountedLabel is read here.
        holder.nameText.setText(countedLabel.getLabel());
        applyTextSize(holder);
        return convertView;
    }

    /**
     * Caches the label view of one menu row.
     */
    static class MenuHolder {
        TextView nameText;
    }
}
