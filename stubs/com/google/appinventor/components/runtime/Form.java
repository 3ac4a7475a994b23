// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The app's screen: its own container, and the receiver of its components' events. */
public class Form extends Activity implements ComponentContainer {
  public Activity $context() {
    return this;
  }

  public Form $form() {
    return this;
  }

  /** The app's blocks handle the events here; a screen without them ignores the event. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }
}
