/*
 * Shows one card per compatible service so the user can pick a provider and set it up. The card
 * fragment first asks the cloud for the home's cable providers. It then starts a loader for the
 * compatible services, and onLoadFinished combines both results into cards in the order of the
 * compatible ID list. Pressing a card opens provider settings for the matching component, and a
 * successful result there closes this screen. The providers list survives recreation through the
 * saved state, which skips the network request.
 */
package com.selrono.controlapp.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.cards.CardActivity;
import com.selrono.controlapp.cards.CardFragment;
import com.selrono.controlapp.cards.GenericCardItemPagerAdapter;
import com.selrono.controlapp.cards.ProviderCardItem;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.ServicesLoader;
import com.selrono.controlapp.setup.remote.RemoteSetupUtils;
import com.selrono.controlapp.utilities.ProviderUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.view.cards.DeviceCardView;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;
import com.selrono.core.data.service.Service;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;

/**
 * Activity which loads to display provider options for the end user to setup a provider of their choice.
 *
 * Providers are loaded from a predefined list of services that are Gracenote compatible.
 */
public class ProvidersActivity extends CardActivity {

    private static final String TAG = ProvidersActivity.class.getSimpleName();

    /**
     * Fixed list of service IDs that decides both which services the loader fetches and the order
     * of the cards.
     */
    private static final List<String> GRACENOTE_COMPATIBLE_SERVICE_IDS = ServiceGrouping.getGracenoteCompatibleServiceIds();

