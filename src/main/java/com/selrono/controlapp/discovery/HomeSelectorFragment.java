/*
 * Shows the homes that discovery has found as cards in a ViewPager and turns card presses into a
 * connection, an onboarding offer or an access request. While resumed, a self-reposting runnable
 * rebuilds the cards from Savant.control.getHomeList() every five seconds and restarts browsing.
 * When the list is empty, a search label and scan animation replace the pager, and after 25
 * seconds of emptiness a NoHostFragment replaces this fragment. Bus events received between
 * onResume and onPause drive the loading overlay through connection, authentication and download.
 * Onboarding results arrive through HomeOnboardHelper between onStart and onStop.
 */
package com.selrono.controlapp.discovery;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.selrono.Savant;
import com.selrono.animations.custom.SavantScanAnimationView;
import com.selrono.control.SavantControl;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeConnectionStartEvent;
import com.selrono.control.events.systemstatus.HomeDownloadEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.cards.CardAdapterListener;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.HomeCardItem;
import com.selrono.controlapp.dialogs.LoadingOverlay;
import com.selrono.controlapp.dialogs.LogoutDialog;
import com.selrono.controlapp.dialogs.Pro7DialogFragment;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.setup.wally.NoHostFragment;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.controlapp.utilities.HomeUtils;
import com.selrono.controlapp.view.cards.BasicCardView;
import com.selrono.core.cloud.SavantAccessRequest;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class HomeSelectorFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener,
                                                                   CardAdapterListener<HomeCardItem, BasicCardView>,
                                                                   SavantControl.UberHomeListener,
                                                                   HomeOnboardHelper.OnBoardHomeListener,
                                                                   LoadingOverlay.OnLoadingCanceledListener {

    private static final String TAG = HomeSelectorFragment.class.getSimpleName();

    /**
     * Period of the refresh loop in milliseconds; each pass rebuilds the cards, restarts browsing
     * and then schedules the next pass.
     */
    private static final int REFRESH_DELAY = 5000;
    /**
     * Milliseconds the list may stay empty before the no-host screen takes over, counted from the
     * first empty refresh; later empty refreshes do not restart the count.
     */
    private static final int TIMEOUT_DELAY = 25000;

    private HomeSelectorPagerAdapter mAdapter;
    private SavantToolbar mToolbar;
    private ViewPager mPager;
    private Handler mHandler = new Handler();

    private SavantFontTextView mSearchLabel;
    private SavantScanAnimationView mScanView;
    /**
     * Lets only the first cloud response force an immediate refresh; later responses are picked up
     * by the five-second loop.
     */
    private boolean mFirstUberRefresh = true;
    /**
     * Keeps at most one timeout pending: set when the timeout is posted, cleared when it fires or
     * when the fragment pauses.
     */
    private boolean isTimeoutStarted = false;

    /**
     * Homes may appear during the 25 seconds and nothing cancels this runnable then, so it checks
     * emptiness again and replaces the fragment only if there are still no cards.
     */
    private Runnable timeoutRunnable = () -> {
        isTimeoutStarted = false;

        if (mAdapter.isEmpty()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_anchor, new NoHostFragment())
                    .commit();
        }
    };

    /**
     * The intent's extras become the fragment arguments unchanged.
     */
    public static HomeSelectorFragment newInstance(Intent intent) {
        HomeSelectorFragment fragment = new HomeSelectorFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    /**
     * Started by onResume and stopped by onPause with removeCallbacks. Each pass first rebuilds
     * from the homes collected so far, then restarts browsing with this fragment as the listener
     * for cloud results, then reposts itself.
     */
    private Runnable mRefreshRunnable = () -> {
        refreshSavantHomes();
        Savant.control.startHomeBrowse(HomeSelectorFragment.this);
        mHandler.postDelayed(this.mRefreshRunnable, REFRESH_DELAY);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so the adapter and its card items outlive
        // a recreated view.
        mAdapter = new HomeSelectorPagerAdapter();
        mAdapter.setListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_selector, container, false);

        // Animates the swap between the search views and the pager over 300 ms.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(300);
        RelativeLayout container_layout = (RelativeLayout) view;
        container_layout.setLayoutTransition(transition);
        mSearchLabel = view.findViewById(R.id.searchLabel);
        mScanView = view.findViewById(R.id.searching_animation);
        mToolbar = view.findViewById(R.id.tool_bar);
        mToolbar.setListener(this);
        mPager = view.findViewById(R.id.home_pager);
        // A negative page margin overlaps neighbouring pages by the default card margin.
        mPager.setPageMargin(-1 * CardUtils.getDefaultCardMargins(getActivity()));
        mPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());
        mPager.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered for the start-to-stop span, which is wider than the bus registration, so
        // onboarding results still arrive while the fragment is paused but visible.
        HomeOnboardHelper.getInstance().addHomeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
        AppUtils.attachLoaderListener(getActivity(), this);
        // Posted rather than called directly, so the first refresh runs on a later message after
        // the resumed view is in place.
        mHandler.post(mRefreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        // Stopping both runnables and clearing the flag means the next onResume starts a fresh
        // 25-second timeout on its first empty refresh.
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.removeCallbacks(timeoutRunnable);
        isTimeoutStarted = false;
        Savant.control.stopHomeBrowse();
    }

    @Override
    public void onStop() {
        super.onStop();
        HomeOnboardHelper.getInstance().removeHomeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every remaining callback on this handler, including the refresh and timeout
        // runnables, so none runs against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        // Only the left button is handled. When signed in to the cloud it opens the logout dialog;
        // otherwise the button reads sign in (see updateActionBar), and pressing it resets the
        // session and goes to the launch screen.
        if (type == SavantToolbar.ButtonType.LEFT) {
            if (Savant.context.isLoggedInToCloud()) {
                LogoutDialog.newInstance(getActivity());
            } else {
                Savant.context.resetSession();
                IntentNavigation.navigateToLaunchActivity(getActivity());
            }

        }
    }

    @Override
    public void onCardItemPressed(HomeCardItem item, BasicCardView cardView, int id) {
        // Id 0 is the card's main button. Id 1 connects without onboarding, but only once the card
        // has been switched to the onboarding offer by setting needsAdminConfirm.
        switch (id) {
            case 0:
                Log.d(TAG, "Home card button pressed: " + item.savantHome.name);
                // Hosts that are not Pro8 only get a dialog; no connection is attempted.
                if (!item.savantHome.isPro8()) {
                    Pro7DialogFragment.newInstance(getActivity());
                } else  {
                    // if this is a connection request button, request access.
                    if (item.cardType == CardFactory.CardType.ACCESS_REQUEST) {
                        handleOnRequestAccess(item);

                    } else {
                        // this will either connect, or start onboarding
                        handleOnHomeSelected(item, cardView);
                    }
                }
                break;

            case 1:
                // skip onboarding and connect directly
                if (item.needsAdminConfirm) {
                    connectToNewHome(item.savantHome);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onUberHomesResponse(List<SavantHome> homes, List<SavantAccessRequest> requests) {
        // The lists passed in are ignored; the refresh reads the home list from Savant.control
        // instead.
        if (mFirstUberRefresh) {
            mFirstUberRefresh = false;
            refreshSavantHomes();
        }
    }

    @Override
    public void onBoardHomeResult(int result, final SavantHome home) {
        // Only success and failure are handled; a failed onboarding shows an error dialog and does
        // not connect.
        switch (result) {
            case HomeOnboardHelper.RESULT_OK:
                // on board succeeded, continue home connection
                connectToNewHome(home);
                break;

            case HomeOnboardHelper.RESULT_FAIL:
                // on board failed, prompt error, do not connect to the home
                AlertDialog.Builder onboardErrorDialog = new AlertDialog.Builder(getActivity());
                onboardErrorDialog.setTitle(R.string.onboard_error_title);
                onboardErrorDialog.setMessage(R.string.onboard_error_message);
                onboardErrorDialog.setPositiveButton(R.string.close, null);
                onboardErrorDialog.show();
                break;

            default:
                // any other result, nothing to do
                break;
        }

    }

    @Override
    public void onLoadCanceled() {
        // Cancelling the loader abandons the connection attempt in progress.
        Savant.control.disconnect();
    }

    /**
     * A local host whose version is known and at least 2 goes to the users list, and browsing
     * stops; a null version falls through. A cloud challenge logs the user out when there is no
     * cloud user or the error code is 2; any other challenge is ignored here.
     */
    @Subscribe
    public void onHomeAuthChallengeEvent(HomeAuthChallengeEvent event) {
        // local hosts with version 2 or higher go to the users list instead
        if (!event.isCloud && event.home.version != null && event.home.version >= 2) {
            // we've hit the host login screen, clear the loader
            AppUtils.hideLoader(getActivity());

            // Stop browsing for new homes
            Savant.control.stopHomeBrowse();
            // navigate to users list
            ((HomeSelectorActivity)getActivity()).startUsersListFragment();
            return;
        }

        // if authentication fails or user isn't logged in, log them out of the cloud
        if ((Savant.context.getCloudUser() == null || event.errorCode == 2) && event.isCloud) {
            Log.i(TAG, "Logging out due to authentication error: " + event.errorCode);
            Savant.context.logout();
            IntentNavigation.navigateToLaunchActivity(getActivity());
        }
    }

    @Subscribe
    public void onHomeConnectionStartEvent(HomeConnectionStartEvent event) {
        // The loader is skipped when control is already ready. A null or empty home name falls
        // back to the generic connecting text.
        if (!Savant.control.isReady()) {
            String message = getString(R.string.connecting);
            if (!TextUtils.isEmpty(event.home.name)) {
                message = getString(R.string.connecting_to, event.home.name);
            }

            // Passing this fragment means cancelling the loader calls onLoadCanceled, which
            // disconnects.
            AppUtils.showLoader(getActivity(), message, this);
        }
    }

    @Subscribe
    public void onHomeConnectionFailureEvent(HomeConnectionFailureEvent event) {
        // Earlier failures leave the loader up while retries run; the fourth failure is the first
        // one that shows the error and disconnects.
        if (event.failCount > 3) {
            // The connection has failed all retries, disconnect and allow the user to retry
            AppUtils.hideLoader(getActivity());
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
            errorDialog.setTitle(R.string.connection_failed);
            errorDialog.setMessage(R.string.connection_failed_message);
            errorDialog.setPositiveButton(R.string.close, null);
            errorDialog.show();
            Savant.control.disconnect();
        }
    }

    @Subscribe
    public void onHomeDownloadEvent(HomeDownloadEvent event) {
        // Type 1 shows the download-started text, type 2 shows either the installing text or a
        // percentage, and type 3 hides the loader. Progress is scaled and truncated, so 0.425
        // becomes 42.
        switch (event.type) {
            case 1:
                AppUtils.showLoader(getActivity(), getString(R.string.download_started));
                break;

            case 2:
                if (event.isInstalling) {
                    AppUtils.showLoader(getActivity(), getString(R.string.installing));
                } else {
                    AppUtils.showLoader(getActivity(), String.format(getString(R.string.downloading_progress), (int)(event.progress * 100)));
                }
                break;

            case 3:
                AppUtils.hideLoader(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the adapter but reuses the existing HomeCardItem for each hostUID, so per-card
     * state such as cardType and needsAdminConfirm survives the rebuild, and keeps the pager on
     * the home it was showing. It returns early before the view exists or after detachment.
     */
    private void refreshSavantHomes() {
        // Check Activity.
        if (getActivity() == null) return;

        // Check adapter.
        if (mAdapter == null) return;

        // Get the home at the header position.
        HomeCardItem headerItem = null;
        if (!mAdapter.isEmpty()) {
            // The current page's item is captured before clear so the pager can return to it after
            // the sort.
            headerItem = mAdapter.getItem(mPager.getCurrentItem());
        }

        // Get the items as a map.
        SimpleArrayMap<String, HomeCardItem> itemsMap = mAdapter.getItemsAsMap();

        // Perform updates on the UI.
        mAdapter.clear();

        List<SavantHome> homes = Savant.control.getHomeList();

        // add the homes to the array
        for (SavantHome savantHome : homes) {
            // Homes that fail HomeUtils.isValidHome get no card.
            if (HomeUtils.isValidHome(savantHome)) {
                // Get the existing HomeCardItem if it is there.
                HomeCardItem item = itemsMap.get(savantHome.hostUID);

                // If the item is there, update it otherwise create it.
                if (item != null) {
                    // Re-adding the same object is what lets indexOf find the old header item
                    // after the rebuild.
                    item.setHome(savantHome);
                } else {
                    item = new HomeCardItem(savantHome);
                }

                mAdapter.add(item);
            }
        }

        // Sort and notify set changed.
        mAdapter.sort();

        // Scroll to the previous header item.
        int headerIndex = mAdapter.indexOf(headerItem);
        if (headerIndex != -1) {
            // false jumps without animating. If the header home is gone, its index is -1 and the
            // page is left where the ViewPager puts it.
            mPager.setCurrentItem(headerIndex, false);
        }

        boolean homesEmpty = mAdapter.isEmpty();
        showSearchViews(homesEmpty);
        // The timeout is posted once per empty streak and is not cancelled when homes appear;
        // timeoutRunnable re-checks emptiness instead.
        if (homesEmpty && !isTimeoutStarted) {
            isTimeoutStarted = true;
            mHandler.postDelayed(timeoutRunnable, TIMEOUT_DELAY);
        }

        updateActionBar();
    }

    private void updateActionBar() {
        if (mAdapter == null)
            return;

        int hostsFound = mAdapter.getCount();
        // The count serves both to pick the plural form and as the format argument, so a count of
        // 1 selects the singular text.
        mToolbar.withTitle(getResources().getQuantityString(R.plurals.hosts_found, hostsFound, hostsFound));
        mToolbar.setListener(this);

        if (Savant.context.isLoggedInToCloud()) {
            mToolbar.withLeftText(R.string.sign_out, true);
        } else {
            mToolbar.withLeftText(R.string.sign_in, true);
        }
    }

    private void showSearchViews(boolean show) {
        if (show) {
            // The label's current visibility records which mode is showing, so views change only
            // on a real switch between searching and showing cards.
            if (mSearchLabel.getVisibility() == View.GONE) {
                mSearchLabel.setVisibility(View.VISIBLE);
                mScanView.setVisibility(View.VISIBLE);
                mPager.setVisibility(View.GONE);
            }
        } else {
            if (mSearchLabel.getVisibility() == View.VISIBLE) {
                mSearchLabel.setVisibility(View.GONE);
                mScanView.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);
            }
        }
    }

    private void connectToNewHome(SavantHome home) {
        // Order matters: drop the current connection, forget the stored local user and leave demo
        // mode before connecting. Used by normal selection, the skip link and successful
        // onboarding.
        Savant.control.disconnect();
        Savant.context.forgetLocalUser();
        Savant.control.setDemoMode(false, null, null);
        Savant.control.connectToSystem(home);
    }

    private void handleOnRequestAccess(final HomeCardItem cardItem) {
        // On success the visible card is changed in place, found through the hostUID tag the
        // adapter gives each card, and the item becomes ACCESS_AWAITING. Both callbacks return
        // early once the fragment has no activity.
        new HomeRequest().requestAccess(cardItem.savantHome.homeID, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                Log.d(TAG, "Success requesting access. ");

                if (getActivity() == null) {
                    return;
                }

                if (mPager != null) {
                    BasicCardView cardView = (BasicCardView) mPager.findViewWithTag(cardItem.savantHome.hostUID);
                    if (cardView != null) {
                        cardView.withSubject(R.string.awaiting_response, R.dimen.row04);
                        cardView.withButton(R.string.connect, R.dimen.row10);
                        cardView.buttonEnabled(false);
                        SavantUser user = HomeUtils.getHomeAdmin(cardItem.savantHome);
                        if (user != null) {
                            cardView.withAvatar(user);
                        }
                    }
                }

                int position = mAdapter.indexOf(cardItem);
                if (position != -1) {
                    // This change lasts because refreshSavantHomes reuses this item for the same
                    // hostUID, and the next sort groups it with the awaiting cards.
                    mAdapter.getItem(position).cardType = CardFactory.CardType.ACCESS_AWAITING;
                }
            }

            @Override
            public void onFailure(int statusCode, String rawResponse) {
                Log.d(TAG, "Failed to request access to the home.");
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.access_request_error_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checked in order: after the offer has been shown (needsAdminConfirm), onboarding starts;
     * otherwise, if signed in to the cloud and the host can onboard, the first press turns the
     * card into the offer; otherwise an unreachable host gets a dialog; otherwise any pending
     * invitation is accepted and the app connects. A null home does nothing.
     */
    private void handleOnHomeSelected(HomeCardItem item, BasicCardView cardView) {
        SavantHome home = item.savantHome;

        if (home != null) {

            if (item.needsAdminConfirm) {
                // onboarding was already offered, start it
                HomeOnboardHelper.getInstance().startOnBoarding(home);

            } else if (Savant.control.getCloud().isLoggedIn() && home.canOnboard()) {
                    // the host can be onboarded, offer it on the card first

                    // set 'needs admin confirm' flag
                    item.needsAdminConfirm = true;

                    // make space
                    cardView.bodyHeight(2, true);

                    // update card
                    cardView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the new text and buttons are applied on a later pass of
                            // the main loop, after the bodyHeight change has been requested.
                            cardView.withMessage(R.string.onboard_blueprint_host, R.dimen.row06);
                            cardView.withButton(R.string.continue_label, R.dimen.row20);
                            cardView.withLink(R.string.onboard_skip, R.dimen.row27);
                        }
                    });

            } else if (home.isUnreachable()) {

                // check why access is disabled
                int reason = home.accessDisableReason;

                // Only reasons 4 and 2 show a dialog; any other reason does nothing, and an
                // unreachable host is never connected to.
                if (reason == 4) {
                    // alert user that host is offline
                    AlertDialog.Builder disabledDialog = new AlertDialog.Builder(getActivity());
                    disabledDialog.setTitle(R.string.connection_error);
                    disabledDialog.setMessage(getString(R.string.system_offline_message, home.name));
                    disabledDialog.setPositiveButton(R.string.ok, null);
                    disabledDialog.show();

                } else if (reason == 2) {
                    // alert trial ended
                    AlertDialog.Builder upgradeDialog = new AlertDialog.Builder(getActivity());
                    upgradeDialog.setTitle(R.string.trial_ended_title);
                    upgradeDialog.setMessage(R.string.trial_ended_error);
                    upgradeDialog.setPositiveButton(R.string.ok, null);
                    upgradeDialog.show();
                }

            } else {

                // accept invitation if needed
                if (home.invitation != null) {

                    HomeRequest homeRequest = new HomeRequest();
                    // The app does not wait for the acceptance: connectToNewHome runs at once, and
                    // both callbacks only log.
                    homeRequest.acceptInvite(home.homeID, home.invitation.id, new ResourceRequest.RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject responseObject) {
                            Log.d(TAG, "accepted invitation");
                        }

                        @Override
                        public void onFailure(int statusCode, String rawResponse) {
                            Log.d(TAG, "failed to accept invitation");
                        }
                    });
                }

                // connect to home
                connectToNewHome(home);
            }
        }
    }
}
