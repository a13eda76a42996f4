/*
 * Parcelable snapshot of a download task's state, progress, file, network and display fields. It
 * is filled by copying a DownloadRequest, refreshed through updateFrom when the task id matches,
 * or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor handle the
 * same twenty-one fields in the same order, which is what lets an instance round-trip.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
    /**
     * 下载任务的状态
     */
    public int status;

    /**
     * 下载错误码
     */
    public int httpCode;

    /**
     * 任务id
     */
    public long taskId;
    /**
     * 失败原因
     */
    public String failMsg;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 已下载数据
     */
    public long currentBytes;

    /**
     * 需要下载数据
     */
    public long totalBytes;

    /**
     * Copied from the request's control value.
     */
    public int flags;

    /**
     * MIME类型
     */
    public String mimeType;

    public long lastModified;

    /**
     * 运行的网络
     */
    public int networkType;

    /**
     * Holds the request's mediaProviderUri when built from a DownloadRequest.
     */
    public String description;

    public String title;

    /**
     * Filled from the request's threadsMsg rather than from a separate URL field.
     */
    public String url;

    /**
     * 来源
     */
    public String referer;

    /**
     * Filled from the request's threadNum.
     */
    public int priority;

    /**
     * Filled from the request's downloadType, and 0 until set.
     */
    public int visibility = 0;

    /**
     * The extra fields default to empty strings. The DownloadRequest constructor fills extra1 from
     * originPath, extra2 from videoCover and extra3 from videoDuration.
     */
    public String extra1 = "";

    public String remark = "";

    public String extra2 = "";

    public String extra3 = "";

    @Override public int describeContents() {
        return 0;
    }

    @Override public String toString() {
        return "mId = " + taskId + ", title=" + title + ", mFileName=" + fileName + ", mStatus=" + status
            + ", mMimeType=" + mimeType + ", mFailMsg=" + failMsg + ", httpCode=" + httpCode
            + ", currentByte=" + currentBytes + " mTotalBytes = " + totalBytes
            + " mSupportNetWork = " + networkType + " mRemark = " + remark;
    }

    /**
     * The field order here must match the Parcel constructor exactly; adding, removing or
     * reordering a field in one place but not the other shifts every later read.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(httpCode);
        dest.writeLong(taskId);
        dest.writeString(failMsg);
        dest.writeString(fileName);
        dest.writeLong(currentBytes);
        dest.writeLong(totalBytes);
        // this.flags is the field; the flags parameter holds the Parcel write flags and is not
        // stored.
        dest.writeInt(this.flags);
        dest.writeString(this.mimeType);
        dest.writeLong(lastModified);
        dest.writeInt(networkType);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(referer);
        dest.writeInt(priority);
        dest.writeInt(visibility);
        dest.writeString(extra1);
        dest.writeString(remark);
        dest.writeString(extra2);
        dest.writeString(extra3);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR =
            new Parcelable.Creator<DownloadInfo>() {
                public DownloadInfo createFromParcel(Parcel source) {
                    return new DownloadInfo(source);
                }

                public DownloadInfo[] newArray(int size) {
                    return new DownloadInfo[size];
                }
            };

    /**
     * Reads in the order writeToParcel wrote; a string written as null comes back null, even for
     * fields that default to empty.
     */
    public DownloadInfo(Parcel source) {
        status = source.readInt();
        httpCode = source.readInt();
        taskId = source.readLong();
        failMsg = source.readString();
        fileName = source.readString();
        currentBytes = source.readLong();
        totalBytes = source.readLong();
        this.flags = source.readInt();
        this.mimeType = source.readString();
        lastModified = source.readLong();
        networkType = source.readInt();
        description = source.readString();
        title = source.readString();
        url = source.readString();
        referer = source.readString();
        priority = source.readInt();
        visibility = source.readInt();
        extra1 = source.readString();
        remark = source.readString();
        extra2 = source.readString();
        extra3 = source.readString();
    }

    public DownloadInfo() {

    }

    public DownloadInfo(DownloadRequest task) {
        this.lastModified = task.lastMod;
        this.title = task.title;
        this.mimeType = task.mimeType;
        this.status = task.status;
        this.fileName = task.filePath;
        this.currentBytes = task.currentBytes;
        this.totalBytes = task.totalBytes;
        // The request carries no HTTP code or failure message, so these start as -1 and an empty
        // string.
        this.httpCode = -1;
        this.failMsg = "";
        this.taskId = task.id;
        this.flags = task.control;
        this.networkType = task.allowedNetworkTypes;
        this.description = task.mediaProviderUri;
        this.url = task.threadsMsg;
        this.referer = task.referer;
        this.priority = task.threadNum;
        this.visibility = task.downloadType;
        this.extra1 = task.originPath;
        this.remark = task.remark;
        this.extra2 = task.videoCover;
        this.extra3 = task.videoDuration;
    }

    /**
     * Ignores a null request or one whose id differs from taskId. Unlike the constructor, it
     * leaves taskId, httpCode and failMsg unchanged.
     */
    public void updateFrom(DownloadRequest task) {
        if (null != task && task.id == this.taskId) {
            this.mimeType = task.mimeType;
            this.status = task.status;
            this.fileName = task.filePath;
            this.currentBytes = task.currentBytes;
            this.totalBytes = task.totalBytes;
            this.flags = task.control;
            this.description = task.mediaProviderUri;
            this.lastModified = task.lastMod;
            this.networkType = task.allowedNetworkTypes;
            this.title = task.title;
            this.url = task.threadsMsg;
            this.referer = task.referer;
            this.priority = task.threadNum;
            this.visibility = task.downloadType;
            this.extra1 = task.originPath;
            this.remark = task.remark;
            this.extra2 = task.videoCover;
            this.extra3 = task.videoDuration;
        }
    }
}
