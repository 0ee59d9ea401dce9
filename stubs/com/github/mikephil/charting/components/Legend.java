// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): only the members this project calls.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by Maven Central). This stand-in draws no legend; only
 * the enabled flag is kept.
 */
public class Legend extends ComponentBase {
}
