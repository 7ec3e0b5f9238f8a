/*
 * Tests the sunmi_card_reader channel. setUp authorises 1250 with 200 tips and keeps the orderNo,
 * which the capture, void and print tests then use. call() parses the JSON string under "success";
 * reply() returns the raw map, so refusals that come back under "error" can be checked.
 */
package com.cyteno.sunmi_card_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SunmiCardReaderPluginTest {
    private DartExecutor dart;
    private JsonObject paid;
    private String order;

    @Before
    public void setUp() {
        dart = Runner.start();
        // Every test begins with a fresh authorisation, so its order starts out neither captured
        // nor voided.
        paid = call("startCardReader", Map.of("uuid", "u1", "paidAmount", 1250, "tips", 200));
        order = paid.get("orderNo").getAsString();
    }

    private Object reply(String method, Map<String, Object> args) {
        return Runner.call(dart, "sunmi_card_reader", method, args);
    }

    private JsonObject call(String method, Map<String, Object> args) {
        return JsonParser.parseString((String) ((Map<?, ?>) reply(method, args)).get("success")).getAsJsonObject();
    }

    private JsonObject capture(String orderNumber) {
        return call("captureOrder", Map.of("uuid", "u2", "orderNumber", orderNumber, "tips", 250));
    }

    private JsonObject voidOrder(String orderNumber) {
        return call("voidOrder", Map.of("uuid", "u3", "orderNumber", orderNumber));
    }

    @Test
    public void answersPlatformVersion() {
        assertEquals(Map.of("success", "Android " + Build.VERSION.RELEASE), reply("getPlatformVersion", null));
    }

    @Test
    public void startCardReaderAuthorisesTheAmountWithTips() {
        // The whole object is compared, so a missing or extra field fails, not only a wrong value.
        assertEquals(JsonParser.parseString("{\"amount\":1250,\"tips\":200,\"paymentType\":\"Credit\","
                + "\"transType\":\"Authorization\",\"orderNo\":\"" + order + "\",\"responseCode\":\"000\"}"), paid);
    }

    @Test
    public void captureSendsTheTipsDifferenceOnceAndTheCapturedOrderIsBatched() {
        JsonObject captured = capture(order);
        assertEquals("Completion", captured.get("transType").getAsString());
        assertEquals(250, captured.get("tips").getAsInt());
        // A second capture of the same order answers a bare 000 with no transaction fields.
        assertEquals(JsonParser.parseString("{\"responseCode\":\"000\"}"), capture(order));
        // Once captured, the order is batched and a void is refused with 501.
        assertEquals(JsonParser.parseString("{\"responseCode\":\"501\",\"msg\":\"Transaction is batched\"}"),
                voidOrder(order));
    }

    @Test
    public void voidOrderVoidsTheAuthorisationWhichThenCannotBeCaptured() {
        assertEquals("Void", voidOrder(order).get("transType").getAsString());
        // A second void also answers a bare 000. A capture after the void is refused with 500 and
        // a message naming the order.
        assertEquals(JsonParser.parseString("{\"responseCode\":\"000\"}"), voidOrder(order));
        assertEquals(JsonParser.parseString("{\"responseCode\":\"500\",\"msg\":\"Order " + order + " is Void\"}"),
                capture(order));
    }

    @Test
    public void printReceiptAnswersAtOnce() {
        assertEquals(JsonParser.parseString("{\"responseCode\":\"000\"}"), call("printReceipt", Map.of("orderNumber", order)));
    }

    @Test
    public void anUnknownOrderIsRefusedByTheService() {
        // An unknown order gives a reply map with an "error" key instead of a success string, both
        // for voidOrder and for printReceipt.
        assertTrue(((Map<?, ?>) reply("voidOrder", Map.of("uuid", "u4", "orderNumber", "nope"))).containsKey("error"));
        assertTrue(((Map<?, ?>) reply("printReceipt", Map.of("orderNumber", "nope"))).containsKey("error"));
    }
}
