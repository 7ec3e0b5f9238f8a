/*
 * Tests the paxpay channel: sales with a tip, tip adjustment, base-64 image printing, starting the
 * listening service, setting a static Wi-Fi address, and the daily log file. call() builds
 * arguments from key/value pairs, asserts the reply has "success" and returns that value cast to
 * whatever type the caller expects. Amounts are sent as strings in cents and come back as doubles
 * in whole units. The log output path is static, so it is reset after every test.
 */
package com.cyteno.paxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.pax.poslink.LogSetting;

import host.Runner;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaxpayPluginTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAGElEQVR4nGP4//8/AwMDJsmAVRREkqwDAFeLL9HtLfHPAAAAAElFTkSuQmCC";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DartExecutor dart;

    @Before
    public void start() {
        dart = Runner.start();
    }

    @After
    public void defaultLogPath() {
        // Without this reset, one test's temporary folder would remain the log path for the tests
        // that follow.
        LogSetting.setOutputPath(null);
    }

    /** Calls paxpay with the arguments key, value, ... and returns the value of its {"success": value} reply. */
    @SuppressWarnings("unchecked")
    private <T> T call(String method, String... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // keyValues must come in pairs; an odd count throws when reading i + 1.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put(keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> reply = (Map<String, Object>) Runner.call(dart, "paxpay", method, args);
        // The whole reply is the failure message, so an error reply is shown as it came.
        assertTrue(String.valueOf(reply), reply.containsKey("success"));
        // The unchecked cast is not verified here; a wrong T fails only where the caller uses the
        // value.
        return (T) reply.get("success");
    }

    private Map<String, Object> sale(String amount, String ecrRefNum) {
        // Every sale carries tip 200, ticket 7 and printReceipt 1; only the amount and ecrRefNum
        // vary between tests.
        return call("processSale", "saleAmount", amount, "tipAmount", "200", "ecrRefNum", ecrRefNum, "ticketNum", "7",
                "printReceipt", "1");
    }

    @Test
    public void answersPlatformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion"));
    }

    @Test
    public void approvesASaleWithItsTipAndRefusesOneWithoutAmount() {
        Map<String, Object> sale = sale("1250", "A1");
        assertEquals("000000", sale.get("resultCode"));
        // Worked total: 1250 cents plus a 200 cent tip gives 14.5, and the tip alone comes back as
        // 2.0.
        assertEquals(14.5, sale.get("totalAmount"));
        assertEquals(2.0, sale.get("tipAmount"));
        assertEquals("1111", sale.get("cardNum"));
        assertEquals(6, ((String) sale.get("authCode")).length());

        // A null amount is allowed into the HashMap and is refused with INVALID AMOUNT and a 0.0
        // total.
        Map<String, Object> refused = sale(null, "A2");
        assertEquals("INVALID AMOUNT", refused.get("resultTxt"));
        assertEquals(0.0, refused.get("totalAmount"));
    }

    @Test
    public void adjustsTheTipOfAnApprovedSaleOnly() {
        // The sale's transactionNumber is the refNum that tipAdjust looks up.
        String refNum = (String) sale("1000", "A3").get("transactionNumber");
        Map<String, Object> adjusted = call("tipAdjust", "tipAmount", "300", "ecrRefNum", "A3", "refNum", refNum);
        assertEquals("OK", adjusted.get("resultTxt"));
        // Prefixing "x" makes a refNum the channel does not hold.
        Map<String, Object> unknown = call("tipAdjust", "tipAmount", "300", "ecrRefNum", "A4", "refNum", "x" + refNum);
        assertEquals("ORIGINAL TRANSACTION NOT FOUND", unknown.get("resultTxt"));
    }

    @Test
    public void printsABase64Image() {
        assertEquals(Collections.singletonMap("message", "Success"), call("print", "printData", PNG));
        // A single character is not valid base-64; the failure comes back as a message, not an
        // error reply.
        assertEquals(Collections.singletonMap("message", "try and catch bad base-64"), call("print", "printData", "A"));
    }

    @Test
    public void startsTheListeningService() {
        // startService succeeds with a null value.
        assertNull(call("startService"));
    }

    @Test
    public void setsAStaticWifiAddressOnTheGatewaysNetworkOnly() {
        Map<String, Object> set = call("setWifiStatic", "ip", "192.168.1.50", "gateway", "192.168.1.1");
        assertEquals(Collections.singletonMap("message", "Succeed"), set);
        Map<String, Object> otherNetwork = call("setWifiStatic", "ip", "10.0.0.5", "gateway", "192.168.1.1");
        assertEquals(Collections.singletonMap("message", "Failed"), otherNetwork);
    }

    @Test
    public void logsTheSaleInTheDaysFileAndDropsExpiredFiles() throws Exception {
        File dir = tmp.newFolder();
        LogSetting.setOutputPath(dir.getPath());
        // A log file named for a long-past day must be deleted when the sale is logged.
        File expired = new File(dir, "POSLink20000101.log");
        assertTrue(expired.createNewFile());

        String refNum = (String) sale("500", "LOGGED").get("transactionNumber");
        // The tip adjustment is logged too, which the last assertion checks.
        call("tipAdjust", "tipAmount", "100", "ecrRefNum", "ADJ-1", "refNum", refNum);

        assertFalse(expired.exists());
        // Today's file name uses the yyyyMMdd pattern, so the test reads the file for the day it
        // runs on.
        String log = new String(Files.readAllBytes(new File(dir,
                "POSLink" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log").toPath()));
        assertTrue(log, log.contains("ECRRefNum=LOGGED"));
        assertTrue(log, log.contains("ResultCode=000000 ResultTxt=OK RefNum=" + refNum));
        // For a tip adjustment, the log shows the new tip as Amount and TipAmt as null.
        assertTrue(log, log.contains("TransType=10 Amount=100 TipAmt=null ECRRefNum=ADJ-1 "));
    }
}
