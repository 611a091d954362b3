/*
 * A parcelable card model holding text, an image, a primary button label, an optional Parcelable
 * payload and a tag, built either through setters on the public fields or through the Builder. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * CardItem superclass's own data, so any new field must be added at the same position in both.
 * Parceling keeps the id, title, subject, camera flag, button label, payload and tag. The Builder
 * fills one instance and returns it from build, so calling build twice gives the same object.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Basic Card Item is generically typed so that it can be used out of the box without any
 * customizations needed other than what is exposed.
 */

public class BasicCardItem<T extends Parcelable> extends CardItem implements Parcelable {

    public String id;
    public String title;
    public String subject;
    public boolean hasCamera;
    public File imageFile;
    public int imageRes;
    public String primaryButton;
    public T data;
    public String tag;

    public BasicCardItem() {
        // Every basic item reports the BASIC_CARD_ITEM type to CardFactory, which uses it when
        // building the card view.
        super(CardFactory.CardType.BASIC_CARD_ITEM);
    }

    protected BasicCardItem(Parcel in) {
        super(in);
        this.id = in.readString();
        this.title = in.readString();
        this.subject = in.readString();
        this.hasCamera = in.readByte() != 0;
        this.primaryButton = in.readString();
        // The payload is read with this class's class loader, so its class has to be loadable by
        // that loader.
        this.data = in.readParcelable(BasicCardItem.class.getClassLoader());
        this.tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subject);
        // The boolean is stored as a single byte, 1 or 0, matching the readByte() != 0 check
        // above.
        dest.writeByte((byte) (this.hasCamera ? 1 : 0));
        dest.writeString(this.primaryButton);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.tag);
    }

    public static final Creator<BasicCardItem> CREATOR = new Creator<BasicCardItem>() {
        @Override
        public BasicCardItem createFromParcel(Parcel source) {
            return new BasicCardItem(source);
        }

        @Override
        public BasicCardItem[] newArray(int size) {
            return new BasicCardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Builder<T> {

        /**
         * The single instance that all setters change and that build returns.
         */
        private BasicCardItem cardItem;

        public Builder() {
            cardItem = new BasicCardItem();
        }

        public BasicCardItem.Builder id(String itemId) {
            cardItem.id = itemId;
            return this;
        }

        public BasicCardItem.Builder title(String title) {
            cardItem.title = title;
            return this;
        }

        public BasicCardItem.Builder subject(String subject) {
            cardItem.subject = subject;
            return this;
        }

        public BasicCardItem.Builder hasCamera(boolean hasCamera) {
            cardItem.hasCamera = hasCamera;
            return this;
        }

        public BasicCardItem.Builder image(int res) {
            cardItem.imageRes = res;
            return this;
        }

        public BasicCardItem.Builder imageFile(File file) {
            cardItem.imageFile = file;
            return this;
        }

        public BasicCardItem.Builder tag(String tag) {
            cardItem.tag = tag;
            return this;
        }

        public BasicCardItem.Builder primaryButton(String primaryButton) {
            cardItem.primaryButton = primaryButton;
            return this;
        }

        /**
         * Accepts any Parcelable, so the payload type is not checked against the item's type
         * parameter.
         */
        public BasicCardItem.Builder data(Parcelable data) {
            cardItem.data = data;
            return this;
        }

        public BasicCardItem build() {
            return cardItem;
        }
    }

}
