/*
 * Describes when a trigger applies: a repeat period, one flag per scheduled day, start and end
 * times, an optional active date range, and a schedule type with dawn-based celestial references.
 * Instances come from defaults, from a map parsed off JSON, or from a Parcel. toMap writes the
 * same keys the map constructor reads, so a schedule round-trips through maps; SavantTrigger calls
 * both when it parses and serialises.
 */
package com.selrono.control.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.connection.SavantMessages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulingSettings implements Cloneable,Parcelable {
    public String repeatPeriod;
    public List<Boolean> scheduledDays ;


    public Float scheduledTime ;
    public Float endScheduledTime ;
    public String startMonth;
    public String startDate;
    public String endMonth;
    public String endDate;
    public String type;
    /**
     * Field initializers run before every constructor, so both references stay "dawn" unless the
     * map supplies other values.
     */
    public String celestialReference = "dawn";
    public String endCelestialReference = "dawn";

    public SchedulingSettings()
    {
        // Seven entries, one per day, all off until a caller turns days on.
        scheduledDays = new ArrayList<Boolean>(Arrays.asList(false,false,false,false,false,false,false));

        repeatPeriod = "weekly";

        scheduledTime = -1f;
        endScheduledTime = -1f;
        type = "normal";

    }
    /**
     * Builds from a map with keys such as "type", "repeatPeriod" and "scheduledDays"; unlike the
     * default constructor, a missing key leaves its field null.
     */
    public SchedulingSettings(Map<Object,Object> properties){
        type = (String)properties.get("type");
        String celestialRef = (String)properties.get("celestialReference");
        if(celestialRef!=null)
        {
            celestialReference = celestialRef;
        }
        // The map key "celestialEndReference" differs from the field name; toMap writes the same
        // key, keeping the round trip intact.
        String endCelestialRef = (String)properties.get("celestialEndReference");
        if(endCelestialRef!=null)
        {
            endCelestialReference = endCelestialRef;
        }
        repeatPeriod = (String)properties.get("repeatPeriod");
        scheduledTime = SavantMessages.getFloatValue(properties.get("scheduledTime"));
        endScheduledTime = SavantMessages.getFloatValue(properties.get("scheduledEndTime"));


        // These unchecked casts assume the map holds strings, a string map and a string list; any
        // other value type raises ClassCastException.
        Map<String,String> activeDates = (Map<String,String>)properties.get("activeDateRange");
        if(activeDates!=null)
        {
            startMonth =  activeDates.get("startMonth");
            startDate =  activeDates.get("startDate");
            endMonth =  activeDates.get("endMonth");
            endDate =  activeDates.get("endDate");

        }
        scheduledDays = new ArrayList<>();
        List<String> daysScheduled = (List<String>)properties.get("scheduledDays");

        // Each "YES" becomes true and anything else false; a missing list gives an empty list, not
        // seven false days.
        if(daysScheduled!=null){
            for(String day : daysScheduled)
                scheduledDays.add(day.equals("YES")==true?true:false);

        }
    }
    public Map<Object,Object> toMap()
    {
        Map<Object,Object> retVal = new HashMap<>();
        if(type!=null)
        {
            retVal.put("type",type);

            // The celestial references are written only for the "celestial" type, so other types
            // drop them even though the fields keep values.
            if(type.equals("celestial")) {
                if(celestialReference!=null)
                    retVal.put("celestialReference", celestialReference);
                if(endCelestialReference!=null)
                    retVal.put("celestialEndReference",endCelestialReference);
            }
        }
        if(repeatPeriod!=null)
            retVal.put("repeatPeriod",repeatPeriod);
        if(scheduledTime!=null)
            retVal.put("scheduledTime",scheduledTime);
        if(endScheduledTime!=null)
            retVal.put("scheduledEndTime",endScheduledTime);

        // For days [true, false, true, …] this writes ["YES", "NO", "YES", …]; an empty list
        // writes no "scheduledDays" key.
        if(!scheduledDays.isEmpty()){
            List<String> sDays = new ArrayList<>();
            for(Boolean day: scheduledDays)
                sDays.add(day?"YES":"NO");
            retVal.put("scheduledDays",sDays);
        }
        Map<String,Object> activeDateRanges = new HashMap<>();
        if(startMonth!=null)
            activeDateRanges.put("startMonth",startMonth);
        if(startDate!=null)
            activeDateRanges.put("startDate",startDate);
        if(endMonth!=null)
            activeDateRanges.put("endMonth",endMonth);
        if(endDate!=null)
            activeDateRanges.put("endDate",endDate);
        // "activeDateRange" appears only when at least one of its four parts is set.
        if(!activeDateRanges.isEmpty())
            retVal.put("activeDateRange",activeDateRanges);


        return retVal;
     }


    @Override
    public SchedulingSettings clone() {
        SchedulingSettings copy = null;
        try {
            copy = (SchedulingSettings)super.clone();
            copy.repeatPeriod = repeatPeriod;
            copy.scheduledDays = new ArrayList<>(scheduledDays);
            copy.scheduledTime = scheduledTime;
            copy.endScheduledTime = endScheduledTime;
            copy.startMonth = startMonth;
            copy.startDate = startDate;
            copy.endDate = endDate;
            copy.endMonth = endMonth;
            copy.type = type;
            copy.celestialReference = celestialReference;
            copy.endCelestialReference = endCelestialReference;

        } catch (CloneNotSupportedException e) {
            // no op;
        }
        return copy;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private SchedulingSettings(Parcel in) {
        repeatPeriod = in.readString();
        scheduledDays = (List<Boolean>)in.readSerializable();
        scheduledTime = (Float)in.readValue(Float.class.getClassLoader());
        endScheduledTime = (Float)in.readValue(Float.class.getClassLoader());
        startMonth = in.readString();
        startDate = in.readString();
        endMonth = in.readString();
        endDate = in.readString();
        type = in.readString();
        celestialReference = in.readString();
        endCelestialReference = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(repeatPeriod);
        // The day list is sent through Java serialization, which works for the ArrayList every
        // constructor here creates.
        dest.writeSerializable((Serializable)scheduledDays);
        // writeValue lets null times survive the parcel, matching the readValue calls in the
        // parcel constructor.
        dest.writeValue(scheduledTime);
        dest.writeValue(endScheduledTime);
        dest.writeString(startMonth);
        dest.writeString(startDate);
        dest.writeString(endMonth);
        dest.writeString(endDate);
        dest.writeString(type);
        dest.writeString(celestialReference);
        dest.writeString(endCelestialReference);

    }

    public static final Parcelable.Creator<SchedulingSettings> CREATOR = new Parcelable.Creator<SchedulingSettings>() {
        @Override
        public SchedulingSettings createFromParcel(Parcel in) {
            return new SchedulingSettings(in);
        }

        @Override
        public SchedulingSettings[] newArray(int size) {
            return new SchedulingSettings[size];
        }
    };

}
