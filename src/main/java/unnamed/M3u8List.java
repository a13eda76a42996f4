/*
 * Holds a list of M3u8Piece values with value equality: two holders are equal when their lists are
 * equal, and the hash follows the list.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class M3u8List {
    public final List<M3u8Piece> pieceList;

    public M3u8List(List<M3u8Piece> pieceList) {
        // The Kotlin check throws on a null list, so pieceList is never null after construction.
        Intrinsics.checkNotNullParameter(pieceList, "pieceList");
        this.pieceList = pieceList;
    }

    public final List<M3u8Piece> getPieceList() {
        return this.pieceList;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof M3u8List) {
                M3u8List list = (M3u8List) other;
                if (Intrinsics.areEqual(this.pieceList, list.pieceList)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        List<M3u8Piece> pieces = this.pieceList;
        return pieces != null ? pieces.hashCode() : 0;
    }

    public String toString() {
        return "M3U8ListBean(pieceList=" + this.pieceList + ")";
    }
}
