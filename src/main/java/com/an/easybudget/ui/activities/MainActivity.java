/*
 * Hosts the budget app's single content frame and decides what the user sees at start. onCreate
 * builds the shared helpers: settings store, fragment navigator, budget service, drawer controller
 * and billing. On the first run it also seeds default item types and categories. On a fresh start
 * it shows the terms dialog or calls routeStartScreen, which picks exactly one of ad consent, a
 * dialog or the preferred view. Drawer picks reach onItemClick as numeric menu codes and become
 * fragment switches, dialogs, backup actions or rewarded video ads. Premium state from billing
 * gates banners, the detailed calendar and menu contents, and an unlock restarts the activity
 * through onReload.
 */
package com.an.easybudget.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.GooglePlayBilling;
import app.billing.PremiumBilling;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.country.CountryFactory;
import app.country.LanguageResolver;
import app.budget.core.locale.country.LocaleWrapper;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.ui.adapter.NavigationAdapter;
import app.ui.calendar.AdvancedEventFragment;
import app.ui.calendar.CategoriesInPeriodFragment;
import app.ui.calendar.CalendarMonthFragment;
import app.ui.calendar.CalendarMonthFragment2;
import app.ui.calendar.CustomPeriodsFragment;
import app.ui.calendar.DayOverviewFragment;
import app.ui.calendar.EventsInPeriodFragment;
import app.ui.calendar.MonthCalendarFragment;
import app.ui.calendar.MonthViewFragment;
import app.ui.calendar.RecurrentEventFragment;
import app.ui.calendar.SettingsFragment;
import app.ui.calendar.SimpleEventFragment;
import app.ui.callback.ConfirmListener;
import app.ui.callback.DateListener;
import app.ui.callback.DismissListener;
import app.ui.callback.FragmentListener;
import app.ui.callback.ReloadListener;
import app.ui.grouping.PeriodGrouping;
import app.ui.dialog.CategoryDialog;
import app.ui.dialog.DatePickerLauncher;
import app.dialogs.HelpInstructionDialog;
import app.dialogs.NewFunctionsDialog;
import app.dialogs.PremiumFunctionsDialog;
import app.dialogs.PremiumVersionDialog;
import app.dialogs.TermsOfServiceDialog;
import app.dialogs.WhyBuyPremiumDialog;
import app.ads.export.ActivityResults;
import app.ads.export.AdBannerHelper;
import app.ads.export.AdRequests;
import app.ads.export.ConsentManager;
import app.ads.export.DrawerController;
import app.ads.export.EventLauncher;
import app.budget.core.ui.helper.ExternalActions;
import app.ads.export.FileActions;
import app.ads.export.FragmentNavigator;
import app.ads.export.MenuBuilder;
import app.ads.export.PreferredViewProvider;
import app.ads.export.UnlockRewardListener;
import app.ui.model.RankedLabel;
import app.calendar.view2.DateUtils;

import com.an.easybudget.sl.dto.VItemType;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements many callback interfaces so that the drawer list, billing, dialogs, popup menus and
 * fragments can all report back to this one instance, which registers itself as the listener in
 * each place.
 */
