/*
 * Runs the payment kernel over its remote links: USB and WIFI through the ECR bridge, and DOCK
 * through the dock. Each link has a FarTerminal of kind ROUTER or L3 plugged into Runner's
 * matching end. Connection events gather in events, and next, connect and send all wait through
 * until, which keeps running the main looper while it waits. Each connect plugs in a new far
 * terminal, and tearDown disconnects and idles so the singleton kernel starts the next test
 * unconnected.
 */
package com.sunmi.payment.l3andremoteroutersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.pos.connection.bridge.EcrEngine;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3andremoteroutersdk.callback.ConnectCallback;
import com.sunmi.payment.l3lib.base.BaseBusinessReq;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.base.BaseResp;
import com.sunmi.payment.l3lib.req.PurchaseRequest;
import com.sunmi.payment.l3lib.req.TransactionHistoryInquiryRequest;
import com.sunmi.payment.l3lib.req.VoidRequest;
import com.sunmi.payment.l3lib.resp.HistoryInquiryResp;
import com.sunmi.payment.l3lib.resp.PurchaseResp;
import com.sunmi.payment.l3lib.resp.VoidResp;
import com.sunmi.payment.remoteimpl.RemoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import app.dock.DockSendCallback;
import dock.kernel.SdkServiceHolder;
import fardevice.FarTerminal;
import host.Runner;
import messaging.EcrServiceHolder;

