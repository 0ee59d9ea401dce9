/*
 * Builds navigation rows from RankedLabel items, each with a title and an optional icon. Rows are
 * recycled through a ViewHolder kept in the view tag. Each getView call rebinds the title, the
 * icon and the title text size, so recycled rows carry nothing over from the item they showed
 * before.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.calendar.view2.CalendarDayViews;
import app.ui.model.RankedLabel;

import com.an.easybudget.app.App;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<RankedLabel> {

    private final Activity activity;
    private final ArrayList<RankedLabel> items;

    public NavigationAdapter(Activity activity, ArrayList<RankedLabel> items) {
        super(activity,0, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Reads the large_text dimension through CalendarDayViews and applies it on every bind, so
     * each row, new or recycled, gets the same size.
     */
    private void applyTextSize(ViewHolder viewholder){
        viewholder.title.setTextSize(CalendarDayViews.getDimensionDp(getContext(), com.nerenaapps.easybudget.R.dimen.large_text));
    }

    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        ViewHolder viewHolder = null;

        // Inflation and view lookups happen only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = inflater.inflate(com.nerenaapps.easybudget.R.layout.item_navigation, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = view.findViewById(com.nerenaapps.easybudget.R.id.ivIcon);
            viewHolder.title = view.findViewById(com.nerenaapps.easybudget.R.id.tvTitle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RankedLabel navigationItem = items.get(position);

        viewHolder.title.setText(navigationItem.getLabel());
        // An icon id of 0 means no icon. Any other id is loaded from the application context's
        // resources with no theme, not from this adapter's activity.
        if(navigationItem.getIconId() != 0){
            Resources res = App.getAppContext().getResources();
            Drawable drawable = ResourcesCompat.getDrawable(res, navigationItem.getIconId(), null);
            viewHolder.icon.setImageDrawable(drawable);
        } else {
            // A recycled row must not keep the icon of the item it showed before.
            viewHolder.icon.setImageDrawable(null);
        }

        applyTextSize(viewHolder);

        return view;
    }
}
