/*
 * Turns bytes into hex text, two lowercase digits per byte, high digit first.
 */
package unnamed;

public class HexUtils {

    /**
     * Lowercase hex.
     */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits, so byte -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
