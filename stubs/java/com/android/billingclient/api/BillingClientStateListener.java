/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), whose real client
 * only answers "Billing service unavailable on device" where no Play Store runs. Just the members
 * that ApplicationPlayPurchaseActivity calls; see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
