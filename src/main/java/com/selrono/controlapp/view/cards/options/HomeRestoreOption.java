/*
 * CardOption that also carries the id of a home to restore and parcels it, so the id survives
 * being passed through fragment arguments. Its subtitle is always null. Parceling writes the base
 * fields first and homeId last, and the Parcel constructor reads them in the same order, so the
 * two must change together.
 */
package com.selrono.controlapp.view.cards.options;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

public class HomeRestoreOption extends CardOption {

  public String homeId;

  public HomeRestoreOption(String title, @DrawableRes int image, String button, String homeId) {
    super(title, null, image, button);
    this.homeId = homeId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.homeId);
  }

  protected HomeRestoreOption(Parcel in) {
    super(in);
    this.homeId = in.readString();
  }

  /**
   * CREATOR builds HomeRestoreOption rather than the base type, so a parceled option list restores
   * this subclass. That keeps the adapter's instanceof check and the fragment's cast valid.
   */
  public static final Parcelable.Creator<HomeRestoreOption> CREATOR = new Parcelable.Creator<HomeRestoreOption>() {
    @Override
    public HomeRestoreOption createFromParcel(Parcel source) {
      return new HomeRestoreOption(source);
    }

    @Override
    public HomeRestoreOption[] newArray(int size) {
      return new HomeRestoreOption[size];
    }
  };
}
