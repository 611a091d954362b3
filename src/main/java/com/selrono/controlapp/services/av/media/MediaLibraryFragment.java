/*
 * Shows a media library as a stack of menu pages: each menu's results are pushed onto a
 * MediaLibraryPath, and the pager moves to the last page. The fragment registers with the event
 * bus and with Savant.media on resume and unregisters on pause. Replies arrive in onSuccess, which
 * handles pagination, stale menus, refreshes, OAuth and empty markers first, then dispatches on
 * the last node's query. mPath.nextNode marks the pending request: sendMediaRequest sets it and
 * stopLoading clears it. The path survives recreation in a static map keyed by a per-instance
 * UUID, and input items open an SMSInputDialogFragment whose callbacks send the follow-up request.
 */
package com.selrono.controlapp.services.av.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.SavantMusicRefreshEvent;
import com.selrono.control.media.MediaItem;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.media.SavantMedia;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.dialogs.LoadingOverlay;
import com.selrono.controlapp.dialogs.SMSInputDialogFragment;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.nowplaying.NowPlayingQueueActivity;
import com.selrono.controlapp.utilities.DesignUtils;
import com.selrono.controlapp.utilities.MediaLibraryPathMap;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.elements.media.MediaLibraryResults;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.BottomSheetSimple;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Triple;

