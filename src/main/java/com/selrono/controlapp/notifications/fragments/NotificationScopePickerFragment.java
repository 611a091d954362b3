/*
 * Lets the user pick which rooms, HVAC zones, door stations or cameras a notification trigger
 * covers, using a multi-select list built on GenericListFragment. newInstance seeds the list from
 * the trigger's current selection and picks a title. loadData collects the full set of candidates
 * for the trigger's type on a background AsyncTask and hands it to onResultUpdate. onSelectedItems
 * writes the choice back into the trigger and passes it to the host's next step. The trigger
 * travels under the "trigger_model_object" argument, and an empty selection set on it stands for
 * every candidate, a rule that getPreCheckedItems and onSelectedItems both follow.
 */
package com.selrono.controlapp.notifications.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.utilities.TriggerUtils;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.controlapp.view.selection.StringItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NotificationScopePickerFragment extends GenericListFragment<StringItem> {
    /**
     * Held so onPause can cancel it and so loadData does not start a second load while one is
     * running.
     */
    private AsyncTask<String, Void, List<StringItem>> mZonesLoader;

    /**
     * Turns the stored set that fits the trigger's type into items whose id and title are the same
     * string. Zones are used for climate-like triggers, aliases for door entry and cameras, and
     * rooms for everything else. A missing trigger gives an empty list under the choose_rooms
     * title, and the bundle is passed on unchanged.
     */
    public static Fragment newInstance(Context context, Bundle bundle) {
        ArrayList<StringItem> items = new ArrayList<>();
        int titleID = R.string.choose_rooms;
        SavantTrigger trigger = bundle.getParcelable("trigger_model_object");

        if(trigger != null) {
            if(TriggerUtils.isClimateLikeTrigger(trigger)) {
                for (String id : trigger.zones) {
                    items.add(new StringItem(id, id));
                }
                titleID = R.string.choose_rooms;
            } else if("doorEntry".equals(trigger.type)) {
                for (String id : trigger.aliases ) {
                    items.add(new StringItem(id, id));
                }
                titleID = R.string.choose_door_station;
            } else if("securityCamera".equals(trigger.type)) {
                for (String id : trigger.aliases ) {
                    items.add(new StringItem(id, id));
                }
                titleID = R.string.choose_cameras;
            } else {
                for (String id : trigger.rooms) {
                    items.add(new StringItem(id, id));
                }
                titleID = R.string.choose_rooms;
            }
        }


        return GenericListFragment.newInstance(context, NotificationScopePickerFragment.class,
                items,  true, context.getString(titleID), 0, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mZonesLoader != null) {
            // cancel(true) also interrupts the worker thread. A cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so a late result never reaches onResultUpdate.
            mZonesLoader.cancel(true);
        }
    }

    @Override
    protected boolean displayLoader() {
        return false;
    }

    @Override
    protected String getPrimaryButtonLabel() {
        return getString(R.string.done);
    }

    @Override
    protected ArrayList<StringItem> getPreCheckedItems(ArrayList<StringItem> checkedItems) {
        SavantTrigger trigger = null;
        if(getArguments() != null) {
            trigger = getArguments().getParcelable("trigger_model_object");
        }
        if(trigger != null) {
            if (TriggerUtils.isClimateLikeTrigger(trigger)) {
                if (trigger.zones.isEmpty()) {
                    return getList();
                }
            } else if("doorEntry".equals(trigger.type)
                    || "securityCamera".equals(trigger.type)) {
                if (trigger.aliases.isEmpty()) {
                    return getList();
                }
            } else {
                if (trigger.rooms.isEmpty()) {
                    return getList();
                }
            }

        }
        return super.getPreCheckedItems(checkedItems);
    }

    @Override
    protected void onSelectedItems(List<StringItem> selection) {
        // Does nothing without a Navigable host or a trigger in the arguments.
        if (!(getActivity() instanceof Navigable)) return;
        SavantTrigger trigger = null;
        if(getArguments() != null) {
            trigger = getArguments().getParcelable("trigger_model_object");
        }
        if(trigger != null) {
            // All four collections are reset whatever the type, so switching scope leaves no
            // entries from another kind.
            trigger.zones = new HashSet<>();
            trigger.rooms = new HashSet<>();
            trigger.components = new HashMap<>();
            trigger.aliases = new HashSet<>();

            // Choosing every row stores an empty set, the form getPreCheckedItems reads as all.
            // Example: with 3 rooms listed, checking 3 leaves rooms empty, and checking 2 stores
            // those 2 ids.
            if (selection.size() != getList().size()) {
                if(TriggerUtils.isClimateLikeTrigger(trigger)) {
                    for (StringItem item : selection) {
                        trigger.zones.add(item.id);
                    }
                } else if("doorEntry".equals(trigger.type)
                        || "securityCamera".equals(trigger.type)) {
                    for (StringItem item : selection) {
                        // Aliases take the title while zones and rooms take the id; for the items
                        // built in this class the two are the same string.
                        trigger.aliases.add(item.title);
                    }
                } else {
                    for (StringItem item : selection) {
                        trigger.rooms.add(item.id);
                    }
                }
            }

            // The changed trigger is sent in a new bundle under the same key that the other steps
            // read.
            Bundle data = new Bundle();
            data.putParcelable("trigger_model_object", trigger);
            ((Navigable) getActivity()).next(data);
        }
    }

    @Override
    protected void loadData(String query) {
        SavantTrigger trigger = null;
        if(getArguments() != null) {
            trigger = getArguments().getParcelable("trigger_model_object");
        }

        if (trigger != null) {
            // A new load starts only when no task exists or the held one is not running. The task
            // object is created only on the first call.
            if (mZonesLoader == null || mZonesLoader.getStatus() != AsyncTask.Status.RUNNING) {
                if (mZonesLoader == null) {
                    mZonesLoader = new AsyncTask<String, Void, List<StringItem>>() {
                        @Override
                        protected List<StringItem> doInBackground(String... params) {
                            List<StringItem> items = new ArrayList<>();
                            // The trigger type passed to execute below.
                            String type = params[0];
                            final SavantData data = Savant.control.getData();

                            // safe guard
                            if (data != null && !isCancelled()) {
                                List<SavantEntities.Entity> entries;
                                List<String> zoneIds;
                                List<SavantEntities.Entity> cameras;

                                switch (type) {
                                    case "doorEntry":
                                        entries = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_ENTRY"));
                                        if(entries != null) {
                                            for(SavantEntities.Entity entry: entries) {
                                                if(entry instanceof SavantEntities.EntryEntity) {
                                                    String name = entry.label;
                                                    items.add(new StringItem(name, name));
                                                }
                                            }
                                        }
                                        break;

                                    case "securityCamera":
                                        cameras = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_SECURITYCAMERA"));
                                        if(cameras != null) {
                                            for (SavantEntities.Entity camera: cameras) {
                                                if(camera instanceof SavantEntities.CameraEntity) {
                                                    String partner = ((SavantEntities.CameraEntity) camera).partner;
                                                    if(partner != null && partner.equals("ring")) {
                                                        String name = camera.label;
                                                        items.add(new StringItem(name, name));
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case "temperature":
                                    case "humidity":
                                        // Zones come from two HVAC services by reusing one Service
                                        // object. The first query must run before its serviceID is
                                        // changed, and the second result is appended to the first.
                                        Service service = Service.fromServiceID("SVC_ENV_HVAC");
                                        zoneIds = data.getZonesForService(service);
                                        service.serviceID = "SVC_ENV_SINGLE_SETPOINT_HVAC";
                                        zoneIds.addAll(data.getZonesForService(service));
                                        for (String id : zoneIds) {
                                            items.add(new StringItem(id, id));
                                        }
                                        break;

                                    case "garage":
                                        // Garage, lighting and lock scopes list rooms that have
                                        // the service and also set the matching room flag, naming
                                        // each item after the room.
                                        Service garageService = new Service();
                                        garageService.serviceID = "SVC_ENV_GARAGE";
                                        List<Room> garageRooms = data.getRoomsWhichHaveService(garageService);
                                        for (Room room : garageRooms) {
                                            if(room.hasGarageDoor) {
                                                String name = room.name;
                                                items.add(new StringItem(name, name));
                                            }
                                        }
                                        break;

                                    case "lighting":
                                        Service lightingService = new Service();
                                        lightingService.serviceID = "SVC_ENV_LIGHTING";
                                        List<Room> lightingRooms = data.getRoomsWhichHaveService(lightingService);
                                        for (Room room : lightingRooms) {
                                            if(room.hasLighting) {
                                                String name = room.name;
                                                items.add(new StringItem(name, name));
                                            }
                                        }
                                        break;

                                    case "doorLock":
                                        Service lockService = new Service();
                                        lockService.serviceID = "SVC_ENV_DOORLOCK";
                                        List<Room> lockRooms = data.getRoomsWhichHaveService(lockService);
                                        for (Room room : lockRooms) {
                                            if(room.hasDoorLock) {
                                                String name = room.name;
                                                items.add(new StringItem(name, name));
                                            }
                                        }
                                        break;

                                    default:
                                        // Any type not matched above, including energy, lists
                                        // every room with hasAV.
                                        for (Room room : data.getAllRooms()) {
                                            if(room.hasAV) {
                                                String name = room.name;
                                                items.add(new StringItem(name, name));
                                            }
                                        }
                                        break;
                                }
                            }
                            return items;
                        }

                        @Override
                        protected void onPostExecute(List<StringItem> items) {
                            // Runs on the main thread and hands the finished list to the base
                            // class.
                            onResultUpdate(items);
                        }
                    };
                }

                // start loading data
                mZonesLoader.execute(trigger.type);
            }
        }

    }
}
