// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

public class VoidResponseBean extends ResponseBean {
    private String currency;
    private String transactionMID;
    private String deviceID;
    private String transactionId;
    private String authCode;
    private String hostReferenceNumber;
    private String transactionTimestamp;
    private String cardType;
    private String maskedCardNumber;
    private String voidedAmount;

    public void setCurrency(String currency) { this.currency = currency; }
    public void setTransactionMID(String transactionMID) { this.transactionMID = transactionMID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public void setHostReferenceNumber(String hostReferenceNumber) { this.hostReferenceNumber = hostReferenceNumber; }
    public void setTransactionTimestamp(String transactionTimestamp) { this.transactionTimestamp = transactionTimestamp; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getMaskedCardNumber() { return maskedCardNumber; }
    public void setMaskedCardNumber(String maskedCardNumber) { this.maskedCardNumber = maskedCardNumber; }
    public String getVoidedAmount() { return voidedAmount; }
    public void setVoidedAmount(String voidedAmount) { this.voidedAmount = voidedAmount; }
}
