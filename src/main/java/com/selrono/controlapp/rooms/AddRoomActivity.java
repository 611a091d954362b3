/*
 * Lets the user create a room. Room types are loaded from the cloud into a single-choice list;
 * picking a type fills in an editable name and reveals the done button, and done sends the room to
 * the host and returns the created room as the activity result. The Room object is shared state:
 * text edits update its name, and its type is set from the adapter's selection when done is
 * pressed. Network calls run on the IO scheduler, deliver on the main thread, and are collected in
 * a composite disposable that is disposed in onDestroy.
 */
package com.selrono.controlapp.rooms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.core.cloudrx.RESTException;
import com.selrono.core.cloudrx.services.HomeService;
import com.selrono.core.cloudrx.services.HostService;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomType;
import com.selrono.effects.BlurTransformation;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AddRoomActivity extends ControlActivity implements SmallEditableListItemView.OnEditableTextChangeListener, View.OnClickListener, RowController.ClickListener {

    public static final String TAG = AddRoomActivity.class.getSimpleName();
    /**
     * REST error code that createRoomAndFinish answers with the name uniqueness toast.
     */
    public static final int ERROR_ROOM_NAME_UNIQUENESS = 702;
    public static final int ROOM_NAME_MAX_CHARACTERS = 30;
    /**
     * Intent extra holding a drawable resource id for the blurred background; zero or absent falls
     * back to the default image.
     */
    public static final String EXTRA_BACKGROUND = "background";

    @BindView(R.id.title)
    SavantFontTextView titleText;

    @BindView(R.id.label)
    SavantFontTextView label;

    @BindView(R.id.room_name)
    SmallEditableListItemView roomName;

    @BindView(R.id.positive_button)
    SavantFontButton doneButton;

    @BindView(R.id.negative_button)
    SavantFontButton cancelButton;

    @BindView(R.id.backgroundImage)
    ImageView backgroundImage;

    private Room room;
    /**
     * Both adapter and roomTypes stay null until setupRoomTypes succeeds; the done handler relies
     * on the button showing only after a list item click.
     */
    private RoomTypeAdapter adapter;
    private List<RoomType> roomTypes;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room);
        // Must follow setContentView so the annotated views exist to bind.
        ButterKnife.bind(this);

        roomName.setMaxCharacters(ROOM_NAME_MAX_CHARACTERS);
        roomName.addInputFilter(SavantUtils.ROOM_NAME_FILTER);
        roomName.setListener(this);

        // Done stays hidden until a room type is picked in onItemClicked.
        doneButton.setVisibility(View.GONE);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);

        // The name is filled from item clicks and text edits, and the type is filled when done is
        // pressed.
        room = new Room();

        // For example, with no extra getIntExtra returns 0, which fails the check, so img_home_mid
        // is used.
        int selectedImage = getIntent().getIntExtra(EXTRA_BACKGROUND, 0) > 0 ?
                getIntent().getIntExtra(EXTRA_BACKGROUND, 0) : R.drawable.img_home_mid;
        RequestCreator roomTypeIcon = Picasso.get().load(selectedImage);
        // The image is shrunk to 128 by 128 before blurring, since it serves only as a blurred
        // backdrop.
        roomTypeIcon.resize(128, 128);
        roomTypeIcon.transform(new BlurTransformation(this, 10));
        roomTypeIcon.into(backgroundImage);

        setupRoomTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any pending room type or create request, so its callbacks do not run
        // on a destroyed activity.
        compositeDisposable.dispose();
    }

    @Override
    public void onTextChange(SmallEditableListItemView view, String text) {
        room.name = text;
    }

    /**
     * Handle cancel and done click events
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.negative_button: {
                // Cancel follows the same path as the back key.
                onBackPressed();
            }
            break;

            case com.selrono.controlapp.pro.R.id.positive_button: {
                // A negative position means no type is selected, and the activity then finishes as
                // cancelled without creating anything.
                int position = adapter.getLastSelectedPosition();
                if (position >= 0) {
                    room.type = roomTypes.get(position);
                    createRoomAndFinish(room);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClicked(int adapterPosition, boolean isChecked) {
        RoomType item = roomTypes.get(adapterPosition);
        if (item != null) {
            // The catch-all type gets a generic name string instead of its own name.
            if (item.id != null && item.id.equals("Room_Other")) {
                roomName.setText(getString(R.string.room_name));
            } else {
                roomName.setText(item.name);
            }
            roomName.setTitleEditable(true);
            // Copied here so the room carries the prefilled name even if the user never edits the
            // field.
            room.name = roomName.getText();

            // Swaps the heading for the label, then shows the name field and the done button.
            titleText.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            roomName.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    class RoomTypeAdapter extends ChoiceCapableAdapter<RowController, RoomType> {


        RoomTypeAdapter(RecyclerView recyclerView) {
            // SingleChoiceMode allows only one selected row, which getLastSelectedPosition
            // reports.
            super(recyclerView, new SingleChoiceMode());
        }

        @Override
        public RowController onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectableTextListItemView textView = ((SelectableTextListItemView) LayoutInflater.from(AddRoomActivity.this).inflate(isSingleChoice() ? R.layout.single_choice_item : R.layout.multi_choice_item, null, false));
            // Row clicks go to the activity's onItemClicked with the adapter position.
            RowController controller = new RowController(this, textView);
            controller.setOnClickListener(AddRoomActivity.this);
            return controller;
        }

        @Override
        public void onBindViewHolder(RowController holder, int position) {
            RoomType item = roomTypes.get(position);
            holder.bindModel(item.name);
        }

        @Override
        public int getItemCount() {
            // roomTypes is assigned before the adapter is created, so it is set whenever the list
            // asks.
            return roomTypes.size();
        }
    }

    private void setupRoomTypes() {
        // The loader is hidden in both the success and failure callbacks.
        AppUtils.showLoader(this);
        compositeDisposable.add(HomeService.getRoomTypes()
                // make the initial network call asynchronous
                .subscribeOn(Schedulers.io())
                // make result / response delivery to main thread so the ui
                // can receive on the main thread (UI thread)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(roomTypes -> {
                    AppUtils.hideLoader(this);
                    // Assigned before the adapter is built, because the adapter reads this field
                    // for its count and rows.
                    AddRoomActivity.this.roomTypes = roomTypes;

                    RecyclerView recyclerView = findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    adapter = new RoomTypeAdapter(recyclerView);
                    recyclerView.setAdapter(adapter);
                }, e -> {
                        // On failure the error is logged, a generic message is shown and the
                        // activity closes, since there is nothing to choose from.
                        final RESTException ex = (RESTException) e;
                        AppUtils.hideLoader(this);
                        Log.e(TAG, "getRoomTypes onFailure responseCode=" + ex.getCode() + ",  response=" + ex.getMessage());
                        RestUtils.showGenericFailure(this);
                        finish();
                    }));
    }

    private void createRoomAndFinish(Room room) {
        // The room is sent only on the local network; otherwise a connectivity toast is shown and
        // no request is made.
        if(Savant.control.isLocalNetwork()) {
            AppUtils.showLoader(this);

            compositeDisposable.add(HostService.get().createRoom(new HostService.CreateRoomBody(room))
                    // make the initial network call asynchronous
                    .subscribeOn(Schedulers.io())
                    // make result / response delivery to main thread so the ui
                    // can receive on the main thread (UI thread)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        Log.v(TAG, "createRoom onSuccess");
                        AppUtils.hideLoader(this);
                        AppAnalytics.breadCrumbStep("Create Room");
                        final Intent result = new Intent();
                        // The created room from the response goes back to the caller under
                        // selected_room with RESULT_OK.
                        result.putExtra("selected_room", response);
                        setResult(RESULT_OK, result);
                        finish();
                    }, e -> {
                        final RESTException ex = (RESTException) e;
                        Log.v(TAG, "createRoom onFailure");
                        // Any other error code only hides the loader, leaving the activity open
                        // for another try.
                        if (ex.getCode() == ERROR_ROOM_NAME_UNIQUENESS) {
                            Toast.makeText(this, R.string.room_uniqueness_constraint, Toast.LENGTH_LONG).show();
                        }
                        AppUtils.hideLoader(this);
                    }));
        } else {
            Toast.makeText(this, R.string.error_msg_host_connectivity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables restoring the wall when launched from onboarding.
     */
    @Override
    protected boolean allowRestoreWall() {
        // Whether the launch came from onboarding is read from the intent extras by
        // RemoteBundleUtils.
        return !isFromOnboarding();
    }

    @Override
    protected boolean allowReconnectManager() {
        // Reconnecting is turned off in the same onboarding case as wall restore.
        return !isFromOnboarding();
    }

    private boolean isFromOnboarding() {
        return RemoteBundleUtils.isFromOnBoarding(getIntent().getExtras());
    }
}
