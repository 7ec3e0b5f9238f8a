// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

public class TransactionDetailBean {
    private String transactionMID;
    private String deviceID;
    private String transactionId;
    private String transactionDate;
    private String transactionTime;
    private String transactionTimestamp;
    private String cardType;
    private String maskedCardNumber;
    private String transactionType;
    private String transactionStatus;
    private String externalReferenceID;
    private String transactionAmount;
    private String tipAmount;
    private String salesTax;

    public void setTransactionMID(String transactionMID) { this.transactionMID = transactionMID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }
    public String getTransactionTime() { return transactionTime; }
    public void setTransactionTime(String transactionTime) { this.transactionTime = transactionTime; }
    public void setTransactionTimestamp(String transactionTimestamp) { this.transactionTimestamp = transactionTimestamp; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getMaskedCardNumber() { return maskedCardNumber; }
    public void setMaskedCardNumber(String maskedCardNumber) { this.maskedCardNumber = maskedCardNumber; }
    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
    public void setTransactionStatus(String transactionStatus) { this.transactionStatus = transactionStatus; }
    public void setExternalReferenceID(String externalReferenceID) { this.externalReferenceID = externalReferenceID; }
    public String getTransactionAmount() { return transactionAmount; }
    public void setTransactionAmount(String transactionAmount) { this.transactionAmount = transactionAmount; }
    public String getTipAmount() { return tipAmount; }
    public void setTipAmount(String tipAmount) { this.tipAmount = tipAmount; }
    public String getSalesTax() { return salesTax; }
    public void setSalesTax(String salesTax) { this.salesTax = salesTax; }
}
