/*
 * Holds the editable state of one climate schedule (days, mode, zones, temperature and humidity
 * set points, bounds, name and active flag) and passes it between Android components as a
 * Parcelable. forNewSchedule seeds a model from an HVAC entity and its current readings, and
 * forEditSchedule rebuilds one from a stored SavantSchedule. Both factories build their zone items
 * through an anonymous RoomTree and load bounds from the global climate scheduler settings. The
 * static correction helpers then adjust set points against those bounds, or after a mode switch.
 * writeToParcel and the Parcel constructor must keep the same field order, and copy relies on that
 * round trip.
 */
package com.selrono.controlapp.services.hvac;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.controlapp.rooms.RoomZoneItem;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.uielements.data.DaySchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HVACSchedulerDataModel implements Parcelable {


    /*
            MODE is the state the HVAC system is in for a schedule.
         */
    public final static int MODE_AUTO = 0;
    /**
     * Numerically MODE_AUTO < MODE_HEAT < MODE_COOL; the TreeSet fallback in forEditSchedule
     * depends on this order, so renumbering changes which mode an unsupported schedule falls back
     * to.
     */
    public final static int MODE_HEAT = 1;
    public final static int MODE_COOL = 2;

    /**
     * Marker annotation with no members and no retention policy, placed on ints that hold one of
     * the MODE_ constants; nothing checks the value, which is why setMode does its own range
     * check.
     */
    public @interface MODE {}

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor,
     * which reads the fields in the exact order writeToParcel wrote them.
     */
    public static final Creator<HVACSchedulerDataModel> CREATOR = new Creator<HVACSchedulerDataModel>() {
        @Override
        public HVACSchedulerDataModel createFromParcel(Parcel in) {
            return new HVACSchedulerDataModel(in);
        }

        @Override
        public HVACSchedulerDataModel[] newArray(int size) {
            return new HVACSchedulerDataModel[size];
        }
    };

    public static final String TAG = "HVACSchedulerDataModel";

    /**
     * Empty string for a schedule built by forNewSchedule; the stored schedule's UID for one built
     * by forEditSchedule.
     */
    private String                  mUID;
    private String                  mName;
    private boolean                 mActive;

    private int                     mMode;

    private DaySchedule             mDaySchedule;
    /**
     * Built from the global climate scheduler settings in both factories, and used by the
     * correction helpers as min, max and buffer limits.
     */
    private HVACBoundsModel         boundsModel;
    private SavantEntities.HVACEntity mEntity;

    /**
     * The public constructor replaces a null list with an empty one, but the Parcel path and
     * setTemperatureSetPoints can still leave this null.
     */
    private List<SetPointGroupModel>  mTempSetPoints;
    private List<SetPointGroupModel>  mHumiditySetPoints;
    /**
     * One item per zone group of the entity's service, each flagged selected or not;
     * getSelectedZones and correctEntity read these flags.
     */
    private List<RoomZoneItem> mSchedulerZoneItems;

    /**
     * The default true is overwritten by both factories and by the Parcel read.
     */
    private boolean                 mNewSchedule = true;
    /**
     * Set only by setNewName, for an existing schedule whose name changed; it stays null for new
     * schedules, which change mName directly.
     */
    private String                  mNewName;

    /**
     * Must mirror writeToParcel field for field. Each nullable list or string is preceded by a
     * flag byte, 1 meaning a value follows and 0 meaning null, so reading out of order would shift
     * every later field.
     */
    protected HVACSchedulerDataModel(Parcel in) {
        mUID = in.readString();
        mEntity = in.readParcelable(SavantEntities.HVACEntity.class.getClassLoader());

        mDaySchedule = (DaySchedule) in.readValue(DaySchedule.class.getClassLoader());

        byte tmpMTemperatureSetPointsNotNull = in.readByte();
        // A list written with flag 0 comes back null here, not as the empty list the public
        // constructor would create.
        if (tmpMTemperatureSetPointsNotNull == 1) {
            mTempSetPoints = new ArrayList<>();
            in.readList(mTempSetPoints, SetPointGroupModel.class.getClassLoader());
        } else {
            mTempSetPoints = null;
        }

        byte tmpMHumiditySetPointsNotNull = in.readByte();
        if (tmpMHumiditySetPointsNotNull == 1) {
            mHumiditySetPoints = new ArrayList<>();
            in.readList(mHumiditySetPoints, SetPointGroupModel.class.getClassLoader());
        } else {
            mHumiditySetPoints = null;
        }

        byte tmpMSchedulerZoneItemsNotNull = in.readByte();
        if (tmpMSchedulerZoneItemsNotNull == 1) {
            mSchedulerZoneItems = new ArrayList<>();
            in.readList(mSchedulerZoneItems, RoomZoneItem.class.getClassLoader());
        } else {
            mSchedulerZoneItems = null;
        }

        mMode = in.readInt();
        mName = in.readString();
        byte tmpMNewNameNotNull = in.readByte();
        if (tmpMNewNameNotNull == 1) {
            mNewName = in.readString();
        } else {
            mNewName = null;
        }

        // Booleans travel as single bytes, and any nonzero byte reads as true.
        mNewSchedule = in.readByte() != 0;
        mActive = in.readByte() != 0;
        boundsModel = in.readParcelable(HVACBoundsModel.class.getClassLoader());
    }

    public HVACBoundsModel getBoundsModel() {
        return boundsModel;
    }

    /**
     * Mode starts at MODE_AUTO and name at null, and the factories override both. selectedZones is
     * stored as given, while null set point lists become new empty lists.
     */
    public HVACSchedulerDataModel(DaySchedule daySchedule, SavantEntities.HVACEntity hvacEntity, List<RoomZoneItem> selectedZones, List<SetPointGroupModel> tempSetPoint, List<SetPointGroupModel> humiditySetPoint, HVACBoundsModel model) {
        mDaySchedule = daySchedule;
        mEntity = hvacEntity;
        mSchedulerZoneItems = selectedZones;
        mTempSetPoints = tempSetPoint == null ? new ArrayList<>() : tempSetPoint;
        mHumiditySetPoints = humiditySetPoint == null ? new ArrayList<>() : humiditySetPoint;
        mMode = MODE_AUTO;
        mName = null;
        boundsModel = model;
    }


    /**
     * Seeds one set point group per supported kind from the current temperature and humidity at
     * the current local time. RoomTree receives null, so no zone starts selected, and the UID is
     * left empty.
     */
    public static HVACSchedulerDataModel forNewSchedule(SavantData data, SavantEntities.HVACEntity hvacEntity, String tentativeName, float currentTemp, float currentHumidity) {

        // RoomTree's constructor calls these overrides while it is being built, so the zone items
        // are complete before getSchedulerZoneItems is read below. With null data every override
        // returns an empty list or null, giving a schedule with no zone items.
        RoomTree roomTree = new RoomTree(null) {
            @Override
            public List<String> getZoneGroups() {
                if (data == null)
                    return new ArrayList<>();

                // A bare Service carrying only the entity's service ID scopes the zone and room
                // lookups to this HVAC service.
                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                return data.getZonesInRoom(null, service);
            }

            @Override
            public List<Room> getAvailableRooms(String zoneGroup) {
                if (data == null)
                    return new ArrayList<>();

                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                return data.getRoomsFromZone(zoneGroup, service);
            }

            @Override
            public SavantEntities.HVACEntity getHVACEntity(String roomName) {
                if (data == null)
                    return null;

                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                // The first entity listed for the room and service is taken as that room's HVAC
                // entity.
                if (data.getEntities(null, roomName, service).get(0) != null) {
                    return (SavantEntities.HVACEntity) data.getEntities(null, roomName, service).get(0);
                } else {

                    return null;
                }
            }
        };

        List<SetPointGroupModel> temperatureSetPoints = null;
        List<SetPointGroupModel> humiditySetPoints = null;

        // Every seeded set point uses the time of creation, formatted as 24-hour HH:mm:ss.
        String currentTime = ClimateUtils.getCorrectLocalTime().toString("HH:mm:ss");
        // When the entity reports no temperature set points, the list stays null and the
        // constructor turns it into an empty list.
        if (hvacEntity.tempSPCount > 0) {
            temperatureSetPoints = new ArrayList<>();

            // ONLY_DESIRED entities get a single value. Every other type gets a pair with both
            // bounds equal to the current reading; for example, a current temperature of 72.0
            // gives 72.0 and 72.0.
            SetPointGroupModel.SetPointType tempSetPointType = SetPointGroupModel.getSetPointTypeFromHVACEntity(hvacEntity, false);
            switch (tempSetPointType) {
                case ONLY_DESIRED:
                    temperatureSetPoints.add(new SetPointGroupModel(currentTemp, currentTime, false));
                    break;
                default:
                    temperatureSetPoints.add(new SetPointGroupModel(currentTemp, currentTemp, currentTime, false));
                    break;
            }
        }

        if (hvacEntity.humiditySPCount > 0) {
            humiditySetPoints = new ArrayList<>();

            SetPointGroupModel.SetPointType humiditySetPointType = SetPointGroupModel.getSetPointTypeFromHVACEntity(hvacEntity, true);
            switch (humiditySetPointType) {
                case ONLY_DESIRED:
                    humiditySetPoints.add(new SetPointGroupModel(currentHumidity, currentTime, true));
                    break;
                default:
                    humiditySetPoints.add(new SetPointGroupModel(currentHumidity, currentHumidity, currentTime, true));
                    break;
            }
        }
        // Bounds come from global state rather than from the entity, so they reflect the settings
        // at the time of this call.
        Map<String, Object> climateSchedulerSettings = Savant.states.getGlobalValues().getClimateSchedulerSettings();
        HVACBoundsModel model = new HVACBoundsModel(climateSchedulerSettings);

        // Props for a New Schedule!

        HVACSchedulerDataModel newHVACSchedulerModel = new HVACSchedulerDataModel(new DaySchedule(), hvacEntity, roomTree.getSchedulerZoneItems(), temperatureSetPoints, humiditySetPoints, model);
        newHVACSchedulerModel.setUID("");
        newHVACSchedulerModel.setName(tentativeName);
        newHVACSchedulerModel.setIsNewSchedule(true);

        // Preference order here is auto, then cool, then heat; if the entity supports none of
        // them, the constructor's MODE_AUTO remains.
        if (hvacEntity.hasAuto) {
            newHVACSchedulerModel.setMode(MODE_AUTO);
        } else if (hvacEntity.hasCool) {
            newHVACSchedulerModel.setMode(MODE_COOL);
        } else if (hvacEntity.hasHeat) {
            newHVACSchedulerModel.setMode(MODE_HEAT);
        }

        return newHVACSchedulerModel;
    }

    /**
     * Rebuilds an editable model from a stored schedule. The schedule's zones become the
     * preselected zone items, and its set points are converted to groups according to the entity's
     * set point types. Its days, date range, active flag, name and UID are copied across, and its
     * mode is adjusted to one the entity supports.
     */
    public static HVACSchedulerDataModel forEditSchedule(SavantData data, SavantEntities.HVACEntity hvacEntity, SavantSchedule savantSchedule) {

        // The stored schedule's zone names decide which zone items start selected.
        RoomTree roomTree = new RoomTree(new ArrayList<>(savantSchedule.zones)) {
            @Override
            public List<String> getZoneGroups() {

                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                return data.getZonesInRoom(null, service);
            }

            @Override
            public List<Room> getAvailableRooms(String roomNameKey) {

                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                return data.getRoomsFromZone(roomNameKey, service);
            }

            @Override
            public SavantEntities.HVACEntity getHVACEntity(String roomName) {

                Service service = new Service();
                service.serviceID = hvacEntity.service.serviceID;

                if (data.getEntities(null, roomName, service).get(0) != null) {
                    return (SavantEntities.HVACEntity) data.getEntities(null, roomName, service).get(0);

                } else {

                    return null;
                }

            }
        };

        // The type is read once from the entity and applied to every stored temperature point.
        SetPointGroupModel.SetPointType setPointType = SetPointGroupModel.getSetPointTypeFromHVACEntity(hvacEntity, false);
        List<SetPointGroupModel> temperatureSetPoints = null;
        List<SetPointGroupModel> humiditySetPoints = null;


        // A missing or empty list in the stored schedule leaves temperatureSetPoints null, which
        // the constructor turns into an empty list.
        if (savantSchedule.temperatureSetPoints != null && !savantSchedule.temperatureSetPoints.isEmpty()) {
            temperatureSetPoints = new ArrayList<>();
            for (SavantSchedule.SetPoint setPoint : savantSchedule.temperatureSetPoints) {

                switch (setPointType) {
                    case ONLY_DESIRED:
                        // The float cast keeps any fraction, so 72.6 stays 72.6.
                        temperatureSetPoints.add(new SetPointGroupModel(setPoint.getSingleSetPoint(), setPoint.getTime(), false));
                        break;
                    default:
                        temperatureSetPoints.add(new SetPointGroupModel(setPoint.getSetPoint1(), setPoint.getSetPoint2(), setPoint.getTime(), false));
                        break;
                }
            }
        }

        SetPointGroupModel.SetPointType humiditySetPointType = SetPointGroupModel.getSetPointTypeFromHVACEntity(hvacEntity, true);

        if (savantSchedule.humiditySetPoints != null && !savantSchedule.humiditySetPoints.isEmpty()) {
            humiditySetPoints = new ArrayList<>();
            for (SavantSchedule.SetPoint setPoint : savantSchedule.humiditySetPoints) {

                switch (humiditySetPointType) {
                    case ONLY_DESIRED:
                        // A stored humidity point saved with two set points still loads into a
                        // single-value entity by keeping its first set point; for example, a
                        // stored pair of 40 and 55 becomes a single 40.
                        if (setPoint.saveType == SavantSchedule.SavePointType.DUAL_SETPOINTS) {
                            humiditySetPoints.add(new SetPointGroupModel(setPoint.getSetPoint1(), setPoint.getTime(), true));
                        } else {
                            humiditySetPoints.add(new SetPointGroupModel(setPoint.getSingleSetPoint(), setPoint.getTime(), true));
                        }

                        break;
                    default:
                        humiditySetPoints.add(new SetPointGroupModel(setPoint.getSetPoint1(), setPoint.getSetPoint2(), setPoint.getTime(), true));
                        break;

                }
            }
        }

        DaySchedule daySchedule = new DaySchedule(savantSchedule.days);
        Map<String, Object> climateSchedulerSettings = Savant.states.getGlobalValues().getClimateSchedulerSettings();
        HVACBoundsModel model = new HVACBoundsModel(climateSchedulerSettings);

        HVACSchedulerDataModel editedHVACSchedulerModel = new HVACSchedulerDataModel(daySchedule, hvacEntity, roomTree.getSchedulerZoneItems(), temperatureSetPoints, humiditySetPoints, model);


        editedHVACSchedulerModel.setUID(savantSchedule.getUID());
        editedHVACSchedulerModel.setIsNewSchedule(false);
        editedHVACSchedulerModel.setName(savantSchedule.getScheduleName());
        editedHVACSchedulerModel.setActive(savantSchedule.active);

        // When allYear is false, the start and end timestamps are converted to dates for the
        // range; when it is true, no range is set here.
        editedHVACSchedulerModel.getDaySchedule().setIsAllYear(savantSchedule.allYear);
        if (!savantSchedule.allYear) {
            editedHVACSchedulerModel.getDaySchedule().setDateRange(ClimateUtils.timeStampToDate(savantSchedule.getStartDate()), ClimateUtils.timeStampToDate(savantSchedule.getEndDate()));
        }

        // Anything other than "Cool" or "Heat" is treated as auto
        int mode = MODE_AUTO;
        // The comparison is case sensitive, so "cool" in lower case falls through to auto.
        if (!TextUtils.isEmpty(savantSchedule.hvacMode) && savantSchedule.hvacMode.equals("Cool")) {
            mode = MODE_COOL;
        } else if (!TextUtils.isEmpty(savantSchedule.hvacMode) && savantSchedule.hvacMode.equals("Heat")) {
            mode = MODE_HEAT;
        }

        TreeSet<Integer> list = new TreeSet<>();

       if (hvacEntity.hasAuto) {
            list.add(MODE_AUTO);
        }

        if (hvacEntity.hasCool) {
            list.add(MODE_COOL);
        }

        if (hvacEntity.hasHeat) {
            list.add(MODE_HEAT);
        }

        // Example: a schedule stored as "Cool" on an entity with only hasHeat gives the set {1},
        // so the mode becomes HEAT. If the entity supports no mode, the set is empty and the
        // parsed mode is kept.
        if (list.contains(mode)) {
            editedHVACSchedulerModel.setMode(mode);
        } else {
            // Fall back to the lowest mode the entity supports
            Iterator<Integer> iterator = list.iterator();
            if (iterator.hasNext()) {
                mode = iterator.next();
            }
            editedHVACSchedulerModel.setMode(mode);
        }
        return editedHVACSchedulerModel;
    }

    /**
     * Applies the bounds model to every humidity group and then every temperature group, changing
     * the groups in place, and returns the same instance. With a null model or a null schedule
     * nothing changes.
     */
    public static HVACSchedulerDataModel correctSetPoints(HVACBoundsModel model, HVACSchedulerDataModel hvacSchedulerDataModel) {
        if (hvacSchedulerDataModel != null && model != null) {
            if (hvacSchedulerDataModel.getHumiditySetPoints() != null) {
                for (SetPointGroupModel setPointGroupModel : hvacSchedulerDataModel.getHumiditySetPoints()) {
                    correctSetpointGroupModelWithSchedulerSettings(model, setPointGroupModel, true);
                }
            }

            if (hvacSchedulerDataModel.getTemperatureSetPoints() != null) {
                for (SetPointGroupModel setPointGroupModel : hvacSchedulerDataModel.getTemperatureSetPoints()) {
                    correctSetpointGroupModelWithSchedulerSettings(model, setPointGroupModel, false);
                }
            }
        }
        return hvacSchedulerDataModel;
    }

    /**
     * Picks the max, min and buffer for the kind chosen by isHumidity and hands them to
     * SetPointGroupModel.correctSetPoints, which makes the adjustment.
     */
    private static void correctSetpointGroupModelWithSchedulerSettings(HVACBoundsModel model, SetPointGroupModel setPointGroupModel, boolean isHumidity) {
        float maxPoint;
        float minPoint;
        int pointBuffer;

        if (isHumidity) {
            maxPoint = model.humidityMaxPoint;
            minPoint = model.humidityMinPoint;
            pointBuffer = model.humidityPointBuffer;
        } else {
            maxPoint = model.temperatureMaxPoint;
            minPoint = model.temperatureMinPoint;
            pointBuffer = model.temperaturePointBuffer;
        }

        SetPointGroupModel.correctSetPoints(setPointGroupModel, maxPoint, minPoint, pointBuffer);
    }

    /**
     * Rewrites temperature set points in place after a mode change; humidity points are never
     * touched. Only COOL to HEAT, HEAT to COOL, COOL to AUTO and HEAT to AUTO change anything. Any
     * other pair, such as AUTO to COOL or an unchanged mode, leaves the groups as they were.
     */
    public static void correctSetPointsOnModeChange(HVACBoundsModel model, HVACSchedulerDataModel hvacSchedulerModel, @MODE int previousMode, @MODE int newMode) {

        float minPoint = model.temperatureMinPoint;
        float maxPoint = model.temperatureMaxPoint;
        // The integer buffer from the model is widened to float, so the arithmetic below stays in
        // float.
        float pointBuffer = model.temperaturePointBuffer;

        // Nothing happens unless the entity's service ID passes ServiceGrouping.isClimateService.
        if (ServiceGrouping.isClimateService(hvacSchedulerModel.getEntity().service.serviceID, false)) {

            for (SetPointGroupModel setPointGroupModel : hvacSchedulerModel.getTemperatureSetPoints()) {
                // Both bounds are read rounded and before any write, so the AUTO cases start from
                // the rounded values rather than from a half-updated group.
                float lowerBound = setPointGroupModel.getRoundedLowerBound();
                float upperBound = setPointGroupModel.getRoundedUpperBound();
                if (previousMode == MODE_COOL && newMode == MODE_HEAT) {
                    /*

                        Place the points at ~66% and ~33% of the thermostat's range
                         */

                    setPointGroupModel.lowerBound = (float) (0.66 * (maxPoint - minPoint) + minPoint);
                    setPointGroupModel.upperBound = (float) (minPoint + (maxPoint - minPoint) * 0.33);

                    } else if (previousMode == MODE_HEAT && newMode == MODE_COOL) {
                    /*

                        Place the points at ~66% and ~33% of the thermostat's range
                         */

                    setPointGroupModel.lowerBound = (float) (0.66 * (maxPoint - minPoint) + minPoint);
                    setPointGroupModel.upperBound = (float) (minPoint + (maxPoint - minPoint) * 0.33);

                    } else if (previousMode == MODE_COOL && newMode == MODE_AUTO) {
                        /*

                        If the upper point minus the buffer stays above the min point, move the lower point there; otherwise center both points in the range

                         */

                    float singlePoint = (upperBound - pointBuffer);

                    // Example: an upper point of 76, a buffer of 2 and a min of 50 give 74, which
                    // is above 50, so the lower point becomes 74 and the upper stays 76. With an
                    // upper point of 51 the result is 49, which is not above 50, so for a range of
                    // 50 to 90 both points are recentered to 68 and 72.
                    if (singlePoint > minPoint) {

                        setPointGroupModel.lowerBound = singlePoint;

                    } else {

                        singlePoint = minPoint + (maxPoint - minPoint)/2f;
                        setPointGroupModel.lowerBound = singlePoint - pointBuffer;
                        setPointGroupModel.upperBound = singlePoint + pointBuffer;
                    }

                } else if (previousMode == MODE_HEAT && newMode == MODE_AUTO) {

                        /*

                        If the lower point plus the buffer stays below the max point, move the upper point there; otherwise center both points in the range

                         */

                    float singlePoint = (lowerBound + pointBuffer);

                    // Example: a lower point of 68, a buffer of 2 and a max of 90 give 70, which
                    // is below 90, so the upper point becomes 70. With a lower point of 89 the
                    // result is 91, which passes the max, so for a range of 50 to 90 both points
                    // move to 68 and 72.
                    if (singlePoint < maxPoint) {

                        setPointGroupModel.upperBound = singlePoint;

                    } else {
                        singlePoint = minPoint + (maxPoint - minPoint)/2f;
                        setPointGroupModel.lowerBound = singlePoint - pointBuffer;
                        setPointGroupModel.upperBound = singlePoint + pointBuffer;
                    }

                }
            }

        }


    }

    // Convenience Setters / Getters

    public void setUID(String uid) {
        mUID = uid;
    }
    public void setName(String name) {
        mName = name;
    }
    /**
     * For an existing schedule, a changed name goes into mNewName while mName keeps the stored
     * name; passing the current name leaves mNewName as it was. For a new schedule, the name
     * replaces mName directly.
     */
    public void setNewName(String name) {
        if (!isNewSchedule()) {
            if (name.compareTo(getName()) != 0) {
                mNewName = name;
            }
        } else {
            setName(name);
        }
    }
    public void setActive(boolean isActive) {
        mActive = isActive;
    }
    /**
     * Values other than the three MODE_ constants are ignored, so setMode(5) leaves the previous
     * mode in place.
     */
    public void setMode(int mode) {
        if (mode == MODE_AUTO || mode == MODE_HEAT || mode == MODE_COOL) {
            mMode = mode;
        }
    }
    public void setTemperatureSetPoints(List<SetPointGroupModel> setPoints) {
        mTempSetPoints = setPoints;
    }
    public void setHumiditySetPoints(List<SetPointGroupModel> setPoints) { mHumiditySetPoints = setPoints;}
    public void setIsNewSchedule(boolean isNew) {
        mNewSchedule = isNew;
    }

    public String getUID() {
        return mUID;
    }
    public String getName() {
        return mName;
    }
    public boolean getActive() {
        return mActive;
    }
    public String getNewName() {
        return mNewName;
    }
    public @MODE int getMode() { return mMode; }
    public DaySchedule getDaySchedule() { return mDaySchedule; }
    public SavantEntities.HVACEntity getEntity() { return mEntity; }
    public List<SetPointGroupModel> getTemperatureSetPoints() { return mTempSetPoints; }
    public List<SetPointGroupModel> getHumiditySetPoints() { return mHumiditySetPoints; }

    public List<RoomZoneItem> getSchedulerZoneItems() {
        return mSchedulerZoneItems;
    }

    /**
     * Returns the titles of the selected zone items in list order, building a fresh list on each
     * call.
     */
    public List<String> getSelectedZones() {
        List<String> selectedZones = new ArrayList<>();
        for (RoomZoneItem item : mSchedulerZoneItems) {
            if (item.getStatus()) {
                selectedZones.add(item.getTitle());
            }
        }
        return selectedZones;
    }
    public boolean isNewSchedule() { return mNewSchedule; }

    public enum CardLayoutType {
        MODE_AUTO,
        MODE_HEAT,
        MODE_COOL,
        MODE_AUTO_SINGLESET,
        MODE_HEAT_SINGLESET,
        MODE_COOL_SINGLESET,
        MODE_HUMIDITY,
        MODE_HUMIDITY_HUMIDITY,
        MODE_HUMIDITY_HUMIDIFY,
        MODE_HUMIDITY_DEHUMIDIFY
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the Parcel layout that the Parcel constructor reads. A null
     * list or new name is written as a single 0 byte; otherwise a 1 byte is written, followed by
     * the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUID);
        dest.writeParcelable(mEntity, 0);

        dest.writeValue(mDaySchedule);
        if (mTempSetPoints == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(mTempSetPoints);
        }

        if (mHumiditySetPoints == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(mHumiditySetPoints);
        }

        if (mSchedulerZoneItems == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(mSchedulerZoneItems);
        }

        dest.writeInt(mMode);
        dest.writeString(mName);
        if (mNewName == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(mNewName);
        }

        dest.writeByte((byte) (mNewSchedule ? 1 : 0));
        dest.writeByte((byte) (mActive ? 1 : 0));

        dest.writeParcelable(boundsModel, 0);
    }

    /**
     * Round-trips this model through a pooled Parcel to build a separate instance whose lists are
     * new ArrayList objects. The read position must be reset to 0 after writing, or the
     * constructor would start reading at the end of the data. recycle returns the Parcel to the
     * pool once the copy exists.
     */
    public HVACSchedulerDataModel copy() {
        Parcel copyParcel = Parcel.obtain();
        writeToParcel(copyParcel, 0);

        copyParcel.setDataPosition(0);
        HVACSchedulerDataModel copy = new HVACSchedulerDataModel(copyParcel);
        copyParcel.recycle();

        return copy;
    }

    /**
     * Keeps the entity and the zone selection consistent. When zones are selected but none has the
     * entity's label as its title, the entity is replaced with the first entity of the first
     * selected zone, looked up for the same service through the global Savant control data. When
     * no zone is selected, the zone whose title matches the entity's label is marked selected
     * instead. When the label is already selected, nothing changes.
     */
    public void correctEntity() {

        if (getSelectedZones().indexOf(mEntity.label) == -1 && !getSelectedZones().isEmpty()) {
            mEntity = (SavantEntities.HVACEntity) Savant.control.getData().getEntities(null, getSelectedZones().get(0), Service.fromServiceID(getEntity().service.serviceID)).get(0);
        } else if (getSelectedZones().isEmpty()) {
            for (RoomZoneItem item : getSchedulerZoneItems()) {
                if (item.getTitle().equals(mEntity.label))
                    item.setStatus(true);
            }
        }
    }
}
