/*
 * Card item for one home whose card type is derived from the home's state by getHomeTypeForHome,
 * both on construction and in setHome. Equality is by the home's hostUID. The item parcels the
 * home, title and two flags after the superclass fields.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.Savant;
import com.selrono.core.cloud.SavantInvite;
import com.selrono.core.discovery.SavantHome;

import org.msgpack.annotation.NotNullable;

public class HomeCardItem extends CardItem implements Parcelable {

    public SavantHome savantHome;

    public boolean needsAdminConfirm;
    public boolean finishedOTA;

    public String title;

    public HomeCardItem(@NotNullable SavantHome home) {
        super(getHomeTypeForHome(home));

        this.savantHome = home;
        this.title = home.toString();
    }

    /**
     * Checks run in a fixed order and the first match wins: simulator, OTA in progress, logged in
     * and onboardable, then the cloud-home and access cases; anything unmatched becomes CONNECT.
     * Example: a cloud home with no invitation that is locally available and reachable falls
     * through to CONNECT.
     */
    public static CardFactory.CardType getHomeTypeForHome(SavantHome home) {
        if (home.isSimulator) {
            return CardFactory.CardType.CONNECT;
        } else if (home.isOTAInProgress) {
            return CardFactory.CardType.OTA_IN_PROGRESS;
        } else if (Savant.control.getCloud().isLoggedIn() && home.canOnboard()) {
            return CardFactory.CardType.CONNECT;
        }  else if (home.isCloud) {
            final SavantInvite invite = home.invitation;
            if (invite != null) {
                final String invitationMessage = invite.message;
                // A message equal to the literal text "null" is treated the same as no message.
                if (invitationMessage != null && !invitationMessage.equals("null"))
                    return CardFactory.CardType.INVITATION_MESSAGE;
                else
                    return CardFactory.CardType.INVITATION_NO_MESSAGE;
            } else if (!home.isLocallyAvailable && !home.allowCloudControl) {
                return CardFactory.CardType.GUEST_LOCAL_ONLY;
            } else if (home.isUnreachable()) {
                return CardFactory.CardType.HOST_NOT_FOUND;
            }
        } else if (home.homeID != null && home.cellURL == null) {
            // only show Access Request Cards if a user has connected to their account
            if (Savant.control.getCloud().isLoggedIn()) {
                if (home.pendingAccessRequest != null) {
                    return CardFactory.CardType.ACCESS_AWAITING;
                } else {
                    return CardFactory.CardType.ACCESS_REQUEST;
                }
            }
        }
        return CardFactory.CardType.CONNECT;
    }

    /**
     * Recomputes cardType so the card follows the new home state.
     */
    public void setHome(SavantHome home) {
        this.savantHome = home;
        cardType = getHomeTypeForHome(home);
        this.title = home.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Compares only hostUID, so two items for the same host with different titles or flags are
        // equal; both items need a non-null home.
        if (other != null && other instanceof HomeCardItem) {
            final HomeCardItem item = (HomeCardItem) other;
            return savantHome.hostUID.equals(item.savantHome.hostUID);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Write order must match the private Parcel constructor's read order: home, title, then
        // the two flags as bytes.
        dest.writeParcelable(savantHome, 0);
        dest.writeString(title);
        dest.writeByte((byte) (needsAdminConfirm ? 1 : 0));
        dest.writeByte((byte) (finishedOTA ? 1 : 0));
    }

    private HomeCardItem(Parcel in) {
        super(in);

        savantHome = in.readParcelable(SavantHome.class.getClassLoader());
        title = in.readString();
        needsAdminConfirm = in.readByte() != 0;
        finishedOTA = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HomeCardItem> CREATOR = new Parcelable.Creator<HomeCardItem>() {

        @Override
        public HomeCardItem createFromParcel(Parcel source) {
            return new HomeCardItem(source);
        }

        @Override
        public HomeCardItem[] newArray(int size) {
            return new HomeCardItem[size];
        }
    };
}
