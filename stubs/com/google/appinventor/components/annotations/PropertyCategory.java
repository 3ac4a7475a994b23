// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.annotations;

public enum PropertyCategory {
  BEHAVIOR
}
