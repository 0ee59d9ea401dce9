/*
 * Builds the four views of one compact calendar day cell (holiday name, event row, week number and
 * day label) and stores them in the CompactDayHolder it is given. render drives the work: one view
 * is inflated per event, then the views are laid out left to right in a single horizontal row. The
 * row's width budget is cellWidth minus the small_text dimension, and headers are cut one
 * character at a time when an event would not fit. The layout pass records overflow in a field
 * that the day-label step reads afterwards, so the order of calls in render matters. The day
 * label's colour, special-day title and flag depend on the configured calendar country.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.error.ErrorLogger;
import app.country.CountryFactory;
import app.settings.SettingsStore;
import app.calendar.view2.CalendarDayViews;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.calendar.view2.ResourcePaths;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayCellRenderer {

    private final Context context;
    /**
     * Receives the four views that render builds; the renderer only assigns its fields and never
     * reads them back.
     */
    private final CompactDayHolder output;
    private final VCalendarDay day;
    /**
     * True only after layoutEventRows runs out of width while the day has more than one event.
     * createDayNameView reads it to append " +".
     */
    private boolean overflowed;
    /**
     * Only compared with 0 in createWeekNumberView, where 0 shows the week label in every cell
     * instead of only on the first weekday.
     */
    private final int displayMode;
    /**
     * Width budget for the event row, in the same units as measured view widths; layoutEventRows
     * subtracts the small_text dimension from it before fitting events.
     */
    private int cellWidth;

    public DayCellRenderer(Context context, CompactDayHolder output, int displayMode, VCalendarDay day, int cellWidth) {

        this.context = context;
        this.displayMode = displayMode;
        this.output = output;
        this.day = day;
        this.cellWidth = cellWidth;
    }

    // Shortens the event header until the measured view fits into the available space.
    private LinearLayout.LayoutParams fitTextToWidth(View viewToMeasure, int availableSpace, int currentUsedWidth, TextView eventHeader) {

        // The loop body always runs at least once, so the returned params are never null; their
        // width is the view's measured width after the last truncation.
        LinearLayout.LayoutParams paramsExcludingMargins = null;
        // Starts at 100 and is decremented before use, so the first cap is 99 characters; a
        // 30-character header is rewritten unchanged until the cap falls to 29, then loses one
        // character per pass, with the view re-measured each time.
        int maxChars = 100;

        do {
            maxChars--;
            String eventHeaderTruncated;

            if (eventHeader.getText().toString().length() > 0 && maxChars > 0) {

                int substringLength = eventHeader.getText().toString().length();

                if (eventHeader.getText().toString().length() >= maxChars) {
                    substringLength = maxChars;
                }

                eventHeaderTruncated = eventHeader.getText().toString().substring(0, substringLength);
            } else {
                eventHeaderTruncated = eventHeader.getText().toString();
            }

            eventHeader.setText(eventHeaderTruncated);

            // Unconstrained measure gives the natural width; with a margin of 4 and availableSpace
            // 68, a width of 60 ends the loop (64 < 68) but 64 does not (68 is not below 68).
            viewToMeasure.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            paramsExcludingMargins = new LinearLayout.LayoutParams(viewToMeasure.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

            // A one-character header ends the loop even if the view still does not fit, so the
            // caller can get a width larger than availableSpace. The header must be non-empty on
            // entry, since this break and a fit are the only ways out; needsFitting ensures that.
            if (eventHeaderTruncated.length() == 1) {
                break;
            }

        } while ((viewToMeasure.getMeasuredWidth()
                + (int) CalendarDayViews.getDimensionDp(context, R.dimen.very_small_margin)) >= availableSpace);

        return paramsExcludingMargins;
    }

    /**
     * Delegates to the country rules CountryFactory returns for SettingsStore.getUnsetString();
     * createFlagView uses the answer to choose between showFlag and hideFlag.
     */
    private boolean isHoliday(Date date) {

        return CountryFactory.forCountryIso(SettingsStore.getUnsetString()).isHoliday(date);
    }

    private void layoutEventRows(LinearLayout eventsContainer, View[] viewsToRender, Context context) {

        // Reset on every layout pass so that a repeated render cannot keep a stale " +" from an
        // earlier pass.
        overflowed = false;

        // Ensures eventsContainer ends up holding only the single row built here.
        eventsContainer.removeAllViews();

        // Example: cellWidth 300 and small_text 12 give xMaxPos 288; events are fitted against
        // this limit, not the full cell width.
        int xMaxPos = cellWidth - (int) CalendarDayViews.getDimensionDp(this.context, R.dimen.small_text);

        // Every event goes into this one horizontal row; no second row is ever started.
        LinearLayout llContainerEventsSingleRow = new LinearLayout(context);
        llContainerEventsSingleRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llContainerEventsSingleRow.setGravity(Gravity.LEFT);
        llContainerEventsSingleRow.setOrientation(LinearLayout.HORIZONTAL);

        int currentUsedWidth = 0;

        for (int i = 0; i < viewsToRender.length; i++) {

            LinearLayout llContainerEvent = new LinearLayout(context);
            llContainerEvent.setOrientation(LinearLayout.HORIZONTAL);
            llContainerEvent.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            llContainerEvent.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            ViewGroup templateContainer = (ViewGroup) viewsToRender[i];
            TextView eventHeader = templateContainer.findViewById(R.id.tvEventHeader);

            // Natural width before any truncation; it supplies the params used when no fitting is
            // needed.
            viewsToRender[i].measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            LinearLayout.LayoutParams paramsExcludingMargins = new LinearLayout.LayoutParams(viewsToRender[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            int rowWidth = currentUsedWidth + viewsToRender[i].getMeasuredWidth();

            // Fitting starts when the row would reach or pass xMaxPos, and the space offered is
            // what earlier events left, e.g. 288 - 220 = 68.
            if (this.needsFitting(xMaxPos, rowWidth, eventHeader)) {
                paramsExcludingMargins = fitTextToWidth(viewsToRender[i], xMaxPos - currentUsedWidth, rowWidth, eventHeader);
            }

            llContainerEvent.addView(viewsToRender[i], paramsExcludingMargins);
            llContainerEvent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // After fitting, this is the truncated width, since fitTextToWidth re-measured the
            // view.
            currentUsedWidth += viewsToRender[i].getMeasuredWidth();

            llContainerEventsSingleRow.addView(llContainerEvent);
            // addViewToGroup detaches the row before re-adding it, so repeating this on every pass
            // keeps exactly one copy of the row in eventsContainer.
            addViewToGroup(eventsContainer, llContainerEventsSingleRow);

            // Strict > here, while fitting used >=, so a row ending exactly at xMaxPos continues.
            // Example: four 100-wide events with limit 288. The third is offered 88, and if even
            // its one-character form measures 95, the total of 295 stops the loop here and sets
            // overflowed, so the fourth event is never added. A lone event that overflows leaves
            // the flag false, and the flag is set even when the overflowing event is the last one.
            if (currentUsedWidth > xMaxPos) {
                overflowed = viewsToRender.length > 1;
                break;
            }
        }
    }

    private ViewGroup createEventsView(VCalendarDay day) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup llContainerEventsAll = (ViewGroup) inflater.inflate(R.layout.container_events, null);
        // Events are inflated into the outer layout, but the view returned is this inner
        // container, which layoutEventRows fills.
        LinearLayout llContainerEvents = llContainerEventsAll.findViewById(R.id.llContainerEvents);

        List<View> eventViews = new ArrayList<>();
        EventHelper.endOfDay(day.getDate());

        try {

            if (day.getEvents().size() > 0) {

                for (int i = 0; i < day.getEvents().size(); i++) {

                    VBaseEvent event = day.getEvents().get(i);

                    // Inflated with a null root, so the XML root's layout params are not applied;
                    // each event view gets its params later in layoutEventRows.
                    ViewGroup containerEvent = (ViewGroup) inflater.inflate(R.layout.container_event, null);
                    ImageView ivTypeColor = containerEvent.findViewById(R.id.ivTypeColor);

                    CalendarDayViews.setTypeColor(context, event.getItemCategory().getType(), ivTypeColor);

                    ImageView ivEventAssociator = containerEvent.findViewById(R.id.ivEventAssociator);

                    // An event without a valid associator path loses its image view entirely, so
                    // the image takes no width in the row measurements.
                    if (ResourcePaths.isValidPath(event.getAssociator())) {
                        CalendarDayViews.setImageFromSource(context, event.getAssociator(), ivEventAssociator);
                    } else {
                        containerEvent.removeView(ivEventAssociator);
                    }

                    TextView eventHeader = containerEvent.findViewById(R.id.tvEventHeader);
                    eventHeader.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
                    eventHeader.setText(event.getHeader());

                    llContainerEventsAll.addView(containerEvent);
                    eventViews.add(containerEvent);
                }

                View[] viewContainers = eventViews.toArray(new View[eventViews.size()]);
                layoutEventRows(llContainerEvents, viewContainers, context);
                return llContainerEvents;

            } else {

                // A day without events gets a fresh, unfilled container_event template, and
                // layoutEventRows is skipped, so overflowed keeps its initial false.
                return (ViewGroup) inflater.inflate(R.layout.container_event, null);
            }

        } catch (Exception ex) {
            // The null below is reached only if ErrorLogger.logAndThrow returns normally.
            ErrorLogger.logAndThrow(ex);
        }

        return null;
    }

    private View createFlagView(VCalendarDay day) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup llContainerFlag = (ViewGroup) inflater.inflate(R.layout.container_flag, null);

        ImageView ivFlag = llContainerFlag.findViewById(R.id.ivFlag);

        if (isHoliday(day.getDate())) {
            showFlag(ivFlag);
        } else {
            hideFlag(ivFlag);
        }

        return llContainerFlag;
    }

    /**
     * Row order: grey day name, then the bold special-day title padded by the margin dimension,
     * then a zero-width filler with weight 1 that takes the leftover width and pushes the flag to
     * the row's end, then the flag.
     */
    private View addSpecialDayLayout(VCalendarDay day, TextView dayName, LinearLayout container) {

        dayName.setTextColor(Color.GRAY);
        container.addView(dayName);

        TextView specialDay = new TextView(context);
        specialDay.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.margin), 0, 0, 0);
        specialDay.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        specialDay.setTypeface(specialDay.getTypeface(), Typeface.BOLD);

        // The title is the special-day map's entry for the app locale's language code; a missing
        // map gives empty text.
        specialDay.setText(day.getSpecialCalendarDay() != null ?
                day.getSpecialCalendarDay().get(SettingsStore.getLocale(App.getAppContext()).getLanguage()) : "");
        container.addView(specialDay);

        TextView spaceFiller = new TextView(context);
        spaceFiller.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        container.addView(spaceFiller);

        container.addView(createFlagView(day));

        return container;
    }

    private void hideFlag(ImageView ivFlag) {

        // Clearing the drawable leaves the flag view in the row, so the layout keeps its place.
        ivFlag.setImageDrawable(null);
    }

    private void showFlag(ImageView ivFlag) {

    }

    private View createHolidayNameView(VCalendarDay day) {

        TextView holidayName = new TextView(context);
        holidayName.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));

        holidayName.setText(EventHelper.getHolidayName(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate()));

        return holidayName;
    }

    /**
     * Same layout as addSpecialDayLayout except that the day name is red; createDayNameView uses
     * it for non-working days.
     */
    private View addRedSpecialDayLayout(VCalendarDay day, TextView dayName, LinearLayout container) {

        dayName.setTextColor(Color.RED);
        container.addView(dayName);

        TextView specialDay = new TextView(context);
        specialDay.setPadding((int) CalendarDayViews.getDimensionDp(context, R.dimen.margin), 0, 0, 0);
        specialDay.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        specialDay.setTypeface(specialDay.getTypeface(), Typeface.BOLD);

        specialDay.setText(day.getSpecialCalendarDay() != null ?
                day.getSpecialCalendarDay().get(SettingsStore.getLocale(App.getAppContext()).getLanguage()) : "");
        container.addView(specialDay);

        TextView spaceFiller = new TextView(context);
        spaceFiller.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        container.addView(spaceFiller);

        container.addView(createFlagView(day));

        return container;
    }

    /**
     * Android refuses to add a view that already has a parent, so the child is detached first;
     * this also lets a child move to the end of its current parent.
     */
    private void addViewToGroup(ViewGroup parent, View child) {

        if (child.getParent() != null) {
            ViewGroup parentOfChild = (ViewGroup) child.getParent();
            parentOfChild.removeView(child);
        }
        parent.addView(child);
    }

    private View createDayNameView(VCalendarDay day) {

        TextView dayOfWeek = new TextView(context);
        dayOfWeek.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));

        // overflowed only has a meaning after createEventsView has run for this renderer; a
        // clipped day shows its name followed by " +".
        if (overflowed) {
            dayOfWeek.setText(DateUtils.getDayName(day.getDate()) + " +");
        } else {
            dayOfWeek.setText(DateUtils.getDayName(day.getDate()));
        }

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // The non-working-day check comes first. A day that is also a special day gets the red
        // layout.
        if (EventHelper.isNonWorkingDay(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate())) {
            return addRedSpecialDayLayout(day, dayOfWeek, container);
        } else if (EventHelper.isSpecialDay(SettingsStore.getCalendarCountry(App.getAppContext()), day.getDate())) {
            return addSpecialDayLayout(day, dayOfWeek, container);
        } else {
            dayOfWeek.setTextColor(Color.GRAY);
            container.addView(dayOfWeek);
        }

        return container;
    }

    private View createWeekNumberView(VCalendarDay day) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup llContainerWeekNrAll = (ViewGroup) inflater.inflate(R.layout.container_weeknr, null);

        TextView weekNumber = llContainerWeekNrAll.findViewById(R.id.tvWeekNr);

        weekNumber.setTextSize(CalendarDayViews.getDimensionDp(context, R.dimen.medium_text));
        weekNumber.setGravity(Gravity.CENTER_VERTICAL);

        // Example: with Monday as the first weekday and displayMode 1, only Mondays get the label,
        // while displayMode 0 labels every cell. Other days keep the view with empty text, so the
        // cell still holds it.
        if (DateUtils.isDayOfWeek(SettingsStore.getFirstDayInWeek(), day.getDate()) || displayMode == 0) {

            weekNumber.setText(DateUtils.getShortWeekLabel(context) + Integer.toString(EventHelper.getWeekOfYear(day.getDate())));
            weekNumber.setTextColor(Color.BLACK);

        } else {

            weekNumber.setText("");
        }

        return llContainerWeekNrAll;
    }

    private boolean needsFitting(int maxSize, int rowWidth, TextView eventHeader) {

        // Example: with limit 288, a row of 288 needs fitting and 287 does not; an empty header
        // never needs it, which keeps fitTextToWidth from running with no text to cut.
        return rowWidth >= maxSize && !eventHeader.getText().toString().equals("");
    }

    public void render() {

        // Order matters: createEventsView sets overflowed, which createDayNameView reads. Keep the
        // events before the day label.
        output.holidayNameView = createHolidayNameView(day);
        // render can be repeated; each call builds new views and replaces all four holder fields.
        output.eventsContainer = createEventsView(day);
        output.weekNrView = createWeekNumberView(day);
        output.dayNameView = createDayNameView(day);
    }
}
