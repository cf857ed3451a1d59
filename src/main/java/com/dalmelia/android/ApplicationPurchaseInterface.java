package com.dalmelia.android;

import android.content.Context;

public interface ApplicationPurchaseInterface {

  class ApplicationPurchaseInfo {
    public String productId;
    public String title;
    public String description;
    public String priceTag;
    public boolean purchased;
  }

  interface SetupHandler {
    void isReady(boolean ready);
  }

  interface PurchaseHandler {
    // productId is null when nothing was bought
    void purchaseDone(String productId);
  }

  interface UpdatePurchasesHandler {
    // purchasesInfo is null when the purchases could not be read
    void purchasesUpdated(ApplicationPurchaseInfo[] purchasesInfo);
  }

  void setup(Context context, String[] productIds, SetupHandler setupHandler);

  void purchase(String productId, PurchaseHandler purchaseHandler);

  void updatePurchases(UpdatePurchasesHandler updatePurchasesHandler);
}
