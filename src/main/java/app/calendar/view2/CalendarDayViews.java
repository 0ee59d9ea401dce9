/*
 * Builds and fills the views of one calendar day: header and title text for a chosen date, a cell
 * for a month grid, and small image or color swatches for item sources and types. The bind methods
 * trim the extra children of two header columns, write a header line of formatted date, month name
 * and week number, then a title of weekday name plus a today or tomorrow suffix, colored red on
 * non-working days of the calendar country from settings. A day cell is built from a number view,
 * a background chosen by out-of-month, today or other, a weighted spacer and an optional flag
 * view. Text sizes come from dimension resources read back in dp.
 */
package app.calendar.view2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.country.Country;
import app.country.CountryFactory;
import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDayViews {

    /**
     * Header text is written before the header columns are trimmed here, while bindDate trims
     * first. Either way setHeaderText runs before setTitle, because it resets the title color to
     * dark gray and setTitle then sets the final color.
     */
    public static void bindDay(Context activity, int year, int month, int day, TextView tvHeader, TextView tvTitle, LinearLayout llVerticalLeft, LinearLayout llVerticalRight, VCalendarDay dateMonth) {
        // The date string and month name come from year, month and day, but the week number comes
        // from the passed date, so both must describe the same day.
        CalendarDayViews.setHeaderText(activity, year, month, day, tvHeader, tvTitle, dateMonth.getDate());
        CalendarDayViews.clearHeaderViews(llVerticalLeft, llVerticalRight);
        CalendarDayViews.setTitle(activity, tvTitle, dateMonth.getDate());
    }

    public static void bindDate(Activity activity, int year, int month, int day, TextView tvHeader, TextView tvTitle, LinearLayout llVerticalLeft, LinearLayout llVerticalRight) {

        clearHeaderViews(llVerticalLeft, llVerticalRight);
        // The Date is built from the same year, month and day, so header, week number and title
        // all agree.
        Date date = DateUtils.createDate(year, month, day);
        setHeaderText(activity, year, month, day, tvHeader, tvTitle, date);
        setTitle(activity, tvTitle, date);
        if (llVerticalLeft.getChildAt(3) != null) {
            llVerticalLeft.removeViewAt(3);
        }
        if (llVerticalLeft.getChildAt(2) != null) {
            llVerticalLeft.removeViewAt(2);
        }

    }

    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel: 10 dp at density
     * 2.625 gives 26.25, plus 0.5 is 26.75, cast to 26.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((double) ((float) dp * density) + 0.5D);
    }

    /**
     * Maps only the three week starts handled in CalendarPadding: Calendar.SATURDAY (7), MONDAY
     * (2) and SUNDAY (1). Any other value, such as Calendar.TUESDAY, throws.
     */
    public static String getWeekdayName(int dayOfweek) throws Exception {
        switch (dayOfweek) {
            case Calendar.SATURDAY:
                return AppUtils.getResourceString(R.string.saturday);
            case Calendar.MONDAY:
                return AppUtils.getResourceString(R.string.monday);
            case Calendar.SUNDAY:
                return AppUtils.getResourceString(R.string.sunday);
            default:
                throw new Exception("Is not supported: " + Integer.toString(dayOfweek));
        }

    }

    /**
     * Returns a horizontal cell that fills its parent, with the day number as its first child.
     * Days marked not used get only a light gray background. Days in the month get orange for
     * today or white otherwise, a spacer, and a flag when the country reports a special day.
     */
    public static ViewGroup createDayCell(Activity activity, VCalendarDay dateMonth) {

        LinearLayout dayCell = new LinearLayout(activity);
        dayCell.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dayCell.setOrientation(LinearLayout.HORIZONTAL);

        // The country here is resolved from SettingsStore.getUnsetString(), not from the calendar
        // country setting that decides non-working days.
        String countryCode = SettingsStore.getUnsetString();
        Country country = CountryFactory.forCountryIso(countryCode);

        // Cell number
        dayCell.addView(createDayNumberView(activity, dateMonth));

        // Days outside the month only get the day number
        if (dateMonth.isNotUsed()) {
            int cellColor = ResourcesCompat.getColor(activity.getResources(), R.color.light_gray, null);
            dayCell.setBackgroundColor(cellColor);

        } else {
            // Highlight today
            if (DateUtils.isToday(dateMonth.getDate())) {
                int cellColor = ResourcesCompat.getColor(activity.getResources(), R.color.light_orange, null);
                dayCell.setBackgroundColor(cellColor);

            } else {
                int cellColor = ResourcesCompat.getColor(activity.getResources(), R.color.white, null);
                dayCell.setBackgroundColor(cellColor);
            }


            TextView tvFlow = new TextView(activity);
            // Weight 1 lets this empty view take all remaining width, which pushes any flag view
            // to the far end of the cell.
            LinearLayout.LayoutParams paramsFlow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            tvFlow.setLayoutParams(paramsFlow);
            tvFlow.setBackgroundColor(Color.TRANSPARENT);

            dayCell.addView(tvFlow);

            if (country.isSpecialDay(dateMonth.getDate())) {
                dayCell.addView(createFlagView(activity, dateMonth));
            }

        }
        return dayCell;

    }

    /**
     * getDimension returns pixels already scaled by density, so dividing by density gives dp back:
     * a 16dp resource at density 3 reads 48 px and returns 16.
     */
    public static float getDimensionDp(Context context, int dimension) {
        float dimensionPx = context.getResources().getDimension(dimension);
        return dimensionPx / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Removes the higher index first, so taking out index 3 does not shift the child at index 2.
     * Each removal is guarded because getChildAt returns null past the last child. A left column
     * with four children ends with two, and a right column with two children ends with one.
     */
    public static void clearHeaderViews(LinearLayout llVerticalLeft, LinearLayout llVerticalRight) {

        if (llVerticalLeft.getChildAt(3) != null) {
            llVerticalLeft.removeViewAt(3);
        }
        if (llVerticalLeft.getChildAt(2) != null) {
            llVerticalLeft.removeViewAt(2);
        }
        if (llVerticalRight.getChildAt(1) != null) {
            llVerticalRight.removeViewAt(1);

        }

    }

    /**
     * Rounds by scaling with 10^decimals, applying Math.round and dividing back, then formats with
     * the fixed pattern "#.00". For example, 12.3456 with 2 decimals gives 1234.56, rounds to
     * 1235, divides back to 12.35 and prints "12.35". Negative decimals throw.
     */
    public static String formatDecimal(double number, int decimals) {
        if (decimals < 0) throw new IllegalArgumentException();

        long powered = (long) Math.pow(10, decimals);
        number *= powered;
        number = Math.round(number);
        DecimalFormat format = new DecimalFormat("#.00");

        return format.format(number / powered);
    }

    /**
     * Clears the old image and background first so nothing from an earlier bind remains. The
     * source is then read as a drawable key, as a file path when it holds a path separator, or
     * otherwise as an integer color.
     */
    public static void setImageFromSource(Context context, String source, ImageView targetView) {
        targetView.setImageDrawable(null);
        targetView.setBackgroundColor(Color.TRANSPARENT);

        if (ResourcePaths.isDrawableResource(source)) {
            setDrawableByKey(context, source, targetView);
        } else if (ResourcePaths.hasPathSeparator(source)) {
            setImageFromFile(context, source, targetView);
        } else {
            setColorFromString(source, targetView);
        }
    }

    /**
     * Shows the type as a solid background: green for income, red for expense, blue for saving,
     * yellow for any other type.
     */
    public static void setTypeColor(Context context, VItemType.Type type, ImageView imageView) {

        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        switch (type) {
            case Income:
                imageView.setBackgroundColor(Color.GREEN);
                break;
            case Expense:
                imageView.setBackgroundColor(Color.RED);
                break;
            case Saving:
                imageView.setBackgroundColor(Color.BLUE);
                break;
            default:
                imageView.setBackgroundColor(Color.YELLOW);
                break;
        }
    }

    /**
     * The text comes from getDateTitle. The color is red on a non-working day for the calendar
     * country read through the application context, and dark gray otherwise.
     */
    public static void setTitle(Context context, TextView tvTitle, Date date) {
        tvTitle.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        // Set date text
        String title = getDateTitle(context, date);

        tvTitle.setText(title);
        if (EventHelper.isNonWorkingDay(SettingsStore.getCalendarCountry(App.getAppContext()), date)) {
            tvTitle.setTextColor(Color.RED);
        } else {
            tvTitle.setTextColor(Color.DKGRAY);
        }

    }

    /**
     * Integer.parseInt needs a decimal ARGB int, such as "-16711936" for 0xFF00FF00, opaque green.
     * A "#RRGGBB" string throws NumberFormatException.
     */
    private static void setColorFromString(String source, ImageView targetView) {
        targetView.setBackgroundColor(Integer.parseInt(source));
    }

    /**
     * A non-working day wins over a special day: it gets red bold text, a special day gets gray
     * text, and any other day keeps the normal style. The special-day check uses the country from
     * getUnsetString, while the non-working check uses the calendar country.
     */
    private static TextView createDayNumberView(Activity activity, VCalendarDay dateMonth) {
        TextView tvDay = new TextView(activity);
        tvDay.setText(Integer.toString(DateUtils.getDayOfMonth(dateMonth.getDate())));
        tvDay.setTextSize(CalendarDayViews.getDimensionDp(activity, R.dimen.medium_text));
        tvDay.setBackgroundColor(Color.TRANSPARENT);
        int paddingDp = (int) CalendarDayViews.getDimensionDp(activity, R.dimen.padding_10);
        tvDay.setPadding(paddingDp, 0, 0, 0);

        String countryCode = SettingsStore.getUnsetString();
        Country country = CountryFactory.forCountryIso(countryCode);

        if (EventHelper.isNonWorkingDay(SettingsStore.getCalendarCountry(App.getAppContext()), dateMonth.getDate())) {
            tvDay.setTextColor(Color.RED);
            tvDay.setTypeface(tvDay.getTypeface(), Typeface.BOLD);

        } else if (country.isSpecialDay(dateMonth.getDate())) {
            tvDay.setTextColor(Color.GRAY);
        } else {
            tvDay.setTypeface(tvDay.getTypeface(), Typeface.NORMAL);
        }
        return tvDay;
    }

    /**
     * Produces text of the form "<formatted date> (<month name>), <short week label><week
     * number>". It also resets the title color, so setTitle must run after it.
     */
    private static void setHeaderText(Context context, int year, int month, int day, TextView tvHeader, TextView tvTitle, Date date) {
        tvHeader.setTextColor(Color.DKGRAY);
        tvTitle.setTextColor(Color.DKGRAY);

        String dateString = DateUtils.formatDate(DateUtils.createDate(year, month, day));
        String monthString = dateString + " (" + EventHelper.getMonthName(context, month) + ")";
        String weekString = ", " + DateUtils.getShortWeekLabel(context) + EventHelper.getWeekOfYear(date);
        tvHeader.setText(monthString + weekString);
        tvHeader.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
    }

    /**
     * Today is checked before tomorrow. A match appends the lowercased resource word in
     * parentheses, and any other date returns only the day name.
     */
    public static String getDateTitle(Context context, Date date) {
        String title = DateUtils.getDayName(date);
        String suffixText = null;
        if (DateUtils.isSameDayAsToday(date)) {
            suffixText = context.getResources().getString(R.string.today).toLowerCase();
        } else if (DateUtils.isTomorrow(date)) {
            suffixText = context.getResources().getString(R.string.tomorrow).toLowerCase();
        }
        return suffixText != null ? title + " (" + suffixText + ")" : title;
    }

    /**
     * Only the three keys below are recognized; any other string reaching this method throws
     * RuntimeException.
     */
    private static void setDrawableByKey(Context context, String source, ImageView imageView) {

        Drawable drawable;
        switch (source) {
            case "/DRAWABLE_EXPENSE":
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.no_image_with_no_frame_expense, null);
                break;
            case "/DRAWABLE_INCOME":
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.no_image_with_no_frame_income, null);
                break;
            case "/DRAWABLE_SAVE":
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.no_image_with_no_frame_saving, null);
                break;
            default:
                throw new RuntimeException("Is not implemented");
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * Inflates with no parent, so the root's layout params are set by addView in createDayCell.
     * The flag image is left empty.
     */
    private static View createFlagView(Context context, VCalendarDay dateMonth) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup vgFlag = (ViewGroup) inflater.inflate(R.layout.container_small_flag, null);
        ImageView ivFlag = vgFlag.findViewById(R.id.ivFlag);
        ivFlag.setImageDrawable(null);
        return vgFlag;
    }

    /**
     * A missing file falls back to the generic no-image drawable. Drawable.createFromPath returns
     * null for a file it can't decode, which leaves the view empty.
     */
    private static void setImageFromFile(Context context, String source, ImageView targetView) {
        // If image exist provide image path
        File imgFile = new File(source);
        if (imgFile.exists()) {
            Drawable icon = Drawable.createFromPath(imgFile.getAbsolutePath());
            targetView.setImageDrawable(icon);
        } else {
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.no_image_with_no_frame, null);
            targetView.setImageDrawable(icon);
        }
    }

}
