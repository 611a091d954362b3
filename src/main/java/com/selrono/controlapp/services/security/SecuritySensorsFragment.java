/*
 * A screen listing the security sensors of the connected service, with a room spinner and a
 * summary view whose sections act as status filters. onSecurityServiceUpdated rebuilds the spinner
 * with an "all" entry first and creates a new SensorAdopter. Spinner selections and section taps
 * call setFilters on that adapter. The room name and status filter survive recreation through the
 * saved instance state, and the room is restored once the next service update fills the spinner.
 * onSensorsUpdated applies the filters again and refreshes the visible rows whose sensors changed.
 */
package com.selrono.controlapp.services.security;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main security fragment. Used to display a summary of the
 * currently known state of the connected security service and to provide the bypass buttons
 */
public class SecuritySensorsFragment extends SecurityContentFragment {
    private static final String ROOM_KEY = "room";
    private static final String STATUS_KEY = "status";

    private ListView mSensorList;
    private SensorAdopter mSensorAdopter;

    private Spinner mRoomSpinner;
    private SecuritySummaryView mSummary;

    /**
     * Name of the selected room as returned by getRoomFilter; null means all rooms.
     */
    private String mSelectedRoomID;

    /**
     * -1 means no status filter; any other value comes from a summary section or from
     * setFilterOptions.
     */
    private int mStatusFilter = -1;


