/*
 * Shows each item category as a row with its title and an image picked from the category's
 * associator. Rows are recycled through a cached CategoryHolder, and the title's text size is
 * applied from the medium_text dimension on every bind.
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
import com.an.easybudget.sl.dto.VItemCategory;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<VItemCategory> {
    private final Context context;
    private final ArrayList<VItemCategory> categories;

    public CategoryAdapter(Context context, ArrayList<VItemCategory> categories) {
        super(context, 0, categories);
        this.context = context;
        this.categories = categories;
    }

    private void applyTextSize(CategoryHolder holder) {
        holder.nameText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;

        // The layout is inflated and its children looked up only when no recycled row is passed
        // in; later calls read the holder from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, null);
            holder = new CategoryHolder();
            holder.nameText = convertView.findViewById(R.id.tvName);
            holder.image = convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        VItemCategory category = categories.get(position);

        holder.nameText.setText(category.getTitle());
        // The image is chosen by CalendarDayViews.setImageFromSource from the category's
        // associator and set again on every bind.
        CalendarDayViews.setImageFromSource(context, category.getAssociator(), holder.image);

        applyTextSize(holder);
        return convertView;
    }

    /**
     * Caches the title and image views of one row for reuse.
     */
    static class CategoryHolder {
        TextView nameText;
        ImageView image;
    }
}
