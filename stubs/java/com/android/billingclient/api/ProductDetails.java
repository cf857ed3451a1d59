/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), whose real client
 * only answers "Billing service unavailable on device" where no Play Store runs. Just the members
 * that ApplicationPlayPurchaseActivity calls; see BillingClient.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return "Title of " + productId;
    }

    public String getDescription() {
        return "Description of " + productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "Price of " + productId;
        }
    }
}
