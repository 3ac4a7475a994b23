// Stand-in for App Inventor's component library, with only what GARVALOR uses.
package com.google.appinventor.components.runtime;

/**
 * Unlike App Inventor's, this stub does not implement Component.
 */
public abstract class AndroidNonvisibleComponent {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
