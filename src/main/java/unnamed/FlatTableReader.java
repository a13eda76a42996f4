/*
 * Reads a table from a little-endian buffer; each getter returns 0 or null when offset finds no
 * field in its slot.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class FlatTableReader extends FlatTableBase {

  public static FlatTableReader getRootAs(ByteBuffer _bb) { return getRootAsWith(_bb, new FlatTableReader()); }
  public static FlatTableReader getRootAsWith(ByteBuffer _bb, FlatTableReader obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);

    // The int at the current position is a relative offset: at position 8 with the value 16, the
    // table starts at 24.
    return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
  }
  public FlatTableReader init(int _i, ByteBuffer _bb) {
    this.bbPos = _i;
    this.bb = _bb;
    return this;
  }

  public int getCount() {
    int o = offset(6); return o != 0 ? bb.getInt(o + bbPos) : 0; }
  public byte getFlag() {
    int o = offset(10); return o != 0 ? bb.get(o + bbPos) : 0; }
  public FlatTableBase getNested(FlatTableBase tableBase) {
    int o = offset(12); return o != 0 ? union(tableBase, o) : null; }
}
