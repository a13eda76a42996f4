/*
 * Turns bytes into text by swapping each byte's high and low 4-bit halves, then decoding with the
 * platform default charset.
 */
package unnamed;

public class NibbleCodec {

    // 交换每个字节的高四位和低四位
    public static byte[] swapNibbles(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0, length = bytes.length; i < length; i++) {
            // For example, 0x4A becomes 0xA4. Masking after the shift drops the sign-extended bits
            // of negative bytes.
            result[i] = (byte) ((bytes[i] & 0xf) << 4 | (bytes[i] >> 4) & 0xf);
        }
        return result;
    }

    public static String toText(byte[] bytes) {
        return new String(swapNibbles(bytes));
    }

}
