/*
 * Static helpers that start the room picker or the add-room screen for a result, filling in the
 * intent extras those screens read.
 */
package com.selrono.controlapp.rooms;

import android.app.Activity;
import android.content.Intent;

import com.selrono.controlapp.application.Constants;

import java.util.ArrayList;
import java.util.List;

public class RoomPickerUtils {

    private RoomPickerUtils() {
        //don't allow instantiation
    }

    /**
     * Opens the picker in multi-select mode without the add row, preselecting the given names; the
     * list must be an ArrayList or null for the cast to pass. REORDER_TO_FRONT brings an existing
     * picker instance forward instead of stacking a new one.
     */
    public static void startMultiRoomPickerActivity(Activity activity, List<String> selectedRoomNames) {
        Intent intent = new Intent(activity, RoomPickerActivity.class);
        intent.putExtra(RoomPickerActivity.EXTRA_ADD_ROOM_OPTION, false);
        intent.putExtra(RoomPickerActivity.EXTRA_MULTI_SELECT_MODE, true);
        intent.putStringArrayListExtra(RoomPickerActivity.EXTRA_SELECTED_ROOM_NAMES, (ArrayList<String>) selectedRoomNames);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, Constants.REQUEST_ROOM_SELECTION);
    }


    /**
     * Both overloads use REQUEST_ADD_ROOM and the same onboarding key; this one also forwards a
     * background resource id under the picker's EXTRA_BACKGROUND key.
     */
    public static void startAddRoomPicker(Activity activity, boolean isOnBoarding, int backgroundImage) {
        Intent intent = new Intent(activity, AddRoomActivity.class);
        intent.putExtra(RoomPickerActivity.EXTRA_BACKGROUND, backgroundImage);
        intent.putExtra("from_on_boarding", isOnBoarding);
        activity.startActivityForResult(intent, Constants.REQUEST_ADD_ROOM);
    }

    public static void startAddRoomPicker(Activity activity, boolean isOnBoarding) {
        Intent intent = new Intent(activity, AddRoomActivity.class);
        intent.putExtra("from_on_boarding", isOnBoarding);
        activity.startActivityForResult(intent, Constants.REQUEST_ADD_ROOM);
    }
}
