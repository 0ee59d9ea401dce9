// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): only the members this project calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart (not served by Maven Central).
 */
public class ColorTemplate {

    /**
     * Android's holo blue (#33B5E5).
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
