package app.ads.export;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import app.settings.SettingsStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Builds the ad requests, honouring the user's choice of non-personalized ads.
 */
public class AdRequests {

    private static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!SettingsStore.isShowPersonalizedAds()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Height in pixels of a smart banner on this screen: 32 dp up to 400 dp screen height, 50 dp
     * up to 720 dp, 90 dp above.
     */
    public static int getAdHeightForScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp;
        if (screenHeightDp <= 400) {
            heightDp = 32;
        } else if (screenHeightDp <= 720) {
            heightDp = 50;
        } else {
            heightDp = 90;
        }
        return Math.round(heightDp * metrics.density);
    }

    /**
     * The layout holds only this banner afterwards.
     */
    public static void showBannerAd(AdView adView, LinearLayout layout) {
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(buildRequest());
    }

    /**
     * The size was fixed when the view was built, so this places and loads it like any banner.
     */
    public static void showAdaptiveBanner(AdView adView, LinearLayout layout) {
        showBannerAd(adView, layout);
    }

    /**
     * Loads the rewarded video; it is shown later, once isLoaded reports true.
     */
    public static void loadRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        rewardedVideoAd.loadAd(AdUnitIds.rewardedVideoAdUnitId(), buildRequest());
    }
}