    @Override
    public void onCreate(Bundle b) {
        // Setting the transition before super.onCreate applies the slide-in animation when the
        // activity opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_slow);
        super.onCreate(b);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide-out replaces the default closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    protected Fragment loadCardFragment() {
        return CardFragment.newInstance(this, ProviderCardFragment.class);
    }

    public static class ProviderCardFragment
            extends CardFragment<ProviderCardItem, ProviderPagerAdapter>
            implements GenericCardItemPagerAdapter.GenericCardAdapterListener<ProviderCardItem>, LoaderManager.LoaderCallbacks<List<Service>> {

        private static final String TAG = ProviderCardFragment.class.getSimpleName();

        private static final String GRACENOTE_PROVIDERS = "gracenote_providers";
        private static final int LOADER_ID = 100;

        /**
         * Kept so that onDestroy can cancel a request still in flight.
         */
        private Call providersCall;
        /**
         * Providers parsed from the request response; null until the response arrives or saved
         * state restores them.
         */
        private ArrayList<Provider> providers;

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
            final ProviderPagerAdapter adapter = new ProviderPagerAdapter();
            adapter.setListener(this);
            setAdapter(adapter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (providersCall != null) {
                providersCall.cancel();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (providers != null) {
                // Providers are saved only once the request has succeeded; otherwise recreation
                // repeats the request.
                outState.putParcelableArrayList(GRACENOTE_PROVIDERS, providers);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (savedInstanceState != null) {
                // Restored providers skip the network request and go straight to loading services
                // with the same loader id.
                providers = savedInstanceState.getParcelableArrayList(GRACENOTE_PROVIDERS);
                if (providers != null) {
                    AppUtils.showLoader(getActivity());
                    getLoaderManager().initLoader(LOADER_ID, null, this);
                    return;
                }
            }
            // With no saved providers the request is made, and on success it starts the same
            // loader.
            fetchProviders();
        }

        @Override
        public Loader<List<Service>> onCreateLoader(int id, Bundle args) {
            // Loads only the services whose IDs are in the compatible list.
            return new ServicesLoader(getActivity(), GRACENOTE_COMPATIBLE_SERVICE_IDS);
        }

        @Override
        public void onLoadFinished(Loader<List<Service>> loader, List<Service> data) {
            AppUtils.hideLoader(getActivity());
            // With no compatible services the user is told so and the activity closes.
            if (data.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_provider_found, Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                showCards(createCards(getActivity(), data, providers));
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Service>> loader) {
            Log.d(TAG, "onLoaderReset");
        }

        /**
         * Requests the home's cable providers, then loads the compatible services to build the cards.
         */
        public void fetchProviders() {
            // The spinner stays up across both steps until onLoadFinished or onFailure hides it.
            AppUtils.showLoader(getActivity());
            providersCall = new UEIRequest().getHomeCableProviders(new ResourceRequest.RequestArrayCallback() {
                @Override
                public void onSuccess(JSONArray data) {
                    Log.d(TAG, "ProvidersActivity success");

                    final Activity activity = getActivity();
                    // The response can arrive after the fragment has detached; with no activity
                    // the result is dropped.
                    if (activity == null) {
                        return;
                    }

                    providers = Provider.parseProviders(data);
                    // Passing the fragment as the callbacks continues the flow in onCreateLoader
                    // and onLoadFinished.
                    getLoaderManager().initLoader(LOADER_ID, null, ProviderCardFragment.this);
                }

                @Override
                public void onFailure(int status, String message) {
                    Log.e(TAG, "ProvidersActivity failure");

                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    AppUtils.hideLoader(getActivity());
                    RestUtils.showFailure(getActivity(), status, message);
                    // A failed request shows the error and then closes the screen.
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onCardItemPressed(ProviderCardItem item, CardView cardView, int position) {
            // When no component matches, a new one carrying only the provider is built so that the
            // settings screen can still open.
            EDMComponent component = ProviderUtils.getMatchingComponent(item.provider);
            if (component == null) {
                component = new EDMComponent();
                component.provider = item.provider;
            }
            RemoteSetupUtils.startDeviceProviderSettings(this, component);
        }

        @Override
        public void setupToolbar(SavantToolbar toolbar) {
            toolbar.withTitle(R.string.providers);
        }

        @Override
        public boolean showFooter() {
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful provider update closes this screen; any other result returns to
            // the cards.
            if (requestCode == RemoteSetupUtils.REQUEST_DEVICE_PROVIDER_UPDATE && resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }

        /////////////////////////////////////////////////
        ////  Create cards for service providers //////
        ///////////////////////////////////////////////

        private static List<ProviderCardItem> createCards(Context context, List<Service> services, List<Provider> providers) {
            final List<ProviderCardItem> cards = new ArrayList<>();
            // Iterating the ID list rather than the loaded services keeps the cards in list order;
            // IDs that resolve to no loaded service are skipped.
            for (String id : GRACENOTE_COMPATIBLE_SERVICE_IDS) {
                Service service = ProviderUtils.resolveService(id, services);
                if (service != null) {
                    cards.add(buildProviderCard(context, service, providers));
                }
            }
            return cards;
        }

        private static ProviderCardItem buildProviderCard(Context context, Service service, List<Provider> providers) {
            // The card keeps the matched provider, or null when none matched, and
            // onCardItemPressed later passes that value on.
            final Provider provider = ProviderUtils.getMatchingProvider(service, providers);
            final ProviderCardItem card = new ProviderCardItem(provider);

            if (provider != null) {
                EDMComponent component = ProviderUtils.getMatchingComponent(provider);
                // A matching component's name takes priority over the provider's brand name.
                card.title = (component != null) ? component.name : ProviderUtils.getProviderBrandName(provider);
                card.icon = ProviderUtils.getProviderIcon(provider);

            } else {
                // Fallback when no matching provider was found for the service.
                card.title = SavantUtils.getPrettyNameForService(context, service);
                card.icon = SavantUtils.getIconResourceForService(context, service);
            }

            return card;
        }
    }

    private static class ProviderPagerAdapter extends GenericCardItemPagerAdapter<ProviderCardItem> {
        @Override
        public CardView getCard(ViewGroup parent, ProviderCardItem cardItem, int position) {
            // The cast requires the base adapter to build a DeviceCardView for each item.
            DeviceCardView card = (DeviceCardView) super.getCard(parent, cardItem, position);

            // Card presses are forwarded to the adapter listener, which ProviderCardFragment sets
            // to itself, and they are dropped when no listener is set.
            card.setPressListener((v, type) -> {
                if (mListener != null) {
                    mListener.onCardItemPressed(cardItem, card, type);
                }
            });

            return card;
        }
    }

}
