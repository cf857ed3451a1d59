/*
 * Connects to the Play billing service and turns its product and purchase queries into the
 * ApplicationPurchaseInterface callbacks. setup must run first: it stores the product ids and
 * builds billingClient, which updatePurchases and purchase both use. updatePurchases fills
 * productDetailsList, and purchase searches that list, so a purchase starts only for a product
 * returned by an earlier successful update. A started purchase keeps its handler in
 * purchaseHandler until onPurchasesUpdated reports the result. Purchases seen in the PURCHASED
 * state are acknowledged unless they already are.
 */
package com.dalmelia.android;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationPlayPurchaseActivity extends ApplicationActivity
    implements ApplicationPurchaseInterface, PurchasesUpdatedListener {
  private static final String TAG = ApplicationPlayPurchaseActivity.class.getName();

  protected BillingClient billingClient;
  /**
   * Empty until setup runs, so updatePurchases called before setup would query an empty product
   * list.
   */
  protected String[] productIds = new String[0];
  /**
   * Replaced by each successful product-details query; purchase finds only the ids listed here.
   */
  protected List<ProductDetails> productDetailsList = new ArrayList<>();
  /**
   * Handler of the purchase in progress, set only while a launched billing flow awaits its result.
   */
  private PurchaseHandler purchaseHandler;

  @Override
  public void setup(Context context, String[] productIds, final SetupHandler setupHandler) {
    this.productIds = productIds;
    // The activity is its own listener, so purchase results arrive in onPurchasesUpdated.
    billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Ready only when setup finishes with OK; a later disconnect only logs and never calls the
        // handler again.
        setupHandler.isReady(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
      }

      @Override
      public void onBillingServiceDisconnected() {
        Log.w(TAG, "billing service disconnected");
      }
    });
  }

  @Override
  public void updatePurchases(final UpdatePurchasesHandler updatePurchasesHandler) {
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String productId : productIds) {
      products.add(QueryProductDetailsParams.Product.newBuilder()
          .setProductId(productId)
          .setProductType(BillingClient.ProductType.INAPP)
          .build());
    }
    // Two chained asynchronous queries, product details first and owned purchases second; an error
    // in either one reports null to the handler.
    billingClient.queryProductDetailsAsync(
        QueryProductDetailsParams.newBuilder().setProductList(products).build(),
        (detailsResult, details) -> {
          if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            updatePurchasesHandler.purchasesUpdated(null);
            return;
          }
          // Stored before the purchase query, so purchase can use these details even if that query
          // fails.
          productDetailsList = details;
          billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (purchasesResult, purchases) -> {
            if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              updatePurchasesHandler.purchasesUpdated(null);
              return;
            }
            for (Purchase purchase : purchases) {
              if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledge(purchase);
              }
            }
            // One entry per returned product, in the order of details rather than productIds; for
            // example, ids {a, b} with only a bought give [a purchased, b not purchased].
            ApplicationPurchaseInfo[] purchasesInfo = new ApplicationPurchaseInfo[details.size()];
            for (int i = 0; i < purchasesInfo.length; i++) {
              ProductDetails productDetails = details.get(i);
              ApplicationPurchaseInfo info = new ApplicationPurchaseInfo();
              info.productId = productDetails.getProductId();
              info.title = productDetails.getTitle();
              info.description = productDetails.getDescription();
              // A product without a one-time offer gets an empty price tag instead of null.
              info.priceTag = productDetails.getOneTimePurchaseOfferDetails() != null
                  ? productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";
              // A purchase can hold several products, so membership is tested with contains.
              for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(info.productId)) {
                  info.purchased = true;
                }
              }
              purchasesInfo[i] = info;
            }
            updatePurchasesHandler.purchasesUpdated(purchasesInfo);
          });
        });
  }

  @Override
  public void purchase(String productId, PurchaseHandler purchaseHandler) {
    for (ProductDetails productDetails : productDetailsList) {
      if (productDetails.getProductId().equals(productId)) {
        this.purchaseHandler = purchaseHandler;
        BillingFlowParams params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
            .build();
        // On OK the outcome comes later through onPurchasesUpdated, which calls the stored
        // handler.
        if (billingClient.launchBillingFlow(this, params).getResponseCode() == BillingClient.BillingResponseCode.OK) {
          return;
        }
        // The launch failed, so the stored handler is dropped and the code falls through to report
        // that nothing was bought.
        this.purchaseHandler = null;
        break;
      }
    }
    // Reached when the id is not in productDetailsList or the flow could not start; the handler
    // gets null.
    purchaseHandler.purchaseDone(null);
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    String purchasedProductId = null;
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          acknowledge(purchase);
          // Only the first product of the last purchased entry is reported; a cancelled or failed
          // result leaves this null.
          purchasedProductId = purchase.getProducts().get(0);
        }
      }
    }
    // Cleared before the callback, so each flow answers its handler once and an update with no
    // pending purchase reaches no handler.
    PurchaseHandler handler = purchaseHandler;
    purchaseHandler = null;
    if (handler != null) {
      handler.purchaseDone(purchasedProductId);
    }
  }

  private void acknowledge(Purchase purchase) {
    // Skips purchases that are already acknowledged, so no repeat request is sent.
    if (purchase.isAcknowledged()) {
      return;
    }
    billingClient.acknowledgePurchase(
        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
        billingResult -> Log.d(TAG, "acknowledged " + purchase.getProducts() + ": " + billingResult.getResponseCode()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when setup never ran.
    if (billingClient != null) {
      billingClient.endConnection();
    }
  }
}
