/*
 * Drives the app's Flutter host through Runner and checks that every registered plugin channel
 * answers, then walks the card reader channel through listing, connecting, running and cancelling
 * a transaction and disconnecting. Method replies are maps under a "success" key. Events the host
 * pushes to Dart are kept in events as "channel event" strings. The main looper has to be idled
 * before posted events show up there, so the tests idle after each step whose events they check.
 */
package com.cyteno.flutter_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Map<String, Object> TRUE = Map.of("success", true);
    private static final Map<String, Object> FALSE = Map.of("success", false);
    private DartExecutor dart;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        dart = Runner.start();
        // Each message pushed to the Dart side is stored as "channel event", which is the shape
        // that event(type, data) rebuilds for comparison.
        dart.setDartSide((channel, event) -> events.add(channel + " " + event));
    }

    private Object magtek(String method, Object arguments) {
        return Runner.call(dart, "magtek", method, arguments);
    }

    /** Lists the readers, connects the first, and listens to the reader's events. */
    private void connectListedReader() {
        // The list reply is {"success": [devices]}; the first device map, with its name and
        // address, goes back unchanged as the "device" argument of connect.
        Object device = ((List<?>) ((Map<?, ?>) magtek("getDeviceList", null)).get("success")).get(0);
        assertEquals(TRUE, magtek("connect", Map.of("device", device)));
        // The stream is opened only after connecting. Idling and then clearing means events holds
        // only what the test's own later steps cause.
        Runner.call(dart, "magtek_events", "listen", null);
        idle();
        events.clear();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only here; without it events
        // would not change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String event(int type, String data) {
        // The expected text has to match the recorded string exactly, with data before eventType.
        return "magtek_events {data=" + data + ", eventType=" + type + "}";
    }

    @Test
    public void startsWithEveryRegisteredPluginsChannel() {
        String version = "Android " + Build.VERSION.RELEASE;
        for (String channel : new String[] {"android_id", "codepay", "paxpay", "sunmi", "sunmi_card_reader", "sunmi_sierra"}) {
            // The channel name is the assertion message, so a failure says which plugin answered
            // wrongly.
            assertEquals(channel, Map.of("success", version), Runner.call(dart, channel, "getPlatformVersion", null));
        }
        assertEquals(FALSE, magtek("isConnected", null));
        // Listening succeeds with a null value even when no reader is connected.
        assertEquals(Collections.singletonMap("success", null), Runner.call(dart, "magtek_events", "listen", null));
    }

    @Test
    public void listsTheReaderInReach() {
        assertEquals(Map.of("success", List.of(Map.of("name", "Card reader", "address", "02:00:00:00:00:01"))),
                magtek("getDeviceList", null));
    }

    @Test
    public void connectsTheListedReader() {
        assertEquals(FALSE, magtek("isConnected", null));
        connectListedReader();
        assertEquals(TRUE, magtek("isConnected", null));
    }

    @Test
    public void connectWithNoDeviceConnectsNothing() {
        magtek("getDeviceList", null);
        // A connect call without a "device" key answers false and leaves the reader disconnected.
        assertEquals(FALSE, magtek("connect", Map.of()));
        assertEquals(FALSE, magtek("isConnected", null));
    }

    @Test
    public void transactionSendsTheReadersEventsWhileDartListens() {
        connectListedReader();
        assertEquals(TRUE, magtek("startTransaction", Map.of("amount", "12.50")));
        idle();
        // A single start gives three events in this order: a type 3 status text, a type 2 with
        // empty data, then a type 1 with data.
        assertEquals(List.of(event(3, "Started,StartTransaction,Waiting for card,Ready"), event(2, ""),
                event(1, "9F0206000000001250")), events);
        // A second start while the first is still running is refused with false.
        assertEquals(FALSE, magtek("startTransaction", Map.of("amount", "5.00")));
        Runner.call(dart, "magtek_events", "cancel", null);
        magtek("cancelTransaction", null);
        idle();
        // Once the Dart side has cancelled the stream, the reader's cancel report is no longer
        // delivered, so the count stays at the three earlier events.
        assertEquals(3, events.size());
    }

    @Test
    public void cancelTransactionAnswersNullAndTheReaderReportsIt() {
        connectListedReader();
        magtek("startTransaction", Map.of("amount", "1.00"));
        idle();
        events.clear();
        assertEquals(Collections.singletonMap("success", null), magtek("cancelTransaction", null));
        idle();
        // The cancel reply is a null success; the reader reports it separately as a type 3 event,
        // and afterwards a new start is accepted again.
        assertEquals(List.of(event(3, "StartTransaction: (Status Detail=Cancelled)(Device Detail=Ready)")), events);
        assertEquals(TRUE, magtek("startTransaction", Map.of("amount", "2.00")));
    }

    @Test
    public void disconnectClosesTheReader() {
        connectListedReader();
        assertEquals(TRUE, magtek("disconnect", null));
        idle();
        // Disconnect posts a type 0 event. A second disconnect answers false because no reader is
        // open.
        assertEquals(List.of(event(0, "Disconnected")), events);
        assertEquals(FALSE, magtek("isConnected", null));
        assertEquals(FALSE, magtek("disconnect", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the channel does not know gets a null reply.
        assertNull(magtek("scan", null));
    }
}
