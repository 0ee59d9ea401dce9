package app.ads.export;

/**
 * Ad unit ids. These are Google's published sample units, which always serve test ads; the
 * app's own units go here for a release.
 */
public class AdUnitIds {

    /**
     * The unit of the bottom banner.
     */
    public static String bannerAdUnitId() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    /**
     * The unit of the rewarded video that unlocks features.
     */
    public static String rewardedVideoAdUnitId() {
        return "ca-app-pub-3940256099942544/5224354917";
    }
}
