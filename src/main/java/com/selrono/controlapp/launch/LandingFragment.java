/*
 * Runs the landing screen, where the user picks sign in, create account, a demo home or a
 * discovered local home, and opens the matching login or signup fragment, home selector activity
 * or demo data loader. Between onResume and onPause it is registered on the event bus and home
 * browsing runs. While registered, discovery events rebuild mLocalHomes from the control's home
 * list and reveal a "hosts found" label. A home-ready event stops browsing and moves on to the
 * next screen. When isDynamicBuild() is true, onCreate and the variant spinner choose a cloud
 * configuration and record it in app settings.
 */
package com.selrono.controlapp.launch;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.config.DynamicCloudConfig;
import com.selrono.control.events.homes.HomeDiscoveryEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.discovery.HomeSelectorActivity;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.notifications.NotificationManager;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.controlapp.setup.wally.EthernetErrorFragment;
import com.selrono.controlapp.utilities.HomeUtils;
import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.data.simulation.SavantDemoAssets;
import com.selrono.core.data.simulation.SavantDemoDataAsyncLoader;
import com.selrono.core.discovery.SavantHome;
import com.selrono.core.settings.SettingsManager;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

import savant.savantmvp.SavantMVP;

/**
 * The fragment is its own click and spinner listener, and onClick tells its buttons apart by view
 * ID.
 */
