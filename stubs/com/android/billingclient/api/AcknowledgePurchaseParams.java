// Stand-in for the Play Billing client 2.x/3.x (served versions lack Purchase.getSku()): only what app.billing calls.
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (the served versions lack Purchase.getSku()).
 */
public class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
