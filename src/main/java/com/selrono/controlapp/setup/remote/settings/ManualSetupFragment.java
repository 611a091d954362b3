/*
 * Base screen for manually configuring a component: a header, Cancel and positive buttons, and
 * optional postal code and provider rows that subclasses switch on through boolean hooks. The
 * user's choices live in instance fields that survive recreation through the saved state. Every
 * click first copies those choices into the component and writes it back into the arguments. It
 * then acts on the click: cancel finishes, the positive button packages a bundle for onPositive,
 * and the rows start pickers. Picker results return through onActivityResult, which updates the
 * fields and the row labels. The default onPositive needs a Navigable host.
 */
package com.selrono.controlapp.setup.remote.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.setup.remote.RemoteSetupUtils;
import com.selrono.controlapp.setup.remote.devices.DeviceType;
import com.selrono.controlapp.setup.remote.devices.config.picker.PostalCodePickerActivity;
import com.selrono.controlapp.utilities.ComponentUtils;
import com.selrono.controlapp.utilities.ProviderUtils;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.core.data.Provider;
import com.selrono.core.data.ProviderInfo;
import com.selrono.core.discovery.SavantHome;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Manual setup screen for a component. Subclasses choose which of the postal code and provider
 * fields are shown and what happens when the user confirms.
 */
