// Stand-in for the Sunmi PosRouter client SDK beans (com.sunmi.posrouter.sdk, not served): called members only.
package com.sunmi.posrouter.sdk.kernel.impl.bean.response;

public class ReadCardResponseBean extends ResponseBean {
    private String currency;
    private String track1;
    private String track2;
    private String track3;
    private String cardNumber;
    private String cardHolderName;
    private String cardServiceCode;

    public void setCurrency(String currency) { this.currency = currency; }
    public String getTrack1() { return track1; }
    public void setTrack1(String track1) { this.track1 = track1; }
    public String getTrack2() { return track2; }
    public void setTrack2(String track2) { this.track2 = track2; }
    public String getTrack3() { return track3; }
    public void setTrack3(String track3) { this.track3 = track3; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardHolderName() { return cardHolderName; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public String getCardServiceCode() { return cardServiceCode; }
    public void setCardServiceCode(String cardServiceCode) { this.cardServiceCode = cardServiceCode; }
}
