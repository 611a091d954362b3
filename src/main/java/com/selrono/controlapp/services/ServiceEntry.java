/*
 * Describes one service tile: its icon, title, order key, the device items behind it, and a status
 * with optional text. The tag methods update the status, icon or text from live state for each
 * kind of service. tagStatus and tagEntry also set the active state of every DeviceItem, so the
 * items and the tile agree. Entries are Parcelable, but activeIconColorResId is not written to the
 * parcel and takes its default again after a round trip.
 */
package com.selrono.controlapp.services;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.DeviceItem.ActiveStatus;
import com.selrono.controlapp.services.HomeDataHelper.ShadeLevel;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class ServiceEntry implements Parcelable {
    public int iconResId;
    public List<DeviceItem> devices;
    public String title;
    public String order;
    public ActiveStatus status = ActiveStatus.INACTIVE;
    public String statusText;
    public List<String> statusTextList;

    /**
     * Defaults to the shade color and is replaced with the green brand color by tagEntry.
     */
    @ColorRes
    public int activeIconColorResId = R.color.color01shade02;

    public ServiceEntry() {
        devices = new ArrayList<>();
    }

    /**
     * Returns the brand of the first device item whose brand is non-empty, so entries of one brand
     * can be grouped together. If no item has a brand, or there are no items, it returns the order
     * string. Example: items with brands null, empty and X give X.
     */
    public String getGroupingId() {
        String groupId = null;
        for(DeviceItem item : devices) {
            if (item.device.brand != null && !item.device.brand.isEmpty()) {
                groupId =  item.device.brand;
                break;
            }
        }
        return (groupId == null) ? order : groupId;
    }

    /**
     * Applies only to AV entries and only when activeServices is given; otherwise status is left
     * as it was. It expects at least one device item, because getSavantDevice reads the first.
     * Each item is reset, then marked ACTIVE if one of its services is among the active values.
     * Failing that, it is marked PARTIALLY_ACTIVE if a service is active elsewhere or in a
     * blacklisted zone. The entry becomes ACTIVE if any item is active, else PARTIALLY_ACTIVE if
     * any item is partial, else INACTIVE.
     */
    public void tagStatus(Map<String, Service> activeServices) {
        if (activeServices != null && ServiceTypes.isAV(getSavantDevice())) {
            // Copies the map values into a set, so each contains check below is a hash lookup
            // rather than a scan of the values.
            Set<Service> activeServiceSet = new HashSet<>(activeServices.values());
            ActiveStatus newStatus = ActiveStatus.INACTIVE;
            for (DeviceItem deviceItem : devices) {
                // The reset clears whatever state a previous call left on the item before it is
                // checked again.
                deviceItem.setActiveStatus(ActiveStatus.INACTIVE);
                for (Service deviceService : deviceItem.device.services) {
                    if (activeServiceSet.contains(deviceService)) {
                        deviceItem.setActiveStatus(ActiveStatus.ACTIVE);
                        newStatus = deviceItem.activeStatus;
                        break;
                    }
                }

                //Mark as partially active if a service is active elsewhere or in a blacklisted zone
                if (deviceItem.activeStatus != ActiveStatus.ACTIVE) {
                    final StateManager.ServiceValues serviceValues = Savant.states.getServiceValues();
                    final Map<String, Service> activeServiceMap = serviceValues.getIdentifierToActiveServiceMap();
                    for (Service deviceService : deviceItem.device.services) {
                        // The global map is keyed by the identifier that getIdentifier(true)
                        // produces, so that same form must be used for the lookup.
                        Service activeService = activeServiceMap.get(deviceService.getIdentifier(true));
                        if (activeService != null || serviceValues.isServiceActiveInBlacklistedZone(deviceService)) {
                            deviceItem.setActiveStatus(ActiveStatus.PARTIALLY_ACTIVE);
                            // A partial item must not lower an entry that is already ACTIVE
                            // because of an earlier item.
                            if (newStatus != ActiveStatus.ACTIVE) {
                                newStatus = deviceItem.activeStatus();
                            }
                            break;
                        }
                    }
                }
            }
            status = newStatus;
        }
    }

    /**
     * Flattens the services of every device item, in item order. A service that appears on several
     * devices is listed once for each.
     */
    public List<Service> getServices() {
        List<Service> result = new ArrayList<>();
        for (DeviceItem deviceItem : devices) {
            result.addAll(deviceItem.device.services);
        }
        return result;
    }

    /**
     * Rounds the reading to the nearest whole number for display: "71.6" becomes "72". Text that
     * does not parse as a number is shown as given.
     */
    public void tagTemperature(String temperature) {
        this.status = ActiveStatus.INACTIVE;
        try {
            statusText = String.valueOf(Math.round(Float.parseFloat(temperature)));
        } catch (NumberFormatException exc) {
            statusText = temperature;
        }
    }

    public void tagLighting(boolean lightsActive) {
        this.status = lightsActive ? ActiveStatus.ACTIVE : ActiveStatus.INACTIVE;
    }

    public void tagFan(boolean fanActive) {
        this.status = fanActive ? ActiveStatus.ACTIVE : ActiveStatus.INACTIVE;
    }

    /**
     * Shades always report INACTIVE, and the level only chooses the icon. Any level other than
     * these three leaves the icon unchanged.
     */
    public void tagShades(ShadeLevel level) {
        this.status = ActiveStatus.INACTIVE;
        switch (level) {
            case OPEN:
                iconResId = R.drawable.ic_shades_opened_64;
                break;
            case HALF:
                iconResId = R.drawable.ic_shades_halfway_opened_64;
                break;
            case CLOSED:
                iconResId = R.drawable.ic_shades_closed_64;
                break;
        }
    }

    /**
     * As with door locks below, the status stays INACTIVE and the open or unlocked state is shown
     * only through the icon.
     */
    public void tagGarage(boolean open) {
        this.status = ActiveStatus.INACTIVE;
        iconResId = open ? R.drawable.ic_garagedoor_open_96 : R.drawable.ic_garagedoor_closed_96;
    }

    public void tagDoorlock(boolean unlocked) {
        this.status = ActiveStatus.INACTIVE;
        iconResId = unlocked ? R.drawable.ic_doorlock_unlocked_96 : R.drawable.ic_doorlock_locked_96;
    }

    /**
     * Every item is reset to INACTIVE first. Only items whose services include activeService then
     * take activeStatus, with the green indicator when active and color 0 otherwise. The entry's
     * status follows the last matching item, so it stays INACTIVE when no item holds the service.
     */
    public void tagEntry(Service activeService, boolean activeStatus) {
        activeIconColorResId = R.color.service_brand_green;

        ActiveStatus devicesActiveStatus = ActiveStatus.INACTIVE;
        for (DeviceItem item : devices) {
            item.setActiveStatus(ActiveStatus.INACTIVE);
            if (item.device.services.contains(activeService)) {
                item.setActiveStatus(activeStatus ? ActiveStatus.ACTIVE : ActiveStatus.INACTIVE);
                item.setActiveIndicatorColor(activeStatus ? activeIconColorResId : 0);
                devicesActiveStatus = activeStatus ? ActiveStatus.ACTIVE : ActiveStatus.INACTIVE;
            }
        }
        this.status = devicesActiveStatus;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no device items. ScreenEntry overrides this
     * to return null.
     */
    public SavantDevice getSavantDevice() {
        return devices.get(0).device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor. Status is stored as its
        // ordinal, so reordering the ActiveStatus constants changes how existing parcels decode.
        dest.writeInt(this.iconResId);
        dest.writeList(this.devices);
        dest.writeString(this.title);
        dest.writeString(this.order);
        dest.writeInt(this.status.ordinal());
        dest.writeString(this.statusText);
        dest.writeStringList(this.statusTextList);
    }

    private ServiceEntry(Parcel in) {
        this.iconResId = in.readInt();
        this.devices = new ArrayList<>();
        in.readList(this.devices, DeviceItem.class.getClassLoader());
        this.title = in.readString();
        this.order = in.readString();
        // Turns the stored ordinal back into the enum by indexing values(), mirroring
        // writeToParcel.
        this.status = DeviceItem.ActiveStatus.values()[in.readInt()];
        this.statusText = in.readString();
        this.statusTextList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ServiceEntry> CREATOR = new Parcelable.Creator<ServiceEntry>() {
        @Override
        public ServiceEntry createFromParcel(Parcel source) {
            return new ServiceEntry(source);
        }

        @Override
        public ServiceEntry[] newArray(int size) {
            return new ServiceEntry[size];
        }
    };

    @Override
    public String toString() {
        return "ServiceEntry{" +
                "iconResId=" + iconResId +
                ", devices=" + devices +
                ", title='" + title + '\'' +
                ", order='" + order + '\'' +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", statusTextList=" + statusTextList +
                ", activeIconColorResId=" + activeIconColorResId +
                '}';
    }
}
