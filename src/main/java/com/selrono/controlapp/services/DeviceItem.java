/*
 * Holds one device as a selectable, sortable and parcelable row for lists and bottom sheets. Its
 * title and scope label come from the device or its first service. Its active status drives both
 * the boolean status flag and the sheet status. Items sort by scope label with AlphaNumComparator.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.selrono.controlapp.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.utilities.AlphaNumComparator;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;
import com.selrono.uielements.BottomSheetSimple;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DeviceItem implements Parcelable, BottomSheetSimple.SheetItem, Selectable, Comparable<DeviceItem> {

	public static final Parcelable.Creator<DeviceItem> CREATOR = new Parcelable.Creator<DeviceItem>() {
		@Override
		public DeviceItem createFromParcel(Parcel source) {
			return new DeviceItem(source);
		}

		@Override
		public DeviceItem[] newArray(int size) {
			return new DeviceItem[size];
		}
	};

	public String title;
	public String scopeLabel;
	public SavantDevice device;
	/**
	 * With the one-argument constructor, completeDevice is the same object as device.
	 */
	public SavantDevice completeDevice;
	public String order;
	public Integer iconRes;
	public boolean status;
	public ActiveStatus activeStatus;
	public Integer activeIndicatorColor = 0;

	public DeviceItem(SavantDevice device) {
		this(device, device , false);
	}

	public DeviceItem(SavantDevice device, SavantDevice completeDevice) {
		this(device, completeDevice, false);
	}

	public DeviceItem(SavantDevice device, SavantDevice completeDevice, boolean status) {
		this(device, completeDevice, status, true);
	}

	/**
	 * title and scopeLabel both get the same alias: the device alias by default, or the first
	 * service's alias when showDeviceAlias is false. getFirstService is called either way.
	 */
	public DeviceItem(SavantDevice device, SavantDevice completeDevice, boolean status, boolean showDeviceAlias) {
		this.device = device;
		this.completeDevice = completeDevice;
		Service mainService = device.getFirstService();
		scopeLabel = title = showDeviceAlias ? device.alias : mainService.alias;
		this.status = status;
		activeStatus = status ? ActiveStatus.ACTIVE : ActiveStatus.INACTIVE;
	}

	/**
	 * This constructor sets no device, scope label or active status, leaving them null.
	 */
	public DeviceItem(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}

	@Override
	public String label() {
		return scopeLabel;
	}

	@Override
	public String title() {
		return title;
	}

	/**
	 * status becomes true only for ACTIVE, so PARTIALLY_ACTIVE maps to false.
	 */
	public void setActiveStatus(ActiveStatus active) {
		activeStatus = active;
		status = activeStatus == ActiveStatus.ACTIVE;
	}

	@Override
	public BottomSheetSimple.SheetStatus status() {
		// INACTIVE and any other value both map to the inactive sheet status.
		switch (activeStatus) {
			case ACTIVE:
				return BottomSheetSimple.SheetStatus.ACTIVE;
			case PARTIALLY_ACTIVE:
				return BottomSheetSimple.SheetStatus.PARTIALLY_ACTIVE;
			case INACTIVE:
			default:
				return BottomSheetSimple.SheetStatus.INACTIVE;
		}
	}

	public void setActiveIndicatorColor(int resId) {
		this.activeIndicatorColor = resId;
	}

	public ActiveStatus activeStatus() {
		return activeStatus;
	}

	@Override
	public String id() {
		return device.identifier;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("title", title)
				.append("device", device)
				.toString();
	}

	@Override
	public int compareTo(DeviceItem deviceItem) {
		return new AlphaNumComparator().compare(this.scopeLabel, deviceItem.scopeLabel);
	}

	public enum ActiveStatus {
		INACTIVE, ACTIVE, PARTIALLY_ACTIVE
	}

	/**
	 * Recreates an item from a {@link Parcel}.
	 */
	protected DeviceItem(Parcel in) {
		// activeStatus is restored from its ordinal, so reordering the ActiveStatus constants
		// changes what a stored ordinal means. Today ordinal 1 reads back as ACTIVE.
		this.title = in.readString();
		this.scopeLabel = in.readString();
		this.device = in.readParcelable(SavantDevice.class.getClassLoader());
		this.completeDevice = in.readParcelable(SavantDevice.class.getClassLoader());
		this.order = in.readString();
		this.iconRes = (Integer) in.readValue(Integer.class.getClassLoader());
		this.status = in.readByte() != 0;
		this.activeStatus = ActiveStatus.values()[in.readInt()];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.scopeLabel);
		dest.writeParcelable(this.device, flags);
		dest.writeParcelable(this.completeDevice, flags);
		dest.writeString(this.order);
		// writeValue is used because iconRes is a boxed Integer that may be null.
		dest.writeValue(this.iconRes);
		dest.writeByte(this.status ? (byte) 1 : (byte) 0);
		dest.writeInt(this.activeStatus.ordinal());
	}
}
