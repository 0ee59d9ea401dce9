// Stand-in for the Play Billing client 2.x/3.x (served versions lack Purchase.getSku()): only what app.billing calls.
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (the served versions lack Purchase.getSku()).
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