/** The kernel's remote modes: the ECR bridge (USB, WIFI) and the dock, to a router or an L3 terminal on the far side. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLinkTest {
    /**
     * Holds connection events as strings, a disconnect as code, space, message; next drops the
     * waiting ones.
     */
    private final Queue<String> events = new ConcurrentLinkedQueue<>();
    private final ConnectCallback callback = new ConnectCallback() {
        public void onConnect() { events.add("connected"); }
        public void onDisconnect(int code, String msg) { events.add(code + " " + msg); }
        public void onWaitingConnect() { events.add("waiting"); }
    };
    private Application app;
    private SunmiPaymentSDKKernel kernel;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Runner.installDevice(app);
        kernel = SunmiPaymentSDKKernel.getInstance(app);
    }

    @After
    public void tearDown() {
        kernel.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every mode gets the same bundle, with a WIFI port and serial settings; one test removes
     * WIFIPort to see how a connect without it is answered.
     */
    private static Bundle mode(String mode) {
        Bundle params = new Bundle();
        params.putString("mode", mode);
        params.putInt("WIFIPort", 8583);
        params.putInt("baudRate", 115200);
        params.putInt("dataBit", 8);
        params.putInt("stopBit", 1);
        return params;
    }

    /** Runs the app (its main looper) until value gives something, for 10 s at most. */
    private static <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        T got;
        // The value is tried before each idle, so a value that is already present returns without
        // running the looper; after ten seconds null is returned.
        while ((got = value.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return got;
    }

    /** The next connection event that is not a wait. */
    private String next() {
        return until(() -> {
            String event;
            // Waiting events are dropped; an empty queue gives null, which makes until idle and
            // try again.
            while ("waiting".equals(event = events.poll())) { }
            return event;
        });
    }

    /** Connects with the terminal of this kind plugged on the far side of the mode's link. */
    private String connect(String mode, FarTerminal.Kind kind) {
        FarTerminal far = new FarTerminal(kind);
        // DOCK plugs the terminal into the dock end, while USB and WIFI both use the ECR end.
        if (mode.equals("DOCK")) {
            Runner.DOCK.plug(far);
        } else {
            Runner.ECR.plug(far);
        }
        kernel.connect(mode(mode), callback);
        return next();
    }

    /** The answer with a result (an L3 terminal sends progress before it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T send(BiConsumer<BaseReq, Callback> method, String action, BaseBusinessReq body) {
        BaseReq request = new BaseReq();
        request.action = action;
        request.apiVersion = "1";
        request.request = body;
        body.orderId = action + "-" + System.nanoTime();
        List<BaseResp> answers = new ArrayList<>();
        method.accept(request, answers::add);
        // Progress answers from an L3 terminal carry no result code, so the first answer that has
        // one is taken.
        BaseResp answer = until(() -> answers.stream()
                .filter(a -> a.response != null && !TextUtils.isEmpty(a.response.resultCode)).findFirst().orElse(null));
        assertNotNull(action + " answered", answer);
        return (T) answer.response;
    }

    private void purchaseVoidAndHistory(String mode, FarTerminal.Kind kind) {
        // The mode is the assertion message, so a failure shows which link broke.
        assertEquals(mode, "connected", connect(mode, kind));
        assertTrue(kernel.isConnected());
        PurchaseRequest purchase = new PurchaseRequest();
        purchase.paymentType = "credit";
        purchase.amount = 1234;
        purchase.tax = 56;
        PurchaseResp sale = send(kernel::purchase, "purchase", purchase);
        assertEquals("00", sale.resultCode);
        assertEquals(1234, sale.approvedAmount);
        assertEquals(56, sale.approvedTax);
        VoidRequest voiding = new VoidRequest();
        voiding.oriTransactionID = sale.transactionId;
        voiding.voidType = "full";
        VoidResp voided = send(kernel::void_, "void", voiding);
        assertEquals("00", voided.resultCode);
        assertEquals(1234, voided.approvedAmount);
        TransactionHistoryInquiryRequest query = new TransactionHistoryInquiryRequest();
        query.fromDate = "2000-01-01 00:00:00";
        query.endDate = "2999-12-31 23:59:59";
        HistoryInquiryResp history = send(kernel::historyInquiry, "transaction_history", query);
        assertEquals("00", history.resultCode);
        // The far terminal was plugged in new for this connect, so its history holds only this
        // sale.
        assertEquals(1, history.transList.size());
        assertEquals(sale.transactionId, history.transList.get(0).transactionId);
        assertEquals(1234, history.transList.get(0).approvedAmount);
        // Disconnecting before returning lets the next mode start from an unconnected kernel.
        kernel.disconnect();
        assertFalse(kernel.isConnected());
    }

    @Test
    public void transactionsGoToARouterOnTheFarSide() {
        purchaseVoidAndHistory("USB", FarTerminal.Kind.ROUTER);
        purchaseVoidAndHistory("DOCK", FarTerminal.Kind.ROUTER);
    }

    @Test
    public void transactionsGoToAnL3TerminalOnTheFarSide() {
        // Even after the kernel has used the router on this device, the far side is asked.
        Bundle local = new Bundle();
        local.putString("mode", "LOCAL");
        local.putString("packageName", "com.sunmi.teldario");
        // A LOCAL connect to the router package comes first; the remote modes that follow must
        // still reach the far terminal.
        kernel.connect(local, callback);
        assertEquals("connected", next());
        purchaseVoidAndHistory("WIFI", FarTerminal.Kind.L3);
        purchaseVoidAndHistory("DOCK", FarTerminal.Kind.L3);
    }

    @Test
    public void aNewConnectEndsTheConnectorItReplaces() {
        PurchaseRequest purchase = new PurchaseRequest();
        purchase.paymentType = "credit";
        for (String[] link : new String[][] {{"USB", "ROUTER"}, {"DOCK", "ROUTER"}, {"WIFI", "L3"}}) {
            assertEquals(link[0], "connected", connect(link[0], FarTerminal.Kind.valueOf(link[1])));
            // The amount is 100 times the length of the mode name, so USB gives 300 and DOCK and
            // WIFI give 400. The same request object is reused, and each purchase must be answered
            // with the amount just set.
            purchase.amount = 100 * link[0].length();
            assertEquals(link[0], purchase.amount, ((PurchaseResp) send(kernel::purchase, "purchase", purchase)).approvedAmount);
        }
    }

    @Test
    public void linkStatesReachTheCaller() {
        Runner.ECR.unplug();
        kernel.connect(mode("WIFI"), callback);
        // With the ECR end unplugged, the first event is a wait; it is read with poll because next
        // would skip it.
        assertEquals("waiting", until(events::poll));
        assertFalse(kernel.isConnected());
        // Plugging in the terminal later completes the connect without a new call.
        Runner.ECR.plug(new FarTerminal(FarTerminal.Kind.L3));
        assertEquals("connected", next());
        assertTrue(kernel.isConnected());
        Runner.ECR.unplug();
        // Unplugging reports 3003 with the link-lost message and leaves the kernel unconnected.
        assertEquals("3003 Connection failed:Link lost(-2)", next());
        assertFalse(kernel.isConnected());

        Bundle noPort = mode("WIFI");
        noPort.remove("WIFIPort");
        kernel.connect(noPort, callback);
        // Without WIFIPort the port is read as 0, and the connect fails at once.
        assertEquals("3003 Connection failed:No WIFI port 0(-1)", next());

        assertEquals("connected", connect("DOCK", FarTerminal.Kind.L3));
        Runner.DOCK.unplug();
        // The dock reports its own unplug message.
        assertEquals("3003 Connection failed:Terminal unplugged(-2)", next());
        assertFalse(kernel.isConnected());
    }

    @Test
    public void sendsWhileNotConnectedAreAnswered() throws Exception {
        connect("DOCK", FarTerminal.Kind.L3);
        kernel.disconnect();
        // A purchase after disconnect is still answered: -1 on the dock line and -3 on the ECR
        // link.
        assertEquals("-1 Dock line not connected", answer(send(kernel::purchase, "purchase", new PurchaseRequest())));
        connect("USB", FarTerminal.Kind.L3);
        kernel.disconnect();
        assertEquals("-3 Link not connected", answer(send(kernel::purchase, "purchase", new PurchaseRequest())));

        // A device without the ECR bridge: its link never comes, nor does a connection event.
        Field manager = RemoteManager.class.getDeclaredField("instance");
        // Clearing the RemoteManager singleton, the holder's service and the bridge component
        // leaves USB with no bridge to bind to.
        manager.setAccessible(true);
        manager.set(null, null);
        EcrServiceHolder.instance.remote.service = null;
        shadowOf(app.getPackageManager()).removeService(new ComponentName("com.pos.connection.bridge", EcrEngine.class.getName()));
        events.clear();
        kernel.connect(mode("USB"), callback);
        // The purchase is answered with -1 Not connected, and no connection event is ever added.
        assertEquals("-1 Not connected", answer(send(kernel::purchase, "purchase", new PurchaseRequest())));
        assertTrue(events.isEmpty());
    }

    private static String answer(PurchaseResp resp) {
        return resp.resultCode + " " + resp.resultMsg;
    }

    @Test
    public void packagesCrossTheLinksSplitOrWhole() {
        // The far terminal's answers arrive a few bytes a read, each package split across many reads.
        FarTerminal far = new FarTerminal(FarTerminal.Kind.L3);
        // A readSize of 5 makes the far terminal's answers arrive five bytes per read.
        far.readSize = 5;
        Runner.DOCK.plug(far);
        kernel.connect(mode("DOCK"), callback);
        assertEquals("connected", next());
        PurchaseRequest purchase = new PurchaseRequest();
        purchase.amount = 700;
        assertEquals(700, ((PurchaseResp) send(kernel::purchase, "purchase", purchase)).approvedAmount);

        // The dock takes packets of up to 4088 bytes: more goes as several, more than ten of them not at all.
        List<String> results = new ArrayList<>();
        // Collects each write result as status, space, message.
        DockSendCallback written = new DockSendCallback((status, msg) -> results.add(status + " " + msg));
        try {
            // 4089 bytes is one byte over a packet, so it goes as two packets. 40881 is one byte
            // over ten packets of 4088, the 40880 limit, so it is refused.
            SdkServiceHolder.kernel.writeData(new byte[4089], written);
            SdkServiceHolder.kernel.writeData(new byte[40881], written);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        // The refusal comes first, then two successes; until waits for all three.
        assertEquals(List.of("-1 The data cannot be longer than 40880bytes", "0 success", "0 success"),
                until(() -> results.size() == 3 ? results : null));
    }
}
