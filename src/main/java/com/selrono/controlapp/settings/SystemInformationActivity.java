/*
 * Screen listing software versions: the app, the host and the host UID, followed by
 * version-reporting components fetched from the cloud. onCreate binds the views, applies the panel
 * orientation, wires the buttons and either restores the saved component list or fetches it.
 * setupListContent rebuilds the list each time the components change. While the activity is
 * started, it listens on the event bus for log-upload results, changes to the last configured
 * device and home-image updates. Buttons start a panel update, upload diagnostic logs, or close
 * the screen.
 */
package com.selrono.controlapp.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.global.LastConfiguredDeviceUpdateEvent;
import com.selrono.control.events.transfer.LogUploadEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.diagnostics.LogSender;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.ota.PanelOTAActivity;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.itemDecoration.SpacesItemDecoration;
import com.selrono.platform.ota.Session.State;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SystemInformationActivity extends ControlActivity
        implements View.OnClickListener, SavantToolbar.OnToolbarItemClickedListener {

    private static final String TAG = SystemInformationActivity.class.getSimpleName();

    /**
     * Bundle key for the component list, so a recreated activity can rebuild the rows without
     * another cloud request.
     */
    private static final String SAVED_LIST = "info_list";

    /**
     * The fields below are filled by ButterKnife.bind in onCreate and must not be used before that
     * call.
     */
    @BindView(R.id.update_now)
    SavantFontTextView mUpdateNow;

    @BindView(R.id.diagnostic_upload)
    SavantFontTextView mUploadButton;

    @BindView(com.selrono.controlapp.pro.R.id.backgroundImage)
    ImageView mBackgroundImage;

    @BindView(com.selrono.controlapp.pro.R.id.recycler_view)
    RecyclerView mRecyclerView;

    private HomeImageHelper homeImageHelper = new HomeImageHelper();
    /**
     * Holds the components last shown. It stays empty when the user is not logged in to the cloud
     * and is saved in onSaveInstanceState.
     */
    private ArrayList<EDMComponent> deviceList = new ArrayList<>();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_slow);
        super.onCreate(savedInstanceState);

        // On a small device with the default orientation, the screen is locked to portrait. Any
        // non-default orientation is applied as configured. A large tablet with the default
        // orientation is left unchanged.
        Integer panelOrientation = PanelConfiguration.getOrientation();
        if (!Control.isLargeTablet() && panelOrientation == PanelConfiguration.Orientation.DEFAULT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (panelOrientation != PanelConfiguration.Orientation.DEFAULT) {
            setRequestedOrientation(panelOrientation);
        }

        setContentView(R.layout.activity_system_information);

        // Binding has to follow setContentView, because the views are looked up in the layout that
        // call sets.
        ButterKnife.bind(this);

        setupHeaderView();
        homeImageHelper.setImageTarget(mBackgroundImage);
        setupContent();
        setupFooterView();

        // Uses the saved list when one exists, so a configuration change does not repeat the cloud
        // request.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_LIST)) {
            deviceList = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            setupListContent(deviceList);
        } else {
            fetchSystemInformation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(SAVED_LIST, deviceList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    private void setupContent() {
        mUpdateNow.setOnClickListener(this);

        mUploadButton.setOnClickListener(this);
    }

    private void setupFooterView() {
        ViewGroup validationView = findViewById(R.id.validation_container);

        TextView positiveButtonText = validationView.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButtonText.setText(R.string.done);
        positiveButtonText.setOnClickListener(this);

        validationView.setVisibility(View.VISIBLE);
    }

    private void setupHeaderView() {
        final SavantToolbar toolbar = findViewById(R.id.header);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.withTitle(R.string.system_info);
        toolbar.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single click handler serves the update, upload and Done buttons, telling them apart by
        // view id.
        int id = v.getId();
        if (id == R.id.diagnostic_upload) {
            sendDiagnosticUploadMessage();
        } else if (id == R.id.update_now) {
            startPanelOTA();
        } else if (id == com.selrono.controlapp.pro.R.id.positive_button) {
            finish();
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Only the left toolbar icon is handled; it acts as back and closes the screen.
        switch (buttonType) {
            case LEFT:
                finish();
                break;
        }
    }

    private void sendDiagnosticUploadMessage() {
        LogSender.sendLogs(this);
        // Disabled after one send so that repeated taps do not start more uploads.
        mUploadButton.setEnabled(false);
    }

    /**
     * Bus events are delivered only between register in onStart and unregister in onStop.
     */
    @Subscribe
    public void onLogUploadEvent(LogUploadEvent event) {
        if (event.succeeded()) {
            Toast.makeText(this, R.string.upload_successful, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.upload_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onLastConfiguredDeviceUpdate(LastConfiguredDeviceUpdateEvent event) {
        // Fetches the components again so the list reflects the newly configured device.
        fetchSystemInformation();
    }

    private void fetchSystemInformation() {
        // Without a cloud login, only the three local rows are shown, plus any components still
        // held in deviceList.
        if (!Savant.context.isLoggedInToCloud()) {
            setupListContent(deviceList);
            return;
        }

        new HomeRequest().getComponents(new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // Replaces deviceList so the new result is also the one saved across recreation.
                deviceList = EDMComponent.parseComponents(response);
                setupListContent(deviceList);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Log.e(TAG, "Unable to get information response=" + message);
                RestUtils.showGenericFailure(SystemInformationActivity.this);
                // On any failure the screen shows a generic error and closes rather than showing a
                // partial list.
                finish();
            }
        });
    }

    /**
     * Builds the rows in order: app version, host version, host UID, then one row for each
     * component whose manufacturer matches, ignoring case, and that reports a software version. A
     * remote base named "Living Remote" gets the base label added to its name.
     */
    private void setupListContent(ArrayList<EDMComponent> componentArrayList) {
        List<DeviceVersionInfo> deviceInfoArrayList = new ArrayList<>();

        deviceInfoArrayList.add(new DeviceVersionInfo(getString(R.string.device_app), AppUtils.getAppVersion()));
        deviceInfoArrayList.add(new DeviceVersionInfo(getString(R.string.device_host), AppUtils.getHostVersion(this)));
        deviceInfoArrayList.add(new DeviceVersionInfo(getString(R.string.device_host_uid), AppUtils.getHostUID(this)));

        for (EDMComponent component : componentArrayList) {
            if ("Savant".equalsIgnoreCase(component.manufacturer)) {
                if (component.softwareInfo != null && component.softwareInfo.version != null) {
                    String deviceName = component.name;
                    if (ComponentFactory.isSavantRemoteBase(component)) {
                        deviceName = component.name + " " + getString(R.string.base);
                    }
                    deviceInfoArrayList.add(new DeviceVersionInfo(deviceName, component.softwareInfo.version.name));
                }
            }
        }

        mRecyclerView.setHasFixedSize(true);
        // setupListContent can run several times, for example after a device update event, so the
        // spacing decoration is added only once to keep gaps from piling up.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(DimenUtils.rows(this, 1.0f)));
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new adapter replaces the old one each time, so the list always shows exactly the rows
        // built here.
        InfoViewAdapter adapter = new InfoViewAdapter(deviceInfoArrayList);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts image updates for the current home and registers for bus events; onStop undoes
        // both.
        Savant.images.registerImageUpdate(Savant.control.getCurrentHome());
        Savant.bus.register(this);
    }

    private void updateNowVisibility(State state) throws Exception {
        mUpdateNow.setVisibility((state.current > 2) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Savant.bus.unregister(this);
        Savant.images.unregisterImageUpdate(Savant.control.getCurrentHome());
        // Releases any subscriptions still held by the composite once the screen is no longer
        // visible.
        subscriptions.dispose();
    }

    @Subscribe
    public void onSavantImageUpdateReceived(SavantImageEvent event) {
        // Ignores image events for other homes and for non-home images, so only the current home's
        // picture is used as the background.
        if (event.imageType == SavantImageManager.ImageType.HOME && event.imageName.equals(Savant.control.getCurrentHome().homeID)) {
            setupHomeImage(event.file);
        }
    }

    private void setupHomeImage(File file) {
        RequestCreator requestCreator;

        // Falls back to the bundled home image when no file exists yet.
        if (file == null || !file.exists()) {
            requestCreator = Picasso.get().load(R.drawable.img_home_mid);
        } else {
            requestCreator = Picasso.get().load(file);
        }

        requestCreator.centerCrop();
        // The image is scaled down to 128 by 128 and blurred with a value of 10 before it fills
        // the background view.
        requestCreator.resize(128, 128);
        requestCreator.centerCrop();
        requestCreator.transform(new BlurTransformation(this, 10));
        requestCreator.into(mBackgroundImage);
    }

    private void startPanelOTA() {
        // Permission is granted before PanelOTAActivity starts.
        utils.otaModel.grantPermission();
        Intent intent = new Intent(this, PanelOTAActivity.class);
        startActivity(intent);
    }

    public static class InfoViewAdapter extends RecyclerView.Adapter<InfoViewAdapter.ViewHolder> {
        private List<DeviceVersionInfo> itemList;

        public InfoViewAdapter(List<DeviceVersionInfo> itemList) {
            this.itemList = itemList;
        }

        @Override
        public InfoViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_item, parent, false);
            return new InfoViewAdapter.ViewHolder(mView);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row object's hash as its id, or 0 for a null entry.
            return itemList.get(position) != null ? itemList.get(position).hashCode() : 0;
        }

        @Override
        public void onBindViewHolder(InfoViewAdapter.ViewHolder holder, int position) {
            DeviceVersionInfo versionInfo = itemList.get(position);
            holder.title.setText(versionInfo.device);
            holder.subtitle.setText(versionInfo.version);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * The item layout must contain views with the ids android.R.id.text1 and text2 for the
         * title and subtitle.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(android.R.id.text1);
                subtitle = itemView.findViewById(android.R.id.text2);
            }
        }
    }

    /**
     * One row of the list: a device label and its version text, either of which may be null.
     */
    private static class DeviceVersionInfo {
        public String device;
        public String version;

        public DeviceVersionInfo(String device, String version) {
            this.device = device;
            this.version = version;
        }
    }
}
