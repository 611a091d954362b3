/*
 * Models one HVAC schedule: its name, date range, days, zones, mode, active flag and timed
 * humidity and temperature set points. The schedule is built from a nested map with keys such as
 * "ProfileName", "DateRange", "Mode" and "ProfileSetPoints", and it can be passed across Android
 * parcels. The static factory walks a map of schedule maps and hands each entry to the map
 * constructor. That constructor builds SetPoint objects whose values are stored as fractions of
 * the bounds model's min-to-max range. SetPoint converts between absolute values and those
 * fractions, writes itself back to a map with toMap, and builds display text. In both classes,
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.selrono.control.messaging.hvac;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identity for equals and hashCode rests on uID and scheduleName alone, so two schedules with the
 * same ids but different set points compare equal.
 */
public class SavantSchedule implements Parcelable {

    /**
     * Taken from the outer map key in generateSchedulesFromObject; it stays null for schedules
     * built by the no-argument or bounds-only constructors.
     */
    private String uID;
    private String scheduleName; // Key into HVACSchedulesModel for this schedule's details
    private String oldScheduleName; // Preserves the scheduleName if it is modified
    /**
     * True in the default constructor; init sets it true when DateRange is missing or empty.
     */
    public boolean allYear;
    /**
     * Holds the "startDate" and "endDate" keys; it may be null until a date setter creates it.
     */
    public Map<String, String> dateRange;
    /**
     * Every addSetPoint overload reads max and min from this model, so it must be non-null before
     * any of them is called.
     */
    public HVACBoundsModel spBoundsModel;

    /**
     * TreeSet also drops repeated day numbers, whatever order they arrive in.
     */
    public TreeSet<Integer> days;  // kept sorted
    /**
     * A HashSet drops repeated zone names and keeps no order.
     */
    public Set<String> zones;
    
    public boolean active;
    /**
     * One SetPoint per time of day; init and the parcel constructor replace these lists rather
     * than appending to them.
     */
    public List<SetPoint> humiditySetPoints;
    public List<SetPoint> temperatureSetPoints;
    /**
     * fixSetPoint reads this to trim parsed temperature points; "Cool" and "Heat" are the only
     * values it acts on.
     */
    public String hvacMode;

    
    public String getUID() { return this.uID; }
    
    public String getScheduleName() { return this.scheduleName; } 
    public String getOldScheduleName() { return this.oldScheduleName; }

    public void setScheduleName( String scheduleName ) {
        this.scheduleName = scheduleName;
    }
    public void setOldScheduleName( String oldScheduleName ) {
        this.oldScheduleName = oldScheduleName;
    }

    /**
     * Both date getters return null when there is no range map or when the key is absent.
     */
    public String getStartDate() { return this.dateRange != null ? dateRange.get( "startDate" ) : null; }
    public String getEndDate() { return this.dateRange != null ? dateRange.get( "endDate" ) : null; }

    /**
     * Creates the map lazily so dates can be set on a schedule whose DateRange was missing.
     */
    public void setStartDate( String startDate ) {
        if (null == this.dateRange) {
            this.dateRange = new HashMap<>();
        }
        dateRange.put( "startDate", startDate );
    }

    public void setEndDate( String endDate ) {
        if (null == this.dateRange) {
            this.dateRange = new HashMap<>();
        }
        dateRange.put( "endDate", endDate );
    }

    public void setUID( String uID ) {
        this.uID = uID;
   }

    /**
     * Static method used to generate a list of schedule objects from the HVACSchedulesModel data.
     */
    public static List<SavantSchedule> generateSchedulesFromObject( Map<String, Map<Object, Object>> scheduleDict, HVACBoundsModel spBoundsModel ) {
        // A null input yields an empty list; the list follows the key order of the given map, and
        // all schedules share the one bounds model passed in.
        List<SavantSchedule> schedules = new ArrayList<>();
        if( scheduleDict != null  ) {
            for(String key : scheduleDict.keySet()) {
                // The schedule data does not contain the UID, which is the map key.
                // Pass it along so we can keep track of schedules correctly in the view
                schedules.add( new SavantSchedule( key, scheduleDict.get(key), spBoundsModel ));
            }

        }
        
        return schedules;
    }
    
