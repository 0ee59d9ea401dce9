/*
 * Builds the full-size views for one calendar day and writes them into a DayHolder. The
 * constructor stores the day, the size limits and the week-number mode, and updateHolder builds
 * every view. Only the event list depends on size. createEventsView stamps and sorts the day's
 * events and inflates one titled row per event. addEventViews then stacks these rows within
 * maxHeight minus reservedHeight, shortening titles through shouldFitText and fitLabel when a row
 * reaches maxWidth. Rows that don't fit are dropped, and the overflowed flag is set.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.country.Country;
import app.country.CountryFactory;
import app.error.ErrorLogger;
import app.settings.SettingsStore;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.List;

public class DayViewBuilder {

    private final Context context;
    /**
     * 0 shows the week number on every day; any other value shows it only on the configured first
     * day of the week.
     */
    private final int weekNrMode;
    private final DayHolder holder;
    private final VCalendarDay day;
    /**
     * Width limit for one event row; a row at or above it has its title shortened.
     */
    private final int maxWidth;
    private final int maxHeight;
    /**
     * Subtracted from maxHeight to give the height available to event rows.
     */
    private final int reservedHeight;


    /**
     * Set to true when addEventViews runs out of height and drops the remaining events; nothing in
     * this class resets it.
     */
    private boolean overflowed = false;

    /**
     * Only stores the arguments; views are built later by updateHolder.
     */
    public DayViewBuilder(Context context, DayHolder holder, int weekNrMode, VCalendarDay day, int maxWidth, int maxHeight, int reservedHeight) {
        this.context = context;
        this.weekNrMode = weekNrMode;
        this.holder = holder;
        this.day = day;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.reservedHeight = reservedHeight;
    }

    /**
     * Truncation is wanted only when the row's width has reached the limit and there is text to
     * shorten. An empty title cannot get any shorter.
     */
    private boolean shouldFitText(int maxWidth, int width, TextView textView) {
        // Example: with maxWidth 120, a 120- or 125-wide row titled "Groceries" returns true, and
        // a 119-wide row returns false.
        return width >= maxWidth && !textView.getText().toString().equals("");
    }

    // Shortens the title step by step until the view fits into the available width.
    private LinearLayout.LayoutParams fitLabel(View view, int maxWidth, int rowWidth, TextView textView) {
        // maxChars is decremented before its first use, so the first pass cuts the title to 19
        // characters, the next to 18, and so on. Each pass cuts the already shortened text.
        // Example: a 25-character title becomes 19, then 18 characters, until it fits.
        int maxChars = 20;
        LinearLayout.LayoutParams lp;

        // Repeats until this single view plus a very_small_margin gap is narrower than maxWidth,
        // or the title is down to one character. The running width of earlier views plays no
        // part here.
        do {
            maxChars--;
            String newText = textView.getText().toString().length() > 0 && maxChars > 0 ?
                    textView.getText().toString().substring(0, (textView.getText().toString().length() < maxChars ? textView.getText().toString().length() : maxChars)) :
                    textView.getText().toString();
            textView.setText(newText);

            // measure(0, 0) passes unspecified specs, so each pass measures the natural width of
            // the text after the latest cut.
            view.measure(0, 0);
            // The params are rebuilt on each pass, so the returned width matches the last
            // shortened text.
            lp = new LinearLayout.LayoutParams(view.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        } while (maxChars > 1 && view.getMeasuredWidth() + (int) CalendarDayViews.getDimensionDp(context, R.dimen.very_small_margin) >= maxWidth);

        return lp;
    }

    /**
     * Stacks the event views in one vertical column inside llContainerEvents and stops at the
     * first view that would exceed the height limit.
     */
    private void addEventViews(LinearLayout llContainerEvents, View[] views, Context mContext) {

        // Clears earlier content so that a repeated call doesn't add a second column.
        llContainerEvents.removeAllViews();
        int maxWidth = this.maxWidth;
        // Example: maxHeight 200 and reservedHeight 40 leave 160 for event rows.
        int calMaxHeight = maxHeight - reservedHeight;
        int rowWidth = 0;
        int usedHeight = 0;
        LinearLayout.LayoutParams lp;

        // One vertical column holds every row wrapper. It is added to llContainerEvents after the
        // loop, even when no wrapper was added.
        LinearLayout currentTarget = new LinearLayout(mContext);
        currentTarget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        currentTarget.setGravity(Gravity.LEFT);
        currentTarget.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < views.length; i++) {

            LinearLayout rowWrapper = new LinearLayout(mContext);
            rowWrapper.setOrientation(LinearLayout.VERTICAL);
            rowWrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            rowWrapper.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView textView = views[i].findViewById(R.id.tvCategoryTitle);

            // The unconstrained measure gives the natural size used for both the width check and
            // the height total.
            views[i].measure(0, 0);
            lp = new LinearLayout.LayoutParams(views[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

            // Rows stack vertically, so each row's own width plus a very_small_margin gap counts.
            rowWidth = views[i].getMeasuredWidth() + (int) CalendarDayViews.getDimensionDp(context, R.dimen.very_small_margin);
            // Each view counts with one margin_2dp above and one below. With 30-high rows and a 2
            // margin, the totals run 34, 68, 102, 136, 170, so against a 160 limit the fifth view
            // stops the loop.
            usedHeight += views[i].getMeasuredHeight() + 2 * CalendarDayViews.getDimensionDp(context, R.dimen.margin_2dp);

            // Shortening happens before the height check, so the view that triggers overflow may
            // be shortened and still not be added.
            if (shouldFitText(maxWidth, rowWidth, textView)) {
                lp = fitLabel(views[i], maxWidth, rowWidth, textView);
            }

            // stop, if we have to overflow, now.
            if (usedHeight >= calMaxHeight) {
                // This view and all later ones are never added; only the flag records that events
                // were left out.
                overflowed = true;
                break;
            }
            // Each view gets its own wrapper and keeps the width that fitLabel may have narrowed.
            rowWrapper.addView(views[i], lp);

            rowWrapper.measure(0, 0);
            currentTarget.addView(rowWrapper);
        }
        llContainerEvents.addView(currentTarget);
    }


    /**
     * Day-of-month label for the full row, with padding_10 on the left.
     */
    private TextView createDateView(VCalendarDay day) {
        TextView dateLabel = new TextView(context);
        String labelText = Integer.toString(DateUtils.getDayOfMonth(day.getDate()));
        dateLabel.setText(labelText);
        dateLabel.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateLabel.setBackgroundColor(Color.TRANSPARENT);
        dateLabel.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.padding_10), 0, 0, 0);

        Country country = CountryFactory.forCountryIso(SettingsStore.getUnsetString());

        // Colour rules in order: a non-working day in the calendar country is red and bold;
        // otherwise a special day for the country from CountryFactory is grey; otherwise the text
        // has normal weight and the default colour.
        if (EventHelper.isNonWorkingDay(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate())) {
            dateLabel.setTextColor(Color.RED);
            dateLabel.setTypeface(dateLabel.getTypeface(), Typeface.BOLD);
        } else if (country.isSpecialDay(day.getDate())) {
            dateLabel.setTextColor(Color.GRAY);
        } else {
            dateLabel.setTypeface(dateLabel.getTypeface(), Typeface.NORMAL);
        }

        // The underline marks holidays of the country from CountryFactory only on days in use; an
        // unused holiday keeps plain text.
        if (!day.isNotUsed()) {
            if (country.isHoliday(day.getDate())) {
                int flags = dateLabel.getPaintFlags();
                flags |= Paint.UNDERLINE_TEXT_FLAG;
                dateLabel.setPaintFlags(flags);
            }
        }
        return dateLabel;
    }

    /**
     * Returns llContainerEvents with one row per event. A day without events gets a freshly
     * inflated container_event layout instead.
     */
    private ViewGroup createEventsView(VCalendarDay day) {

        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup statisticsContainerEvents = (ViewGroup) factory.inflate(R.layout.overview_container_events, null);

        LinearLayout llContainerEvents = statisticsContainerEvents.findViewById(R.id.llContainerEvents);
        List <View> vEventViews = new ArrayList<>();

        // Each event is stamped with this day's date before sorting, which changes the event
        // objects the day holds.
        for (int eventIx = 0; eventIx < day.getEvents().size(); eventIx++) {
            day.getEvents().get(eventIx).setCalendarDate(day.getDate());
        }
        // The loop below reads day.getEvents() after this call, so the rows follow whatever order
        // it leaves.
        EventHelper.sortEventsByDate(day.getEvents());
        try {
            if (day.getEvents().size() > 0) {

                for (VBaseEvent event : day.getEvents()) {
                    // Each row gets an icon coloured by its item type and the event header as a
                    // very_small_text title, which addEventViews may shorten later.
                    ViewGroup eventView = (ViewGroup) factory.inflate(R.layout.overview_container_event, null);
                    ImageView eventAssociator = eventView.findViewById(R.id.ivEventAssociator);
                    CalendarDayViews.setTypeColor(context, event.getItemCategory().getType(), eventAssociator);
                    TextView tvCategoryTitle = eventView.findViewById(R.id.tvCategoryTitle);
                    tvCategoryTitle.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.very_small_text));
                    tvCategoryTitle.setText(event.getHeader());
                    vEventViews.add(eventView);
                }
                addEventViews(llContainerEvents, vEventViews.toArray(new View[vEventViews.size()]), context);
                return llContainerEvents;
            } else {
                return (ViewGroup) factory.inflate(R.layout.container_event, null);
            }
        } catch (Exception ex) {
            // Any exception while inflating, colouring or stacking the rows is passed to
            // ErrorLogger.logAndThrow.
            ErrorLogger.logAndThrow(ex);
        }
        return null;
    }

    private View createFlagView(VCalendarDay day) {
        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup flagContainer = (ViewGroup) factory.inflate(R.layout.container_small_flag, null);
        ImageView ivFlag = flagContainer.findViewById(R.id.ivFlag);
        ivFlag.setImageDrawable(null);
        return flagContainer;
    }

    /**
     * Grey day name followed by a bold special-day label in the language of the SettingsStore
     * locale; the label is empty when the day has no special-day data.
     */
    private View addGreyedDate(VCalendarDay day, TextView dateLabel, LinearLayout llDayName) {
        dateLabel.setTextColor(Color.GRAY);
        llDayName.addView(dateLabel);
        TextView dateText = new TextView(context);
        dateText.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.margin), 0, 0, 0);
        dateText.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
        String textLabel = day.getSpecialCalendarDay() != null ?
                day.getSpecialCalendarDay().get(SettingsStore.getLocale(App.getAppContext()).getLanguage())
                : "";
        dateText.setText(textLabel);
        llDayName.addView(dateText);
        return llDayName;
    }

    /**
     * The date label comes first. Used days add a weighted spacer and, on special days, a flag.
     * The background is light gray when the day is not used, light orange for today and white
     * otherwise.
     */
    private ViewGroup createDayRow(VCalendarDay day) {

        LinearLayout llDayRow = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llDayRow.setLayoutParams(lp);
        llDayRow.setOrientation(LinearLayout.HORIZONTAL);
        llDayRow.addView(createDateView(day));

        if (day.isNotUsed()) {
            llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_gray, null));
        } else {
            if (DateUtils.isToday(day.getDate())) {
                llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_orange, null));
            } else {
                llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            }
            // This weight-1 spacer takes the spare width, so the flag added after it sits at the
            // end of the row.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            textView.setBackgroundColor(Color.TRANSPARENT);

            llDayRow.addView(textView);

            Country country = CountryFactory.forCountryIso(SettingsStore.getUnsetString());
            if (country.isSpecialDay(day.getDate())) {
                llDayRow.addView(createFlagView(day));
            }
        }
        return llDayRow;
    }

    /**
     * Holiday name of the day in the configured calendar country, or empty text.
     */
    private View createHolidayNameView(VCalendarDay day) {
        TextView dateLabel = new TextView(context);
        String labelText = EventHelper.getHolidayName(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate());
        dateLabel.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateLabel.setText(labelText);
        return dateLabel;
    }

    /**
     * Red variant of addGreyedDate: same special-day label, with the day name in red.
     */
    private View addHolidayLabel(VCalendarDay day, TextView dateLabel, LinearLayout llDayName) {
        dateLabel.setTextColor(Color.RED);
        llDayName.addView(dateLabel);
        TextView dateText = new TextView(context);
        dateText.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.margin), 0, 0, 0);
        dateText.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
        String textLabel = day.getSpecialCalendarDay() != null ?
                day.getSpecialCalendarDay().get(SettingsStore.getLocale(App.getAppContext()).getLanguage())
                : "";
        dateText.setText(textLabel);
        llDayName.addView(dateText);
        return llDayName;
    }

    /**
     * The non-working-day test comes first, so a day that is both non-working and special gets the
     * red label; ordinary days get only the grey day name.
     */
    private View createDayNameView(VCalendarDay day) {
        Country country = CountryFactory.forCountryIso(SettingsStore.getUnsetString());
        TextView dateLabel = new TextView(context);
        dateLabel.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateLabel.setText(DateUtils.getDayName(day.getDate()));
        LinearLayout llDayName = new LinearLayout(context);
        llDayName.setOrientation(LinearLayout.HORIZONTAL);

        if (EventHelper.isNonWorkingDay(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate())) {
            return addHolidayLabel(day, dateLabel, llDayName);
        } else if (country.isSpecialDay(day.getDate())) {
            return addGreyedDate(day, dateLabel, llDayName);
        } else {
            dateLabel.setTextColor(Color.GRAY);
            llDayName.addView(dateLabel);
            return llDayName;
        }
    }

    /**
     * Fills the week-number label, for example the short week label followed by 23, or leaves it
     * blank unless weekNrMode is 0 or the date falls on the first day of the week.
     */
    private View createWeekNrView(VCalendarDay day) {

        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup weekNrContainer = (ViewGroup) factory.inflate(R.layout.container_weeknr, null);
        TextView tvWeekNr = weekNrContainer.findViewById(R.id.tvWeekNr);
        tvWeekNr.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        tvWeekNr.setGravity(Gravity.CENTER_VERTICAL);

        if (DateUtils.isDayOfWeek(SettingsStore.getFirstDayInWeek(), day.getDate()) || weekNrMode == 0) {
            tvWeekNr.setText(DateUtils.getShortWeekLabel(context) + Integer.toString(EventHelper.getWeekOfYear(day.getDate())));
            tvWeekNr.setTextColor(Color.BLACK);
        } else {
            tvWeekNr.setText("");
        }
        return weekNrContainer;
    }

    /**
     * headerContainer receives the whole day row. Calling this again replaces every holder field
     * with new views.
     */
    public void updateHolder() {
        holder.dayNameView = createDayNameView(day);
        holder.holidayNameView = createHolidayNameView(day);
        holder.weekNrView = createWeekNrView(day);
        // This is the only helper that changes the day, stamping dates on its events and
        // reordering them; the other helpers read only the date, flags and special-day data.
        holder.eventsContainer = createEventsView(day);
        holder.headerContainer = createDayRow(day);
    }
}
