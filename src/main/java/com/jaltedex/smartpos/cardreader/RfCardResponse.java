/*
 * Holds what an ISO 14443 card poll returned: the card type and subtype, plus the raw protocol
 * bytes (ATQA, ATQB, ATS, ATTRIB response, PUPI, UID, SAK). Setters store the array references as
 * given and getters return them as they are, so callers share the same arrays. toString builds a
 * multiline report of only the non-null byte fields, each printed as uppercase hex.
 */
package com.jaltedex.smartpos.cardreader;

/**
 * 探卡获取到的信息
 */
public class RfCardResponse {
    /**
     * 卡类型
     */
    public int type;
    private int subType;
    public byte[] ATQA;
    public byte[] ATQB;
    public byte[] ATS;
    public byte[] ATTRIBResp;
    public byte[] PUPI;
    public byte[] UID;
    public byte[] SAK;

    /**
     * Turns each byte into exactly two uppercase hex digits with no separator, so {0x0A, -1}
     * becomes "0AFF"; an empty array gives an empty string.
     */
    private static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF makes negative bytes positive, so -1 becomes ff instead of a
            // sign-extended ffffffff.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                // toHexString drops leading zeros, so a single digit such as "a" is padded to
                // "0a".
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getATQA() {
        return ATQA;
    }

    public byte[] getATQB() {
        return ATQB;
    }

    public byte[] getATS() {
        return ATS;
    }

    public byte[] getATTRIBResp() {
        return ATTRIBResp;
    }

    public byte[] getPUPI() {
        return PUPI;
    }

    public byte[] getUID() {
        return UID;
    }

    public byte[] getSAK() {
        return SAK;
    }

    public void setType(int type) {
        // Keeps only the low 8 bits, so 0x1FF is stored as 0xFF and -1 as 255; direct writes to
        // the public field skip this mask.
        this.type = type & 0xFF;
    }

    public void setSubType(int subType) {
        this.subType = subType & 0xFF;
    }

    public void setATQA(byte[] atqa) {
        this.ATQA = atqa;
    }

    public void setATQB(byte[] atqb) {
        this.ATQB = atqb;
    }

    public void setATS(byte[] ats) {
        this.ATS = ats;
    }

    public void setATTRIBResp(byte[] attribResp) {
        this.ATTRIBResp = attribResp;
    }

    public void setPUPI(byte[] pupi) {
        this.PUPI = pupi;
    }

    public void setUID(byte[] uid) {
        this.UID = uid;
    }

    public void setSAK(byte[] sak) {
        this.SAK = sak;
    }

    @Override
    public String toString() {
        String infoString = "ISO14443_PollingInfo:" + "\n";
        if (ATQA != null)
            infoString += "ATQA:"
                    + Bytes2HexString(ATQA) + "\n";
        if (ATQB != null)
            infoString += "ATQB:"
                    + Bytes2HexString(ATQB) + "\n";
        if (ATS != null)
            infoString += "ATS:"
                    + Bytes2HexString(ATS) + "\n";
        if (ATTRIBResp != null)
            infoString += "ATTRIBResp:"
                    + Bytes2HexString(ATTRIBResp) + "\n";
        if (PUPI != null)
            infoString += "PUPI:"
                    + Bytes2HexString(PUPI) + "\n";
        if (UID != null)
            infoString += "UID:"
                    + Bytes2HexString(UID) + "\n";
        if (SAK != null)
            infoString += "SAK:"
                    + Bytes2HexString(SAK) + "\n";
        return infoString;
    }


}
