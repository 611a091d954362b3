/*
 * Holds one configured audio/video device built from a JSON setup description, and carries it
 * between Android components as a Parcelable. parseAVDevices walks a JSON array and hands each
 * object to parseAVDevice. That method resolves the display label through DeviceType and builds
 * the nested component through ComponentFactory. The Selectable side exposes typeId as the id and
 * label as the title. The Parcel constructor reads fields back in exactly the order writeToParcel
 * writes them.
 */
package com.selrono.controlapp.setup.remote.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVDevice implements Selectable, Parcelable {
    public String label;
    public String typeId;
    public int setupId;
    public boolean volumeController;
    public boolean inputSwitcher;
    public String ueiType;
    public String ueiBrand;
    public String ueiModel;
    public String ueiTestKey;
    public EDMComponent component;

    public AVDevice (String label, String typeId, int setupId, boolean volumeController,
                     boolean inputSwitcher, String ueiType, String ueiBrand,
                     String ueiModel, String ueiTestKey, EDMComponent component) {
        this.label = label;
        this.typeId = typeId;
        this.setupId = setupId;
        this.volumeController = volumeController;
        this.inputSwitcher = inputSwitcher;
        this.ueiType = ueiType;
        this.ueiBrand = ueiBrand;
        this.ueiModel = ueiModel;
        this.ueiTestKey = ueiTestKey;
        this.component = component;
    }

    /**
     * Returns an empty list for a null array. An element that is not a JSON object throws
     * JSONException and is skipped with only a stack trace, so the result can be shorter than the
     * input.
     */
    public static ArrayList<AVDevice> parseAVDevices (Context context, JSONArray jsonArray) {
        ArrayList<AVDevice> devices = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++){
                try {
                    //TODO check if is necessary to add a check for every needed device.
                    devices.add(parseAVDevice(context, jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return devices;
    }

    /**
     * Missing keys fall back to the org.json defaults: 0 for setupId and false for the flags. An
     * unknown or absent typeId yields the unknown type's label, and a null context gives a null
     * label. The flag is read from the key "inputSwitch" even though the field is inputSwitcher.
     */
    public static AVDevice parseAVDevice (Context context, JSONObject jsonObject) {
        return new AVDevice(DeviceType.fromValue(jsonObject.optString("typeId")).getName(context),
                jsonObject.optString("typeId"),
                jsonObject.optInt("setupId"),
                jsonObject.optBoolean("volumeController"),
                jsonObject.optBoolean("inputSwitch"),
                jsonObject.optString("ueiType"),
                jsonObject.optString("ueiBrand"),
                jsonObject.optString("ueiModel"),
                jsonObject.optString("ueiTestKey"),
                ComponentFactory.buildDevice(jsonObject.optJSONObject("component")));
    }

    @Override
    public String id() {
        return typeId;
    }

    @Override
    public String title() {
        return label;
    }

    @Override
    public String toString() {
        if (label == null) {
            return typeId;
        }
        return label;
    }

    /**
     * Must read fields in the same order and types as writeToParcel. Booleans travel as single
     * bytes, where any nonzero byte means true.
     */
    protected AVDevice(Parcel in) {
        label = in.readString();
        typeId = in.readString();
        setupId = in.readInt();
        volumeController = in.readByte() != 0;
        inputSwitcher = in.readByte() != 0;
        ueiType = in.readString();
        ueiBrand = in.readString();
        ueiModel = in.readString();
        ueiTestKey = in.readString();
        component = in.readParcelable(EDMComponent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(typeId);
        dest.writeInt(setupId);
        dest.writeByte((byte) (volumeController ? 1 : 0));
        dest.writeByte((byte) (inputSwitcher ? 1 : 0));
        dest.writeString(ueiType);
        dest.writeString(ueiBrand);
        dest.writeString(ueiModel);
        dest.writeString(ueiTestKey);
        dest.writeParcelable(component, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AVDevice> CREATOR = new Creator<AVDevice>() {
        @Override
        public AVDevice createFromParcel(Parcel in) {
            return new AVDevice(in);
        }

        @Override
        public AVDevice[] newArray(int size) {
            return new AVDevice[size];
        }
    };
}
