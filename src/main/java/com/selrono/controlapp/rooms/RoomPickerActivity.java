/*
 * Shows the home's rooms in a single-choice or multi-choice list and returns the choice to the
 * caller through setResult. onCreate binds views, loads a blurred background and calls fetchRooms.
 * fetchRooms uses a cloud request while onboarding and an AsyncTask over the local data otherwise,
 * and both paths end in setupRooms, which builds the RecyclerView and adapter. The done button
 * turns the adapter's selection into result extras and finishes. The rooms list and
 * selectedRoomNames are shared by the activity and its inner adapter, so setupRooms sets both
 * before the adapter is built.
 */
package com.selrono.controlapp.rooms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.MultiChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.core.cloudrx.RESTException;
import com.selrono.core.cloudrx.services.HomeService;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.effects.BlurTransformation;
import com.selrono.style.text.SavantFontButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RoomPickerActivity}
 * Activity for picking one or more rooms of the home.
 */
public class RoomPickerActivity extends ControlActivity implements View.OnClickListener {

    /**
     * SELECTED_ROOM_NAMES, ADD_ROOM_OPTION, MULTI_SELECT_MODE and BACKGROUND are read from the
     * launching intent, while SELECTED_ROOM, SELECTED_ROOMS and WHOLE_HOME are put into the result
     * intent.
     */
    public static final String EXTRA_SELECTED_ROOM_NAMES = "selected_room_names";
    public static final String EXTRA_SELECTED_ROOM = "selected_room";
    public static final String EXTRA_SELECTED_ROOMS = "selected_rooms";
    public static final String EXTRA_WHOLE_HOME = "is_whole_home";
    public static final String EXTRA_ADD_ROOM_OPTION = "add_room_option";
    public static final String EXTRA_MULTI_SELECT_MODE = "multi_select_mode";
    public static final String EXTRA_BACKGROUND = "background";

    private static final String TAG = RoomPickerActivity.class.getSimpleName();

    @BindView(R.id.backgroundImage)
    ImageView backgroundImage;
    @BindView(R.id.positive_button)
    SavantFontButton doneButton;
    @BindView(R.id.main_linear_layout)
    ViewGroup mainLayout;

    /**
     * Rows currently shown; adapter positions index straight into this list, so building the
     * result depends on it being the same list the adapter was built with.
     */
    private ArrayList<Room> rooms;

    /**
     * Only one of these two is set per fetch, depending on the onboarding flag; onDestroy stops
     * whichever exists.
     */
    private RoomFetcher roomFetcher;
    private Disposable roomsDisposable;

    private RoomAdapter adapter;