public class MainActivity extends MainActivity2 implements AdapterView.OnItemClickListener,
        PremiumBilling.UnlockListener, DateListener, FragmentListener, View.OnClickListener,
        ConfirmListener, ReloadListener, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = MainActivity.class.getName();

    /**
     * Menu code of the last drawer pick; it is set before the action runs so the reward listener
     * built in setUpRewardedVideoAd can receive it.
     */
    private int selectedAction;
    /**
     * Null until initialize creates it; the first-run seeding and initBilling both need it, so it
     * is created before either runs.
     */
    private BudgetService budgetService = null;
    /**
     * Created in initBilling; isPremium and every paywall check read through it, so nothing that
     * asks for premium state may run before initialize.
     */
    private PremiumBilling billing;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Created at most once by initNavigator; every fragment switch, removal and back navigation
     * goes through this one instance.
     */
    private FragmentNavigator navigator;
    private DrawerController drawerController;
    private SettingsStore settingsStore;
    /**
     * Stays null until setUpRewardedVideoAd first succeeds; while non-null, no new instance or
     * listener is made. onDestroy clears it.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Built lazily by initConsentManager, so the consent form and the consent request share one
     * manager and one listener registration.
     */
    private ConsentManager consentManager;
    private PreferredViewProvider preferredViewProvider;

    /**
     * Handed to AdBannerHelper.loadBanner and, when non-null, paused, resumed and destroyed
     * together with the activity.
     */
    private AdView adView;

    /**
     * Removes every event editor fragment first, so at most one of the three event screens is
     * held. Each call then uses a fresh EventLauncher.
     */
    private void openSimpleEvent() {
        removeEventFragments();
        new EventLauncher(this, getSupportFragmentManager(), this).openSimpleEvent();
    }

    public void openAdvancedEvent() {
        removeEventFragments();
        new EventLauncher(this, getSupportFragmentManager(), this).openAdvancedEvent();
    }

    private void openRecurrentEvent() {
        removeEventFragments();
        new EventLauncher(this, getSupportFragmentManager(), this).openRecurrentEvent();
    }

    private ImageButton getSearchButton() {
        return findViewById(R.id.btnSearch);
    }

    private ImageButton getSettingsButton() {
        return findViewById(R.id.btnSettingsMenu);
    }

    private LinearLayout getAdContainer() {
        return findViewById(R.id.llAdViewContainer);
    }

    private ListView getDrawerList() {
        return findViewById(R.id.left_drawer);
    }

    private ImageButton getSubMenuButton() {
        return findViewById(R.id.btnSubMenu);
    }

    /**
     * The adapter's rows come from menuItems, which depend on premium and unlock state;
     * refreshDrawer rebuilds the same adapter when those change.
     */
    private void setupNavigation() {
        drawerController.setupDrawer();
        getDrawerList().setOnItemClickListener(this);

        NavigationAdapter navigationAdapter = new NavigationAdapter(this, menuItems());
        getDrawerList().setAdapter(navigationAdapter);
    }

    /**
     * True only when the FRAGMENT_NAME extra equals AdvancedEventFragment's simple name. A missing
     * extra gives null and so false. onSaveInstanceState writes the same key into the saved-state
     * bundle.
     */
    private boolean isPremiumFragmentIntent(Intent intent) {
        String fragmentName = intent.getStringExtra("FRAGMENT_NAME");
        return fragmentName != null && fragmentName.equals(AdvancedEventFragment.class.getSimpleName());
    }

    private void removeOtherFragments(String fragmentTag) {
        navigator.removeFragmentsExcept(fragmentTag);
    }

    /**
     * Passes whatever fragment currently occupies flContent, which is null when the frame is
     * empty, so the picker launcher can relate to the visible screen.
     */
    private void openDatePicker() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.flContent);
        new DatePickerLauncher().show(fragmentManager, current);
    }

    private void closeDrawer() {
        drawerController.closeDrawer(getDrawerList());
    }

    @Override
    public void openDrawer() {
        drawerController.openDrawer(Gravity.START);
    }

    /**
     * The premium flag is passed along so the helper can decide whether a banner belongs in the
     * container at all.
     */
    private void loadBannerAd() {
        AdBannerHelper.loadBanner(this, adView, isPremium(), getAdContainer());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerController.syncDrawerState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerController.onConfigurationChanged(newConfig);
    }

    /**
     * Both paths end in startRouting; with the terms dialog, routing waits until that dialog's
     * dismiss callback fires.
     */
    private void showInitialDialog() {
        if (SettingsStore.isShowCreatorNotResponsibleInfo()) {
            showTermsDialog();
        } else {
            startRouting();
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK clears the flag and restarts
     * through onReload; the new instance routes again and this branch is then skipped, falling to
     * the next matching one.
     */
    private void showExploreDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(getResources().getString(R.string.explore_the_app));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.goto_the_menu_and_explore_more_options))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SettingsStore.setShowGotoMenuDialog(false);
                        onReload();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Routing is deferred to the dismiss callback, so the start screen is chosen only after the
     * terms are closed.
     */
    private void showTermsDialog() {
        TermsOfServiceDialog termsDialog = new TermsOfServiceDialog(this);
        termsDialog.setListener(this);
        termsDialog.setTermsCallback(new DismissListener() {
            public void onDismissed() {
                startRouting();
            }
        });
        termsDialog.setUp();
        termsDialog.show();

    }

    /**
     * Idempotent: a second call keeps the existing navigator and its fragment bookkeeping.
     */
    private void initNavigator() {
        if (navigator == null) {
            navigator = new FragmentNavigator(getSupportFragmentManager(), this);
        }
    }

    /**
     * Order matters here. settingsStore and budgetService must exist before initBilling, which
     * takes both. drawerController must exist before setupNavigation. Billing must exist before
     * setupNavigation and the unlock check, because both ask isPremium.
     */
    private void initialize() {
        settingsStore = new SettingsStore(this);
        initNavigator();

        budgetService = BudgetServiceFactory.createService();
        drawerController = new DrawerController(this);

        // First-run block: default item types are created, then default categories, then the
        // country setup. The flag is set last, so the block repeats on a later start if an earlier
        // step throws.
        if (!SettingsStore.isAppInitialized(this)) {
            clearBudgetCache();
            reloadBudget();
            CountryFactory.forCountryIso(SettingsStore.getUnsetValue()).initialize(this);
            SettingsStore.setAppInitialized(this);
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

        initBilling();
        setupNavigation();
        bindButtons();
        unlockDetailedCalendarIfPremium();
    }

    /**
     * Called from onResume after super, so a paywall-state user gets purchases restored on every
     * return to the activity.
     */
    private void restorePurchasesIfNeeded() {
        if (shouldShowPaywall()) {
            billing.restorePurchases();
        }
    }

    /**
     * The drawer code of the chosen row is saved as the preferred view, so later starts open the
     * same screen through showPreferredView.
     */
    private void openOverlappingMonth(RankedLabel label) {
        openFragment(FragmentNavigator.newMonthPlusOverlappingDayFragment());
        SettingsStore.setPreferredView(label.getId());
    }

    /**
     * While the calendar is locked, nothing is opened and a rewarded video is offered instead.
     */
    private void openDetailedCalendar(RankedLabel label) {
        if (SettingsStore.isDetailedCalendarMonthViewUnlocked(this)) {
            openFragment(FragmentNavigator.newDetailedViewFragment());
            SettingsStore.setPreferredView(label.getId());
        } else {
            showRewardedVideoAd();
        }
    }

    /**
     * Removes all three event fragment kinds by their simple-name tags; removing a tag that is not
     * present is part of the normal path.
     */
    private void removeEventFragments() {
        navigator.removeFragment(SimpleEventFragment.class.getSimpleName());
        navigator.removeFragment(RecurrentEventFragment.class.getSimpleName());
        navigator.removeFragment(AdvancedEventFragment.class.getSimpleName());
    }

    /**
     * Only ever sets the unlock to true. A user who stops being premium keeps the unlock already
     * stored.
     */
    private void unlockDetailedCalendarIfPremium() {
        if (isPremium()) {
            SettingsStore.setDetailedCalendarMonthViewUnlocked(true);
        }
    }

    private void showAdConsent() {
        initConsentManager();
        consentManager.showAdConsentForm();
    }

    private void requestConsent() {
        initConsentManager();
        consentManager.requestConsent();
    }

    private boolean shouldShowPaywall() {
        return billing.shouldShowPaywall();
    }

    private boolean shouldShowGotoMenu() {
        return SettingsStore.isShowGotoMenuDialog();
    }

    private boolean shouldShowNewFunctions() {
        return SettingsStore.isShowNewFunctionsDialog();
    }

    private boolean shouldShowAllPremiumFree() {
        return SettingsStore.isShowAllPremiumFreeDialog();
    }

    /**
     * Mutually exclusive with shouldShowYouHavePremium through the premium test; at most one of
     * the two can be true at a time.
     */
    private boolean shouldShowWhyBuyPremium() {
        return !billing.isPremium() && SettingsStore.isShowWhyBuyPremiumDialog();
    }

    private boolean shouldShowYouHavePremium() {
        return billing.isPremium() && SettingsStore.isShowYouHavePremiumDialog();
    }

    /**
     * Registers this activity as both consent listener and ad listener on the single lazily
     * created manager.
     */
    private void initConsentManager() {
        if (consentManager == null) {
            this.consentManager = new ConsentManager(this);
            this.consentManager.setConsentListener(this);
            consentManager.setAdListener(this);
        }
    }

    /**
     * Reads the stored count and writes it back plus one; for example a stored 4 becomes 5 on this
     * resume.
     */
    private void incrementResumeCounter() {
        SettingsStore.setOnResumeCounter(settingsStore.getCount() + 1);
        Log.e(TAG, "Counter" + settingsStore.getCount());
    }

    /**
     * Creates the default item categories. Any exception is handed to ErrorLogger.logAndThrow
     * rather than being handled here.
     */
    private void reloadBudget() {
        try {
            budgetService.createDefaultItemCategories();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Creates the default item types; initialize calls this before reloadBudget on the first run.
     */
    private void clearBudgetCache() {
        try {
            budgetService.createDefaultItemTypes();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }

    }

    private void bindButtons() {
        getSettingsButton().setOnClickListener(this);
        getSearchButton().setOnClickListener(this);
        getSubMenuButton().setOnClickListener(this);
    }

    /**
     * connect starts before the presenter and unlock listener are attached. onUnlocked is the
     * callback that reacts to a completed unlock.
     */
    private void initBilling() {
        billing = new GooglePlayBilling(this, budgetService, settingsStore);
        billing.connect();
        billing.setPresenter(this);
        billing.setUnlockListener(this);
    }

    @Override
    public void onReload() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public boolean isPremium() {
        return billing.isPremium();
    }

    @Override
    public void onUnlocked() {
        unlockDetailedCalendarIfPremium();
        this.onReload();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleWrapper.wrap(context, new LanguageResolver().getLanguage(context)));
    }

    private void loadRewardedVideoAd() {
        AdRequests.loadRewardedVideoAd(rewardedVideoAd);
    }

    /**
     * selectedAction is copied into the listener when it is built. A new instance is only made
     * while rewardedVideoAd is null, so later menu picks do not reach an existing listener.
     */
    private void setUpRewardedVideoAd() {
        if (canLoadAds()) {
            // Use an activity context to get the rewarded video instance.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new UnlockRewardListener(this, selectedAction));
            loadRewardedVideoAd();
        }
    }

    /**
     * At most one rewarded video instance per activity, and none at all for premium users.
     */
    private boolean canLoadAds() {
        return rewardedVideoAd == null && !isPremium();
    }

    /**
     * setUpRewardedVideoAd is a no-op once an instance exists. If the video has not finished
     * loading, a new load is started and the user is asked to try again.
     */
    private void showRewardedVideoAd() {
        setUpRewardedVideoAd();
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            loadRewardedVideoAd();
            Toast.makeText(this, R.string.please_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfirmed() {
        startPurchaseFlow();
    }

    /**
     * Logs the buy-press analytics event before billing starts. The unlock listener is set again
     * so a completed purchase still reaches onUnlocked.
     */
    protected void startPurchaseFlow() {
        Bundle bundle = new Bundle();
        bundle.putString("did_press", "yes");
        firebaseAnalytics.logEvent("pressed_buy_subscription", bundle);
        billing.setUnlockListener(this);
        billing.startPurchase();
    }

    @Override
    public void onDateChanged(Date date) {
        AppState.selectedDate = date;
        Log.d(TAG, "Date set: " + DateUtils.formatDate(AppState.selectedDate));
    }

    /**
     * The branches are tested in order, and the first match wins, so only one screen or dialog is
     * shown per start. A deep link to the event editor beats everything else. A non-premium user
     * who has not yet given ad consent gets only the consent request, with no banner. The help,
     * premium-functions and new-functions dialogs also leave the banner unloaded.
     */
    public void routeStartScreen() {
        try {
            initAppState();

            if (isPremiumFragmentIntent(getIntent())) {
                loadBannerAd();
                showFragment(FragmentNavigator.createPreferredViewFragment());
            } else if (!isPremium() && !SettingsStore.hasMadeAdConsent()) {
                requestConsent();
            } else if (shouldShowGotoMenu()) {
                loadBannerAd();
                showExploreDialog();
            } else if (shouldShowWhyBuyPremium()) {
                loadBannerAd();
                showWhyBuyPremiumAtStart();
            } else if (shouldShowYouHavePremium()) {
                loadBannerAd();
                showPremiumVersionDialog();
            } else if (SettingsStore.isShowHelpInstructionDialog()) {
                showHelpInstructions();
            } else if (shouldShowAllPremiumFree()) {
                showPremiumFunctionsDialog();
            } else if (shouldShowNewFunctions()) {
                showNewFunctions();
            } else {
                loadBannerAd();
                showPreferredView();
            }

        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    @Override
    public void onFragmentRequested(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * The single entry point used by showInitialDialog and the terms dialog's dismiss callback.
     */
    public void startRouting() {
        this.routeStartScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        ActivityResults.onActivityResult(this, getSupportFragmentManager(), requestCode, resultCode, resultData);
    }

    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.btnSettingsMenu)) {
            openDrawer();
        } else if (v == findViewById(R.id.btnSearch)) {
            onSearchClicked();
        } else if (v == findViewById(R.id.btnSubMenu)) {
            showFragmentMenu(1, v);
        }
    }

    /**
     * The first matching fragment type handles the click. A fragment of any other type ignores the
     * submenu button.
     */
    private void showFragmentMenu(int target, View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);

        if (fragment instanceof CalendarMonthFragment2) {
            ((CalendarMonthFragment2) fragment).onSubMenuClicked(target, v);
        } else if (fragment instanceof CalendarMonthFragment) {
            ((CalendarMonthFragment) fragment).onSubMenuClicked(target, v);
        } else if (fragment instanceof MonthCalendarFragment) {
            ((MonthCalendarFragment) fragment).onSubMenuClicked(target, v);
        } else if (fragment instanceof MonthViewFragment) {
            ((MonthViewFragment) fragment).onSubMenuClicked(target, v);
        } else if (fragment instanceof AdvancedEventFragment) {
            ((AdvancedEventFragment) fragment).onSubMenuClicked(target, v);
        }

    }

    private void onSearchClicked() {
        openDatePicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initialize();
        if (savedInstanceState == null) {
            showInitialDialog();
        }
    }

    /**
     * Ad objects are released before super.onDestroy. rewardedVideoAd is set to null so that no
     * reference to it is left.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled per fragment in onKeyDown
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RankedLabel selection = menuItems().get(position);
        selectedAction = selection.getId();

        // Codes that open a fragment rely on openFragment to close the drawer. Dialogs, backup
        // actions, ads and links close it explicitly first. Codes 100, 1400, 1500, 1600, 2100 and
        // 9000 also save themselves as the preferred view.
        switch (selection.getId()) {
            case 100:
                openFragment(FragmentNavigator.newOverviewFragment());
                SettingsStore.setPreferredView(selection.getId());
                break;

            case 200:
                // openDetailedCalendar stores the preferred view only once the view is unlocked
                openDetailedCalendar(selection);
                break;

            case 400:
                openFragment(new SettingsFragment());
                break;

            case 500:
                closeDrawer();
                shareBackup();
                break;

            case 600:
                closeDrawer();
                pickBackupFile();
                break;

            case 700:
                closeDrawer();
                openDatePicker();
                break;

            case 1000:
                closeDrawer();
                startPurchaseFlow();
                break;

            case 1100:
                closeDrawer();
                showWhyBuyPremium();
                break;

            case 1200:
                closeDrawer();
                showPremiumVersionDialog();
                break;

            case 1400:
                openFragment(FragmentNavigator.newEventsInPeriodFragment());
                SettingsStore.setPreferredView(selection.getId());
                break;

            case 1500:
                openFragment(FragmentNavigator.newCategoriesFragment());
                SettingsStore.setPreferredView(selection.getId());
                break;

            case 1600:
                openFragment(FragmentNavigator.newMonthPlusDayOverviewFragment());
                SettingsStore.setPreferredView(selection.getId());
                break;

            case 1700:
                openFragment(new CustomPeriodsFragment());
                break;

            case 1800:
                openCustomPeriod();
                break;

            case 1900:
                closeDrawer();
                showRewardedVideoFromMenu(selection);
                break;

            case 2000:
                closeDrawer();
                showAdConsent();
                break;

            case 2100:
                openFragment(FragmentNavigator.newDayOverviewFragment());
                SettingsStore.setPreferredView(selection.getId());
                break;

            case 3000:
                closeDrawer();
                openChooserFromMenu();
                break;

            case 7000:
                closeDrawer();
                openLinkFromMenu();
                break;

            case 8000:
                closeDrawer();
                showHelpInstructions();
                break;

            case 9000:
                openOverlappingMonth(selection);
                break;

            // Unknown codes are ignored and leave the drawer open.
            default:
                break;
        }
    }

    /**
     * An empty stored value shows a hint and opens nothing. For the two fragment names, only the
     * name and the two dates are used. The item-type chart reads parts[3] and parts[4]; both
     * balance charts read only parts[4]. Any other name throws a RuntimeException.
     */
    private void openCustomPeriod() {
        // Stored as name:from:to, charts also carry :itemType:interval
        String key = SettingsStore.getLatestCustomPeriodData();
        if (key.equals("")) {
            Toast.makeText(this, AppUtils.getResourceString(R.string.you_must_first_choose_a_custom_period), Toast.LENGTH_LONG).show();
            return;
        }
        String[] parts = key.split(":");

        String name = parts[0];
        Date from = DateUtils.parseDate(parts[1]);
        Date to = DateUtils.parseDate(parts[2]);

        if (name.equals(EventsInPeriodFragment.class.getSimpleName())) {
            openFragment(createEventsInPeriodFragment(from, to));
        } else if (name.equals(CategoriesInPeriodFragment.class.getSimpleName())) {
            openFragment(createCategoriesInPeriodFragment(from, to));
        } else if (name.equals(LineChartByItemTypeActivity.class.getSimpleName())) {
            String itemTypeStr = parts[3];
            String intervalStr = parts[4];
            openItemTypeChart(from, to, VItemType.Type.valueOf(itemTypeStr), PeriodGrouping.valueOf(intervalStr));
        } else if (name.equals(LineChartByBalanceActivity.class.getSimpleName())) {
            String intervalStr = parts[4];
            openBalanceChart(from, to, PeriodGrouping.valueOf(intervalStr));
        } else if (name.equals(LineChartByAccountBalanceActivity.class.getSimpleName())) {
            String intervalStr = parts[4];
            openAccountBalanceChart(from, to, PeriodGrouping.valueOf(intervalStr));
        } else {
            throw new RuntimeException("Is not implemented");
        }
    }

    /**
     * Dates go in as Serializable extras, and the interval as its enum name, which the chart
     * activity can turn back with PeriodGrouping.valueOf.
     */
    private void openAccountBalanceChart(Date from, Date to, PeriodGrouping interval) {
        Intent intent = new Intent(this, LineChartByAccountBalanceActivity.class);
        intent.putExtra("START_DATE", from);
        intent.putExtra("TO_DATE", to);
        intent.putExtra("CHART_INTERVAL", interval.toString());
        this.startActivity(intent);
    }

    private void openBalanceChart(Date from, Date to, PeriodGrouping interval) {
        Intent intent = new Intent(this, LineChartByBalanceActivity.class);
        intent.putExtra("START_DATE", from);
        intent.putExtra("TO_DATE", to);
        intent.putExtra("CHART_INTERVAL", interval.toString());
        this.startActivity(intent);
    }

    /**
     * The fragment receives its range through its arguments bundle under START_DATE and TO_DATE,
     * the same keys the chart intents use.
     */
    private Fragment createEventsInPeriodFragment(Date from, Date to) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("START_DATE", from);
        bundle.putSerializable("TO_DATE", to);
        EventsInPeriodFragment fragment = new EventsInPeriodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment createCategoriesInPeriodFragment(Date from, Date to) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("START_DATE", from);
        bundle.putSerializable("TO_DATE", to);
        CategoriesInPeriodFragment fragment = new CategoriesInPeriodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openItemTypeChart(Date from, Date to, VItemType.Type type, PeriodGrouping interval) {
        Intent intent = new Intent(this, LineChartByItemTypeActivity.class);
        intent.putExtra("ITEM_TYPE", type.toString());
        intent.putExtra("START_DATE", from);
        intent.putExtra("TO_DATE", to);
        intent.putExtra("CHART_INTERVAL", interval.toString());
        this.startActivity(intent);
    }

    /**
     * Delegates straight to showRewardedVideoAd; the reward listener learns which action was
     * picked from selectedAction.
     */
    private void showRewardedVideoFromMenu(RankedLabel selection) {
        showRewardedVideoAd();
    }

    private void shareBackup() {
        FileActions.shareBackup(this);
    }

    private void pickBackupFile() {
        FileActions.pickBackupFile(this);
    }

    /**
     * Each dialog helper follows the same order: create it, set this activity as its listener,
     * call setUp, then show it.
     */
    private void showHelpInstructions() {
        HelpInstructionDialog dialog = new HelpInstructionDialog(this);
        dialog.setListener(MainActivity.this);
        dialog.setUp();
        dialog.show();
    }

    private void showNewFunctions() {
        NewFunctionsDialog dialog = new NewFunctionsDialog(this);
        dialog.setListener(MainActivity.this);
        dialog.setUp();
        dialog.show();
    }

    private void showPremiumFunctionsDialog() {
        PremiumFunctionsDialog premiumFunctionsDialog = new PremiumFunctionsDialog(this);
        premiumFunctionsDialog.setListener(this);
        premiumFunctionsDialog.setUp();
        premiumFunctionsDialog.show();
    }

    private void showPremiumVersionDialog() {
        PremiumVersionDialog dialog = new PremiumVersionDialog(this);
        dialog.setListener(MainActivity.this);
        dialog.setUp();
        dialog.show();
    }

    private void showWhyBuyPremium() {
        WhyBuyPremiumDialog dialog = new WhyBuyPremiumDialog(this);
        dialog.setListener(MainActivity.this);
        dialog.setUp();
        dialog.show();
    }

    /**
     * The start-routing entry for the why-buy dialog; the drawer uses showWhyBuyPremium.
     */
    private void showWhyBuyPremiumAtStart() {
        WhyBuyPremiumDialog dialog = new WhyBuyPremiumDialog(this);
        dialog.setListener(MainActivity.this);
        dialog.setUp();
        dialog.show();
    }

    /**
     * The provider is created once and reused. The premium flag is passed on each call, so a
     * change in premium state picks a matching fragment.
     */
    private void showPreferredView() {
        if (preferredViewProvider == null) {
            preferredViewProvider = new PreferredViewProvider(this);
            preferredViewProvider.setListener(this);
        }

        showFragment(preferredViewProvider.getPreferredFragment(isPremium()));
    }

    private void openChooserFromMenu() {
        ExternalActions.openChooser(this);
    }

    private void openLinkFromMenu() {
        ExternalActions.openLink(this);
    }

    /**
     * Resets the shared selected date to the current time before any start screen is chosen.
     */
    private void initAppState() {
        AppState.selectedDate = AppUtils.now();
    }

    /**
     * Builds a fresh list on each call from the premium state, the feature switch and the calendar
     * unlock, so the rows always reflect the current settings.
     */
    private ArrayList<RankedLabel> menuItems() {
        return MenuBuilder.buildMenuItems(
                this,
                isPremium(),
                PreferredViewProvider.isFeatureEnabled(isPremium()),
                SettingsStore.isDetailedCalendarMonthViewUnlocked(this)
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.flContent);

        if (f instanceof DayOverviewFragment) {
            ((DayOverviewFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof EventsInPeriodFragment) {
            ((EventsInPeriodFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof CategoriesInPeriodFragment) {
            ((CategoriesInPeriodFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof SettingsFragment) {
            ((SettingsFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof CalendarMonthFragment2) {
            ((CalendarMonthFragment2) f).onBackKey(keyCode, event);
        } else if (f instanceof AdvancedEventFragment) {
            ((AdvancedEventFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof CategoryDialog) {
            ((CategoryDialog) f).handleBackKey(keyCode, event);
        } else if (f instanceof MonthViewFragment) {
            ((MonthViewFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof SimpleEventFragment) {
            ((SimpleEventFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof RecurrentEventFragment) {
            ((RecurrentEventFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof CustomPeriodsFragment) {
            ((CustomPeriodsFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof CalendarMonthFragment) {
            ((CalendarMonthFragment) f).onBackKey(keyCode, event);
        } else if (f instanceof MonthCalendarFragment) {
            ((MonthCalendarFragment) f).onBackKey(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                openSimpleEvent();
                return true;
            case 2:
                openRecurrentEvent();
                return true;
            case 3:
                openAdvancedEvent();
                return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isPremiumFragmentIntent(intent)) {
            openFragment(FragmentNavigator.createPreferredViewFragment());
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(MainActivity.this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        incrementResumeCounter();
        if (!isPremium() && SettingsStore.hasMadeAdConsent()) {
            loadBannerAd();
        }

        if (adView != null) {
            adView.resume();
        }

        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(MainActivity.this);
        }

        super.onResume();
        restorePurchasesIfNeeded();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (f instanceof AdvancedEventFragment) {
            ((AdvancedEventFragment) f).onSaveInstanceState(outState);
        }

        outState.putString("FRAGMENT_NAME", AdvancedEventFragment.class.getSimpleName());
    }

    @Override
    public void navigateBack() {
        navigator.onBackPressed();
    }

    @Override
    public void openFragment(Fragment fragment) {
        removeOtherFragments(fragment.getClass().getSimpleName());
        drawerController.scheduleFragmentSwitch(fragment, this);
        closeDrawer();
    }

    @Override
    public void setSearchVisibility(int visibility) {
        getSearchButton().setVisibility(visibility);
    }

    @Override
    public void setSubMenuVisibility(int visibility) {
        getSubMenuButton().setVisibility(visibility);
    }

    @Override
    public void showFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment", FragmentNavigator.fragmentTag(fragment));
        firebaseAnalytics.logEvent("switch_fragment", bundle);
        navigator.navigateTo(fragment);
    }

    @Override
    public void refreshDrawer() {
        getDrawerList().setAdapter(null);
        NavigationAdapter navigationAdapter = new NavigationAdapter(MainActivity.this, menuItems());
        getDrawerList().setAdapter(navigationAdapter);
    }

}
