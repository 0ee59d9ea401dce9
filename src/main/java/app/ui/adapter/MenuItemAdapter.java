/*
 * Builds list rows for NoteLabel items, each showing the label text beside a colour swatch chosen
 * from the item's note string. getView reuses recycled rows through the ViewHolder kept in the
 * view tag. It then rebinds the text, the swatch and the text size on every call, so nothing from
 * a previous item stays on a reused row.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.view2.CalendarDayViews;
import app.ui.model.NoteLabel;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<NoteLabel> {

    private final Activity activity;
    private final ArrayList<NoteLabel> items;

    public MenuItemAdapter(Activity activity, ArrayList<NoteLabel> items) {
        super(activity,0, items);
        this.activity = activity;
        this.items = items;
    }

    private void applyTextSize(ViewHolder viewholder){
        viewholder.text.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.medium_text));
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView text;
        ImageView typeColor;
    }

    /**
     * Maps the type string to a swatch colour by exact, case-sensitive match, so "income" in lower
     * case falls to the default yellow. type must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public static void setTypeBackground(Context context, String type, ImageView typeColor){
        // Clears any image and background first, so a reused ImageView shows only the colour
        // chosen below.
        typeColor.setImageDrawable(null);
        typeColor.setBackgroundColor(Color.TRANSPARENT);

        switch (type){
            case "Income":
                typeColor.setBackgroundColor(Color.GREEN);
                break;
            case "Expense":
                typeColor.setBackgroundColor(Color.RED);
                break;
            case "Saving":
                typeColor.setBackgroundColor(Color.BLUE);
                break;
            default:
                typeColor.setBackgroundColor(Color.YELLOW);
                break;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        ViewHolder viewHolder = null;

        // A null view means there is no row to recycle, so one is inflated and its holder is
        // stored as the tag. Otherwise the tag already holds the holder made when that row was
        // created.
        if (view == null) {
            view = inflater.inflate(com.nerenaapps.easybudget.R.layout.item_menu_for_custom_peiod, null);
            viewHolder = new ViewHolder();
            viewHolder.text = view.findViewById(com.nerenaapps.easybudget.R.id.tvMenuItem);
            viewHolder.typeColor = view.findViewById(com.nerenaapps.easybudget.R.id.ivTypeColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        NoteLabel menuItem = items.get(position);

        viewHolder.text.setText(menuItem.getLabel());
        setTypeBackground(activity, menuItem.getNote(), viewHolder.typeColor);


        applyTextSize(viewHolder);

        return view;
    }
}
