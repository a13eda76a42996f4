/*
 * Pairs a key byte with a byte array; the array is kept by reference, not copied.
 */
package unnamed;

public class KeyedData {

    public final byte key;

    public final byte[] data;

    public KeyedData(byte key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    @Override
    public String toString() {
        return "";
    }
}