    /**
     * Builds four humidity points as single desired values and four temperature points as
     * lower/upper pairs, at 00:00, 08:00, 14:00 and 18:00; uID and scheduleName stay null.
     */
    public SavantSchedule() {
        this.allYear = true;
        this.days = new TreeSet<>();
        this.zones = new HashSet<>();
        this.active = false;

        // Assigned before the addSetPoint calls below, because each of them reads this model's
        // bounds to normalise its values.
        this.spBoundsModel = new HVACBoundsModel();

        this.hvacMode = "Auto";
        // The list must exist before addSetPoint adds to it; the three-argument overload makes
        // ONLY_DESIRED points.
        this.humiditySetPoints = new ArrayList<>();

        // These will be saved as floats in a rangeValue scope (0.0-1.0), and read out as the absolute values
        addSetPoint(SetPointType.HUMIDITY, "00:00:00", 35.0F );
        addSetPoint(SetPointType.HUMIDITY, "08:00:00", 35.0F );
        addSetPoint(SetPointType.HUMIDITY, "14:00:00", 35.0F );
        addSetPoint(SetPointType.HUMIDITY, "18:00:00", 35.0F );

        // Same rule for the temperature list; the four-argument overload makes DUAL_SETPOINTS
        // points with 60 as the lower and 85 as the upper value.
        this.temperatureSetPoints = new ArrayList<SetPoint>();
        addSetPoint(SetPointType.TEMPERATURE, "00:00:00", 60.0F, 85.0F);
        addSetPoint(SetPointType.TEMPERATURE, "08:00:00", 60.0F, 85.0F);
        addSetPoint(SetPointType.TEMPERATURE, "14:00:00", 60.0F, 85.0F);
        addSetPoint(SetPointType.TEMPERATURE, "18:00:00", 60.0F, 85.0F);
    }

    /**
     * Runs init with a null map, and this path does not chain to the default constructor. Only the
     * bounds model is set; days, zones, both set-point lists and hvacMode stay null, and allYear
     * and active stay false.
     */
    public SavantSchedule( HVACBoundsModel spBoundsModel ) {
        this.init(null, null, spBoundsModel);
    }

    public SavantSchedule( String uID, Map<Object, Object> scheduleDict, HVACBoundsModel spBoundsModel ) {
        this.init( uID, scheduleDict, spBoundsModel );
    }

