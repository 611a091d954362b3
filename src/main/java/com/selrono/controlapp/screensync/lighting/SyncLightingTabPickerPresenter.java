/*
 * Presenter for the lighting-tab picker. It builds four options from the saved screen-sync config
 * and shows the Done button only while an option is checked. On Done it saves a room lighting
 * screen config for the chosen tab, then closes the activity. The room is read from the arguments
 * inside createMenuList, so onPositiveButtonClick depends on that method having run first.
 */
package com.selrono.controlapp.screensync.lighting;

import android.content.res.Resources;
import android.view.View;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsPresenter;
import com.selrono.controlapp.screensync.ScreenOptionItem;
import com.selrono.core.data.room.Room;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;

import savant.savantmvp.model.servicesync.ScreenSyncConfig;

public class SyncLightingTabPickerPresenter extends OptionButtonsPresenter<ScreenOptionItem<String>> {

	/**
	 * Type codes 0 to 3 follow the order in which the options are added below.
	 */
	private static final int TYPE_LAST_ON = 0;
	private static final int TYPE_LIGHT_SCENES = 1;
	private static final int TYPE_ROOM_LIGHTS = 2;
	private static final int TYPE_LIGHT_LOADS = 3;

	private Room room;

	@Override
	protected ArrayList<ScreenOptionItem<String>> createMenuList() {
		room = arguments.getParcelable("room_scope");

		// The saved initial tab sets each option's initial flag. The last-on flag is true when the
		// tab is null, and each other flag is true when the tab equals that option's model string.
		// Any other value leaves every flag false.
		String initialTab = getModels().syncModel.getScreenSyncConfig().getInitialTab();

		Resources res = getContext().getResources();
		ArrayList<ScreenOptionItem<String>> itemList = new ArrayList<>();

		// The last-on option has a null model, so choosing it passes null as the tab to
		// syncRoomLightingScreen.
		ScreenOptionItem<String> item = new ScreenOptionItem<>(res.getString(R.string.wake_up_lighting_tab_last_on),
				TYPE_LAST_ON, res.getString(R.string.wake_up_lighting_tab_last_on), initialTab == null, false, null);
		itemList.add(item);

		item = new ScreenOptionItem<>(res.getString(R.string.wake_up_lighting_tab_scenes), TYPE_LIGHT_SCENES,
				res.getString(R.string.wake_up_lighting_tab_scenes), "scene-tab".equals(initialTab), false,  "scene-tab");
		itemList.add(item);

		item = new ScreenOptionItem<>(res.getString(R.string.wake_up_lighting_tab_room), TYPE_ROOM_LIGHTS,
				res.getString(R.string.wake_up_lighting_tab_room), "room-tab".equals(initialTab), false, "room-tab");
		itemList.add(item);

		item = new ScreenOptionItem<>(res.getString(R.string.wake_up_lighting_tab_loads), TYPE_LIGHT_LOADS,
				res.getString(R.string.wake_up_lighting_tab_loads), "loads-tab".equals(initialTab), false, "loads-tab");
		itemList.add(item);

		return itemList;
	}

	@Override
	protected void onTakeView(OptionButtonsFragment fragment) {
		super.onTakeView(fragment);
		SavantToolbar toolbar = fragment.getToolbar();
		toolbar.withLeftIcon(R.drawable.ic_left_48, true);
		toolbar.withTitle(R.string.wake_up_lighting_tab_picker_title);

		fragment.setPositiveButtonText(getContext().getString(R.string.done));
		// When no option is checked, for example when the initial tab matches none of the three
		// strings, the Done button starts hidden.
		if (getCheckedItem() != null) {
			fragment.showButtons(true);
		} else {
			fragment.hideButtons(false);
		}
	}

	@Override
	public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
		super.onToolbarItemClicked(view, buttonType);

		switch (buttonType) {
			case LEFT:
				getActivityPresenter().pressBack();
				break;
		}
	}

	@Override
	public void onItemClicked(ScreenOptionItem<String> item, OptionButtonsFragment.ButtonHolder holder, int position) {
		super.onItemClicked(item, holder, position);
		// The checked item is read after the superclass handles the click, so the buttons follow
		// the new selection.
		if (getCheckedItem() != null) {
			executeOnView(fragment -> {
				fragment.showButtons(true);
			});
		} else {
			executeOnView(fragment -> {
				fragment.hideButtons(true);
			});
		}
	}

	@Override
	public void onPositiveButtonClick() {
		super.onPositiveButtonClick();
		// With nothing checked, Done does nothing and the screen stays open.
		if (getCheckedItem() == null) {
			return;
		}
		// Without a room nothing is saved, but the activity still closes.
		if (room != null) {
			getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomLightingScreen(room, getCheckedItem().getModel()));
		}
		getActivityPresenter().closeActivity();

	}
}
