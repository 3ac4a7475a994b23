// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.common;

public class PropertyTypeConstants {
  public static final String PROPERTY_TYPE_STRING = "string";
}