    /**
     * Fills the fields from the schedule map. When the map is null, only uID and the bounds model
     * are assigned.
     */
    private void init( String uID, Map<Object, Object> scheduleDict, HVACBoundsModel spBoundsModel ) {
        this.uID = uID;

        // A null bounds model leaves the field null on the constructor paths that call init.
        if( spBoundsModel != null ) {
            this.spBoundsModel = spBoundsModel;
        }

        if ( scheduleDict != null  ) {
            this.scheduleName = (String)scheduleDict.get("ProfileName");

            // The unchecked casts here and below throw ClassCastException at assignment or first
            // use if the map holds other types.
            this.dateRange = (Map<String, String>)scheduleDict.get("DateRange");
            this.allYear = (null == dateRange || dateRange.isEmpty());

            // Mode arrives either as a plain string or as a map with a "mode" entry. Any other
            // value, or a missing one, leaves hvacMode null on this path.
            Object modeValue = scheduleDict.get("Mode");
            if (modeValue instanceof String) {
                // Mode is a direct value
                this.hvacMode = (String)modeValue;
            } else if (modeValue instanceof Map) {
                // Mode is threshold mode, get the string from obj
                Map modeObj = (Map)modeValue;
                this.hvacMode = (String)modeObj.get("mode");
            }

            // A null result from getBoolValue, such as for a missing key, is treated as inactive.
            Boolean readActive = SavantMessages.getBoolValue( scheduleDict.get( "Active" ));
            this.active = readActive != null ? readActive : false;

            if (scheduleDict.get("ProfileDays") != null) {
                // Sorting and deduplication happen here; for example, [5, 1, 1] becomes {1, 5}.
                this.days = new TreeSet<Integer>( (List<Integer>)scheduleDict.get("ProfileDays"));
            } else {
                this.days = new TreeSet<Integer>();
            }
            if (scheduleDict.get("ProfileZones") != null) {
                this.zones = new HashSet<String>( (List<String>)scheduleDict.get("ProfileZones"));
            } else {
                this.zones = new HashSet<String>();
            }

            // If ProfileSetPoints is absent, both lists are set to empty rather than left null.
            Map<Object, Object> setDict = (Map<Object, Object>)scheduleDict.get("ProfileSetPoints");
            if( setDict != null ) {
                this.humiditySetPoints = new ArrayList<SetPoint>();
                this.temperatureSetPoints = new ArrayList<SetPoint>();

                ArrayList<Map<Object, Object>> humidObj = (ArrayList<Map<Object, Object>>) setDict.get( "HumidityPoints" );
                // Tests the bounds parameter rather than the field. With a null parameter the
                // humidity points are skipped and the list stays empty; the temperature points
                // below follow the same rule.
                if(humidObj != null && spBoundsModel != null ) {
                    for(Map<Object, Object> spDict : humidObj) {
                        SetPoint aPoint = new SetPoint( SetPointType.HUMIDITY, spDict, spBoundsModel.humidityMaxPoint, spBoundsModel.humidityMinPoint);
                        this.humiditySetPoints.add( aPoint );
                    }
                }

                ArrayList<Map<Object, Object>> tempObj = (ArrayList<Map<Object, Object>>) setDict.get( "TemperaturePoints" );
                if(tempObj != null && spBoundsModel != null) {
                    for(Map<Object, Object> spDict : tempObj) {
                        SetPoint aPoint = new SetPoint(SetPointType.TEMPERATURE, spDict, spBoundsModel.temperatureMaxPoint, spBoundsModel.temperatureMinPoint);
                        // Relies on hvacMode having been read above, so parsing Mode must stay
                        // ahead of this loop.
                        fixSetPoint(aPoint, this.hvacMode);
                        temperatureSetPoints.add( aPoint );
                    }
                }
            } else {
                this.humiditySetPoints = new ArrayList<SetPoint>();
                this.temperatureSetPoints = new ArrayList<SetPoint>();
            }
        }

    }


    /**
     * Fix the set point to single sp based on the mode.
     *
     * @param setPoint setpoint to fix
     * @param mode hvac mode
     */
    private void fixSetPoint(SetPoint setPoint, String mode) {
        // Cool keeps only setPoint2 and Heat keeps only setPoint1. Any other mode, a missing
        // (null) mode, and any ONLY_DESIRED point, is left unchanged.
        if (setPoint.saveType != SavePointType.ONLY_DESIRED && mode != null) {
            switch (mode) {
                case "Cool":
                    // The stored fraction 0 reads back as minPoint through getSetPoint1; toMap
                    // then writes only coolPoint for this point.
                    setPoint.setPoint1 = 0.0f;
                    setPoint.saveType = SavePointType.ONLY_UPPER;
                    break;
                case "Heat":
                    // Mirrors the Cool case: a zeroed upper fraction, and toMap writes only
                    // heatPoint.
                    setPoint.setPoint2 = 0.0f;
                    setPoint.saveType = SavePointType.ONLY_LOWER;
                    break;
            }
        }
    }
    
    /**
     * Passes absolute values; the SetPoint constructor converts them to fractions of the bounds
     * range and marks the point DUAL_SETPOINTS.
     */
    public void addSetPoint(SetPointType type, String timeOfDay, float setPoint1, float setPoint2) {
        switch (type) {
            case HUMIDITY:
                this.humiditySetPoints.add(new SetPoint(timeOfDay, setPoint1, setPoint2,
                        type, spBoundsModel.humidityMaxPoint, spBoundsModel.humidityMinPoint));
                break;
            case TEMPERATURE:
                this.temperatureSetPoints.add(new SetPoint(timeOfDay, setPoint1, setPoint2,
                        type, spBoundsModel.temperatureMaxPoint, spBoundsModel.temperatureMinPoint));
                break;
        }
    }
    
