/*
 * Value object for a card option with title, subtitle, image resource, button text and optional
 * link, passed through Parcels and compared by value. equals and hashCode both use all five
 * fields, so equal options hash alike and can serve as set or map keys.
 */
package com.selrono.controlapp.view.cards.options;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CardOption implements Parcelable {
    public String title;
    public String subTitle;
    public int image;
    public String button;
    public String link;

    public CardOption(String title, String subTitle, int image, String button) {
        // The four-argument form leaves link null; null strings still parcel through writeString
        // and readString and compare equal in EqualsBuilder.
        this(title, subTitle, image, button, null);
    }

    public CardOption(String title, String subTitle, int image, String button, String link) {
        this.title = title;
        this.subTitle = subTitle;
        this.image = image;
        this.button = button;
        this.link = link;
    }

    /**
     * The reads must follow the write order in writeToParcel: title, subTitle, image, button, link.
     */
    protected CardOption(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.image = in.readInt();
        this.button = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeInt(this.image);
        dest.writeString(this.button);
        dest.writeString(this.link);
    }

    public static final Creator<CardOption> CREATOR = new Creator<CardOption>() {
        @Override
        public CardOption createFromParcel(Parcel source) {
            return new CardOption(source);
        }

        @Override
        public CardOption[] newArray(int size) {
            return new CardOption[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass never equals a
        // CardOption, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        CardOption that = (CardOption) o;

        // Append order differs from hashCode's, which does not matter: equality depends only on
        // which fields are compared, and both use the same five.
        return new EqualsBuilder()
                .append(image, that.image)
                .append(title, that.title)
                .append(subTitle, that.subTitle)
                .append(button, that.button)
                .append(link, that.link)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires an odd initial value and multiplier, hence 17 and 37;
        // reordering the appends changes hash values but not their consistency with equals.
        return new HashCodeBuilder(17, 37)
                .append(title)
                .append(subTitle)
                .append(image)
                .append(button)
                .append(link)
                .toHashCode();
    }
}
