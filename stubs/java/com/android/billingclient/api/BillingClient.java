/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), whose real client
 * only answers "Billing service unavailable on device" where no Play Store runs. Just the members
 * that ApplicationPlayPurchaseActivity calls.
 *
 * It connects, and returns product details for the ids asked, with title, description and price
 * taken plainly from the id. It answers unpaid: a billing flow never pays, and only a test's own
 * call to markPurchased makes a product show up as purchased. Answers arrive on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** product id to its acknowledged state, for the products that a test marked purchased */
    private static final Map<String, Boolean> purchased = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the product counts as bought (not yet acknowledged) from now on. */
    public static synchronized void markPurchased(String productId) {
        purchased.put(productId, Boolean.FALSE);
    }

    /** For tests only: whether the purchase of a product that a test marked purchased was acknowledged. */
    public static synchronized boolean isAcknowledged(String productId) {
        return Boolean.TRUE.equals(purchased.get(productId));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    private int responseCode() {
        return connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        int code = responseCode();
        List<ProductDetails> details = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId));
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(code), details));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        int code = responseCode();
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Boolean> entry : purchased.entrySet()) {
                purchases.add(new Purchase(entry.getKey(), entry.getValue()));
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(code), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = responseCode();
        if (code == BillingResponseCode.OK) {
            // nobody pays here
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(code);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            if (purchased.containsKey(params.purchaseToken)) {
                purchased.put(params.purchaseToken, Boolean.TRUE);
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(responseCode())));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }
}
