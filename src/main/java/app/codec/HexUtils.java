/*
 * Converts a byte array to an uppercase hexadecimal string, two digits per byte; null or empty
 * input gives an empty string.
 */
package app.codec;

public abstract class HexUtils {
    public static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null) {
            if (bytes.length <= 0) {
                return "";
            }
            for (int n = 0; n < bytes.length; n++) {
                // Masks each nibble to 0-15 so negative bytes work: byte -1 becomes "f","f", then
                // "FF" after uppercasing.
                stringBuilder.append(new char[]{Character.forDigit(bytes[n] >>> 4 & 0xF, 16), Character.forDigit(bytes[n] & 0xF, 16)});
            }
            return stringBuilder.toString().toUpperCase();
        }
        return "";
    }
}