    /**
     * Names to preselect, matched ignoring case by the adapter; null until setupRooms assigns it.
     */
    private ArrayList<String> selectedRoomNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_room);
        ButterKnife.bind(this);

        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);

        // -1 is the value getCustomBackground returns when no background extra was passed, and
        // then the default home image is loaded.
        RequestCreator creator = Picasso.get().load((getCustomBackground() != -1) ? getCustomBackground(): R.drawable.img_home_mid);
        // The image is shrunk to 128x128 before the blur, so the blur runs on a small bitmap.
        creator.resize(128, 128);
        creator.transform(new BlurTransformation(this, 10));
        creator.into(backgroundImage);

        fetchRooms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running, and disposing the subscription stops its
        // success and error handlers, so neither can call finish or touch views after destruction.
        if (roomFetcher != null) {
            roomFetcher.cancel(true);
        }
        if (roomsDisposable != null) {
            roomsDisposable.dispose();
        }

    }

    /**
     * Both base-class behaviours are turned off while onboarding and allowed otherwise.
     */
    @Override
    protected boolean allowRestoreWall() {
        return !isFromOnboarding();
    }

    @Override
    protected boolean allowReconnectManager() {
        return !isFromOnboarding();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The done button id is taken from the pro R class, the same class the view binder uses
        // for this button.
        if (id == com.selrono.controlapp.pro.R.id.positive_button) {
            // The result is set before finish so the caller receives it; with nothing selected
            // either path sets RESULT_CANCELED.
            if (isMultiSelect()) {
                forwardMultiChoiceResult();
            } else {
                forwardSingleChoiceResult();
            }

            finish();
        } else if (id == R.id.add_room) {
            // This overload passes no background extra; the add-room screen reports back through
            // onActivityResult.
            RoomPickerUtils.startAddRoomPicker(this, isFromOnboarding());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored and the picker stays open. In single-choice mode the add-room
        // screen's data is passed straight to this activity's caller; in multi-choice mode the
        // list is reloaded so the new room appears.
        if (resultCode == RESULT_OK) {
            if (!isMultiSelect()) {
                setResult(resultCode, data);
                finish();
            } else {
                fetchRooms(); //get refreshed list of rooms.
            }
        }
    }

    private void fetchRooms() {
        // The loader is hidden in setupRooms or in the cloud error handler.
        AppUtils.showLoader(RoomPickerActivity.this);
        // Reads the onboarding flag straight from the intent extra, not through isFromOnboarding.
        boolean isFromOnBoarding = getIntent().getBooleanExtra("from_on_boarding", false);
        if (isFromOnBoarding) {
            fetchEDMRooms();
        } else {
            fetchSIRooms();
        }
    }

    private void fetchSIRooms() {
        roomFetcher = new RoomFetcher();
        roomFetcher.execute();
    }

    private void fetchEDMRooms() {
        // The request runs on the IO scheduler and delivers on the main thread, so setupRooms and
        // the error branch run on the UI thread.
        roomsDisposable = HomeService.getRooms(Savant.control.getHomeID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(home -> {
                    setupRooms(new ArrayList<>(home));

                }, t -> {
                    // Any failure hides the loader, logs the message, shows a toast and closes the
                    // picker without calling setResult.
                    String currentResponse = ((RESTException) t).getMessage();
                    AppUtils.hideLoader(RoomPickerActivity.this);
                    Log.e(TAG, "getRooms onFailure response=" + currentResponse);
                    Toast.makeText(this, R.string.unable_to_connect_message, Toast.LENGTH_LONG).show();
                    finish();
                });
    }

    private void setupRooms(ArrayList<Room> result) {
        AppUtils.hideLoader(RoomPickerActivity.this);
        // Only the cloud path can reach here with an empty list, because RoomFetcher handles null
        // and empty itself; the add-room screen then opens with the custom background while this
        // activity stays behind it.
        if (result.isEmpty()) {
            //onBoarding default to add room option
            RoomPickerUtils.startAddRoomPicker(this, isFromOnboarding(), getCustomBackground());
        } else {
            showAllViews();
            rooms = result;
            selectedRoomNames = getIntent().getStringArrayListExtra(EXTRA_SELECTED_ROOM_NAMES);

            // Without a names extra every room is preselected; for rooms A, B and C the list
            // becomes [A, B, C].
            if (selectedRoomNames == null) {
                //This should only be on initial setup
                //select all rooms by default.
                selectedRoomNames = new ArrayList<>();
                for (Room room : rooms) {
                    selectedRoomNames.add(room.name);
                }
            }

            // The add-room row is set up on every call but shown only when the caller asked for
            // it, and its clicks go to onClick.
            boolean isAllowAdd = getIntent().getBooleanExtra(EXTRA_ADD_ROOM_OPTION, false);

            MultiIconListItemView addRoom = findViewById(R.id.add_room);
            addRoom.setVisibility(isAllowAdd ? View.VISIBLE: View.GONE);
            addRoom.setRightImageResource(R.drawable.ic_list_text_add_40);
            addRoom.setRightImageEnabled(true);
            addRoom.setRightImageMargin(R.dimen.row01);
            addRoom.setOnClickListener(this);

            RecyclerView recyclerView = findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(RoomPickerActivity.this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The choice mode decides whether the adapter tracks one position or many; the row
            // layout in onCreateViewHolder follows the same flag.
            adapter = new RoomAdapter(rooms, recyclerView, isMultiSelect() ? new MultiChoiceMode(): new SingleChoiceMode());
            recyclerView.setAdapter(adapter);
        }
    }

    private void forwardSingleChoiceResult() {
        // A negative position means no row is selected, which gives RESULT_CANCELED.
        int lastSelectedPosition = adapter.getLastSelectedPosition();
        if (lastSelectedPosition >= 0) {
            Room room = rooms.get(lastSelectedPosition);
            Intent data = new Intent();
            data.putExtra(EXTRA_SELECTED_ROOM, room);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private void forwardMultiChoiceResult() {
        SparseBooleanArray selectedRooms = adapter.getSelectedItems();
        // Keys are row positions. Only entries whose value is true are kept, so a position stored
        // with false is skipped.
        if (selectedRooms.size() > 0) {
            ArrayList<Room> selectedItems = new ArrayList<>(selectedRooms.size());
            //Iterate through the map of locations
            for (int i = 0; i < selectedRooms.size(); i++) {
                int itemLocation = selectedRooms.keyAt(i);
                if (itemLocation >= 0 && selectedRooms.get(itemLocation)) {
                    selectedItems.add(rooms.get(itemLocation));
                }
            }

            // Whole home means every row is selected: with 5 rooms and 5 checked it is true, with
            // 4 of 5 it is false.
            boolean isWholeHome = adapter.getItemCount() == selectedItems.size();
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECTED_ROOMS, selectedItems);
            data.putExtra(EXTRA_WHOLE_HOME, isWholeHome);

            setResult(RESULT_OK, data);

        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private boolean isFromOnboarding() {
        return RemoteBundleUtils.isFromOnBoarding(getIntent().getExtras());
    }

    private boolean isMultiSelect() {
        return getIntent().getBooleanExtra(RoomPickerActivity.EXTRA_MULTI_SELECT_MODE, false);
    }

    private int getCustomBackground() {
        return getIntent().getIntExtra(RoomPickerActivity.EXTRA_BACKGROUND, -1);
    }

    private void showAllViews() {
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Row count and binding read the activity's rooms field, not the list passed to the base
     * class, so the two must stay the same list.
     */
    class RoomAdapter extends ChoiceCapableAdapter<RowController, Room> {

        RoomAdapter(ArrayList<Room> list, RecyclerView recyclerView, ChoiceMode choiceMode) {
            super(list, recyclerView, choiceMode);
        }

        @Override
        public RowController onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(RoomPickerActivity.this);
            // Multi-choice and single-choice rows use different layouts; the inflated root must be
            // a SelectableTextListItemView or the cast throws.
            SelectableTextListItemView view = (SelectableTextListItemView) inflater.inflate((isMultiSelect() ? R.layout.multi_choice_item: R.layout.single_choice_item), null, false);
            return new RowController(this, view);
        }

        @Override
        public void onBindViewHolder(RowController holder, int position) {
            Room item = rooms.get(position);
            holder.bindModel(item.name);
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        /**
         * Keeps rooms whose name matches any entry of selectedRoomNames, ignoring case. The inner
         * break adds each room at most once, so names Kitchen and kitchen still yield one Kitchen
         * room. A null names list or a null input gives an empty list.
         */
        @Override
        public ArrayList<Room> getPreSelectedItems(ArrayList<Room> availableRooms) {
            ArrayList<Room> preSelectedItems = new ArrayList<>();
            if (selectedRoomNames == null) {
                return preSelectedItems;
            }
            if (availableRooms != null) {
                for (Room room : availableRooms) {
                    for (String roomName : selectedRoomNames) {
                        if (room.name.equalsIgnoreCase(roomName)) {
                            preSelectedItems.add(room);
                            break;
                        }
                    }
                }
            }
            return preSelectedItems;
        }
    }

    /**
     * Reads the locally held rooms off the main thread; onPostExecute runs on the main thread and
     * returns early once the activity is destroyed.
     */
    private class RoomFetcher extends AsyncTask<Void, Void, ArrayList<Room>> {

        @Override
        protected ArrayList<Room> doInBackground(Void... params) {
            return getAllRooms(Savant.control.getData());
        }

        @Override
        protected void onPostExecute(ArrayList<Room> result) {
            if (isDestroyed()) {
                return;
            }

            // Null (no data object) and an empty list both close the picker with a message instead
            // of opening the add-room screen.
            if (result == null || result.isEmpty()) {
                Toast.makeText(RoomPickerActivity.this, R.string.no_rooms_set_up, Toast.LENGTH_LONG).show();
                finish();
            } else {
                setupRooms(result);
            }
        }
    }

    /**
     * Returns null when there is no data object; otherwise returns the data's room list, which
     * must be an ArrayList for the cast to succeed.
     */
    private static ArrayList<Room> getAllRooms(SavantData roomData) {
        if (roomData == null) {
            Log.e(TAG, "No data object to query rooms from!");
            return null;
        }

        List<Room> rooms = roomData.getAllRooms();
        return (ArrayList<Room>) rooms;
    }
}
