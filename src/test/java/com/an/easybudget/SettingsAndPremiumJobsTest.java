/*
 * Drives the settings screen, buying premium and re-checking it, ad consent, the banner and the
 * store links through a running MainActivity under Robolectric. The assertions read SettingsStore,
 * the BudgetService sync flag, toasts, shown dialogs and the intents the activity started. Each
 * test first resets static state, then opens screens by drawer code through AppTestSupport and
 * settles before it reads fragments or dialogs. Steps that end with the app restarting itself go
 * on through StartUpJobsTest.restarted, which starts the intent the finishing activity left
 * behind. The private helpers supply the menu-row clicks, the drawer readout and the billing
 * inputs that several tests share.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.GooglePlayBilling;
import app.dialogs.AdConsentDialog;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.settings.SettingsStore;
import app.ui.calendar.SettingsFragment;
import app.ui.dialog.TimePickerFragment;
import app.ui.model.RankedLabel;

import com.an.easybudget.ui.activities.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.nerenaapps.easybudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings, buying and re-checking premium, ad consent, the banner and the links out, each run
 * from a started MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPremiumJobsTest {

    /**
     * Runs before every test, so each one starts from the state AppTestSupport.resetStaticState
     * sets up and not from a previous test's leftovers.
     */
    @org.junit.Before
    public void freshDatabase() {
        AppTestSupport.resetStaticState();
    }

    /**
     * Ticking the box does not persist anything by itself: isHourClock stays false until the save
     * button is pressed. Only after that save, and a restart, does the reminder time picker open
     * in 24-hour mode.
     */
    @Test
    public void hourClockIsSavedOnSaveAndTheReminderTimePickerUsesIt() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 400);
        assertTrue(AppTestSupport.currentScreen(activity) instanceof SettingsFragment);

        CheckBox hourClock = activity.findViewById(R.id.cbHourClock);
        // After the reset the box is unticked, so the click below turns the hour clock on.
        assertFalse(hourClock.isChecked());
        hourClock.performClick();
        assertFalse(SettingsStore.isHourClock());
        activity.findViewById(R.id.imgBtnSaveSettings).performClick();
        assertTrue(SettingsStore.isHourClock());

        // Save goes back to the main screen, which restarts the app.
        activity = StartUpJobsTest.restarted(activity);
        AppTestSupport.openFromDrawer(activity, 400);
        assertTrue(((CheckBox) activity.findViewById(R.id.cbHourClock)).isChecked());

        // The daily reminder entry: "I want notification" opens a 24-hour time picker.
        activity.findViewById(R.id.tvStartTime).performClick();
        // Row 0 of this menu is the notification entry. Choosing it registers the time picker
        // fragment under the tag "timePicker", which the next line looks up.
        pickMenuItem(activity, "fragment_select_image_dialog", 0);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        assertTrue(shadowOf((TimePickerDialog) picker.getDialog()).getIs24HourView());
    }

    /**
     * Saves the shown picker's fragment state and shows a new TimePickerFragment built only from
     * that state. Because no setters run on the new fragment, its hour and title must come from
     * the saved bundle alone.
     */
    @Test
    public void reminderTimePickerKeepsItsTimeAndTitleWhenRecreated() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 400);
        activity.findViewById(R.id.tvStartTime).performClick();
        pickMenuItem(activity, "fragment_select_image_dialog", 0);

        // Android recreates the dialog from its saved state, without setDate and the other setters.
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment.SavedState state = manager.saveFragmentInstanceState(manager.findFragmentByTag("timePicker"));
        TimePickerFragment recreated = new TimePickerFragment();
        recreated.setInitialSavedState(state);
        recreated.show(manager, "recreatedTimePicker");
        // settle lets the show transaction run, so getDialog returns the created TimePickerDialog
        // and not null.
        AppTestSupport.settle();
        TimePickerDialog dialog = (TimePickerDialog) recreated.getDialog();
        assertTrue(dialog.isShowing());
        // 8 is the hour the picker opened with after the reset, and it must survive the trip
        // through saved state.
        assertEquals(8, shadowOf(dialog).getHourOfDay());
        assertEquals(activity.getString(R.string.start_time_title), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Choosing a first weekday writes SettingsStore at once, without the save button. After a
     * restart, the month grid's weekday header follows that choice.
     */
    @Test
    public void firstWeekdayIsStoredAtOnceAndTheMonthGridStartsWithIt() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 400);

        activity.findViewById(R.id.tvFirstDayInWeek).performClick();
        // Row 0 of the first-day menu stores Calendar.SATURDAY, and the label on the settings
        // screen changes right away.
        pickMenuItem(activity, "fragment_set_first_day_in_week_dialog", 0);
        assertEquals(java.util.Calendar.SATURDAY, SettingsStore.getFirstDayInWeek());
        assertEquals(activity.getString(R.string.saturday),
                ((TextView) activity.findViewById(R.id.tvFirstDayInWeek)).getText().toString());

        // Back from settings finishes the activity, and restarted then starts the new one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity = StartUpJobsTest.restarted(activity);
        GridView weekDays = activity.findViewById(R.id.gvWeekDays);
        // The test reads adapter item 1 for the first weekday's short name, so with Saturday
        // chosen that slot must hold saturday_short.
        assertEquals(activity.getString(R.string.saturday_short), weekDays.getAdapter().getItem(1));
    }

    /**
     * Both the drawer's buy entry 1000 and the consent dialog's no-ads button end in the same
     * not-found toast and leave premium off. The drawer therefore still lists 1000, 1100 and 2000
     * and has no 1200 entry.
     */
    @Test
    public void buyPremiumRunsTheUnpaidPathAndThePremiumEntriesStay() throws Exception {
        MainActivity activity = AppTestSupport.start();

        AppTestSupport.openFromDrawer(activity, 1000);
        assertEquals("Purchase Item not Found", ShadowToast.getTextOfLatestToast());

        // The consent form's "no ads" button buys premium too.
        AppTestSupport.openFromDrawer(activity, 2000);
        // Clearing toasts first means the next assertion sees a toast raised by the no-ads click,
        // not the one left from the drawer entry.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseShowNoAds).performClick();
        assertEquals("Purchase Item not Found", ShadowToast.getTextOfLatestToast());

        // After both attempts, a fresh service still reports the sync flag as false.
        assertFalse(BudgetServiceFactory.createService().isSynced());
        List<Integer> codes = drawerCodes(activity);
        assertTrue(codes.contains(1000) && codes.contains(1100) && codes.contains(2000));
        assertFalse(codes.contains(1200));
    }

    /**
     * Feeds onPurchasesUpdated on a connected GooglePlayBilling directly: a purchased state with
     * an unaccepted signature, a pending state, a user cancel, and an OK result with a null list.
     * Each yields its own toast, and none of them sets the service's sync flag.
     */
    @Test
    public void purchaseResultsGrantNothingWithoutAValidSignature() throws Exception {
        MainActivity activity = AppTestSupport.start();
        BudgetService service = BudgetServiceFactory.createService();
        GooglePlayBilling billing = new GooglePlayBilling(activity, service, new SettingsStore(activity));
        billing.connect();

        // State 0 is a completed purchase, yet it is reported as invalid because its fixed
        // signature is not accepted.
        billing.onPurchasesUpdated(ok(), purchase(0));
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(ok(), purchase(4));
        assertEquals("Purchase is Pending. Please complete Transaction", ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        // An OK code with a null purchase list ends in the generic error toast, whose text ends in
        // a space.
        billing.onPurchasesUpdated(ok(), null);
        assertEquals("Error ", ShadowToast.getTextOfLatestToast());

        assertFalse(service.isSynced());
    }

    /**
     * Covers both sides of the on-resume purchase re-check. A non-premium start keeps running
     * unchanged. A premium start whose re-check is due loses premium and restarts.
     */
    @Test
    public void resumeRechecksThePurchaseAndWithNonePremiumIsOff() throws Exception {
        // Not premium: the re-check finds nothing and changes nothing.
        MainActivity activity = AppTestSupport.start();
        assertFalse(activity.isFinishing());
        assertFalse(BudgetServiceFactory.createService().isSynced());

        // Premium granted but the re-check due (more than 10 resumes): revoked and restarted.
        StartUpJobsTest.grantPremium();
        // 20 is past the resume limit, while grantPremium itself leaves the counter at 0. Setting
        // it afterwards is what makes the next start run the re-check.
        SettingsStore.setOnResumeCounter(20);
        MainActivity premium = AppTestSupport.start();
        assertFalse(BudgetServiceFactory.createService().isSynced());
        MainActivity next = StartUpJobsTest.restarted(premium);
        // After the restart the drawer offers the buy entry 1000 again, which shows that premium
        // was taken away.
        assertTrue(drawerCodes(next).contains(1000));
    }

    /**
     * Answers the consent form from the drawer three times. Irrelevant ads clears personalized ads
     * and records consent, relevant ads sets it back, and both answers restart the app. The
     * learn-more link instead opens the privacy policy in a browser.
     */
    @Test
    public void adConsentFormStoresEachAnswerAndRestarts() {
        MainActivity activity = AppTestSupport.start();

        AppTestSupport.openFromDrawer(activity, 2000);
        assertEquals(AdConsentDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseShowIrrelevantAds).performClick();
        assertFalse(SettingsStore.isShowPersonalizedAds());
        assertTrue(SettingsStore.hasMadeAdConsent());
        // Each consent answer finishes the activity, so restarted must run before the drawer can
        // be used again.
        activity = StartUpJobsTest.restarted(activity);

        AppTestSupport.openFromDrawer(activity, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseShowRelevantAds).performClick();
        assertTrue(SettingsStore.isShowPersonalizedAds());
        activity = StartUpJobsTest.restarted(activity);

        AppTestSupport.openFromDrawer(activity, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLearnHowDataIsUsed).performClick();
        // The privacy link leaves the app as an ACTION_VIEW intent carrying the policy URL, read
        // from the old activity's started intents.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
    }

    /**
     * Without premium, the ad container holds exactly one child, an AdView. After grantPremium, a
     * new start leaves the container empty.
     */
    @Test
    public void bannerShowsForNonPremiumOnlyUsers() {
        MainActivity activity = AppTestSupport.start();
        LinearLayout container = activity.findViewById(R.id.llAdViewContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        StartUpJobsTest.grantPremium();
        MainActivity premium = AppTestSupport.start();
        assertEquals(0, ((LinearLayout) premium.findViewById(R.id.llAdViewContainer)).getChildCount());
    }

    @Test
    public void otherAppsAndRateAppSendTheStoreLinkOut() {
        MainActivity activity = AppTestSupport.start();
        // Both entries build the same store details link from the running package name.
        String storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        AppTestSupport.openFromDrawer(activity, 3000);
        // Entry 3000 wraps an ACTION_SEND intent in a chooser, so the link is in the inner
        // intent's EXTRA_TEXT and not in the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(storeLink, send.getStringExtra(Intent.EXTRA_TEXT));

        // Entry 7000 opens the same link directly as the data of an ACTION_VIEW intent.
        AppTestSupport.openFromDrawer(activity, 7000);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storeLink, rate.getDataString());
    }

    /**
     * Settles first so the menu DialogFragment exists under the given tag. It then clicks the
     * lstMenuItems row at position, with a null view and the position as id, and settles again so
     * whatever the click opens is in place. The tag must name a shown DialogFragment whose dialog
     * has that list, otherwise the casts or lookups fail.
     */
    private static void pickMenuItem(MainActivity activity, String tag, int position) {
        AppTestSupport.settle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        Dialog dialog = menu.getDialog();
        ListView items = dialog.findViewById(R.id.lstMenuItems);
        items.performItemClick(null, position, position);
        AppTestSupport.settle();
    }

    /**
     * Collects the id of every RankedLabel in the left drawer, in list order. Tests use the result
     * to see which entries the current premium state shows.
     */
    private static List<Integer> drawerCodes(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            codes.add(((RankedLabel) drawer.getAdapter().getItem(i)).getId());
        }
        return codes;
    }

    /**
     * An OK billing result with an empty debug message, for passing to onPurchasesUpdated.
     */
    private static BillingResult ok() {
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    /** A store purchase of the subscription; state 0 is purchased, 4 pending. */
    private static List<Purchase> purchase(int state) throws Exception {
        // Builds a single Purchase from JSON holding the yearly_subscription product, the given
        // purchaseState and a fixed token. Its fixed signature string is one the billing code
        // rejects, as the invalid-purchase toast shows.
        return Collections.singletonList(new Purchase("{\"productId\":\"yearly_subscription\",\"purchaseState\":"
                + state + ",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl"));
    }
}
