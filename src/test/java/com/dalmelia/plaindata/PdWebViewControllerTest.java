/*
 * Tests PdWebViewController, which runs JavaScript in a WebView and gets results back through the
 * plaindataCallback bridge; Page plays the page. Commands from executeJS are batched into one
 * javascript: URL, a frame, in which every command with a callback gets a numbered result slot.
 * Further commands wait until the bridge's executedJS answers the frame, and the answers are then
 * dispatched to their callbacks. Accessors and node controllers build on this: their operations
 * become commands in a frame, and onChange and update calls from the page reach their listeners
 * and ready handlers.
 */
package com.dalmelia.plaindata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdWebViewControllerTest {

  private final List<String> events = new ArrayList<>();
  private WebView webView;
  private PdWebViewController controller;
  private Page page;

  @Before
  public void setUp() {
    // A plain Activity only supplies the context; creating the controller loads Page.URL into the
    // view, as the first test asserts.
    webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
    // The ready callback records one "ready" event per call.
    controller = new PdWebViewController(webView, c -> events.add("ready"));
    page = new Page(webView);
  }

  @Test
  public void readyWhenTheNodePageHasLoaded() {
    assertEquals(Page.URL, shadowOf(webView).getLastLoadedUrl());
    // A finished load of any other URL must not signal ready.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/www/other.html");
    assertTrue(events.isEmpty());
    page.finishLoading();
    assertEquals("[ready]", events.toString());
  }

  @Test
  public void commandsAreFramedIntoOneCallAndTheirResultsDispatched() throws Exception {
    // a() has no callback, so it is sent as "[a()].length" without a slot; b() and c() take slots
    // 0 and 1.
    controller.executeJS("a()", null);
    controller.executeJS("b()", result -> events.add("b=" + result));
    controller.executeJS("c()", result -> events.add("c=" + result));
    assertEquals("javascript:plaindataCallback.executedJS(JSON.stringify("
        + "[[a()].length,{0:JSON.stringify([b()])},{1:JSON.stringify([c()])}]))", page.lastUrl());

    // while a frame runs, further commands wait
    controller.executeJS("d()", null);
    // While the first frame is unanswered, d() is not sent and the last URL still holds that
    // frame.
    assertTrue(page.lastUrl().contains("[c()]"));

    // Each slot's text is a JSON array whose first element goes to the callback: "[42]" gives 42
    // and "[[\"x\"]]" gives ["x"]. Slot 1 is answered first, so c fires before b. Unknown slot 7
    // and the second answer for slot 1 add no event.
    page.call("executedJS", "[1,{\"1\":\"[[\\\"x\\\"]]\"},{\"0\":\"[42]\"},{\"7\":\"[0]\"},{\"1\":\"[1]\"}]");
    assertEquals("[c=[\"x\"], b=42]", events.toString());
    // Once the frame is answered, the waiting d() goes out alone as the next frame.
    assertEquals("javascript:plaindataCallback.executedJS(JSON.stringify([[d()].length]))", page.lastUrl());
  }

  @Test
  public void accessorsLoadStoreInsertRemoveAndHearChanges() throws Exception {
    // The instance id names the window variable that later commands use for this accessor.
    PdAccessor accessor = controller.addAccessor(new JSONObject("{\"a\":1}"));
    String symbol = "window." + accessor.getInstanceId();
    accessor.store(".a", 2);
    // The key form addresses a key under a path, with "" meaning the accessor itself. Values go in
    // as JSON.parse('[v]')[0] and single quotes are escaped as \', so "it's" survives inside the
    // quoted literal.
    accessor.store("", "k", "it's");
    accessor.insert(".list", "0", new JSONArray("[1]"));
    accessor.remove("", "a", (acc, path, key, removed) -> events.add("removed " + key + "=" + removed));
    accessor.load(".k", (acc, path, value) -> events.add("loaded " + path + "=" + value));
    // The first listener registered gets the id "lst_0", which the onChange command passes back.
    accessor.onChange(".list", (acc, method, branches, removed) ->
        events.add(method + " " + Arrays.toString(branches) + " " + removed.length));
    PdAccessor quoted = controller.addAccessor(new JSONObject("{\"t\":\"it's\"}"));

    String frame = page.lastUrl();
    for (String command : new String[] {
        symbol + "=plaindata.createAccessor(JSON.parse('{\"a\":1}'),true)",
        "plaindata.store(" + symbol + ".a,JSON.parse('[2]')[0])",
        "plaindata.store(" + symbol + ",'k',JSON.parse('[\"it\\'s\"]')[0])",
        "plaindata.insert(" + symbol + ".list,'0',JSON.parse('[[1]]')[0])",
        "plaindata.onChange(" + symbol + ".list,function(method, branches, removed){plaindataCallback.onChange('"
            + accessor.getInstanceId() + "','lst_0',method, branches, removed)})",
        "window." + quoted.getInstanceId() + "=plaindata.createAccessor(JSON.parse('{\"t\":\"it\\'s\"}'),true)"}) {
      assertTrue(command, frame.contains(command));
    }
    // Remove waits for a result; the answer 2 reaches the remove handler as the removed value of
    // key "a".
    page.answer("plaindata.remove(" + symbol + ",'a')", 2);
    assertEquals("[removed a=2]", events.toString());
    // The load command itself wraps the value in an array, so the answer's inner array is
    // unwrapped once more and the handler gets the plain text it's.
    page.answer("[" + symbol + ".k]", new JSONArray("[\"it's\"]"));
    assertEquals("loaded .k=it's", events.get(1));

    // Only "lst_0" is registered, so the "lst_9" call is ignored and the event count stays at
    // three.
    page.call("onChange", accessor.getInstanceId(), "lst_0", "insert", new String[] {"0"}, new Object[0]);
    page.call("onChange", accessor.getInstanceId(), "lst_9", "remove", new String[] {"0"}, new Object[0]);
    // The method text "insert" reaches the listener as "Insert", with branches [0] and no removed
    // values.
    assertEquals("Insert [0] 0", events.get(2));
    assertEquals(3, events.size());

    // removeAccessor is only queued; answering the running frame lets it go out in the next one.
    controller.removeAccessor(accessor);
    page.answerFrame();
    assertTrue(page.lastUrl().contains("plaindata.removeAccessor(" + symbol + ")"));
  }

  @Test
  public void loadedNodeIsHandedToItsReadyHandler() throws Exception {
    List<PdNodeController> nodes = new ArrayList<>();
    // loadNodeController sends loadNodeAs(file, name); the update message's "loaded" list then
    // hands the node to the handler by that name.
    controller.loadNodeController("Clock.json", "Clock", (c, node) -> nodes.add(node));
    assertEquals("javascript:loadNodeAs('Clock.json','Clock');", page.lastUrl());
    page.call("update", "{\"loaded\":[{\"Clock\":{\"name\":\"ClockNode\"}}]}");
    assertEquals("Clock", nodes.get(0).getName());

    PdNodeController node = nodes.get(0);
    node.setAccessor("time", new JSONObject("{\"h\":12}"));
    node.start();
    PdAccessor time = node.getAccessor("time");
    // An input accessor of a node is addressed as getInput(node, input).
    assertEquals("getInput('Clock','time')", time.symbol);
    String frame = page.lastUrl();
    // start sends setInput with the accessor's initial JSON, then startNode with locale en.
    assertTrue(frame, frame.contains("setInput('Clock','time',JSON.parse('{\"h\":12}'))"));
    assertTrue(frame, frame.contains("startNode('Clock','en')"));

    // a started node is stopped when it is unloaded
    page.answerFrame();
    // A started node is stopped on unload; the frame was answered first so stopNode is sent right
    // away.
    controller.unloadNodeController(node);
    assertTrue(page.lastUrl().contains("stopNode('Clock')"));
  }
}
