/*
 * Mutable 64-bit flag set: addFlag ORs a flag in and returns this for chaining, and hasFlag is
 * true only when every bit of the flag is set.
 */
package unnamed;

public class BitFlags {

    public long bits;

    public BitFlags(long bits) {
        this.bits = bits;
    }

    public static BitFlags empty() {
        return new BitFlags(0);
    }

    public static final BitFlags EMPTY = emptyInstance();

    public static BitFlags emptyInstance() {
        return empty();
    }

    public BitFlags addFlag(int flag) {
        // The int widens to long with sign extension, so a negative flag also sets every bit above
        // 31.
        this.bits = this.bits | flag;
        return this;
    }

    public boolean hasFlag(int flag) {
        return (this.bits & flag) == flag;
    }
}
