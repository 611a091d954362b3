/*
 * Holds one tutorial video's section, title, description and URL, plus its pixel bounds, and can
 * be passed through a Parcel.
 */
package com.selrono.controlapp.settings.tutorials;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialVideo implements Parcelable {
    // Bounds
    public volatile int intrinsicWidth;
    /**
     * Bounds start at 0 and are not set by the constructors; they are volatile so a write on one
     * thread is seen by readers on another.
     */
    public volatile int intrinsicHeight;

    public String section;
    public String title;
    public String description;
    public String url;

    public TutorialVideo(String section, String title, String desc, String url) {
        this.section = section;
        this.title = title;
        this.description = desc;
        this.url = url;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected TutorialVideo(Parcel in) {
        section = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        intrinsicWidth = in.readInt();
        intrinsicHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(section);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeInt(intrinsicWidth);
        dest.writeInt(intrinsicHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TutorialVideo> CREATOR = new Creator<TutorialVideo>() {
        @Override
        public TutorialVideo createFromParcel(Parcel in) {
            return new TutorialVideo(in);
        }

        @Override
        public TutorialVideo[] newArray(int size) {
            return new TutorialVideo[size];
        }
    };
}