    /**
     * Creates an ONLY_DESIRED point; the absolute value is normalised the same way as the pair
     * overload.
     */
    public void addSetPoint(SetPointType type, String timeOfDay, float singleSetPoint) {
        switch (type) {
            case HUMIDITY:
                this.humiditySetPoints.add(new SetPoint(singleSetPoint, type,
                        timeOfDay, spBoundsModel.humidityMaxPoint, spBoundsModel.humidityMinPoint));
                break;
            case TEMPERATURE:
                this.temperatureSetPoints.add(new SetPoint(singleSetPoint, type,
                        timeOfDay, spBoundsModel.temperatureMaxPoint, spBoundsModel.temperatureMinPoint));
                break;
        }
    }


    /**
     * Values in the map are taken as fractions already, not absolute values. Unlike init, no
     * fixSetPoint trimming is applied here.
     */
    public void addSetPoint(Map<Object, Object> setPoint, SetPointType type) {
        switch (type) {
            case HUMIDITY:
                this.humiditySetPoints.add(new SetPoint(type, setPoint,
                        spBoundsModel.humidityMaxPoint, spBoundsModel.humidityMinPoint));
                break;
            case TEMPERATURE:
                this.temperatureSetPoints.add(new SetPoint(type, setPoint,
                        spBoundsModel.temperatureMaxPoint, spBoundsModel.temperatureMinPoint));
                break;
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj ) {
            return true;
        }

        // The exact class check means a subclass instance never equals a SavantSchedule.
        if ( obj == null || SavantSchedule.class != obj.getClass() ) {
            return false;
        }

        SavantSchedule otherObj = (SavantSchedule)obj;
        return new EqualsBuilder().append( this.uID, otherObj.uID ).append( this.scheduleName, otherObj.scheduleName ).isEquals();

    }

