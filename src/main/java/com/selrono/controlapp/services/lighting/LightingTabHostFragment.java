/*
 * Hosts the lighting screen as a tabbed fragment whose tabs depend on the lights in one room.
 * onCreate picks the room (a parcelled override from the arguments, else the app's current room),
 * and getCorrectTabs sorts that room's lighting entities into scene and load types, setting
 * hasScenes and hasLoads. setUpTabs then reads those two flags to add the loads, scenes and rooms
 * tabs in that order, and each tab receives the override room in its arguments. The toolbar shows
 * the room name and sends its left and right buttons to the hosting activity.
 */
package com.selrono.controlapp.services.lighting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTabHost;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantTabHostFragment;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class LightingTabHostFragment extends SavantTabHostFragment implements SavantToolbar.OnToolbarItemClickedListener {
    public static final int LOADER_ID = 15;
    public static final String CURRENT_ROOM = "current_room";

    public static final String SCENE_TAB = "scene-tab";
    public static final String LOADS_TAB = "loads-tab";
    public static final String ROOM_TAB = "room-tab";

    public static final int BACK_OFF_DELAY = 2000;
    private static final String TAG = LightingTabHostFragment.class.getSimpleName();

    /**
     * Loads the background image; it is created in onCreate, given its ImageView in onViewCreated
     * and dropped in onDestroy.
     */
    private HomeImageHelper mImageHelper;
    private boolean hasScenes = false;
    private boolean hasLoads = false;

    /**
     * Room passed in the arguments under CURRENT_ROOM; null means the screen follows the app's
     * current room.
     */
    private Room mRoomOverride;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageHelper = new HomeImageHelper();
        if (getArguments() != null) {
            mRoomOverride = getArguments().getParcelable(CURRENT_ROOM);
        }
        // Runs once per creation, so the tab flags reflect the room as it was when the fragment
        // was created.
        getCorrectTabs(getRoomScope());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        SavantToolbar toolbar = v.findViewById(R.id.tool_bar);
        Room room = getRoomScope();
        // With no room in scope the first centre text is empty rather than a room name.
        toolbar.withCenterText(room != null ? room.name : "", getString(R.string.lighting), false);
        toolbar.withRightText(R.string.all_lights, true);
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        toolbar.setListener(this);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background view id comes from the pro package's R class, unlike the other resources
        // here.
        mImageHelper.setImageTarget((ImageView) view.findViewById(com.selrono.controlapp.pro.R.id.background_image));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageHelper = null;
    }

    @Override
    protected String getStartingTab() {
        // Tag of the tab to open first, read from the "initial_tab" argument; null when no
        // arguments were given.
        return getArguments() != null ? getArguments().getString("initial_tab") : null;
    }

    @Override
    protected String getHostName() {
        // Joins the class name with the current service's state scope, so each scope gets its own
        // host name; empty when there is no current service.
        return getCurrentService() != null ? TAG + getCurrentService().getStateScope() : "";
    }

    @Override
    protected void setUpTabs(Bundle args) {
        // Every tab fragment gets the same args, so each sees the override room, or null when
        // following the current room.
        args.putParcelable(CURRENT_ROOM, mRoomOverride);
        FragmentTabHost tabHost = getTabHost();
        if(tabHost == null) return;

        View loadsIndicator;
        // Tabs are added in a fixed order (loads, scenes, rooms), each only when its flag allows;
        // with neither loads nor scenes no tab is added.
        if(hasLoads) {
            loadsIndicator = createTabIndicator(-1, R.drawable.ic_env_loads);
            tabHost.addTab(tabHost.newTabSpec(LOADS_TAB).setIndicator(loadsIndicator),
                    LightingLoadsFragment.class, args);
        }

        View scenesIndicator;
        if(hasScenes) {
            scenesIndicator = createTabIndicator(-1, R.drawable.ic_env_scenes);
            tabHost.addTab(tabHost.newTabSpec(SCENE_TAB).setIndicator(scenesIndicator),
                    LightingSceneFragment.class, args);
        }

        View rooms;
        // The rooms tab needs loads, and it is hidden only when the UI manifest sets
        // roomLightingControlsEnabled to false; missing data, manifest or settings leave rCE null,
        // which counts as enabled.
        if(hasLoads) {
            Boolean rCE = null;
            SavantData data = Savant.control.getData();
            if (data != null && data.getUIManifest() != null) {
                UIManifest.Settings s = data.getUIManifest().settings;
                if (s != null) {
                    rCE = s.roomLightingControlsEnabled;
                }
            }
            if (rCE == null || rCE) {
                rooms = createTabIndicator(-1, R.drawable.ic_lighting_rooms);
                tabHost.addTab(tabHost.newTabSpec(ROOM_TAB).setIndicator(rooms),
                        LightingRoomFragment.class, args);
            }
        }
    }

    private Room getRoomScope() {
        // The override wins; otherwise this falls back to the globally selected room, which may
        // itself be null.
        return mRoomOverride != null ? mRoomOverride : Savant.context.getRoom();
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            // Left, the down arrow, closes the whole activity, while right, labelled all lights,
            // goes through the activity's back handling.
            case LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case RIGHT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Builds a lighting service for the room's id and sorts its light entities by type: 1 and 4
     * count as scenes, 2, 3 and 5 through 8 as loads, and any other type is ignored. setUpTabs
     * reads the flags this sets, so it must run before the tabs are built; a null room or missing
     * data clears both flags.
     */
    public void getCorrectTabs(Room room) {
        SavantData data = Savant.control.getData();
        List<SavantEntities.LightEntity> scenables = new ArrayList<>();
        List<SavantEntities.LightEntity> loads = new ArrayList<>();
        if (data != null && room != null) {
            Service lightingService = new Service();
            lightingService.zone = room.id;
            lightingService.serviceID = "SVC_ENV_LIGHTING";
            List<SavantEntities.Entity> entities = data.getEntities(room, null, lightingService);
            if (entities != null) {
                for (SavantEntities.Entity entity : entities) {
                    if (entity instanceof SavantEntities.LightEntity) {
                        SavantEntities.LightEntity lightEntity = (SavantEntities.LightEntity) entity;
                        switch (entity.type) {
                            case 1:
                            case 4:
                                scenables.add(lightEntity);
                                break;
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                loads.add(lightEntity);
                                break;
                        }
                        // Stops scanning once one of each kind is found, since only emptiness
                        // matters; for example, entity types 2 then 4 end the loop after the
                        // second entity.
                        if (!loads.isEmpty() && !scenables.isEmpty()) {
                            break;
                        }
                    }
                }
            }
        }
        hasLoads = !loads.isEmpty();
        hasScenes = !scenables.isEmpty();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_env_tabhost;
    }
}
