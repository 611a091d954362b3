/*
 * Option list screen for choosing which screen to wake, driven by SyncScreenPickerPresenter. Its
 * Builder creates the fragment up front and stores the room under the "room_scope" argument key,
 * which the presenter reads back. create then attaches that bundle. Omitting withRoom, or passing
 * null, leaves the picker scoped to the whole home.
 */
package com.selrono.controlapp.screensync;

import android.os.Bundle;

import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;
import com.selrono.core.data.room.Room;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SyncScreenPickerPresenter.class)
public class SyncScreenPickerFragment extends OptionButtonsFragment {

    public static class Builder {
        SyncScreenPickerFragment fragment;
        Bundle args;

        public Builder() {
            fragment = new SyncScreenPickerFragment();
            args = new Bundle();
        }

        public Builder withRoom(Room room) {
            args.putParcelable("room_scope", room);
            return this;
        }

        /**
         * Each Builder wraps one fragment instance, so calling create twice returns that same
         * fragment.
         */
        public SyncScreenPickerFragment create() {
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static Builder build() {
        return new Builder();
    }
}
