package unnamed;

import com.google.flatbuffers.Table;

/**
 * Adapter onto FlatBuffers' Table (flatbuffers-java) in the form the generated readers here use:
 * the table's position in bbPos, and field and union offsets relative to it.
 */
public class FlatTableBase extends Table {

    protected int bbPos;

    /**
     * The offset of the field whose vtable entry is at vtableOffset, 0 when it is absent.
     */
    protected int offset(int vtableOffset) {
        __reset(bbPos, bb);
        return __offset(vtableOffset);
    }

    /**
     * Points t at the table referenced at the given offset from this table.
     */
    protected FlatTableBase union(FlatTableBase t, int offset) {
        __union(t, offset + bbPos);
        t.bbPos = t.bb_pos;
        return t;
    }
}
