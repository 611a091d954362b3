/*
 * Shows a single room-wide light selector: brightness options when the room has dimmers, on/off
 * options when it doesn't. The room comes from the fragment arguments or, when none is given, from
 * the current global room at each call. A user selection sends a global brightness request. Bus
 * events for the room refresh the selection, except while a two-second refresh runnable is pending
 * after any selection; that runnable then re-reads the state itself. The bus is registered only
 * between onResume and onPause.
 */
package com.selrono.controlapp.services.lighting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrono.Savant;
import com.selrono.control.events.states.env.RoomBrightnessEvent;
import com.selrono.control.events.states.env.RoomLightStatusEvent;
import com.selrono.control.messaging.environment.LightRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostArgs;
import com.selrono.controlapp.view.selection.OptionsButtonLayout;
import com.selrono.core.data.room.Room;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

public class LightingRoomFragment extends SavantServiceFragment implements OptionsButtonLayout.OnCheckedChangeListener {

    private OptionsButtonLayout mButtonGroup;

    private Handler mHandler;
    private Runnable mBrightnessRunnable;
    private Room mRoomOverride;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An override from "mvi:arg" wins, then the CURRENT_ROOM argument; a null override makes
        // getRoomScope follow the global room.
        if (getArguments() != null) {
            LightingTabHostArgs args = getArguments().getParcelable("mvi:arg");

            if (args != null) {
                mRoomOverride = args.getRoom();
            } else {
                mRoomOverride = getArguments().getParcelable(LightingTabHostFragment.CURRENT_ROOM);
            }
        }

        // Created in onCreate, so the delayed refresh runs on the main thread.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mButtonGroup = (OptionsButtonLayout) inflater.inflate(R.layout.view_env_room_control, container, false);
        mButtonGroup.setOnCheckedChangeListener(this);

        // The option set is chosen once per view from hasDimmers; the two event handlers use the
        // same flag to decide which event they react to.
        if (getRoomScope() != null && getRoomScope().hasDimmers) {
            mButtonGroup.setOptions(getResources().getTextArray(R.array.brightness_options));
        } else {
            CharSequence[] onOffLabels = getResources().getTextArray(R.array.on_off_array);
            mButtonGroup.setOptions(onOffLabels, true);
        }

        if (Control.isLandscape()) {
            mButtonGroup.setOrientation(LinearLayout.HORIZONTAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.column04);
            mButtonGroup.setPadding(padding, 0, padding, 0);
        } else {
            mButtonGroup.setOrientation(LinearLayout.VERTICAL);
            int vPadding = getResources().getDimensionPixelSize(R.dimen.brightness_padding_top_bottom);
            mButtonGroup.setPadding(0, vPadding, 0, vPadding);
        }
        // Sets the initial selection from the current state; mButtonGroup is already assigned, so
        // the check is applied.
        updateBrightnessUI();

        return mButtonGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending refresh and nulling the field lets events update the buttons again
        // after the next resume.
        if (mBrightnessRunnable != null) mHandler.removeCallbacks(mBrightnessRunnable);
        mBrightnessRunnable = null;
        Savant.bus.unregister(this);
    }

    private Room getRoomScope() {
        // Evaluated on every call, so without an override it tracks the current global room.
        return mRoomOverride == null ? Savant.context.getRoom() : mRoomOverride;
    }

    private void updateBrightnessUI() {
        Room room = getRoomScope();
        if (room == null) return;

        String item = null;
        if (!getRoomScope().hasDimmers) {
            item = getString(Savant.states.getEnvironmentalValues().getLightsOn(getRoomScope()) ? R.string.on : R.string.off );
        } else {

            int brightness = Savant.states.getEnvironmentalValues().getRoomBrightness(getRoomScope());
            // Thresholds: 80 gives bright, 50 gives mid, 20 gives dim, and 0 or below gives off.
            // The values sent in onCheckedChanged (100, 60, 30, 0) map back to the same labels.
            if (brightness > 70) {
                item = getString(R.string.bright);
            } else if (brightness > 35) {
                item = getString(R.string.mid);
            } else if (brightness > 0) {
                item = getString(R.string.dim);
            } else {
                item = getString(R.string.off);
            }

        }
        // Selects the option whose label matches; onCheckedChanged compares button tags against
        // the same strings.
        if (mButtonGroup != null)mButtonGroup.check(item);
    }

    @Subscribe
    public void onRoomLightStatusEvent(RoomLightStatusEvent event) {
        // Only rooms without dimmers use this event; rooms with dimmers react to the brightness
        // event below.
        if ((mBrightnessRunnable == null) && (getRoomScope() != null) && !getRoomScope().hasDimmers && event.room.equals(getRoomScope())) {
            updateBrightnessUI();
        }
    }

    @Subscribe
    public void onRoomBrightnessEvent(RoomBrightnessEvent event) {
        if ((mBrightnessRunnable == null) && (getRoomScope() != null) && getRoomScope().hasDimmers && event.room.equals(getRoomScope())) {
            updateBrightnessUI();
        }
    }

    @Override
    public void onCheckedChanged(@NonNull OptionsButtonLayout layout, @NonNull View selected, boolean fromUser) {
        // No request and no refresh timer are started without a room.
        if (getRoomScope() == null) return;
        if (fromUser) {
            // "On" is treated like bright and sends 100; any tag that matches no label, including
            // off, sends 0.
            if (getString(R.string.bright).equals(selected.getTag()) || getString(R.string.on).equals(selected.getTag())) {
                LightRequests.setGlobalBrightness(getRoomScope(), 100);
            } else if (getString(R.string.mid).equals(selected.getTag())) {
                LightRequests.setGlobalBrightness(getRoomScope(), 60);
            } else if (getString(R.string.dim).equals(selected.getTag())) {
                LightRequests.setGlobalBrightness(getRoomScope(), 30);
            } else {
                LightRequests.setGlobalBrightness(getRoomScope(), 0);
            }
        }

        // While this runnable is pending, state events do not refresh the buttons.
        if (mBrightnessRunnable != null) mHandler.removeCallbacks(mBrightnessRunnable);
        // Scheduled for programmatic selections too, so any selection restarts the two-second
        // window.
        mBrightnessRunnable = () -> {
            // onPause also removes the runnable; this check covers a run that starts when the
            // fragment is not resumed.
            if (isResumed()) updateBrightnessUI();
            mBrightnessRunnable = null;
        };

        mHandler.postDelayed(mBrightnessRunnable, 2000);
    }
}
