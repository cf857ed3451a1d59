/*
 * Lists in-app products in a page hosted by a WebView node controller and records which ones are
 * owned. Once the page and its node controller are ready, onCreate fills the "purchases" accessor
 * from stored JSON and watches an "actions" object that the page writes "buy" or "restore" entries
 * into. A buy calls purchase, then clears the entry and refreshes from the server, and a restore
 * refreshes directly. getPurchasesFromServer turns the billing results into a JSON array, sets the
 * unlock preferences for owned products and stores the array. A change to the watched preference
 * key pushes the stored JSON back into the page.
 */
package com.dalmelia.clinometer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.dalmelia.android.AndroidApplication;
import com.dalmelia.android.ApplicationPlayPurchaseActivity;
import com.dalmelia.android.ApplicationPurchaseInterface;
import com.dalmelia.clinometer.R;
import com.dalmelia.plaindata.PdAccessor;
import com.dalmelia.plaindata.PdWebViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferPurchasesActivity extends ApplicationPlayPurchaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String TAG = OfferPurchasesActivity.class.getName();

    /**
     * These ids go to setup, and getPurchasesFromServer compares them to choose each product's
     * image, sort order and unlock flags.
     */
    final static String PRODUCT_CAMERA_MODE = "96b30a65d16f6c6e";
    final static String PRODUCT_RELATIVE_ANGLE_MODE = "fc97938e5d44f25d";
    final static String PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE = "d82050ae0f0c4414";

    /**
     * Preference key for the stored purchases, kept as a JSON array string.
     */
    final static long PURCHASES_JSON_KEY = -1407751230507147580L;
    final static long PREF_CLINOMETER_CAMERA_ACTIVE = -5158269590147674511L;
    final static long PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE = -3281836563102009491L;

    /**
     * The accessors stay null until the node controller has loaded, which is why every callback
     * checks them before use.
     */
    protected PdWebViewController webViewController;
    protected PdAccessor purchasesAccessor;
    protected PdAccessor actionsAccessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        setContentView(R.layout.activity_offer_purchases);

        WebView webView = findViewById(R.id.webView);
        // Runs once the WebView is ready, and the inner callback runs once the named node has been
        // loaded into it.
        webViewController = new PdWebViewController(webView, (webViewController) -> {
            Log.d(TAG, "isReady");
            webViewController.loadNodeController("ClinometerPurchasesNode.json", "PurchasesNode", (wvC, nodeController) -> {
                Log.d(TAG, "nodeController ready");
                try {
                    // The "[]" default gives an empty list on first run, and malformed JSON ends
                    // in the catch, after which start is still called.
                    String purchasesJson = AndroidApplication.getPreference(PURCHASES_JSON_KEY, "[]");
                    nodeController.setAccessor("purchases", new JSONArray(purchasesJson));
                    nodeController.setAccessor("actions", new JSONObject("{}"));
                    purchasesAccessor = nodeController.getAccessor("purchases");
                    actionsAccessor = nodeController.getAccessor("actions");
                    // Listening on the root path "" reports any change inside actions, and keys
                    // holds the names of the entries that changed.
                    actionsAccessor.onChange("", (accessor, method, keys, values) -> {
                        for (int i = 0; i < keys.length; i++) {
                            String actionKey = keys[i];
                            if (actionKey.equals("buy")) {
                                accessor.load(".buy", (acc, path, value) -> {
                                    Log.d(TAG, "we want to buy " + value.toString());
                                    // The buy entry is removed whatever the outcome, so the page
                                    // can send the same action again, and a null product id skips
                                    // the server refresh.
                                    purchase(value.toString(), (productId) -> {
                                        if (actionsAccessor != null)
                                            actionsAccessor.remove("", "buy", null);
                                        if (productId != null)
                                            getPurchasesFromServer();
                                    });
                                });
                            } else if (actionKey.equals("restore")) {
                                accessor.load(".restore", (acc, path, value) -> {
                                    Log.d(TAG, "we want to restore " + value.toString());
                                    getPurchasesFromServer();
                                });
                            }
                        }
                    });
                } catch (JSONException e1) {
                    Log.e(TAG , e1.getMessage(), e1);
                }

                // Called after the accessors are set up, or after a JSON error has been logged.
                nodeController.start();
            });
        });
        String[] productIds = {PRODUCT_CAMERA_MODE, PRODUCT_RELATIVE_ANGLE_MODE, PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE};
        /* call at the end */
        setup(getApplicationContext(), productIds, (ready) -> {
            if (ready)
                getPurchasesFromServer();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updatePurchases() {
        String purchasesJson = AndroidApplication.getPreference(PURCHASES_JSON_KEY, "[]");
        // Before the node controller is ready there is nothing to update, and the stored JSON is
        // read at load time instead.
        if (purchasesAccessor != null)
            try {
                purchasesAccessor.store("", new JSONArray(purchasesJson));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("ec76a9b6e5809ec4")) {
            updatePurchases();
        }
    }

    private void getPurchasesFromServer() {
        // This is the inherited overload that takes a callback, not the private no-argument method
        // above; its result is handled on the UI thread before the accessors or preferences are
        // touched.
        updatePurchases(purchasesInfo -> {
            runOnUiThread(() -> {
                // The restore entry is cleared first, even when no purchase info came back.
                if (actionsAccessor != null)
                    actionsAccessor.remove("", "restore", null);
                if (purchasesInfo == null)
                    return;
                JSONArray purchases = new JSONArray();
                // Null entries are skipped, and a JSONException drops only the entry being built
                // when it is thrown.
                for (int i = 0; i < purchasesInfo.length; i++) {
                    ApplicationPurchaseInterface.ApplicationPurchaseInfo applicationPurchaseInfo = purchasesInfo[i];
                    if (applicationPurchaseInfo == null)
                        continue;
                    try {
                        Log.d(TAG, applicationPurchaseInfo.title + " " + applicationPurchaseInfo.priceTag);
                        JSONObject purchase = new JSONObject();
                        purchase.put("productId", applicationPurchaseInfo.productId);
                        String title = applicationPurchaseInfo.title;
                        // The title is cut at the first '|' only when that is not its first
                        // character, so "Camera|App" becomes "Camera" and "|App" stays as it is.
                        if (title.indexOf('|') > 0)
                            title = title.substring(0, title.indexOf('|'));
                        purchase.put("title", title);
                        // For example, a description "Measure with camera" with price tag "1,99 €"
                        // gives "Measure with camera - 1,99 €".
                        purchase.put("subtitle", applicationPurchaseInfo.description + " - " + applicationPurchaseInfo.priceTag);
                        if (applicationPurchaseInfo.productId.equals(PRODUCT_CAMERA_MODE)) {
                            purchase.put("image", "ClinometerPurchasesNode/camera_mode.png");
                            purchase.put("order", 1);
                            // Unlock flags are only ever set to true here; a product that is not
                            // owned leaves an earlier value alone.
                            if (applicationPurchaseInfo.purchased)
                                AndroidApplication.setPreference(PREF_CLINOMETER_CAMERA_ACTIVE, true);
                        } else if (applicationPurchaseInfo.productId.equals(PRODUCT_RELATIVE_ANGLE_MODE)) {
                            purchase.put("image", "ClinometerPurchasesNode/relative_angle.png");
                            purchase.put("order", 2);
                            if (applicationPurchaseInfo.purchased)
                                AndroidApplication.setPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, true);
                        } else if (applicationPurchaseInfo.productId.equals(PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE)) {
                            purchase.put("image", "ClinometerPurchasesNode/camera_and_relative_mode.png");
                            purchase.put("order", 3);
                            // The bundle product unlocks both features, so both flags are set.
                            if (applicationPurchaseInfo.purchased) {
                                AndroidApplication.setPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, true);
                                AndroidApplication.setPreference(PREF_CLINOMETER_CAMERA_ACTIVE, true);
                            }
                        }
                        // The "purchased" field is present, with the value 1, only for owned
                        // products.
                        if (applicationPurchaseInfo.purchased)
                            purchase.put("purchased", 1);
                        purchases.put(purchase);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // The whole array replaces what was stored before, so products missing from this
                // result also disappear from the stored list.
                AndroidApplication.setPreference(PURCHASES_JSON_KEY, purchases.toString());
            });
        });
    }
}
