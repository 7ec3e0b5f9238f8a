/*
 * Checks the EMV transaction process against a bound device. Each test records listener callbacks
 * as strings in events and compares the whole sequence. setTlv, the parameter calls and
 * setInteractionPoints are checked by their int result codes, and other failures by the code
 * JalteDexSdkTest.code takes from the thrown exception. A transaction must be started before it
 * can be continued, and after endTransaction continuing fails. The last two tests replace the
 * service: once by killing it after binding, once by clearing the cached TransProcessImpl
 * singleton before the service is lost.
 */
package com.jaltedex.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltedex.smartpos.Impl.TransProcessImpl;
import com.jaltedex.smartpos.transaction.EmvCardLogListener;
import com.jaltedex.smartpos.transaction.TransOption;
import com.jaltedex.smartpos.transaction.TransProcess;
import com.jaltedex.smartpos.transaction.TransProcessListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransProcessTest {
    /** The stand-in's results: approved, declined, online request. */
    private static final String APPROVED = "return 0";
    private static final String DECLINED = "return 1";
    private static final String ONLINE = "return 2";
    /** Amount, currency, date and type of a 5.00 sale; the terminal's floor limit is 10.00. */
    private static final String SALE = "9F02060000000005005F2A0209789A032601019C0100";
    private static final String FLOOR_LIMIT = "9F1B04000003E8";

    private TransProcess process;
    /**
     * Contactless options with a 30-second wait for the card; every transaction in these tests
     * starts with them.
     */
    private final TransOption contactless = new TransOption.TransOptionBuilder().setMaxWaitingMs(30000)
            .setCardType(4).build();
    private final List<String> events = new ArrayList<>();
    /**
     * Appends one string per callback to events in call order. Only transResult from onTransReturn
     * and numOfPin from onInputPin are kept, so these are the only arguments the tests can
     * compare.
     */
    private final TransProcessListener listener = new TransProcessListener() {
        @Override
        public void onTransReturn(int transResult, int errorCode, int interactionPointIndex) {
            events.add("return " + transResult);
        }

        @Override
        public void onObtainData(int shdIndex, byte[] amount, byte[] paypass) {
            events.add("obtain data");
        }

        @Override
        public void onWaitCard() {
            events.add("wait card");
        }

        @Override
        public void onPresentCardAgain() {
            events.add("present again");
        }

        @Override
        public void onMultiAppSelection(List<String> appNameList, boolean hasCancelKey) {
            events.add("select app");
        }

        @Override
        public void onNfcCardReadingCompleted(int status) {
            events.add("card read");
        }

        @Override
        public void onInputPin(int numOfPin) {
            events.add("pin " + numOfPin);
        }
    };

    @Before
    public void bind() {
        // Binding again before each test gives every test its own TransProcess, so events and
        // parameters do not carry over between tests.
        process = JalteDexSdkTest.bindDevice().getTransProcess();
    }

    @Test
    public void approvesOfflineUnderTheFloorLimitAndLogsItOnTheCard() throws JalteDexException {
        // The floor limit is set first because the sale amount is judged against it: 5.00 under
        // 10.00 gives an offline approval with no online request.
        assertEquals(0, process.setTlv(FLOOR_LIMIT));
        process.startTransaction(contactless, SALE, listener);
        assertEquals(List.of("wait card", "card read", "pin 3", APPROVED), events);
        // getTlv with two tags joined returns both TLVs in that order: the first with eight bytes
        // of digits read from the card, the second equal to the amount sent in SALE.
        assertTrue(process.getTlv("5A9F02").matches("5A08\\d{16}9F0206000000000500"));
        process.endTransaction();

        List<List<String>> logs = new ArrayList<>();
        // The listener has already been called by the time getEmvCardLog returns, and the single
        // log it gets holds the TLV string of the sale just approved.
        process.getEmvCardLog(1000, new EmvCardLogListener() {
            @Override
            public void onError(int code) {
                fail("no card log: " + code);
            }

            @Override
            public void onEmvCardLog(List<String> list) {
                logs.add(list);
            }
        });
        assertEquals(List.of(List.of(SALE)), logs);
    }

    @Test
    public void goesOnlineAboveTheFloorLimitAndFollowsTheIssuer() throws JalteDexException {
        assertEquals(0, process.setTlv(FLOOR_LIMIT));
        // An amount above the floor limit stops at the online request, reported as return 2, and
        // leaves the transaction open.
        process.startTransaction(contactless, "9F0206000000002000", listener);
        // code gives the error code the call throws, or 0 when nothing is thrown; starting a
        // second transaction while one is open gives 3.
        assertEquals(3, JalteDexSdkTest.code(() -> process.startTransaction(contactless, SALE, listener)));
        // The first issuer answer yields the declined return. The transaction stays open, so the
        // second answer is still accepted and yields the approval.
        process.continueTransaction("8A023035", listener);
        process.continueTransaction("8A023030", listener);
        process.endTransaction();
        // After endTransaction there is nothing to continue, and the same code 3 comes back.
        assertEquals(3, JalteDexSdkTest.code(() -> process.continueTransaction("8A023030", listener)));
        assertEquals(List.of("wait card", "card read", "pin 3", ONLINE, DECLINED, APPROVED), events);
    }

    @Test
    public void keepsParametersAndRefusesBadInput() {
        String aid = "9F0607F0000000011010";
        assertEquals(0, process.setParamSetIdentifier("set-1"));
        // The first entry is the AID followed by a floor limit TLV, yet deleteParameters given
        // only the AID removes it, leaving the second entry.
        assertEquals(0, process.addParameters(1, List.of(aid + "9F1B04000003E8", "9F0607F0000000022020")));
        assertEquals(0, process.deleteParameters(1, aid));
        List<String> kept = new ArrayList<>();
        assertEquals(0, process.getParameters(1, kept));
        assertEquals(List.of("9F0607F0000000022020"), kept);
        assertEquals(0, process.deleteAllParameters(1));
        // Deleting from a group that was just emptied finds nothing and returns 1 instead of 0.
        assertEquals(1, process.deleteParameters(1, aid));
        assertTrue(process.getTransDiagInfo().startsWith("paramSet=set-1;"));

        // A tag with a length byte but no value, or a bare tag, is refused with 2.
        assertEquals(2, process.setTlv("9F0206"));
        assertEquals(2, process.addParameters(1, List.of("9F")));
        // A count of three points over a two-byte array is refused with 2; a count equal to the
        // array length is accepted.
        assertEquals(2, JalteDexSdkTest.code(() -> process.setInteractionPoints(new byte[2], 3)));
        assertEquals(0, JalteDexSdkTest.code(() -> process.setInteractionPoints(new byte[2], 2)));
    }

    @Test
    public void aServiceThatDiedFailsEachStepAndTheCardLogListenerHearsIt() {
        JalteDexSdkTest.killService();
        process = JalteDexSdk.getInstance().getTransProcess();
        // After the service dies, each call fails with -1, and getEmvCardLog reports -1 through
        // onError instead of throwing.
        assertEquals(-1, JalteDexSdkTest.code(() -> process.startTransaction(contactless, SALE, listener)));
        assertEquals(-1, JalteDexSdkTest.code(() -> process.continueTransaction("8A023030", listener)));
        assertEquals(-1, JalteDexSdkTest.code(() -> process.setInteractionPoints(new byte[2], 2)));
        process.getEmvCardLog(1000, new EmvCardLogListener() {
            @Override
            public void onError(int code) {
                events.add("error " + code);
            }

            @Override
            public void onEmvCardLog(List<String> list) {
                events.add("log");
            }
        });
        assertEquals(List.of("error -1"), events);
    }

    @Test
    public void isTakenBeforeTheServiceConnectsAndFindsItMissing() throws Exception {
        // Clearing the static instance makes getTransProcess build a new TransProcessImpl, so the
        // one fetched after loseService answers setTlv with 7102.
        Field instance = TransProcessImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JalteDexSdkTest.loseService();
        assertEquals(7102, JalteDexSdk.getInstance().getTransProcess().setTlv(FLOOR_LIMIT));
    }
}
