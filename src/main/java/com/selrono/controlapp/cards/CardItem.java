/*
 * Holds a card's CardType and writes it to and reads it from a Parcel as one int.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

public class CardItem implements Parcelable {

    public CardFactory.CardType cardType;

    public CardItem(CardFactory.CardType cardType) {
        this.cardType = cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, otherwise as the enum ordinal, so CardType constants must
        // keep their order.
        dest.writeInt(this.cardType == null ? -1 : this.cardType.ordinal());
    }

    protected CardItem(Parcel in) {
        int tmpCardType = in.readInt();
        // Mirrors the write: -1 restores null, and any other value indexes CardType.values().
        this.cardType = tmpCardType == -1 ? null : CardFactory.CardType.values()[tmpCardType];
    }

    public static final Parcelable.Creator<CardItem> CREATOR = new Parcelable.Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel source) {
            return new CardItem(source);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
