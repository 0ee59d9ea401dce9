// Stand-in for the Play Billing client 2.x/3.x (served versions lack Purchase.getSku()): only what app.billing calls.
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (the served versions lack Purchase.getSku()).
 * The stand-in store offers no products, so nothing creates these outside tests.
 */
public class SkuDetails {

    private final String originalJson;

    public SkuDetails(String originalJson) {
        this.originalJson = originalJson;
    }
}
