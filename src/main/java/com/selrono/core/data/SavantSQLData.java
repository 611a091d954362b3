/*
 * Reads a read-only SQLite configuration database and turns its rows into model objects: rooms and
 * room groups, services, components and their actions, requests, zone names and per-domain control
 * entities such as lights, shades, HVAC, cameras, locks, garage doors and entry devices. The
 * constructor opens or adopts the database and then reads its schema version once. That version
 * picks the query statements and decides which columns each reader may touch. Every reader builds
 * its SQL through mStatements, walks a Cursor row by row, and closes the cursor in a finally block
 * or a try-with-resources. Most readers log a failed query and return an empty list, not a partial
 * one. Permissions from the base class are applied while rooms are built and are used to skip or
 * filter entities.
 */
package com.selrono.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.control.utility.FeatureLevelUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities.CameraEntity;
import com.selrono.core.data.SavantEntities.DoorLockEntity;
import com.selrono.core.data.SavantEntities.Entity;
import com.selrono.core.data.SavantEntities.EntryEntity;
import com.selrono.core.data.SavantEntities.FanEntity;
import com.selrono.core.data.SavantEntities.GarageEntity;
import com.selrono.core.data.SavantEntities.LightEntity;
import com.selrono.core.data.SavantEntities.PoolSpaEntity;
import com.selrono.core.data.SavantEntities.SecurityEntity;
import com.selrono.core.data.SavantEntities.ShadeEntity;
import com.selrono.core.data.components.ComponentAction;
import com.selrono.core.data.components.RoomComponent;
import com.selrono.core.data.components.SavantSQLComponent;
import com.selrono.core.data.components.ServiceComponent;
import com.selrono.core.data.components.ZoneConfigComponent;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomGroup;
import com.selrono.core.data.room.RoomServiceGroup;
import com.selrono.core.data.room.RoomType;
import com.selrono.core.data.service.Service;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one database handle, one version-specific statement builder and the cached schema version.
 * Callers create an instance, call the getters, and call close() when done. Every version check
 * below compares against mVersion, so a newer schema may add columns but the read logic for older
 * versions stays the same.
 */
public class SavantSQLData extends SavantData {

    private final static String TAG = "SavantSQLData";

    /**
     * Tells urlBuilderFor which camera path to read, the preview path or the fullscreen path, and
     * which name to use in its log messages.
     */
    enum ScreenType {
        PREVIEW, FULLSCREEN
    }

    /**
     * Null when no context or system name was given, or when opening failed. Most public readers
     * check it and return empty results; the entity readers and the hasXxx probes do not check, so
     * a missing database ends in their catch blocks.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Chosen once, from the schema version, in the constructor. It builds every query string
     * except the version query, and it also receives permissions through setPermissions.
     */
    private SavantQueries.QueryStatements mStatements;
    /**
     * Stays 0 until the constructor stores the result of getVersion(); getVersion treats any value
     * above 0 as already cached.
     */
    private int mVersion;

