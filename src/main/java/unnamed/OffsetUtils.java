/*
 * Writes each string into the FlatBuffers builder and returns their offsets in input order.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

public class OffsetUtils {

    public static int[] createStrings(FlatBufferBuilder builder, String[] values) {
        int[] offsets = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // FlatBuffers requires strings to be created before a table is started.
            offsets[i] = builder.createString(values[i]);
        }
        return offsets;
    }
}
