/*
 * Holds the display data for one add-device option card and carries it across Parcel boundaries.
 * Constants grouped by IntDef annotations give the allowed card, footer and image values.
 * AddDeviceOptionCardAdapter reads these fields when it builds each page.
 */
package com.selrono.controlapp.view.cards.options;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

public class AddDeviceCardItem implements Parcelable {

    /**
     * IntDef only constrains annotated ints during lint checks; nothing at run time stops other
     * values being stored.
     */
    @IntDef({ CARD_TYPE_SAVANT, CARD_TYPE_SONOS, CARD_TYPE_NEST, CARD_TYPE_BLASTER})
    public @interface CardType {}

    public static final int CARD_TYPE_SAVANT = 0;
    public static final int CARD_TYPE_SONOS = 1;
    public static final int CARD_TYPE_NEST = 2;
    public static final int CARD_TYPE_BLASTER = 3;

    @IntDef({ FOOTER_TYPE_ADD, FOOTER_TYPE_CHECK, FOOTER_TYPE_NUMBER })
    public @interface FooterType {}

    public static final int FOOTER_TYPE_ADD = 0;
    public static final int FOOTER_TYPE_CHECK = 1;
    public static final int FOOTER_TYPE_NUMBER = 2;

    @IntDef({ IMAGE_SAVANT_LOGO, IMAGE_REMOTE, IMAGE_LAMP, IMAGE_SAVANT_MIXED, IMAGE_SONOS_LOGO, IMAGE_SONOS, IMAGE_NEST_LOGO, IMAGE_NEST })
    public @interface ImageType {}

    public static final int IMAGE_SAVANT_LOGO = 0;
    public static final int IMAGE_REMOTE = 1;
    public static final int IMAGE_LAMP = 2;
    public static final int IMAGE_SAVANT_MIXED = 3;
    public static final int IMAGE_SONOS_LOGO = 4;
    public static final int IMAGE_SONOS = 5;
    public static final int IMAGE_NEST_LOGO = 6;
    public static final int IMAGE_NEST = 7;

    /**
     * Fields are public and set directly by callers; left unset, images and footerCount stay 0,
     * the strings null, and footerType 0, which is FOOTER_TYPE_ADD.
     */
    public int centerImage;
    public int logo;
    @FooterType public int footerType;
    @CardType public int cardType;
    public String message;
    public String buttonLabel;
    public int footerCount;

    public AddDeviceCardItem(@CardType int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is logo, centerImage, footerType, cardType, footerCount, message, buttonLabel,
     * unlike the declaration order; the Parcel constructor must read in exactly this order because
     * Parcel values are positional and a mismatch would swap fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.logo);
        dest.writeInt(this.centerImage);
        dest.writeInt(this.footerType);
        dest.writeInt(this.cardType);
        dest.writeInt(this.footerCount);
        dest.writeString(this.message);
        dest.writeString(this.buttonLabel);
    }

    /**
     * Mirrors writeToParcel field for field, so any field added there must be read here at the
     * same position.
     */
    protected AddDeviceCardItem(Parcel in) {
        this.logo = in.readInt();
        this.centerImage = in.readInt();
        this.footerType = in.readInt();
        this.cardType = in.readInt();
        this.footerCount = in.readInt();
        this.message = in.readString();
        this.buttonLabel = in.readString();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AddDeviceCardItem> CREATOR = new Parcelable.Creator<AddDeviceCardItem>() {
        @Override
        public AddDeviceCardItem createFromParcel(Parcel source) {
            return new AddDeviceCardItem(source);
        }

        @Override
        public AddDeviceCardItem[] newArray(int size) {
            return new AddDeviceCardItem[size];
        }
    };
}