public class MediaLibraryFragment extends SavantServiceFragment implements
        SavantMedia.OnMediaRequestListener,
        MediaLibraryAdapter.OnMediaItemClickedListener,
        View.OnClickListener,
        LoadingOverlay.OnLoadingCanceledListener,
        OnBackPressedListener,
        SavantMedia.OnMediaNavigationListener,
        SMSInputDialogFragment.EventListener {

    /**
     * Request code for OAuthWebActivity; onActivityResult ignores results with any other code.
     */
    private static final int AUTH_WEB_ACTIVITY = 1;

    /**
     * Used alone, it matches any current node; used as a suffix, it turns the rest of the string
     * into a prefix match on the current node's LMQ query.
     */
    private static final String WILDCARD = "*"; //Wildcard at end of a lmq request ie "LMQAlbums*"
    private static final String BREADCRUMB_ENABLED = "bread_crumb_enabled";
    private static final String QUERY_NODES = "query_node_paths";
    private static final String HOLD_FIRST_REFRESH = "stop_first_refresh";
    private static final String INSIDE_TABS = "fragment_within_tablayout";
    /**
     * Key for the random id made by newInstance. The same id keys MediaLibraryPathMap, so a
     * recreated fragment can find its path again.
     */
    private static final String UUID_FOR_INSTANCE = "uuid_for_instance";
    private ContentLoadingProgressBar mProgressBar;

    private MediaNavPagerAdapter mMediaNavAdapter;
    private SavantViewPager mPager;
    private MediaLibraryPath mPath;
    private TabLayout mTabs;
    private MediaTabPagerAdapter mTabAdapter;
    private TextSwitcher mBreadCrumb;
    private LinearLayout mEmptyLayout;
    private ImageView mEmptyImageView;
    private TextView mEmptyTitle;
    private TextView mEmptySubTitle;

    /**
     * Pager position last selected; onPageSelected compares the new position with it to tell
     * forward moves from backward ones.
     */
    private int mLastPage;
    private boolean mShowBreadCrumb;
    /**
     * While true, displayAndRefreshResults shows cached results once without sending a request,
     * then clears the flag.
     */
    private boolean mHoldFirstRefresh;
    /**
     * Set for pages inside a tab adapter; such a page always counts as a root menu and refreshes
     * only when it becomes visible.
     */
    private boolean mIsTabPage;
    /**
     * Toggles between the two calls of sendMediaRequest for an OAuth item: the first launches the
     * browser activity, the second strips the OAuth part and sends the item.
     */
    private boolean oAuthFlowStarted = false;
    /**
     * Menu whose next page is being fetched; onSuccess and onFailure compare each reply's menu
     * with it to route pagination replies apart from normal ones.
     */
    private MediaItem paginationNode;
    private String uuid;


    /**
     * Plain page: first refresh not held, no breadcrumb, not inside tabs.
     */
    public static MediaLibraryFragment newInstance(MediaLibraryPath path, Service service) {
        return newInstance(path, service, false, false, false);
    }

    /**
     * stopFirstResume is stored as HOLD_FIRST_REFRESH. Each call makes a fresh UUID, so two
     * fragments for the same path still get separate map entries.
     */
    public static MediaLibraryFragment newInstance(MediaLibraryPath path,
                                                   Service service, boolean stopFirstResume, boolean showBreadCrumbs, boolean withinTab) {
        MediaLibraryFragment fragment = new MediaLibraryFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUERY_NODES, path);
        args.putBoolean(HOLD_FIRST_REFRESH, stopFirstResume);
        args.putBoolean(BREADCRUMB_ENABLED, showBreadCrumbs);
        args.putBoolean(INSIDE_TABS, withinTab);
        args.putParcelable("service", service);
        args.putString(UUID_FOR_INSTANCE,UUID.randomUUID().toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An activity implementing this is told when a menu returned no further results, or when
     * navigateToRoot runs.
     */
    public interface OnResultListener {
        void onEndReached(MediaItem menu);
    }

    /**
     * The path is never put in the state bundle. On restore it is read back from the static map
     * under the saved UUID and the entry is removed; on first creation the argument path is stored
     * there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            uuid = savedInstanceState.getString(UUID_FOR_INSTANCE);
            mPath = MediaLibraryPathMap.mediaPathMap.get(uuid);
            if(mPath != null) {
                MediaLibraryPathMap.isOrientationionChanged = false;
                MediaLibraryPathMap.mediaPathMap.remove(uuid);

                mShowBreadCrumb = savedInstanceState.getBoolean(BREADCRUMB_ENABLED);
                mHoldFirstRefresh = savedInstanceState.getBoolean(HOLD_FIRST_REFRESH);
                mIsTabPage = savedInstanceState.getBoolean(INSIDE_TABS);
            } else {
                if(getActivity()!=null) {
                    getActivity().finish();
                }
            }
        }else if (getArguments() != null) {
            uuid = getArguments().getString(UUID_FOR_INSTANCE);
            mPath  = getArguments().getParcelable(QUERY_NODES);
            MediaLibraryPathMap.mediaPathMap.put(uuid,mPath);

            mShowBreadCrumb = getArguments().getBoolean(BREADCRUMB_ENABLED);
            mHoldFirstRefresh = getArguments().getBoolean(HOLD_FIRST_REFRESH);
            mIsTabPage = getArguments().getBoolean(INSIDE_TABS);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tab pages refresh only when they are shown while resumed; onResume covers a page that is
        // already visible when it resumes.
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser && mIsTabPage && isResumed()) {
            displayAndRefreshResults();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_library_navigation, container, false);

        RelativeLayout breadCrumbLayout = v.findViewById(R.id.breadCrumb);

        // mBreadCrumb stays null unless breadcrumbs are enabled; the page listener that uses it is
        // added only under the same flag.
        if (mShowBreadCrumb) {
            breadCrumbLayout.setVisibility(View.VISIBLE);
            mBreadCrumb = v.findViewById(R.id.breadCrumbLabel);
            // The factory builds the switcher's child views, each an all-caps caption.
            mBreadCrumb.setFactory(() -> {
                SavantFontTextView text = new SavantFontTextView(getActivity());
                text.setTextAppearance(getActivity(), R.style.TextAppearance_Caption1);
                text.setAllCaps(true);
                return text;
            });
            // The first crumb is set without animation, from the last node's title.
            MediaItem mediaMenu = mPath.getLastNode();
            if(mediaMenu != null) {
                mBreadCrumb.setCurrentText(mediaMenu.title);
            }
            v.findViewById(R.id.breadCrumb).setOnClickListener(this);
        }

        mEmptyLayout = v.findViewById(R.id.emptyLayout);
        mProgressBar = v.findViewById(com.selrono.controlapp.pro.R.id.progressBar);
        mPager = v.findViewById(R.id.media_pager);
        mTabs = v.findViewById(R.id.tabs);
        mEmptyImageView = mEmptyLayout.findViewById(R.id.imageView);
        mEmptyTitle = mEmptyLayout.findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mEmptySubTitle = mEmptyLayout.findViewById(R.id.subtitle_text);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mShowBreadCrumb) {
            // Moving from page 2 to page 1 gives forward == false, so handleOnPageSelected plays
            // the backward animation and later pops the node.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Guards against a pager position with no matching node in the path.
                    if(position<mPath.nodes.size()) {
                        handleOnPageSelected(mPath.nodes.get(position), position > mLastPage);
                    }
                    mLastPage = position;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);

        //refresh the queue on now playing metadata updates while viewing the queue
        if (getActivity() instanceof NowPlayingQueueActivity) {
            Savant.bus.register(queueListener);
        }

        Savant.media.addOnMediaRequestListener(this);
        Savant.media.addOnMediaNavigationListener(this);

        // reattach any dialogs
        attachDialogListeners();

        // Make sure to fetch the newest results from home
        boolean fetchedResults = !mIsTabPage && fetchInitialRequest();
        if (!fetchedResults && getUserVisibleHint()) {
            displayAndRefreshResults();
        }
    }

    @Override
    public void onPause() {
        // Undoes every registration made in onResume, so no results or events reach a paused
        // fragment.
        super.onPause();
        Savant.bus.unregister(this);
        if (getActivity() instanceof NowPlayingQueueActivity) {
            Savant.bus.unregister(queueListener);
        }
        Savant.media.removeOnMediaRequestListener(this);
        Savant.media.removeOnMediaNavigationListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added only when breadcrumbs are enabled, so it is cleared under the
        // same condition.
        if (mShowBreadCrumb) {
            mPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(UUID_FOR_INSTANCE, uuid);
        // Puts the path back into the map, since onCreate removed it on the last restore; onCreate
        // clears the flag set on the next line once it reads the entry.
        MediaLibraryPathMap.mediaPathMap.put(uuid, mPath);
        MediaLibraryPathMap.isOrientationionChanged = true;

        outState.putBoolean(BREADCRUMB_ENABLED, mShowBreadCrumb);
        outState.putBoolean(INSIDE_TABS, mIsTabPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gone for good when removed, when its activity finishes, or when no state was saved for a
        // restore, which reads the entry back.
        if (!isStateSaved() || isRemoving() || requireActivity().isFinishing()) {
            MediaLibraryPathMap.mediaPathMap.remove(uuid);
        }
        if (mMediaNavAdapter != null) {
            // Stops image updates for every item the pager adapter holds.
            Savant.images.unregisterImageUpdates(mMediaNavAdapter.getAllItems());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only SMS services also send a back request to the controller. A true result means the
        // pager moved back one page.
        boolean isSms = ServiceTypes.isSMS(getCurrentService());
        return navigateBackOne(isSms);
    }

    @Override
    public void onClick(View view) {
        // The breadcrumb tap goes through the activity's back handling rather than moving the
        // pager directly.
        if (view.getId() == R.id.breadCrumb && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onMediaItemClicked(MediaItem item) {
        // Text-accepting items open an input dialog instead of sending a request; the dialog
        // reports back through onPositive and onNegative.
        if(item.getAcceptsText()) {
            String title, body, positive;
            if (!item.getTitleText().isEmpty()) {
                title = item.getTitleText();
                body =  item.getSubtitleText();
                positive =  item.getButtonText();

            } else {
                // Without its own prompt text, the exact title "Save queue as playlist..." picks
                // playlist strings; any other title gets search strings.
                boolean isPlaylist = "Save queue as playlist...".equals(item.title);
                title = getString(isPlaylist ? R.string.new_playlist : R.string.search);
                body = getString(isPlaylist ? R.string.enter_playlist_name : R.string.enter_search_term);
                positive = getString(isPlaylist ? R.string.create : R.string.search);
            }

            SMSInputDialogFragment dialog = SMSInputDialogFragment.newInstance(getActivity(), item,
                    title, body, positive, getString(R.string.cancel), item.isPasswordPrompt());
            if (dialog != null) dialog.setEventListener(this);
        } else {
            AppUtils.showLoader(getActivity(), this);
            sendMediaRequest(item);
        }
    }

    @Override
    public void onMediaItemMenuClicked(MediaItem item) {
        AppUtils.showLoader(getActivity(), this);
        // The outgoing item's query is set to "submenu", one of the cases onSuccess dispatches on.
        MediaItem outgoingItem = item.copy();
        outgoingItem.setQuery("submenu");
        sendMediaRequest(outgoingItem);
    }

    @Override
    public void onPagination(MediaItem item, int offset) {
        // Pagination applies only to Savant Music. Pages hold 50 items, the same amount
        // resetOffsetForItem rolls back on failure.
        if(ServiceTypes.isSavantMusic(getCurrentService())) {
            paginationNode = item;
            Savant.media.sendMediaRequest(item, 50, offset);
        }
    }

    @Override
    public void onSuccess(List<MediaItem> results, MediaItem menu) {
        // The checks below run in order, and each early return skips the rest.
        String displayType = MediaUtils.getDisplayTypeForResults(results);
        MediaItem lastMenu = mPath.getLastNode();

        // Results for a pagination request
        if(menu.equals(paginationNode)) {
            stopLoading();

            MediaLibraryResults existingPage = mPath.getResultsForNode(paginationNode);
            if(existingPage!=null) {
                // Items are appended to the stored page for that node; no node is pushed and the
                // pager is not moved.
                existingPage.appendItems(results);
            }

            // Cleared so later replies for the same menu take the normal path.
            paginationNode = null;
            return;
        }

        // Only return results for the current menu
        if (!menu.equals(lastMenu)) {
            return;
        }

        // A reply that carries a refresh redirects the path to its target instead of being
        // displayed.
        if (menu.hasRefresh()) {
            refreshPath(menu.getInputRefresh());
            return;
        }

        // While the OAuth browser flow runs, replies for the placeholder node are ignored.
        if(oAuthFlowStarted) {
            return;
        }

        // A first item flagged as the empty marker still goes through handleNodeResults so the
        // page exists; the full-screen message then replaces the pager when empty-library info is
        // found.
        if (!results.isEmpty() && results.get(0).isEmptyResultsItem()) {
            handleNodeResults(results, menu);
            Triple<String, String, Integer> emptyStateStrings = MediaLibraryUtils.hasEmptyLibraryInfo(results);
            if(emptyStateStrings!=null) {
                showFullScreenMessage(emptyStateStrings.getLeft(), emptyStateStrings.getMiddle(), emptyStateStrings.getRight());
            }
            return;
        }

        // handle the result
        switch (lastMenu.getQuery()) {
            case "submenu":
                stopLoading();
                handleSubMenuResults(results);
                break;
            case "getRoot":
                // Root results are always pushed; a "tabs" display type turns them into child tab
                // pages instead of list pages.
                mPath.pushNode(menu, new ArrayList<>(results));
                if ("tabs".equals(displayType)) {
                    showTabDisplayType(results);
                } else {
                    updateScreenForResults(results);
                }
                stopLoading();
                break;
            default:
                handleNodeResults(results, menu);
                break;
        }
    }

    @Override
    public void onFailure(int errorCode, MediaItem menu) {
        // The loader is dismissed here only for error code 0; other codes leave it showing.
        if (errorCode == 0) {
            stopLoading();
        }
        // A failed page request rolls the stored offset back, so the same page can be requested
        // again.
        if(menu.equals(paginationNode)) {
            resetOffsetForItem(menu);
            paginationNode = null;
        }
    }

    @Override
    public void navigateToRoot(MediaItem item) {
        // The loader is shown before the back stack is popped, after the activity listener has
        // heard of the item.
        AppUtils.showLoader(getActivity(), this);
        if (getActivity() != null) {
            if (getActivity() instanceof MediaLibraryFragment.OnResultListener)
                ((MediaLibraryFragment.OnResultListener) getActivity()).onEndReached(item);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void showUserAlert(MediaItem item, String message) {
        stopLoading();

        // The confirm label defaults to OK.
        String positive = !TextUtils.isEmpty(item.getInputContinueLabel()) ?
                item.getInputContinueLabel() : getString(R.string.ok);

        // Savant Music gives only "input" alerts a cancel button, defaulting to Cancel. Other
        // services get one only when the item supplies a label; otherwise null is passed.
        String cancel = null;
        if(ServiceTypes.isSavantMusic(getCurrentService())) {
            if("input".equals(item.getInputType())){
                cancel = !TextUtils.isEmpty(item.getInputCancelLabel()) ?
                        item.getInputCancelLabel() : getString(R.string.cancel);
            }
        } else {
            cancel = !TextUtils.isEmpty(item.getInputCancelLabel())
                    ? item.getInputCancelLabel() : null;
        }

        SMSInputDialogFragment dialog = SMSInputDialogFragment.newInstance(getActivity(), item,
                item.title, item.getInputHintLabel(), positive, cancel, item.isPasswordPrompt());
        if (dialog != null) dialog.setEventListener(this);
    }

    @Override
    public void onLoadCanceled() {
        // Called when the loading overlay is cancelled: it hides the loader and cancels every
        // pending media request.
        stopLoading();
        Savant.media.cancelRequests();
    }

    @Override
    public void onPositive(MediaItem item, String data) {
        // Confirming a Savant Music "message" alert sends nothing.
        if(!ServiceTypes.isSavantMusic(getCurrentService()) || !("message".equals(item.getInputType()))) {
            AppUtils.showLoader(getActivity(), this);
            //SMS messages per LMQ vars. input, input regex failure, or opening a search dialog ie 'directSearch'
            if ("input".equals(item.getInputType()) || item.getAcceptsText()) {
                // Input prompts send the typed text as the search term with button index 1.
                item.setInputButtonIndex(1);
                item.setSearchTerm(data);

                //SMS informational message
            } else if("message".equals(item.getInputType())) {
                // Informational messages confirm with the last action; onNegative uses the first,
                // so actions [A, B] send B here and A there.
                List<String> actions = item.getActions();
                if (actions.size() > 0) {
                    item.setAction(actions.get(actions.size() - 1));
                }
            }
            // Runs after the input fields are set.
            item.applyRealQuery();
            sendMediaRequest(item);
        }
    }

    @Override
    public void onNegative(MediaItem item) {
        // Savant Music dialogs send nothing on cancel.
        if(!ServiceTypes.isSavantMusic(getCurrentService())) {
            AppUtils.showLoader(getActivity(), this);

            List<String> actions = item.getActions();
            if (!actions.isEmpty()) {
                String action = actions.get(0);
                item.setQuery(action);
                sendMediaRequest(item);

                //If we've chosen to cancel this request just navigate to the main screen
                if (action.toLowerCase().contains("cancel")) {
                    navigateToRoot(item);
                }
            } else {
                // With no actions, the path is refreshed to the item's own LMQ query.
                refreshPath(item.getLmqQuery());
            }
        }
    }

    /**
     * Registered only while in NowPlayingQueueActivity. Metadata of type 0 for a scope on this
     * device re-requests the current node, so the shown queue follows playback.
     */
    private Object queueListener = new Object() {
        @Subscribe
        public void onNowPlayingMetadataUpdate(NowPlayingMetadataEvent metadata) {
            SavantDevice device = Savant.context.getSavantDevice();
            if (device != null && device.containsServiceScope(metadata.serviceScope) && metadata.type == 0) {
                if(mPath.getLastNode() != null) {
                    sendMediaRequest(mPath.getLastNode());
                }
            }
        }
    };

    /**
     * Trace: with from "LMQAlbums*" and a current node query of "LMQAlbumsByArtist", the prefix
     * "LMQAlbums" matches, so the path is refreshed to event.getTo().
     */
    @Subscribe
    public void onSavantMusicRefreshEvent (SavantMusicRefreshEvent event) {
       if(TextUtils.equals(event.getFrom(), WILDCARD)) {
            refreshPath(event.getTo());
        } else if((mPath.getLastNode() != null) && TextUtils.equals(mPath.getLastNode().getLmqQuery(),event.getFrom())) {
            refreshPath(event.getTo());
        } else if(event.getFrom().endsWith(WILDCARD)
                && (mPath.getLastNode() != null)
                && mPath.getLastNode().getLmqQuery().startsWith(event.getFrom().subSequence(0,event.getFrom().length() - 1).toString())) {
            refreshPath(event.getTo());
        }
    }

    /**
     * Only the adapter of the visible page is told; image events for items on other pages change
     * nothing here.
     */
    @Subscribe
    public void onSavantImageEvent(SavantImageEvent event) {
        // Is this an LMQ image and are we just receiving that we've been added? Otherwise, bail.
        if (event.imageType != SavantImageManager.ImageType.LMQ || event.eventType != 0) {
            return;
        }
        // Do we even have anything to work with?
        if (mMediaNavAdapter == null || mMediaNavAdapter.getCurrentAdapter() == null) {
            return;
        }
        // Can we figure out what's changed?
        int index = mMediaNavAdapter.getCurrentAdapter().indexOfArtwork(event.imageKey);
        if (index == -1) {
            return;
        }
        // Still good? Tell the view what changed.
        mMediaNavAdapter.getCurrentAdapter().notifyItemChanged(index);
    }

    private void handleNodeResults(List<MediaItem> results, MediaItem menu) {
        // With a single page showing a root menu, and a pending request that is not for the first
        // node, the results open in a new back-stack fragment instead of a new pager page.
        if (!results.isEmpty()) {
            boolean hasOnePage = mMediaNavAdapter != null && mMediaNavAdapter.getCount() == 1;
            if (hasOnePage && isRootMenu() && mPath.nextNode != null && !mPath.nextNode.equals(mPath.nodes.get(0))) {
                navigateToSubPath(new MediaLibraryPath(menu, new ArrayList<>(results)));
            } else {
                // For account menus the first result's title becomes the menu's search term before
                // the node is pushed.
                if(MediaLibraryUtils.isAccountMenu(results)) {
                    menu.setSearchTerm(results.get(0).title);
                }
                mPath.pushNode(menu, new ArrayList<>(results));
                updateScreenForResults(results);
            }
            stopLoading();
        } else if (mPath.nextNode != null) {
            String title = mPath.nextNode.title;
            stopLoading();
            if (getActivity() instanceof MediaLibraryFragment.OnResultListener) {
                ((MediaLibraryFragment.OnResultListener) getActivity()).onEndReached(menu);
            }
            // Titles in NO_NAVIGATION_TITLES stay put. Savant Music auto-back titles step back one
            // page without a back request, and inside the queue activity the activity finishes.
            if (!MediaLibraryUtils.NO_NAVIGATION_TITLES.contains(title)) {
                if(ServiceTypes.isSavantMusic(getCurrentService()) && MediaLibraryUtils.AUTO_BACK_TITLES.contains(title)) {
                    navigateBackOne(false);
                } else if (getActivity() instanceof NowPlayingQueueActivity) {
                    getActivity().finish();
                }
            }
        }
    }

    private void updateScreenForResults(List<MediaItem> results) {
        // Empty-library info shows the full-screen message instead of the pager; the pager still
        // moves to the last page afterwards.
        Triple<String,String,Integer> emptyStringInfo = MediaLibraryUtils.hasEmptyLibraryInfo(results);
        if (emptyStringInfo != null) {
            showFullScreenMessage(emptyStringInfo.getLeft(), emptyStringInfo.getMiddle(), emptyStringInfo.getRight());
        } else {
            // One adapter is built per fragment, on mPath, so nodes pushed onto the path appear as
            // pages. Its error listener shows the state error and resets to the root.
            if (mMediaNavAdapter == null) {
                mMediaNavAdapter = new MediaNavPagerAdapter(mPath);
                mMediaNavAdapter.setOnMediaItemClickedListener(this);
                mMediaNavAdapter.setOnErrorListener(() -> {
                    showStateError();
                    refreshRootPath();
                });
            }
            if (mPager.getAdapter() == null) {
                // Swiping is turned off, so list pages change only through code.
                mPager.setPagingEnabled(false);
                mPager.setAdapter(mMediaNavAdapter);
            }
            mProgressBar.hide();
            mEmptyLayout.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
        }
        moveToLastPage();
    }

    private void moveToLastPage() {
        if (mMediaNavAdapter != null) {
            // The adapter is notified before the move so the pager knows the new page count; three
            // nodes in the path give page index 2.
            mMediaNavAdapter.notifyDataSetChanged();
            int index = mPath.getCount() - 1;
            if (mPager.getCurrentItem() != index) {
                mPager.setCurrentItem(index);
            }
        }
    }

    private void displayAndRefreshResults() {
        if (mPath == null) return;
        // Display what we currently have
        if (!mPath.isEmpty()) {
            // Replays the cached last reply through onSuccess, so it is displayed the same way as
            // a fresh reply.
            onSuccess(mPath.getLastResults(), mPath.getLastNode());
        }
        // Check if we just recreated the fragment
        if (mHoldFirstRefresh) {
            mHoldFirstRefresh = false;
            return;
        }
        MediaItem node = mPath.getLastNode();
        if (node != null) {
            if(oAuthFlowStarted) {
                // The second send for a pending OAuth node pops the placeholder and sends the real
                // request.
                sendMediaRequest(node);
                return;
            } else if (MediaUtils.getDisplayTypeForResults(mPath.getItemsForNode(node)).equals("tabs")) {
                return;
            } else if ((ServiceTypes.isSONOS(getCurrentService()) || isRootMenu() || ServiceTypes.isSavantMusic(getCurrentService()))
                    //Anything except for making a Savant Music request when already viewing results. call anyway if viewing root.
                    && (!ServiceTypes.isSavantMusic(getCurrentService()) || mPath.getLastResults()==null || mPath.getLastResults().size() == 0 || isRootMenu()) ) {
                sendMediaRequest(node);
            }
        }
    }

    private void resetOffsetForItem(MediaItem item) {
        MediaLibraryResults existingPage = mPath.getResultsForNode(item);
        if(existingPage!=null) {
            // Rolls back the same 50 items onPagination requests.
            existingPage.rollbackOffset(50);
        }
    }

    private boolean fetchInitialRequest() {
        // Do NOT re-request if we are restoring the previous state
        if (!isRestored() && mPath.nextNode != null) {
            sendMediaRequest(mPath.nextNode);
            return true;
        }
        return false;
    }

    private void refreshPath(String destination) {
        // An empty destination resets to the root, like "getRoot".
        if (TextUtils.equals("getRoot", destination) || destination.isEmpty()) {
            refreshRootPath();
        } else if(ServiceTypes.isSavantMusic(getCurrentService())){
            //need to count the number of pages backwards needed to refresh to most recent lmq destination
            //destination could be in root path
            int page = 0;
            MediaItem node = null;
            for (int i = mPath.nodes.size() - 1; i >= 0; --i) {
                node = mPath.nodes.get(i);
                if (node.getLmqQuery().equals(destination) || node.getQuery().equals(destination)) {
                    break;
                }
                page++;
            }
            // page equals the node count only when no node matched, and then the root is used
            // instead.
            if (node != null && page < mPath.nodes.size()) {
                int viewingIndex = mPath.getCount() - 1;
                viewingIndex = viewingIndex - page;
                // The offset of the target page's results is cleared so its reload starts from the
                // beginning.
                MediaLibraryResults results = mPath.getResultsForNode(viewingIndex);
                if (results != null) {
                    results.clearOffset();
                }
                for (int i = 0; i < page; i++) {
                    onBackPressed();
                }
                final MediaItem finalNode = node;
                // Each back step pops its node after one pager duration, so the request waits page
                // times that delay, until the pops are done.
                mPager.postDelayed(() -> {
                    sendMediaRequest(finalNode);
                }, mPager.getDuration() * page);

            } else {
                refreshRootPath();
            }
        } else {
            //Handle specific LMQ request from other than Savant Music.
            if(!TextUtils.equals("nowPlaying",destination)) {
                while (!mPath.isEmpty() && mPath.nodes.peekLast() != null && !mPath.nodes.peekLast().getLmqQuery().equals(destination)) {
                    mPath.nodes.remove(mPath.nodes.peekLast());
                }
            }

            if (mPath.nodes.isEmpty()) {
                refreshRootPath();
            } else {
                sendMediaRequest(mPath.nodes.peekLast());
            }
        }
        // Other services then rebuild the fragment on the trimmed path.
        if(!ServiceTypes.isSavantMusic(getCurrentService())) {
            replaceRefreshedContent();
        }
    }

    private void refreshRootPath() {
        // For Savant Music with back-stack entries, one entry is popped, returning to the previous
        // fragment, instead of resetting the path.
        if(ServiceTypes.isSavantMusic(getCurrentService())) {
            if(getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if(fm.getBackStackEntryCount()>0){
                    fm.popBackStack();
                } else {
                    // The path is rebuilt from the root request, which is also sent.
                    mPath = new MediaLibraryPath(Savant.media.sendRootMenuRequest());
                }
            }
        } else {
            mPath = new MediaLibraryPath(Savant.media.sendRootMenuRequest());
        }
    }

    private void replaceRefreshedContent() {
        if (getActivity() != null) {

            // The new instance holds its first refresh, so it shows the path without re-requesting
            // at once. It is not added to the back stack.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.media_anchor,
                            MediaLibraryFragment.newInstance(mPath, getCurrentService(),
                                    true, shouldShowBreadCrumbs(), false),
                            "content_fragment_tag")
                    .commit();
        }
    }

    private boolean shouldShowBreadCrumbs() {
        // Breadcrumbs are hidden at root and nowPlaying menus; the path must have a last node.
        return !TextUtils.equals("getRoot", mPath.getLastNode().getQuery())
                && !TextUtils.equals("nowPlaying", mPath.getLastNode().getQuery());
    }


    private void sendMediaRequest(MediaItem item) {
        // Refresh these values
        mPath.nextNode = item;

        if ("getRoot".equals(item.getQuery())) {
            Savant.media.sendRootMenuRequest();
            return;
        } else if(item.isOAuthRequest()) {
            // The first call stops loading, pushes the item with no results as a placeholder and
            // launches the browser. Savant Music passes the device id and OAuth type; other
            // services pass a URL.
            if (!oAuthFlowStarted) {
                stopLoading();
                mPath.pushNode(item, null);
                oAuthFlowStarted = true;
                if (ServiceTypes.isSavantMusic(getCurrentService())) {
                    startOAuthActivity(item.getDeviceID(), item.getOAuthType());
                } else {
                    startOAuthActivity(item.getOAuthUrl());
                }
            } else {
                // The second call, made on resume, removes the placeholder and sends the item
                // without its OAuth part.
                oAuthFlowStarted = false;
                mPath.popNode();
                item.removeOAuth();
                Savant.media.sendMediaRequest(item, getActivity() instanceof NowPlayingQueueActivity);
            }
        } else {
            Savant.media.sendMediaRequest(item, getActivity() instanceof NowPlayingQueueActivity);
        }
    }

    private void stopLoading() {
        // Clears the pending node; the loader is hidden in a posted task on the view, and not at
        // all once the view is gone.
        mPath.nextNode = null;
        if (getView() != null) {
            getView().post(() -> {
                AppUtils.hideLoader(getActivity());
            });
        }
    }

    private void showOauthDisabledMessage(MediaItem item) {
        if (getActivity() != null) {
            // Informational dialog with only an OK button and no event listener.
            SMSInputDialogFragment.newInstance(getActivity(), item, getString(R.string.oauth_unavailable),
                    null, getString(R.string.ok), null, false);
        }
    }

    private void showStateError() {
        if (getActivity() != null) {
            SMSInputDialogFragment.newInstance(getActivity(), mPath.getLastNode(),
                    getString(R.string.lmq_state_error), null, getString(R.string.ok), null, false);
        }

    }

    // Cancel pending requests!
    private boolean navigateBackOne(boolean sendRequest) {
        // Cancels pending requests, then moves back one page unless at root or on the first page.
        // The page listener pops the node only when breadcrumbs are on. False leaves the back
        // press to the caller.
        Savant.media.cancelRequests();
        if (mMediaNavAdapter != null) {
            mMediaNavAdapter.notifyDataSetChanged();
        }
        if (mPager != null && !isRootMenu() && mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            if (sendRequest) Savant.media.sendBackRequest();
            return true;
        }
        return false;
    }

    private void navigateToSubPath(MediaLibraryPath path) {
        // The new fragment holds its first refresh and shows breadcrumbs. The back stack entry
        // lets back, or refreshRootPath for Savant Music, return here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.media_anchor,
                        MediaLibraryFragment.newInstance(path, getCurrentService(), true, true, false),
                        "content_fragment_tag")
                .addToBackStack(null)
                .commit();
    }

    private void showTabDisplayType(List<MediaItem> item) {
        // Tabs are built once per fragment, one child per result. Each child is a tab page, so it
        // is a root for its own path and refreshes when shown.
        if (mTabAdapter == null) {
            mTabAdapter = new MediaTabPagerAdapter(getChildFragmentManager());
            for (MediaItem menuItem : item) {
                MediaLibraryFragment fragment = MediaLibraryFragment.newInstance(new MediaLibraryPath(menuItem), getCurrentService(), false, false, true);
                mTabAdapter.addFragment(fragment, menuItem.title);
            }
        }

        mProgressBar.hide();
        mPager.setVisibility(View.VISIBLE);
        mPager.setAdapter(mTabAdapter);
        // Unlike list pages, tab pages may be swiped.
        mPager.setPagingEnabled(true);
        mTabs.setVisibility(View.VISIBLE);
        mTabs.setupWithViewPager(mPager);
        mTabAdapter.notifyDataSetChanged();

        // Set font of tabs.
        DesignUtils.setTabLayoutFont(mTabs, 6);
    }

    private void handleOnPageSelected(MediaItem menu, boolean forward) {
        if (getActivity() == null) return;

        // The crumb slides in from the right when moving forward and from the left when moving
        // back.
        mBreadCrumb.setInAnimation(getActivity(), forward ? R.anim.slide_in_right : R.anim.slide_in_left);
        mBreadCrumb.setOutAnimation(getActivity(), forward ? R.anim.slide_out_left : R.anim.slide_out_right);
        mBreadCrumb.setText(getBreadCrumbTitle(menu));

        if (!forward) {
            // Going back, the node is popped after one pager duration; the cached last page is
            // cleared and the adapter refreshed so the removed page drops out.
            mPager.postDelayed(() -> {
                mPath.popNode();
                mEmptyLayout.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);

                mMediaNavAdapter.clearLastCachedPage();
                mMediaNavAdapter.notifyDataSetChanged();
            }, mPager.getDuration());
        }
    }

    private String getBreadCrumbTitle(MediaItem menu) {
        // The search term replaces the title except for password prompts, so a typed password
        // never shows as a crumb, and for settings and BrowseRadioGenres menus.
        if (!TextUtils.isEmpty(menu.getInputSearchTerm()) && !menu.isPasswordPrompt() && !"settings".equals(menu.getQuery()) && !"BrowseRadioGenres".equals(menu.getQuery())) {
            return menu.getInputSearchTerm();
        } else {
            return menu.title;
        }
    }

    private void attachDialogListeners() {
        //Previous LMQ request was an input ie password and is waiting for another request. Reattach the dialog.

        if(mPath!=null && mPath.nextNode != null && Savant.media.getPendingRequest(mPath.nextNode.getQuery()) != null) {
            // If the controller still holds a request for the pending node, the loader is rebound
            // here so its cancel reaches onLoadCanceled.
            AppUtils.attachLoaderListener(getActivity(), this);
        }

        // Check to see if we should re-attach the ServiceDialogListener
        SMSInputDialogFragment activeDialog = SMSInputDialogFragment.getActiveDialog(getFragmentManager());
        if (activeDialog != null) {
            activeDialog.setEventListener(this);
        }
    }

    private boolean isRootMenu() {
        String query = null;
        if (!mPath.isEmpty()) {
            // An empty path is not a root unless this is a tab page.
            query = mPath.nodes.peekLast().getQuery();
        }
        // This is a root menu for the tabs, so return true if mIsTabPage!!!
        return mIsTabPage || ("getRoot".equals(query) || "nowPlaying".equals(query));
    }

    private void handleSubMenuResults(List<MediaItem> menuItems) {
        if (!menuItems.isEmpty()) {
            new BottomSheetSimple<>()
                    .setItemHeight(DimenUtils.rows(getActivity(), 6.0f))
                    .setItemImageSize(getResources().getDimensionPixelSize(R.dimen.padding7))
                    .setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body))
                    .setListDividerMargin(DimenUtils.columns(getActivity(), 4.0f))
                    .setListFadeLength(DimenUtils.rows(getActivity(), 2.0f))
                    .setListMarginTop(DimenUtils.rows(getActivity(), 28.0f))
                    .setListMarginBottom(DimenUtils.rows(getActivity(), 3.0f))
                    .setSheetItems(sheetItemsFromLMQItems(menuItems))
                    .setListener(item -> {
                        for (MediaItem menuItem : menuItems) {
                            // A selection maps back to the first item with the same title, so
                            // duplicate titles always resolve to the first.
                            if (menuItem.title.equals(item.label())) {

                                // Just copy GUID
                                if ((menuItem.title.equals("Copy GUID") || menuItem.title.equals("Tap to copy GUID")) && !TextUtils.isEmpty(menuItem.getKeyClipboardText())) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("GUID", menuItem.getKeyClipboardText());
                                    if (clipboard != null) clipboard.setPrimaryClip(clip);
                                } else {
                                    AppUtils.showLoader(getActivity(), this);
                                    sendMediaRequest(menuItem);
                                }
                                break;
                            }
                        }
                    })
                    .showDialog(getFragmentManager());
        }
    }

    private List<BottomSheetSimple.SheetItem> sheetItemsFromLMQItems(List<MediaItem> list) {
        List<BottomSheetSimple.SheetItem> items = new ArrayList<>();
        for (MediaItem item : list) {
            // Labels are the item titles, which the sheet listener matches to find the item back.
            items.add(new BottomSheetSimple.SimpleSheetItem(0, item.title, true));
        }
        return items;
    }

    private void showFullScreenMessage(String title, String subtitle, int imageResource) {
        // Hides the pager and shows the empty layout; updateScreenForResults reverses this.
        mProgressBar.hide();
        mPager.setVisibility(View.GONE);
        mEmptyImageView.setImageResource(imageResource);
        mEmptyTitle.setText(title);
        mEmptySubTitle.setText(subtitle);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void startOAuthActivity(String originDeviceId, String oAuthType) {
        Intent oAuthIntent = new Intent(getContext(), OAuthWebActivity.class);
        oAuthIntent.putExtra("deviceID", originDeviceId);
        oAuthIntent.putExtra("oauthType", oAuthType);
        // Savant Music also passes the current service's component.
        oAuthIntent.putExtra("component", getCurrentService().component);
        startActivityForResult(oAuthIntent, AUTH_WEB_ACTIVITY);
    }

    private void startOAuthActivity(String oAuthUrl) {
        Intent oAuthIntent = new Intent(getContext(), OAuthWebActivity.class);
        oAuthIntent.putExtra("url", oAuthUrl);
        startActivityForResult(oAuthIntent, AUTH_WEB_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result is handled here. After success the flag is still set, so
        // displayAndRefreshResults on resume resends the node to finish the flow.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == AUTH_WEB_ACTIVITY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onAuthFailed();
            }
        }
    }

    private void onAuthFailed() {
        // The placeholder is removed only if it is still the last node; the flag is cleared with
        // it.
        if(mPath.getLastNode().isOAuthRequest()) {
            oAuthFlowStarted = false;
            mPath.popNode();
        }
    }
}
