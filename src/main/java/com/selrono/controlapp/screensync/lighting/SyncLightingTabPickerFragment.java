/*
 * Fragment that shows option buttons for picking a lighting tab, with
 * SyncLightingTabPickerPresenter as its presenter. The Builder stores the room under the
 * "room_scope" argument key, which the presenter reads back.
 */
package com.selrono.controlapp.screensync.lighting;

import android.os.Bundle;

import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;
import com.selrono.core.data.room.Room;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SyncLightingTabPickerPresenter.class)
public class SyncLightingTabPickerFragment extends OptionButtonsFragment {

	public static SyncLightingTabPickerFragment.Builder build() {
		return new SyncLightingTabPickerFragment.Builder();
	}

	public static class Builder {
		SyncLightingTabPickerFragment fragment = new SyncLightingTabPickerFragment();
		Bundle args = new Bundle();

		public SyncLightingTabPickerFragment.Builder withRoom(Room room) {
			args.putParcelable("room_scope", room);
			return this;
		}

		/**
		 * Arguments are attached only here, so every withRoom call must come before create.
		 */
		public SyncLightingTabPickerFragment create() {
			fragment.setArguments(args);
			return fragment;
		}
	}
}
