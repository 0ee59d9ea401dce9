package app.features;

/**
 * Keys of the feature map built by PreferredViewProvider.
 */
public class FeatureKeys {

    public static final String PREMIUM_FEATURE = "PREMIUM_FEATURE";
}
