/*
 * Immutable version record holding a name, a note, a URL and a numeric code, passed between
 * components as a Parcelable.
 */
package com.zenlebex.youjia.version;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable {
    public final String name;
    public final String note;
    public final String URL;
    public final int code;

    public Version(String name, String note, String URL, int code) {
        this.name = name;
        this.note = note;
        this.URL = URL;
        this.code = code;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, note, URL, then code;
     * changing one order without the other corrupts the values.
     */
    Version(Parcel source) {
        name = source.readString();
        note = source.readString();
        URL  = source.readString();
        code = source.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "Version: \n  url = " + URL
                + "\n  name = " + name
                + "\n  note = " + note
                + "\n  code = " + code
                + "\n";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(URL);
        dest.writeInt(code);
    }

    /**
     * Required by Parcelable so that Intent extras, such as the broadcast in Broadcasts, can
     * rebuild a Version.
     */
    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
