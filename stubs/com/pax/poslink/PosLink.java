// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

import com.pax.poslink.util.RealLog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The terminal: it reads the card in its reader, approves sales (TransType 2) and tip adjustments (TransType 10)
 * of its own sales, and logs each transaction. Amounts are whole cents.
 */
public class PosLink {
    private static final String CARD_NUMBER = "4111111111111111";
    private static final String CARD_TYPE = "VISA";
    /** The sales approved, by RefNum: {amount, tip}. */
    private static final Map<String, long[]> SALES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;

    /**
     * This stub ignores the setting; in POSLink it sets how ProcessTrans reaches the terminal.
     */
    public void SetCommSetting(CommSetting setting) {
    }

    /**
     * This stub approves or declines from the request alone, with a fixed card, a random auth code
     * and in-memory sales; POSLink sends the request to the terminal and returns the terminal's
     * answer.
     */
    public ProcessTransResult ProcessTrans() {
        PaymentRequest request = PaymentRequest;
        PaymentResponse response = new PaymentResponse();
        RealLog log = POSLinkAndroid.getLog();
        log.info("ProcessTrans TransType=" + request.TransType + " Amount=" + request.Amount + " TipAmt=" + request.TipAmt
                + " ECRRefNum=" + request.ECRRefNum + " InvNum=" + request.InvNum + " OrigRefNum=" + request.OrigRefNum);
        long amount = cents(request.Amount);
        synchronized (SALES) {
            if (request.TransType == 2) {
                long tip = request.TipAmt == null || request.TipAmt.isEmpty() ? 0 : cents(request.TipAmt);
                if (amount <= 0 || tip < 0) {
                    decline(response, "100001", "INVALID AMOUNT");
                } else {
                    String refNum = String.valueOf(SALES.size() + 1);
                    SALES.put(refNum, new long[]{amount, tip});
                    approve(response, refNum, amount, tip);
                    response.ExtData = "<ECRRefNum>" + request.ECRRefNum + "</ECRRefNum><InvNum>" + request.InvNum + "</InvNum>";
                }
            } else if (request.TransType == 10) {
                long[] sale = request.OrigRefNum == null ? null : SALES.get(request.OrigRefNum);
                if (sale == null) {
                    decline(response, "100002", "ORIGINAL TRANSACTION NOT FOUND");
                } else if (amount < 0) {
                    decline(response, "100001", "INVALID AMOUNT");
                } else {
                    sale[1] = amount;
                    approve(response, request.OrigRefNum, sale[0], amount);
                }
            } else {
                decline(response, "100003", "TRANSACTION NOT SUPPORTED");
            }
        }
        log.info("ProcessTrans ResultCode=" + response.ResultCode + " ResultTxt=" + response.ResultTxt + " RefNum="
                + response.RefNum + " ApprovedAmount=" + response.ApprovedAmount + " ApprovedTipAmount=" + response.ApprovedTipAmount);
        PaymentResponse = response;
        return new ProcessTransResult();
    }

    private static void approve(PaymentResponse response, String refNum, long amount, long tip) {
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        response.Message = "APPROVED";
        response.AuthCode = String.format("%06d", RANDOM.nextInt(1000000));
        response.RefNum = refNum;
        response.ApprovedAmount = String.valueOf(amount + tip);
        response.ApprovedTipAmount = String.valueOf(tip);
        response.BogusAccountNum = CARD_NUMBER.substring(CARD_NUMBER.length() - 4);
        response.CardType = CARD_TYPE;
    }

    private static void decline(PaymentResponse response, String code, String text) {
        response.ResultCode = code;
        response.ResultTxt = text;
        response.Message = text;
    }

    /** Whole cents, or -1 when the text is no amount. */
    private static long cents(String amount) {
        return amount != null && amount.matches("\\d{1,12}") ? Long.parseLong(amount) : -1;
    }
}
