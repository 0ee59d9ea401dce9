/*
 * Tracks which fragment fills flContent and keeps a back history. navigateTo adds a new fragment
 * or shows a kept one with the same class tag. When that class is already current, it removes the
 * known fragments and adds the new one again. showFragment is the only place that appends to
 * fragmentHistory, and goBack pops it. The static factories build the views offered in the menu,
 * most of them passing AppState.selectedDate under "DATE". createPreferredViewFragment picks one
 * of them from the stored preferred view id.
 */
package app.ads.export;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AppState;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.BaseFragment;
import app.ui.calendar.CalendarMonthFragment;
import app.ui.calendar.CalendarMonthFragment2;
import app.ui.calendar.CategoriesInPeriodFragment;
import app.ui.calendar.CustomPeriodsFragment;
import app.ui.calendar.DayOverviewFragment;
import app.ui.calendar.EventsInPeriodFragment;
import app.ui.calendar.MonthCalendarFragment;
import app.ui.calendar.MonthViewFragment;
import app.ui.calendar.RecurrentEventFragment;
import app.ui.calendar.SettingsFragment;
import app.ui.calendar.SimpleEventFragment;
import app.settings.SettingsStore;
import app.ui.callback.ReloadListener;

import com.an.easybudget.app.App;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentNavigator {

    private final FragmentManager fragmentManager;
    private ReloadListener navigationCallback;
    /**
     * The fragment last added or shown; it is null until the first navigateTo, and for null
     * isDifferentFromCurrent returns false.
     */
    private Fragment currentFragment;
    /**
     * Ordered oldest to newest. Only showFragment appends, and goBack or removeFragment take
     * entries off. Fragments shown through replaceFragment are never added.
     */
    private List<Fragment> fragmentHistory;

    public FragmentNavigator(FragmentManager fragmentManager, ReloadListener reloadListener) {
        this.fragmentManager = fragmentManager;
        navigationCallback = reloadListener;
        fragmentHistory = new ArrayList<>();
    }

    private void showFragment(Fragment next) {
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // add keeps the fragments already in flContent attached beneath the new one. The simple
        // class name tag is what navigateTo and goBack use to look fragments up.
        fragmentTransaction.add(R.id.flContent, next, next.getClass().getSimpleName());
        // commit is asynchronous, so findFragmentByTag may not see this fragment until the
        // transaction has run.
        fragmentTransaction.commit();
        fragmentHistory.add(next);
        currentFragment = next;
    }


    /**
     * The factories pass the shared AppState.selectedDate under "DATE" as is, so a null date reaches the
     * fragment as null.
     */
    public static Fragment newCategoriesFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new CategoriesInPeriodFragment();
        newF.setArguments(newArgs);
        return newF;
    }

    private static Date getSelectedDate() {
        return AppState.selectedDate;
    }


    /**
     * Resets the shared date to now before building, so every later factory that reads
     * AppState.selectedDate also gets today.
     */
    public static Fragment newDayOverviewFragment() {
        AppState.selectedDate = new Date();
        return new DayOverviewFragment();
    }

    public static Fragment newDetailedViewFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new MonthViewFragment();
        newF.setArguments(newArgs);
        return newF;
    }


    public static Fragment newEventsInPeriodFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new EventsInPeriodFragment();
        newF.setArguments(newArgs);
        return newF;
    }

    /**
     * The first matching instanceof check wins, so a type that extends more than one listed class
     * gets the earlier name. Most names differ from the simple-name tags set in showFragment: a
     * MonthViewFragment gives "DetailedViewFragment" but is tagged "MonthViewFragment". Unlisted
     * types fall back to their simple class name.
     */
    public static String fragmentTag(Fragment current) {
        if (current instanceof MonthViewFragment) {
            return "DetailedViewFragment";
        }
        if (current instanceof EventsInPeriodFragment) {
            return "EventsInPeriodFragment";
        }
        if (current instanceof CategoriesInPeriodFragment) {
            return "CategoriesInPeriodFragment";
        }

        if (current instanceof CalendarMonthFragment2) {
            return "OverviewViewFragment";
        }
        if (current instanceof CalendarMonthFragment) {
            return "MonthPlusDayOverviewViewFragment";
        }
        if (current instanceof MonthCalendarFragment) {
            return "MonthPlusOverlappingDayOverviewViewFragment";
        }
        if (current instanceof DayOverviewFragment) {
            return "EventsFragment";
        }
        if (current instanceof SimpleEventFragment) {
            return "SetSimpleEventFragment";
        }
        if (current instanceof RecurrentEventFragment) {
            return "SetRecurrentEventFragment";
        }
        if (current instanceof AdvancedEventFragment) {
            return "SetAdvancedEventFragment";
        }
        if (current instanceof SettingsFragment) {
            return "SetSettingsFragment";
        }
        if (current instanceof CustomPeriodsFragment) {
            return "CustomPeriodsFragment";
        }
        return current.getClass().getSimpleName();
    }

    public static Fragment newMonthPlusOverlappingDayFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new MonthCalendarFragment();
        newF.setArguments(newArgs);
        return newF;

    }

    public static Fragment newOverviewFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new CalendarMonthFragment2();
        newF.setArguments(newArgs);
        return newF;
    }

    // Maps the stored preferred view id to the fragment shown at start
    public static Fragment createPreferredViewFragment() {
        // The ids are the same as the view ids in MenuBuilder. For example, 1600 gives a
        // CalendarMonthFragment, and 2100 also resets AppState.selectedDate to now. Any other
        // stored id, such as 1700 or 400, throws, so only these seven values can be stored as the
        // preferred view.
        int navId = SettingsStore.getPreferredView();

        switch (navId) {
            case 200:
                return FragmentNavigator.newDetailedViewFragment();
            case 2100:
                return FragmentNavigator.newDayOverviewFragment();
            case 1400:
                return FragmentNavigator.newEventsInPeriodFragment();
            case 1500:
                return FragmentNavigator.newCategoriesFragment();
            case 100:
                return FragmentNavigator.newOverviewFragment();
            case 1600:
                return FragmentNavigator.newMonthPlusDayOverviewFragment();
            case 9000:
                return FragmentNavigator.newMonthPlusOverlappingDayFragment();
            default:
                throw new RuntimeException("PreferredView id was not found:" + navId);
        }
    }

    public static Fragment newMonthPlusDayOverviewFragment() {
        Bundle newArgs = new Bundle();
        newArgs.putSerializable("DATE", getSelectedDate());
        Fragment newF = new CalendarMonthFragment();
        newF.setArguments(newArgs);
        return newF;
    }

    private void goBack() {
        // Needs a non-empty history: onBackPressed checks this before calling, and get on an empty
        // list throws IndexOutOfBoundsException.
        Fragment previous = fragmentHistory.get(fragmentHistory.size() - 1);
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.remove(previous);
        int index = fragmentHistory.size() - 1;
        fragmentHistory.remove(index);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
        if (fragmentHistory.size() == 0) {
            navigationCallback.onReload();
        } else {
            Fragment last = fragmentHistory.get(fragmentHistory.size() - 1);
            // The lookup uses the class-name tag from showFragment, and the cast expects a
            // BaseFragment. A null result or another type throws here, and onBackPressed catches
            // it and shows its message as a toast.
            BaseFragment lastFragment = (BaseFragment) fragmentManager.findFragmentByTag(last.getClass().getSimpleName());
            lastFragment.refreshView();
            if (AppState.dataChanged) {
                lastFragment.onDataChanged();
            }
            // navigateTo finds this fragment attached under its tag. If its class differs from
            // currentFragment's, it is shown over the hidden current one; if the class matches,
            // the known fragments are removed and it is added again.
            navigateTo(lastFragment);
        }
    }


    private boolean isDifferentFromCurrent(Fragment f) {
        // Compares simple class names, so two instances of one class count as the same, and a null
        // currentFragment counts as not different.
        return (currentFragment != null) && (!currentFragment.getClass().getSimpleName().equals(f.getClass().getSimpleName()));
    }

    private void replaceFragment(Fragment newFragment, Fragment existing) {
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        // currentFragment must be non-null here; navigateTo only calls this after
        // isDifferentFromCurrent, which returns false for null.
        fragmentTransaction.hide(currentFragment);
        if (existing != null) {
            // A kept fragment is told to reload its data when AppState.dataChanged is set; the
            // flag is only read here, not reset.
            if (AppState.dataChanged) {
                ((BaseFragment) existing).onDataChanged();
            }
            fragmentTransaction.show(existing);
        } else {
            fragmentTransaction.replace(R.id.flContent, newFragment, newFragment.getClass().getSimpleName());
        }
        fragmentTransaction.commit();

        // The history is not changed, so back pops the last fragment added through showFragment,
        // not this one.
        currentFragment = existing != null ? existing : newFragment;
    }

    /**
     * Runs removeFragment once per class name; each call whose tag is attached drops the newest
     * history entry. The list is then cleared whatever those calls removed.
     */
    public void clearFragments() {
        removeFragment(CalendarMonthFragment2.class.getSimpleName());
        removeFragment(EventsInPeriodFragment.class.getSimpleName());
        removeFragment(CategoriesInPeriodFragment.class.getSimpleName());
        removeFragment(CalendarMonthFragment.class.getSimpleName());
        removeFragment(MonthCalendarFragment.class.getSimpleName());
        removeFragment(MonthViewFragment.class.getSimpleName());
        removeFragment(CustomPeriodsFragment.class.getSimpleName());
        removeFragment(SettingsFragment.class.getSimpleName());
        removeFragment(SimpleEventFragment.class.getSimpleName());
        removeFragment(RecurrentEventFragment.class.getSimpleName());
        removeFragment(AdvancedEventFragment.class.getSimpleName());
        removeFragment(DayOverviewFragment.class.getSimpleName());
        fragmentHistory.clear();
    }


    /**
     * activeFragment must be a non-null simple class name, since equals is called on it. The three
     * event-editing classes are removed whatever name is passed.
     */
    public void removeFragmentsExcept(String activeFragment) {
        if (!activeFragment.equals(DayOverviewFragment.class.getSimpleName())) {
            removeFragment(DayOverviewFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(CalendarMonthFragment2.class.getSimpleName())) {
            removeFragment(CalendarMonthFragment2.class.getSimpleName());
        }
        if (!activeFragment.equals(EventsInPeriodFragment.class.getSimpleName())) {
            removeFragment(EventsInPeriodFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(CategoriesInPeriodFragment.class.getSimpleName())) {
            removeFragment(CategoriesInPeriodFragment.class.getSimpleName());
        }

        if (!activeFragment.equals(CalendarMonthFragment.class.getSimpleName())) {
            removeFragment(CalendarMonthFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(MonthCalendarFragment.class.getSimpleName())) {
            removeFragment(MonthCalendarFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(MonthViewFragment.class.getSimpleName())) {
            removeFragment(MonthViewFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(CustomPeriodsFragment.class.getSimpleName())) {
            removeFragment(CustomPeriodsFragment.class.getSimpleName());

        }
        if (!activeFragment.equals(SettingsFragment.class.getSimpleName())) {
            removeFragment(SettingsFragment.class.getSimpleName());

        }
        {
            removeFragment(SimpleEventFragment.class.getSimpleName());
        }
        {
            removeFragment(RecurrentEventFragment.class.getSimpleName());
        }
        {
            removeFragment(AdvancedEventFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(DayOverviewFragment.class.getSimpleName())) {
            removeFragment(DayOverviewFragment.class.getSimpleName());
        }

        if (!activeFragment.equals(CalendarMonthFragment.class.getSimpleName())) {
            removeFragment(CalendarMonthFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(MonthCalendarFragment.class.getSimpleName())) {
            removeFragment(MonthCalendarFragment.class.getSimpleName());
        }
        if (!activeFragment.equals(MonthViewFragment.class.getSimpleName())) {
            removeFragment(MonthViewFragment.class.getSimpleName());
        }
    }


    public void onBackPressed() {
        // Any exception from the listener or goBack is shown as a long toast of its message
        // instead of propagating.
        try {

            if (fragmentHistory.size() == 0) {
                navigationCallback.onReload();
            } else {
                goBack();
            }

        } catch (Exception e) {
            Toast.makeText(App.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Drops the latest history entry when a fragment with the given tag is attached
    public void removeFragment(String fragmentName) {
        if (fragmentHistory.size() > 0) {
            Fragment newest = fragmentHistory.get(fragmentHistory.size() - 1);
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            Fragment tagged = fragmentManager.findFragmentByTag(fragmentName);
            if (tagged != null) {
                fragmentTransaction.remove(newest);
                fragmentHistory.remove(newest);
            }
            fragmentTransaction.commit();
        }
    }

    public void navigateTo(Fragment f) {
        // Lookup is by simple class name. An unattached class is added. An attached class other
        // than the current one is shown from the kept instance, so f itself is not used. The
        // current class is rebuilt through clearFragments followed by adding f.
        Fragment inList = fragmentManager.findFragmentByTag(f.getClass().getSimpleName());
        if (inList == null) {
            showFragment(f);
        } else if (isDifferentFromCurrent(f)) {
            replaceFragment(f, inList);
        } else {
            clearFragments();
            showFragment(f);
        }
    }
}
