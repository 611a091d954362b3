/*
 * Keeps the in-memory catalogue of configured and network-discovered EDMComponent objects for the
 * current home, and keeps their live device state up to date. Bus events trigger refreshes. The
 * configured list comes from one of three sources chosen by mode, and the discovered list comes
 * from a home discovery request. Each result replaces the lookup maps wholesale and is
 * re-announced on the bus. getStates derives the state keys wanted for both maps;
 * onContentStateUpdate accepts only keys from the last derived set, writes each value onto the
 * matching component and posts a change event.
 */
package com.selrono.config;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.config.components.EmergentComponent;
import com.selrono.control.events.edm.EDMComponentsUpdateEvent;
import com.selrono.control.events.edm.EDMDiscoveredComponentsUpdateEvent;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.global.DeviceStateUpdateEvent;
import com.selrono.control.events.states.global.LastConfiguredDeviceUpdateEvent;
import com.selrono.control.events.states.global.LastUnConfiguredDeviceUpdateEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.discovery.SavantHome;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Acts as a content state provider: after every list update it re-registers itself through
 * Savant.states.addContentStates so the state keys it asks for follow the current components.
 */
public class SavantConfig extends BaseSavantComponent implements StateManager.ContentStateProvider {

    private static final String TAG = "SavantConfig";

    private SavantDataComponentFetcher savantDataComponentFetcher;
    private DemoComponentFetcher demoComponentFetcher;

    /**
     * Both configured maps are replaced, never edited, by updateComponents, so a reader sees
     * either the old maps or the new ones.
     */
    private Map<String, EDMComponent> mComponentByDiscoveryId;
    private Map<String, EDMComponent> mComponentById;
    /**
     * Reused set: getStates clears and refills it, and onContentStateUpdate uses it as the filter
     * for incoming keys.
     */
    private Set<String> mComponentStates = new HashSet<>();

    /**
     * Keyed by discovery id, not by component id.
     */
    private Map<String, EDMComponent> mDiscoveredComponentsById = new HashMap<>();

    public SavantConfig() {
        mComponentByDiscoveryId = new HashMap<>();
        mComponentById = new HashMap<>();
    }

