package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A FlatBuffers table of one text key and its text value: {0 key, 1 value}.
 */
public final class KeyValueEntry extends FlatTableBase {

    public static int create(FlatBufferBuilder builder, int key, int value) {
        builder.startTable(2);
        // Slots 0 and 1 are read back through vtable offsets 4 and 6. The read offset is 4 + 2 ×
        // slot.
        builder.addOffset(1, value, 0);
        builder.addOffset(0, key, 0);
        return builder.endTable();
    }

    public String key() {
        int o = offset(4);
        // Null when the field was not written.
        return o != 0 ? __string(o + bbPos) : null;
    }

    public String value() {
        int o = offset(6);
        return o != 0 ? __string(o + bbPos) : null;
    }
}
