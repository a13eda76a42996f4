/*
 * Holds one upload record: two identifiers, a status, creation and update times, and an upload
 * flag. Records are equal when both identifiers match, whatever their status or times. They pass
 * through a Parcel in a fixed field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UploadRecord implements Parcelable {

    public String fId = "";

    public String dId = "";

    /**
     * -1 marks a value that was not set; the shorter constructors fill it in for the fields they
     * don't take.
     */
    public int status = -1;

    public long createTime = -1;

    public long updateTime = -1;

    /**
     * ExposureManager and ChannelPrefs set this to 1 after a successful upload, and queryPending
     * selects rows where has_up is 0 or less.
     */
    public int hasUp = -1;

    public UploadRecord(String fId, String dId) {
        this(fId, dId, -1, -1, -1);
    }

    public UploadRecord(String fId, String dId, int status) {
        this(fId, dId, status, -1, -1);
    }

    public UploadRecord(String fId, String dId, int status, long createTime, long updateTime) {
        this(fId, dId, status, createTime, updateTime, -1);
    }

    public UploadRecord(String fId, String dId, int status, long createTime, long updateTime, int hasUp) {
        this.fId = fId;
        this.dId = dId;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.hasUp = hasUp;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null before the identity check.
        if (!(obj instanceof UploadRecord)){
            return false;
        }
		if (this == obj) {
			return true;
		}
        UploadRecord other = (UploadRecord) obj;
        // TextUtils.equals treats two nulls as equal, so records with null identifiers can still
        // match.
        return TextUtils.equals(this.fId, other.fId) && TextUtils.equals(this.dId, other.dId);

    }

    @Override
    public int hashCode() {
        // Equal identifiers give the same concatenated string, keeping hashCode consistent with
        // equals; different pairs can still share a hash, e.g. ("ab", "c") and ("a", "bc").
        return (fId + dId).hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final Creator<UploadRecord> CREATOR = new Creator<UploadRecord>() {
        @Override public UploadRecord createFromParcel(Parcel source) {
            return new UploadRecord(source);
        }

        @Override public UploadRecord[] newArray(int size) {
            return new UploadRecord[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public UploadRecord(Parcel in) {
        this.fId = in.readString();
        this.dId = in.readString();
        this.status = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.hasUp = in.readInt();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fId);
        dest.writeString(this.dId);
        dest.writeInt(this.status);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.hasUp);
    }
}
