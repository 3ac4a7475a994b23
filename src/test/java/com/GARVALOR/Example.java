package com.GARVALOR;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: it does App Inventor's part, under Robolectric. Started by the README's command
 * (mvn -B -q test -Dtest=Example ...), which the plain test run does not pick up.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Reads a -D system property, falling back to the given default, so the README's command can set
   * each value.
   */
  static String in(String name, String value) {
    return System.getProperty(name, value);
  }

  /** The app's Screen1: it creates the component when it opens, and its blocks use it. */
  public static class Screen1 extends Form {
    GARVALOR udp;

    @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      udp = new GARVALOR(this);
      System.out.println("GetLocalIp: " + udp.GetLocalIp());
      // Integer.parseInt throws on a non-numeric property, which fails the activity's setup before
      // any sending.
      udp.ToReceive(Integer.parseInt(in("port", "5000")), Integer.parseInt(in("size", "1024")));
      for (String message : in("messages", "hello,world").split(",")) {
        udp.SendPacket(in("addr", "127.0.0.1"), Integer.parseInt(in("toPort", "5001")), message,
            Integer.parseInt(in("fromPort", "0")));
      }
    }

    @Override public void dispatchEvent(Component component, String eventName, Object... args) {
      if (eventName.equals("TextReceived")) {
        // args[0] is the received text.
        System.out.println("TextReceived: " + args[0]);
      }
    }
  }

  @Test public void run() throws InterruptedException {
    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    // With the default of 10 seconds this is 10000 ms; the long literal keeps the product from
    // overflowing int.
    long end = System.currentTimeMillis() + 1000L * Integer.parseInt(in("seconds", "10"));
    while (System.currentTimeMillis() < end) {
      Thread.sleep(50);
      // Robolectric runs main-looper tasks only when told to, so idling every 50 ms lets posted
      // work run while the test waits.
      shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println("GotText: " + screen.udp.GotText());
    screen.udp.CloseToReceive();
  }
}
