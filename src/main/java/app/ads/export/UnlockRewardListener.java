/*
 * Reacts to a rewarded video: onRewarded runs the action fixed at construction, and every other ad
 * callback does nothing. Id 200 unlocks the detailed month view, opens it and makes it the
 * preferred view. Id 1900 extends the trial, and any other id only refreshes the drawer.
 */
package app.ads.export;

import android.widget.Toast;

import app.settings.AppUtils;
import app.calendar.view2.DateUtils;
import app.settings.SettingsStore;

import com.an.easybudget.ui.activities.MainActivity2;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nerenaapps.easybudget.R;

import java.util.Date;

public class UnlockRewardListener implements RewardedVideoAdListener {
    private final MainActivity2 activity;
    /**
     * A view or action id that handleAction compares against 200 and 1900.
     */
    private final int action;

    public UnlockRewardListener(MainActivity2 activity, int preferredViewId) {
        this.activity = activity;
        this.action = preferredViewId;
    }

    private void extendEvaluation() {
        Date oldDate = SettingsStore.getTrialPeriodEndDate();
        // The three days are added to the stored end date, not to today, so an end date more than
        // three days past stays past. Example: an end date ten days ago becomes seven days ago.
        Date date = DateUtils.addDays(
                oldDate,
                3);
        SettingsStore.setTrialPeriodEndDate(date);
        Toast.makeText(activity, AppUtils.getResourceString(R.string.evalution_period_expires) + " " + DateUtils.formatDate(date),
                Toast.LENGTH_LONG).show();
    }

    private void handleAction() {
        switch (action) {
            case 200:
                SettingsStore.setDetailedCalendarMonthViewUnlocked(true);
                activity.openFragment(FragmentNavigator.newDetailedViewFragment());
                showUnlockedToast();
                SettingsStore.setPreferredView(this.action);
                break;
            case 1900:
                extendEvaluation();
                break;
        }
        // Runs for every action id, matched or not.
        activity.refreshDrawer();
    }

    private void showUnlockedToast() {
        Toast.makeText(activity, AppUtils.getResourceString(R.string.the_feature_has_been_unlocked), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        handleAction();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
