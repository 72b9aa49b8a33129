// Stand-in for Play Billing 3.x com.android.billingclient.api.ConsumeParams.
package com.android.billingclient.api;

public class ConsumeParams {
    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Drops the token, which the real builder keeps.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams();
        }
    }
}
