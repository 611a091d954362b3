/*
 * Edits the scene held by the ScenesController singleton in two tabs, services and conditions,
 * each a ViewPager of cards built from that one shared scene item. Card presses and toolbar
 * buttons either change the item in place and rebuild the matching adapter, or launch setup
 * activities whose results arrive in onActivityResult and trigger the same rebuilds. Save sends
 * the item through Savant.scenes.updateScene, then activates or deactivates its schedule and
 * finishes the activity; cancel finishes without sending. In onCreateView the footer must be set
 * up before the services list is built, because building that list shows or hides the footer's
 * save button. The selected tab and both pager positions survive recreation through the
 * saved-state bundle.
 */
package com.selrono.controlapp.scenes.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.cards.GenericCardItemPagerAdapter;
import com.selrono.controlapp.cards.SceneConditionsCardItem;
import com.selrono.controlapp.cards.SceneSettingCardItem;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.ScenesSettingsActivity;
import com.selrono.controlapp.setup.scenes.ScenesSetupUtils;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SceneSettingsTabHostFragment extends SavantFragment {

    public static final String HOME_TRIGGER_ID = "home_scene_id";
    public static final String AWAY_TRIGGER_ID = "away_scene_id";

    /**
     * Tab tags; the toolbar's right-button handler compares the current tag with TAB_SERVICE to
     * pick its action.
     */
    private static final String TAB_SERVICE = "tab_service";
    private static final String TAB_CONDITION = "tab_condition";

    /**
     * Keys into the saved-state bundle, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String LAST_TAB_POSITION = "last_tab_position";
    private static final String LAST_SERVICES_PAGER_POSITION = "last_remote_pager_position";
    private static final String LAST_CONDITIONS_PAGER_POSITION = "last_devices_pager_position";

    private ImageView mBackground;

    private ViewPager mSceneServicesPager;
    private ViewPager mSceneConditionsPager;

    /**
     * Created once in onCreate and kept across view recreation; every setup*List method clears its
     * adapter before refilling, so reuse never duplicates cards.
     */
    private SceneServicePagerAdapter mSceneServicesPagerAdapter;
    private SceneConditionsPagerAdapter mSceneConditionsPagerAdapter;

    private TabHost mTabHost;
    private View mFooter;
    private SavantToolbar mSavantToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSceneServicesPagerAdapter = new SceneServicePagerAdapter();
        mSceneConditionsPagerAdapter = new SceneConditionsPagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_tabhost, container, false);

        // Must come before setupServicesList, which looks up the save button inside mFooter.
        mFooter = v.findViewById(R.id.navigation_bar);
        setupFooter(mFooter);

        //Setup the TabHost
        mTabHost = v.findViewById(R.id.tabHost);
        // The tabs must exist before setupServicesTabContent and setupConditionsTabContent look up
        // their content frames inside the TabHost.
        setupTabHost(mTabHost);

        //Setup List objects contained in Tabs
        mSceneServicesPager = new SavantViewPager(container.getContext());
        int cardWidth = CardUtils.getCardMargins(getActivity(), (int) getResources().getDimension(R.dimen.card_device_settings_width));
        // A negative page margin draws neighbouring pages closer by that many pixels, so a value
        // of 40 from CardUtils overlaps adjacent cards by 40 px.
        mSceneServicesPager.setPageMargin(cardWidth * -1);
        mSceneServicesPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());

        mSceneConditionsPager = new SavantViewPager(container.getContext());
        mSceneConditionsPager.setPageMargin(cardWidth * -1);
        mSceneConditionsPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());

        // Adapters are filled before they are attached, and before the restore below reads their
        // counts.
        setupServicesList();
        setupConditionsList();

        setupServicesTabContent(mTabHost);
        setupConditionsTabContent(mTabHost);

        mBackground = v.findViewById(R.id.background);
        updateScreenBackground(mBackground);

        mSavantToolbar = v.findViewById(R.id.tool_bar);
        setupToolbar(mSavantToolbar);

        // Tab index 0 is services and 1 is conditions, following the addTab order. A pager
        // position is restored only if it is still valid: a saved position of 3 with only 2 cards
        // now leaves that pager where it is.
        if (savedInstanceState != null) {
            int lastTabPosition = savedInstanceState.getInt(LAST_TAB_POSITION);
            mTabHost.setCurrentTab(lastTabPosition);
            int lastServicesPagerPosition = savedInstanceState.getInt(LAST_SERVICES_PAGER_POSITION);
            int lastConditionsPagerPosition = savedInstanceState.getInt(LAST_CONDITIONS_PAGER_POSITION);
            if (lastServicesPagerPosition < mSceneServicesPagerAdapter.getCount()) {
                mSceneServicesPager.setCurrentItem(lastServicesPagerPosition);
            }
            if (lastConditionsPagerPosition < mSceneConditionsPagerAdapter.getCount()) {
                mSceneConditionsPager.setCurrentItem(lastConditionsPagerPosition);
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pagers and TabHost directly, so this assumes onCreateView has already run.
        outState.putInt(LAST_SERVICES_PAGER_POSITION, mSceneServicesPager.getCurrentItem());
        outState.putInt(LAST_CONDITIONS_PAGER_POSITION, mSceneConditionsPager.getCurrentItem());
        outState.putInt(LAST_TAB_POSITION, mTabHost.getCurrentTab());
    }

    private void setupServicesList() {
        // With no scene item the adapter keeps whatever it held.
        final SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        if(sceneItem == null) {
            return;
        }

        mSceneServicesPagerAdapter.clear();
        // Prunes invalid services from the shared item itself, so they are also absent from what
        // Save later sends.
        SceneUtils.removeInvalidSceneServices(sceneItem);
        mSceneServicesPagerAdapter.applySceneItem(getContext(), sceneItem);

        // An empty scene gets a placeholder card and no save button, so a scene with no services
        // cannot be saved from here.
        if (mSceneServicesPagerAdapter.isEmpty()) {
            mSceneServicesPagerAdapter.add(SceneSettingCardItem.noService());
            Button saveButton = mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            saveButton.setVisibility(View.GONE);
        } else {
            Button saveButton = mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            saveButton.setVisibility(View.VISIBLE);
        }

        mSceneServicesPagerAdapter.notifyDataSetChanged();
    }

    private void setupConditionsList() {
        final SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        if(sceneItem == null) {
            return;
        }

        mSceneConditionsPagerAdapter.clear();
        SchedulingSettings schedule = sceneItem.schedule;
        // A real condition card appears only for a schedule whose type is not "countdown"; a null
        // schedule or a countdown gets the placeholder card.
        if (schedule != null && !schedule.type.equals("countdown")) {
            mSceneConditionsPagerAdapter.add(new SceneConditionsCardItem(getActivity(), sceneItem, sceneItem.isActive));
        } else {
            mSceneConditionsPagerAdapter.add(SceneConditionsCardItem.noConditionCardItem());
        }

        mSceneConditionsPagerAdapter.notifyDataSetChanged();
    }



    private void setupFooter(View source) {
        Button positive = source.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        Button negative = source.findViewById(com.selrono.controlapp.pro.R.id.negative_button);

        negative.setVisibility(View.VISIBLE);

        positive.setText(R.string.save);
        negative.setText(R.string.cancel);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time, so edits made after setup are included.
                final SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
                if(sceneItem == null) {
                    return;
                }

                Savant.scenes.updateScene(sceneItem, new ScenesManager.OnSceneUpdateListener() {

                    @Override
                    public void onSceneUpdateSuccess() {
                        recordEdit();
                        // Both flags must be true; isActive true with isScheduled false still
                        // deactivates the schedule.
                        if(sceneItem.isActive && sceneItem.isScheduled) {
                            Savant.scenes.activateSceneSchedule(sceneItem);
                        } else {
                            Savant.scenes.deactivateSceneSchedule(sceneItem);
                        }
                        close();
                    }

                    @Override
                    public void onSceneUpdateFailed(int errorCode) {
                        // Code 1 records the edit and closes, skipping the schedule step; code 2
                        // closes without recording; code 100 keeps the screen open and shows the
                        // name-collision screen. Other codes are not handled here.
                        switch (errorCode) {
                            case 1:
                                recordEdit();
                                close();
                                break;

                            case 2:
                                close();
                                break;
                                
                            case 100:
                                // Another scene already uses this name
                                if(getActivity() != null) {
                                    AppUtils.hideLoader(getActivity());
                                    ((ScenesSettingsActivity) getActivity()).showNameCollisionFragment();
                                }
                                break;
                        }
                    }
                });

                // The loader is hidden again by close() or by the name-collision branch.
                AppUtils.showLoader(getActivity());
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling updateScene, so in-place changes to the shared item are
                // not sent.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    private void setupTabHost(TabHost tabHost) {
        // setup() is required before addTab when a TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(null);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_SERVICE);
        tabSpec.setIndicator(createIndicator(tabHost.getTabWidget(), R.string.services));
        // tab1 and tab2 are the frames that later receive the two pagers.
        tabSpec.setContent(R.id.tab1);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(TAB_CONDITION);
        tabSpec2.setIndicator(createIndicator(tabHost.getTabWidget(), R.string.scenes_condition));
        tabSpec2.setContent(R.id.tab2);

        tabHost.addTab(tabSpec);
        tabHost.addTab(tabSpec2);
    }

    private View createIndicator(TabWidget widget, int resTitle) {
        // Inflated with a null parent, so the TabWidget supplies the layout parameters when the
        // tab is added.
        View tab = LayoutInflater.from(widget.getContext()).inflate(R.layout.generic_tab_layout, null);
        SavantFontTextView title = tab.findViewById(android.R.id.title);
        title.setText(resTitle);
        return tab;
    }

    /**
     * Accepts the TabHost as a FrameLayout, which TabHost extends; only findViewById is needed.
     */
    private void setupServicesTabContent(FrameLayout tabHost) {
        FrameLayout tab = tabHost.findViewById(R.id.tab1);
        tab.addView(mSceneServicesPager);
        mSceneServicesPager.setAdapter(mSceneServicesPagerAdapter);

        // The card width uses a different dimension from the page-margin value computed in
        // onCreateView.
        int cardWidth = getResources().getDimensionPixelSize(R.dimen.card_scenes_settings_width);
        mSceneServicesPagerAdapter.setCardWidth(cardWidth);
        mSceneServicesPagerAdapter.setListener(new GenericCardItemPagerAdapter.GenericCardAdapterListener<SceneSettingCardItem>() {
            @Override
            public void onCardItemPressed(SceneSettingCardItem item, CardView cardView, int pressedIndex) {
                // Index 0 opens the editor for the card's service; index 3 fades the card out and
                // deletes it. Other indices are ignored.
                switch (pressedIndex) {
                    case 0:
                        startServiceEdit(item);
                        break;
                    case 3: {
                        // Deletion waits for the 400 ms fade to finish; deleteService then
                        // rebuilds the whole list, which replaces the hidden card.
                        cardView.animate().alpha(0f).setDuration(400L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cardView.setVisibility(View.GONE);
                                deleteService(item);
                            }
                        }).start();
                    }
                    break;
                }
            }
        });
    }


    private void setupConditionsTabContent(FrameLayout tabHost) {
        FrameLayout tab = tabHost.findViewById(R.id.tab2);
        tab.addView(mSceneConditionsPager);
        mSceneConditionsPager.setAdapter(mSceneConditionsPagerAdapter);
        int cardWidth = getResources().getDimensionPixelSize(R.dimen.card_scenes_settings_width);
        mSceneConditionsPagerAdapter.setCardWidth(cardWidth);
        mSceneConditionsPagerAdapter.setListener(new GenericCardItemPagerAdapter.GenericCardAdapterListener<SceneConditionsCardItem>() {
            @Override
            public void onCardItemPressed(SceneConditionsCardItem item, CardView cardView, int pressedIndex) {
                // Only SCHEDULE cards react. Index 0 toggles the schedule, 1 fades the card and
                // removes the schedule, 2 opens the schedule editor.
                switch (item.cardType) {
                    case SCHEDULE:
                        switch (pressedIndex) {
                            case 0:
                                // Passes the opposite of the card's current state, so each press
                                // flips it.
                                activateSchedule(!item.isActive);
                                break;
                            case 1:
                                cardView.animate().alpha(0f).setDuration(400L).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        cardView.setVisibility(View.GONE);
                                        removeSchedule();
                                    }
                                }).start();
                                break;
                            case 2:
                                editSchedule();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on. Code 1 rebuilds the services list; code 3 reapplies the
        // schedule state and rebuilds the conditions list; code 5 refreshes the toolbar and
        // background.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setupServicesList();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            final SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
            if(sceneItem != null) {
                // Unlike Save, this applies the schedule state as soon as the editor returns,
                // before the scene itself is saved.
                if(sceneItem.isActive && sceneItem.isScheduled) {
                    Savant.scenes.activateSceneSchedule(sceneItem);
                } else {
                    Savant.scenes.deactivateSceneSchedule(sceneItem);
                }
                setupConditionsList();
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            setupToolbar(mSavantToolbar);
            if (getActivity() != null) {
                updateScreenBackground(mBackground);
            }
        }
    }

    protected void updateScreenBackground(ImageView background) {
        final SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();

        if(item == null) {
            return;
        }

        // Fetches the scene's image file at SMALL size with a transfer timeout of 3000.
        SavantImageManager.RequestBuilder requestBuilder = Savant.images.requestFile(item);
        requestBuilder.transferTimeOut(3000);
        requestBuilder.size(SavantImageManager.ImageSize.SMALL);
        File large = requestBuilder.send();

        // Picasso shows the default artwork while loading and again on error, then scales the
        // image to fill the view and blurs it with a radius of 20.
        RequestCreator creator = Picasso.get().load(large);
        creator.placeholder(R.drawable.default_no_image_artwork_small);
        creator.error(R.drawable.default_no_image_artwork_small);
        creator.fit();
        creator.centerCrop();
        creator.transform(new BlurTransformation(getActivity(), 20));
        creator.into(background);
    }

    private void setupToolbar(SavantToolbar toolbar) {
        final SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item == null) {
            return;
        }

        // The centre shows the scene name with an edit label; the left and right items are both
        // made clickable.
        toolbar.withCenterText(item.name, getString(R.string.edit), false);
        toolbar.withLeftText(R.string.scenes_info, true);
        toolbar.withRightIcon(R.drawable.ic_plus_48, true);
        toolbar.setListener(new SavantToolbar.OnToolbarItemClickedListener() {
            @Override
            public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {
                switch (type) {
                    case RIGHT:
                        // The right button depends on the current tab: the services tab starts the
                        // add-service flow, and any other tab opens the schedule editor.
                        if (mTabHost.getCurrentTabTag().equals(TAB_SERVICE))
                            ScenesSetupUtils.startAddServiceFlow(SceneSettingsTabHostFragment.this, false, true);
                        else
                            ScenesSetupUtils.startScheduleEditorActivity(SceneSettingsTabHostFragment.this, true);
                        break;
                    case LEFT:
                        ScenesSetupUtils.startSceneSettingsEditActivity(SceneSettingsTabHostFragment.this);
                        break;
                    // Other tap areas do nothing
                }
            }
        });
    }
    
    private void editSchedule() {
        ScenesSetupUtils.startScheduleEditorActivity(this, true);
    }

    /**
     * Both flags are set to the same value, so Save's check, which needs both true, follows this
     * toggle.
     */
    private void activateSchedule(boolean activate) {
        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item != null) {
            item.isActive = activate;
            item.isScheduled = activate;
            setupConditionsList();
        }
    }

    private void removeSchedule() {
        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item != null) {
            // With the schedule set to null, setupConditionsList falls back to the placeholder
            // card.
            item.isActive = item.isScheduled = false;
            item.schedule = null;
            setupConditionsList();
        }
    }

    private void startServiceEdit(SceneSettingCardItem cardItem) {
        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item == null) {
            return;
        }

        // Types 0 and 1 start the power setup flow with that type as index; type 2 edits a single
        // service found by type and scope; type 3 edits a group service. A lookup that returns
        // null, or any other type, does nothing.
        switch (cardItem.type) {
            case 0:
                ScenesSetupUtils.startPowerSetupFlow(this, 0, true, true);
                break;
            case 1:
                ScenesSetupUtils.startPowerSetupFlow(this, 1, true, true);
                break;
            case 2:
                SavantScene.SceneService sceneService = getSceneServiceForItem(cardItem);
                if (sceneService != null) {
                    SavantDevice sd = new SavantDevice(sceneService.getService());
                    ScenesSetupUtils.startServiceSetupFlow(this, sd, true, true);
                }
                break;
            case 3:
                SavantScene.SceneGroupService groupService = getGroupServiceForItem(cardItem);
                if (groupService != null) {
                    SavantDevice sd = item.getSavantDeviceForSceneGroupService(groupService);
                    ScenesSetupUtils.startServiceSetupFlow(this, sd, true, true);
                }
                break;
        }
    }

    private void deleteService(SceneSettingCardItem cardItem) {
        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item == null) {
            return;
        }

        switch (cardItem.type) {
            case 0:
                // Drop rooms without devices; drop the power item once no room is left
                SavantScene.ScenePower lightObject = item.powerItems.get(0);
                // Keys are collected first and removed in a second loop, because removing from
                // avRooms while iterating its entrySet would throw
                // ConcurrentModificationException.
                List<String> emptyRooms = new ArrayList<>();
                for (Map.Entry entry: lightObject.avRooms.entrySet()) {
                    if (((Map) entry.getValue()).isEmpty()) {
                        emptyRooms.add((String) entry.getKey());
                    }
                }
                for (String key: emptyRooms) {
                    lightObject.avRooms.remove(key);
                }
                // With avRooms {A: {}, B: {x}}, only A is removed and the power item stays; with
                // {A: {}} the room goes and then powerItems.remove(0) drops the item.
                if (lightObject.avRooms.isEmpty()) {
                    item.powerItems.remove(0);
                }
                break;
            case 1:
                // Removes by position, so powerItems must hold at least two entries here or
                // remove(1) throws IndexOutOfBoundsException.
                item.powerItems.remove(1);
                break;
            case 2:
                // Uses the same type-then-scope lookup as getSceneServiceForItem; a missing entry
                // at either level removes nothing.
                Map<String, SavantScene.SceneService> sceneServices = item.sceneServicesByType.get(cardItem.serviceType);
                if (sceneServices != null) {
                    SavantScene.SceneService sceneService = sceneServices.get(cardItem.serviceScope);
                    if (sceneService != null) {
                        SceneUtils.removeSceneService(item, sceneService);
                    }
                }
                break;
            case 3:
                SavantScene.SceneGroupService groupService = getGroupServiceForItem(cardItem);
                if (groupService != null) {
                    SceneUtils.removeSceneGroupService(item, groupService);

                }
                break;
        }

        // Rebuilding may show the placeholder card and hide the save button if the last service
        // was just removed.
        setupServicesList();
    }

    /**
     * Returns null when there is no scene item, no map for the card's service type, or no entry
     * for its scope.
     */
    private SavantScene.SceneService getSceneServiceForItem(SceneSettingCardItem cardItem) {
        SavantScene.SceneService selectedSceneService = null;

        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item != null) {
            Map<String, SavantScene.SceneService> sceneServices = item.sceneServicesByType.get(cardItem.serviceType);
            if (sceneServices != null) {
                selectedSceneService = sceneServices.get(cardItem.serviceScope);
            }
        }

        return selectedSceneService;
    }

    /**
     * Candidates are the group services stored under the card's serviceId. A match is the first
     * one whose service list, once both lists are sorted by zone, is equal to the card's. Returns
     * null when nothing matches.
     */
    private SavantScene.SceneGroupService getGroupServiceForItem(SceneSettingCardItem cardItem) {
        SavantScene.SceneGroupService selectedGroupService = null;

        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        if (item == null || item.sceneAvGroupsById == null) {
            return selectedGroupService;
        }
        List<SavantScene.SceneGroupService> groupService = item.sceneAvGroupsById.get(cardItem.serviceId);
        if (groupService == null) {
            return selectedGroupService;
        }
        for (SavantScene.SceneGroupService sgs: groupService) {
            // Ensure the list sizes match prior to comparing both lists
            if (cardItem.services.size() == sgs.services.size()) {
                // Sorting happens in place on both the card's list and the scene's list, so their
                // new order persists after the lookup. Lists holding the same zones in different
                // orders, such as Kitchen then Den against Den then Kitchen, compare equal once
                // sorted.
                sortServiceList(cardItem.services);
                sortServiceList(sgs.services);
                if (cardItem.services.equals(sgs.services)) {
                    selectedGroupService = sgs;
                    break;
                }
            }
        }

        return selectedGroupService;
    }

    private void sortServiceList(List<Service> services) {
        Collections.sort(services, new Comparator<Service>() {
            @Override
            public int compare(Service o1, Service o2) {
                // Zones are compared ignoring case, so "den" and "Den" sort as equal.
                return o1.zone.compareToIgnoreCase(o2.zone);
            }
        });
    }

    private void recordEdit() {
        SavantScene.SceneItem item = ScenesController.getInstance().getSceneItem();
        // Records the item current at call time under the "Scene Edit" event.
        AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Edit", item);
    }

    /**
     * Hides the loader before finishing; nothing happens if the fragment has already detached.
     */
    private void close() {
        if (getActivity() != null) {
            AppUtils.hideLoader(getActivity());
            getActivity().finish();
        }
    }
}
