/*
 * Fills a banner layout: loadBanner builds a smart-banner AdView when none is passed, then either
 * clears the layout or hands the view to AdRequests for an adaptive or a standard request, picked
 * by SettingsStore.isAlwaysFalse().
 */
package app.ads.export;

import android.app.Activity;
import android.widget.LinearLayout;

import app.settings.SettingsStore;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerHelper {

    private static void clearLayout(LinearLayout layout) {
        layout.removeAllViews();
    }


    public static void loadBanner(Activity activity, AdView adView, boolean hide, LinearLayout layout) {

        // The view built here lives only in this parameter and the caller's reference stays null,
        // so every call that passes null builds a new AdView.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AdUnitIds.bannerAdUnitId());
            adView.setMinimumHeight(AdRequests.getAdHeightForScreen(activity));
        }

        if (hide) {
            clearLayout(layout);
        } else if (SettingsStore.isAlwaysFalse()) {
            showSmartAd(adView, layout);
        } else {
            showStandardAd(adView, layout);
        }
    }

    private static void showStandardAd(AdView adView, LinearLayout layout) {
        AdRequests.showBannerAd(adView, layout);
    }

    private static void showSmartAd(AdView adView, LinearLayout layout) {
        AdRequests.showAdaptiveBanner(adView, layout);
    }
}
