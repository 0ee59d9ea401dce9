package app.ui.format;

import c.b.a.a.d.i;
import c.b.a.a.e.f_2;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats chart values as yyyy-MM-dd dates, reading each float as epoch milliseconds in the
 * default time zone.
 */
public class DateAxisFormatter extends f_2 {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public String a(float value, c.b.a.a.c.a_2 axis) {
        // Current epoch milliseconds fit a float only to 131072 ms steps, which is fine for day
        // resolution.
        return dateFormat.format(new Date((long)value));
    }

    @Override
    public String d(float value) {
        return dateFormat.format(new Date((long)value));
    }

    @Override
    public String e(i e) {
        return dateFormat.format(new Date((long)e.f()));
    }
}
