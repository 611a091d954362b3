/*
 * Hosts the shade controls for one room as up to three tabs: scenes, loads and room controls.
 * onCreate picks the room, either an override passed in the arguments or the app's current room,
 * and scans that room's shade entities to set two flags. setUpTabs later reads those flags to
 * decide which tabs to add, and passes the override room to every tab in one shared bundle. The
 * toolbar shows the room name, and its left and right buttons either finish the activity or act as
 * a back press.
 */
package com.selrono.controlapp.services.shades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class ShadesTabHostFragment extends SavantTabHostFragment implements SavantToolbar.OnToolbarItemClickedListener {

    public static final int BACK_OFF_DELAY = 2000;
    public static final int LOADER_ID = 17;
    public static final String CURRENT_ROOM = "current_room";

    private static final String TAG = ShadesTabHostFragment.class.getSimpleName();

    private static final String SCENE_TAB = "scene-tab";
    private static final String LOADS_TAB = "loads-tab";
    private static final String ROOM_TAB = "room-tab";

    private HomeImageHelper mImageHelper;

    /**
     * Room passed in the arguments under CURRENT_ROOM; when it is null, getRoomScope falls back to
     * the app's current room.
     */
    private Room mRoomOverride;

    /**
     * Set by getCorrectTabs and read by setUpTabs, so the scan has to run before the tabs are
     * built.
     */
    private boolean hasScenes = false;
    private boolean hasLoads = false;

    @Override
    protected String getHostName() {
        // Appending the current service's state scope gives each scope its own host name.
        return TAG + getCurrentService().getStateScope();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        mImageHelper = new HomeImageHelper();
        if (getArguments() != null) {
            // Must be read before getCorrectTabs below, because getRoomScope consults this field
            // to choose the room.
            mRoomOverride = getArguments().getParcelable(CURRENT_ROOM);
        }

        getCorrectTabs(getRoomScope());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        Room room = getRoomScope();
        // An unknown room leaves the first center text empty rather than failing.
        toolbar.withCenterText(room != null ? room.name : "", getString(R.string.shades), false);
        toolbar.withRightText(R.string.all_shades, true);
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        toolbar.setListener(this);
        return view;
    }

    @Override
    protected void setUpTabs(Bundle b) {
        // The same bundle goes to every tab, so each tab fragment receives the override room,
        // which may be null.
        b.putParcelable(ShadesTabHostFragment.CURRENT_ROOM, mRoomOverride);

        if (hasScenes) {
            View view1 = createTabIndicator(-1, R.drawable.ic_env_scenes);
            getTabHost().addTab(getTabHost().newTabSpec(SCENE_TAB).setIndicator(view1), ShadesSceneFragment.class, b);
        }

        if (hasLoads) {

            // Room controls default to shown when the data, manifest or settings are missing; only
            // a present settings object can turn them off.
            boolean showZoneControls = true;

            SavantData data = Savant.control.getData();
            if (data != null) {
                UIManifest manifest = data.getUIManifest();
                if (manifest != null) {
                    UIManifest.Settings settings = manifest.settings;
                    if (settings != null) {
                        showZoneControls = manifest.settings.roomShadeControlsEnabled;
                    }
                }
            }

            View view2 = createTabIndicator(-1, R.drawable.ic_env_loads);
            getTabHost().addTab(getTabHost().newTabSpec(LOADS_TAB).setIndicator(view2), ShadesLoadsFragment.class, b);

            // The room tab is nested under hasLoads, so it never appears without the loads tab.
            if (showZoneControls) {
                View view3 = createTabIndicator(-1, R.drawable.ic_shades_rooms);
                getTabHost().addTab(getTabHost().newTabSpec(ROOM_TAB).setIndicator(view3), ShadesRoomFragment.class, b);
            }
        }

    }

    private Room getRoomScope() {
        return (mRoomOverride == null) ? Savant.context.getRoom() : mRoomOverride;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_env_tabhost;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Points the image helper at the layout's background view; this resource id comes from a
        // different R class than the rest of the file.
        mImageHelper.setImageTarget((ImageView) view.findViewById(com.selrono.controlapp.pro.R.id.background_image));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageHelper = null;
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {
        // LEFT closes the whole activity, RIGHT acts as a back press, and other buttons do
        // nothing; both actions are skipped when the fragment has no activity.
        switch (type) {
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
            default:
                break;
        }
    }

    /**
     * Scans the room's shade-service entities and sets hasLoads and hasScenes from what it finds.
     */
    public void getCorrectTabs(Room room) {

        SavantData data = Savant.control.getData();
        List<SavantEntities.ShadeEntity> scenes = new ArrayList<>();
        List<SavantEntities.ShadeEntity> loads = new ArrayList<>();

        // With no data or no room both lists stay empty, so both flags end false and setUpTabs
        // adds no tabs.
        if (data != null && room != null) {
            Service service = new Service();
            // The zone here is set from the room's id.
            service.zone = room.id;
            service.serviceID = "SVC_ENV_SHADE";

            List<SavantEntities.Entity> entities = data.getEntities(room, null, service);

            for (SavantEntities.Entity e : entities) {
                if (e instanceof SavantEntities.ShadeEntity) {

                    // types 1 and 3 count as scenes, 2, 4 and 5 as loads
                    switch (e.type) {
                        case 1:
                        case 3:
                            scenes.add((SavantEntities.ShadeEntity) e);
                            break;
                        case 2:
                        case 4:
                        case 5:
                            loads.add((SavantEntities.ShadeEntity) e);
                            break;
                    }
                    // Stops scanning once both kinds have been seen, since only emptiness matters:
                    // for types 2, 4, 1 the loop ends after the third entity with both flags true.
                    // Other type values are ignored.
                    if (!loads.isEmpty() && !scenes.isEmpty()) {
                        break;
                    }

                }
            }
        }

        hasLoads = !loads.isEmpty();
        hasScenes = !scenes.isEmpty();
    }
}