public class LandingFragment extends SavantFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    // Orientation Button
    @BindView(R.id.orientationButton)
    ImageButton orientationButton;

    // Phone Demo Button
    @BindView(R.id.btnPhoneDemo)
    SavantFontButton mPhoneDemoButton;

    // Discovered Hosts
    @BindView(R.id.btnSystemsFound)
    SavantFontButton mHostLabel;

    // Savant Login Buttons
    @BindView(R.id.btnSignIn)
    SavantFontButton signInButton;
    @BindView(R.id.btnCreateAcct)
    SavantFontButton createAccountButton;
    @BindView(R.id.btnBegin)
    SavantFontButton beginButton;

    // Panel Demo Button
    @BindView(R.id.btnPanelDemo)
    SavantFontButton mPanelDemoButton;

    @BindView(R.id.welcome_text)
    SavantFontTextView welcomeText;
    @BindView(R.id.uid_text)
    SavantFontTextView uidText;

    @BindView(R.id.spinner_variant_select)
    Spinner variantSelectSpinner;
    @BindView(R.id.tv_variant_build)
    TextView variantTextView;

    /**
     * Holds the non-cloud, valid homes. It is rebuilt in place by updateLocalHome and passed to
     * HomeSelectorActivity as a parcelable list. It is created in onCreate before its first fill.
     */
    private ArrayList<SavantHome> mLocalHomes;
    /**
     * Spinner entries, filled only inside the isDynamicBuild() branch of onCreate;
     * setupVariantSpinner and setSpinnerSelection run only under that same condition.
     */
    private ArrayList<String> mBuildTypes;

    // Lifecycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsManager.LocalSettings settings = Savant.settings.getAppSettings();
        // Resets the recorded build type on every create; handleVariantSubmit overwrites it once a
        // variant is chosen.
        settings.put("dynamic_build_type_loaded", "none");

        if (isDynamicBuild()) {
            DynamicCloudConfig.CloudConfigBuildType buildType;
            String restUrl = settings.getString("cloud-rest-url");
            // The null check must come first, because a switch on a null String throws
            // NullPointerException. A missing URL, and any URL matching neither case, both select
            // ALPHA.
            if (restUrl == null) {
                buildType = DynamicCloudConfig.CloudConfigBuildType.ALPHA;
            } else {
                switch (restUrl) {
                    case "https://dev-edge.controlhost.example/edge":
                        buildType = DynamicCloudConfig.CloudConfigBuildType.DEV2;
                        break;
                    case "https://beta-edge.controlhost.example/edge":
                        buildType = DynamicCloudConfig.CloudConfigBuildType.BETA;
                        break;
                    default:
                        buildType = DynamicCloudConfig.CloudConfigBuildType.ALPHA;
                        break;
                }
            }

            DynamicCloudConfig.setValues(buildType);

            // The order of entries in this array fixes the spinner positions that
            // setSpinnerSelection looks up with indexOf.
            String[] buildTypeArr = getResources().getStringArray(R.array.dynamic_builds);
            mBuildTypes = new ArrayList<>();
            mBuildTypes.addAll(Arrays.asList(buildTypeArr));
        }

        mLocalHomes = new ArrayList<>();
        // Fills the list from homes already known before any discovery event arrives, so the
        // systems-found tap has data from the start.
        updateLocalHome();
        SavantMVP.loadProductionModels();
    }

    private boolean isDynamicBuild() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_landing, container, false);

        LayoutTransition layoutTransition = new LayoutTransition();
        // Changes to the root's children, such as a view becoming visible, animate over 700 ms.
        layoutTransition.setDuration(700);
        root.setLayoutTransition(layoutTransition);

        // Binding must happen before any of the bound fields below are touched; otherwise they are
        // still null.
        ButterKnife.bind(this, root);

        // These views start hidden. mHostLabel keeps the visibility from the layout until
        // onHomeDiscoveryEvent shows it.
        orientationButton.setVisibility(View.GONE);
        beginButton.setVisibility(View.GONE);
        mPanelDemoButton.setVisibility(View.GONE);
        welcomeText.setVisibility(View.GONE);
        uidText.setVisibility(View.GONE);
        // ORing in the flag adds an underline while keeping the button's existing paint flags.
        mPhoneDemoButton.setPaintFlags(mPhoneDemoButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPhoneDemoButton.setOnClickListener(this);

        mHostLabel.setPaintFlags(mHostLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mHostLabel.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);

        if (isDynamicBuild()) {
            variantTextView.setVisibility(View.VISIBLE);
            variantSelectSpinner.setVisibility(View.VISIBLE);
            variantSelectSpinner.setOnItemSelectedListener(this);

            setupVariantSpinner();
        } else {
            // INVISIBLE rather than GONE keeps the space these views take up in the layout.
            variantTextView.setVisibility(View.INVISIBLE);
            variantSelectSpinner.setVisibility(View.INVISIBLE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so bus events reach this fragment
        // only while it is resumed.
        Savant.bus.register(this);
        Savant.control.startHomeBrowse();
        if (isDynamicBuild()) {
            setSpinnerSelection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        Savant.control.stopHomeBrowse();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBegin:
                showWallySetup();
                break;
            case R.id.btnSystemsFound:
                Intent intent = new Intent(getActivity(), HomeSelectorActivity.class);
                // Forwards the launching activity's extras, then adds the discovered local homes
                // under "list_of_homes".
                intent.putExtras(getActivity().getIntent());
                intent.putParcelableArrayListExtra("list_of_homes", mLocalHomes);
                startActivity(intent);
                break;
            case R.id.btnSignIn:
                if (isDynamicBuild()) {
                    NotificationManager.getInstance().setup();
                }
                showLoginFragment(AccountType.REGULAR_USER);
                break;
            case R.id.btnCreateAcct:
                showSignupFragment();
                break;
            case R.id.orientationButton:
                getActivity().setRequestedOrientation(PanelConfiguration.switchToNextOrientation());
                break;
            case R.id.btnPanelDemo:
            case R.id.btnPhoneDemo:
                // Builds a fixed placeholder home with "DEMO" identifiers for the demo loader.
                // Browsing is stopped first, before demo data is loaded.
                SavantHome demoHome = new SavantHome();
                demoHome.homeID = "DEMO";
                demoHome.hostName = "DEMO";
                demoHome.name = "DEMO";
                demoHome.hostUID = "DEMO";
                demoHome.port = 8888;
                demoHome.isRemote = false;
                demoHome.channel = 2;
                Savant.control.stopHomeBrowse();
                new SavantDemoDataAsyncLoader(getActivity(), demoHome, SavantDemoAssets.DEFAULT, null, 250).execute();
                SavantMVP.loadDemoModels();
                break;
            default:
                break;
        }
    }

    // Otto Events
    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        // Browsing is stopped before leaving this screen, because navigation may happen before
        // onPause runs.
        Savant.control.stopHomeBrowse();
        IntentNavigation.navigateNext(getActivity());
    }

    // Otto Events
    @Subscribe
    public void onHomeDiscoveryEvent(HomeDiscoveryEvent event) {
        // The list is refreshed first, so the count shown below reflects the latest home list.
        updateLocalHome();

        // Once the label is visible, only its text changes, even if the count drops to zero;
        // nothing here hides it again. The first event with at least one home sets the text, moves
        // the demo button off center to a start margin and shows the label. Example: label hidden,
        // 1 home found: text uses the quantity 1, the button is shifted by column08, and the label
        // appears; a later event with 3 homes only updates the text.
        if ((mHostLabel.getVisibility() == View.VISIBLE)) {
            int size = mLocalHomes.size();
            mHostLabel.setText(getResources().getQuantityString(R.plurals.hosts_found, size, size));
        } else if (mLocalHomes.size() > 0 && (mHostLabel.getVisibility() != View.VISIBLE)) {
            int size = mLocalHomes.size();
            mHostLabel.setText(getResources().getQuantityString(R.plurals.hosts_found, size, size));
            // The cast assumes the demo button sits in a RelativeLayout. Calling setLayoutParams
            // again applies the edited params so the layout is redone.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoneDemoButton.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            int margin = getResources().getDimensionPixelSize(R.dimen.column08);
            params.setMarginStart(margin);
            mPhoneDemoButton.setLayoutParams(params);
            mHostLabel.setVisibility(View.VISIBLE);
        }
    }

    private void updateLocalHome() {
        mLocalHomes.clear();
        for (SavantHome home : Savant.control.getHomeList()) {
            // Cloud homes and homes that HomeUtils rejects are left out, so only valid local homes
            // are counted and passed on.
            if (!home.isCloud && HomeUtils.isValidHome(home)) {
                mLocalHomes.add(home);
            }
        }
    }

    // AdapterView.OnItemSelectedListener
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Android can also call this when a selection is set in code, so setSpinnerSelection can
        // lead here and re-apply the configuration.
        handleVariantSubmit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Fragment Helper Methods
    private void showLoginFragment(AccountType accountType) {
        // Replaces the content in fragment_anchor under a shared tag and adds the change to the
        // back stack, so Back returns to this screen. The four animations are enter, exit,
        // pop-enter and pop-exit.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.scale_in,
                        R.anim.scale_out,
                        R.anim.scale_in_pop,
                        R.anim.scale_out_pop)
                .replace(R.id.fragment_anchor,
                        CloudLoginFragment.newInstance(getActivity(), CloudLoginFragment.class, accountType),
                        "content_fragment_tag")
                .addToBackStack(null).commit();
    }

    private void showWallySetup() {
        // Opens the home selector only when the Ethernet connection is valid; otherwise it shows
        // the Ethernet error screen in the same container.
        if (Savant.control.isEthernetValid()) {
            presentHomesSelection();
        } else {
            EthernetErrorFragment fragment = new EthernetErrorFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.scale_in,
                            R.anim.scale_out,
                            R.anim.scale_in_pop,
                            R.anim.scale_out_pop)
                    .replace(R.id.fragment_anchor, fragment, "content_fragment_tag").addToBackStack(null).commit();
        }
    }

    private void presentHomesSelection() {
        // Unlike the systems-found tap, this intent carries no home list, only the forwarded
        // extras.
        Intent intent = new Intent(getActivity(), HomeSelectorActivity.class);
        intent.putExtras(getActivity().getIntent());
        startActivity(intent);
    }

    private void showSignupFragment() {
        CloudSignupFragment fragment = new CloudSignupFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.scale_in,
                        R.anim.scale_out,
                        R.anim.scale_in_pop,
                        R.anim.scale_out_pop)
                .replace(R.id.fragment_anchor, fragment, "content_fragment_tag").addToBackStack(null).commit();
    }

    private void setupVariantSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mBuildTypes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        variantSelectSpinner.setAdapter(arrayAdapter);
        setSpinnerSelection();
    }

    private void handleVariantSubmit() {
        // Chooses the build type by comparing the displayed label with string resources; any label
        // matching none of them selects RELEASE.
        String buildTypeSelected = variantSelectSpinner.getSelectedItem().toString();
        DynamicCloudConfig.CloudConfigBuildType buildType;
        Resources res = getResources();

        if (res.getString(R.string.alpha).equals(buildTypeSelected)) {
            buildType = DynamicCloudConfig.CloudConfigBuildType.ALPHA;
        } else if (res.getString(R.string.beta).equals(buildTypeSelected)) {
            buildType = DynamicCloudConfig.CloudConfigBuildType.BETA;
        } else if (res.getString(R.string.dev2).equals(buildTypeSelected)) {
            buildType = DynamicCloudConfig.CloudConfigBuildType.DEV2;
        } else {
            buildType = DynamicCloudConfig.CloudConfigBuildType.RELEASE;
        }

        DynamicCloudConfig.setValues(buildType);
        SettingsManager.LocalSettings appSettings = Savant.settings.getAppSettings();
        // Records DynamicCloudConfig.BUILD_TYPE as setValues left it, replacing the "none" written
        // in onCreate.
        appSettings.put("dynamic_build_type_loaded", DynamicCloudConfig.BUILD_TYPE);
    }

    private void setSpinnerSelection() {
        String buildType = DynamicCloudConfig.BUILD_TYPE;
        // Capitalizes the first letter to match the spinner labels, for example "beta" becomes
        // "Beta"; a one-character value is uppercased as a whole.
        buildType = buildType.length() > 1 ? buildType.substring(0, 1).toUpperCase() + buildType.substring(1) : buildType.toUpperCase();
        variantSelectSpinner.setSelection(mBuildTypes.indexOf(buildType));
    }
}