    /**
     * A ready home refreshes both the configured and the discovered lists.
     */
    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        refreshConfiguredList();
        refreshUnConfiguredList();
    }

    @Subscribe
    public void onLastUnConfiguredDeviceUpdate(LastUnConfiguredDeviceUpdateEvent event) {
        refreshUnConfiguredList();
    }

    @Subscribe
    public void onLastConfiguredDeviceUpdate(LastConfiguredDeviceUpdateEvent event) {
        refreshConfiguredList();
    }

    /**
     * Returns a fresh list on each call, so getStates and addOrUpdateComponent can append to it
     * without touching the map.
     */
    public ArrayList<EDMComponent> getComponents() {
        return new ArrayList<>(mComponentById.values());
    }

    /**
     * A discovered component wins over a configured one with the same discovery id.
     */
    public EDMComponent getComponentByDiscoveryId(String discoveryId) {
        EDMComponent component = mDiscoveredComponentsById.get(discoveryId);
        return component != null ? component : mComponentByDiscoveryId.get(discoveryId);
    }

    public EDMComponent getComponentById(String id) {
        return mComponentById.get(id);
    }

    @Override
    public Set<String> getStates() {
        mComponentStates.clear();

        List<EDMComponent> components = getComponents();
        // Discovered components are added too, so their keys are also requested.
        components.addAll(mDiscoveredComponentsById.values());

        for (EDMComponent component : components) {
            // A pair-state key is added only for type-1 components whose manufacturer passes
            // ComponentFactory.isSonosDevice. It is keyed by discovery id, e.g. "d1.PairState".
            if (component.componentType == 1 && ComponentFactory.isSonosDevice(component)) {
                mComponentStates.add(component.getDiscoveryId() + ".PairState");
            }

            // A component with id "abc" yields three keys, for example
            // "global.devicestate.abc.connected". Components with an empty id get none.
            if (!TextUtils.isEmpty(component.id)) {
                mComponentStates.add("global.devicestate." + component.id + ".connected");
                mComponentStates.add("global.devicestate." + component.id + ".batteryLevel");
                mComponentStates.add("global.devicestate." + component.id + ".unauthorized");
            }
        }

        return mComponentStates;
    }

    @Subscribe
    public void onContentStateUpdate(ContentStateEvent event) {
        // Keys not produced by the last getStates call are ignored.
        if (mComponentStates.contains(event.state)) {
            // "global.devicestate.abc.batteryLevel" splits into
            // ["global","devicestate","abc","batteryLevel"], giving id "abc" at index 2 and the
            // field name as the last part.
            String[] states = event.state.split("\\.");

            final String state = states[states.length - 1];
            if (state == null) return;

            switch (state) {
                case "connected": {
                    EDMComponent component = mComponentById.get(states[2]);
                    if (component != null) {
                        // connectedState: 0 unknown, 1 disconnected, 2 connected
                        if (component.connectedState == 0 ||
                                (component.connectedState == 2 && !event.getBoolValue()) ||
                                (component.connectedState == 1 && event.getBoolValue())) {
                            component.connectedState = event.getBoolValue() ? 2 : 1;
                            // The second argument tags the changed field: 0 for connection, 1 for
                            // battery, 2 for authorization.
                            Savant.bus.post(new DeviceStateUpdateEvent(component, 0));
                        }
                    }
                    return;

                }
                case "batteryLevel": {
                    EDMComponent component = mComponentById.get(states[2]);
                    if (component != null && component.batteryLevel != event.getIntValue()) {
                        component.batteryLevel = event.getIntValue();
                        Savant.bus.post(new DeviceStateUpdateEvent(component, 1));
                    }
                    return;
                }
                case "unauthorized": {
                    EDMComponent component = mComponentById.get(states[2]);
                    if (component != null && component.unauthorized != event.getBoolValue()) {
                        component.unauthorized = event.getBoolValue();
                        Savant.bus.post(new DeviceStateUpdateEvent(component, 2));
                    }
                    return;
                }
                // "d1.PairState" gives discovery id "d1", so a discovered component is checked
                // before a configured one. The pair type is stored without posting any event.
                case "PairState": {
                    EDMComponent component = getComponentByDiscoveryId(states[0]);
                    if (component != null) {
                        EmergentComponent emergentComponent = (EmergentComponent) component;
                        emergentComponent.sonosPairType = event.getStringValue();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Demo mode takes priority, then the REST request when the current home isMid and IP control
     * is on. Every other case, including a null home, reads from SavantData.
     */
    private void refreshConfiguredList() {
        final SavantHome currentHome = Savant.control.getCurrentHome();
        if (Savant.control.isDemoMode()) {
            fetchDemoComponents();

        } else if (currentHome != null &&
                currentHome.isMid() &&
                Savant.control.isIPControlEnabled()) {

            fetchRestComponents();
        } else {
            fetchSavantDataComponents();
        }
    }

    /**
     * Matches ids case-insensitively and replaces the entry in place. Otherwise it appends the
     * component at the end, because by then the iterator has passed every element. A null
     * component or an empty id is ignored. The whole list is then rebuilt through
     * updateComponents.
     */
    public void addOrUpdateComponent(EDMComponent component) {
        if (component == null || TextUtils.isEmpty(component.id)) return;

        List<EDMComponent> components = getComponents();

        boolean found = false;
        ListIterator<EDMComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equalsIgnoreCase(component.id)) {
                iterator.set(component);
                found = true;
                break;
            }
        }

        if (!found) iterator.add(component);

        updateComponents(components);
    }

    private void updateComponents(List<EDMComponent> components) {
        Map<Room, List<EDMComponent>> filteredComponentsByRoom = new HashMap<>();
        List<EDMComponent> filteredComponentsByZone = new ArrayList<>();
        Map<String, EDMComponent> componentByDiscoveryId = new HashMap<>();
        Map<String, EDMComponent> componentById = new HashMap<>();

        ListIterator<EDMComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            EDMComponent component = iterator.next();

            // Components whose deviceClass is "Remote" (any case) are removed from the list
            // itself, so the posted event never contains them.
            if ("Remote".equalsIgnoreCase(component.deviceClass)) {
                iterator.remove();
                continue;
            }

            for (Room room : component.rooms) {
                if (room.zoneType == 2) {
                    filteredComponentsByZone.add(component);
                } else {
                    ArrayList<EDMComponent> roomComponents = (ArrayList) filteredComponentsByRoom.get(room);
                    if (roomComponents == null) {
                        roomComponents = new ArrayList<>();
                        filteredComponentsByRoom.put(room, roomComponents);
                    }
                    roomComponents.add(component);
                }
            }
            // When two components share a discovery id or an id, the later one in the list wins.
            componentByDiscoveryId.put(component.getDiscoveryId(), component);
            componentById.put(component.id, component);
        }

        // The maps are swapped only after the loop, so lookups never see a half-built map.
        mComponentByDiscoveryId = componentByDiscoveryId;
        mComponentById = componentById;

        // Registers again before posting, so state keys for new components are requested when
        // listeners learn of them.
        Savant.states.addContentStates(this);
        Savant.bus.post(new EDMComponentsUpdateEvent(components));
    }

    private void refreshUnConfiguredList() {
        // Discovery runs only with IP control on, on the local network and outside demo mode. A
        // home that exists but is not isMid stops it, while a null home lets it proceed.
        if (Savant.control.isIPControlEnabled()
                && Savant.control.isLocalNetwork() && !Savant.control.isDemoMode()) {
            SavantHome home = Savant.control.getCurrentHome();
            if (home != null && !home.isMid()) return;
        } else {
            return;
        }

        // Captured for the elapsed-time log lines in both callbacks.
        final long startTime = System.currentTimeMillis();

        ResourceRequest.RequestArrayCallback requestArrayCallback = new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d(TAG, "refreshUnConfiguredList success, time taken=" + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

                final ArrayList<EDMComponent> components = EDMComponent.parseComponents(jsonArray);

                Map<String, EDMComponent> componentByDiscoveryId = new HashMap<>();
                for (EDMComponent component : components) {
                    componentByDiscoveryId.put(component.getDiscoveryId(), component);
                }

                // Only a success replaces the discovered map; a failure is just logged and the
                // previous map stays.
                mDiscoveredComponentsById = componentByDiscoveryId;

                Savant.states.addContentStates(SavantConfig.this);
                Savant.bus.post(new EDMDiscoveredComponentsUpdateEvent(components));
            }

            @Override
            public void onFailure(int status, String responseString) {
                Log.e(TAG, "Failed to refresh discovered components: " + responseString
                        + " , time taken=" + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            }
        };

        final HomeRequest resourceRequest = new HomeRequest();
        resourceRequest.discoverComponents(requestArrayCallback);
    }

    /**
     * Same timing and failure handling as discovery: on failure the configured maps keep their
     * last contents.
     */
    private void fetchRestComponents() {
        final long startTime = System.currentTimeMillis();

        final ResourceRequest.RequestArrayCallback requestArrayCallback = new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d(TAG, "refreshConfiguredList success, time taken=" + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
                updateComponents(EDMComponent.parseComponents(jsonArray));
            }

            @Override
            public void onFailure(int status, String responseString) {
                Log.e(TAG, "Failed to refresh configured components: " + responseString
                        + ", time taken=" + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            }
        };

        final HomeRequest resourceRequest = new HomeRequest();
        resourceRequest.getComponents(requestArrayCallback);
    }

    private void fetchDemoComponents() {
        // Cancelling the earlier task means its onPostExecute does not run, because AsyncTask
        // calls onCancelled instead. An older result therefore cannot overwrite a newer one.
        if (demoComponentFetcher != null) {
            demoComponentFetcher.cancel(true);
        }

        demoComponentFetcher = new DemoComponentFetcher();
        demoComponentFetcher.execute();
    }

    private void fetchSavantDataComponents() {
        // Same cancel-then-restart pattern as the demo fetcher.
        if (savantDataComponentFetcher != null) {
            savantDataComponentFetcher.cancel(true);
        }

        savantDataComponentFetcher = new SavantDataComponentFetcher();
        savantDataComponentFetcher.execute();
    }

    private class SavantDataComponentFetcher extends AsyncTask<Void, List<EDMComponent>, List<EDMComponent>> {

        @Override
        protected List<EDMComponent> doInBackground(Void[] params) {
            SavantData data = Savant.control.getData();
            // With no data, an empty list is returned, which clears the configured maps once it is
            // applied.
            if (data == null) return new ArrayList<>();

            return data.getEDMComponents();
        }

        @Override
        protected void onPostExecute(List<EDMComponent> components) {
            // Runs on the main thread, so map updates and bus posts happen there.
            updateComponents(components);
        }
    }

    private class DemoComponentFetcher extends AsyncTask<Void, ArrayList<EDMComponent>, ArrayList<EDMComponent>> {

        @Override
        protected ArrayList<EDMComponent> doInBackground(Void[] params) {
            // Demo components come from Savant.context rather than from the home.
            return Savant.context.getDemoComponents();
        }

        @Override
        protected void onPostExecute(ArrayList<EDMComponent> components) {
            updateComponents(components);
        }
    }
}
