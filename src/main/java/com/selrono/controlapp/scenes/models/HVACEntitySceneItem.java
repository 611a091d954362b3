/*
 * Holds one thermostat's scene settings (cool, heat or single set point, humidity targets and a
 * mode string) and turns them into the state map a scene stores. Integer.MIN_VALUE marks a value
 * that has not been set, and getStateMap leaves those keys out, so a new item yields only its
 * starting mode. The starting mode and both field mode types come from the entity at construction.
 * The humidity field mode type chooses which humidity keys getStateMap writes, and the whole item
 * is carried through a Parcel.
 */
package com.selrono.controlapp.scenes.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.selrono.controlapp.scenes.fragments.ScenesClimateControlFragment;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.setup.scenes.SceneClimateSetupActivity;
import com.selrono.core.data.SavantEntities;

import java.util.HashMap;
import java.util.Map;

public class HVACEntitySceneItem implements Parcelable {

    public SavantEntities.HVACEntity mEntity;
    /**
     * Only restored from a Parcel; the entity constructor leaves it false.
     */
    public boolean isSelected;

    /**
     * All six points use Integer.MIN_VALUE as "not set"; the setters accept any int, so storing
     * that value again drops the key from getStateMap.
     */
    private int mCoolPoint;
    private int mHeatPoint;
    private int mSingleSetPoint;
    private int mHumidity;
    private int mDehumidify;
    private int mHumidify;
    private String mClimateMode;
    private ScenesClimateControlFragment.FieldModeType mClimateFieldModeType;
    private ScenesClimateControlFragment.FieldModeType mHumidityFieldModeType;
    public boolean shouldRemove;

