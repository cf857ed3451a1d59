/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), whose real client
 * only answers "Billing service unavailable on device" where no Play Store runs. Just the members
 * that ApplicationPlayPurchaseActivity calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return productId;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
