// Stand-in for the MagTek card-reader SDK (com.magtek.mobile.android.mtusdk, vendor SDK not served): the reader.
package com.magtek.mobile.android.mtusdk;

/** A sale for the reader: its amount as the cardholder sees it, e.g. "12.50". */
public class Transaction {
    private final String amount;

    public Transaction(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }
}
