/*
 * Shows the relay and trigger services passed in the arguments as a list, lets the user switch
 * each one on or off, and keeps each row in step with state updates. In onCreate each service is
 * wrapped in an item that holds a value latcher, seeded from the stored on state. The same list
 * instance is handed to the adapter, so list indexes and adapter positions match. A row tap comes
 * back through onTriggerButtonPressed, which records the new UI value and sends a power request.
 * State events from the bus feed the latcher, and its update listener refreshes the matching row;
 * events are received only between onResume and onPause.
 */
package com.selrono.controlapp.services.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.DiscreteValueLatcher;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.views.ShadowRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import savant.async.schedulers.ProductionSchedulers;
import savant.async.timers.ProductionTimers;

public class RelayFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener, TriggerButtonPressListener {

    /**
     * Shared with the adapter by reference, so index i here is adapter position i; it is filled
     * once, in setupAdapter.
     */
    private List<RelayItem> mTriggerItems;
    /**
     * Argument key under which the caller puts the parcelable list of services to show.
     */
    public static final String TRIGGER_SERVICES = "services";

    private RelayListAdapter mAdapter;

    private HomeImageHelper mImageHelper;

    /**
     * Appended to a service's state scope to form the key of its on state.
     */
    private static final String IS_ON = ".IsOn";
    private static final String POWER_ON = "PowerOn";
    private static final String POWER_OFF = "PowerOff";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageHelper = new HomeImageHelper(1, true);
        // Runs in onCreate, so the arguments must already be set; onCreateView relies on the items
        // built here.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_relay_list, container, false);
        final SavantToolbar toolbar = rootView.findViewById(R.id.tool_bar);
        // Inside the slide-down activity the toolbar is the drag handle and its left icon goes
        // back; in any other host the overlay image is targeted and a Done button in the bottom
        // bar goes back instead.
        if (getActivity() instanceof RelayServiceActivity) {
            final RelayServiceActivity mainController = (RelayServiceActivity) getActivity();
            mainController.setDragView(toolbar);
            toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
            toolbar.setListener(this);
        } else {
            mImageHelper.setImageTarget((ImageView) rootView.findViewById(R.id.overlay));

            View buttonBar = rootView.findViewById(R.id.navigation_bar);
            buttonBar.setVisibility(View.VISIBLE);
            SavantFontButton rightButton = buttonBar.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            rightButton.setText(R.string.done);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // The toolbar binding and title use only the first item, so the arguments need at least
        // one service; an empty list makes get(0) throw IndexOutOfBoundsException.
        ToolBarUtils.bindWithService(getActivity(), toolbar, new SavantDevice((mTriggerItems.get(0).mService)));
        toolbar.withTitle(mTriggerItems.get(0).mService.zone);
        ShadowRecyclerView listView = rootView.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, notifyItemChanged from onRelayUpdated rebinds the row in place
        // without a change animation.
        listView.setItemAnimator(null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; the register and unregister calls in these two callbacks
        // must stay paired.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageHelper = null;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType button) {
        switch (button) {

            // The left button is wired only in the slide-down activity, where it acts as back;
            // other buttons are ignored.
            case LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Set<String> getStates() {
        // A HashSet, so items that share a scope yield one key; a scope S gives the key S.IsOn.
        final Set<String> stateKeys = new HashSet<>();
        for (RelayItem triggerItem : mTriggerItems) {
            stateKeys.add(triggerItem.mService.getStateScope() + IS_ON);
        }
        return stateKeys;
    }

    @Subscribe
    public void onContentStateUpdate(ContentStateEvent contentStateEvent) {
        for (RelayItem triggerItem : mTriggerItems) {
            // The event scope is compared with the bare service scope, not the .IsOn key, and
            // every item with that scope is updated, not only the first.
            if (contentStateEvent.getStateScope().equals(triggerItem.mService.getStateScope())) {
                triggerItem.getRelayLatcher().setStateValue(contentStateEvent.getBoolValue());
            }
        }
    }

    @Override
    public void onTriggerButtonPressed(RelayItem triggerItem, boolean isOn) {
        // The tapped value goes into the latcher before the request is sent; any state reported
        // back arrives through onContentStateUpdate.
        triggerItem.getRelayLatcher().setUIValue(isOn);
        SavantMessages.ServiceRequest message = new SavantMessages.ServiceRequest(triggerItem.mService);
        if (isOn) {
            message.request = POWER_ON;
        } else {
            message.request = POWER_OFF;
        }

        Savant.control.sendMessage(message);
    }

    private void setupAdapter() {
        mAdapter = new RelayListAdapter();
        mTriggerItems = new ArrayList<>();
        Bundle arguments = getArguments();
        ArrayList<Service> triggerServices = arguments.getParcelableArrayList(TRIGGER_SERVICES);

        // Without the services argument the item list stays empty, and the adapter gets neither
        // items nor a listener.
        if (triggerServices != null) {
            for (Service triggerService : triggerServices) {
                final RelayItem relayItem = new RelayItem(triggerService);
                // One latcher per item, seeded from the stored state value so each row shows its
                // last known state before any event arrives.
                DiscreteValueLatcher relayLatcher = new DiscreteValueLatcher<>(new ProductionTimers(), new ProductionSchedulers());
                relayItem.setRelayLatcher(relayLatcher);
                relayItem.getRelayLatcher().setStateValue(SavantMessages.getBoolValue(Savant.states.getContentStateValue(relayItem.mService.getStateScope() + IS_ON)));

                relayItem.getRelayLatcher().setUpdateListener(new DiscreteValueLatcher.ValueUpdateListener() {
                    @Override
                    public void onValueUpdate(Object value, boolean waitingForUpdate) {
                        // Updates flagged as waiting for an update are skipped, so the row is
                        // refreshed only for settled values.
                        if (!waitingForUpdate) {
                            onRelayUpdated(relayItem);
                        }
                    }
                });

                mTriggerItems.add(relayItem);
            }
            // Passes the list itself, not a copy, so changes to an item's latcher show on its next
            // bind.
            mAdapter.setTriggerItemMap(mTriggerItems);
            mAdapter.setTriggerListener(this);
        }
    }

    public void onRelayUpdated(RelayItem relayItem) {
        // Finds the row by RelayItem equality, which compares services only, and refreshes the
        // first match; if two items share a service, only the first is refreshed.
        for (int i = 0; i < mTriggerItems.size(); i++) {
            if (mTriggerItems.get(i).equals(relayItem)) {
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

}
