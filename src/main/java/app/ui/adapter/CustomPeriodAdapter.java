/*
 * Lists custom periods as rows with their start and end dates, each passed through
 * DateUtils.formatDate. Rows are recycled through a PeriodHolder stored in the view tag. Both date
 * labels get the medium_text size on every bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import com.an.easybudget.sl.dto.VCustomPeriod;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class CustomPeriodAdapter extends ArrayAdapter<VCustomPeriod> {
    private final Context context;
    private final ArrayList<VCustomPeriod> periods;

    public CustomPeriodAdapter(Context context, ArrayList<VCustomPeriod> periods) {
        super(context, 0, periods);
        this.context = context;
        this.periods = periods;
    }

    /**
     * Both labels use the same medium_text dimension, so the start and end dates always match in
     * size.
     */
    private void applyTextSize(PeriodHolder holder) {
        holder.startDateText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
        holder.toDateText.setTextSize(CalendarDayViews.getDimensionDp(getContext(), R.dimen.medium_text));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeriodHolder holder;

        // A new row is inflated only when no recycled one is given; the holder saves the two
        // lookups on reuse.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_period, null);
            holder = new PeriodHolder();
            holder.startDateText = convertView.findViewById(R.id.tvStartDate);
            holder.toDateText = convertView.findViewById(R.id.tvToDate);
            convertView.setTag(holder);
        } else {
            holder = (PeriodHolder) convertView.getTag();
        }

        VCustomPeriod period = periods.get(position);

        // getStartDate and getToDate feed the two labels in that order; their display format is
        // decided by DateUtils.formatDate.
        holder.startDateText.setText(DateUtils.formatDate(period.getStartDate()));
        holder.toDateText.setText(DateUtils.formatDate(period.getToDate()));

        applyTextSize(holder);
        return convertView;
    }

    /**
     * Caches the start-date and end-date labels of one row.
     */
    static class PeriodHolder {
        TextView startDateText;
        TextView toDateText;
    }
}
