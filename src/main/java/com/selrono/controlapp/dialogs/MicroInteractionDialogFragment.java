/*
 * Shows a popup of command buttons for one service entry, with one page of buttons per scope, and
 * keeps toggle buttons in step with pause and mute state. The static factory builds the position
 * bundle from the tapped view and adds a parcelable list of MicroInteractionService models, which
 * onCreateDialog unpacks before the base class needs it. Between onStart and onStop the fragment
 * listens on the shared bus and is registered as a content-state provider. Pause or mute events
 * recompute item statuses and rebuild the buttons. Button taps go to an optional listener and may
 * close the dialog.
 */
package com.selrono.controlapp.dialogs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.volume.MuteStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.microinteractions.MicroInteractionItem;
import com.selrono.controlapp.microinteractions.MicroInteractionService;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.utilities.MicroInteractionUtils;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.state.NowPlayingValues;
import com.selrono.style.text.SavantFont;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MicroInteractionDialogFragment extends MicroInteractionGenericFragment {

    /**
     * Bundle key for the list of per-scope service models.
     */
    private static final String MODEL = "model";

    /**
     * Values of MicroInteractionItem.stateString that updateButtonStates recognises; PAUSED is
     * also the suffix of every state name returned by getStates.
     */
    public static final String MUTE = "isMuted";
    public static final String PAUSED = "CurrentPauseStatus";

    /**
     * One entry per scope, indexed by mTextSwitcherIndex; each holds a title, its command items
     * and the services used for state lookups.
     */
    private List<MicroInteractionService> mServiceToButtonMap;
    private MicroInteractionListener mDialogListener;

    public static MicroInteractionDialogFragment newInstance(ServiceEntry entry, View targetView, Room currentRoom) {
        MicroInteractionDialogFragment dialogFragment = new MicroInteractionDialogFragment();
        Bundle args = buildBundle(targetView);
        List<MicroInteractionService> buttons = MicroInteractionUtils.generateMicroInteractionMap(targetView.getContext(), entry, currentRoom);
        // The cast assumes the generated list is an ArrayList, as putParcelableArrayList takes
        // one.
        args.putParcelableArrayList(MODEL, (ArrayList<MicroInteractionService>) buttons);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    @NonNull
    public Set<String> getStates() {
        // Builds one pause-state name per service, e.g. component "tv" and logical component
        // "player" give "tv.player.CurrentPauseStatus"; a service missing either part adds
        // nothing, and the set drops duplicates.
        Set<String> strings = new HashSet<>();
        for (MicroInteractionService MicroInteractionService : mServiceToButtonMap) {
            String component = MicroInteractionService.service.component;
            String logicalComponent = MicroInteractionService.service.logicalComponent;
            if(!TextUtils.isEmpty(component) && !TextUtils.isEmpty(logicalComponent)) {
                String baseState = component + "." + logicalComponent + ".";
                strings.add(baseState + PAUSED);
            }
        }
        return strings;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Activates the @Subscribe handlers below; paired with unregister in onStop.
        Savant.bus.register(this);
        // The view exists by onStart, so the rebuild inside updateButtonStates redraws the buttons
        // instead of being skipped.
        updateButtonStates();
        // Registers this provider with the shared state store, which reads getStates.
        updateContentStates();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before super.onCreateDialog, which calls noButtonsAvailable and so
        // getScopeCount and getTopRowCount on this list.
        mServiceToButtonMap = getArguments().getParcelableArrayList(MODEL);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registrations made in onStart, in reverse order.
        Savant.states.removeContentStates(this);
        Savant.bus.unregister(this);
    }

    public void setDialogListener(MicroInteractionListener dialogListener) {
        mDialogListener = dialogListener;
    }

    @Override
    protected void handleOnTopRowClicked(final int i) {
        super.handleOnTopRowClicked(i);

        // The listener is optional; it gets the current scope's model and the tapped command
        // index.
        if (mDialogListener != null) {
            mDialogListener.onMicroInteractionButtonPressed(mServiceToButtonMap.get(mTextSwitcherIndex), i);
        }

        // Checked after the listener runs, so the listener sees the tap before the dialog closes.
        if (mServiceToButtonMap.get(mTextSwitcherIndex).commands.get(i).dismissOnClick) {
            dismiss();
        }
    }

    @Override
    protected View getTopView(int scopeItem, int bottomTextPosition) {
        View topRowView;
        // Items come from the current scope, not from scopeItem; a positive icon resource id
        // selects an image button, otherwise the item's text is shown.
        MicroInteractionItem config = mServiceToButtonMap.get(mTextSwitcherIndex).commands.get(bottomTextPosition);
        if (config.getIcon() > 0) {
            // Square icon button, one button-height on each side.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mButtonHeight, mButtonHeight);
            params.gravity = Gravity.CENTER;
            ImageButton imageButton = new ImageButton(getActivity());
            imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageButton.setLayoutParams(params);
            imageButton.setImageResource(config.getIcon());

            // mutate() gives this drawable its own state, so the tint does not change other users
            // of the same resource.
            imageButton.getDrawable().mutate().setColorFilter(getActivity().getResources().getColor(R.color.color05shade01), PorterDuff.Mode.MULTIPLY);
            topRowView = imageButton;
        } else {
            TextView textView = new TextView(getActivity());
            textView.setText(config.getText());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            SavantFont.setTypeFaceFromType(textView, 6);
            textView.setTextColor(getResources().getColor(R.color.color02shade01));
            topRowView = textView;
        }

        // The wrapper FrameLayout from buildTopSection owns the click listener; a non-clickable
        // child lets taps reach it.
        topRowView.setClickable(false);
        topRowView.setBackgroundResource(R.drawable.transparent);
        return topRowView;
    }

    @Override
    protected String getScopeText(int scopeIndex) {
        return mServiceToButtonMap.get(scopeIndex).title;
    }

    @Override
    protected int getScopeCount() {
        return mServiceToButtonMap.size();
    }

    @Override
    protected int getTopRowCount(int scopeIndex) {
        return mServiceToButtonMap.get(scopeIndex).commands.size();
    }

    /**
     * For each scope, reads its pause status and combined mute status, copies them onto items
     * whose stateString matches, then rebuilds the whole row once.
     */
    private void updateButtonStates() {
        for (MicroInteractionService MicroInteractionService : mServiceToButtonMap) {
            boolean playStatus = NowPlayingValues.getCurrentPauseStatus(MicroInteractionService.service);

            // Starts as muted and stops at the first unmuted zone, so the button shows muted only
            // when the zone of every active service is muted; with no active services it stays
            // true.
            boolean buttonMute = true;
            for (Service activeService : MicroInteractionService.activeServices) {
                Room room = new Room(activeService.zone);
                buttonMute = Savant.states.getVolumeValues().getMuteStatus(room);
                if (!buttonMute) break;
            }


            for (MicroInteractionItem item : MicroInteractionService.commands) {
                // Skipped because a switch on a null string throws NullPointerException; items
                // with any other state string are left unchanged.
                if (item.stateString == null) continue;
                switch (item.stateString) {
                    case PAUSED:
                        item.setStatus(playStatus);
                        break;
                    case MUTE:
                        item.setStatus(buttonMute);
                        break;
                }
            }
        }
        rebuildElements();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        // Only pause-state names trigger a refresh; other content updates are ignored.
        if (event.update.state.endsWith(PAUSED)) {
            updateButtonStates();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onVolumeStateUpdateEvent(MuteStateEvent event) {
        // Any mute change refreshes every scope, since one zone's mute can change a combined
        // status.
        updateButtonStates();
    }

    /**
     * Callback for top-row taps; position is the command index within the given service.
     */
    public interface MicroInteractionListener {
        void onMicroInteractionButtonPressed(MicroInteractionService MicroInteractionService, int position);
    }
}
