/*
 * Runs a pool and spa control screen. It collects PoolSpaEntity objects for one given service or
 * for every visible pool-and-spa service, and keys each entity's state names to PoolSpaItem
 * objects. The entities are shown in a view pager, with two pages per entity in the POOL_AND_SPA
 * config and one otherwise, and a recycler list of auxiliaries. State events from the bus,
 * received between onResume and onPause, are matched by state scope and state name to an item's
 * latch. User actions come back through the request-generation callbacks, which build a
 * ServiceRequest from the selected entity and send it through Savant.control. init depends on the
 * adapters created in onViewCreated and reruns when another service is picked from the
 * distribution layer.
 */
package com.selrono.controlapp.services.poolspa;

import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.services.poolspa.data.PoolSpaControlAdapter;
import com.selrono.controlapp.services.poolspa.data.PoolSpaItem;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.slidinglayer.SlidingLayoutWrapper;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities.Entity;
import com.selrono.core.data.SavantEntities.PoolSpaEntity;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.effects.LinearGradientTransformation;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.SavantToolbar.ButtonType;
import com.selrono.uielements.SavantToolbar.OnToolbarItemClickedListener;
import com.selrono.uielements.dialog.BottomSheet;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PoolSpaFragment extends SavantServiceFragment implements OnToolbarItemClickedListener, View.OnClickListener, OnBackPressedListener, RequestGenerationInterface, PoolSpaWidgetFragment.PoolSpaCallback, PoolSpaDistributionViewController.OnDistributionSelected {

    /**
     * Prefix for map keys of auxiliaries whose type has no state name: type 5, number 4 gives
     * "noState5|4", so such items stay unique in the map and match no incoming state.
     */
    private static final String NO_STATE = "noState";
    /**
     * Builds the key of a type 3 auxiliary: scope + ".CurrentAuxiliary" + number + "State", e.g.
     * number 2 gives "<scope>.CurrentAuxiliary2State".
     */
    private static final String CURRENT_AUX = ".CurrentAuxiliary";
    private static final String STATE = "State";
    /**
     * Builds the key of a type 1 auxiliary: scope + ".IsAuxiliary" + number + "On", e.g. number 3
     * gives "<scope>.IsAuxiliary3On".
     */
    private static final String IS_AUX = ".IsAuxiliary";
    private static final String ON = "On";
    private static final String CURRENT_PUMP_SPEED = "CurrentPumpSpeed";
    private static final String IS_PUMP_MODE_ON = ".IsPumpModeOn";
    private static final String HIGH = "High";
    private static final String OFF = "Off";
    /**
     * Concatenated with the aux number and On/Off, e.g. auxiliary 2 switched off sends
     * "SetAuxiliary2Off".
     */
    private static final String SET_AUXILIARY = "SetAuxiliary";
    private static final String SET_AUXILIARY_DIMMER_LEVEL = "SetAuxiliaryDimmerLevel";
    private static final String SET_AUXILIARY_ON_TOUCH = "SetOneTouch";
    private static final String AUXILIARY_NUMBER = "AuxiliaryNumber";
    private static final String AUXILIARY_DIMMER_LEVEL = "AuxiliaryDimmerLevel";

    /**
     * These fields are assigned by PoolSpaFragment$$ViewBinder during onCreateView and nulled when
     * it unbinds; each id must stay identical to the one used there.
     */
    @BindView(com.selrono.controlapp.pro.R.id.sliding_container)
    SlidingUpPanelLayout mSlideLayout;
    @BindView(com.selrono.controlapp.R.id.dot_indicator)
    DotPageIndicator mPageIndicator;
    @BindView(com.selrono.controlapp.R.id.view_pager)
    SavantViewPager mViewPager;

    @BindView(com.selrono.controlapp.R.id.btn_auxiliary)
    View mAuxiliaryButtonContainer;
    @BindView(com.selrono.controlapp.pro.R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(com.selrono.controlapp.R.id.background_image_sliding)
    ImageView mBackgroundDistribution;
    @BindView(com.selrono.controlapp.R.id.distribution_layer)
    SlidingLayer mDistributionLayer;
    @BindView(com.selrono.controlapp.R.id.tool_bar)
    SavantToolbar mToolbar;

    private LocalPagerAdapter mPagerAdapter;
    private PoolSpaControlAdapter mControlsAdapter;
    /**
     * Created only on the first init that finds a distribution layer; later init calls reuse it.
     */
    private PoolSpaDistributionViewController controller;
    /**
     * When set, entity lookup is limited to this room and switching to another pool/spa service is
     * not offered.
     */
    private Room mRoomOverride;
    /**
     * Maps a state scope to its entity; it picks the selected entity for a given service and
     * decides which bus events belong to this screen.
     */
    private HashMap<String, PoolSpaEntity> mEntityLookup;
    private List<PoolSpaEntity> entities;
    /**
     * The entity that controls, settings and outgoing requests act on; set by init and by each
     * page change.
     */
    private PoolSpaEntity selectedEntity;
    /**
     * Evaluated during construction, so the config is fixed for the fragment's lifetime and is
     * already known when the pager adapter is built.
     */
    private PoolSpaConfig poolSpaConfig = getPoolAndSpaConfig();
    /**
     * Replaced on each right toolbar click; state updates and handler start/stop go to the latest
     * instance.
     */
    private PoolSpaOptionsController mPoolSpaOptionsController;
    /**
     * Set when the colour screen is pushed; the next back press clears it and leaves handling to
     * the caller.
     */
    private boolean isColorFragmentActive = false;
    /**
     * Set in generateCompleteMapping from a global setting; nothing shown sets it back to false.
     */
    private boolean poolSolarHeaterEnabled = false;

    // Holds all the service state names to item mapping per entity.
    private Map<String, Map<String, PoolSpaItem>> entityItemMapping;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A room override here also stops onViewCreated from reading the "service" argument.
            mRoomOverride = getArguments().getParcelable("service_room");
        }

        // Both maps exist before onViewCreated calls init, which fills them.
        entityItemMapping = new HashMap<>();
        mEntityLookup = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.selrono.controlapp.R.layout.fragment_pool_spa, container, false);
        // Runs the generated view binder, so the @BindView fields are usable from onViewCreated
        // on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar.setListener(this);

        // Both button containers hold a view with the same positive_button id, so each button gets
        // a distinct framework id (button1 opens the controls panel, button2 is Done) for onClick
        // to switch on.
        SavantFontButton button = mAuxiliaryButtonContainer.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        button.setText(getResources().getString(com.selrono.controlapp.R.string.pool_spa_control));
        button.setOnClickListener(this);
        button.setId(android.R.id.button1);

        SavantFontButton buttonDone = view.findViewById(com.selrono.controlapp.R.id.btn_auxiliary_done).findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        buttonDone.setText(getResources().getString(R.string.done));
        buttonDone.setOnClickListener(this);
        buttonDone.setId(android.R.id.button2);


        // The adapter needs the config to decide whether each entity gets one page or two.
        mPagerAdapter = new LocalPagerAdapter(getActivity().getSupportFragmentManager(), poolSpaConfig);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two pages per entity, position / 2 gives the entity: page 3 is entity 1
                // (its spa page); other configs map pages one to one.
                switch (poolSpaConfig) {
                    case POOL_AND_SPA:
                        selectedEntity = mPagerAdapter.mEntities.get(position / 2);
                        break;
                    default:
                        selectedEntity = mPagerAdapter.mEntities.get(position);
                        break;
                }

                // The auxiliary list is rebuilt for the newly selected entity, and the
                // distribution layer is closed without animation, which also rebinds the toolbar
                // title.
                mControlsAdapter.addAll(getAuxiliaryItems());
                mPageIndicator.setCurrentPage(position);
                setPoolAuxiliaryContainerVisibility();
                closeDistributionLayer(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // Reloading only on idle keeps the background from being swapped repeatedly while
                // the pages are still moving.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Update the pool/spa background when the user finishes dragging/flinging when scroll state is idle
                    handleBackgroundChange(mViewPager.getCurrentItem());
                }
            }
        });

        // Created after the page listener is attached but before init, which fills it;
        // onPageSelected also relies on it existing.
        mControlsAdapter = new PoolSpaControlAdapter(getActivity());
        mControlsAdapter.setRequestGenerator(this);
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, rebinding an item after a state change updates it in place
        // instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mControlsAdapter);

        // Passing a null view only fetches, which warms Picasso's cache with both gradient
        // variants so later pool/spa switches load quickly.
        loadBackgroundImage(null, PoolSpaUtils.getOrangeGradient());
        loadBackgroundImage(null, PoolSpaUtils.getBlueGradient());
        // Applies the variant that matches the page the pager starts on.
        handleBackgroundChange(mViewPager.getCurrentItem());


        Service service = null;
        // With a room override no service is passed, so init selects the first entity found in
        // that room.
        if (mRoomOverride == null && getArguments() != null) {
            service = getArguments().getParcelable("service");
        }

        init(mRoomOverride, service);
    }

    /**
     * The main and distribution backgrounds always get the same variant: blue for pool pages,
     * orange for all others.
     */
    private void handleBackgroundChange(int currentItem) {
        if (isPool(currentItem)) {
            loadBackgroundImage(mBackgroundImage, PoolSpaUtils.getBlueGradient());
            loadBackgroundImage(mBackgroundDistribution, PoolSpaUtils.getBlueGradient());
        } else {
            loadBackgroundImage(mBackgroundImage, PoolSpaUtils.getOrangeGradient());
            loadBackgroundImage(mBackgroundDistribution, PoolSpaUtils.getOrangeGradient());
        }
    }

    /**
     * Loads the shared background drawable at 800 by 800, centre-cropped, with the gradient shader
     * applied as a transformation; a null view means fetch into the cache only.
     */
    private void loadBackgroundImage(final ImageView imageView, Shader shader) {
        RequestCreator creator = Picasso.get()
                .load(com.selrono.controlapp.R.drawable.pool_spa_background);
        creator.resize(800, 800);
        creator.centerCrop();
        creator.transform(new LinearGradientTransformation(shader));

        // Sets the image to the view, or just load (otherwise)
        if (imageView != null) {
            creator.into(imageView);
        } else {
            creator.fetch();
        }
    }

    /**
     * Order matters here: entities and the selected entity come first, the maps must be built
     * before getAuxiliaryItems reads them, and the adapters and toolbar are refreshed last.
     */
    public void init(Room mRoomOverride, Service service) {
        this.mRoomOverride = mRoomOverride;
        // This also fills mEntityLookup, which the service branch below relies on.
        entities = getPoolAndSpaEntitiesForService(service);

        if (service == null) {
            // no service provided in extras. Set just as default
            if (!entities.isEmpty()) {
                selectedEntity = entities.get(0);
            }

        } else {
            // Null when the given service's scope has no entity, which ends the screen below.
            selectedEntity = mEntityLookup.get(service.getStateScope());
        }

        // Without a selected entity nothing on this screen can work, so the activity is finished
        // and the return skips the remaining steps.
        if (selectedEntity == null) {
            Log.e("PoolSpaFragment", "Selected Pool & Spa Entry was null.. exiting service.");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        generateCompleteMapping();

        // Get states for auxiliaries to get their current status
        mControlsAdapter.addAll(getAuxiliaryItems());

        mPagerAdapter.addAll(entities);
        // One dot per page, e.g. two entities in the POOL_AND_SPA config give four dots.
        mPageIndicator.setPageCount(mPagerAdapter.getCount());

        if (mDistributionLayer != null && controller == null) {
            mDistributionLayer.setSlidingEnabled(false); // disable distribution sliding (it's handled explicitly)

            controller = new PoolSpaDistributionViewController(getPoolSpaDistributionItems());
            controller.setOnDistributionSelectedListener(this);
            new SlidingLayoutWrapper(mDistributionLayer, controller);
        }

        setPoolAuxiliaryContainerVisibility();
        closeDistributionLayer(true);
    }

    /**
     * One item per visible pool/spa service, marked as selected when its identifier equals the
     * selected entity's service; selectedEntity must be non-null, and the list is empty when there
     * is no data.
     */
    private ArrayList<PoolSpaItem> getPoolSpaDistributionItems() {
        ArrayList<PoolSpaItem> adapter = new ArrayList<>();

        if (Savant.control.getData() != null) {
            List<Service> services = getPoolAndSpaServices();
            if (!services.isEmpty()) {
                for (Service service : services) {
                    PoolSpaItem item = new PoolSpaItem();
                    item.service = service;
                    item.label = service.alias;
                    item.status = service.getIdentifier().equals(selectedEntity.service.getIdentifier());

                    adapter.add(item);
                }
            }
        }

        return adapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_pool_key", isPool(mViewPager.getCurrentItem()));
    }

    /**
     * Keeps only the selected entity's items with isControl set, refreshes their status from the
     * current Boolean content state when one exists, and sorts by auxiliary number; HashMap
     * iteration order is arbitrary, so the sort is what gives the list a stable order.
     */
    private ArrayList<PoolSpaItem> getAuxiliaryItems() {
        ArrayList<PoolSpaItem> items = new ArrayList<>();

        if (selectedEntity != null) {
            String serviceScope = selectedEntity.service.getStateScope();

            final Map<String, PoolSpaItem> itemMap = entityItemMapping.get(serviceScope);

            if (entityItemMapping.get(serviceScope) != null && itemMap != null) {
                for (Map.Entry<String, PoolSpaItem> entry : itemMap.entrySet()) {
                    if (entry.getValue().isControl) {
                        Object obj = Savant.states.getContentStateValue(entry.getKey());
                        if (obj instanceof Boolean) {
                            entry.getValue().status = (boolean) obj;
                        }

                        items.add(entry.getValue());
                    }
                }
            }
        }

        // sort by auxiliary number
        Collections.sort(items, new Comparator<PoolSpaItem>() {
            @Override
            public int compare(PoolSpaItem item1, PoolSpaItem item2) {
                return item1.auxNumber - item2.auxNumber;
            }
        });

        return items;
    }

    /**
     * Routes an update by state scope and then by state name; type 1 items receive the boolean
     * value and type 3 items the int value, and anything unknown or of another type is ignored.
     */
    public void passUpdate(ContentStateEvent event) {
        String serviceScope = event.getStateScope();
        final Map<String, PoolSpaItem> itemMap = entityItemMapping.get(serviceScope);

        if (itemMap != null) {
            PoolSpaItem state = itemMap.get(event.update.state);

            if (state == null) return;

            switch (state.getType()) {
                default:
                case 0:
                    break;
                case 1: // Switch
                    if (state.statusLatch != null) {
                        state.statusLatch.setStateValue(event.getBoolValue());
                    }
                    break;

                case 3: // Level
                    if (state.levelLatch != null) {
                        state.levelLatch.setStateValue(event.getIntValue());
                    }
                    break;
            }
        }
    }

    /**
     * Each entity's map gets the four heater and pump items, the solar heater and one item per
     * auxiliary, all keyed by state name; a rerun replaces the maps for the same scopes.
     */
    private void generateCompleteMapping() {
        for (PoolSpaEntity entity : entities) {
            // master list of states for this entity
            final Map<String, PoolSpaItem> itemMap = new HashMap<>();

            // Pool Heater
            final PoolSpaItem poolHeater = new PoolSpaItem(entity.stateFromType(50), false);
            poolHeater.label = getString(R.string.pool_heater);
            itemMap.put(poolHeater.getStateName(), poolHeater);

            // Pool Pump
            final PoolSpaItem poolPump = new PoolSpaItem(entity.stateFromType(54), false);
            poolPump.label = getString(R.string.pool_pump);
            itemMap.put(poolPump.getStateName(), poolPump);

            // Spa Heater
            final PoolSpaItem spaHeater = new PoolSpaItem(entity.stateFromType(59), false);
            spaHeater.label = getString(R.string.spa_heater);
            itemMap.put(spaHeater.getStateName(), spaHeater);

            // Spa Pump
            final PoolSpaItem spaPump = new PoolSpaItem(entity.stateFromType(61), false);
            spaPump.label = getString(R.string.spa_pump);
            itemMap.put(spaPump.getStateName(), spaPump);

            // The setting is global, so the result is the same for every entity in the loop.
            if(PoolSpaUtils.getSolarHeaterState().equals("Enabled"))
            {
                poolSolarHeaterEnabled = true;
            }

            // Pool Solar Heater
            final PoolSpaItem poolSolarHeater = new PoolSpaItem(entity.stateFromType(45), poolSolarHeaterEnabled);
            poolSolarHeater.label = getString(R.string.solar_heater);
            poolSolarHeater.entityType = 1;
            itemMap.put(poolSolarHeater.getStateName(), poolSolarHeater);

            // A duplicate auxiliary name overwrites the earlier item, so the map holds one item
            // per key.
            if (entity.auxiliaries != null) {
                for (PoolSpaEntity.AuxiliaryEntity aux : entity.auxiliaries) {
                    String name;

                    switch (aux.type) {
                        case 1:
                            name = entity.service.getStateScope() + IS_AUX + aux.number + ON;
                            break;

                        case 3:
                            name = entity.service.getStateScope() + CURRENT_AUX + aux.number + STATE;
                            break;

                        default:
                            name = NO_STATE + aux.type + "|" + aux.number;
                    }

                    PoolSpaItem item = new PoolSpaItem(name, true);
                    item.entityType = aux.type;
                    item.label = aux.name;
                    item.auxNumber = aux.number;

                    itemMap.put(name, item);
                }
            }

            entityItemMapping.put(entity.service.getStateScope(), itemMap);
        }
    }

    /**
     * With no service, entities from every visible pool/spa service are gathered, otherwise only
     * from the one given; both paths are filtered by mRoomOverride, and the result is empty when
     * there is no data.
     */
    private List<PoolSpaEntity> getPoolAndSpaEntitiesForService(Service poolSpaService) {
        SavantData data = Savant.control.getData();

        List<PoolSpaEntity> collection = new ArrayList<>();
        if (data != null) {
            List<Entity> entities = new ArrayList<>();

            if (poolSpaService == null) {
                List<Service> services = getPoolAndSpaServices();
                for (Service service : services) {
                    entities.addAll(data.getEntities(mRoomOverride, null, service));
                }

            } else {
                entities.addAll(data.getEntities(mRoomOverride, null, poolSpaService));
            }


            if (!entities.isEmpty()) {
                for (Entity entity : entities) {
                    // Every entity returned for these services must be a PoolSpaEntity; any other
                    // type makes this cast throw.
                    PoolSpaEntity poolEntity = (PoolSpaEntity) entity;

                    collection.add(poolEntity);

                    // Maps the state scope to the entity config.
                    mEntityLookup.put(entity.service.getStateScope(), poolEntity);
                }
            }
        }

        return collection;
    }

    /**
     * Asks for services matching the pool-and-spa service id, drops hidden ones, and keys the rest
     * by state scope, so services that share a scope collapse to the last one seen; the order of
     * the returned list is not defined.
     */
    private ArrayList<Service> getPoolAndSpaServices() {
        HashMap<String, Service> map = new HashMap<>();
        SavantData data = Savant.control.getData();
        Service identifier = new Service();
        identifier.serviceID = "SVC_ENV_POOLANDSPA";

        List<Service> services = null;
        if (data != null) {
            services = data.getServices(identifier);

            // dedupe
            for (Service service : services) {
                if (!service.hidden) {
                    map.put(service.getStateScope(), service);
                }
            }
        }

        return new ArrayList<>(map.values());
    }

    /**
     * Falls back to POOL_AND_SPA when no config string is stored.
     */
    private PoolSpaConfig getPoolAndSpaConfig() {
        String str = PoolSpaUtils.getPoolAndSpaConfig();
        if (str != null) {
            return PoolSpaConfig.getConfigFromString(str);
        } else {
            return PoolSpaConfig.POOL_AND_SPA;
        }
    }

    /**
     * The request string is a state name that is mapped back to its type code; each known type
     * picks an on or off event, e.g. the pool pump with status false uses event 23, and an unknown
     * type sends nothing.
     */
    @Override
    public void sendServiceRequest(String request, boolean status) {
        ServiceRequest message = null;
        final int type = selectedEntity.typeFromState(request);
        switch (type) {
            case 50: // Pool heater
                if (status) {
                    message = selectedEntity.requestForEvent(1, true);
                } else {
                    message = selectedEntity.requestForEvent(2, false);
                }
                break;

            case 54: // Pool pump
                if (status) {
                    message = selectedEntity.requestForEvent(22, true);
                } else {
                    message = selectedEntity.requestForEvent(23, false);
                }
                break;

            case 59: // Spa heater
                if (status) {
                    message = selectedEntity.requestForEvent(17, true);
                } else {
                    message = selectedEntity.requestForEvent(16, false);
                }
                break;

            case 61: // Spa pump
                if (status) {
                    message = selectedEntity.requestForEvent(31, true);
                } else {
                    message = selectedEntity.requestForEvent(32, false);
                }
                break;

            case 45: // Pool solar heater
                if (status) {
                    message = selectedEntity.requestForEvent(14, true);
                } else {
                    message = selectedEntity.requestForEvent(13, true);
                }
                break;
        }

        if (message != null) {
            Savant.control.sendMessage(message);
        }
    }

    /**
     * Uses the addressing of the selected service, e.g. auxiliary 4 with status true sends
     * "SetAuxiliary4On".
     */
    @Override
    public void sendAuxiliaryRequest(int auxNumber, boolean status) {
        ServiceRequest message = new ServiceRequest();
        message.inherit(selectedEntity.service);
        message.request = SET_AUXILIARY + auxNumber + (status ? ON : OFF);
        Savant.control.sendMessage(message);
    }

    /**
     * The auxiliary number and the level travel as named request arguments instead of being joined
     * into the request string.
     */
    @Override
    public void sendDimmerRequest(int auxNumber, int brightness) {
        ServiceRequest message = new ServiceRequest();
        message.inherit(selectedEntity.service);
        message.request = SET_AUXILIARY_DIMMER_LEVEL;
        message.requestArguments = new HashMap<>();
        message.requestArguments.put(AUXILIARY_NUMBER, auxNumber);
        message.requestArguments.put(AUXILIARY_DIMMER_LEVEL, brightness);

        Savant.control.sendMessage(message);
    }

    @Override
    public void sendTouchRequest(int auxNumber) {
        ServiceRequest message = new ServiceRequest();
        message.inherit(selectedEntity.service);
        // For example, auxiliary 2 sends "SetOneTouch2On".
        message.request = SET_AUXILIARY_ON_TOUCH + auxNumber + ON;

        Savant.control.sendMessage(message);
    }

    @Override
    public void goToColorControl(PoolSpaItem poolSpaItemEntry) {
        // The flag is set before the transaction so that onBackPressed can let the back press pop
        // the colour screen.
        isColorFragmentActive = true;
        Fragment fragment = new PoolSpaColorFragment();
        Bundle args = new Bundle();
        args.putParcelable("entity_key", selectedEntity);
        args.putInt("auxiliary_type_key", poolSpaItemEntry.entityType);
        args.putInt("auxiliary_number_key", poolSpaItemEntry.auxNumber);
        // Tells the colour screen whether the current page is the pool or the spa side of the
        // entity.
        args.putBoolean("is_pool_key", isPool(mViewPager.getCurrentItem()));

        fragment.setArguments(args);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.colorFragment, fragment)
                    .addToBackStack(PoolSpaColorFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events are only received while resumed; a registered options controller also
        // restarts its handler here.
        Savant.bus.register(this);

        if (mPoolSpaOptionsController != null) {
            mPoolSpaOptionsController.startHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setSlideDownEnabled(true);

        // The options handler is stopped only here, not in onPause.
        if (mPoolSpaOptionsController != null) {
            mPoolSpaOptionsController.stopHandler();
        }
    }

    /**
     * Union of every entity's state-name keys, placeholders included; every entity in entities
     * must already have a map, since a missing one would be dereferenced as null.
     */
    @Override
    public Set<String> getStates() {
        Set<String> states = new HashSet<>();

        for (PoolSpaEntity entity : entities) {
            final Map<String, PoolSpaItem> itemMap = entityItemMapping.get(entity.service.getStateScope());
            states.addAll(itemMap.keySet());
        }

        return states;
    }

    @Subscribe
    public void onContentStateUpdate(ContentStateEvent event) {
        // Events whose scope has no entity here are dropped before any item or the options
        // controller sees them.
        if (mEntityLookup.containsKey(event.getStateScope())) {
            passUpdate(event);

            // Notify state update to the popup controller
            if (mPoolSpaOptionsController != null) {
                mPoolSpaOptionsController.updateState(event);
            }
        }
    }

    // +-------------------------------------------------------------------------------------------
    // OnToolbarItemClickedListener
    // +-------------------------------------------------------------------------------------------

    @Override
    public void onToolbarItemClicked(View view, ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;


            // If the layer is closed, this starts the controller and opens the layer; if it is
            // open, the controller's current selection is confirmed instead.
            case CENTER:
                if (mDistributionLayer != null) {
                    if (mDistributionLayer.isClosed()) {
                        controller.start();
                        openDistributionLayer(true);
                    } else {
                        onDistributionSelected(controller.getSelectedItem());
                    }
                }
                break;


            case RIGHT:
                // Each click builds a fresh options controller holding the heater and pump items
                // of the side shown on the current page.
                boolean isPool = isPool(mViewPager.getCurrentItem());

                final ArrayList<PoolSpaItem> items = getSettingsItems(isPool);

                mPoolSpaOptionsController = new PoolSpaOptionsController(items);
                mPoolSpaOptionsController.setRequestGenerator(this);

                BottomSheet.Builder builder = new BottomSheet.Builder(getActivity(), com.selrono.controlapp.R.style.Savant_Theme_Light_BottomSheetDialog);
                builder.setSheetViewController(mPoolSpaOptionsController);
                builder.show();
                break;
        }
    }

    /**
     * Pool pages get the pool heater and pool pump items; spa pages get the spa heater and spa
     * pump items, looked up by state name in the selected entity's map.
     */
    private ArrayList<PoolSpaItem> getSettingsItems(boolean isPool) {
        Map<String, PoolSpaItem> map = entityItemMapping.get(selectedEntity.service.getStateScope());
        ArrayList<PoolSpaItem> items = new ArrayList<>();

        if (isPool) {
            items.add(map.get(selectedEntity.stateFromType(50)));
            items.add(map.get(selectedEntity.stateFromType(54)));
        } else {
            items.add(map.get(selectedEntity.stateFromType(59)));
            items.add(map.get(selectedEntity.stateFromType(61)));
        }

        return items;
    }

    // +-------------------------------------------------------------------------------------------
    // OnBackPressedListener
    // +-------------------------------------------------------------------------------------------

    @Override
    public boolean onBackPressed() {
        // Checks run in priority order: a pending colour screen, then an expanded controls panel,
        // then an open distribution layer; only the last two consume the press.
        if(isColorFragmentActive)
        {
            isColorFragmentActive = false;
            return false;
        }
        else if (mSlideLayout != null && mSlideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Collapsing the panel restores the indicator and button that the button1 click hid.
            mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mPageIndicator.setVisibility(View.VISIBLE);
            mAuxiliaryButtonContainer.setVisibility(View.VISIBLE);
            return true;

        } else if (mDistributionLayer == null || mDistributionLayer.isClosed()) {
            return false;
        }

        // use the selected service, device info may have changed as well on menu close
        onDistributionSelected(controller.getSelectedItem());
        return true;
    }

    // +-------------------------------------------------------------------------------------------
    // PoolSpaDistributionViewController.OnDistributionSelected
    // +-------------------------------------------------------------------------------------------

    @Override
    public void onDistributionSelected(PoolSpaItem item) {
        // don't change if there is a room override (access to distribution list is unavailable anyway)
        if (mRoomOverride != null) {
            closeDistributionLayer(true);
        } else {
            init(null, item.service);
        }
    }

    /**
     * After closing, the toolbar shows the service alias and a pool or spa label; switching is
     * offered only without a room override and with more than one service, so a single service
     * gives no switch.
     */
    private void closeDistributionLayer(boolean animate) {
        if (mDistributionLayer.isOpened()) {
            mDistributionLayer.closeLayer(animate);
        }

        boolean allowDistribution = (mRoomOverride == null) && (getPoolSpaDistributionItems().size() > 1);
        String container = getString(isPool(mViewPager.getCurrentItem()) ? R.string.pool_control : R.string.spa_control);
        ToolBarUtils.bindPoolSpaService(mToolbar, selectedEntity.service.alias, container, allowDistribution);
    }

    /**
     * While the layer is open, the toolbar shows the selected service's component.
     */
    private void openDistributionLayer(boolean animate) {
        if (mDistributionLayer.isClosed()) {
            mDistributionLayer.openLayer(animate);
        }

        ToolBarUtils.bindEnvironmentalDistribution(mToolbar, selectedEntity.service.component);
    }

    // +-------------------------------------------------------------------------------------------
    // View.OnClickListener
    // +-------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.button1:
                if (mSlideLayout != null) {
                    // The list is refreshed before the panel expands so that it shows current item
                    // states.
                    mControlsAdapter.notifyDataSetChanged();
                    mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    mPageIndicator.setVisibility(View.GONE);
                    mAuxiliaryButtonContainer.setVisibility(View.GONE);


                }
                break;

            case android.R.id.button2:
                if (mSlideLayout != null) {
                    mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mPageIndicator.setVisibility(View.VISIBLE);
                    mAuxiliaryButtonContainer.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    // +-------------------------------------------------------------------------------------------
    // PoolSpaWidgetFragment.PoolSpaCallback
    // +-------------------------------------------------------------------------------------------

    @Override
    public void onStartTrackingTouch() {
        // Paging is held off while a widget tracks a touch, so dragging a control does not also
        // swipe the page.
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(true);
        }
    }

    /**
     * In the POOL_AND_SPA config, even pages are pool and odd pages are spa, e.g. page 5 is entity
     * 2's spa page; POOL_ONLY treats every page as pool and any other config treats every page as
     * spa.
     */
    private boolean isPool(int currentItem) {
        switch (poolSpaConfig) {
            case POOL_AND_SPA:
                return currentItem % 2 == 0;
            case POOL_ONLY:
                return true;
            default:
                return false;
        }
    }

    /**
     * The controls button shows when the solar heater is enabled or the selected entity has
     * auxiliaries; otherwise it is made invisible but still takes up layout space.
     */
    private void setPoolAuxiliaryContainerVisibility(){

        if(poolSolarHeaterEnabled)
        {
            mAuxiliaryButtonContainer.setVisibility(View.VISIBLE);
        }
        else {

            List<PoolSpaEntity.AuxiliaryEntity> auxiliaryEntity = selectedEntity.auxiliaries;
            if(auxiliaryEntity != null && !auxiliaryEntity.isEmpty()) {
                mAuxiliaryButtonContainer.setVisibility(View.VISIBLE);
            }
            else {
                mAuxiliaryButtonContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class LocalPagerAdapter extends FragmentStatePagerAdapter {

        List<PoolSpaEntity> mEntities = new ArrayList<>();
        PoolSpaConfig config;
        FragmentManager cFragmentManager;

        LocalPagerAdapter(FragmentManager fm, PoolSpaConfig poolSpaConfig) {
            super(fm);
            this.config = poolSpaConfig;
            this.cFragmentManager = fm;
        }

        public void addAll(List<PoolSpaEntity> editables) {
            // The list passed in is stored as is, not copied, and the notify call rebuilds the
            // pages.
            mEntities = editables;
            this.notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
         * a new entity list replaces the old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // In the POOL_AND_SPA config, each entity counts twice, e.g. three entities give six
            // pages; an empty or null list gives zero.
            if (mEntities != null && !mEntities.isEmpty()) {
                switch (config) {
                    case POOL_AND_SPA:
                        return mEntities.size() * 2;
                    default:
                        return mEntities.size();
                }
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {

            if (!mEntities.isEmpty()) {
                // Each page fragment gets its entity, its position and the pool/spa side, and
                // reports touch tracking back to the outer fragment.
                PoolSpaWidgetFragment fragment = PoolSpaWidgetFragment.newInstance(getEntity(position), position, isPool(position));
                fragment.setCallback(PoolSpaFragment.this);

                return fragment;
            }
            return null;
        }

        /**
         * Uses the same position-to-entity rule as onPageSelected, so a page and the selected
         * entity always agree.
         */
        private PoolSpaEntity getEntity(int position) {
            switch (config) {
                case POOL_AND_SPA:
                    return mEntities.get(position / 2);
                default:
                    return mEntities.get(position);
            }
        }
    }
}