    public HVACEntitySceneItem(SavantEntities.HVACEntity entity) {

        mEntity = entity;
        mCoolPoint = Integer.MIN_VALUE;
        mHeatPoint = Integer.MIN_VALUE;
        mSingleSetPoint = Integer.MIN_VALUE;
        mHumidity = Integer.MIN_VALUE;
        mDehumidify = Integer.MIN_VALUE;
        mHumidify = Integer.MIN_VALUE;
        mClimateMode = generateFirstModeForEntity();
        // The first of the pair goes to the climate fields and the second to the humidity fields;
        // writeToParcel writes both ordinals, so neither may be null.
        Pair<ScenesClimateControlFragment.FieldModeType, ScenesClimateControlFragment.FieldModeType> modes = SceneClimateSetupActivity.generateModes(mEntity);
        mClimateFieldModeType = modes.first;
        mHumidityFieldModeType = modes.second;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected HVACEntitySceneItem(Parcel in) {
        mEntity = in.readParcelable(SavantEntities.HVACEntity.class.getClassLoader());
        isSelected = in.readByte() != 0;
        mCoolPoint = in.readInt();
        mHeatPoint = in.readInt();
        mSingleSetPoint = in.readInt();
        mHumidity = in.readInt();
        mDehumidify = in.readInt();
        mHumidify = in.readInt();
        mClimateMode = in.readString();
        // Both enums were written as ordinals, so this depends on FieldModeType having the same
        // constant order when the Parcel is read.
        mClimateFieldModeType = ScenesClimateControlFragment.FieldModeType.values()[in.readInt()];
        mHumidityFieldModeType = ScenesClimateControlFragment.FieldModeType.values()[in.readInt()];
    }

    private String generateFirstModeForEntity() {
        // Priority is Auto, then Cool, then Heat; an entity with none of these gets an empty mode,
        // which getStateMap skips.
        if (mEntity.hasAuto) {
            return "Auto";
        } else if (mEntity.hasCool) {
            return "Cool";
        } else if (mEntity.hasHeat) {
            return "Heat";
        }
        return "";
    }

    public int getHeatPoint() {
        return mHeatPoint;
    }

    public int getCoolPoint() {
        return mCoolPoint;
    }

    public String getClimateMode() {
        return mClimateMode;
    }

    public int getSingleSetPoint() {
        return mSingleSetPoint;
    }

    public void setCoolPoint(int coolPoint) {
        mCoolPoint =coolPoint;
    }

    public void setHeatPoint(int heatPoint) {
        mHeatPoint = heatPoint;
    }

    public void setSingleSetPoint(int singlePoint) {
        mSingleSetPoint = singlePoint;
    }

    public void setClimateMode(String mode) {
        mClimateMode = mode;
    }

    public void setHumidity(int humidity){
        mHumidity = humidity;
    }

    public int getHumidity(){
        return mHumidity;
    }

    public void setDehumidify(int dehumidify){
        mDehumidify = dehumidify;
    }

    public void setHumidify(int humidity){
        mHumidify = humidity;
    }

    public int getDehumidify(){
        return mDehumidify;
    }

    public int getHumidify(){
        return mHumidify;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEntity, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(mCoolPoint);
        dest.writeInt(mHeatPoint);
        dest.writeInt(mSingleSetPoint);
        dest.writeInt(mHumidity);
        dest.writeInt(mDehumidify);
        dest.writeInt(mHumidify);
        dest.writeString(mClimateMode);
        dest.writeInt(mClimateFieldModeType.ordinal());
        dest.writeInt(mHumidityFieldModeType.ordinal());
    }

    public static final Creator<HVACEntitySceneItem> CREATOR = new Creator<HVACEntitySceneItem>() {
        @Override
        public HVACEntitySceneItem createFromParcel(Parcel in) {
            return new HVACEntitySceneItem(in);
        }

        @Override
        public HVACEntitySceneItem[] newArray(int size) {
            return new HVACEntitySceneItem[size];
        }
    };

    /**
     * Example: cool point 72, heat point unset, mode "Cool" and humidity mode HUMIDIFY with
     * humidify 40 give ThermostatCurrentCoolPoint, ThermostatMode and
     * ThermostatCurrentHumidifyPoint, each with the suffix, mapped to "72", "Cool" and "40".
     */
    public Map<? extends String, ? extends String> getStateMap() {
        Map<String, String> stateMap = new HashMap<>();
        // Every key written below ends with this suffix.
        String appended = mEntity.getStateSuffix();

        // Services that ServiceGrouping reports as single set point write only
        // ThermostatCurrentSetPoint; the others write cool and heat independently, so setting only
        // one emits only that key.
        if(!ServiceGrouping.isSingleSetPointClimateService(mEntity.service.serviceID)) {
            if(mCoolPoint != Integer.MIN_VALUE) {
                stateMap.put("ThermostatCurrentCoolPoint".concat(appended), String.valueOf(getCoolPoint()));
            }
            if(mHeatPoint != Integer.MIN_VALUE) {
                stateMap.put("ThermostatCurrentHeatPoint".concat(appended), String.valueOf(getHeatPoint()));
            }
        } else {
            if(mSingleSetPoint != Integer.MIN_VALUE) {
                stateMap.put("ThermostatCurrentSetPoint".concat(appended), String.valueOf(getSingleSetPoint()));
            }
        }

        // Covers both null and the empty string that generateFirstModeForEntity returns.
        if(!TextUtils.isEmpty(mClimateMode)) {
            stateMap.put("ThermostatMode".concat(appended), mClimateMode);
        }

        // A humidity field mode not listed here adds no humidity key.
        switch (mHumidityFieldModeType) {
            case HUMIDITY : {
                if(mHumidity != Integer.MIN_VALUE) {
                    stateMap.put("ThermostatCurrentHumiditySetPoint".concat(appended), String.valueOf(mHumidity));
                }
                break;
            }
            case HUMIDIFY : {
                if(mHumidify != Integer.MIN_VALUE) {
                    stateMap.put("ThermostatCurrentHumidifyPoint".concat(appended), String.valueOf(mHumidify));
                }
                break;
            }
            case DEHUMIDIFY : {
                if(mDehumidify != Integer.MIN_VALUE) {
                    stateMap.put("ThermostatCurrentDehumidifyPoint".concat(appended), String.valueOf(mDehumidify));
                }
                break;
            }
            case HUMIDITY_DUAL : {
                // Dual mode writes both points or neither, so a single set value is dropped.
                if(mDehumidify != Integer.MIN_VALUE && mHumidify != Integer.MIN_VALUE) {
                    stateMap.put("ThermostatCurrentDehumidifyPoint".concat(appended), String.valueOf(mDehumidify));
                    stateMap.put("ThermostatCurrentHumidifyPoint".concat(appended), String.valueOf(mHumidify));
                }
                break;
            }
        }


        return stateMap;
    }

    public ScenesClimateControlFragment.FieldModeType getClimateFieldModeType() {
        return mClimateFieldModeType;
    }

    public ScenesClimateControlFragment.FieldModeType getHumidityFieldModeType() {
        return mHumidityFieldModeType;
    }
}
