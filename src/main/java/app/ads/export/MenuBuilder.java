/*
 * Builds the menu entries as RankedLabel items, each with an id, an icon and a text, in the order
 * they are added. The three flags decide which entries appear. The view ids among them (2100,
 * 1600, 9000, 200, 1400, 1500) match those handled by
 * FragmentNavigator.createPreferredViewFragment.
 */
package app.ads.export;

import android.app.Activity;

import app.ui.model.RankedLabel;

import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

public class MenuBuilder {
    /**
     * Twelve entries are always present. allowCalendarViews adds two, and the premium flag adds
     * three entries without premium or one with it. For example, premium false with calendar views
     * on gives 12 + 2 + 3 = 17 items; premium true with calendar views off gives 12 + 0 + 1 = 13.
     */
    public static ArrayList<RankedLabel> buildMenuItems(Activity activity, boolean isPremiumAvailable, boolean allowCalendarViews, boolean isDetailedViewUnlocked) {
        ArrayList<RankedLabel> output = new ArrayList<RankedLabel>();
        output.add(
                new RankedLabel(2100, R.drawable.view_month,
                        activity.getResources().getString(R.string.day_overview)));
        // Both month-plus-day entries, ids 1600 and 9000, depend on allowCalendarViews;
        // PreferredViewProvider treats the same two ids as premium views.
        if (allowCalendarViews) {
            output.add(
                    new RankedLabel(1600, R.drawable.view_month,
                            activity.getResources().getString(R.string.calendar_month_plus_day_overview_view)));
        }
        if (allowCalendarViews) {
            output.add(
                    new RankedLabel(9000, R.drawable.view_month,
                            activity.getResources().getString(R.string.calendar_month_plus_overlapping_day_overview_view)));
        }
        // Id 200 is always added with the same icon; the flag only chooses between the view label
        // and the unlock label.
        if (isDetailedViewUnlocked){
            output.add(
                    new RankedLabel(200,
                            R.drawable.view_detail,
                            activity.getResources().getString(R.string.detailed_calendar_month_view)));

        }else{
            output.add(
                    new RankedLabel(200,
                            R.drawable.view_detail,
                            activity.getResources().getString(R.string.unlock_detailed_calendar_month_view)));

        }
                output.add(
                        new RankedLabel(1400,
                                R.drawable.no_menu_icon,
                                activity.getResources().getString(R.string.summarize_events_in_month_period)));
        output.add(
                new RankedLabel(1500,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.summarize_categories_in_month_period)));
output.add(
        new RankedLabel(1700,
                R.drawable.no_menu_icon,
                activity.getResources().getString(R.string.custom_periods_and_charts)));
        output.add(
                new RankedLabel(1800,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.load_latest_custom_period)));
        // Settings, export, import and help (400, 500, 600, 8000) come after the period entries
        // and before the premium group, whatever the flags.
        output.add(
                new RankedLabel(400, R.drawable.settings,
                        activity.getResources().getString(R.string.settings)));
        output.add(
                new RankedLabel(500,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.export_events)));
        output.add(
                new RankedLabel(600,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.import_events)));
        output.add(
                new RankedLabel(8000,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.help_instructions)));
        // Entries 1000, 1100 and 2000 appear only without premium and 1200 only with it, so
        // exactly one of the two groups is in the list.
        if (!isPremiumAvailable){
            output.add(
                    new RankedLabel(1000,
                            R.drawable.no_menu_icon,
                            activity.getResources().getString(R.string.buy_premium_version)));
        }
        if (!isPremiumAvailable){
            output.add(
                    new RankedLabel(1100,
                            R.drawable.no_menu_icon,
                            activity.getResources().getString(R.string.why_buy_premium_version)));
        }
        if (isPremiumAvailable){
            output.add(
                    new RankedLabel(1200,
                            R.drawable.no_menu_icon,
                            activity.getResources().getString(R.string.you_have_the_premium_version)));
        }
        if (!isPremiumAvailable){
            output.add(
                    new RankedLabel(2000,
                            R.drawable.no_menu_icon,
                            activity.getResources().getString(R.string.consent)));
        }
        output.add(
                new RankedLabel(3000,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.other_apps)));
        output.add(
                new RankedLabel(7000,
                        R.drawable.no_menu_icon,
                        activity.getResources().getString(R.string.rate_app)));
        // A new list is built on each call, so changes a caller makes do not reach later calls.
        return output;
    }
}