    /**
     * When a database object is passed in, it is reused if it is open, or reopened read-only from
     * its path if it is closed. Otherwise the file serviceImplementation.sqlite in the system
     * directory is opened read-only. A null context or system name skips opening entirely. Open
     * errors are logged, not thrown, so construction always completes.
     */
    protected SavantSQLData(Context context, String systemName, SQLiteDatabase database) {

        if (context != null && systemName != null) {

            // An open handle is adopted as is, not copied, so close() on this object also closes
            // the caller's handle.
            if (database != null) {
                if (!database.isOpen()) {
                    try {
                        // A closed handle cannot run queries, so a fresh read-only connection is
                        // opened at the same path.
                        mDatabase = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to open data base at path: " + database.getPath() + "\nError: " + e.getLocalizedMessage());
                    }
                } else {
                    mDatabase = database;
                }
            } else {
                // NO_LOCALIZED_COLLATORS is passed only on this file path, not when reopening a
                // handle that was passed in.
                File systemDirectory = Savant.paths.getSystemDir(systemName);
                File databaseFile = new File(systemDirectory, "serviceImplementation.sqlite");
                try {
                    mDatabase = SQLiteDatabase.openDatabase(databaseFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to open data base at path: " + databaseFile + "\nError: " + e.getLocalizedMessage());
                }
            }
        }

        // We want to get the version right away.
        mVersion = getVersion();
        // The statement builder has to be chosen after the version is known, because each version
        // expects different column layouts. If no database was opened, getVersion's query throws
        // inside its own try block and the version falls back to 1.
        mStatements = SavantQueries.statementsForVersion(mVersion);
    }

    /**
     * Any error while closing is ignored. The object is not usable for queries afterward.
     */
    public void close() {
        if (mDatabase != null) {
            try {
                mDatabase.close();
            } catch (Exception e) {
                // Don't worry about it.
            }
        }
    }

    /**
     * Returns one RoomGroup for each row of the group query, with the name in column 0 used as the
     * id and passed through getLocalizedString for the alias. A row with a null group name becomes
     * a group whose id is the empty string and whose alias is the localized "Other". If any row
     * fails, the whole list is cleared, so the caller gets all groups or none.
     */
    public List<RoomGroup> getAllRoomGroups() {

        List<RoomGroup> groups = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.roomGroups();

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String groupName = cursor.getString(0);
                    RoomGroup group = new RoomGroup();
                    group.id = groupName;

                    // The empty-string id for a null group is what getRoomsInGroup treats as
                    // "ungrouped". The room readers, by contrast, keep a null id on a room's own
                    // group.
                    if (groupName != null) {
                        group.alias = getLocalizedString(groupName);
                    } else {
                        group.id = "";
                        group.alias = getLocalizedString("Other");
                    }

                    groups.add(group);

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                // Clearing here keeps a half-read list from reaching callers; an error and a
                // database with no groups look the same.
                groups.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return groups;
    }

    /**
     * Collects column 0 of each row from the all-room-ids query. Rows with a null id are dropped,
     * so the list may be shorter than the row count. An exception empties the list.
     */
    @Override
    public List<String> getAllRoomIDs() {

        List<String> roomIDs = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.allRoomsIDs();

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String roomID = cursor.getString(0);
                    if (roomID != null) {
                        roomIDs.add(roomID);
                    }

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                roomIDs.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return roomIDs;
    }

    /**
     * Builds a Room for each row with a non-null name, attaches a RoomGroup made from the
     * groupName column, and then sets capability flags that depend on the schema version. Columns
     * are looked up by name, so their order in the query does not matter, but every column read
     * must exist for the current version or the whole list is discarded.
     */
    public List<Room> getAllRooms() {

        List<Room> rooms = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.allRooms();

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    // A null name skips the row but still advances the cursor, so one bad row does
                    // not stop the loop.
                    if (name != null) {

                        Room room = new Room(name);
                        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        RoomGroup group = new RoomGroup();
                        group.id = groupName;

                        // A null groupName keeps a null id here, unlike getAllRoomGroups, but
                        // still gets the localized "Other" alias.
                        if (groupName != null) {
                            group.alias = getLocalizedString(groupName);
                        } else {
                            group.alias = getLocalizedString("Other");
                        }

                        room.group = group;

                        // Each block reads only the columns that exist from that schema version
                        // onward. For example, at version 13 the code sets the version 3, 9 and 13
                        // flags, and hasDimmers, roomType and the later flags keep their defaults.
                        if (mVersion >= 3) {
                            room.hasAV = cursor.getInt(cursor.getColumnIndex("hasAV")) == 1;
                            room.hasLighting = cursor.getInt(cursor.getColumnIndex("hasLights")) == 1;
                            room.hasShades = cursor.getInt(cursor.getColumnIndex("hasShades")) == 1;
                            room.hasHVAC = cursor.getInt(cursor.getColumnIndex("hasHVAC")) == 1;
                            room.hasSecurity = cursor.getInt(cursor.getColumnIndex("hasSecurity")) == 1;
                            room.hasCameras = cursor.getInt(cursor.getColumnIndex("hasCameras")) == 1;
                            // Permissions are applied only once the version 3 capability flags
                            // have been read; rooms from a version 1 or 2 schema never go through
                            // applyPermissions.
                            room.applyPermissions(mPermissions);
                        }

                        if (mVersion >= 9) {
                            room.allowsIndependentServices = cursor.getInt(cursor.getColumnIndex("allowsIndependentServices")) == 1;
                        }

                        if (mVersion >= 13) {
                            room.hasFans = cursor.getInt(cursor.getColumnIndex("hasFans")) == 1;
                        }

                        if (mVersion >= 14) {
                            room.hasDimmers = cursor.getInt(cursor.getColumnIndex("hasDimmers")) == 1;
                        }

                        if (mVersion >= 20) {
                            String type = cursor.getString(cursor.getColumnIndex("roomType"));
                            // The raw roomType string is passed as both constructor arguments, so
                            // nothing here translates it.
                            room.type = new RoomType(type, type);
                        }

                        if (mVersion >= 21) {
                            room.hasVariableShades = cursor.getInt(cursor.getColumnIndex("hasVariableShades")) == 1;
                        }

                        if (mVersion >= 27) {
                            room.hasGarageDoor = cursor.getInt(cursor.getColumnIndex("hasGarageDoor")) == 1;
                            room.hasDoorLock = cursor.getInt(cursor.getColumnIndex("hasDoorLock")) == 1;
                        }

                        if (mVersion >= 29) {
                            room.hasEntry = cursor.getInt(cursor.getColumnIndex("hasEntry")) == 1;
                        }

                        rooms.add(room);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rooms;
    }

    /**
     * Returns the rooms that the room query matches for the given service, built the same way as
     * in getAllRooms. A null service leaves every filter value null; how nulls are handled is up
     * to mStatements. The query gets its values from the argument map, so rawQuery is called with
     * no bind arguments.
     */
    public List<Room> getRoomsWhichHaveService(Service service) {

        List<Room> rooms = new ArrayList<>();

        if (mDatabase != null) {

            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;
            String connectorID = null;

            if (service != null) {
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
                connectorID = service.getConnectorId();
            }

            // Dictionary to hold all the parameters.
            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", serviceVariantID);
            arguments.put("serviceType", type);
            arguments.put("connectorID", connectorID);

            // The statement builder receives the five named values and returns a complete SQL
            // string.
            String query = mStatements.roomsWhichHaveServiceWithArguments(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    if (name != null) {

                        Room room = new Room(name);
                        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        RoomGroup group = new RoomGroup();
                        group.id = groupName;

                        if (groupName != null) {
                            group.alias = getLocalizedString(groupName);
                        } else {
                            group.alias = getLocalizedString("Other");
                        }

                        room.group = group;

                        if (mVersion >= 3) {
                            room.hasAV = cursor.getInt(cursor.getColumnIndex("hasAV")) == 1;
                            room.hasLighting = cursor.getInt(cursor.getColumnIndex("hasLights")) == 1;
                            room.hasShades = cursor.getInt(cursor.getColumnIndex("hasShades")) == 1;
                            room.hasHVAC = cursor.getInt(cursor.getColumnIndex("hasHVAC")) == 1;
                            room.hasSecurity = cursor.getInt(cursor.getColumnIndex("hasSecurity")) == 1;
                            room.hasCameras = cursor.getInt(cursor.getColumnIndex("hasCameras")) == 1;
                            room.applyPermissions(mPermissions);
                        }

                        if (mVersion >= 9) {
                            room.allowsIndependentServices = cursor.getInt(cursor.getColumnIndex("allowsIndependentServices")) == 1;
                        }

                        if (mVersion >= 13) {
                            room.hasFans = cursor.getInt(cursor.getColumnIndex("hasFans")) == 1;
                        }

                        if (mVersion >= 14) {
                            room.hasDimmers = cursor.getInt(cursor.getColumnIndex("hasDimmers")) == 1;
                        }

                        if (mVersion >= 20) {
                            String roomType = cursor.getString(cursor.getColumnIndex("roomType"));
                            room.type = new RoomType(roomType, roomType);
                        }

                        if (mVersion >= 21) {
                            room.hasVariableShades = cursor.getInt(cursor.getColumnIndex("hasVariableShades")) == 1;
                        }

                        if (mVersion >= 27) {
                            room.hasGarageDoor = cursor.getInt(cursor.getColumnIndex("hasGarageDoor")) == 1;
                            room.hasDoorLock = cursor.getInt(cursor.getColumnIndex("hasDoorLock")) == 1;
                        }

                        if (mVersion >= 29) {
                            room.hasEntry = cursor.getInt(cursor.getColumnIndex("hasEntry")) == 1;
                        }

                        rooms.add(room);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rooms;
    }

    /**
     * Picks one of two queries. A null group, a null id or an empty id selects the ungrouped-rooms
     * query with no arguments; any other id is passed as the single bind argument to the by-group
     * query. Room building then matches getAllRooms.
     */
    public List<Room> getRoomsInGroup(RoomGroup group) {

        List<Room> rooms = new ArrayList<>();

        String groupName = null;
        if (group != null) {
            groupName = group.id;
        }

        if (mDatabase != null) {

            String query;
            String[] args = null;

            // The empty-id case lines up with the id that getAllRoomGroups gives to its "Other"
            // group, so that group lists the ungrouped rooms.
            if (groupName == null || groupName.isEmpty()) {
                query = mStatements.ungroupedRooms();
            } else {
                query = mStatements.roomsByGroup();
                args = new String[] {groupName};
            }

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, args);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    if (name != null) {

                        Room room = new Room(name);
                        String roomGroupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        RoomGroup roomGroup = new RoomGroup();
                        roomGroup.id = roomGroupName;
                        if (roomGroupName != null) {
                            roomGroup.alias = getLocalizedString(roomGroupName);
                        } else {
                            roomGroup.alias = getLocalizedString("Other");
                        }

                        room.group = roomGroup;

                        if (mVersion >= 3) {
                            room.hasAV = cursor.getInt(cursor.getColumnIndex("hasAV")) == 1;
                            room.hasLighting = cursor.getInt(cursor.getColumnIndex("hasLights")) == 1;
                            room.hasShades = cursor.getInt(cursor.getColumnIndex("hasShades")) == 1;
                            room.hasHVAC = cursor.getInt(cursor.getColumnIndex("hasHVAC")) == 1;
                            room.hasSecurity = cursor.getInt(cursor.getColumnIndex("hasSecurity")) == 1;
                            room.hasCameras = cursor.getInt(cursor.getColumnIndex("hasCameras")) == 1;
                            room.applyPermissions(mPermissions);
                        }

                        if (mVersion >= 9) {
                            room.allowsIndependentServices = cursor.getInt(cursor.getColumnIndex("allowsIndependentServices")) == 1;
                        }

                        if (mVersion >= 13) {
                            room.hasFans = cursor.getInt(cursor.getColumnIndex("hasFans")) == 1;
                        }

                        if (mVersion >= 14) {
                            room.hasDimmers = cursor.getInt(cursor.getColumnIndex("hasDimmers")) == 1;
                        }

                        if (mVersion >= 20) {
                            String roomType = cursor.getString(cursor.getColumnIndex("roomType"));
                            room.type = new RoomType(roomType, roomType);
                        }

                        if (mVersion >= 21) {
                            room.hasVariableShades = cursor.getInt(cursor.getColumnIndex("hasVariableShades")) == 1;
                        }

                        if (mVersion >= 27) {
                            room.hasGarageDoor = cursor.getInt(cursor.getColumnIndex("hasGarageDoor")) == 1;
                            room.hasDoorLock = cursor.getInt(cursor.getColumnIndex("hasDoorLock")) == 1;
                        }

                        if (mVersion >= 29) {
                            room.hasEntry = cursor.getInt(cursor.getColumnIndex("hasEntry")) == 1;
                        }

                        rooms.add(room);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rooms;
    }

    /**
     * Copies six identifying fields from the service into an argument map (all null when the
     * service is null) and turns each result row into a Service through
     * createDefaultServiceFromCursor. getAllServices calls this with null, and getServiceGroups
     * and getEntryEntities pass their service to it.
     */
    public List<Service> getServices(Service service) {

        List<Service> services = new ArrayList<>();

        if (mDatabase != null) {

            String zone = null;
            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;
            String connectorID = null;

            if (service != null) {
                zone = service.zone;
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
                connectorID = service.getConnectorId();
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("zone", zone);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", serviceVariantID);
            arguments.put("serviceType", type);
            arguments.put("connectorID", connectorID);

            String query = mStatements.servicesWithArguments(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // The default column layout is read by position, so the services query must
                    // return columns 0 to 9 in that order, plus the version-dependent extras.
                    services.add(createDefaultServiceFromCursor(cursor));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                services.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return services;
    }

    /**
     * Builds a query for the given ids and maps each row with the default service layout. Any
     * error empties the list.
     */
    @Override
    public List<Service> getServicesByIds(final List<String> ids) {
        final List<Service> services = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.services(ids);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    services.add(createDefaultServiceFromCursor(cursor));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                services.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return services;
    }

    /**
     * Each row becomes one component whose concrete type comes from ComponentFactory, based on the
     * componentType and uid columns. Every row adds exactly one Room to its own component, so a
     * component in several zones shows up as several components here, not as one component with
     * several rooms.
     */
    @Override
    public List<EDMComponent> getEDMComponents() {
        final List<EDMComponent> components = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.getEDMComponents();
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    EDMComponent component = ComponentFactory.getComponentInstance(
                            cursor.getInt(cursor.getColumnIndex("componentType")),
                            cursor.getString(cursor.getColumnIndex("uid")));
                    component.id = cursor.getString(cursor.getColumnIndex("componentID"));
                    component.name = cursor.getString(cursor.getColumnIndex("component"));
                    // The room carries only the zone name and zoneType from this row; none of the
                    // room flags are read here.
                    Room room = new Room(cursor.getString(cursor.getColumnIndex("zone")));
                    room.zoneType = cursor.getInt(cursor.getColumnIndex("zoneType"));
                    component.rooms.add(room);
                    component.model = cursor.getString(cursor.getColumnIndex("model"));
                    component.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
                    component.deviceClass = cursor.getString(cursor.getColumnIndex("deviceType"));
                    component.typeId = cursor.getString(cursor.getColumnIndex("typeID"));
                    components.add(component);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                components.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return components;
    }

    /**
     * A null filter leaves every argument in getServices unset.
     */
    @Override
    public List<Service> getAllServices() {
        return getServices(null);
    }

    /**
     * Builds devices from all services. An empty list is returned when no database is open.
     */
    @Override
    public List<SavantDevice> getAllDevices() {
        List<SavantDevice> devices = new ArrayList<>();
        if (mDatabase != null) {
            devices = SavantDevice.devicesForServices(getAllServices());
        }
        return devices;
    }

    /**
     * Groups the services matching the given filter. This returns an empty list when no database
     * is open.
     */
    @Override
    public List<RoomServiceGroup> getServiceGroups(Service service) {
        List<RoomServiceGroup> groups = new ArrayList<>();
        if (mDatabase != null) {
            groups = RoomServiceGroup.groupsFromServices(getServices(service));
        }
        return groups;
    }

    /**
     * Builds service requests for the filtered service, either all of them or only the enabled
     * ones. Columns 0 to 5 are read by position as zone, component, logical component, variant,
     * service id and request name. Each request gets its alias from populateRequestAlias, and the
     * list is sorted by request name before it is returned.
     */
    public List<SavantMessages.ServiceRequest> getRequests(Service service, boolean enabledOnly) {
        List<SavantMessages.ServiceRequest> requests = new ArrayList<>();

        if (mDatabase != null) {

            String zone = null;
            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;

            if (service != null) {
                zone = service.zone;
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("zone", zone);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", serviceVariantID);
            arguments.put("serviceType", type);

            String query;
            // The same argument map serves both queries; enabledOnly only changes which statement
            // is built.
            if (enabledOnly) {
                query = mStatements.enabledRequests(arguments);
            } else {
                query = mStatements.requests(arguments);
            }

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest();

                    request.zone = cursor.getString(0);
                    request.component = cursor.getString(1);
                    request.logicalComponent = cursor.getString(2);
                    request.variantID = cursor.getString(3);
                    request.serviceID = cursor.getString(4);
                    request.request = cursor.getString(5);

                    // The alias is filled in before sorting, but the sort key is the raw request
                    // string, not the alias.
                    populateRequestAlias(request);

                    requests.add(request);
                    cursor.moveToNext();
                }

                // Sort the requests
                Collections.sort(requests, new Comparator<SavantMessages.ServiceRequest>() {
                    @Override
                    public int compare(SavantMessages.ServiceRequest lhs, SavantMessages.ServiceRequest rhs) {
                        // The order is case-sensitive lexical order of request names. A null
                        // request name makes compareTo throw, which falls into the catch block and
                        // returns an empty list.
                        return lhs.request.compareTo(rhs.request);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                requests.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return requests;
    }

    /**
     * Turns each state name into a fully qualified state string "scope.state". The scope is looked
     * up in the database from the service string and a resource taken from mResourceMap by service
     * id. If no scope is found, the scope is built from the component and logical component. A
     * null service, a null states set or an empty states set returns an empty set.
     */
    public Set<String> getStateStrings(Service service, Set<String> states) {
        Set<String> stateStrings = new HashSet<>();

        if (mDatabase != null && service != null && states != null && states.size() > 0) {

            String resource = null;
            String stateScope = null;

            try {
                // mResourceMap comes from the base class; a missing entry or a value that is not a
                // String leaves resource null and skips the database lookup.
                if (mResourceMap != null) {
                    resource = (String) mResourceMap.get(service.serviceID);
                }
            } catch (Exception e) {
                // We really don't care.
            }

            if (resource != null) {

                String query = mStatements.stateScopes();
                // The bind arguments are positional: first the service string, then the resource.
                String[] args = new String[] { service.getServiceString(), resource };

                Cursor cursor = null;
                try {
                    cursor = mDatabase.rawQuery(query, args);

                    // Before moveToFirst, isAfterLast is true only for an empty cursor, so this
                    // acts as a non-empty check, and only the first row is used.
                    if (!cursor.isAfterLast()) {
                        cursor.moveToFirst();
                        String serviceType = cursor.getString(0);
                        String state = cursor.getString(1);
                        if (serviceType != null && state != null) {
                            stateScope = serviceType + "." + state;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error Performing Query: " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // If we did not find a state scope, create a custom one.
            if (stateScope == null) {
                // A null component or logical component is replaced with an empty string. For
                // example, component "Amp" with a null logical component gives the scope "Amp.",
                // and state "Volume" then becomes "Amp..Volume".
                String component = service.component;
                if (component == null) {
                    component = "";
                }
                String logicalComponent = service.logicalComponent;
                if (logicalComponent == null) {
                    logicalComponent = "";
                }

                stateScope = component + "." + logicalComponent;
            }

            // The result is a Set, so repeated states collapse to one entry.
            for (String state : states) {
                String stateString = stateScope + "." + state;
                stateStrings.add(stateString);
            }
        }

        return stateStrings;
    }

    /**
     * Returns the first zone-config component for this service's component and type, or null when
     * there is no match, no database or a query error. The service and type must not be null: both
     * are dereferenced before the try block, so a null throws to the caller.
     */
    public ZoneConfigComponent getZoneConfigComponentForService(Service service, Integer type) {

        if (mDatabase != null) {

            // Integer.toString unboxes type, so a null type throws here.
            String component = service.component;
            String componentType = Integer.toString(type);

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("componentType", componentType);
            arguments.put("component", component);

            String query = mStatements.zoneConfigComponents(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                // Only the first matching row is used; returning inside try still runs the finally
                // block, which closes the cursor.
                if (!cursor.isAfterLast()) {
                    String internalID = cursor.getString(cursor.getColumnIndex("internalID"));
                    return new ZoneConfigComponent(component, internalID);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Requires schema version 17 or later; below that, or with no database, the list is empty. A
     * null service is rejected with a warning. A null type leaves componentType unset in the
     * argument map, and what that selects is up to the statement builder. The service string goes
     * in as the single bind argument, and each row becomes one ServiceComponent.
     */
    public List<ServiceComponent> getServiceComponents(Service service, Integer type) {

        List<ServiceComponent> components = new ArrayList<>();

        if (service == null) {
            Log.w(TAG, "Service must be defined when fetching service components");
            return components;
        }

        if (mDatabase != null && mVersion >= 17) {

            String serviceType = service.getServiceString();
            // Converts the optional type to text only when it is present.
            String componentType = type != null ? Integer.toString(type) : null;

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("componentType", componentType);

            String query = mStatements.serviceComponents(arguments);
            String[] args = new String[] { serviceType };

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, args);

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    ServiceComponent component = new ServiceComponent();
                    component.id = cursor.getInt(cursor.getColumnIndex("id"));
                    component.zone = cursor.getString(cursor.getColumnIndex("zone"));
                    component.zoneType = cursor.getInt(cursor.getColumnIndex("zoneType"));
                    component.component = cursor.getString(cursor.getColumnIndex("component"));
                    component.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                    component.componentId = cursor.getString(cursor.getColumnIndex("componentID"));
                    component.componentUid = cursor.getString(cursor.getColumnIndex("uid"));
                    component.componentType = cursor.getInt(cursor.getColumnIndex("componentType"));
                    component.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
                    component.model = cursor.getString(cursor.getColumnIndex("model"));
                    component.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
                    component.connectorId = cursor.getString(cursor.getColumnIndex("connectorID"));

                    // Actions are loaded with a second query while this cursor is still open, one
                    // extra query for each component that reports actions.
                    component.hasActions = cursor.getInt(cursor.getColumnIndex("hasActions")) == 1;
                    if (component.hasActions) {
                        component.actions = getComponentActions(component);
                    }

                    // typeID exists only from schema version 19 on, so older components keep the
                    // default typeId.
                    if (mVersion >= 19) {
                        component.typeId = cursor.getString(cursor.getColumnIndex("typeID"));
                    }

                    components.add(component);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                components.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return components;
    }

    /**
     * Requires schema version 17. The query can return several rows for the same component, one
     * per connector. Rows are merged by componentID, so each component appears once, in the order
     * of its first row, and collects every non-null connector id. For example, rows (C1, A), (C1,
     * B), (C2, null) give C1 with connectors [A, B] and C2 with an empty list.
     */
    public List<RoomComponent> getRoomComponents(Room room, Integer type) {

        List<RoomComponent> components = new ArrayList<>();

        if (mDatabase != null && mVersion >= 17) {

            // A null room or type leaves that filter value null in the argument map.
            String roomId = room != null ? room.name : null;
            String componentType = type != null ? Integer.toString(type) : null;

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("roomID", roomId);
            arguments.put("componentTypeID", componentType);

            String query = mStatements.roomComponents(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);

                Map<String, RoomComponent> componentMap = new HashMap<>();

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // componentID is the merge key; all other fields are taken only from the first
                    // row seen for that id.
                    String componentID = cursor.getString(cursor.getColumnIndex("componentID"));
                    RoomComponent component = componentMap.get(componentID);

                    if (component == null) {
                        component = new RoomComponent();

                        componentMap.put(componentID, component);

                        component.id = cursor.getInt(cursor.getColumnIndex("id"));
                        component.zone = cursor.getString(cursor.getColumnIndex("zone"));
                        component.zoneType = cursor.getInt(cursor.getColumnIndex("zoneType"));
                        component.component = cursor.getString(cursor.getColumnIndex("component"));
                        component.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                        component.componentId = componentID;
                        component.componentUid = cursor.getString(cursor.getColumnIndex("uid"));
                        component.componentType = cursor.getInt(cursor.getColumnIndex("componentType"));
                        component.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
                        component.model = cursor.getString(cursor.getColumnIndex("model"));
                        component.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
                        component.hasActions = cursor.getInt(cursor.getColumnIndex("hasActions")) == 1;
                        if (component.hasActions) {
                            component.actions = getComponentActions(component);
                        }

                        if (mVersion >= 19) {
                            component.typeId = cursor.getString(cursor.getColumnIndex("typeID"));
                        }

                        components.add(component);
                    }

                    // This is set on every row, so even a component whose only connector is null
                    // ends up with an empty list rather than null.
                    if (component.connectorIDs == null) {
                        component.connectorIDs = new ArrayList<>();
                    }

                    // Appended for every row, including the first, so the connector on the row
                    // that created the component is kept.
                    String connectorId = cursor.getString(cursor.getColumnIndex("connectorID"));
                    if (connectorId != null) {
                        component.connectorIDs.add(connectorId);
                    }

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                components.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return components;
    }

    /**
     * Loads the actions for one component, keyed by its numeric id, which is passed as a string
     * bind argument. Each action copies values from the component through inherit and gets its
     * alias from populateActionAlias. Returns an empty list below schema version 17, for a null
     * component, or on a query error.
     */
    private List<ComponentAction> getComponentActions(SavantSQLComponent component) {
        List<ComponentAction> actions = new ArrayList<>();

        if (mDatabase != null && component != null && mVersion >= 17) {

            String query = mStatements.componentActions();
            String[] args = new String[] { Integer.toString(component.id) };

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, args);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    ComponentAction action = new ComponentAction();
                    action.action = cursor.getString(cursor.getColumnIndex("action"));
                    action.type = cursor.getInt(cursor.getColumnIndex("type"));
                    action.resource =  cursor.getString(cursor.getColumnIndex("resource"));
                    action.zoneComponentId = cursor.getInt(cursor.getColumnIndex("zoneComponentID"));
                    action.deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
                    // inherit is called after the action's own columns are set and before the
                    // alias is filled in.
                    action.inherit(component);

                    populateActionAlias(action);

                    actions.add(action);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                actions.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return actions;
    }

    /**
     * Returns the zone names for a room, optionally narrowed by the service's identifying fields.
     * A null room or service leaves those arguments null. Null zone names are dropped. An error
     * empties the list.
     */
    public List<String> getZonesInRoom(Room room, Service service) {
        List<String> zones = new ArrayList<>();
        if (mDatabase != null) {

            // Only the room's name is sent to the query; other room fields are ignored.
            String roomName = room != null ? room.name : null;

            String zone = null;
            String component = null;
            String logicalComponent = null;
            String variantID = null;
            String type = null;

            if (service != null) {
                zone = service.zone;
                component = service.component;
                logicalComponent = service.logicalComponent;
                variantID = service.variantID;
                type = service.serviceID;
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("roomName", roomName);
            arguments.put("zone", zone);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", variantID);
            arguments.put("serviceType", type);

            String query = mStatements.zonesInRoom(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String zoneName = cursor.getString(0);
                    if (zoneName != null) {
                        zones.add(zoneName);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                zones.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return zones;
    }

    /**
     * Filters only by service type, component and logical component; zone and variant are not
     * sent. It reads zone names from column 0 and skips nulls.
     */
    public List<String> getZonesForService(Service service) {
        List<String> zones = new ArrayList<>();
        if (mDatabase != null) {

            String serviceType = null;
            String component = null;
            String logicalComponent = null;

            if (service != null) {
                serviceType = service.serviceID;
                component = service.component;
                logicalComponent = service.logicalComponent;
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("serviceType", serviceType);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);

            String query = mStatements.serviceZones(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String zoneName = cursor.getString(0);
                    if (zoneName != null) {
                        zones.add(zoneName);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                zones.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return zones;
    }

    /**
     * Returns the rooms served by a named zone, with optional service filters, building each Room
     * the same way as getAllRooms. getHVACEntities calls this once per zone to check zone
     * permissions, and keeps the results in the shared zone cache.
     */
    public List<Room> getRoomsFromZone(String zone, Service service) {

        List<Room> rooms = new ArrayList<>();
        if (mDatabase != null) {

            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;

            if (service != null) {
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("zoneName", zone);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", serviceVariantID);
            arguments.put("serviceType", type);

            // The zone goes in under the key "zoneName", not "zone" as in the other service
            // filters.
            String query = mStatements.roomsFromZoneWithArguments(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name != null) {

                        Room room = new Room(name);
                        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        RoomGroup group = new RoomGroup();
                        group.id = groupName;
                        if (groupName != null) {
                            group.alias = getLocalizedString(groupName);
                        } else {
                            group.alias = getLocalizedString("Other");
                        }

                        room.group = group;
                        if (mVersion >= 3) {
                            room.hasAV = cursor.getInt(cursor.getColumnIndex("hasAV")) == 1;
                            room.hasLighting = cursor.getInt(cursor.getColumnIndex("hasLights")) == 1;
                            room.hasShades = cursor.getInt(cursor.getColumnIndex("hasShades")) == 1;
                            room.hasHVAC = cursor.getInt(cursor.getColumnIndex("hasHVAC")) == 1;
                            room.hasSecurity = cursor.getInt(cursor.getColumnIndex("hasSecurity")) == 1;
                            room.hasCameras = cursor.getInt(cursor.getColumnIndex("hasCameras")) == 1;
                            room.applyPermissions(mPermissions);
                        }

                        if (mVersion >= 9) {
                            room.allowsIndependentServices = cursor.getInt(cursor.getColumnIndex("allowsIndependentServices")) == 1;
                        }

                        if (mVersion >= 13) {
                            room.hasFans = cursor.getInt(cursor.getColumnIndex("hasFans")) == 1;
                        }

                        if (mVersion >= 14) {
                            room.hasDimmers = cursor.getInt(cursor.getColumnIndex("hasDimmers")) == 1;
                        }

                        if (mVersion >= 20) {
                            String roomType = cursor.getString(cursor.getColumnIndex("roomType"));
                            room.type = new RoomType(roomType, roomType);
                        }

                        if (mVersion >= 21) {
                            room.hasVariableShades = cursor.getInt(cursor.getColumnIndex("hasVariableShades")) == 1;
                        }

                        if (mVersion >= 27) {
                            room.hasGarageDoor = cursor.getInt(cursor.getColumnIndex("hasGarageDoor")) == 1;
                            room.hasDoorLock = cursor.getInt(cursor.getColumnIndex("hasDoorLock")) == 1;
                        }

                        if (mVersion >= 29) {
                            room.hasEntry = cursor.getInt(cursor.getColumnIndex("hasEntry")) == 1;
                        }

                        rooms.add(room);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rooms;
    }

    /**
     * Get all rooms which have zones for the specified service.
     * @param service The specified service.
     */
    public List<Room> getRoomsWhichHaveZones(Service service) {
        // Like getRoomsWhichHaveService, but uses the zones statement and also passes the
        // service's zone. Room building matches getAllRooms, and an error returns an empty list.
        List<Room> rooms = new ArrayList<>();
        if (mDatabase != null) {

            String zone = null;
            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;

            if (service != null) {
                zone = service.zone;
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
            }

            HashMap<String, String> arguments = new HashMap<>();
            arguments.put("zone", zone);
            arguments.put("component", component);
            arguments.put("logicalComponent", logicalComponent);
            arguments.put("serviceVariantID", serviceVariantID);
            arguments.put("serviceType", type);

            String query = mStatements.roomsWhichHaveZones(arguments);

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name != null) {

                        Room room = new Room(name);
                        String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                        RoomGroup group = new RoomGroup();
                        group.id = groupName;
                        if (groupName != null) {
                            group.alias = getLocalizedString(groupName);
                        } else {
                            group.alias = getLocalizedString("Other");
                        }

                        room.group = group;

                        if (mVersion >= 3) {
                            room.hasAV = cursor.getInt(cursor.getColumnIndex("hasAV")) == 1;
                            room.hasLighting = cursor.getInt(cursor.getColumnIndex("hasLights")) == 1;
                            room.hasShades = cursor.getInt(cursor.getColumnIndex("hasShades")) == 1;
                            room.hasHVAC = cursor.getInt(cursor.getColumnIndex("hasHVAC")) == 1;
                            room.hasSecurity = cursor.getInt(cursor.getColumnIndex("hasSecurity")) == 1;
                            room.hasCameras = cursor.getInt(cursor.getColumnIndex("hasCameras")) == 1;
                            room.applyPermissions(mPermissions);
                        }

                        if (mVersion >= 9) {
                            room.allowsIndependentServices = cursor.getInt(cursor.getColumnIndex("allowsIndependentServices")) == 1;
                        }

                        if (mVersion >= 13) {
                            room.hasFans = cursor.getInt(cursor.getColumnIndex("hasFans")) == 1;
                        }

                        if (mVersion >= 14) {
                            room.hasDimmers = cursor.getInt(cursor.getColumnIndex("hasDimmers")) == 1;
                        }

                        if (mVersion >= 20) {
                            String roomType = cursor.getString(cursor.getColumnIndex("roomType"));
                            room.type = new RoomType(roomType, roomType);
                        }

                        if (mVersion >= 21) {
                            room.hasVariableShades = cursor.getInt(cursor.getColumnIndex("hasVariableShades")) == 1;
                        }

                        if (mVersion >= 27) {
                            room.hasGarageDoor = cursor.getInt(cursor.getColumnIndex("hasGarageDoor")) == 1;
                            room.hasDoorLock = cursor.getInt(cursor.getColumnIndex("hasDoorLock")) == 1;
                        }

                        if (mVersion >= 29) {
                            room.hasEntry = cursor.getInt(cursor.getColumnIndex("hasEntry")) == 1;
                        }

                        rooms.add(room);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rooms;
    }

    /**
     * Returns services that have zones, filtered by room and service fields. Unlike most readers,
     * this one binds seven positional arguments instead of putting values into the SQL text.
     * Service rows are read by position, and the columns that depend on the schema version are
     * each read inside their own try block, so a missing column leaves only that field unset.
     */
    public List<Service> getServicesWhichHaveZones(Room room, Service service) {

        List<Service> services = new ArrayList<>();
        if (mDatabase != null) {

            String zone = null;
            String component = null;
            String logicalComponent = null;
            String serviceVariantID = null;
            String type = null;
            String connectorID = null;

            if (service != null) {
                zone = service.zone;
                component = service.component;
                logicalComponent = service.logicalComponent;
                serviceVariantID = service.variantID;
                type = service.serviceID;
                connectorID = service.getConnectorId();
            }

            // Every null is replaced with "%" because Android's rawQuery cannot bind a null
            // selection argument. The seven values must stay in the order the statement's
            // placeholders expect.
            String roomName = "%";
            if (room != null && room.name != null) {
                roomName = room.name;
            }

            if (zone == null) {
                zone = "%";
            }

            if (component == null) {
                component = "%";
            }

            if (logicalComponent == null) {
                logicalComponent = "%";
            }

            if (serviceVariantID == null) {
                serviceVariantID = "%";
            }

            if (type == null) {
                type = "%";
            }

            if (connectorID == null) {
                connectorID = "%";
            }

            String query = mStatements.servicesWhichHaveZones();
            String[] args = new String[] { roomName, zone, component, logicalComponent, serviceVariantID, type, connectorID };

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, args);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // The service parameter is reused as the row object; its filter fields were
                    // already copied into args above, so overwriting it does not change the query.
                    service = new Service();
                    service.zone = cursor.getString(0);
                    service.component = cursor.getString(1);
                    service.logicalComponent = cursor.getString(2);
                    service.variantID = cursor.getString(3);
                    service.serviceID = cursor.getString(4);
                    service.alias = getLocalizedString(cursor.getString(5));
                    String capabilities = cursor.getString(6);
                    if (capabilities != null) {
                        // A trailing-empty split can return no elements: "," splits to a length of
                        // 0 and leaves capabilities unset, while "a,b" gives [a, b] and "" gives
                        // one empty entry.
                        String[] values = capabilities.split(",");
                        if (values.length > 0) {
                            service.capabilities = Arrays.asList(values);
                        }
                    }

                    service.avioType = Service.getAvioTypeForString(cursor.getString(7));
                    service.setConnectorId(cursor.getString(8));
                    service.outputType = Service.getOutputTypeForString(cursor.getString(9));

                    if (mVersion >= 2) {
                        try {
                            // A stored 0 marks the service hidden; any other value leaves it
                            // visible.
                            service.hidden = cursor.getInt(10) == 0;
                        } catch (Exception e) {
                            // If we cant aquire a value, just go on with our lives.
                        }
                    }

                    if (mVersion >= 4) {
                        try {
                            service.hasDiscreteVolume = cursor.getInt(11) == 1;
                        } catch (Exception e) {
                            // If we cant aquire a value, just go on with our lives.
                        }
                    }

                    if (mVersion >= 10) {
                        try {
                            String serviceAlias = cursor.getString(12);
                            // A null or empty service alias falls back to the localized alias, and
                            // schemas below version 10 always use the localized alias.
                            service.serviceAlias = TextUtils.isEmpty(serviceAlias) ? service.alias : serviceAlias;
                        } catch (Exception e) {
                            // If we cant aquire a value, just go on with our lives.
                        }
                    } else {
                        service.serviceAlias = service.alias;
                    }

                    if (mVersion >= 16) {
                        try {
                            service.brand = cursor.getString(13);
                            service.edmComponentID = cursor.getString(14);
                        } catch (Exception e) {
                            // If we cant acquire a value, just move on
                        }
                    }

                    services.add(service);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                services.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return services;
    }

    /**
     * Builds HVAC entities for a room and zone. Permissions are checked first, against the room
     * and the service id, which defaults to "SVC_ENV_HVAC" when the service has none. Then rows
     * are read by position, and each row is dropped when its zone's rooms are restricted. Columns
     * that depend on the version are read only from the version that adds them.
     */
    protected List<Entity> getHVACEntities(String roomName, String zoneName, Service service) {

        List<Entity> entities = new ArrayList<>();
        String zone = null;
        String component = null;
        String logicalComponent = null;
        String variantID = null;
        String type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        // The early returns happen before any query, so a restricted room or service costs no
        // database work.
        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }

            String serviceID = type != null ? type : "SVC_ENV_HVAC";
            if (mPermissions.serviceIDIsRestricted(serviceID)) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.hvacEntitiesWithArguments(arguments);

        Cursor cursor = null;
        try {
            cursor      = mDatabase.rawQuery(query, null);

            Service entityService;
            String    entityRoom;
            String    entityZone;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                entityService       = new Service();
                // Column 14 is the entity's own room and column 8 is the zone that the service is
                // reached through.
                entityRoom          = cursor.getString(14);
                entityService.zone  = cursor.getString(8);

                // A caller-supplied room overrides both the row's room and the service zone. With
                // no room given and zone requests supported, the service zone is cleared to an
                // empty string.
                if (roomName != null) {
                    entityService.zone = roomName;
                    entityRoom = roomName;
                } else if (FeatureLevelUtils.supportZoneRequests()) {
                    entityService.zone = "";
                }

                entityService.component         = cursor.getString(9);
                entityService.logicalComponent  = cursor.getString(10);
                entityService.variantID         = cursor.getString(11);
                entityService.serviceID         = cursor.getString(12);

                entityZone                      = cursor.getString(13);

                // A row with no zone falls back to the caller's zone name, so the cache lookup and
                // the entity use that name.
                if (entityZone == null) {
                    entityZone = zoneName;
                }

                // Rooms served by this zone, used for the zone permission check.
                List<Room> roomArray;

                // cachedRoomsFromZoneData lives in the base class, keyed by zone name, so a zone
                // shared by several rows and calls is queried through getRoomsFromZone only the
                // first time.
                if (cachedRoomsFromZoneData.containsKey(entityZone)) {
                    // If there is an entry in the map followed by this key, the value is the zone data.
                    roomArray = cachedRoomsFromZoneData.get(entityZone);
                } else {
                    // If there is no entry, create it and put the new data in it.
                    roomArray = getRoomsFromZone(entityZone, entityService);
                    cachedRoomsFromZoneData.put(entityZone, roomArray);
                }

                List<String> roomNames = new ArrayList<>();
                for (Room r : roomArray) {
                    roomNames.add(r.id);
                }

                // The advance must happen before continue, or the loop would read the same row
                // forever.
                if (mPermissions != null && mPermissions.isZoneRestricted(roomNames)) {
                    // Skip to the next cursor item.
                    cursor.moveToNext();
                    // Skip the rest of the current loop.
                    continue;
                }

                SavantEntities.HVACEntity entity = new SavantEntities.HVACEntity(entityRoom, entityZone, entityService);

                entity.label        = getLocalizedString(cursor.getString(0));
                String addresses    = cursor.getString(1);

                if (addresses == null) {
                    addresses = "";
                }

                // A null address list becomes "", which splits into one empty entry, so addresses
                // is never null.
                entity.addresses        = addresses.split(",");
                entity.tempSPCount      = cursor.getInt(2);
                entity.humiditySPCount  = cursor.getInt(3);
                entity.hasHeat          = cursor.getInt(4) == 1;
                entity.hasCool          = cursor.getInt(5) == 1;
                entity.hasHumidify      = cursor.getInt(6) == 1;
                entity.hasDehumidify    = cursor.getInt(7) == 1;

                // Schemas before version 11 assume history is supported.
                entity.supportHistory = (mVersion >= 11) ? cursor.getInt(15) == 1 : true;

                // Before version 12 auto mode is derived: heat and cool both true give auto; heat
                // true with cool false gives no auto.
                if (mVersion >= 12) {
                    entity.hasAuto = cursor.getInt(16) == 1;
                } else {
                    // We'll support auto if both Cool and Heat are supported.
                    entity.hasAuto  = entity.hasCool && entity.hasHeat;
                }

                if (mVersion >= 16) {
                    entityService.brand          = cursor.getString(17);
                    entityService.edmComponentID = cursor.getString(18);
                }

                if (mVersion >= 23) {
                    entity.stateName = cursor.getString(19);
                }

                if (mVersion >= 24) {
                    entity.tempMinRange     = cursor.getInt(20);
                    entity.tempMaxRange     = cursor.getInt(21);
                    entity.tempBuffer       = cursor.getInt(22);
                    entity.isCelsius        = cursor.getInt(23) == 1;
                    entity.hasExternalTemp  = cursor.getInt(24) == 1;
                }

                if (mVersion >= 25) {
                    entity.supportAwayStatus = cursor.getInt(25) == 1;
                    entity.identifier = cursor.getInt(26);
                }

                // A null authentication leaves the entity's default value in place rather than
                // overwriting it with null.
                if (mVersion >= 41) {
                    String authentication = cursor.getString(27);
                    if (authentication != null) {
                        entity.authentication = authentication;
                    }
                }

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Builds one PoolSpaEntity for each distinct component and logical component pair. Each row
     * becomes an auxiliary on that entity. Before schema version 31, only rows whose type maps to
     * 1 are kept as auxiliaries. The result order follows HashMap iteration, not row order. When
     * nothing is produced and a service was given, that service alone becomes a single entity,
     * even after a query error.
     */
    protected List<Entity> getPoolSpaEntities(String roomName, String zoneName, Service service) {
        List<Entity> entities = new ArrayList<>();

        String zone = null;
        String component = null;
        String logicalComponent = null;
        String serviceVariantID = null;
        String type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            serviceVariantID = service.variantID;
            type = service.serviceID;
        }

        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", serviceVariantID);
        arguments.put("serviceType", type);

        String query = mStatements.poolSpaEntitiesWithArguments(arguments);

        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(query, null);

            Map<String, Entity> poolSpaEntityMap = new HashMap<>();

            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                String componentName = cursor.getString(4);
                String logicalComponentName = cursor.getString(5);

                // The map key is the component name joined directly to the logical component name,
                // with no separator.
                PoolSpaEntity poolSpaEntity = (PoolSpaEntity) poolSpaEntityMap.get(componentName + logicalComponentName);

                if (poolSpaEntity == null) {
                    Service poolSpaService = new Service();
                    poolSpaService.zone = cursor.getString(3);
                    poolSpaService.component = cursor.getString(4);
                    poolSpaService.logicalComponent = cursor.getString(5);
                    poolSpaService.variantID = cursor.getString(6);
                    poolSpaService.serviceID = cursor.getString(7);

                    if (mVersion >= 16) {
                        poolSpaService.brand = cursor.getString(9);
                        poolSpaService.edmComponentID = cursor.getString(10);
                    }

                    // Only the first row for a pair creates the service and calls
                    // populateFromSystem on it; later rows add auxiliaries only.
                    poolSpaService.populateFromSystem();

                    poolSpaEntity = new PoolSpaEntity(null, poolSpaService.zone, poolSpaService);

                    poolSpaEntity.auxiliaries = new ArrayList<>();

                    poolSpaEntityMap.put(componentName + logicalComponentName, poolSpaEntity);
                }

                int entityType = PoolSpaEntity.entityTypeFromString(cursor.getString(0));

                // The entity type still shapes every row, but older schemas keep only type 1 rows
                // as auxiliaries.
                if (mVersion >= 31 || entityType == 1) {
                    PoolSpaEntity.AuxiliaryEntity auxiliaryEntity = new PoolSpaEntity.AuxiliaryEntity();
                    auxiliaryEntity.type = entityType;
                    auxiliaryEntity.name = cursor.getString(1);
                    auxiliaryEntity.number = cursor.getInt(2);

                    String capabilitiesString = cursor.getString(8);
                    // Empty or null capability strings leave capabilities null instead of an empty
                    // list.
                    if (!TextUtils.isEmpty(capabilitiesString)) {
                        String[] split = capabilitiesString.split(",");
                        auxiliaryEntity.capabilities = new ArrayList<>();
                        Collections.addAll(auxiliaryEntity.capabilities, split);
                    }

                    poolSpaEntity.auxiliaries.add(auxiliaryEntity);
                }

                cursor.moveToNext();
            }
            // Entities are added only after every row has been read, so an exception midway leaves
            // nothing to clear.
            entities.addAll(poolSpaEntityMap.values());

        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If there are no pool and spa entities, but this is a pool and spa service, add it to the list
        if (entities.isEmpty() && service != null) {
            // The fallback entity has a null room and uses the service's own zone.
            Entity entity = new PoolSpaEntity(null, service.zone, service);
            entities.add(entity);
        }

        return entities;
    }

    /**
     * Returns the services of a tiling zone, read with the tiling column layout. There is no
     * database null check: a missing database throws inside try and gives an empty list.
     */
    public List<Service> getTilingServicesForTilingZone(String tilingZone) {
        List<Service> services = new ArrayList<>();

        final String query = mStatements.videoTilingServices(tilingZone);

        Cursor cursor = null;

        try {
            cursor = mDatabase.rawQuery(query, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                services.add(createTilingServiceFromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            services.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Builds lighting entities. Permissions are checked first, against the room and
     * "SVC_ENV_LIGHTING". Then each row gives a LightEntity. Columns 14 to 18 describe the service
     * it is reached through, 19 and 20 its own zone and room, and the remaining columns are gated
     * by schema version. Rows whose resolved room is restricted are skipped.
     */
    protected List<Entity> getLightEntities(String roomName, String zoneName, Service service) {

        List<Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }

            if (mPermissions.serviceIDIsRestricted("SVC_ENV_LIGHTING")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.lightingEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {
                entityService = new Service();
                // The light readers use positional columns, so the lighting statement must keep
                // this exact column order.
                entityService.zone = cursor.getString(14);
                entityService.component = cursor.getString(15);
                entityService.logicalComponent = cursor.getString(16);
                entityService.variantID = cursor.getString(17);
                entityService.serviceID = cursor.getString(18);

                if (mVersion >= 16) {
                    entityService.brand = cursor.getString(22);
                    entityService.edmComponentID = cursor.getString(23);
                }

                String entityZone = cursor.getString(19);
                String entityRoom = cursor.getString(20);

                // A missing zone or room on the row falls back to the caller's values, and the
                // per-row permission check uses the resolved room.
                if (entityZone == null) {
                    entityZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                LightEntity entity = new LightEntity(entityRoom, entityZone, entityService);
                entity.label = getLocalizedString(cursor.getString(0));
                String addresses = cursor.getString(1);

                if (addresses == null) {
                    addresses = "";
                }

                entity.addresses = addresses.split(",");
                entity.type = entity.typeFromString(cursor.getString(2));
                entity.press = cursor.getString(3);
                entity.hold = cursor.getString(4);
                entity.release = cursor.getString(5);
                entity.togglePress = cursor.getString(6);
                entity.toggleHold = cursor.getString(7);
                entity.toggleRelease = cursor.getString(8);
                entity.dimmer = cursor.getString(9);
                entity.fadeTime = cursor.getString(10);
                entity.delayTime = cursor.getString(11);
                entity.stateName = cursor.getString(12);
                entity.identifier = cursor.getInt(13);
                // Schemas before version 5 treat every light as sceneable.
                entity.isSceneable = (mVersion >= 5) ? cursor.getInt(21) > 0 : true;

                // The strict version tests short-circuit, so columns 24 and up are never read on
                // schemas too old to have them. For example, at version 36 the code reads
                // hasTrueImage and the two subtype columns, but not the Savant-load or daylight
                // columns.
                entity.hasTrueImage = mVersion > 32 && cursor.getInt(24) > 0;

                if (mVersion > 35) {
                    entity.entitySubType = cursor.getString(25);
                    entity.technology = cursor.getString(26);
                }

                entity.isSavantLoad = mVersion > 36 && cursor.getInt(27) > 0;

                entity.daylightCapable = mVersion > 42 && cursor.getInt(28) > 0;

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Builds shade entities the same way as lights: permission checks on the room and
     * "SVC_ENV_SHADE", the service from columns 14 to 18, the zone and room from 19 and 20, then
     * fields read by position.
     */
    protected List<Entity> getShadeEntities(String roomName, String zoneName, Service service) {

        List<Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }

            if (mPermissions.serviceIDIsRestricted("SVC_ENV_SHADE")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.shadeEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {
                entityService = new Service();
                entityService.zone = cursor.getString(14);
                entityService.component = cursor.getString(15);
                entityService.logicalComponent = cursor.getString(16);
                entityService.variantID = cursor.getString(17);
                entityService.serviceID = cursor.getString(18);

                if (mVersion >= 16) {
                    entityService.brand = cursor.getString(22);
                    entityService.edmComponentID = cursor.getString(23);
                }

                String entityZone = cursor.getString(19);
                String entityRoom = cursor.getString(20);

                if (entityZone == null) {
                    entityZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                ShadeEntity entity = new ShadeEntity(entityRoom, entityZone, entityService);
                entity.label = getLocalizedString(cursor.getString(0));
                String addresses = cursor.getString(1);

                if (addresses == null) {
                    addresses = "";
                }

                entity.addresses = addresses.split(",");
                entity.type = entity.typeFromString(cursor.getString(2));
                entity.press = cursor.getString(3);
                // Column 3 fills both press and shadeSet with the same value.
                entity.shadeSet = cursor.getString(3);
                entity.hold = cursor.getString(4);
                entity.release = cursor.getString(5);
                entity.togglePress = cursor.getString(6);
                entity.toggleHold = cursor.getString(7);
                entity.toggleRelease = cursor.getString(8);
                entity.fadeTime = cursor.getString(9);
                entity.delayTime = cursor.getString(10);
                entity.stateName = cursor.getString(11);
                entity.sceneNumber = cursor.getString(12);
                entity.identifier = cursor.getInt(13);
                // Shades use version 6 as the sceneable cutoff, not the version 5 used by lights
                // and fans; older schemas assume sceneable.
                entity.isSceneable = (mVersion >= 6) ? cursor.getInt(21) > 0 : true;

                if (mVersion >= 16) {
                    entity.presetNumber = cursor.getString(24);
                }

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Builds camera entities, reading columns by name. Before schema version 43, host, port,
     * credentials and paths are taken from the stored preview and fullscreen URLs. From version 43
     * on, they come from their own columns. In both cases the preview and fullscreen URLs are
     * rebuilt from host, port and path by urlBuilderFor.
     */
    protected List<Entity> getCameraEntities(String roomName, String zoneName, Service service) {

        List<Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }

            if (mPermissions.serviceIDIsRestricted("SVC_ENV_SECURITYCAMERA")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.cameraEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                String entityRoom = cursor.getString(cursor.getColumnIndex("roomName"));
                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                String entityZone = cursor.getString(cursor.getColumnIndex("zoneName"));

                boolean isGlobalZone = false;

                // The global zone is shown as "Global" and is flagged, which exempts it from the
                // room permission check below.
                if (entityZone != null && entityZone.equals("SAVANT_GLOBAL_ENV_ZONE")) {
                    entityZone = "Global";
                    isGlobalZone = true;
                }

                entityService = new Service();
                entityService.zone = cursor.getString(cursor.getColumnIndex("zone"));
                entityService.component = cursor.getString(cursor.getColumnIndex("component"));
                entityService.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                entityService.variantID = cursor.getString(cursor.getColumnIndex("serviceVariantID"));
                entityService.serviceID = cursor.getString(cursor.getColumnIndex("serviceType"));

                if (mVersion >= 16) {
                    entityService.brand = cursor.getString(cursor.getColumnIndex("brand"));
                    entityService.edmComponentID = cursor.getString(cursor.getColumnIndex("componentID"));
                }

                if (mPermissions != null) {
                    if (!isGlobalZone && mPermissions.roomIsRestricted(entityRoom)) {
                        cursor.moveToNext();
                        continue; // Skip to next iteration of loop.
                    }
                }

                CameraEntity entity = new CameraEntity(entityRoom, entityZone, entityService);
                entity.inGlobalZone = isGlobalZone;
                entity.name = cursor.getString(cursor.getColumnIndex("cameraName"));
                entity.label = getLocalizedString(entity.name);
                // The camera id is the service's component and logical component joined with "-".
                entity.cameraID = entityService.component + "-" + entityService.logicalComponent;
                entity.type = entity.typeFromString(cursor.getString(cursor.getColumnIndex("entityType")));

                // On older schemas, malformed or empty URLs are only logged; the matching URI
                // stays null and the rest of the row is still used.
                if (mVersion < 43) {
                    String preview = cursor.getString(cursor.getColumnIndex("previewURL"));

                    if (preview != null && !preview.isEmpty()) {
                        try {
                            entity.previewURL = new URI(preview);
                        } catch (URISyntaxException e) {
                            Log.w(TAG, "Camera " + entity.name + " has a previewURL which is not " +
                                    "in valid URI format. previewURL : " + preview);
                        }
                    } else {
                        Log.w(TAG, "Camera " + entity.name + " has an empty previewURL");
                    }

                    String fullscreen = cursor.getString(cursor.getColumnIndex("fullscreenURL"));

                    if (fullscreen != null && !fullscreen.isEmpty()) {
                        try {
                            entity.fullscreenURL = new URI(fullscreen);
                        } catch (URISyntaxException e) {
                            Log.w(TAG, "Camera " + entity.name + " has a fullscreenURL which is " +
                                    "not in valid URI format. fullscreenURL : " + fullscreen);
                        }
                    } else {
                        Log.w(TAG, "Camera " + entity.name + " has an empty fullscreenURL");
                    }

                    String previewuserInfo = "";
                    String previewpwd = "";

                    // Credentials, port and host come from the preview URL when there is one,
                    // otherwise from the fullscreen URL. The preview path is taken only from the
                    // preview URL.
                    if (entity.previewURL != null) {
                        previewuserInfo = getUserFromURLUserName(entity.previewURL.getUserInfo());
                        previewpwd = getPasswordFromURLUserName(entity.previewURL.getUserInfo());
                        entity.username = previewuserInfo;
                        entity.password = previewpwd;
                        entity.cPassword = previewpwd;
                        // A URL with no explicit port reports -1, which is stored as port "80".
                        entity.port = String.valueOf(entity.previewURL.getPort() == -1 ? 80 : entity.previewURL.getPort());
                        entity.hostname = entity.previewURL.getHost();
                        // The path keeps its query string: a path "/img" with the query "q=1"
                        // becomes "/img?q=1".
                        entity.previewPath = entity.previewURL.getPath() + (entity.previewURL.getQuery() != null ? "?" + entity.previewURL.getQuery() : "");

                    } else if (entity.fullscreenURL != null) {
                        String fullscreenuserInfo = getUserFromURLUserName(entity.fullscreenURL.getUserInfo());
                        String fullscreenpwd = getPasswordFromURLUserName(entity.fullscreenURL.getUserInfo());
                        entity.username = fullscreenuserInfo;
                        entity.password = fullscreenpwd;
                        entity.cPassword = fullscreenpwd;
                        entity.port = String.valueOf(entity.fullscreenURL.getPort() == -1 ? 80 : entity.fullscreenURL.getPort());
                        entity.hostname = entity.fullscreenURL.getHost();
                    }

                    if (entity.fullscreenURL != null) {
                        entity.fullscreenPath = entity.fullscreenURL.getPath() + (entity.fullscreenURL.getQuery() != null ? "?" + entity.fullscreenURL.getQuery() : "");
                    }

                    // Rebuilding from host, port and path drops the user info that the original
                    // URL carried; the credentials stay in their own fields.
                    if (entity.previewPath != null) {
                        entity.previewURL = urlBuilderFor(ScreenType.PREVIEW, entity);
                    }

                    if (entity.fullscreenPath != null) {
                        entity.fullscreenURL = urlBuilderFor(ScreenType.FULLSCREEN, entity);
                    }
                }

                // Multicast and source URLs are read only when their format parses to something
                // other than 0, and only from schema version 35 on.
                if (mVersion >= 35) {

                    // Get the high/low multicast + source information
                    entity.highMulticastFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("highMulticastFormat")));

                    if (entity.highMulticastFormat != 0) {

                        String multicast = cursor.getString(cursor.getColumnIndex("highMulticastURL"));
                        if (multicast != null && !multicast.isEmpty()) {
                            try {
                                entity.highMulticastURL = new URI(multicast);
                            } catch (URISyntaxException e) {
                                Log.w(TAG, "Camera " + entity.name + " has a multicastURL which is not " +
                                        "in valid URI format. multicastURL : " + multicast);
                            }
                        }

                        String highSource = cursor.getString(cursor.getColumnIndex("highSourceURL"));
                        if (highSource != null && !highSource.isEmpty()) {
                            try {
                                entity.highSourceURL = new URI(highSource);
                            } catch (URISyntaxException e) {
                                Log.w(TAG, "Camera " + entity.name + " has a highSourceURL which is not " +
                                        "in valid URI format. highSourceURL : " + highSource);
                            }
                        }
                    }

                    entity.lowMulticastFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("lowMulticastFormat")));

                    if (entity.lowMulticastFormat != 0) {

                        String multicast = cursor.getString(cursor.getColumnIndex("lowMulticastURL"));
                        if (multicast != null && !multicast.isEmpty()) {
                            try {
                                entity.lowMulticastURL = new URI(multicast);
                            } catch (URISyntaxException e) {
                                Log.w(TAG, "Camera " + entity.name + " has a multicastURL which is not " +
                                        "in valid URI format. multicastURL : " + multicast);
                            }
                        }

                        String lowSource = cursor.getString(cursor.getColumnIndex("lowSourceURL"));
                        if (lowSource != null && !lowSource.isEmpty()) {
                            try {
                                entity.lowSourceURL = new URI(lowSource);
                            } catch (URISyntaxException e) {
                                Log.w(TAG, "Camera " + entity.name + " has a lowSourceURL which is not " +
                                        "in valid URI format. lowSourceURL : " + lowSource);
                            }
                        }
                    }
                }

                // Formats, frame rates and the numeric id are read for every schema version.
                entity.previewFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("previewFormat")));
                entity.fullscreenFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("fullscreenFormat")));
                entity.previewFramerate = cursor.getFloat(cursor.getColumnIndex("previewFramerate"));
                entity.fullscreenFramerate = cursor.getFloat(cursor.getColumnIndex("fullscreenFramerate"));
                entity.identifier = cursor.getInt(cursor.getColumnIndex("cameraID"));

                if (mVersion >= 41) {
                    entity.authentication = cursor.getString(cursor.getColumnIndex("authentication"));
                    entity.partner = cursor.getString(cursor.getColumnIndex("partner"));
                }

                // On the newer schema the explicit columns replace any URL-derived values, and
                // both URLs are rebuilt from them.
                if (mVersion >= 43) {
                    entity.username = cursor.getString(cursor.getColumnIndex("username"));
                    entity.password = cursor.getString(cursor.getColumnIndex("password"));
                    entity.cPassword = cursor.getString(cursor.getColumnIndex("cpassword"));
                    entity.port = cursor.getString(cursor.getColumnIndex("port"));
                    entity.hostname = cursor.getString(cursor.getColumnIndex("hostname"));
                    entity.previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
                    entity.fullscreenPath = cursor.getString(cursor.getColumnIndex("fullscreenPath"));

                    if (entity.previewPath != null) {
                        entity.previewURL = urlBuilderFor(ScreenType.PREVIEW, entity);
                    }

                    if (entity.fullscreenPath != null) {
                        entity.fullscreenURL = urlBuilderFor(ScreenType.FULLSCREEN, entity);
                    }
                }

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    protected URI urlBuilderFor(ScreenType type, CameraEntity entity) {
        URI result = null;
        String path = null;
        String key = null;

        switch (type) {
            case PREVIEW: {
                path = entity.previewPath;
                key = "previewURL";
                break;
            }
            case FULLSCREEN: {
                path = entity.fullscreenPath;
                key = "fullscreenURL";
                break;
            }
        }

        // TextUtils.isEmpty covers both a null path and an empty path.
        if (!TextUtils.isEmpty(path)) {
            StringBuilder uriBuilder = new StringBuilder("http://");
            uriBuilder.append(entity.hostname);
            uriBuilder.append(":");
            uriBuilder.append(entity.port);
            uriBuilder.append(path);

            try {
                result = new URI(uriBuilder.toString());
            } catch (URISyntaxException e) {
                Log.w(TAG, "Camera " + entity.name + " has a " + key + " which is not " +
                        "in valid URI format. " + key + " : " + uriBuilder.toString());
            }
        } else {
            Log.w(TAG, "Camera " + entity.name + " has a " + key + " which is not valid.");
        }

        return result;
    }

    /**
     * Takes the user part of a URI's user info. A null user info gives "". Text of the form
     * user:pass gives "user". Anything that does not split into exactly two parts is returned
     * whole, so "user:" (which splits to one part) is returned as "user:", and "a:b:c" is returned
     * unchanged.
     */
    protected String getUserFromURLUserName(String userInfo) {
        // URLs without credentials have no user info.
        if (userInfo == null) {
            return "";
        }
        String[] userInfoSET = userInfo.split(":");
        if (userInfoSET.length == 2) {
            return userInfoSET[0];
        }
        return userInfo;
    }

    /**
     * Returns the password part only when the user info splits into exactly two parts: "user:pass"
     * gives "pass", and "user", "user:" or a null user info give "".
     */
    protected String getPasswordFromURLUserName(String userInfo) {
        if (userInfo == null) {
            return "";
        }
        String[] userInfoSET = userInfo.split(":");
        if (userInfoSET.length == 2) {
            return userInfoSET[1];
        }
        return "";
    }

    /**
     * Builds security entities. Permissions are checked first: a restricted room, or either of the
     * two security service ids being restricted, returns an empty list. Rows are read by position,
     * with the entity's room in column 14, its zone in column 8 and the service in columns 9 to
     * 13.
     */
    protected List<Entity> getSecurityEntities(String roomName, String zoneName, Service service) {

        List<SavantEntities.Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }

            if (mPermissions.serviceIDIsRestricted("SVC_ENV_SECURITYSYSTEM")) {
                return entities;
            }

            if (mPermissions.serviceIDIsRestricted("SVC_ENV_USERLOGIN_SECURITYSYSTEM")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.securityEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                String entityRoom = cursor.getString(14);

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                String entityZone = cursor.getString(8);

                boolean isGlobalZone = false;

                // The global zone is shown as "Global" and flagged, but unlike cameras it is still
                // subject to the room permission check.
                if (entityZone != null && entityZone.equals("SAVANT_GLOBAL_ENV_ZONE")) {
                    entityZone = "Global";
                    isGlobalZone = true;
                }

                entityService = new Service();
                entityService.zone = cursor.getString(9);
                entityService.component = cursor.getString(10);
                entityService.logicalComponent = cursor.getString(11);
                entityService.variantID = cursor.getString(12);
                entityService.serviceID = cursor.getString(13);

                if (mVersion >= 16) {
                    entityService.brand = cursor.getString(16);
                    entityService.edmComponentID = cursor.getString(17);
                }

                // A null room column falls back to the caller's room before this check.
                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                SecurityEntity entity = new SecurityEntity(entityRoom, entityZone, entityService);
                entity.inGlobalZone = isGlobalZone;

                entity.label = getLocalizedString(cursor.getString(0));
                entity.type = entity.typeFromString(cursor.getString(1));
                entity.partition = cursor.getString(2);
                entity.sensor = cursor.getString(3);
                entity.hasBypass  = cursor.getInt(4) == 1;
                entity.statusState = cursor.getString(5);
                entity.bypassToggleState = cursor.getString(6);
                entity.bypassTextState = cursor.getString(7);
                entity.identifier = cursor.getInt(15);
                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Builds fan entities with the same row layout as lights, checking permissions on the room and
     * "SVC_ENV_FAN". Only some columns apply to fans: columns 4 and 6 to 9 are not read.
     */
    protected List<SavantEntities.Entity> getFanEntities(String roomName, String zoneName, Service service) {

        List<SavantEntities.Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }
            if (mPermissions.serviceIDIsRestricted("SVC_ENV_FAN")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.fanEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {
                entityService = new Service();
                entityService.zone = cursor.getString(14);
                entityService.component = cursor.getString(15);
                entityService.logicalComponent = cursor.getString(16);
                entityService.variantID = cursor.getString(17);
                entityService.serviceID = cursor.getString(18);

                if (mVersion >= 16) {
                    entityService.brand = cursor.getString(22);
                    entityService.edmComponentID = cursor.getString(23);
                }

                String entityZone = cursor.getString(19);
                String entityRoom = cursor.getString(20);

                if (entityZone == null) {
                    entityZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                FanEntity entity = new FanEntity(entityRoom, entityZone, entityService);
                entity.label = getLocalizedString(cursor.getString(0));
                String addresses = cursor.getString(1);

                if (addresses == null) {
                    addresses = "";
                }
                entity.addresses = addresses.split(",");
                entity.type = entity.typeFromString(cursor.getString(2));
                // Columns 10 and 11 hold fade and delay times in this layout, which differs from
                // the shade layout where they sit at 9 and 10.
                entity.press = cursor.getString(3);
                entity.release = cursor.getString(5);
                entity.fadeTime = cursor.getString(10);
                entity.delayTime = cursor.getString(11);
                entity.stateName = cursor.getString(12);
                entity.identifier = cursor.getInt(13);
                entity.isSceneable = (mVersion >= 5) ? cursor.getInt(21) > 0 : true;
                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Reports whether the first column of the first row is greater than 0. No row, a value of 0 or
     * less, a missing database or a query error all give false.
     */
    public boolean hasDoorLockEntities() {
        boolean hasDoorLockEntities = false;
        Cursor cursor = null;

        String query = mStatements.hasDoorLockEntities();

        try {
            cursor = mDatabase.rawQuery(query, null);

            // Move to any rows that may be found.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                int result = cursor.getInt(0);
                if (result > 0) {
                    hasDoorLockEntities = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasDoorLockEntities;
    }

    /**
     * Builds door lock entities, reading columns by name and checking permissions on the room and
     * "SVC_ENV_DOORLOCK". Each entity also carries the camera preview and fullscreen settings from
     * its row.
     */
    protected List<Entity> getDoorLockEntities(String roomName, String zoneName, Service service) {

        List<SavantEntities.Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }
            if (mPermissions.serviceIDIsRestricted("SVC_ENV_DOORLOCK")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.doorLockEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            String addresses, label;

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                entityService = new Service();
                // The service zone is filled from the zoneName column, the same value used for the
                // entity's zone before the fallback below.
                entityService.zone = cursor.getString(cursor.getColumnIndex("zoneName"));
                entityService.component = cursor.getString(cursor.getColumnIndex("component"));
                entityService.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                entityService.serviceID = cursor.getString(cursor.getColumnIndex("serviceType"));
                entityService.variantID = cursor.getString(cursor.getColumnIndex("serviceVariantID"));

                String entityZone = cursor.getString(cursor.getColumnIndex("zoneName"));
                String entityRoom = cursor.getString(cursor.getColumnIndex("roomName"));

                if (entityZone == null) {
                    entityZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                DoorLockEntity entity = new DoorLockEntity(entityRoom, entityZone, entityService);
                label = cursor.getString(cursor.getColumnIndex("name"));
                entity.label = getLocalizedString(label);

                addresses = cursor.getString(cursor.getColumnIndex("addresses"));
                if (addresses == null) {
                    addresses = "";
                }
                entity.addresses = addresses.split(",");
                entity.type = entity.typeFromString(cursor.getString(cursor.getColumnIndex("entityType")));
                entity.lockCommand = cursor.getString(cursor.getColumnIndex("lockCommand"));
                entity.unlockCommand = cursor.getString(cursor.getColumnIndex("unlockCommand"));
                entity.lockState = cursor.getString(cursor.getColumnIndex("lockState"));
                entity.errorState = cursor.getString(cursor.getColumnIndex("errorState"));
                // Support flags treat any non-zero value as true, not only 1.
                entity.supportsErrors = cursor.getInt(cursor.getColumnIndex("supportsErrors")) != 0;
                entity.supportsStatus = cursor.getInt(cursor.getColumnIndex("supportsStatus")) != 0;
                entity.identifier = cursor.getInt(cursor.getColumnIndex("id"));
                entity.cameraId = cursor.getString(cursor.getColumnIndex("camera"));
                entity.cameraPreviewURL = cursor.getString(cursor.getColumnIndex("previewURL"));
                entity.cameraPreviewFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("previewFormat")));
                entity.cameraPreviewFramerate = cursor.getFloat(cursor.getColumnIndex("previewFramerate"));
                entity.cameraFullscreenURL = cursor.getString(cursor.getColumnIndex("fullscreenURL"));
                entity.cameraFullscreenFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("fullscreenFormat")));
                entity.cameraFullscreenFramerate = cursor.getFloat(cursor.getColumnIndex("fullscreenFramerate"));

                // Component id and authentication columns exist only from schema version 43 on.
                if (mVersion >= 43) {
                    entityService.edmComponentID = cursor.getString(cursor.getColumnIndex("componentID"));
                    entity.authentication = cursor.getString(cursor.getColumnIndex("authentication"));
                }

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Same probe as hasDoorLockEntities, using the garage statement: true only when the first
     * value is greater than 0.
     */
    public boolean hasGarageEntities() {
        boolean hasGarageEntities = false;
        Cursor cursor = null;

        String query = mStatements.hasGarageEntities();

        try {
            cursor = mDatabase.rawQuery(query, null);

            // Move to any rows that may be found.
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                int result = cursor.getInt(0);
                if (result > 0) {
                    hasGarageEntities = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasGarageEntities;
    }

    /**
     * Builds garage door entities by column name. It checks permissions on the room and
     * "SVC_ENV_GARAGE", resolves the zone and room with the caller's values as fallbacks, and
     * copies the command, state, support and camera columns.
     */
    protected List<Entity> getGarageEntities(String roomName, String zoneName, Service service) {

        List<SavantEntities.Entity> entities = new ArrayList<>();
        Cursor cursor = null;
        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }
            if (mPermissions.serviceIDIsRestricted("SVC_ENV_GARAGE")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.garageEntitiesWithArguments(arguments);

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            String addresses, label;

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                entityService = new Service();
                entityService.zone = cursor.getString(cursor.getColumnIndex("zoneName"));
                entityService.component = cursor.getString(cursor.getColumnIndex("component"));
                entityService.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                entityService.serviceID = cursor.getString(cursor.getColumnIndex("serviceType"));
                entityService.variantID = cursor.getString(cursor.getColumnIndex("serviceVariantID"));

                String entityZone = cursor.getString(cursor.getColumnIndex("zoneName"));
                String entityRoom = cursor.getString(cursor.getColumnIndex("roomName"));

                if (entityZone == null) {
                    entityZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                GarageEntity entity = new GarageEntity(entityRoom, entityZone, entityService);
                label = cursor.getString(cursor.getColumnIndex("name"));
                entity.label = getLocalizedString(label);

                addresses = cursor.getString(cursor.getColumnIndex("addresses"));
                if (addresses == null) {
                    addresses = "";
                }
                entity.addresses = addresses.split(",");
                entity.type = entity.typeFromString(cursor.getString(cursor.getColumnIndex("entityType")));
                entity.openCommand = cursor.getString(cursor.getColumnIndex("openCommand"));
                entity.stopCommand = cursor.getString(cursor.getColumnIndex("stopCommand"));
                entity.closeCommand = cursor.getString(cursor.getColumnIndex("closeCommand"));
                entity.openState = cursor.getString(cursor.getColumnIndex("openState"));
                entity.errorState = cursor.getString(cursor.getColumnIndex("errorState"));
                entity.supportsErrors = cursor.getInt(cursor.getColumnIndex("supportsErrors")) != 0;
                entity.supportsStatus = cursor.getInt(cursor.getColumnIndex("supportsStatus")) != 0;
                // supportsStop, like the other flags, is true for any non-zero value.
                entity.supportsStop = cursor.getInt(cursor.getColumnIndex("supportsStop")) != 0;
                entity.cameraId = cursor.getString(cursor.getColumnIndex("camera"));
                entity.cameraPreviewURL = cursor.getString(cursor.getColumnIndex("previewURL"));
                entity.cameraPreviewFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("previewFormat")));
                entity.cameraPreviewFramerate = cursor.getFloat(cursor.getColumnIndex("previewFramerate"));
                entity.cameraFullscreenURL = cursor.getString(cursor.getColumnIndex("fullscreenURL"));
                entity.cameraFullscreenFormat = CameraEntity.formatFromString(cursor.getString(cursor.getColumnIndex("fullscreenFormat")));
                entity.cameraFullscreenFramerate = cursor.getFloat(cursor.getColumnIndex("fullscreenFramerate"));

                // The toggle command column appears from schema version 29 on.
                if (mVersion >= 29) {
                    entity.toggleCommand = cursor.getString(cursor.getColumnIndex("toggleCommand"));
                }

                entities.add(entity);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Builds entry device entities. Before running its own query it loads the matching full
     * services through getServices and keys them by "component.logicalComponent", so each entity
     * can use the full service rather than the minimal one built from its row. It checks
     * permissions on the room and "SVC_ENV_ENTRY".
     */
    protected List<Entity> getEntryEntities(String roomName, String zoneName, Service service) {

        List<Entity> entities = new ArrayList<>();

        String zone = null, component = null, logicalComponent = null, variantID = null, type = null;

        if (service != null) {
            zone = service.zone;
            component = service.component;
            logicalComponent = service.logicalComponent;
            variantID = service.variantID;
            type = service.serviceID;
        }

        if (mPermissions != null) {
            if (mPermissions.roomIsRestricted(roomName)) {
                return entities;
            }
            if (mPermissions.serviceIDIsRestricted("SVC_ENV_ENTRY")) {
                return entities;
            }
        }

        // Dictionary to hold all the arguments
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("roomName", roomName);
        arguments.put("zoneName", zoneName);
        arguments.put("zone", zone);
        arguments.put("component", component);
        arguments.put("logicalComponent", logicalComponent);
        arguments.put("serviceVariantID", variantID);
        arguments.put("serviceType", type);

        String query = mStatements.getEntryEntitiesWithArguments(arguments);

        Cursor cursor = null;

        // Get services and create a hashmap to match
        List<Service> services = getServices(service);
        // This lookup runs and closes its own cursor before the entity query opens, so the two
        // cursors never overlap. A later service with the same key replaces an earlier one.
        HashMap<String, Service> serviceMap = new HashMap<>(services.size());
        for (Service s : services) {
            serviceMap.put(s.component + "." + s.logicalComponent, s);
        }

        try {
            cursor = mDatabase.rawQuery(query, null);

            Service entityService;

            // Move to any rows that may be found.
            cursor.moveToFirst();

            // Cycle through each row found in the database.
            while (!cursor.isAfterLast()) {

                entityService = new Service();
                entityService.zone = cursor.getString(cursor.getColumnIndex("zoneName"));
                entityService.component = cursor.getString(cursor.getColumnIndex("component"));
                entityService.logicalComponent = cursor.getString(cursor.getColumnIndex("logicalComponent"));
                entityService.serviceID = cursor.getString(cursor.getColumnIndex("serviceType"));
                entityService.variantID = cursor.getString(cursor.getColumnIndex("serviceVariantID"));

                String serviceZone = entityService.zone;
                String entityRoom = cursor.getString(cursor.getColumnIndex("roomName"));

                if (serviceZone == null) {
                    serviceZone = zoneName;
                }

                if (entityRoom == null) {
                    entityRoom = roomName;
                }

                if (mPermissions != null && mPermissions.roomIsRestricted(entityRoom)) {
                    cursor.moveToNext();
                    continue; // Skip to next iteration of loop.
                }

                // When no full service matches, the minimal service from this row is used.
                Service entryService = serviceMap.get(entityService.component + "." + entityService.logicalComponent);
                if (entryService == null) {
                    entryService = entityService;
                }

                // The builder collects the row's fields; any non-zero event column means that
                // event is enabled.
                EntryEntity.Builder builder = new EntryEntity.Builder();
                EntryEntity.Builder entryBuilder = builder.from(entityRoom, serviceZone, entryService)
                        .withName(cursor.getString(cursor.getColumnIndex("name")))
                        .withType(cursor.getString(cursor.getColumnIndex("entityType")))
                        .withSerialNumber(cursor.getString(cursor.getColumnIndex("serialNumber")))
                        .withIpAddress(cursor.getString(cursor.getColumnIndex("IP")))
                        .withMotionEventEnabled(cursor.getInt(cursor.getColumnIndex("motionEvent")) != 0)
                        .withNoiseEventEnabled(cursor.getInt(cursor.getColumnIndex("noiseEvent")) != 0)
                        .withTamperEventEnabled(cursor.getInt(cursor.getColumnIndex("tamperEvent")) != 0)
                        .withButtonConfiguration(cursor.getString(cursor.getColumnIndex("buttonConfiguration")));

                // Chime, authentication and partner columns exist only from schema version 41 on.
                if (mVersion >= 41) {
                    entryBuilder.withDefaultChimeId(cursor.getString(cursor.getColumnIndex("chime")));
                    entryBuilder.withAuthentication(cursor.getString(cursor.getColumnIndex("authentication")));
                    entryBuilder.withPartner(cursor.getString(cursor.getColumnIndex("partner")));
                }

                entities.add(entryBuilder.build());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
            entities.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entities;
    }

    /**
     * Returns column 0 of each row, skipping nulls. An error empties the list.
     */
    public List<String> zonesWhichHaveServicesWithStereoSettings() {
        List<String> rooms = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.zonesWhichHaveServicesWithStereoSettings();

            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery(query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String zone = cursor.getString(0);
                    if (zone != null) {
                        rooms.add(zone);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                rooms.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return rooms;
    }

    /**
     * Keeps only the rows whose column 2 equals 1. Each one becomes a Service built from the
     * component in column 1, with the name from column 0 as its alias and the given zone.
     */
    public List<Service> stereoServicesForRoom(final String zone) {
        List<Service> services = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.stereoServicesForRoom(zone);

            // The try-with-resources closes the cursor even when the loop throws.
            try (Cursor cursor = mDatabase.rawQuery(query, null)) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    boolean hasVolumeStereo = cursor.getInt(2) == 1;

                    if (hasVolumeStereo) {

                        String serviceName = cursor.getString(0);
                        String component = cursor.getString(1);

                        Service service = new Service(component);
                        service.alias = serviceName;
                        service.zone = zone;

                        services.add(service);
                    }

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Performing Query: " + e);
                services.clear();
            }
        }

        return services;
    }

    /**
     * Returns the remote for a component from the first matching row only, or null when there is
     * no row, no database or an error. The given component becomes the remote's id here, while
     * getRemotes uses each row's uid column instead.
     */
    public Remote getRemote(String component) {

        Remote remote = null;

        if (mDatabase != null) {

            String query = mStatements.getRemotes(component);

            try (Cursor cursor = mDatabase.rawQuery(query, null)) {
                // moveToFirst returns false for an empty result, so no row means no remote.
                if (cursor.moveToFirst()) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String buttonConfigurationString = cursor.getString(cursor.getColumnIndex("buttonConfiguration"));

                    remote = new Remote(component, name, Remote.buildButtons(buttonConfigurationString));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error performing Query: " + e);
            }
        }

        return remote;
    }

    /**
     * Builds one Remote for each row, with the uid, name and buttons parsed from the button
     * configuration string. A null filter selects every remote, and an error empties the list.
     */
    @Override
    public List<Remote> getRemotes() {

        List<Remote> remotes = new ArrayList<>();

        if (mDatabase != null) {

            String query = mStatements.getRemotes(null);

            try (Cursor cursor = mDatabase.rawQuery(query, null)) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String buttonConfigurationString = cursor.getString(cursor.getColumnIndex("buttonConfiguration"));

                    Remote remote = new Remote(uid, name, Remote.buildButtons(buttonConfigurationString));

                    remotes.add(remote);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error performing Query: " + e);
                remotes.clear();
            }
        }

        return remotes;
    }

    /**
     * Returns the cached version once it is above 0. Otherwise it reads the first column of the
     * version query. Any failure, including a missing database or an empty result, returns 1. The
     * constructor calls this before mVersion is set, so that first call always queries.
     */
    public int getVersion() {
        if (mVersion > 0) {
            // Don't fetch the database each time.
            return mVersion;
        }

        int version = 1;
        Cursor cursor = null;

        try {
            String query = SavantQueries.version();
            cursor = mDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            version = cursor.getInt(0);
        } catch (Exception e) {
            Log.e(TAG, "Error Performing Query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return version;
    }

    /**
     * Stores the permissions in the base class and also passes non-null permissions to the
     * statement builder, so that queries built later can use them.
     */
    @Override
    public void setPermissions(SavantPermissions permissions) {
        super.setPermissions(permissions);
        if (permissions != null && mStatements != null) {
            mStatements.setPermissions(permissions);
        }
    }

    /**
     * The tiling layout differs from the default one: brand is at 7, discrete volume at 8, and AV
     * I/O type, connector and output type at 9 to 11. None of these reads depend on the schema
     * version, and hidden and serviceAlias are not set here.
     */
    private Service createTilingServiceFromCursor(final Cursor cursor) {
        Service service = new Service();

        service.zone = cursor.getString(0);
        service.component = cursor.getString(1);
        service.logicalComponent = cursor.getString(2);
        service.variantID = cursor.getString(3);
        service.serviceID = cursor.getString(4);
        service.alias = getLocalizedString(cursor.getString(5));

        String capabilities = cursor.getString(6);

        if (capabilities != null) {
            String[] values = capabilities.split(",");
            if (values.length > 0) {
                service.capabilities = Arrays.asList(values);
            }
        }

        service.brand = cursor.getString(7);
        service.hasDiscreteVolume = cursor.getInt(8) == 1;
        service.avioType = Service.getAvioTypeForString(cursor.getString(9));
        service.setConnectorId(cursor.getString(10));
        service.outputType = Service.getOutputTypeForString(cursor.getString(11));

        return service;
    }

    /**
     * Maps the default services layout: identity and alias in columns 0 to 5, capabilities in 6,
     * type, connector and output in 7 to 9, then fields that depend on the schema version. Each of
     * those is read in its own try block, so a missing column leaves only that field at its
     * default.
     */
    private Service createDefaultServiceFromCursor(final Cursor cursor) {
        Service service = new Service();

        service.zone = cursor.getString(0);
        service.component = cursor.getString(1);
        service.logicalComponent = cursor.getString(2);
        service.variantID = cursor.getString(3);
        service.serviceID = cursor.getString(4);
        service.alias = getLocalizedString(cursor.getString(5));

        String capabilities = cursor.getString(6);

        if (capabilities != null) {
            String[] values = capabilities.split(",");
            if (values.length > 0) {
                service.capabilities = Arrays.asList(values);
            }
        }

        service.avioType = Service.getAvioTypeForString(cursor.getString(7));
        service.setConnectorId(cursor.getString(8));
        service.outputType = Service.getOutputTypeForString(cursor.getString(9));

        // A stored 0 marks the service hidden. Unlike the zones reader, this layout has hasZones
        // at column 11, which moves discrete volume, alias, brand and component id one column
        // further.
        if (mVersion >= 2) {
            try {
                service.hidden = cursor.getInt(10) == 0;
            } catch (Exception e) {
                // If we cant aquire a value, just go on with our lives.
            }
        }

        if (mVersion >= 3) {
            try {
                service.hasZones = cursor.getInt(11) == 1;
            } catch (Exception e) {
                // If we cant aquire a value, just go on with our lives.
            }
        }

        if (mVersion >= 4) {
            try {
                service.hasDiscreteVolume = cursor.getInt(12) == 1;
            } catch (Exception e) {
                // If we cant aquire a value, just go on with our lives.
            }
        }

        // A null or empty service alias falls back to the localized alias, and schemas before
        // version 10 always use the localized alias.
        if (mVersion >= 10) {
            try {
                String serviceAlias = cursor.getString(13);
                service.serviceAlias = TextUtils.isEmpty(serviceAlias) ? service.alias : serviceAlias;
            } catch (Exception e) {
                // If we cant aquire a value, just go on with our lives.
            }
        } else {
            service.serviceAlias = service.alias;
        }

        if (mVersion >= 16) {
            try {
                service.brand = cursor.getString(14);
                service.edmComponentID = cursor.getString(15);
            } catch (Exception e) {
                // If we cant acquire a value, just move on
            }
        }

        return service;
    }

}
