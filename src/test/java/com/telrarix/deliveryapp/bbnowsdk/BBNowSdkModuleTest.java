package com.telrarix.deliveryapp.bbnowsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrarix.deliveryapp.RnHost;
import com.telrarix.deliveryapp.TestPromise;

import locker.LockerControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** Job 7: the locker over its WebSocket, called as JS calls BBNowSdk, against a stand-in controller. */
@RunWith(RobolectricTestRunner.class)
public class BBNowSdkModuleTest {
  private static final long HOUR = 3_600_000L;

  private final BBNowSdkModule bbNow = RnHost.module(RnHost.context(), BBNowSdkModule.class);

  private TestPromise connect(LockerControllerStandIn locker) throws Exception {
    TestPromise connected = new TestPromise();
    bbNow.bbNowRequestSocketConnect("ws://127.0.0.1", String.valueOf(locker.getPort()), "site-7", connected);
    RnHost.await(() -> connected.settled && locker.received.contains("cloud:time"));
    return connected;
  }

  /** The controller answers the time, then a door is shut: once the client answers that, its clock is synced. */
  private static void timeReply(LockerControllerStandIn locker) throws Exception {
    int seen = locker.received.size();
    locker.sendTime();
    locker.closeDoor();
    RnHost.await(() -> locker.received.subList(seen, locker.received.size()).stream()
        .anyMatch(text -> text.endsWith(":disconnect")));
  }

  private TestPromise openDoor(String door) {
    TestPromise opened = new TestPromise();
    bbNow.bbNowOpenDoor("127.0.0.1", door, "4711", opened);
    return opened;
  }

  @Test
  public void connectOpenDoorAndDisconnect() throws Exception {
    try (LockerControllerStandIn locker = new LockerControllerStandIn(-HOUR)) {
      assertEquals("true", connect(locker).value);
      assertEquals("site-7", locker.siteTokens.get(0));
      timeReply(locker);

      assertEquals(true, openDoor("3").value);
      RnHost.await(() -> !locker.openCommands.isEmpty());
      assertTrue(locker.received.contains("127.0.0.1:connectnew"));
      String[] command = locker.openCommands.get(0);
      assertEquals(Arrays.asList("127.0.0.1", "3", "4711", "site-7"),
          Arrays.asList(command[0], command[2], command[5], command[6]));
      long serverTime = Long.parseLong(command[4].substring(0, 13));
      assertTrue(Math.abs(serverTime - locker.now()) < 5_000);
      locker.closeDoor();
      RnHost.await(() -> locker.received.contains("127.0.0.1:disconnect"));

      TestPromise disconnected = new TestPromise();
      bbNow.bbNowDisconnect(disconnected);
      assertEquals(true, disconnected.value);
      RnHost.await(() -> locker.closed);
    }
  }

  @Test
  public void anOpenBeforeTheControllersTimeReplyRejects() throws Exception {
    try (LockerControllerStandIn first = new LockerControllerStandIn(-HOUR);
        LockerControllerStandIn second = new LockerControllerStandIn(2 * HOUR)) {
      first.holdTimeReply = true;
      // JS may open as soon as it hears "true", before the controller has told its time.
      assertEquals("true", connect(first).value);
      assertEquals("false", openDoor("3").code);
      timeReply(first);
      assertEquals(true, openDoor("3").value);

      // Another controller, two hours ahead: the first one's time is not used for it.
      TestPromise disconnected = new TestPromise();
      bbNow.bbNowDisconnect(disconnected);
      RnHost.await(() -> first.closed);
      second.holdTimeReply = true;
      assertEquals("true", connect(second).value);
      assertEquals("false", openDoor("4").code);
      assertTrue(second.openCommands.isEmpty());
      timeReply(second);
      assertEquals(true, openDoor("4").value);
      RnHost.await(() -> !second.openCommands.isEmpty());
      long serverTime = Long.parseLong(second.openCommands.get(0)[4].substring(0, 13));
      assertTrue(Math.abs(serverTime - second.now()) < 5_000);
    }
  }

  @Test
  public void connectingToAnotherControllerClosesTheFirst() throws Exception {
    try (LockerControllerStandIn first = new LockerControllerStandIn(-HOUR);
        LockerControllerStandIn second = new LockerControllerStandIn(2 * HOUR)) {
      assertEquals("true", connect(first).value);
      assertEquals("true", connect(second).value);
      RnHost.await(() -> first.closed);
      timeReply(second);
      assertEquals(true, openDoor("4").value);
      RnHost.await(() -> !second.openCommands.isEmpty());
    }
  }

  @Test
  public void unreachableControllerAnswersFalseAndOpenRejects() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = free.getLocalPort();
    }
    TestPromise connected = new TestPromise();
    bbNow.bbNowRequestSocketConnect("ws://127.0.0.1", String.valueOf(port), "site-7", connected);
    RnHost.await(() -> connected.settled);
    assertEquals("false", connected.value);

    TestPromise opened = new TestPromise();
    bbNow.bbNowOpenDoor("127.0.0.1", "3", "4711", opened);
    assertEquals(Arrays.asList("false", "Socket not connected"), List.of(opened.code, opened.message));
  }
}
