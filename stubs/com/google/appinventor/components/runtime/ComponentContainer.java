// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public interface ComponentContainer {
  Activity $context();
  Form $form();
}
