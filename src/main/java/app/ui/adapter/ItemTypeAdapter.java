/*
 * Binds item types for a control that shows one selected view plus a drop-down list, such as a
 * Spinner. getView builds the selected view and getDropDownView builds each list row. Both inflate
 * the same item_type layout and show the type's title next to a colour swatch set by
 * CalendarDayViews.setTypeColor. Each method recycles its own views through a TypeHolder tag.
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
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class ItemTypeAdapter extends ArrayAdapter<VItemType> {
    private final Context context;
    private final ArrayList<VItemType> types;

    public ItemTypeAdapter(Context context, ArrayList<VItemType> types) {
        super(context, 0, types);
        this.context = context;
        this.types = types;
    }

    /**
     * Its body is identical to getView's, so the open list and the closed view look the same; a
     * change to one row's look must be made in both methods.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TypeHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type, null);
            holder = new TypeHolder();
            holder.nameText = convertView.findViewById(R.id.tvName);
            holder.colorImage = convertView.findViewById(R.id.ivTypeColor);
            convertView.setTag(holder);
        } else {
            holder = (TypeHolder) convertView.getTag();
        }

        VItemType type = types.get(position);

        holder.nameText.setText(type.getTitle());
        // The swatch colour depends only on getType, so types of the same kind show the same
        // colour.
        CalendarDayViews.setTypeColor(context, type.getType(), holder.colorImage);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type, null);
            holder = new TypeHolder();
            holder.nameText = convertView.findViewById(R.id.tvName);
            holder.colorImage = convertView.findViewById(R.id.ivTypeColor);
            convertView.setTag(holder);
        } else {
            holder = (TypeHolder) convertView.getTag();
        }

        VItemType type = types.get(position);

        holder.nameText.setText(type.getTitle());
        // The selected view gets the same title and colour as its drop-down row.
        CalendarDayViews.setTypeColor(context, type.getType(), holder.colorImage);

        return convertView;
    }

    /**
     * Caches the title label and colour image of one type row.
     */
    static class TypeHolder {
        TextView nameText;
        ImageView colorImage;
    }
}
