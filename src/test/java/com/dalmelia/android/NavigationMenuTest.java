/*
 * Checks the options menu of each screen. It checks which navigation entries each screen shows and
 * which activity each entry starts. It also checks how engine toolbar items join the menu and what
 * they trigger. Menus are built by calling onCreateOptionsMenu on a new MenuBuilder. Toolbar items
 * are set with setToolbarItems for the activity's window id. Every activity started is kept so
 * tearDown can close it.
 */
package com.dalmelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalmelia.clinometer.activity.ClinometerActivity;
import com.dalmelia.clinometer.activity.ClinometerPreferenceActivity;
import com.dalmelia.clinometer.activity.DocumentationActivity;
import com.dalmelia.clinometer.activity.OfferPurchasesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

  /**
   * Holds every controller started in a test so each is closed afterwards.
   */
  private final List<ActivityController<?>> controllers = new ArrayList<>();

  @Before
  public void setUp() {
    Engine.reset();
  }

  @After
  public void tearDown() {
    for (ActivityController<?> controller : controllers) {
      controller.close();
    }
  }

  private <T extends Activity> T start(Class<T> activityClass) {
    return start(activityClass, null);
  }

  private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
    controllers.add(controller);
    return controller.get();
  }

  /**
   * A new MenuBuilder lets onCreateOptionsMenu fill a menu without any toolbar being shown.
   */
  private static MenuBuilder menuOf(Activity activity) {
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  private static List<String> titles(Menu menu) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      titles.add(menu.getItem(i).getTitle().toString());
    }
    return titles;
  }

  /**
   * Returns the class of the first item whose title matches exactly, or null when none does.
   */
  private static String target(Menu menu, String title) {
    for (int i = 0; i < menu.size(); i++) {
      if (title.equals(menu.getItem(i).getTitle().toString())) {
        return menu.getItem(i).getIntent().getComponent().getClassName();
      }
    }
    return null;
  }

  @Test
  public void eachScreenOffersItsNavigationEntries() {
    // The main screen links Info, Settings and Upgrades. Each other screen leaves out its own
    // entry.
    Menu main = menuOf(start(ClinometerActivity.class));
    assertEquals(DocumentationActivity.class.getName(), target(main, "Info"));
    assertEquals(ClinometerPreferenceActivity.class.getName(), target(main, "Settings"));
    assertEquals(OfferPurchasesActivity.class.getName(), target(main, "Upgrades"));

    assertEquals("[Settings, Upgrades]", titles(menuOf(start(DocumentationActivity.class))).toString());
    assertEquals("[Info, Settings]", titles(menuOf(start(OfferPurchasesActivity.class))).toString());
  }

  @Test
  public void settingsScreenOpenedFromTheMainScreenLeadsOnToInfoAndUpgrades() {
    ClinometerActivity activity = start(ClinometerActivity.class);
    MenuBuilder main = menuOf(activity);
    // Index 1 is Settings in the main menu's order. Acting on it records the intent the activity
    // starts.
    main.performItemAction(main.getItem(1), 0);
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(ClinometerPreferenceActivity.class.getName(), settings.getComponent().getClassName());

    // The settings screen is opened with the intent the main screen sent, and it drops its own
    // entry.
    Menu menu = menuOf(start(ClinometerPreferenceActivity.class, settings));
    assertEquals("[Info, Upgrades]", titles(menu).toString());
    assertEquals(DocumentationActivity.class.getName(), target(menu, "Info"));
    assertEquals(OfferPurchasesActivity.class.getName(), target(menu, "Upgrades"));
  }

  @Test
  public void toolbarItemsOfTheEngineWindowComeFirstAndTriggerTheEngine() {
    ClinometerActivity activity = start(ClinometerActivity.class);
    long windowId = AbstractApplicationController.activityToWindowId.get(activity);
    int[] triggered = {0, 0, 0};
    // another window's items do not land here
    AbstractApplicationController.setToolbarItems(windowId + 1, new long[] {9}, new String[] {"other"},
        new String[] {""}, new int[] {0}, new boolean[] {true});
    assertNull(activity.toolbarUID);
    // A window id with bit 32 set still reaches this activity. The triggered array is shared, so
    // the test sees the counts each press writes into it.
    AbstractApplicationController.setToolbarItems(windowId | 0x100000000L, new long[] {11, 12, 13},
        new String[] {"pi rad", "deg", "hold"}, new String[] {"up.png", "", "missing"}, triggered,
        new boolean[] {true, false, true});

    MenuBuilder menu = menuOf(activity);
    // The three toolbar items come before the navigation entries. The first label shows as " rad".
    assertEquals("[ rad, deg, hold, Info, Settings, Upgrades]", titles(menu).toString());
    assertTrue(menu.getItem(0).isEnabled());
    // Enabled state follows the boolean flags. "up.png" gives an icon, and the icon name "missing"
    // gives none.
    assertFalse(menu.getItem(1).isEnabled());
    assertNotNull(menu.getItem(0).getIcon());
    assertNull(menu.getItem(2).getIcon());

    // A press adds one to the item's count and sends the item uid with the new count to the
    // engine.
    menu.performItemAction(menu.getItem(0), 0);
    assertEquals(1, triggered[0]);
    assertTrue(Engine.called("triggerToolbarButton 11 1"));

    List<Integer> pressed = new ArrayList<>();
    // add always returns true, so the observer returns index != 2. The press on index 2 is logged
    // but stopped, leaving its count at 0. The press on index 0 goes on, raising its count to 2.
    AbstractApplicationController.toolbarButtonObserver = (MenuItem item, int index) -> pressed.add(index) && index != 2;
    menu.performItemAction(menu.getItem(2), 0);
    menu.performItemAction(menu.getItem(0), 0);
    assertEquals("[2, 0]", pressed.toString());
    assertEquals(0, triggered[2]);
    assertEquals(2, triggered[0]);
    assertTrue(Engine.called("triggerToolbarButton 11 2"));
  }

  @Test
  public void rebuildNavigationMenuMakesTheNextMenuStartAfresh() {
    ClinometerActivity activity = start(ClinometerActivity.class);
    MenuBuilder menu = menuOf(activity);
    long windowId = AbstractApplicationController.activityToWindowId.get(activity);
    // The item is set after the menu was first built.
    AbstractApplicationController.setToolbarItems(windowId, new long[] {11}, new String[] {"%"},
        new String[] {""}, new int[] {0}, new boolean[] {true});

    // Building again into the same menu still shows only the navigation entries, without
    // duplicates.
    activity.onCreateOptionsMenu(menu);
    assertEquals("[Info, Settings, Upgrades]", titles(menu).toString());
    // After rebuildNavigationMenu, the next build includes the toolbar item.
    AbstractApplicationController.rebuildNavigationMenu(activity);
    activity.onCreateOptionsMenu(menu);
    assertEquals("[%, Info, Settings, Upgrades]", titles(menu).toString());
  }
}
