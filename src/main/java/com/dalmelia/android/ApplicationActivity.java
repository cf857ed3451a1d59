/*
 * Forwards each activity lifecycle callback and the options-menu setup to static
 * ApplicationController methods. Each call comes after the superclass call, so the controller acts
 * once the framework has finished its own step.
 */
package com.dalmelia.android;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmelia.ApplicationController;

public class ApplicationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApplicationController.onCreate(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ApplicationController.onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ApplicationController.onStop(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ApplicationController.onDestroy(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    ApplicationController.initializeNavigationMenu(menu, this);
    // Returning true shows the menu that the controller has just filled.
    return true;
  }
}
