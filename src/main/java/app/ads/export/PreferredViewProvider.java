/*
 * Chooses the fragment to open at start from the stored preferred view. When that view is one of
 * the premium ids and the premium feature is not enabled, it stores 2100 instead. It then shows
 * TrialEndedDialog with the listener from setListener, so the fragment returned is the day
 * overview.
 */
package app.ads.export;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.dialogs.TrialEndedDialog;
import app.features.FeatureKeys;
import app.settings.SettingsStore;
import app.ui.callback.ConfirmListener;

import java.util.HashMap;
import java.util.Map;

public class PreferredViewProvider {

    private Context context;
    private ConfirmListener listener;

    public PreferredViewProvider(Context context) {
        this.context = context;
    }

    public static boolean isFeatureEnabled(boolean premiumFeaturesUnlocked) {
        try {
            // Returns true whatever the argument when SettingsStore.isAlwaysTrue() returns true.
            // Any exception from that call is rethrown as a RuntimeException carrying the stack
            // trace text.
            return SettingsStore.isAlwaysTrue() || premiumFeaturesUnlocked;
        } catch (Exception ex) {
            throw new RuntimeException(Log.getStackTraceString(ex));
        }
    }

    private Map buildFeatureMap(boolean premiumFeaturesUnlocked) {
        Map featuresActiveStatus = new HashMap();
        featuresActiveStatus.put(FeatureKeys.PREMIUM_FEATURE, isFeatureEnabled(premiumFeaturesUnlocked));
        return featuresActiveStatus;
    }

    // True when the preferred view needs the premium feature and it is not enabled
    private boolean shouldShowPremiumDialog(Map<String, Boolean> featuresActiveStatus, int preferredView) {
        boolean isPremiumFeatureActive = (preferredView == 1600)
                || (preferredView == 9000)
                || (preferredView == 300)
                || (preferredView == 800)
                || (preferredView == 900);
        // The map always holds PREMIUM_FEATURE from buildFeatureMap, so unboxing the Boolean never
        // meets a missing key. Example: preferredView 9000 with the feature off gives true, and
        // 200 gives false whatever the feature.
        return (isPremiumFeatureActive && !featuresActiveStatus.get(FeatureKeys.PREMIUM_FEATURE));
    }

    public Fragment getPreferredFragment(boolean premiumFeaturesUnlocked) {
        Map featuresActiveStatus = buildFeatureMap(premiumFeaturesUnlocked);
        int preferredView = SettingsStore.getPreferredView();
        if (shouldShowPremiumDialog(featuresActiveStatus, preferredView)) {
            SettingsStore.setPreferredView(2100);
            TrialEndedDialog trialDialog = new TrialEndedDialog(context);
            trialDialog.setCallback(listener);
            trialDialog.show();
        }
        return FragmentNavigator.createPreferredViewFragment();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

}
