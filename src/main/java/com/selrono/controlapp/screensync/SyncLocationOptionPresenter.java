/*
 * Builds and handles the first picker of the screen sync flow: None, then Home, then one row per
 * room. createMenuList reads the stored ScreenSyncConfig and pre-checks the row that matches it.
 * The view hooks keep the positive button labelled Next or Done for the checked row. The positive
 * button either writes an inactive config and closes the activity, or pushes
 * SyncScreenPickerFragment scoped to the chosen room, or to no room for Home.
 */
package com.selrono.controlapp.screensync;

import android.view.View;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsPresenter;
import com.selrono.core.data.room.Room;
import com.selrono.elements.presenters.BaseFragmentActivityPresenter;
import com.selrono.elements.presenters.PushRequest;
import com.selrono.uielements.SavantToolbar;

import io.reactivex.Observable;

import java.util.ArrayList;

import savant.savantmvp.model.servicesync.ScreenSyncConfig;
import savant.savantmvp.model.servicesync.param.Screen;
import savant.savantmvp.model.servicesync.param.SyncMode;

public class SyncLocationOptionPresenter extends OptionButtonsPresenter<ScreenOptionItem<Room>> {

    /**
     * Row kinds are stored in each item's type field and switched on in onPositiveButtonClick.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_HOME = 1;
    private static final int TYPE_ROOM = 2;

    @Override
    protected void onTakeView(OptionButtonsFragment view) {
        super.onTakeView(view);
        SavantToolbar toolbar = view.getToolbar();
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.withTitle(R.string.default_location);

        // When a row is already checked from the saved config, the buttons appear at once;
        // otherwise they stay hidden until a row is picked.
        if (getCheckedItem() != null) {
            view.setPositiveButtonText(getCheckedItem().hasSubmenu ? getContext().getString(R.string.next) : getContext().getString(R.string.done));
            view.showButtons(false);
        } else {
            view.hideButtons(false);
        }
    }

    @Override
    protected ArrayList<ScreenOptionItem<Room>> createMenuList() {
    	ArrayList<ScreenOptionItem<Room>> menuList = new ArrayList<>();
        ScreenSyncConfig screenSyncConfig = getModels().syncModel.getScreenSyncConfig();
        // Each step tolerates a null config: syncMode, syncScreen and syncRoomId all end up null,
        // which leaves only None checked.
        SyncMode syncMode = screenSyncConfig != null ? screenSyncConfig.getSyncMode() : null;
        // syncMode can only be PIN_TO_SCREEN when screenSyncConfig is non-null, so getSyncScreen
        // is reached only with a config.
        Screen syncScreen = syncMode == SyncMode.PIN_TO_SCREEN ? screenSyncConfig.getSyncScreen() : null;
        // A HOME screen forces the room id to null, so a home-pinned config checks the Home row
        // and no room row.
        String syncRoomId = syncScreen == Screen.HOME || screenSyncConfig == null ? null : screenSyncConfig.getSyncRoomId();
        // Checked whenever the mode is anything other than PIN_TO_SCREEN, including when no mode
        // is stored.
        menuList.add(new ScreenOptionItem<>(
            getContext().getString(R.string.none),
            TYPE_NONE,
            getContext().getString(R.string.none),
            syncMode != SyncMode.PIN_TO_SCREEN,
            false,
            null
        ));

        // Home carries a null model, so choosing it opens the screen picker with no room scope.
        menuList.add(new ScreenOptionItem<>(
            getContext().getResources().getString(R.string.home),
            TYPE_HOME,
            getContext().getResources().getString(R.string.home),
            syncMode == SyncMode.PIN_TO_SCREEN && syncRoomId == null,
            true,
            null
        ));


        // Maps the rooms to items synchronously, and blockingGet returns the list on the calling
        // thread. A room row is checked only when the config is pinned and its id equals the
        // stored room id; for example, a config pinned to room id r2 checks just that row.
        menuList.addAll(Observable.fromIterable(getModels().homeModel.getRooms())
            .map((room) -> new ScreenOptionItem<>(
                room.id(),
                TYPE_ROOM,
                room.title(),
                syncMode == SyncMode.PIN_TO_SCREEN && room.id().equals(syncRoomId),
                true,
                room
            ))
            .toList()
            .blockingGet());

        return menuList;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        super.onToolbarItemClicked(view, type);
        switch (type) {
            // Only the left icon set in onTakeView is handled, and it steps back in the activity.
            case LEFT:
                getActivityPresenter().pressBack();
                break;
        }
    }

    @Override
    public void onItemClicked(ScreenOptionItem<Room> item, OptionButtonsFragment.ButtonHolder button, int pos) {
        super.onItemClicked(item, button, pos);
        // Re-reads the checked item after the base class has handled the click, then relabels the
        // button: Next for the Home and room rows, whose hasSubmenu is true, and Done for None.
        if (getCheckedItem() != null) {
            executeOnView(view -> {
                view.setPositiveButtonText(getCheckedItem().hasSubmenu ? getContext().getString(R.string.next) : getContext().getString(R.string.done));
                view.showButtons(true);
            });
        } else {
            executeOnView(view -> view.hideButtons(true));
        }
    }

    @Override
    public void onPositiveButtonClick() {
        if (getCheckedItem() == null) return;
        switch (getCheckedItem().type) {
            case TYPE_NONE:
                // None writes an inactive sync config and ends the flow here.
                getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncInactiveCurrentRoom());
                getActivityPresenter().closeActivity();
                break;
            case TYPE_HOME:
            case TYPE_ROOM:
                BaseFragmentActivityPresenter activity = getActivityPresenter();
                // Home and room rows pass the checked row's model into the picker's arguments,
                // which is null for Home. The picker is added to the back stack, so back returns
                // to this list.
                activity.pushFragment(PushRequest.create()
                    .setFragment(SyncScreenPickerFragment.build().withRoom(getCheckedItem().getModel()).create())
                    .setFragmentTag("room sync screen picker")
                    .addToBackStack()
                    .animateTransition(true, true)
                    .build()
                );
                break;
        }
    }
}
