/*
 * Wraps a Wi-Fi ScanResult together with a status string so it can travel in a Parcel and be
 * compared by network name. Equality and hashing use only the SSID, so results for the same SSID
 * count as one in sets and maps. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.selrono.controlapp.discovery;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class SavantWifiScanResult implements Parcelable {
    public ScanResult scanResult;
    public String status;

    public SavantWifiScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SavantWifiScanResult) {
            return ((SavantWifiScanResult) obj).scanResult.SSID.equals(this.scanResult.SSID);
        }

        // For any other type this is identity equality, which returns false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: based on SSID alone.
        return (scanResult == null || scanResult.SSID == null) ? 0 : scanResult.SSID.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order (scan result, then status) must match the reads in the Parcel constructor.
        dest.writeParcelable(this.scanResult, 0);
        dest.writeString(this.status);
    }

    protected SavantWifiScanResult(Parcel in) {
        this.scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        this.status = in.readString();
    }

    public static final Creator<SavantWifiScanResult> CREATOR = new Creator<SavantWifiScanResult>() {
        public SavantWifiScanResult createFromParcel(Parcel source) {
            return new SavantWifiScanResult(source);
        }

        public SavantWifiScanResult[] newArray(int size) {
            return new SavantWifiScanResult[size];
        }
    };
}
