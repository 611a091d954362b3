/*
 * Describes one discovered Bluetooth device, including its address, identification codes, version
 * numbers and descriptive strings, and passes it between components as a Parcelable. Identity
 * rests only on savantUID, which both equals and hashCode use. Two records with the same UID but
 * different addresses or versions therefore count as the same device in sets and maps. toString
 * builds a readable label from the product class pair through getDeviceTypeString. The only
 * declared constructor is the protected parcel constructor.
 */
package com.selrono.core.discovery.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SavantBTDevice implements Parcelable {
    public String btDeviceAddress;
    public int operationType;
    /**
     * Raw identifier bytes that may be null; the parcel round trip keeps a null as null.
     */
    public byte [] companyId;
    public int productClass;
    public int productSubClass;
    public String savantUID;

    public int deviceType;
    public int majorVersion;
    public int minorVersion;

    public String modelNumber;
    public String partNumber;
    public String serialNumber;
    public String firmwareVersion;
    public String softwareRevision;

    @Override
    public boolean equals(Object o) {
        // Null and unrelated types return false; instanceof also admits subclasses, and a null
        // savantUID equals only another null savantUID.
        if (o != null && o instanceof SavantBTDevice){
            SavantBTDevice that = (SavantBTDevice) o;

            return new EqualsBuilder()
                    .append(this.savantUID, that.savantUID)
                    .isEquals();
        }
        return false;
    }

    @Override
    public String toString(){
        return getDeviceTypeString(productClass, productSubClass) + ", UID: " + savantUID;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the equals and hashCode
        // contract.
        return new HashCodeBuilder()
                .append(this.savantUID)
                .toHashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The parcel constructor reads the same fields in
        // the same sequence, so adding, removing or reordering a field means changing both methods
        // together, or every later value is read from the wrong slot.
        dest.writeByteArray(companyId);
        dest.writeInt(productClass);
        dest.writeInt(productSubClass);
        dest.writeInt(deviceType);
        dest.writeInt(majorVersion);
        dest.writeInt(minorVersion);
        dest.writeString(savantUID);
        dest.writeString(modelNumber);
        dest.writeString(partNumber);
        dest.writeString(serialNumber);
        dest.writeString(firmwareVersion);
        dest.writeString(softwareRevision);
        dest.writeInt(operationType);
        dest.writeString(btDeviceAddress);
    }

    /**
     * Mirrors writeToParcel field for field; readString and createByteArray give back null
     * wherever null was written.
     */
    protected SavantBTDevice(Parcel in) {
        companyId = in.createByteArray();
        productClass = in.readInt();
        productSubClass = in.readInt();
        deviceType = in.readInt();
        majorVersion = in.readInt();
        minorVersion = in.readInt();
        savantUID = in.readString();
        modelNumber = in.readString();
        partNumber = in.readString();
        serialNumber = in.readString();
        firmwareVersion = in.readString();
        softwareRevision = in.readString();
        operationType = in.readInt();
        btDeviceAddress = in.readString();
    }

    public static final Creator<SavantBTDevice> CREATOR = new Creator<SavantBTDevice>() {
        @Override
        public SavantBTDevice createFromParcel(Parcel in) {
            return new SavantBTDevice(in);
        }

        @Override
        public SavantBTDevice[] newArray(int size) {
            return new SavantBTDevice[size];
        }
    };

    /**
     * Get the device type string
     * @param productClass Device product class
     * @param sub Device product sub class
     * @return Type string
     */
    public static String getDeviceTypeString(int productClass, int sub) {
        // Starts as the fallback, so a class or sub-class without a case yields the unknown label,
        // for example class 5, or class 1 with sub-class 9.
        String deviceType = "Unknown";
        // Looks up the label in two levels, first the product class and then the sub-class inside
        // it. For example, productClass 2 with sub 3 selects the third endpoint label, and class 4
        // with sub 2 selects the second bridge label.
        switch (productClass) {
            case 1: // host
                switch (sub) {
                    case 1:
                        deviceType = "Smart Host";
                        break;
                    case 2:
                        deviceType = "Simple Host";
                        break;
                    default:
                        break;
                }
                break;
            case 2: // endpoint
                switch (sub) {
                    case 1:
                        deviceType = "Metro Keypad";
                        break;
                    case 2:
                        deviceType = "Metro Dimmer";
                        break;
                    case 3:
                        deviceType = "Metro Switch";
                        break;
                    case 4:
                        deviceType = "Metro Fan";
                        break;
                    case 5:
                        deviceType = "Savant Lamp";
                        break;
                    case 6:
                        deviceType = "Savant Keypad";
                        break;
                    default:
                        break;
                }
                break;
            case 3: // camera
                switch (sub) {
                    case 1:
                        deviceType = "Savant Camera";
                        break;
                    default:
                        break;
                }
                break;
            case 4: // bridge
                switch (sub) {
                    case 1:
                        deviceType = "Savant IR Blaster";
                        break;
                    case 2:
                        deviceType = "Savant Remote Base";
                        break;
                    case 3:
                        deviceType = "Wi-Fi Bridge";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return deviceType;
    }


}
