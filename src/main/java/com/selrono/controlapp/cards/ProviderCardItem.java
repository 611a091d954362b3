/*
 * Card item of PROVIDER_SETTINGS type holding a provider. The title and icon are set by callers
 * after construction and travel with the item through a Parcel.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.Provider;

public class ProviderCardItem extends CardItem {

    public Provider provider;

    public String title;
    public int icon;

    /**
     * Leaves title null and icon 0.
     */
    public ProviderCardItem(Provider provider) {
        super(CardFactory.CardType.PROVIDER_SETTINGS);

        this.provider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Order here must match the private Parcel constructor: provider, title, icon.
        dest.writeParcelable(provider, 0);
        dest.writeString(title);
        dest.writeInt(icon);
    }

    private ProviderCardItem(Parcel in) {
        super(in);

        provider = in.readParcelable(Provider.class.getClassLoader());
        title = in.readString();
        icon = in.readInt();
    }

    /**
     * Recreates items through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ProviderCardItem> CREATOR = new Parcelable.Creator<ProviderCardItem>() {
        @Override
        public ProviderCardItem createFromParcel(Parcel source) {
            return new ProviderCardItem(source);
        }

        @Override
        public ProviderCardItem[] newArray(int size) {
            return new ProviderCardItem[size];
        }
    };
}
