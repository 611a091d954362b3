/*
 * Runs a climate dialog that lets the user step a thermostat set point up or down for one of
 * several zones and send the result to the host. Zone data arrives as a parcelled list of
 * EntityItem. The selected zone is mEntities.get(mTextSwitcherIndex), and its values are read from
 * Savant.states and refreshed through onContentStateEvent. Arrow presses change only the local
 * EntityItem and the center view, record which request is owed in mPendingCommand, and restart a
 * four-second timer; sendCurrentSetPointToHost then issues that request and clears the flag.
 * Switching zone, tapping the center or dismissing sends any owed request at once.
 */
package com.selrono.controlapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.core.content.ContextCompat;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.control.messaging.hvac.HVACRequests;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.utillities.ClimateUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MicroInteractionClimateFragment extends MicroInteractionGenericFragment {

    /**
     * MODEL is the argument key for the zone list; the other three are tags that getTopView puts
     * on the top-row views so the private getters can find them again.
     */
    private static final String MODEL = "model";
    private static final String LEFT_VIEW = "left_view";
    private static final String CENTER_SET_POINT_VIEW = "center_set_point_view";
    private static final String RIGHT_VIEW = "right_view";

    /**
     * Delay in milliseconds between the last arrow press and the send. Each press pushes it back,
     * so a run of presses less than 4 s apart yields one request carrying the final value.
     */
    private static final int BACKOFF_TIMER = 4000;
    public static final String SERVICE_RESPONSE_ERROR_AUTH = "auth-error";
    public static final String SERVICE_RESPONSE_ERROR_INVALID_STRUCTURE_ID = "invalid-structure-id";
    public static final String SERVICE_RESPONSE_ERROR_INVALID_THERMOSTAT_ID = "invalid-thermostat-id";
    public static final String SERVICE_RESPONSE_ERROR_AWAY = "structure-in-away-mode";
    public static final String SERVICE_RESPONSE_ERROR_FORBIDDEN = "forbidden";

    /**
     * Which request sendCurrentSetPointToHost owes. BOTH_HEAT_FIRST and BOTH_COOL_FIRST send both
     * heat and cool points and differ only in order; PENDING_SINGLE sends the single set point.
     */
    private static final int PENDING_NONE = 0;
    private static final int PENDING_SINGLE_HEAT = 1;
    private static final int PENDING_SINGLE_COOL = 2;
    private static final int PENDING_BOTH_HEAT_FIRST = 3;
    private static final int PENDING_BOTH_COOL_FIRST = 4;
    private static final int PENDING_SINGLE = 5;

    /**
     * Overwritten by each press, so only the latest press decides what is sent; reset to
     * PENDING_NONE after every send.
     */
    private int mPendingCommand;
    /**
     * Temperature bounds and heat/cool buffer for the selected zone; built in onCreateDialog and
     * rebuilt for the new zone in rebuildElements.
     */
    private HVACBoundsModel mSettings;
    private List<EntityItem> mEntities;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs mSetPointRunnable
     * once the backoff expires.
     */
    private Handler mHandler = new Handler();
    private Runnable mSetPointRunnable = () -> MicroInteractionClimateFragment.this.sendCurrentSetPointToHost();

    /**
     * Adds the zone list to the base bundle from buildBundle; onCreateDialog reads it back under
     * the same key.
     */
    public static MicroInteractionClimateFragment newInstance(ArrayList<EntityItem> scopes, View sourceView) {
        MicroInteractionClimateFragment fragment = new MicroInteractionClimateFragment();
        Bundle arguments = MicroInteractionGenericFragment.buildBundle(sourceView);
        arguments.putParcelableArrayList(MODEL, scopes);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mSettings is set before super.onCreateDialog so isStatesReady, which reports not ready
        // while it is null, can pass. With no zones it falls back to the bounds model built from
        // globals alone.
        mEntities = getArguments().getParcelableArrayList(MODEL);
        Map<String, Object> globals = Savant.states.getGlobalValues().getClimateSchedulerSettings();
        if (!ListUtils.isEmpty(mEntities)) {
            mSettings = new HVACBoundsModel(mEntities.get(0).entity, globals);
        } else {
            mSettings = new HVACBoundsModel(globals);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for bus events before requesting content states; onStop removes the states and
        // unregisters.
        Savant.bus.register(this);
        updateContentStates();

    }

    @Override
    public void onStop() {
        super.onStop();
        Savant.states.removeContentStates(this);
        Savant.bus.unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The pending timer is cancelled and any owed request is sent now, so closing the dialog
        // within the four-second window still delivers the last value.
        mHandler.removeCallbacks(mSetPointRunnable);
        if (mPendingCommand != PENDING_NONE) {
            sendCurrentSetPointToHost();
        }
    }

    @Override
    protected View getTopView(int position, int action) {
        // The action index picks the view: 0 is the down arrow, 1 the set point display, 2 the up
        // arrow. handleOnTopRowClicked and setElementClickable use the same indices. Any other
        // index yields a plain empty View.
        View view = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mButtonHeight, mButtonHeight);
        params.gravity = Gravity.CENTER;
        switch (action) {
            case 0:
                ImageButton leftView = new ImageButton(getContext());
                view = leftView;
                leftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                leftView.setLayoutParams(params);
                leftView.setImageResource(R.drawable.ic_av_arrow_down_48);
                // mutate gives this button its own drawable state, so the colour filter does not
                // tint other users of the same resource.
                leftView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color05shade01), PorterDuff.Mode.MULTIPLY);
                leftView.setTag(LEFT_VIEW);
                break;
            case 1:
                MicroInteractionClimateView centerView = new MicroInteractionClimateView(getContext());
                view = centerView;
                centerView.setLayoutParams(params);
                centerView.setTag(CENTER_SET_POINT_VIEW);
                setUpCenterView(centerView);
                break;
            case 2:
                ImageButton rightView = new ImageButton(getContext());
                view = rightView;
                rightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                rightView.setLayoutParams(params);
                rightView.setImageResource(R.drawable.ic_av_arrow_up_48);
                rightView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color05shade01), PorterDuff.Mode.MULTIPLY);
                rightView.setTag(RIGHT_VIEW);
                break;
        }
        view.setClickable(false);
        view.setBackgroundResource(R.drawable.transparent);
        return view;
    }

    @Override
    protected void handleOnTopRowClicked(int action) {
        super.handleOnTopRowClicked(action);
        switch (action) {
            case 0:
                decreaseSetPoint();
                break;
            case 1:
                // changeMode calls setUpCenterView, which overwrites the EntityItem points with
                // the host's values, so edited points must be sent before the toggle or they would
                // be lost.
                mHandler.removeCallbacks(mSetPointRunnable);
                if (mPendingCommand != PENDING_NONE) {
                    sendCurrentSetPointToHost();
                }
                changeMode();
                break;
            case 2:
                increaseSetPoint();
                break;
        }
    }

    @Override
    protected void onScopeChange(TextSwitcher textSwitcher, boolean isNext) {
        // Flushes while mTextSwitcherIndex still points at the edited zone, because
        // sendCurrentSetPointToHost reads the EntityItem at that index.
        if (mPendingCommand != PENDING_NONE) {
            sendCurrentSetPointToHost();
        }
        super.onScopeChange(textSwitcher, isNext);
    }

    @Override
    protected String getScopeText(int scopeIndex) {
        return mEntities.get(scopeIndex).entity.zone;
    }

    @Override
    protected void rebuildElements() {
        Map<String, Object> globals = Savant.states.getGlobalValues().getClimateSchedulerSettings();
        // Bounds are rebuilt for the newly selected zone before the base class rebuilds the views.
        mSettings = new HVACBoundsModel(mEntities.get(mTextSwitcherIndex).entity, globals);
        super.rebuildElements();
    }

    @Override
    protected int getScopeCount() {
        return mEntities.size();
    }

    @Override
    public Set<String> getStates() {
        // Names the eight states this dialog needs for the selected zone; onContentStateEvent
        // reacts to the same eight. Returns an empty set when there is no current entity.
        Set<String> states = new HashSet<>();
        SavantEntities.HVACEntity entity = getCurrentEntity();
        if (entity != null) {
            states.add(entity.stateFromType(2));
            states.add(entity.stateFromType(1));
            states.add(entity.stateFromType(3));
            states.add(entity.stateFromType(26));
            states.add(entity.stateFromType(13));
            states.add(entity.stateFromType(14));
            states.add(entity.stateFromType(15));
            states.add(entity.stateFromType(16));
        }

        return states;
    }

    @Override
    protected int getTopRowCount(int columnIndex) {
        return 3;
    }

    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        // Events for other zones are ignored. When ready, the arrows are shown and enabled unless
        // the mode is Off, the center tap works only where allowChangeMode allows, and the display
        // is redrawn. When not ready, the arrows stay visible but unclickable and mode change is
        // disabled.
        String state = event.state;
        SavantEntities.HVACEntity entity = getCurrentEntity();
        if (entity != null && (
                state.equals(entity.stateFromType(14))
                || state.equals(entity.stateFromType(1))
                || state.equals(entity.stateFromType(15))
                || state.equals(entity.stateFromType(2))
                || state.equals(entity.stateFromType(13))
                || state.equals(entity.stateFromType(3))
                || state.equals(entity.stateFromType(16))
                || state.equals(entity.stateFromType(26)))) {
            if (this.isStatesReady()) {
                this.enableTemperatureControl(!"Off".equals(this.getCurrentMode()), !"Off".equals(this.getCurrentMode()));
                this.enableModeChange(this.allowChangeMode(this.getCurrentMode()));
                setUpCenterView(getSetPointView());
            } else {
                this.enableTemperatureControl(true, false);
                this.enableModeChange(false);
            }
        }

    }

    /**
     * Copies the host's latest values into the selected EntityItem, overwriting any unsent local
     * edits, then chooses what the center shows. A missing mode, missing points or Off mode gives
     * the empty "--" display, since isStatesReady is false for Off.
     */
    private void setUpCenterView(MicroInteractionClimateView setUpCenterView) {
        EntityItem entityItem = mEntities.get(mTextSwitcherIndex);

        entityItem.heatPoint = getHeatPoint();
        entityItem.coolPoint = getCoolPoint();
        entityItem.currentPoint = getCurrentPoint();
        if (!isStatesReady() || getCurrentMode() == null) {
            setUpCenterView.setEmptyStateValue();
            return;
        }

        // In Cool or Heat, a present single set point wins over the heat or cool point and
        // switches the item to MODE_SINGLE.
        switch (getCurrentMode()) {
            case "Cool":
                setUpCenterView.setCoolMode();
                if (getCurrentPoint() != Integer.MIN_VALUE) {
                    setUpCenterView.setValueText(entityItem.currentPoint);
                    entityItem.mode = EntityItem.MODE_SINGLE;
                } else {
                    setUpCenterView.setValueText(entityItem.coolPoint);
                    entityItem.mode = EntityItem.MODE_COOL;
                }
                break;
            case "Heat":
                setUpCenterView.setHeatMode();
                if (getCurrentPoint() != Integer.MIN_VALUE) {
                    setUpCenterView.setValueText(entityItem.currentPoint);
                    entityItem.mode = EntityItem.MODE_SINGLE;
                } else {
                    setUpCenterView.setValueText(entityItem.heatPoint);
                    entityItem.mode = EntityItem.MODE_HEAT;
                }
                break;
            case "Auto":
                // Auto shows the single set point only when it is the sole value present.
                // Otherwise the side in entityItem.mode is kept; a new EntityItem has mode 0,
                // which is MODE_HEAT. If the entity lacks that side, the display switches to the
                // other one.
                if (entityItem.currentPoint != Integer.MIN_VALUE && entityItem.coolPoint == Integer.MIN_VALUE && entityItem.heatPoint == Integer.MIN_VALUE) {
                    entityItem.mode = EntityItem.MODE_SINGLE;
                    setUpCenterView.setSingleMode();
                    setUpCenterView.setValueText(entityItem.currentPoint);
                } else {
                    if (entityItem.mode == EntityItem.MODE_HEAT) {
                        if (entityItem.entity.hasHeat) {
                            setUpCenterView.setHeatMode();
                            setUpCenterView.setValueText(entityItem.heatPoint);
                        } else {
                            entityItem.mode = EntityItem.MODE_COOL;
                            setUpCenterView.setCoolMode();
                            setUpCenterView.setValueText(entityItem.coolPoint);
                        }
                    } else if (entityItem.mode == EntityItem.MODE_COOL) {
                        if (entityItem.entity.hasCool) {
                            setUpCenterView.setCoolMode();
                            setUpCenterView.setValueText(entityItem.coolPoint);
                        } else {
                            entityItem.mode = EntityItem.MODE_HEAT;
                            setUpCenterView.setHeatMode();
                            setUpCenterView.setValueText(entityItem.heatPoint);
                        }
                    }
                }
                break;
            case "Off":
                entityItem.mode = EntityItem.MODE_OFF;
                setUpCenterView.setOffMode(getCurrentTemp());
                break;
        }
    }

    /**
     * Views are looked up by the tags that getTopView assigned.
     */
    private MicroInteractionClimateView getSetPointView() {
        return (MicroInteractionClimateView) findTopRowViewByTag(CENTER_SET_POINT_VIEW);
    }

    private ImageView getLeftView() {
        return (ImageView) findTopRowViewByTag(LEFT_VIEW);
    }

    private ImageView getRightView() {
        return (ImageView) findTopRowViewByTag(RIGHT_VIEW);
    }

    /**
     * Toggles the displayed side between heat and cool. This happens only when allowChangeMode
     * passes; MODE_SINGLE and MODE_OFF items are left unchanged.
     */
    private void changeMode() {
        SavantEntities.HVACEntity entity = getCurrentEntity();
        if (entity == null) {
            return;
        }
        EntityItem entityItem = mEntities.get(mTextSwitcherIndex);
        if (!this.allowChangeMode(this.getCurrentMode())) {
            return;
        }

        switch (entityItem.mode) {
            case EntityItem.MODE_COOL:
                entityItem.mode = EntityItem.MODE_HEAT;
                setUpCenterView(getSetPointView());
                break;
            case EntityItem.MODE_HEAT:
                entityItem.mode = EntityItem.MODE_COOL;
                setUpCenterView(getSetPointView());
                break;
        }
        if (mPendingCommand != PENDING_NONE) {
            mHandler.removeCallbacks(mSetPointRunnable);
            sendCurrentSetPointToHost();
        }
    }

    /**
     * Lowers the shown set point by one, clamped at the rounded minimum, and restarts the send
     * timer. Lowering cool may also lower heat to keep the two at least buffer apart.
     */
    private void decreaseSetPoint() {
        if (!this.isStatesReady()) {
            return;
        }
        EntityItem entityItem = mEntities.get(mTextSwitcherIndex);
        // The float bound is rounded because presses step in whole degrees.
        int minPoint = Math.round(mSettings.temperatureMinPoint);
        int buffer = mSettings.temperaturePointBuffer;

        switch (entityItem.mode) {
            case EntityItem.MODE_HEAT:

                if (entityItem.heatPoint > minPoint) {
                    getSetPointView().decreaseValue();
                    entityItem.heatPoint--;
                } else {
                    getSetPointView().setValueText(minPoint);
                    entityItem.heatPoint = minPoint;
                }
                mPendingCommand = PENDING_SINGLE_HEAT;
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);
                break;
            case EntityItem.MODE_COOL:

                // Cool must stay at least buffer above the minimum. Example with min 60, buffer 2,
                // heat 68, cool 70: 70 > 62, but 70 is not above 68 + 2, so heat becomes 70 − 2 −
                // 1 = 67 and cool becomes 69, sent heat first. Sending cool first would briefly
                // pair cool 69 with the old heat 68, inside the buffer.
                if (entityItem.coolPoint > mSettings.temperatureMinPoint + buffer) {
                    if (entityItem.coolPoint > entityItem.heatPoint + buffer) {
                        mPendingCommand = PENDING_SINGLE_COOL;
                    } else {
                        mPendingCommand = PENDING_BOTH_HEAT_FIRST;
                        entityItem.heatPoint = entityItem.coolPoint - buffer - 1;
                    }
                    getSetPointView().decreaseValue();
                    entityItem.coolPoint--;
                } else {
                    // At the floor this test reduces to minPoint > heatPoint. Otherwise heat is
                    // pulled to the minimum and cool sits exactly buffer above it, 60 and 62 in
                    // the example.
                    if (minPoint + buffer > entityItem.heatPoint + buffer) {
                        mPendingCommand = PENDING_SINGLE_COOL;
                    } else {
                        mPendingCommand = PENDING_BOTH_HEAT_FIRST;
                        entityItem.heatPoint = minPoint;
                    }
                    getSetPointView().setValueText(minPoint + buffer);
                    entityItem.coolPoint = minPoint + buffer;
                }
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);
                break;
            // The single set point is a plain one-step change clamped to the minimum, with no
            // buffer.
            case EntityItem.MODE_SINGLE:
                if (entityItem.currentPoint > minPoint) {
                    getSetPointView().decreaseValue();
                    entityItem.currentPoint--;
                } else {
                    getSetPointView().setValueText(minPoint);
                    entityItem.currentPoint = minPoint;
                }
                mPendingCommand = PENDING_SINGLE;
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);
                break;
        }
    }

    /**
     * Mirrors decreaseSetPoint. Raising heat may push cool up to keep the buffer, and heat is
     * capped at maxPoint − buffer so cool still fits under the maximum.
     */
    private void increaseSetPoint() {
        if (!this.isStatesReady()) {
            return;
        }

        EntityItem entityItem = mEntities.get(mTextSwitcherIndex);
        int maxPoint = Math.round(mSettings.temperatureMaxPoint);
        int buffer = mSettings.temperaturePointBuffer;

        switch (entityItem.mode) {
            case EntityItem.MODE_HEAT:
                // Example with max 90, buffer 2, heat 84, cool 86: 84 < 88, but 84 is not below 86
                // − 2, so cool becomes 84 + 2 + 1 = 87 and heat becomes 85. They are sent cool
                // first, so heat never closes in on the old cool.
                if (entityItem.heatPoint < maxPoint - buffer) {
                    if (entityItem.heatPoint < entityItem.coolPoint - buffer) {
                        mPendingCommand = PENDING_SINGLE_HEAT;
                    } else {
                        mPendingCommand = PENDING_BOTH_COOL_FIRST;
                        entityItem.coolPoint = entityItem.heatPoint + buffer + 1;
                    }
                    getSetPointView().increaseValue();
                    entityItem.heatPoint++;
                } else {
                    // At the cap this test reduces to maxPoint < coolPoint. Otherwise cool moves
                    // to the maximum and heat sits buffer below it.
                    if (maxPoint - buffer < entityItem.coolPoint - buffer) {
                        mPendingCommand = PENDING_SINGLE_HEAT;
                    } else {
                        mPendingCommand = PENDING_BOTH_COOL_FIRST;
                        entityItem.coolPoint = maxPoint;
                    }
                    getSetPointView().setValueText(maxPoint - buffer);
                    entityItem.heatPoint = maxPoint - buffer;
                }
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);

                break;
            case EntityItem.MODE_COOL:
                if (entityItem.coolPoint < maxPoint) {
                    getSetPointView().increaseValue();
                    entityItem.coolPoint++;
                } else {
                    getSetPointView().setValueText(maxPoint);
                    entityItem.coolPoint = maxPoint;
                }
                mPendingCommand = PENDING_SINGLE_COOL;
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);
                break;
            case EntityItem.MODE_SINGLE:
                if (entityItem.currentPoint < maxPoint) {
                    getSetPointView().increaseValue();
                    entityItem.currentPoint++;
                } else {
                    getSetPointView().setValueText(maxPoint);
                    entityItem.currentPoint = maxPoint;
                }
                mPendingCommand = PENDING_SINGLE;
                mHandler.removeCallbacks(mSetPointRunnable);
                mHandler.postDelayed(mSetPointRunnable, BACKOFF_TIMER);
                break;
        }
    }

    /**
     * Issues the request recorded in mPendingCommand for the selected zone using the EntityItem's
     * current values, then clears the flag. It is called from the timer and from each flush point,
     * and does nothing for PENDING_NONE.
     */
    private void sendCurrentSetPointToHost() {
        EntityItem entityItem = mEntities.get(mTextSwitcherIndex);
        switch (mPendingCommand) {
            case PENDING_SINGLE_HEAT:
                HVACRequests.setHeatPoint(entityItem.entity, entityItem.heatPoint);
                break;
            case PENDING_SINGLE_COOL:
                HVACRequests.setCoolPoint(entityItem.entity, entityItem.coolPoint);
                break;
            case PENDING_BOTH_HEAT_FIRST:
                HVACRequests.setHeatPoint(entityItem.entity, entityItem.heatPoint);
                HVACRequests.setCoolPoint(entityItem.entity, entityItem.coolPoint);
                break;
            case PENDING_BOTH_COOL_FIRST:
                HVACRequests.setCoolPoint(entityItem.entity, entityItem.coolPoint);
                HVACRequests.setHeatPoint(entityItem.entity, entityItem.heatPoint);
                break;
            case PENDING_SINGLE:
                HVACRequests.setSingleSetPoint(entityItem.entity, entityItem.currentPoint);
                break;
            case PENDING_NONE:
            default:
                break;
        }
        mPendingCommand = PENDING_NONE;
    }

    /**
     * Toggling requires Auto mode, exactly two temperature set points and auto support on the
     * entity.
     */
    private boolean allowChangeMode(String mode) {
        SavantEntities.HVACEntity entity = getCurrentEntity();
        return "Auto".equals(mode) && entity.tempSPCount == 2 && entity.hasAuto;
    }

    private SavantEntities.HVACEntity getCurrentEntity() {
        return mEntities.get(mTextSwitcherIndex).entity;
    }

    /**
     * Each point reader floors the named state's value to an int. The rest of the code treats
     * Integer.MIN_VALUE from these readers as an absent value.
     */
    private int getHeatPoint() {
        return ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(2)));
    }

    private int getCoolPoint() {
        return ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(1)));
    }

    /**
     * Flags are checked in a fixed priority: Auto, Cool, Heat, Off. If several are true the first
     * wins; for example, Auto and Cool both true gives "Auto". If none is true the result is null.
     */
    private String getCurrentMode() {
        boolean isAutoMode = SavantMessages.getBoolValue(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(13)));
        boolean isCoolMode = SavantMessages.getBoolValue(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(14)));
        boolean isHeatMode = SavantMessages.getBoolValue(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(15)));
        boolean isOffMode = SavantMessages.getBoolValue(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(16)));

        if (isAutoMode)
            return "Auto";
        else if (isCoolMode)
            return "Cool";
        else if (isHeatMode)
            return "Heat";
        else if (isOffMode)
            return "Off";

        return null;
    }

    private int getCurrentTemp() {
        return ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(3)));
    }

    private int getCurrentPoint() {
        return ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(getCurrentEntity().stateFromType(26)));
    }

    /**
     * Ready means a mode and bounds exist and the values that mode displays are present. Heat
     * needs the heat or single point, Cool the cool or single point, and Auto both heat and cool
     * or the single point. Off and null modes are never ready.
     */
    private boolean isStatesReady() {
        if (getCurrentMode() == null || mSettings == null) {
            return false;
        }
        if (getCurrentMode().equals("Heat")) {
            return getHeatPoint() != Integer.MIN_VALUE || getCurrentPoint() != Integer.MIN_VALUE;
        } else if (getCurrentMode().equals("Cool")) {
            return getCoolPoint() != Integer.MIN_VALUE || getCurrentPoint() != Integer.MIN_VALUE;
        } else if (getCurrentMode().equals("Auto")) {
            return (getHeatPoint() != Integer.MIN_VALUE && getCoolPoint() != Integer.MIN_VALUE || getCurrentPoint() != Integer.MIN_VALUE);
        }

        return false;
    }

    /**
     * The first flag shows or hides the arrows, and INVISIBLE keeps their space in the row. The
     * second flag sets whether elements 0 and 2 take clicks.
     */
    private void enableTemperatureControl(boolean isSavant, boolean isEnable) {
        setElementClickable(0, isEnable);
        setElementClickable(2, isEnable);
        getLeftView().setVisibility(isSavant ? View.VISIBLE : View.INVISIBLE);
        getRightView().setVisibility(isSavant ? View.VISIBLE : View.INVISIBLE);
    }

    private void enableModeChange(boolean isEnable) {
        setElementClickable(1, isEnable);
    }

    /**
     * Per-zone working copy holding the entity plus the locally edited points and displayed side.
     * Only the entity goes through the parcel, so after unparcelling the points start at
     * Integer.MIN_VALUE and mode at MODE_HEAT.
     */
    public static class EntityItem implements Parcelable {
        public static final Creator<EntityItem> CREATOR = new Creator<EntityItem>() {
            @Override
            public EntityItem createFromParcel(Parcel in) {
                return new EntityItem(in);
            }

            @Override
            public EntityItem[] newArray(int size) {
                return new EntityItem[size];
            }
        };


        public static final int MODE_COOL = 1;
        public static final int MODE_HEAT = 0;
        public static final int MODE_OFF = 2;
        public static final int MODE_SINGLE = 3;

        public SavantEntities.HVACEntity entity;
        /**
         * Integer.MIN_VALUE marks a point that is not yet known.
         */
        public int coolPoint = Integer.MIN_VALUE;
        public int heatPoint = Integer.MIN_VALUE;
        public int currentPoint = Integer.MIN_VALUE;

        public int mode;

        protected EntityItem(Parcel in) {
            this.entity = in.readParcelable(SavantEntities.HVACEntity.class.getClassLoader());
        }

        public EntityItem(SavantEntities.HVACEntity entity) {
            this.entity = entity;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.entity, flags);
        }
    }
}
