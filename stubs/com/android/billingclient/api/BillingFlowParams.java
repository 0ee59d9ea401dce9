// Stand-in for the Play Billing client 2.x/3.x (served versions lack Purchase.getSku()): only what app.billing calls.
package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (the served versions lack Purchase.getSku()).
 */
public class BillingFlowParams {

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
