/*
 * Builds the compact set of views for one calendar day and stores them in a SmallDayHolder. The
 * constructor only keeps its arguments. updateHolder then calls one helper per holder field, and
 * each helper creates or inflates new views from the day's date, events and not-used flag.
 * Country, locale and first-day-of-week settings are read from SettingsStore during each call, so
 * later settings changes show up only after updateHolder runs again. Events appear here only as a
 * count and as one icon per item type, not as individual rows.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.an.easybudget.sl.dto.VItemType;
import com.nerenaapps.easybudget.R;

public class CompactDayViewBuilder {

    private final Context context;
    /**
     * 0 shows the week number on every day; any other value shows it only on the configured first
     * day of the week (see createWeekNrView).
     */
    private final int weekNrMode;
    /**
     * Receives the built views; updateHolder writes its package-private fields directly, which
     * works because both classes share a package.
     */
    private final SmallDayHolder holder;
    /**
     * The day every view is built from: its date, event list, not-used flag and special-day data.
     */
    private final VCalendarDay day;
    private final int maxWidth;
    private final int maxHeight;
    private final int reservedHeight;


    private boolean overflowed = false;

    /**
     * Only stores the arguments; no view exists until updateHolder is called.
     */
    public CompactDayViewBuilder(Context context, SmallDayHolder holder, int weekNrMode, VCalendarDay day, int maxWidth, int maxHeight, int reservedHeight) {
        this.context = context;
        this.weekNrMode = weekNrMode;
        this.holder = holder;
        this.day = day;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.reservedHeight = reservedHeight;
    }

    /**
     * Inflates item_header and fills in the day-of-month number and an event count. Example: the
     * 14th with three events shows 14 in bold and (3).
     */
    private ViewGroup createHeaderView(VCalendarDay day) {
        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup headerContainer = (ViewGroup) factory.inflate(R.layout.item_header, null);
        TextView dateLabel = headerContainer.findViewById(R.id.tvDate);
        String labelText = Integer.toString(DateUtils.getDayOfMonth(day.getDate()));
        dateLabel.setText(labelText);
        dateLabel.setBackgroundColor(Color.TRANSPARENT);
        TextView nrOfItemsLabel = headerContainer.findViewById(R.id.tvNrOfItems);
        // Days marked not used keep a regular-weight number and an empty count, even if they hold
        // events.
        if (!day.isNotUsed()) {
            dateLabel.setTypeface(dateLabel.getTypeface(), Typeface.BOLD);
            nrOfItemsLabel.setText("(" + Integer.toString(day.getEvents().size()) + ")");
        } else {
            nrOfItemsLabel.setText("");
        }
        return headerContainer;
    }

    // Shows one icon per item type that occurs among the day's events.
    private ViewGroup createIconsView(VCalendarDay day) {

        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup statisticsContainerEvents = (ViewGroup) factory.inflate(R.layout.overview_container_events, null);

        LinearLayout llContainerEvents = statisticsContainerEvents.findViewById(R.id.llContainerEvents);
        // One flag per type, so several events of the same type still produce a single icon.
        // Example: two Income events and one Expense keep the income and expense icons and remove
        // the saving icon.
        boolean hasSaving = false;
        boolean hasExpense = false;
        boolean hasIncome = false;

        for (int i = 0; i < day.getEvents().size(); i++) {
            VBaseEvent event = day.getEvents().get(i);
            // A type value matching none of these cases leaves every flag unchanged and adds no
            // icon.
            switch(event.getItemCategory().getType()) {
                case Saving:
                    hasSaving = true;
                    break;
                case Income:
                    hasIncome = true;
                    break;
                case Expense:
                    hasExpense = true;
                    break;
            }
        }
        try {
            // One inflated row holds all three icons, and unneeded ones are removed rather than
            // hidden so they take no space. A day without events has all three removed, and the
            // empty row is still added.
            ViewGroup eventView = (ViewGroup) factory.inflate(R.layout.smaller_overview_container_event, null);
            ImageView saveEventAssociator = eventView.findViewById(R.id.ivSave);
            ImageView expenseEventAssociator = eventView.findViewById(R.id.ivExpense);
            ImageView incomeEventAssociator = eventView.findViewById(R.id.ivIncome);

            if (hasSaving) {
                CalendarDayViews.setTypeColor(context, VItemType.Type.Saving, saveEventAssociator);
            } else {
                eventView.removeView(saveEventAssociator);
            }

            if (hasExpense) {
                CalendarDayViews.setTypeColor(context, VItemType.Type.Expense, expenseEventAssociator);
            } else {
                eventView.removeView(expenseEventAssociator);
            }
            if (hasIncome) {
                CalendarDayViews.setTypeColor(context, VItemType.Type.Income, incomeEventAssociator);
            } else {
                eventView.removeView(incomeEventAssociator);
            }
            llContainerEvents.addView(eventView);

            // Returns the inner llContainerEvents found in the inflated root, not the root itself.
            return llContainerEvents;
        } catch (Exception ex) {
            // Any exception from inflating or colouring the icons is passed to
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
     * Adds the grey day name to llDayName, then a bold, left-padded label with the special-day
     * text, and returns the same llDayName it was given.
     */
    private View addGreyedDate(VCalendarDay day, TextView dateLabel, LinearLayout llDayName) {
        dateLabel.setTextColor(Color.GRAY);
        llDayName.addView(dateLabel);
        TextView dateText = new TextView(context);
        dateText.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.margin), 0, 0, 0);
        dateText.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
        // The special-day text is looked up by the language code of the locale in SettingsStore,
        // for example "en". A day without special-day data gets an empty label.
        String textLabel = day.getSpecialCalendarDay() != null ?
                day.getSpecialCalendarDay().get(SettingsStore.getLocale(App.getAppContext()).getLanguage())
                : "";
        dateText.setText(textLabel);
        llDayName.addView(dateText);
        return llDayName;
    }

    /**
     * Builds the horizontal header row. The header always comes first; used days add a spacer and,
     * on special days, a flag.
     */
    private ViewGroup createDayRow(VCalendarDay day) {

        LinearLayout llDayRow = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llDayRow.setLayoutParams(lp);
        llDayRow.setOrientation(LinearLayout.HORIZONTAL);
        llDayRow.addView(createHeaderView(day));

        // Background order: not-used days are light gray, and the today check runs only for used
        // days, giving light orange for today and white otherwise.
        if (day.isNotUsed()) {
            llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_gray, null));
        } else {
            if (DateUtils.isToday(day.getDate())) {
                llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_orange, null));
            } else {
                llDayRow.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            }
            // This empty TextView has layout weight 1 and takes the row's spare width, which
            // pushes the flag added after it to the end of the row.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            textView.setBackgroundColor(Color.TRANSPARENT);

            llDayRow.addView(textView);

            // The special-day test uses the country CountryFactory returns for
            // SettingsStore.getUnsetString, not the calendar country used for holiday names.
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
     * Same layout as addGreyedDate except that the day name is red. Both add the name first and
     * the special-day label second.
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
     * Picks one of three styles. The non-working-day test runs first, so a day that is both
     * non-working and special gets the red form.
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
            // Ordinary days show only the grey day name, with no special-day label.
            dateLabel.setTextColor(Color.GRAY);
            llDayName.addView(dateLabel);
            return llDayName;
        }
    }

    /**
     * Fills the week-number label, for example the short week label followed by 23, or leaves it
     * blank.
     */
    private View createWeekNrView(VCalendarDay day) {

        LayoutInflater factory = LayoutInflater.from(context);
        ViewGroup weekNrContainer = (ViewGroup) factory.inflate(R.layout.container_weeknr, null);
        TextView tvWeekNr = weekNrContainer.findViewById(R.id.tvWeekNr);
        tvWeekNr.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        tvWeekNr.setGravity(Gravity.CENTER_VERTICAL);

        // Example with weekNrMode 1 and Monday as the first day of the week: Monday shows the
        // label and Tuesday through Sunday are blank. With weekNrMode 0 every day shows it.
        if (DateUtils.isDayOfWeek(SettingsStore.getFirstDayInWeek(), day.getDate()) || weekNrMode == 0) {
            tvWeekNr.setText(DateUtils.getShortWeekLabel(context) + Integer.toString(EventHelper.getWeekOfYear(day.getDate())));
            tvWeekNr.setTextColor(Color.BLACK);
        } else {
            tvWeekNr.setText("");
        }
        return weekNrContainer;
    }

    /**
     * eventsContainer receives the type icons, and headerContainer receives the whole day row.
     * Calling this again replaces every holder field.
     */
    public void updateHolder() {
        // None of these helpers changes the day or reads another helper's result, so their order
        // here does not affect the views produced.
        holder.dayNameView = createDayNameView(day);
        holder.holidayNameView = createHolidayNameView(day);
        holder.weekNrView = createWeekNrView(day);
        holder.eventsContainer = createIconsView(day);
        holder.headerContainer = createDayRow(day);
    }
}
