/*
 * Carries a file path and a flag between Android components as a Parcelable: writeToParcel writes
 * the fields one by one and CREATOR rebuilds the object in the same order.
 */
package com.auto.fabestexpress.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoBean implements Parcelable {

    public String filePath;
    public boolean isNativeFile;

    public PhotoBean(String filePath, boolean isNativeFile) {
        this.filePath = filePath;
        this.isNativeFile = isNativeFile;
    }

    /**
     * Reads must follow the write order in writeToParcel, the string first and then the flag byte,
     * or the rebuilt object gets the wrong values.
     */
    protected PhotoBean(Parcel in) {
        filePath = in.readString();
        isNativeFile = in.readByte() != 0;
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(filePath);
        // The flag goes out as a single byte, 1 or 0, and on reading any nonzero byte means true.
        parcel.writeByte((byte) (isNativeFile ? 1 : 0));
    }
}
