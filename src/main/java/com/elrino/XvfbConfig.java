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
            XvfbConfig creator = new XvfbConfig();
            creator.readFromParcel(parcel);
            return creator;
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
        int dataPosition = parcel.dataPosition();
        int readInt = parcel.readInt();
        if (readInt < 0) {
            return;
        }
        try {
            workdir = parcel.readString();
            if (parcel.dataPosition() - dataPosition >= readInt) {
                return;
            }
            compatibilityMode = parcel.readInt() != 0;
            if (parcel.dataPosition() - dataPosition >= readInt) {
                return;
            }
            enable_glamor = parcel.readInt() != 0;
            if (parcel.dataPosition() - dataPosition >= readInt) {
                return;
            }
            initw = parcel.readInt();
            if (parcel.dataPosition() - dataPosition >= readInt) {
                return;
            }
            inith = parcel.readInt();
            if (parcel.dataPosition() - dataPosition >= readInt) {
            }
        } finally {
            parcel.setDataPosition(dataPosition + readInt);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeString(workdir);
        parcel.writeInt(compatibilityMode ? 1 : 0);
        parcel.writeInt(enable_glamor ? 1 : 0);
        parcel.writeInt(initw);
        parcel.writeInt(inith);
        int dataPosition2 = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(dataPosition2 - dataPosition);
        parcel.setDataPosition(dataPosition2);
    }
}
