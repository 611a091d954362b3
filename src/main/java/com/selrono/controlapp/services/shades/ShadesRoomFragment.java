/*
 * Shows a row of option buttons that sends commands to every shade in a room. For rooms with
 * variable shades it also checks the button matching the room's summary level. A
 * DiscreteValueLatcher, seeded with the cached summary, takes reported values from
 * RoomShadeSummaryEvent and UI values from long clicks. It passes its value back through
 * updateShadeLevel. Only long clicks send commands, and bus events are received only while
 * resumed.
 */
package com.selrono.controlapp.services.shades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrono.Savant;
import com.selrono.control.events.states.env.RoomShadeSummaryEvent;
import com.selrono.control.events.states.env.RoomValidShadeLevelEvent;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.selection.OptionsButtonLayout;
import com.selrono.core.data.room.Room;
import com.selrono.elements.data.DiscreteValueLatcher;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.UtilsModel;

/**
 * This class is used to both control ALL shades in the room as well as
 * display the shade state of the room.
 */
public class ShadesRoomFragment extends SavantServiceFragment implements OptionsButtonLayout.OnCheckedChangeListener {
    /**
     * Null until onCreateView runs, which is why updateShadeLevel checks it before use.
     */
    private OptionsButtonLayout mButtonGroup;
    private Room mRoomOverride;

    /**
     * Holds the level shown for the room, fed both by reported summaries and by levels chosen in
     * the UI.
     */
    private DiscreteValueLatcher<Integer> shadeLatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mRoomOverride = getArguments().getParcelable("current_room");
        }

        UtilsModel utils = new UtilsModel();
        SavantMVP.getMVPComponent().inject(utils);
        // utils receives its timers and schedulers through injection before the latcher is built.
        // The latcher starts from the room's cached summary as it was at creation.
        shadeLatcher = new DiscreteValueLatcher<>(utils.timers, utils.schedulers, Savant.states.getEnvironmentalValues().getRoomShadeSummary(getRoomScope()));
        // The fromUI flag is ignored, so UI values and reported values redraw the same way.
        shadeLatcher.setUpdateListener((value, fromUI) -> updateShadeLevel(value));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mButtonGroup = (OptionsButtonLayout) inflater.inflate(R.layout.view_env_room_control, container, false);
        mButtonGroup.setOnCheckedChangeListener(this);

        // onCheckedChanged matches button tags against open, half and close for variable rooms,
        // and against open, stop and close for the others.
        if (getRoomScope().hasVariableShades) {
            mButtonGroup.setOptions(getResources().getTextArray(R.array.shades_options_variable));
        } else {
            mButtonGroup.setOptions(getResources().getTextArray(R.array.shades_options));
        }

        updateShadeLevel(shadeLatcher.getValue());

        return mButtonGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the cached summary again, since summary events sent while paused were not
        // received.
        updateShadeLevel(Savant.states.getEnvironmentalValues().getRoomShadeSummary(getRoomScope()));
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
        // Detaches the latcher's listener so it no longer calls updateShadeLevel after destroy.
        shadeLatcher.removeUpdateListener();
    }

    private Room getRoomScope() {
        if (mRoomOverride != null) {
            return mRoomOverride;
        }
        return Savant.context.getRoom();
    }

    /**
     * Only the exact levels 100, 50 and 0 map to a button. Any other level, for example 30, clears
     * the check. A null level, or a room without variable shades, leaves the buttons as they are.
     */
    private void updateShadeLevel(Integer level) {
        if (getRoomScope().hasVariableShades && level != null) {
            String text = null;

            if (level == 100) {
                text = getString(R.string.open);
            } else if (level == 50) {
                text = getString(R.string.half);
            } else if (level == 0) {
                text = getString(R.string.close);
            }

            if (mButtonGroup != null) {
                if (text != null) {
                    mButtonGroup.check(text);
                } else {
                    mButtonGroup.clearCheck();
                }
            }
        }
    }

    @Subscribe
    public void RoomShadeSummaryEvent(RoomShadeSummaryEvent event) {
        if (event.room.equals(getRoomScope())) {
            shadeLatcher.setStateValue(event.shadeLevel);
        }
    }

    @Subscribe
    public void onRoomValidShadeLevelEvent(RoomValidShadeLevelEvent event) {
        // Only the event's room is used. The buttons are redrawn from the latched value.
        if (event.room.equals(getRoomScope())) {
            updateShadeLevel(shadeLatcher.getValue());
        }
    }

    @Override
    public void onCheckedChanged(final OptionsButtonLayout group, View button, boolean isLongClick) {
        // With no room in scope there is nothing to address, so the click is dropped.
        if (getRoomScope() == null) {
            return;
        }

        // Only long clicks send commands, and short clicks do nothing here.
        if (isLongClick) {
            // Variable rooms also latch the chosen level as a UI value, so the matching button
            // stays checked.
            if (getRoomScope().hasVariableShades) {
                if (getString(R.string.open).equals(button.getTag())) {
                    ShadeRequests.setGlobalShadesLevel(getRoomScope(), 100);
                    shadeLatcher.setUIValue(100);
                } else if (getString(R.string.half).equals(button.getTag())) {
                    ShadeRequests.setGlobalShadesLevel(getRoomScope(), 50);
                    shadeLatcher.setUIValue(50);
                } else if (getString(R.string.close).equals(button.getTag())) {
                    ShadeRequests.setGlobalShadesLevel(getRoomScope(), 0);
                    shadeLatcher.setUIValue(0);
                }
            } else {
                if (getString(R.string.open).equals(button.getTag())) {
                    ShadeRequests.setGlobalShadesLevel(getRoomScope(), 100);
                } else if (getString(R.string.stop).equals(button.getTag())) {
                    ShadeRequests.setShadesStop(getRoomScope());
                } else if (getString(R.string.close).equals(button.getTag())) {
                    ShadeRequests.setGlobalShadesLevel(getRoomScope(), 0);
                }
                // Rooms without variable shades keep no button checked after a command, including
                // a stop.
                mButtonGroup.clearCheck();
            }
        }
    }
}
