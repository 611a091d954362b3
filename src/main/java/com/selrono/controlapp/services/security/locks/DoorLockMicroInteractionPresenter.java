/*
 * Holds the list of door-lock entries shown as scopes in the popup and sends lock or unlock
 * commands for the chosen one. onCreate turns the door entities from the arguments into a group
 * model and wraps each of its loads in an item. addWholeHomeOption, which the fragment calls from
 * onCreateDialog, may then put a synthetic "Whole Home" item at index 0. On a top-row press the
 * item at mTextSwitcherIndex is looked up. A whole-home item fans the command out to the other
 * items, while a normal item gets a single command, and then the dialog is dismissed.
 */
package com.selrono.controlapp.services.security.locks;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selrono.controlapp.common.MicroInteractionEntityItem;
import com.selrono.controlapp.common.MicroInteractionPresenter;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.model.environmental.doorlock.DoorLockGroupModel;
import savant.savantmvp.model.environmental.doorlock.DoorLockLoad;
import savant.savantmvp.model.sdk.HomeModel;

public class DoorLockMicroInteractionPresenter extends MicroInteractionPresenter<DoorLockMicroInteractionFragment> {
    /**
     * Must equal the fragment's MODEL key, because this is where the door list it stored is read
     * back.
     */
    private final static String MODEL = "model";

    private DoorLockGroupModel doorLockGroupModel;
    private int loadId;
    private ArrayList<DoorLockLoadEntityItem> microInteractionItems = new ArrayList<>();
    /**
     * True only while index 0 holds the whole-home item added by addWholeHomeOption.
     * getAllDoorLockLoadEntities relies on it to skip that entry.
     */
    private boolean mUseWholeHomeButton;

    @Override
    protected int getTopRowCount(int index) {
        // Every scope gets the same two buttons, lock at position 0 and unlock at position 1.
        return 2;
    }

    public DoorLockMicroInteractionPresenter() {
        loadId = getNextID();
    }

    @Override
    protected void onCreate(Bundle savedState, boolean fromMenu) {
        super.onCreate(savedState, fromMenu);

        // With no arguments or no door list, the item list stays empty and getScopeCount returns
        // 0.
        if (null != arguments) {
            ArrayList<SavantEntities.DoorLockEntity> doors = arguments.getParcelableArrayList(MODEL);

            if (null != doors) {
                SavantEntities.DoorLockEntity[] doorsToSend = doors.toArray(new SavantEntities.DoorLockEntity[doors.size()]);

                DoorLockGroupModel doorLockGroupModel = getModels().doorLockModel.doorLockGroupModelFromEntities(doorsToSend);

                List<DoorLockLoad> loads = doorLockGroupModel.getDoorLockLoads();

                for (int i = 0; i < loads.size(); i++) {
                    DoorLockLoad load = loads.get(i);
                    microInteractionItems.add(new DoorLockLoadEntityItem(load));
                }
            }
        }
    }

    @Override
    protected String getScopeText(int position) {
        // Position indexes the same list as handleOnTopRowClicked, so when the whole-home option
        // is on, position 0 shows the "Whole Home" label.
        return microInteractionItems.get(position).getModel().getEntity().label;
    }

    @Override
    protected int getScopeCount() {
        return microInteractionItems.size();
    }

    @Override
    protected void handleOnTopRowClicked(int position) {
        // mTextSwitcherIndex is the scope currently shown, and it indexes microInteractionItems
        // just as getScopeText does.
        final DoorLockLoadEntityItem item = microInteractionItems.get(mTextSwitcherIndex);

        switch (position) {
            case 0:

                if (item.doorLockEntityItemType == DoorLockEntityItemType.WHOLE_HOME_ENTITY) {
                    lockAllDoors();
                }
                else {
                    lock(item);
                }

                break;
            case 1:
                if (item.doorLockEntityItemType == DoorLockEntityItemType.WHOLE_HOME_ENTITY) {
                    unlockAllDoors();
                }
                else {
                    unlock(item);
                }
                break;
        }

        // The dialog is dismissed after every top-row press, including positions other than 0 and
        // 1.
        executeOnView(DialogFragment::dismiss);
    }

    protected void addWholeHomeOption(boolean fromHomeDetail) {
        // Removes a whole-home entry left by an earlier call, so repeated calls do not stack
        // duplicates. For example, two calls with true and three doors both end with four items.
        if (!microInteractionItems.isEmpty()
                && microInteractionItems.get(0).doorLockEntityItemType == DoorLockEntityItemType.WHOLE_HOME_ENTITY) {
            microInteractionItems.remove(0);
        }
        // Whole Home is offered only when the popup is opened from home detail and there are at
        // least two doors. With one door the list stays as that single door and the flag is false.
        if (fromHomeDetail && microInteractionItems.size() > 1) {
            microInteractionItems.add(0, new DoorLockLoadEntityItem(getModels().homeModel));
            mUseWholeHomeButton = true;
        } else {
            mUseWholeHomeButton = false;
        }
    }

    private void lock(DoorLockLoadEntityItem item) {
        item.getModel().sendLock();
    }

    private void unlock(DoorLockLoadEntityItem item) {
        item.getModel().sendUnlock();
    }

    private void lockAllDoors() {
        ArrayList<DoorLockLoadEntityItem> items = getAllDoorLockLoadEntities();
        for (DoorLockLoadEntityItem item : items) {
            lock(item);
        }
    }

    private void unlockAllDoors() {
        ArrayList<DoorLockLoadEntityItem> items = getAllDoorLockLoadEntities();
        for (DoorLockLoadEntityItem item : items) {
            unlock(item);
        }
    }

    private ArrayList<DoorLockLoadEntityItem> getAllDoorLockLoadEntities() {
        ArrayList<DoorLockLoadEntityItem> entityItems = new ArrayList<>();

        if (mUseWholeHomeButton) {
            // Skip the whole home entry at index 0
            for (int i = 1; i < microInteractionItems.size(); i++) {
                entityItems.add(microInteractionItems.get(i));
            }
        } else {
            // Returns the list itself rather than a copy, which lockAllDoors and unlockAllDoors
            // only iterate.
            entityItems = microInteractionItems;
        }

        return entityItems;
    }

    private enum DoorLockEntityItemType {
        NORMAL_ENTITY,
        WHOLE_HOME_ENTITY
    }

    public static class DoorLockLoadEntityItem extends MicroInteractionEntityItem<DoorLockLoad> {
        private DoorLockEntityItemType doorLockEntityItemType;

        DoorLockLoadEntityItem(DoorLockLoad model) {
            super(model);
            doorLockEntityItemType = DoorLockEntityItemType.NORMAL_ENTITY;
        }

        DoorLockLoadEntityItem(HomeModel model) {
            // Backed by an empty DoorLockEntity and the home model. Presses on this item go
            // through lockAllDoors or unlockAllDoors, so no command is sent through it.
            super(new DoorLockLoad(new SavantEntities.DoorLockEntity(), model));
            doorLockEntityItemType = DoorLockEntityItemType.WHOLE_HOME_ENTITY;
            // Set so that getScopeText shows this label for the synthetic entry.
            getModel().getEntity().label = "Whole Home";
        }
    }
}
