/*
 * A settings parcelable that carries the X server workdir, the compatibility and glamor flags, and
 * an initial width and height across a binder call. Each record is prefixed with its own byte
 * length. writeToParcel writes a 0 placeholder, then the fields, then goes back and overwrites the
 * placeholder with the real length. readFromParcel reads fields only while that length is not used
 * up, then seeks to the record's end.
 */
package com.elrino;

import android.os.Parcel;
import android.os.Parcelable;

public class XvfbConfig implements Parcelable {
    public boolean compatibilityMode = false;
    public boolean enable_glamor = false;
    public int inith;
    public int initw;
    public String workdir = "";

    public static final Parcelable.Creator<XvfbConfig> CREATOR = new Parcelable.Creator<XvfbConfig>() {
        @Override
        public XvfbConfig createFromParcel(Parcel parcel) {
            XvfbConfig config = new XvfbConfig();
            config.readFromParcel(parcel);
            return config;
        }

        @Override
        public XvfbConfig[] newArray(int size) {
            return new XvfbConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int size = parcel.readInt();
        // A negative length returns before the try block, so the finally seek is skipped and every
        // field keeps its value.
        if (size < 0) {
            return;
        }
        try {
            workdir = parcel.readString();
            // Each check stops once the bytes read, counted from the length int itself, reach the
            // stored length. For example, a record holding only the length int and workdir leaves
            // a fresh object's flags false and sizes 0.
            if (parcel.dataPosition() - start >= size) {
                return;
            }
            compatibilityMode = parcel.readInt() != 0;
            if (parcel.dataPosition() - start >= size) {
                return;
            }
            enable_glamor = parcel.readInt() != 0;
            if (parcel.dataPosition() - start >= size) {
                return;
            }
            initw = parcel.readInt();
            if (parcel.dataPosition() - start >= size) {
                return;
            }
            inith = parcel.readInt();
        } finally {
            // Always seeks to start + size, so the unread tail of a longer record is skipped and
            // the next value in the parcel is read from the right place.
            parcel.setDataPosition(start + size);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeString(workdir);
        parcel.writeInt(compatibilityMode ? 1 : 0);
        parcel.writeInt(enable_glamor ? 1 : 0);
        parcel.writeInt(initw);
        parcel.writeInt(inith);
        int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        // The stored length includes the length int itself, because end - start counts from the
        // placeholder's position.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
