package com.GARVALOR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GARVALORTest {
  /** An app's screen: it creates the component, and its blocks record the events. */
  public static class Screen extends Form {
    GARVALOR udp;
    /**
     * Reads args[0], so an event dispatched with no arguments would throw here.
     */
    final List<String> events = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      udp = new GARVALOR(this);
    }

    @Override public void dispatchEvent(Component component, String eventName, Object... args) {
      events.add(eventName + ":" + args[0]);
    }
  }

  private Screen screen;
  private GARVALOR udp;

  @Before public void open() {
    screen = Robolectric.buildActivity(Screen.class).setup().get();
    udp = screen.udp;
  }

  /**
   * Polls up to 100 times with 50 ms sleeps, about 5 s in all, idling the main looper each round.
   * The final assert fails the test if the condition still does not hold.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  private static void send(int port, String text) throws Exception {
    try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
      byte[] data = text.getBytes(StandardCharsets.UTF_8);
      socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
  }

  /**
   * Closing the socket releases the port the system chose, so the component can bind it next.
   */
  private static int freePort() throws Exception {
    try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
      return socket.getLocalPort();
    }
  }

  /**
   * Blocks until the peer's timeout runs out, and keeps at most 100 bytes of each datagram.
   */
  private static DatagramPacket receive(DatagramSocket peer) throws Exception {
    DatagramPacket dp = new DatagramPacket(new byte[100], 100);
    peer.receive(dp);
    return dp;
  }

  private static String text(DatagramPacket dp) {
    return new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8);
  }

  @Test public void sendPacketSendsEachCallsOwnTextFromItsPortAndDropsAnUnresolvableAddress()
      throws Exception {
    try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
      // The 2000 ms timeout lets the last step expect a SocketTimeoutException instead of blocking
      // forever.
      peer.setSoTimeout(2000);
      for (String text : new String[] {"a", "b", "c"}) {
        udp.SendPacket("127.0.0.1", peer.getLocalPort(), text, 0);
      }
      String[] got = {text(receive(peer)), text(receive(peer)), text(receive(peer))};
      // Sorted because the test does not require the three datagrams to arrive in the order they
      // were sent.
      Arrays.sort(got);
      assertArrayEquals(new String[] {"a", "b", "c"}, got);

      int fromPort = freePort();
      udp.SendPacket("127.0.0.1", peer.getLocalPort(), "d", fromPort);
      DatagramPacket d = receive(peer);
      assertEquals("d", text(d));
      assertEquals(fromPort, d.getPort());

      // "[::1" cannot be parsed as an address, so nothing may arrive. If receive returns, fail
      // throws an AssertionError, which the catch does not swallow.
      udp.SendPacket("[::1", peer.getLocalPort(), "bad", 0);
      try {
        fail("received " + text(receive(peer)));
      } catch (SocketTimeoutException expected) {
      }
    }
  }

  @Test public void toReceiveRaisesTextReceivedWithEachDatagramsOwnTextCutToSize() throws Exception {
    int port = freePort();
    // With size 10, "a-much-longer-text" is cut to its first 10 characters, "a-much-lon", while
    // shorter texts arrive whole.
    udp.ToReceive(port, 10);
    waitFor(() -> udp.dsocket != null);
    for (String text : new String[] {"first", "second", "a-much-longer-text"}) {
      send(port, text);
    }
    waitFor(() -> screen.events.size() == 3);
    assertEquals(Arrays.asList("TextReceived:first", "TextReceived:second",
        "TextReceived:a-much-lon"), screen.events);
    assertEquals("a-much-lon", udp.GotText());
  }

  @Test public void closeToReceiveDoesNothingBeforeToReceiveThenEndsTheListenerAndFreesItsPort()
      throws Exception {
    // Calling it before any ToReceive must not throw.
    udp.CloseToReceive();
    int port = freePort();
    udp.ToReceive(port, 100);
    waitFor(() -> udp.dsocket != null);
    send(port, "one");
    waitFor(() -> "one".equals(udp.GotText()));
    udp.CloseToReceive();
    // The port is freed once the listener's blocked receive has ended.
    waitFor(() -> {
      try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port))) {
        return true;
      } catch (SocketException e) {
        return false;
      }
    });
    // Sent after the port was freed, so GotText must stay "one" once the 200 ms pause is over.
    send(port, "two");
    Thread.sleep(200);
    assertEquals("one", udp.GotText());
  }

  @Test public void getLocalIpGivesNullOrANonLoopbackIpv4AddressOfThisMachine() throws Exception {
    String ip = udp.GetLocalIp();
    // Null is allowed, so the address checks run only when an address was found.
    if (ip != null) {
      InetAddress address = InetAddress.getByName(ip);
      assertTrue(address instanceof Inet4Address);
      assertFalse(address.isLoopbackAddress());
      assertNotNull(NetworkInterface.getByInetAddress(address));
    }
  }

  @Test public void clienteSendsToServidorOnPort6789() throws Exception {
    Thread server = new Thread(() -> udp.new ServidorUDP().Server());
    // As a daemon, the server thread cannot keep the JVM alive if Server never returns.
    server.setDaemon(true);
    server.start();
    String text = "¡hola, señor! €";
    waitFor(() -> {
      // Resent on every poll, because the server may not be listening yet when the first datagram
      // goes out. The non-ASCII text checks that it survives the round trip unchanged.
      udp.new ClienteUDP().Cliente(text, "127.0.0.1");
      return text.equals(udp.GotText());
    });
  }

  @Test public void portListenerSetsGotTextFromPort2222UntilCloseToReceive() throws Exception {
    Thread listener = new Thread(new PortListener(udp));
    listener.start();
    waitFor(() -> udp.dsocket != null);
    send(2222, "on 2222");
    waitFor(() -> "on 2222".equals(udp.GotText()));
    udp.CloseToReceive();
    // Waits at most 2000 ms; the assert then checks that CloseToReceive ended the listener thread.
    listener.join(2000);
    assertFalse(listener.isAlive());
  }
}
