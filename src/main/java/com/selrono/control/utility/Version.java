package com.selrono.control.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A dotted version number such as "9.4.2". Versions compare part by part as numbers, and a
 * missing part counts as 0, so "8.0" equals "8.0.0" and "8.10" is newer than "8.9".
 */
public class Version implements Comparable<Version>, Parcelable {

    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)*");

    private final String mVersion;
    private final int[] mParts;

    /**
     * The string must pass isVersionStringValid.
     */
    public Version(String version) {
        if (!isVersionStringValid(version))
            throw new IllegalArgumentException("Invalid version format: " + version);

        mVersion = version;
        String[] split = version.split("\\.");
        mParts = new int[split.length];
        for (int i = 0; i < split.length; i++)
            mParts[i] = Integer.parseInt(split[i]);
    }

    /**
     * True for one or more groups of digits separated by single dots, such as "8" or "9.4.2".
     * Null, empty text, letters and leading or trailing dots are invalid.
     */
    public static boolean isVersionStringValid(String version) {
        return version != null && VERSION_PATTERN.matcher(version).matches();
    }

    public final String get() {
        return mVersion;
    }

    @Override
    public int compareTo(Version that) {
        if (that == null)
            return 1;

        int length = Math.max(mParts.length, that.mParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < mParts.length ? mParts[i] : 0;
            int thatPart = i < that.mParts.length ? that.mParts[i] : 0;
            if (thisPart != thatPart)
                return thisPart < thatPart ? -1 : 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (!(that instanceof Version))
            return false;
        return compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are left out so that versions equal by compareTo hash alike.
        int length = mParts.length;
        while (length > 0 && mParts[length - 1] == 0)
            length--;
        return Arrays.hashCode(Arrays.copyOf(mParts, length));
    }

    /**
     * The version text, so a Version put into JSON is written as its string.
     */
    @Override
    public String toString() {
        return mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVersion);
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source.readString());
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
