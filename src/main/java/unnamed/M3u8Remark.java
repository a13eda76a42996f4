/*
 * Value record of where a playlist download stopped: the URL and path of the piece being fetched,
 * bytes downloaded, the current piece index and the piece count. All fields are final, so any
 * change of progress needs a new instance. All five take part in equals and hashCode.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class M3u8Remark {
    public final String downloadingUrl;
    public final String downloadingPath;
    public final long downloadedByte;
    public final int currentIndex;
    public final int totalPieceNum;

    public M3u8Remark(String downloadingUrl, String downloadingPath, long downloadedByte, int currentIndex, int totalPieceNum) {
        // The Kotlin checks throw on a null URL or path before any field is assigned.
        Intrinsics.checkNotNullParameter(downloadingUrl, "downloadingUrl");
        Intrinsics.checkNotNullParameter(downloadingPath, "downloadingPath");
        this.downloadingUrl = downloadingUrl;
        this.downloadingPath = downloadingPath;
        this.downloadedByte = downloadedByte;
        this.currentIndex = currentIndex;
        this.totalPieceNum = totalPieceNum;
    }

    public final String getDownloadingUrl() {
        return this.downloadingUrl;
    }

    public final long getDownloadedByte() {
        return this.downloadedByte;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof M3u8Remark) {
                M3u8Remark remark = (M3u8Remark) other;
                if (Intrinsics.areEqual(this.downloadingUrl, remark.downloadingUrl) && Intrinsics.areEqual(this.downloadingPath, remark.downloadingPath) && this.downloadedByte == remark.downloadedByte && this.currentIndex == remark.currentIndex && this.totalPieceNum == remark.totalPieceNum) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String text = this.downloadingUrl;
        // A 31-multiplier hash over the fields in declaration order. The long is folded by XOR of
        // its high and low halves, so 2^32 + 5 contributes 1 ^ 5 = 4.
        int hash = (text != null ? text.hashCode() : 0) * 31;
        text = this.downloadingPath;
        return (((hash + (text != null ? text.hashCode() : 0)) * 31 + (int) (this.downloadedByte ^ this.downloadedByte >>> 32)) * 31 + this.currentIndex) * 31 + this.totalPieceNum;
    }

    public String toString() {
        return "M3U8RemarkBean(downloadingUrl=" + this.downloadingUrl + ", downloadingPath=" + this.downloadingPath + ", downloadedByte=" + this.downloadedByte + ", currentIndex=" + this.currentIndex + ", totalPieceNum=" + this.totalPieceNum + ")";
    }
}
