/*
 * Walks MainActivity's start-up as a user meets it. This covers the chain of start dialogs, where
 * each start shows one dialog and each OK moves on, plus first-run defaults and language, the
 * drawer and the remembered start view, back to quit, going to a date, help, and the premium info
 * dialogs. Many dialog buttons finish the activity and start it again, so restarted starts the
 * intent left behind, and the tests carry the new activity forward step by step. Dialog counts
 * taken from ShadowDialog before a restart are compared afterwards, so assertShowsOnly can prove
 * exactly one new dialog appeared. grantPremium and restarted are package-visible and also serve
 * SettingsAndPremiumJobsTest.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.GooglePlayBilling;
import app.dialogs.HelpInstructionDialog;
import app.dialogs.NewFunctionsDialog;
import app.dialogs.NonPersonalizedAdsDialog;
import app.dialogs.PremiumFunctionsDialog;
import app.dialogs.PremiumVersionDialog;
import app.dialogs.TermsOfServiceDialog;
import app.dialogs.WhyBuyPremiumDialog;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.settings.SettingsStore;
import app.ui.adapter.NavigationAdapter;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CalendarMonthFragment;
import app.ui.calendar.CategoriesInPeriodFragment;
import app.ui.calendar.DayOverviewFragment;
import app.ui.calendar.EventsInPeriodFragment;
import app.ui.calendar.MonthCalendarFragment;
import app.ui.dialog.DatePickerFragment;
import app.ui.model.RankedLabel;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Start-up jobs as a user meets them: the start-up dialog chain, the first run, the drawer and
 * the start view, going to a date, help and the premium info dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    /**
     * Runs before every test, so each one starts from the state resetStaticState sets up.
     */
    @org.junit.Before
    public void freshDatabase() {
        AppTestSupport.resetStaticState();
    }

    @Test
    public void startChainShowsOneThingPerStartAndEachOkGoesOnDownTheChain() {
        // Built with Robolectric directly, so the first start dialog stays open for the click
        // below. shown records the dialog count to compare against.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int shown = ShadowDialog.getShownDialogs().size();

        // Terms OK routes at once: a non-premium user without consent gets the consent request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // OK on the terms clears their flag without a restart. The consent notice then opens on
        // the same activity as the only new dialog.
        assertFalse(SettingsStore.isShowCreatorNotResponsibleInfo());
        assertShowsOnly(NonPersonalizedAdsDialog.class, shown);
        Dialog notice = ShadowDialog.getLatestDialog();
        // OK on the notice closes it and records consent with non-personalized ads. The explore
        // prompt waits for the next start.
        notice.findViewById(R.id.btnOk).performClick();
        assertFalse(notice.isShowing());
        assertTrue(SettingsStore.hasMadeAdConsent());
        assertFalse(SettingsStore.isShowPersonalizedAds());

        // Counting before the restart lets the next assertions prove that the restart showed
        // exactly one dialog.
        shown = ShadowDialog.getShownDialogs().size();
        activity = restarted(activity);
        AlertDialog explore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size() - shown);
        assertEquals(activity.getString(R.string.explore_the_app), shadowOf(explore).getTitle().toString());
        // The positive button clears the goto-menu flag once settle has run its work.
        explore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertFalse(SettingsStore.isShowGotoMenuDialog());

        // The non-premium user skips you-have-premium.
        List<Class<? extends Dialog>> chain = Arrays.asList(WhyBuyPremiumDialog.class,
                HelpInstructionDialog.class, PremiumFunctionsDialog.class, NewFunctionsDialog.class);
        // Each step restarts, checks that its dialog is the single new one and that no screen
        // fragment sits under it, then presses OK. That OK finishes the activity, ready for the
        // next restart.
        for (Class<? extends Dialog> expected : chain) {
            shown = ShadowDialog.getShownDialogs().size();
            activity = restarted(activity);
            assertShowsOnly(expected, shown);
            assertNull(AppTestSupport.currentScreen(activity));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        }
        assertFalse(SettingsStore.isShowWhyBuyPremiumDialog());
        assertFalse(SettingsStore.isShowHelpInstructionDialog());
        assertFalse(SettingsStore.isShowAllPremiumFreeDialog());
        assertFalse(SettingsStore.isShowNewFunctionsDialog());
        // The trial end is expected one week out: 7 × 24 × 3600 × 1000 = 604,800,000 ms from now.
        // The 60,000 ms (one minute) window allows for run time.
        long weekAhead = new Date().getTime() + 7L * 24 * 3600 * 1000;
        assertTrue(Math.abs(SettingsStore.getTrialPeriodEndDate().getTime() - weekAhead) < 60000);

        // With every start flag now off, the next start adds no dialog and opens the month
        // calendar screen directly.
        shown = ShadowDialog.getShownDialogs().size();
        activity = restarted(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(AppTestSupport.currentScreen(activity) instanceof CalendarMonthFragment);
    }

    /**
     * The terms dialog's link opens the privacy policy and restarts the app without clearing the
     * terms flag. The new start therefore shows the terms dialog again.
     */
    @Test
    public void termsLinkOpensThePrivacyPolicyAndRestartsWithTheTermsStillDue() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btnTermsOfService).performClick();
        // The restart is started last, after the browser.
        restarted(activity);
        assertEquals(TermsOfServiceDialog.class, ShadowDialog.getLatestDialog().getClass());
        // The browser intent is still queued on the old activity and is read here, after restarted
        // has taken the restart intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
    }

    /**
     * With the terms flag cleared and premium granted, the first start goes straight to the
     * explore prompt. After that comes PremiumVersionDialog, whose OK clears its flag, and then
     * help instead of why-buy.
     */
    @Test
    public void premiumUserSkipsConsentAndWhyBuyAndIsToldHeHasPremium() {
        SettingsStore.setShowCreatorNotResponsibleInfo(false);
        // Granting premium before the first start means the consent step never comes up in this
        // flow.
        grantPremium();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog explore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.explore_the_app), shadowOf(explore).getTitle().toString());
        explore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();

        activity = restarted(activity);
        assertEquals(PremiumVersionDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(SettingsStore.isShowYouHavePremiumDialog());

        restarted(activity);
        assertEquals(HelpInstructionDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    /**
     * The first start marks the app initialized and stores the language. Calling the
     * default-creation methods again, and starting once more, must leave the type and category
     * counts unchanged.
     */
    @Test
    public void firstRunCreatesDefaultsOnceSetsLanguageAndMarksTheAppInitialized() throws Exception {
        Locale device = Locale.getDefault();
        try {
            // The country-less default knows English only, so a Swedish device still gets "en".
            Locale.setDefault(new Locale("sv"));
            MainActivity activity = AppTestSupport.start();
            assertTrue(SettingsStore.isAppInitialized(activity));
            assertEquals("en", SettingsStore.getLanguageIso(activity));
        } finally {
            // Restoring the locale in finally keeps the Swedish default out of later tests, even
            // when an assertion above fails.
            Locale.setDefault(device);
        }

        BudgetService service = BudgetServiceFactory.createService();
        assertDefaults(service);
        // The first-run calls again (and a second start) add nothing.
        service.createDefaultItemTypes();
        service.createDefaultItemCategories();
        // A second full start must also find the defaults already present and add none.
        AppTestSupport.start();
        assertDefaults(service);
    }

    @Test
    public void drawerListsTheMenuAndEachViewPickedBecomesTheStartView() {
        MainActivity activity = AppTestSupport.start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            codes.add(((RankedLabel) drawer.getAdapter().getItem(i)).getId());
        }
        // Expected ids, in order, for a fresh non-premium user; the you-have-premium entry 1200 is
        // absent.
        assertEquals(Arrays.asList(2100, 1600, 9000, 200, 1400, 1500, 1700, 1800, 400, 500, 600, 8000,
                1000, 1100, 2000, 3000, 7000), codes);

        // Paired arrays: opening views[i] from the drawer must show screens[i] and store views[i]
        // as the preferred view. For example, 2100 gives DayOverviewFragment.
        int[] views = {2100, 9000, 1400, 1600, 1500};
        Class<?>[] screens = {DayOverviewFragment.class, MonthCalendarFragment.class,
                EventsInPeriodFragment.class, CalendarMonthFragment.class, CategoriesInPeriodFragment.class};
        for (int i = 0; i < views.length; i++) {
            AppTestSupport.openFromDrawer(activity, views[i]);
            assertEquals(screens[i], AppTestSupport.currentScreen(activity).getClass());
            assertEquals(views[i], SettingsStore.getPreferredView());
        }

        // The last pick, 1500, is what a fresh start opens, so the choice outlives the activity.
        MainActivity next = AppTestSupport.start();
        assertTrue(AppTestSupport.currentScreen(next) instanceof CategoriesInPeriodFragment);
    }

    @Test
    public void pickingTheShownViewAgainLeavesOneScreenAndAnOpenViewIsKept() {
        MainActivity activity = AppTestSupport.start();
        // Each view is opened twice in a row. Every fragment in the manager other than the shown
        // one must then be of a different class, so the second pick did not stack a duplicate.
        for (int view : new int[] {9000, 1700}) {
            AppTestSupport.openFromDrawer(activity, view);
            AppTestSupport.openFromDrawer(activity, view);
            Fragment shown = AppTestSupport.currentScreen(activity);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                assertTrue(f == shown || f.getClass() != shown.getClass());
            }
        }

        // the month with day list, under the editor its add menu opened, is the one the drawer shows
        AppTestSupport.openFromDrawer(activity, 1600);
        Fragment month = AppTestSupport.currentScreen(activity);
        // Item 3 of the month screen's sub-menu opens the advanced event editor on top of it.
        activity.findViewById(R.id.btnSubMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        AppTestSupport.settle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AdvancedEventFragment);
        AppTestSupport.openFromDrawer(activity, 1600);
        // Picking 1600 again brings back the very same month fragment instance from under the
        // editor, instead of building a new one.
        assertSame(month, AppTestSupport.currentScreen(activity));
    }

    @Test
    public void drawerRowWithoutIconShowsNone() {
        MainActivity activity = AppTestSupport.start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Takes a row from the drawer's own adapter and hands it back as convertView for a label
        // whose second argument is 0. The adapter must leave the reused row's icon view with no
        // drawable.
        View row = drawer.getAdapter().getView(0, null, drawer);
        ArrayList<RankedLabel> plain = new ArrayList<>(List.of(new RankedLabel(1, 0, "Plain")));
        new NavigationAdapter(activity, plain).getView(0, row, drawer);
        assertNull(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
    }

    @Test
    public void backOnTheStartScreenAsksToPressAgainAndTheSecondBackCloses() {
        // Runs once for each of two start views. The toast reset lets the assertion see only the
        // toast from the first back press.
        for (int startView : new int[] {1600, 9000}) {
            SettingsStore.setPreferredView(startView);
            MainActivity activity = AppTestSupport.start();
            ShadowToast.reset();

            pressBack(activity);
            assertEquals(activity.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            // The second back within the same start finishes the activity and does not show the
            // toast again.
            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void goToDateMovesTheMonthScreenToTheChosenDate() {
        MainActivity activity = AppTestSupport.start();

        activity.findViewById(R.id.btnSearch).performClick();
        AppTestSupport.settle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker");
        assertNotNull(picker);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePicker months are zero-based, so 2 is March, matching index 2 of the months string
        // array read below.
        dialog.updateDate(2021, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();

        TextView header = activity.findViewById(R.id.tvCalendarMonth);
        String march = activity.getResources().getStringArray(R.array.months)[2];
        // The header shows the month name, a space and the year, so 15 March 2021 appears as the
        // March name followed by " 2021".
        assertEquals(march + " 2021", header.getText().toString());
    }

    @Test
    public void helpFromTheDrawerShowsInstructionsAndOkRestarts() {
        MainActivity activity = AppTestSupport.start();

        // Help opened from the drawer uses the same HelpInstructionDialog as the start chain. Its
        // OK clears the start flag and finishes the activity.
        AppTestSupport.openFromDrawer(activity, 8000);
        assertEquals(HelpInstructionDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(SettingsStore.isShowHelpInstructionDialog());
        // restarted first asserts that the activity is finishing, so this line also checks that OK
        // restarted the app.
        restarted(activity);
    }

    @Test
    public void premiumInfoDialogsFromTheDrawer() {
        MainActivity activity = AppTestSupport.start();

        // Why-buy with its flag already off: OK only closes the dialog.
        AppTestSupport.openFromDrawer(activity, 1100);
        Dialog whyBuy = ShadowDialog.getLatestDialog();
        assertEquals(WhyBuyPremiumDialog.class, whyBuy.getClass());
        whyBuy.findViewById(R.id.btnOk).performClick();
        assertFalse(whyBuy.isShowing());
        // OK on why-buy from the drawer only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        // After granting premium, a new start offers entry 1200. It opens PremiumVersionDialog,
        // and its OK restarts the app.
        grantPremium();
        MainActivity premium = AppTestSupport.start();
        AppTestSupport.openFromDrawer(premium, 1200);
        assertEquals(PremiumVersionDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        restarted(premium);
    }

    /**
     * Premium as the billing grants it, with a fresh verification date and a low resume count so
     * the re-check on resume does not fall due.
     */
    static void grantPremium() {
        // The counter is reset before granting, so the following starts stay below the resume
        // count that triggers the purchase re-check.
        SettingsStore.setOnResumeCounter(0);
        // A temporary GooglePlayBilling with a null activity and a SettingsStore on the
        // application context writes premium through the billing code's own grant method.
        new GooglePlayBilling(null, BudgetServiceFactory.createService(), new SettingsStore(App.getAppContext()))
                .grantPremium();
    }

    /** The app restarts itself with finish() and startActivity(its intent): start that intent. */
    static MainActivity restarted(MainActivity activity) {
        // Precondition: the activity must already be finishing. Otherwise the assertion fails,
        // catching a step that did not restart the app.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The new activity is built from that same intent, so any extras carry over. settle then
        // lets its start dialogs and fragments appear before the caller looks.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.settle();
        return next;
    }

    private static void assertShowsOnly(Class<? extends Dialog> expected, int shownBefore) {
        // Checks that the newest dialog has the expected class and is still showing. It also
        // checks that exactly one dialog was shown since the count the caller passed in.
        assertEquals(expected, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size() - shownBefore);
    }

    private static void pressBack(MainActivity activity) {
        // Only an ACTION_DOWN back event is sent, and the activity's key handling reacts to it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertDefaults(BudgetService service) throws Exception {
        // Fixed default counts: 3 item types, and 3 income, 4 expense and 2 saving categories, 9
        // categories in all. Equal counts before and after repeated creation show that those calls
        // add no duplicates.
        assertEquals(3, service.getItemTypes().size());
        assertEquals(3, service.getItemCategoriesByType(VItemType.Type.Income).size());
        assertEquals(4, service.getItemCategoriesByType(VItemType.Type.Expense).size());
        assertEquals(2, service.getItemCategoriesByType(VItemType.Type.Saving).size());
    }
}
