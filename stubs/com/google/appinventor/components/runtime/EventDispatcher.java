// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.runtime;

public class EventDispatcher {
  /** Hands the event to the screen that holds the component. */
  public static void dispatchEvent(Component component, String eventName, Object... args) {
    ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
  }
}
