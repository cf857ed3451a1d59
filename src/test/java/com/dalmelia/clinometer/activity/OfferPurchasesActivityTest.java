/*
 * Drives OfferPurchasesActivity through Page, which plays the web page's side of the bridge. setUp
 * delivers the purchases node from the app assets and reads the first JavaScript frame the
 * activity sends back. From that frame it takes the window variable of the actions accessor. act()
 * then imitates the node's view storing an action, so the activity loads it and handles it. The
 * tests check the purchase list saved in preferences, the frame text, and the feature preferences
 * that get granted. tearDown clears BillingClient's static purchased map.
 */
package com.dalmelia.clinometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.dalmelia.android.AndroidApplication;
import com.dalmelia.android.Engine;
import com.dalmelia.clinometer.R;
import com.dalmelia.plaindata.Page;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfferPurchasesActivityTest {

  /**
   * The node's actions input as a JavaScript expression; it is quoted before being placed inside
   * the regular expressions built from it.
   */
  private static final String ACTIONS = "getInput('PurchasesNode','actions')";

  private ActivityController<OfferPurchasesActivity> controller;
  private String firstFrame;
  private String actionsAccessorId;
  private OfferPurchasesActivity activity;
  private Page page;

  @Before
  public void setUp() throws Exception {
    Engine.reset();
    controller = Robolectric.buildActivity(OfferPurchasesActivity.class).setup();
    activity = controller.get();
    // Runs work queued on the main looper during activity setup before the WebView is wrapped.
    Page.idle();
    page = new Page((WebView) activity.findViewById(R.id.webView));

    // the page loads the node and hands it to the activity
    page.finishLoading();
    // Finishing the page load makes the activity ask the page to load the node file under the name
    // PurchasesNode.
    assertEquals("javascript:loadNodeAs('ClinometerPurchasesNode.json','PurchasesNode');", page.lastUrl());
    try (InputStream in = activity.getAssets().open("www/ClinometerPurchasesNode.json")) {
      // The delimiter "\A" (start of input) never matches again, so next() returns the whole asset
      // as one token.
      String node = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
      // Imitates the page's update message, shaped {"loaded":[{"PurchasesNode":<node JSON>}]},
      // which hands the node to the activity.
      page.call("update", new JSONObject().put("loaded",
          new JSONArray().put(new JSONObject().put("PurchasesNode", new JSONObject(node)))).toString());
    }
    firstFrame = page.lastUrl();
    // Group 1 captures the accessor variable name, e.g. acs_3 from
    // "window.acs_3=plaindata.addAccessor(getInput('PurchasesNode','actions')".
    Matcher matcher = Pattern.compile("window\\.(acs_\\d+)=plaindata\\.addAccessor\\(" + Pattern.quote(ACTIONS))
        .matcher(firstFrame);
    assertTrue(firstFrame, matcher.find());
    actionsAccessorId = matcher.group(1);
  }

  @After
  public void tearDown() throws Exception {
    controller.close();
    // what a test marked purchased stays with that test
    Field purchased = BillingClient.class.getDeclaredField("purchased");
    purchased.setAccessible(true);
    ((Map<?, ?>) purchased.get(null)).clear();
  }

  /**
   * Parses the purchases JSON that the activity stored under PURCHASES_JSON_KEY ("[]" if absent)
   * and returns one entry; an index past the end throws JSONException.
   */
  private static JSONObject savedPurchase(int index) throws Exception {
    return new JSONArray(AndroidApplication.getPreference(OfferPurchasesActivity.PURCHASES_JSON_KEY, "[]"))
        .getJSONObject(index);
  }

  /** The node's view stores an action; the actions accessor hears it and loads its value. */
  private void act(String action, Object value) throws Exception {
    // Answers the pending frame first; as PdWebViewControllerTest shows, new commands wait until
    // the running frame is answered.
    page.answerFrame();
    // The arguments are the accessor id, the listener id "lst_0", the method, the branch names
    // holding the action, and no removed values.
    page.call("onChange", actionsAccessorId, "lst_0", "insert", new String[] {action}, new Object[0]);
    // Answers the load of "[actions.action]" with a one-element array holding value.
    page.answer("[" + ACTIONS + "." + action + "]", new JSONArray().put(value));
  }

  @Test
  public void productsAreOfferedInTheNodeAndBuyingAnswersUnpaid() throws Exception {
    // The first saved entry is the camera product with order 1; it has no purchased key because
    // nothing was bought.
    JSONObject camera = savedPurchase(0);
    assertEquals("96b30a65d16f6c6e", camera.getString("productId"));
    assertEquals("Title of 96b30a65d16f6c6e", camera.getString("title"));
    assertEquals("Description of 96b30a65d16f6c6e - Price of 96b30a65d16f6c6e", camera.getString("subtitle"));
    assertEquals("ClinometerPurchasesNode/camera_mode.png", camera.getString("image"));
    assertEquals(1, camera.getInt("order"));
    assertFalse(camera.has("purchased"));
    assertEquals(3, savedPurchase(2).getInt("order"));

    // The first frame sets the purchases input from JSON text and starts the node with locale en.
    String frame = firstFrame;
    assertTrue(frame, frame.contains("setInput('PurchasesNode','purchases',JSON.parse('[{"));
    assertTrue(frame, frame.contains("\"productId\":\"fc97938e5d44f25d\""));
    assertTrue(frame, frame.contains("startNode('PurchasesNode','en')"));

    // With nothing marked purchased in the billing client, buying does not grant the camera mode.
    act("buy", "96b30a65d16f6c6e");
    Page.idle();
    // Whatever the outcome, the handled buy action is removed from the node's actions.
    assertTrue(page.lastUrl().contains("plaindata.remove(" + ACTIONS + ",'buy')"));
    assertFalse(AndroidApplication.getPreference(OfferPurchasesActivity.PREF_CLINOMETER_CAMERA_ACTIVE, false));
  }

  @Test
  public void restoreReadsThePurchasesAgainAndGrantsWhatWasBought() throws Exception {
    // Marking the combined product before restore makes restore grant both the camera and
    // relative-angle preferences and acknowledge the purchase.
    BillingClient.markPurchased(OfferPurchasesActivity.PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE);
    act("restore", true);
    Page.idle();
    // The third entry (order 3) now carries purchased 1.
    assertEquals(1, savedPurchase(2).getInt("purchased"));
    assertTrue(AndroidApplication.getPreference(OfferPurchasesActivity.PREF_CLINOMETER_CAMERA_ACTIVE, false));
    assertTrue(AndroidApplication.getPreference(OfferPurchasesActivity.PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, false));
    assertTrue(BillingClient.isAcknowledged(OfferPurchasesActivity.PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE));
    // the node hears the new list, and the restore action is cleared
    String frame = page.lastUrl();
    assertTrue(frame, frame.contains("plaindata.remove(" + ACTIONS + ",'restore')"));
    // The updated list goes back through the store command; the outer array wraps the value, the
    // same JSON.parse('[v]')[0] form PdWebViewControllerTest shows.
    assertTrue(frame, frame.contains("plaindata.store(getInput('PurchasesNode','purchases'),JSON.parse('[[{"));
    assertTrue(frame, frame.contains("\"purchased\":1"));
  }
}