    @Override
    public int hashCode() {
        // Appends the same two fields as equals, which keeps equal schedules at equal hash codes.
        return new HashCodeBuilder( 17, 37 ).append( this.uID ).
          append( this.scheduleName ).toHashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the read order of the private Parcel constructor; adding or
        // moving a field means changing both.
        dest.writeString( this.uID );
        dest.writeString( this.scheduleName );
        dest.writeString( this.oldScheduleName );

        dest.writeByte(this.allYear ? (byte) 1 : (byte) 0);
        // dateRange and zones are cast to HashMap and HashSet to write them as Serializable; the
        // reader casts them back to those types.
        dest.writeSerializable( (HashMap)this.dateRange);

        dest.writeParcelable( this.spBoundsModel, 0 );

        dest.writeSerializable(this.days);
        dest.writeSerializable((HashSet)this.zones);

        dest.writeByte( this.active ? (byte)1 : (byte)0 );

        // Each typed list is read back through SetPoint.CREATOR.
        dest.writeTypedList( this.humiditySetPoints );
        dest.writeTypedList( this.temperatureSetPoints );

        dest.writeString( this.hvacMode );
        
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private SavantSchedule(Parcel in) {
        this.uID = in.readString();
        this.scheduleName = in.readString();
        this.oldScheduleName = in.readString();

        this.allYear = in.readByte() != 0;
        // A null dateRange written to the parcel reads back as null.
        this.dateRange = (HashMap<String, String>)in.readSerializable();
        this.spBoundsModel = in.readParcelable( HVACBoundsModel.class.getClassLoader() );

        this.days = (TreeSet<Integer>)in.readSerializable();
        this.zones = (HashSet<String>) in.readSerializable();
        this.active = in.readByte() != 0;

        // readTypedList fills an existing list, so an empty one is created first.
        this.humiditySetPoints = new ArrayList<SetPoint>();
        in.readTypedList( this.humiditySetPoints, SetPoint.CREATOR );

        this.temperatureSetPoints = new ArrayList<SetPoint>();
        in.readTypedList( this.temperatureSetPoints, SetPoint.CREATOR );

        this.hvacMode = in.readString();
        
    }

    public static final Parcelable.Creator<SavantSchedule> CREATOR = new Parcelable.Creator<SavantSchedule>() {
        public SavantSchedule createFromParcel(Parcel source) {
            return new SavantSchedule(source);
        }

        public SavantSchedule[] newArray(int size) {
            return new SavantSchedule[size];
        }
    };

    /**
     * Records which values of a point are meaningful. It is parcelled by ordinal, so the order of
     * constants must not change while parcels are exchanged.
     */
    public enum SavePointType {
        DUAL_SETPOINTS,
        ONLY_UPPER,
        ONLY_LOWER,
        ONLY_DESIRED,
    }

    /**
     * Also parcelled by ordinal, with the same rule about keeping the order of constants.
     */
    public enum SetPointType {
        HUMIDITY,
        TEMPERATURE
    }

    /**
     * One timed set point. Values are stored as fractions of the range from minPoint to maxPoint
     * and turned back into absolute values by the getters.
     */
    public static class SetPoint implements Parcelable{

        private String timeOfDay;
        private float setPoint1 = 0.0f;
        private float setPoint2 = 0.0f;
        private float singleSetPoint = 0.0f;

        /**
         * Computed once by initRanges as maxPoint minus minPoint; the parcel constructor restores
         * it directly rather than recomputing it.
         */
        private float valueRange;
        protected float maxPoint;
        protected float minPoint;
        protected SetPointType type;
        public SavePointType saveType;

        /**
         * Takes absolute values. For example, with min 60 and max 90 the range is 30, so 75 is
         * stored as (75-60)/30 = 0.5.
         */
        public SetPoint(String timeOfDay, Float setPoint1, Float setPoint2, SetPointType type, float maxPoint, float minPoint) {
            this.type = type;
            saveType = SavePointType.DUAL_SETPOINTS;
            this.maxPoint = maxPoint;
            this.minPoint = minPoint;
            // Must run before the setters below, because they divide by valueRange.
            initRanges();
            setTime(timeOfDay);
            setSetPoint1( setPoint1 );
            setSetPoint2( setPoint2 );
        }

        public SetPoint(float singleSetPoint, SetPointType type, String timeOfDay, float maxPoint, float minPoint) {
            this.type = type;
            saveType = SavePointType.ONLY_DESIRED;
            this.maxPoint = maxPoint;
            this.minPoint = minPoint;
            initRanges();
            setTime(timeOfDay);
            setSingleSetPoint( singleSetPoint );
        }

        /**
         * Unlike the other constructors, this one stores the map values as they are, treating them
         * as fractions already.
         */
        public SetPoint(SetPointType type, Map<Object, Object> setPoint, float maxPoint, float minPoint) {
            this.type = type;
            this.maxPoint = maxPoint;
            this.minPoint = minPoint;
            initRanges();
            timeOfDay = (String)setPoint.get( "time" );

            Object setPoint1 = null, setPoint2 = null, singleSetPoint = null;

            switch (type) {
                case HUMIDITY:
                    setPoint1 = setPoint.get("humidifyPoint");
                    setPoint2 = setPoint.get("dehumidifyPoint");
                    singleSetPoint = setPoint.get("humidityPoint");
                    break;
                case TEMPERATURE:
                    setPoint1 = setPoint.get("heatPoint");
                    setPoint2 = setPoint.get("coolPoint");
                    singleSetPoint = setPoint.get("singleSetPoint");
                    break;
            }

            if (setPoint1 != null) {
                this.setPoint1 = SavantMessages.getFloatValue(setPoint1);
            }

            if (setPoint2 != null) {
                this.setPoint2 = SavantMessages.getFloatValue(setPoint2);
            }

            if (singleSetPoint != null) {
                this.singleSetPoint = SavantMessages.getFloatValue(singleSetPoint);
            }

            // When both bounds are present the point is DUAL_SETPOINTS, even if a single value
            // also exists. If none of the three keys is present, saveType stays null.
            if (setPoint1 != null && setPoint2 != null) {
                saveType = SavePointType.DUAL_SETPOINTS;
            } else if (setPoint1 != null) {
                saveType = SavePointType.ONLY_LOWER;
            } else if (setPoint2 != null) {
                saveType = SavePointType.ONLY_UPPER;
            } else if (singleSetPoint != null) {
                saveType = SavePointType.ONLY_DESIRED;
            }
        }
        
        private void initRanges() {
            this.valueRange = this.maxPoint - this.minPoint;
        }
        
        /**
         * The raw getters return the stored fractions, which is the form toMap writes and the map
         * constructor reads.
         */
        public Float getRawSetPoint1() {
            return this.setPoint1;
        }
        
        public Float getRawSetPoint2() {
            return this.setPoint2;
        }
        
        public Float getRawSingleSetPoint() {
            return this.singleSetPoint;
        }
        
        public String getTime() {
            return this.timeOfDay;
        }
        
        public void setTime( String timeOfDay ) {
            this.timeOfDay = timeOfDay;
        }

        /**
         * Converts an absolute value to a fraction; with min 60 and range 30, 66 becomes 0.2.
         */
        public void setSetPoint1(float sp) {
            this.setPoint1 = (sp - this.minPoint) / this.valueRange;
        }

        public void setSetPoint2(float sp) {
            this.setPoint2 = (sp - this.minPoint) / this.valueRange;
        }

        public void setSingleSetPoint( float sp ) {
            this.singleSetPoint = (sp - this.minPoint) / this.valueRange;
        }

        /**
         * Inverse of the setter; a fraction of 0.2 with min 60 and range 30 gives 60 + 6 = 66.
         */
        public float getSetPoint1() {
            return this.minPoint + (this.setPoint1 * this.valueRange);
        }

        public float getSetPoint2() {
            return this.minPoint + (this.setPoint2 * this.valueRange);
        }

        public float getSingleSetPoint() {
            return this.minPoint + (this.singleSetPoint * this.valueRange);
        }

        /**
         * Uses the same keys the map constructor reads, so a point read from a map and written
         * back keeps its keys for its saveType.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> out = new HashMap<String, Object>(3);
            out.put("time", getTime());

            switch (this.saveType) {
                case ONLY_UPPER:
                    if (this.type == SetPointType.HUMIDITY) {
                        out.put("dehumidifyPoint", getRawSetPoint2());
                    } else {
                        out.put("coolPoint", getRawSetPoint2());
                    }
                    break;
                case ONLY_LOWER:
                    if (this.type == SetPointType.HUMIDITY) {
                        out.put("humidifyPoint", getRawSetPoint1());
                    } else {
                        out.put("heatPoint", getRawSetPoint1());
                    }
                    break;
                case DUAL_SETPOINTS:
                    if (this.type == SetPointType.HUMIDITY) {
                        out.put("humidifyPoint", getRawSetPoint1());
                        out.put("dehumidifyPoint", getRawSetPoint2());
                    } else {
                        out.put("heatPoint", getRawSetPoint1());
                        out.put("coolPoint", getRawSetPoint2());
                    }
                    break;
                case ONLY_DESIRED:
                    if (this.type == SetPointType.HUMIDITY) {
                        out.put("humidityPoint", getRawSingleSetPoint());
                    } else {
                        out.put("singleSetPoint", getRawSingleSetPoint());
                    }
                    break;
            }
            return out;
        }

        @Override
        public String toString() {
            return getPointString() + " at " + getFormattedTimeString();
        }

        /**
         * Builds text such as "68 - 74" followed by a type symbol: "%" for humidity, or the
         * character 0x00B0 for temperature.
         */
        public String getPointString() {
            String setPointText = "";
            String pointTypeChar = "";
            if (this.type == SetPointType.HUMIDITY) {
                pointTypeChar += "%";
            } else {
                pointTypeChar += Character.valueOf((char) 0x00B0);
            }
            switch (this.saveType) {
                case ONLY_UPPER: {

                    // sp 2
                    setPointText = String.valueOf(Math.round(getSetPoint2()));

                    break;
                }
                case ONLY_LOWER: {

                    // sp 1
                    setPointText = String.valueOf(Math.round(getSetPoint1()));
                    break;
                }
                case DUAL_SETPOINTS: {

                    // sp 1 | "-" | sp 2
                    int sp1n = Math.round(getSetPoint1());
                    int sp2n = Math.round(getSetPoint2());
                    // Any value that rounds to 0 is hidden; for example, 68 and 0 give "68". If
                    // both round to 0, only the symbol remains.
                    if (sp1n != 0 && sp2n != 0) {
                        setPointText = sp1n + " - " + sp2n;
                    } else if (sp1n != 0) {
                        setPointText = String.valueOf(sp1n);
                    } else if (sp2n != 0) {
                        setPointText = String.valueOf(sp2n);
                    }
                    break;
                }
                case ONLY_DESIRED: {
                    setPointText = String.valueOf(Math.round(getSingleSetPoint()));
                    break;
                }
            }

            // The symbol is appended even when no number was produced.
            setPointText = setPointText.concat(pointTypeChar);
            return setPointText;
        }

        /**
         * Turns "HH:MM[:SS]" into 12-hour text; input with fewer than two colon-separated parts
         * returns an empty string.
         */
        public String getFormattedTimeString() {
            String formattedTimeStr = "";
            String[] timeArray = this.timeOfDay.split(":");
            String amString = "";
            if (timeArray.length >= 2) {
                int hourInt = Integer.valueOf((timeArray[0]));
                // Examples: "00:15:00" gives "12:15AM", "12:00:00" gives "12:00PM", and "14:30:00"
                // gives "2:30PM". A non-numeric hour throws NumberFormatException from
                // Integer.valueOf.
                if (hourInt == 0) {
                    // Midnight
                    timeArray[0] = "12";
                    amString = "AM";
                } else if (hourInt == 12) {
                    // Noon
                    amString = "PM";
                } else if (hourInt > 12) {
                    timeArray[0] = String.valueOf(hourInt % 12);
                    amString = "PM";
                } else if (hourInt < 12) {
                    // Parsing and re-printing the hour drops a leading zero, so "08" becomes "8".
                    timeArray[0] = Integer.valueOf(timeArray[0]).toString();
                    amString = "AM";
                }
                formattedTimeStr = timeArray[0] + ":" + timeArray[1] + amString;
            }

            return formattedTimeStr;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the raw fractions together with the range and bounds, so no values are
         * re-normalised on read. A null enum is written as -1.
         */
        public void writeToParcel( Parcel dest, int flags ) {
            dest.writeString(this.timeOfDay);
            dest.writeFloat(this.setPoint1);
            dest.writeFloat(this.setPoint2);
            dest.writeFloat(this.singleSetPoint);

            dest.writeFloat(this.valueRange);
            dest.writeFloat(this.maxPoint);
            dest.writeFloat(this.minPoint);

            dest.writeInt( this.type == null ? -1 : this.type.ordinal() );
            dest.writeInt( this.saveType == null ? -1 : this.saveType.ordinal() );

        }

        /**
         * Reads back in the same order writeToParcel wrote.
         */
        private SetPoint(Parcel in) {
            this.timeOfDay = in.readString();
            this.setPoint1 = in.readFloat();
            this.setPoint2 = in.readFloat();
            this.singleSetPoint = in.readFloat();

            this.valueRange = in.readFloat();
            this.maxPoint = in.readFloat();
            this.minPoint = in.readFloat();

            int tmpType = in.readInt();
            // Looks the enum up by ordinal, and -1 maps back to null.
            this.type = tmpType == -1 ? null : SetPointType.values()[ tmpType ];

            int tmpSaveType = in.readInt();
            this.saveType = tmpSaveType == -1 ? null : SavePointType.values()[ tmpSaveType ];


        }

        public static final Parcelable.Creator<SetPoint> CREATOR = new Parcelable.Creator<SetPoint>() {
            public SetPoint createFromParcel(Parcel source) {
                return new SetPoint(source);
            }

            public SetPoint[] newArray(int size) {
                return new SetPoint[size];
            }
        };
    }
}
