/*
 * Writes a FlatBuffers table of four int fields and returns its offset for an enclosing builder.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class HeaderBuilder extends Table{

    public static int buildHeader(FlatBufferBuilder builder,
            int field1,
            int field2,
            int field3,
            int field4) {
        // Fields go in from the last slot to the first; parameter field1 lands in slot 0 and
        // field4 in slot 3. Each addInt has a default of 0, so a zero value is left out unless the
        // builder forces defaults.
        builder.startTable(4);
        HeaderBuilder.addField3(builder, field4);
        HeaderBuilder.addField2(builder, field3);
        HeaderBuilder.addField1(builder, field2);
        HeaderBuilder.addField0(builder, field1);
        return HeaderBuilder.endTable(builder);
    }
    public static void addField0(FlatBufferBuilder builder, int field0) { builder.addInt(0, field0, 0); }
    public static void addField1(FlatBufferBuilder builder, int field1) { builder.addInt(1, field1, 0); }
    public static void addField2(FlatBufferBuilder builder, int field2) { builder.addInt(2, field2, 0); }
    public static void addField3(FlatBufferBuilder builder, int field3) { builder.addInt(3, field3, 0); }
    public static int endTable(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