    public SecuritySensorsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_security_status, container, false);
        if (rootView == null) {
            return null;
        }

        mRoomSpinner = rootView.findViewById(R.id.spinSecurityRoomFilter);
        mRoomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A selection made before the first service update, when there is no adapter yet,
                // neither updates mSelectedRoomID nor filters anything.
                if (mSensorAdopter != null) {
                    mSelectedRoomID = getRoomFilter();
                    mSensorAdopter.setFilters(mSelectedRoomID, getStatusFilter());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        mSummary = rootView.findViewById(com.selrono.controlapp.pro.R.id.summaryView);
        mSummary.setSectionVisibility(true, true, true, true, true);
        mSummary.setListener(new SecuritySummaryView.Listener() {
            @Override
            public void onSectionSelected(int status) {
                mStatusFilter = status;
                if (mSensorAdopter != null) {
                    mSensorAdopter.setFilters(getRoomFilter(), getStatusFilter());
                }
            }
        });

        // Restored values are not applied here; the room is matched in the spinner during
        // onSecurityServiceUpdated, and the status is read when the adapter is built.
        if (savedInstanceState != null) {
            // Grab the selected room
            mSelectedRoomID = savedInstanceState.getString(ROOM_KEY);

            // Grab the selected status
            mStatusFilter = savedInstanceState.getInt(STATUS_KEY, -1);
        }

        mSensorList = rootView.findViewById(R.id.sensorList);
        // Color.alpha(0) is 0, a fully transparent color, so pressed rows show no selector
        // highlight.
        mSensorList.setSelector(new ColorDrawable(Color.alpha(0)));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save any selected room
        if (mSelectedRoomID != null) {
            // The key is written only when a room is selected; on restore, a missing key reads
            // back as null, meaning all rooms.
            outState.putString(ROOM_KEY, mSelectedRoomID);
        }

        // Save any status selections
        if (mStatusFilter > -1) {
            // Written only when a status filter is active; on restore, a missing key falls back to
            // the -1 default.
            outState.putInt(STATUS_KEY, mStatusFilter);
        }
    }

    /**
     * The information about the connected security service has changed.
     *
     * @param service The security service that has been changed
     * @param entities List of of SecurityEntity instances for the selected security service
     * @param sensors List of sensors that have been created to track the state of the
     *                zones/sensors/whatever in the connected security system
     */
    @Override
    public void onSecurityServiceUpdated(Service service, List<SavantEntities.SecurityEntity> entities, List<SecuritySensor> sensors) {
        super.onSecurityServiceUpdated(service, entities, sensors);

        SavantData savantData = Savant.control.getData();
        if (service != null && savantData != null) {
            SecurityGothamSpinnerAdapter<Room> adapter = new SecurityGothamSpinnerAdapter<>(getActivity());
            // The "all" entry sits at position 0, which getRoomFilter treats as no room filter.
            adapter.add(new Room(getString(R.string.all)));

            List<Room> rooms = savantData.getRoomsWhichHaveZones(service);
            // When the service has no rooms with zones, the spinner gets no adapter at all, even
            // though the "all" entry was created.
            if (rooms != null && rooms.size() > 0) {
                adapter.addAll(rooms);
                mRoomSpinner.setAdapter(adapter);

                // Fix up the selected room
                if (mSelectedRoomID != null) {
                    String roomName = null;
                    // Starts at 1 to skip the "all" entry; with rooms [Kitchen, Den] and a saved
                    // name of Den, the spinner is set to position 2.
                    int index = 1;
                    for (Room currRoom : rooms) {
                        roomName = currRoom.name;
                        if (roomName != null) {
                            if (roomName.equals(mSelectedRoomID)) {
                                mRoomSpinner.setSelection(index);
                                break;
                            }

                            ++index;
                        }
                    }
                }
            }
            else {
                mRoomSpinner.setAdapter(null);
            }
        }
        else {
            mRoomSpinner.setAdapter(null);
        }

        if (sensors != null) {
            // A fresh adapter is built on each service update, using the spinner selection and
            // status filter current at that moment.
            mSensorAdopter = new SensorAdopter(sensors, service, getRoomFilter(), getStatusFilter());
        }
        else {
            mSensorAdopter = null;
        }
        // A null adapter empties the list when there are no sensors.
        mSensorList.setAdapter(mSensorAdopter);
    }

    /**
     * An evaluation has been performed on the security service. Update the relevant summaries.
     *
     * @param totalReady The total number of ready sensors
     * @param totalTrouble The total number of sensors in the trouble state
     * @param totalCritical The total number of sensors in the critical state
     * @param totalUnknown The total number of sensors in the unknown state
     */
    @Override
    public void onSummaryUpdate(int totalReady, int totalTrouble, int totalCritical, int totalUnknown) {
        super.onSummaryUpdate(totalReady, totalTrouble, totalCritical, totalUnknown);

        mSummary.setReadyCount(totalReady);
        mSummary.setTroubleCount(totalTrouble);
        mSummary.setCriticalCount(totalCritical);
        mSummary.setUnknownCount(totalUnknown);
    }

    @Override
    public void setFilterOptions(Room room, int status) {
        // The room is matched by equals against the spinner's items; a changed selection reaches
        // the adapter through the spinner listener, while a new status is only stored and takes
        // effect the next time filters are applied.
        super.setFilterOptions(room, status);

        if (room != null) {
            if (mRoomSpinner != null) {
                SpinnerAdapter adapter = mRoomSpinner.getAdapter();
                if (adapter != null) {
                    for (int ii = 0; ii < adapter.getCount(); ii++) {
                        Room currRoom = (Room) adapter.getItem(ii);
                        if (currRoom != null && currRoom.equals(room)) {
                            mRoomSpinner.setSelection(ii);
                            break;
                        }
                    }
                }
            }
        }

        if (status > -1) {
            mStatusFilter = status;
        }
    }

    /**
     * A set of sensors has been updated.
     *
     * @param sensors The set of sensors that has been updated
     */
    @Override
    public void onSensorsUpdated(Set<SecuritySensor> sensors) {
        // Filters are applied again first, because changed statuses can move sensors into or out
        // of the current status filter.
        if (mSensorAdopter != null) {
            mSensorAdopter.setFilters(getRoomFilter(), getStatusFilter());
        }

        if (mSensorList != null && sensors != null && sensors.size() > 0) {
            // Only rows currently attached to the list are refreshed; rows scrolled out of view
            // pick up the new state when getView binds them again.
            int childCount = mSensorList.getChildCount();
            if (childCount > 0) {
                SecuritySensorRowView currView;
                for (int ii = 0; ii < childCount; ++ii) {
                    View currChild = mSensorList.getChildAt(ii);
                    if (currChild instanceof SecuritySensorRowView) {
                        currView = (SecuritySensorRowView) currChild;
                        if (sensors.contains(currView.getSensor())) {
                            currView.refreshViews();
                        }
                    }
                }
            }
        }
    }

    private int getStatusFilter() {
        return mStatusFilter;
    }

    private String getRoomFilter() {
        String room = null;

        // Position 0 (the "all" entry) and no selection both give a null room filter.
        if (mRoomSpinner.getSelectedItemPosition() > 0) {
            Room newRoom = (Room) mRoomSpinner.getSelectedItem();
            if (newRoom != null) {
                room = newRoom.name;
            }
        }

        return room;
    }

    /**
     * The adopter that allows us to use ListViews for our sensor lists.
     */
    protected class SensorAdopter extends BaseAdapter implements SecuritySensorRowView.BypassListener {
        private static final boolean DEBUG_MANY_ROWS = false;

        private Service mService;

        private String mRoomFilter;
        private int mInnerStatusFilter = -1;

        /**
         * mAllSensors is this adapter's own list but holds the same sensor objects, so state
         * updates made to those sensors show up here.
         */
        private List<SecuritySensor> mFilteredSensors = new ArrayList<SecuritySensor>();
        private List<SecuritySensor> mAllSensors = new ArrayList<SecuritySensor>();

        SensorAdopter(List<SecuritySensor> sensors, Service service, String roomFilter, int statusFilter) {
            mService = service;

            if (sensors != null) {
                mAllSensors.addAll(sensors);
            }

            mRoomFilter = roomFilter;
            mInnerStatusFilter = statusFilter;
            applyFilters();
        }

        public void setFilters(String roomID, int status) {
            mRoomFilter = roomID;
            mInnerStatusFilter = status;
            applyFilters();
            notifyDataSetChanged();
        }

        /**
         * Filtering runs in two stages. First, a room filter keeps the sensors whose entity
         * identifier appears among the service's entities in that room; this yields nothing if the
         * Savant data is unavailable. Then a status of -1 or less, or 1001, keeps every remaining
         * sensor, while any other status keeps only the sensors whose status matches exactly. For
         * example, a filter of 1 keeps only the sensors that the row view shows with the trouble
         * icon.
         */
        private void applyFilters() {
            mFilteredSensors.clear();

            List<SecuritySensor> allSensors = new ArrayList<SecuritySensor>();

            if (mRoomFilter != null) {
                SavantData savantData = Savant.control.getData();
                if (savantData != null) {
                    List<SavantEntities.Entity> entities = savantData.getEntities(new Room(mRoomFilter), null, mService);
                    Set<Integer> identifiers = new HashSet<Integer>();
                    for (SavantEntities.Entity currEntity : entities) {
                        identifiers.add(currEntity.identifier);
                    }

                    SavantEntities.Entity currEntity = null;
                    for (SecuritySensor currSensor : mAllSensors) {
                        currEntity = currSensor.entity;
                        if (currEntity != null) {
                            if (identifiers.contains(currEntity.identifier)) {
                                allSensors.add(currSensor);
                            }
                        }
                    }
                }
            }
            else {
                allSensors.addAll(mAllSensors);
            }

            if (allSensors.size() > 0) {
                if (mInnerStatusFilter <= -1 || mInnerStatusFilter == 1001) {
                    mFilteredSensors.addAll(allSensors);
                }
                else {
                    for (SecuritySensor currSensor : allSensors) {
                        if (currSensor.status == mInnerStatusFilter) {
                            mFilteredSensors.add(currSensor);
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mFilteredSensors.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilteredSensors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecuritySensorRowView result = null;

            // Recycled rows are reused as they are; only newly created rows are registered with
            // this adapter as their bypass listener.
            if (convertView instanceof SecuritySensorRowView) {
                result = (SecuritySensorRowView) convertView;
            }

            if (result == null) {
                result = new SecuritySensorRowView(parent.getContext());
                result.setBypassListener(this);
            }

            result.setSensor(mFilteredSensors.get(position));

            return result;
        }

        @Override
        public void onBypassClick(SecuritySensor sensor) {
            // The request sent depends on the current flag: event 28 when bypass is on, event 27
            // when it is off. The row only changes once a state update sets bypassOn and the row
            // is refreshed.
            if (sensor != null && sensor.entity != null) {
                if (sensor.bypassOn) {
                    SavantMessages.ServiceRequest request = sensor.entity.requestForEvent(28, null);
                    if (request != null) {
                        Savant.control.sendMessage(request);
                    }
                }
                else {
                    SavantMessages.ServiceRequest request = sensor.entity.requestForEvent(27, null);
                    if (request != null) {
                        Savant.control.sendMessage(request);
                    }
                }
            }
        }
    }
}
