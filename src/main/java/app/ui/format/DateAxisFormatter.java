/*
 * Formats chart values as yyyy-MM-dd dates, reading each float as milliseconds since the epoch.
 * Axis labels, value labels and point labels all use this one pattern, in the default time zone
 * and locale.
 */
package app.ui.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAxisFormatter extends ValueFormatter {

    /**
     * A float keeps 24 significant bits, so an epoch time near 1.7e12 ms is resolved only to steps
     * of 2^17 ms, about two minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return dateFormat.format(new Date((long)value));
    }

    @Override
    public String getFormattedValue(float value) {
        return dateFormat.format(new Date((long)value));
    }

    @Override
    public String getPointLabel(Entry e) {
        return dateFormat.format(new Date((long)e.getX()));
    }
}