public class ManualSetupFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    public static final String TAG = ManualSetupFragment.class.getSimpleName();

    /**
     * Keys for the selection fields in the saved instance state.
     */
    private static final String SAVE_NAME = "save_name";
    private static final String SAVE_POSTAL_CODE = "save_postal_code";
    private static final String SAVE_PROVIDER = "save_provider";
    private static final String SAVE_UEI_PROVIDER = "save_uei_provider";

    private static final String SAVE_BRAND_NAME = "save_brand_name";
    private static final String SAVE_MODEL_NAME = "save_model_name";

    /**
     * Request code for the postal code picker; it must not collide with
     * RemoteSetupUtils.PICK_PROVIDER or PICK_GRACENOTE_PROVIDER, which share onActivityResult.
     */
    private static final int PICK_POSTAL_CODE = 108;

    private MultiTextListItemView providerView;
    private MultiTextListItemView postalCodeView;

    /**
     * In onClick, a null or empty name, brand or model leaves the component's own value in place.
     */
    private String name, postalCode, brand, model;
    private Provider provider;
    /**
     * For cable-like components, ueiProvider supplies the manufacturer name, while provider is
     * written to component.provider.
     */
    private ProviderInfo ueiProvider;

    private EDMComponent component;

    /**
     * Fragment.instantiate builds the class by name, so fragmentClass needs a public no-argument
     * constructor, which is why CableSetupFragment is a static nested class.
     */
    public static Fragment newInstance(Context context, Class fragmentClass, EDMComponent component, boolean fromOnBoarding, int background) {
        return Fragment.instantiate(context, fragmentClass.getName(), createBundle(component, fromOnBoarding, background));
    }

    /**
     * A background of 0 or less makes setupBackground use the home image.
     */
    private static Bundle createBundle(EDMComponent component, boolean fromOnBoarding, int backgroundResId) {
        final Bundle args = new Bundle();
        args.putParcelable("configure_component", component);
        args.putBoolean("from_on_boarding", fromOnBoarding);
        args.putInt("background", backgroundResId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the arguments on each creation; onViewCreated replaces it with the saved copy
        // when there is state to restore.
        component = BundleUtils.getComponentToConfigure(getArguments());
        return inflater.inflate(R.layout.fragment_av_manual_setup, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_NAME, name);
        outState.putString(SAVE_POSTAL_CODE, postalCode);
        outState.putParcelable(SAVE_PROVIDER, provider);
        outState.putParcelable(SAVE_UEI_PROVIDER, ueiProvider);
        outState.putString(SAVE_BRAND_NAME, brand);
        outState.putString(SAVE_MODEL_NAME, model);
        // The saved component includes any edits that onClick wrote into it.
        outState.putParcelable("configure_component", component);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Skips all binding while the host is finishing, which leaves the views without listeners.
        if (getActivity().isFinishing())
            return;

        // Restoring happens before bindView, so the null checks in the field setup keep the
        // restored choices instead of resetting them to the defaults.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString(SAVE_NAME);
            postalCode = savedInstanceState.getString(SAVE_POSTAL_CODE);
            provider = savedInstanceState.getParcelable(SAVE_PROVIDER);
            ueiProvider = savedInstanceState.getParcelable(SAVE_UEI_PROVIDER);
            brand = savedInstanceState.getString(SAVE_BRAND_NAME);
            model = savedInstanceState.getString(SAVE_MODEL_NAME);
            component = savedInstanceState.getParcelable("configure_component");
        }

        setupBackground(view);
        setNavigationVisibility(view, true);
        SavantToolbar savantToolbar = view.findViewById(R.id.header);
        savantToolbar.setListener(this);
        setupHeader(savantToolbar);
        setupFooter(view);
        bindView(view);
    }

    /**
     * Shows the fields that only some component types use.
     */
    private void bindView(View view) {
        // A row that is not enabled here keeps a null view reference, and onActivityResult checks
        // postalCodeView for null but not providerView.
        if (hasPostalCodeSelection())
            setupPostalCodeField(view);
        if (hasProviderSelection())
            setupProviderField(view);
    }

    private void setupPostalCodeField(View view) {
        postalCodeView = view.findViewById(R.id.postal_code);
        postalCodeView.setVisibility(View.VISIBLE);
        postalCodeView.setOnClickListener(this);

        SavantHome home = Savant.control.getCurrentHome();

        // Falls back to the home's code only when nothing was restored or picked.
        if (postalCode == null) {
            postalCode = home.postalCode;
        }
        setupField(postalCodeView, postalCode);
    }

    private void setupProviderField(View view) {
        providerView = view.findViewById(R.id.provider);
        providerView.setVisibility(View.VISIBLE);
        providerView.setOnClickListener(this);

        if (provider == null) {
            // Starts from the component's own provider when no choice has been made yet.
            provider = component.provider;
        }
        if (ueiProvider == null) {
            // fall back to the component's manufacturer
            ueiProvider = new ProviderInfo(component.manufacturer, component.manufacturer, component.manufacturer);
        }

        // The label prefers the provider's originalName and otherwise uses the ueiProvider name,
        // which may be the manufacturer fallback.
        if (provider != null) {
            // The base class returns false, so the provider row shows no arrow and is disabled,
            // and a disabled view delivers no click.
            setupField(providerView, ProviderUtils.getProviderNameAbbr(provider.originalName), enableSelectProvider());
        } else {
            setupField(providerView, ProviderUtils.getProviderNameAbbr(ueiProvider.name), enableSelectProvider());
        }
    }

    protected boolean enableSelectProvider() {
        return false;
    }

    protected boolean hasPostalCodeSelection() {
        return false;
    }

    protected boolean hasProviderSelection() {
        return false;
    }

    private void setupField(MultiTextListItemView fieldView, String fieldDetails) {
        setupField(fieldView, fieldDetails, true);
    }

    /**
     * An empty value shows the "add" text; the enabled state and the arrow both follow
     * hasSelector, and the two-argument overload always passes true.
     */
    private void setupField(MultiTextListItemView fieldView, String fieldDetails, boolean hasSelector) {
        fieldView.setRightText(TextUtils.isEmpty(fieldDetails) ? getString(R.string.add) : fieldDetails);
        fieldView.setEnabled(hasSelector);
        if (!hasSelector) {
            fieldView.setRightDrawable(0);
        } else {
            fieldView.setRightDrawable(R.drawable.ic_masterlist_arrow);
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Every toolbar button behaves as back.
        getActivity().onBackPressed();
    }

    private void setupBackground(View view) {
        int resId = getArguments().getInt("background");
        ImageView background = view.findViewById(R.id.background);
        // A positive resource is loaded with Picasso, resized to 512 by 512 and blurred before it
        // is shown; otherwise the view is handed to HomeImageHelper.
        if (resId > 0) {
            RequestCreator request = Picasso.get().load(resId);
            request.resize(512, 512);
            request.transform(new BlurTransformation(getActivity(), 10));
            request.into(background);
        } else {
            new HomeImageHelper(background, 1, false);
        }
    }

    private void setNavigationVisibility(View view, boolean visible) {
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
        view.findViewById(R.id.navigation_bar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setupHeader(SavantToolbar savantToolbar) {
        savantToolbar.withTitle(R.string.settings);
        savantToolbar.withSurTitle(ComponentUtils.getFriendlyName(getActivity(), BundleUtils.getComponentToConfigure(getArguments())));
    }

    private void setupFooter(View view) {
        // These ids come from the pro R class, the same ones onClick switches on.
        Button positive = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        Button negative = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        positive.setText(getPositiveLabel());
        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle arguments = getArguments();
        // Runs for every click, Cancel included. Cable-like components take their manufacturer
        // from ueiProvider, except the TiVo label type, and other components take theirs from
        // brand.
        if (DeviceType.isCableLike(component)) {
            if (DeviceType.fromValue(component.typeId) != DeviceType.AVD_TIVO_LABEL) {
                component.manufacturer = ueiProvider != null ? ueiProvider.name : component.manufacturer;
            }
            // Assigned even when provider is null, which clears the component's provider.
            component.provider = provider;
        } else {
            component.manufacturer = !TextUtils.isEmpty(brand) ? brand : component.manufacturer;
        }

        component.name = !TextUtils.isEmpty(name) ? name : component.name;
        component.model = !TextUtils.isEmpty(model) ? model : component.model;
        // Writing the component back makes later reads of the arguments, such as in setupHeader,
        // see the edits.
        arguments.putParcelable("configure_component", component);

        switch (id) {
            case com.selrono.controlapp.pro.R.id.negative_button:
                onNegative();
                break;
            case com.selrono.controlapp.pro.R.id.positive_button:
                onPositive(packageBundle());
                break;
            case R.id.postal_code:
                Intent intent = new Intent(getActivity(), PostalCodePickerActivity.class);
                intent.putExtra("postal_code", postalCode);
                startActivityForResult(intent, PICK_POSTAL_CODE);
                break;
            case R.id.provider:
                // The provider picker needs a postal code, so with none the click is ignored.
                if (!TextUtils.isEmpty(postalCode)) {
                    // component.provider was just set from provider above, so the picker opens on
                    // the current choice.
                    RemoteSetupUtils.startProviderDetailPickerActivity(this, component.provider, postalCode);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RemoteSetupUtils.PICK_PROVIDER:
                if (resultCode == Activity.RESULT_OK) {
                    // The full provider picker returns the UEI provider, the lineup provider and
                    // the postal code together; the row label uses the UEI name here.
                    ueiProvider = data.getParcelableExtra("uei_provider");
                    provider = data.getParcelableExtra("cable_provider");
                    providerView.setRightText(ProviderUtils.getProviderNameAbbr(ueiProvider.name));
                    postalCode = data.getStringExtra("postal_code");
                    if (postalCodeView != null) {
                        postalCodeView.setRightText(postalCode);
                    }
                }
                break;
            case RemoteSetupUtils.PICK_GRACENOTE_PROVIDER:
                if (resultCode == Activity.RESULT_OK) {
                    // The Gracenote picker returns only the lineup provider, so ueiProvider and
                    // postalCode keep their values.
                    provider = data.getParcelableExtra("cable_provider");
                    providerView.setRightText(ProviderUtils.getProviderNameAbbr(provider.originalName));
                }
                break;
            case PICK_POSTAL_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    postalCode = data.getStringExtra("postal_code");
                    // postalCodeView is set here because this picker is started only from that
                    // row.
                    postalCodeView.setRightText(postalCode);
                }
                break;
        }
    }

    /**
     * Packages the edited component and the current selections into a bundle.
     *
     * @return the bundle of the provider settings
     */
    private Bundle packageBundle() {
        // The builder collects the current selections; prepareComponentForSubmission then applies
        // them to the component.
        Bundle bundle = new RemoteBundleUtils.Builder()
                .name(name)
                .ueiProvider(ueiProvider)
                .provider(provider)
                .deviceBrand(brand)
                .deviceModel(model)
                .build();
        RemoteBundleUtils.prepareComponentForSubmission(component, bundle);

        // The result holds the prepared component plus every entry from the builder bundle.
        Bundle savedBundle = new Bundle();
        savedBundle.putParcelable("configure_component", component);
        savedBundle.putAll(bundle);
        return savedBundle;
    }

    protected String getPositiveLabel() {
        return getString(R.string.done);
    }

    protected void onNegative() {
        getActivity().finish();
    }

    /**
     * Default forward step; overriding it, as CableSetupFragment does, removes the need for a
     * Navigable host.
     */
    protected void onPositive(Bundle bundle) {
        ((Navigable) getActivity()).next(bundle);
    }

    /**
     * Current postal code, whether it was restored, picked or taken from the home.
     */
    public String getPostalCode() {
        return postalCode;
    }
}
