/*
 * Builds a pinned sheet of on/off toggles, one per pool/spa item, and keeps each toggle in step
 * with its item's remote state. Every item gets a DiscreteValueLatcher. A button press sets the
 * latch's UI value, which sends a request through the request generator. State events passed to
 * updateState set the latch's state value, and non-UI updates redraw the buttons. mScopeMapping
 * links each state name to its item and view, so onCreatePinnedView must run before updateState
 * can reach anything, and setRequestGenerator must be called before any press is sent.
 */
package com.selrono.controlapp.services.poolspa;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.poolspa.data.PoolSpaItem;
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem;
import com.selrono.controlapp.view.selection.OptionsButtonLayout;
import com.selrono.core.connection.SavantMessages;
import com.selrono.elements.data.DiscreteValueLatcher;
import com.selrono.uielements.dialog.SheetViewController;

import java.util.ArrayList;
import java.util.HashMap;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.UtilsModel;

public class PoolSpaOptionsController implements SheetViewController {

    private ArrayList<PoolSpaItem> mItems;
    /**
     * Keyed by state name, filled in onCreatePinnedView, and read by the latch listeners and
     * updateState; when two items share a state name, only the last pair is kept.
     */
    private HashMap<String, Pair<PoolSpaItem, ExpandableRadioGroupListItem>> mScopeMapping;
    private UtilsModel utils = new UtilsModel();
    private Handler mHandler;
    private RequestGenerationInterface requestGenerator;


    public PoolSpaOptionsController(ArrayList<PoolSpaItem> items) {
        mItems = items;
        mScopeMapping = new HashMap<>();
        mHandler = new Handler();
    }

    public void setRequestGenerator(RequestGenerationInterface requestGenerator) {
        this.requestGenerator = requestGenerator;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public RecyclerView.Adapter onCreateAdapter() {
        // No list adapter is supplied; the sheet's content is the pinned view built below.
        return null;
    }

    @Override
    public View onCreatePinnedView(LayoutInflater inflater, ViewGroup parent) {

        LinearLayout overlay = new LinearLayout(parent.getContext());
        overlay.setLayoutParams(new OptionsButtonLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        overlay.setOrientation(LinearLayout.VERTICAL);
        // Injection fills the timers and schedulers in utils, which each latch below needs, so it
        // must happen before the loop.
        SavantMVP.getMVPComponent().inject(utils);
        for (int i=0; i < mItems.size(); i++) {
            final PoolSpaItem item = mItems.get(i);
            item.statusLatch = new DiscreteValueLatcher<>(utils.timers, utils.schedulers, item.status);
            // UI-originated updates are skipped because the pressed button already shows that
            // value; only state-driven updates change the buttons.
            item.statusLatch.setUpdateListener((val, isUiUpdate) -> {
                if (!isUiUpdate) {
                    updateUiFor(mScopeMapping.get(item.getStateName()), val);
                }
            });
            item.statusLatch.setValueSender(val -> {
                // Sends the new value under the item's state name through requestGenerator, which
                // must be set by the time a press happens.
                requestGenerator.sendServiceRequest(item.getStateName(), val);
            });

            ExpandableRadioGroupListItem state = (ExpandableRadioGroupListItem) inflater.inflate(R.layout.view_expandable_radio_group, parent, false);
            state.setRightIconEnabled(false);
            state.setTwoButtonView();
            // button 0 is "on", button 3 is "off"
            state.setOnOffText(3,
                    parent.getResources().getString(R.string.off),
                    parent.getResources().getString(R.string.off));
            state.setOnOffText(0,
                    parent.getResources().getString(R.string.on),
                    parent.getResources().getString(R.string.on));
            // Initial checks follow the item's own status; the cached state value applied further
            // down then overrides them.
            state.getButton(0).setChecked(item.status);
            state.getButton(3).setChecked(!item.status);
            state.setItemTitle(item.label);
            state.setLayoutMode(true, false);
            state.setListener(new ExpandableRadioGroupListItem.EventListener() {
                @Override
                public void onButtonPressed(ExpandableRadioGroupListItem expandableRadioGroupListItem, int index) {
                    // Button 0 maps to true, and any other index, such as 3, maps to false.
                    item.statusLatch.setUIValue(index == 0);
                }

                @Override
                public void onButtonStateChanged(CompoundButton compoundButton, boolean checked) {

                }
            });
            Pair<PoolSpaItem, ExpandableRadioGroupListItem> pair = new Pair<>(item, state);
            mScopeMapping.put(item.getStateName(), pair);
            if (pair.first != null) {
                // Seeds the toggle from the cached content state; a null result is shown as off by
                // updateUiFor.
                Boolean value = SavantMessages.getBoolValue(Savant.states.getContentStateValue(pair.first.stateName));
                updateUiFor(pair, value);
            }
            overlay.addView(state);
        }
        return overlay;
    }

    /**
     * Update a ui item with a null check
     */
    private void updateUiFor(Pair<PoolSpaItem, ExpandableRadioGroupListItem> channelItem, Boolean powerState) {
        // A null state counts as off. For example, null becomes false and checks button 3, while
        // true checks button 0.
        if (powerState == null) {
            powerState = false;
        }
        if (channelItem != null && channelItem.first != null && channelItem.second != null) {
            final int button = powerState ? 0 : 3;
            channelItem.second.setOptionCheckedFromNumber(button);
        }
    }

    public void stopHandler() {
        mHandler.removeCallbacks(null);
        mHandler = null;
    }

    public void startHandler() {
        // Recreates the handler that stopHandler set to null.
        mHandler = new Handler();
    }

    /**
     * Update a state
     */
    public void updateState(ContentStateEvent event) {
        // Events for unknown state names, or events that arrive before onCreatePinnedView, find no
        // mapping and are dropped.
        Pair<PoolSpaItem, ExpandableRadioGroupListItem> channel = mScopeMapping.get(event.state);
        if (channel != null && channel.first != null) {
            // The latch decides whether to call its update listener, and that listener is what
            // redraws the buttons.
            channel.first.statusLatch.setStateValue(event.getBoolValue());
        }
    }
}
