/*
 * Lets the user pick which channels are favorites for one AV service and sends the changes to the
 * host. Loading starts in prepareLoad, which fetches the channel listing for the provider's
 * lineup; the callback parses it into mAllList, and applyFavorites merges it with the stored
 * favorites and fills two adapters, one per tab ("My Favorites" and "All"). Check events from the
 * adapters add channels to mCurrentFavoritesList right away, but removals are staged in
 * mUnCheckedFavoritesList until a tab change or Done applies them. Done runs
 * saveSelectedFavorites, which compares the All list's check state against the stored favorites
 * and sends create or remove messages, uploading or deleting channel images as needed. A provider
 * picked in another screen leads to changeCableService, which updates the component on the server
 * and then clears and reloads both lists.
 */
package com.selrono.controlapp.services.av;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.control.events.favorites.FavoriteListUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.setup.remote.RemoteSetupUtils;
import com.selrono.controlapp.utilities.ComponentUtils;
import com.selrono.controlapp.utilities.DownloadURLImageTask;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.view.selection.MultiChoiceMode;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives channel check events from both list adapters and the toolbar's right-icon click.
 */
public class AVFavoritesListEditorFragment extends SavantFragment
        implements FavoriteEditorListAdapter.ChannelCheckedListener, SavantToolbar.OnToolbarItemClickedListener {

    /**
     * Lineup id returned by getProviderId when there is no provider or its lineup id is empty; it
     * also hides the tab bar in updateTabHost.
     */
    public static final String DEFAULT_PROVIDER_ID = "DEFAULT";

    private static final String TAG = AVFavoritesListEditorFragment.class.getSimpleName();

    private static final int TIMEOUT = 20000;
    /**
     * Tab tags that updateTabHost uses to choose which tab is shown.
     */
    private static final String TAB_FAVORITE = "tab_favorite";
    private static final String TAB_ALL = "tab_all";

    /**
     * Keys shared by the newInstance arguments and the saved instance state; EXTRA_ONLY_ONE_TAB is
     * used for both, and the saved value wins on recreation.
     */
    private static final String EXTRA_SERVICE_ID = "service_id";
    private static final String EXTRA_CABLE_PROVIDER = "cable_provider";
    private static final String EXTRA_NEED_CONFIG_APPLY = "need_config_apply";
    private static final String EXTRA_ONLY_ONE_TAB = "only_one_tab";
    private static final String EXTRA_CURRENT_FAV = "cuurent_fav";
    private static final String EXTRA_ALL_LIST = "all_list";
    private static final String EXTRA_LOADED = "loaded";
    private static final String EXTRA_CURRENT_TAB = "current_tab";

    /**
     * Keys read from the result intent of the favorite detail editor.
     */
    private static final String EXTRA_CHANNEL = "channel";
    private static final String EXTRA_EDITOR_MODE = "grace_note";

    // request code used both for the storage permission and the favorite detail editor
    private static final int REQUEST_ADD_FAVORITE = 11;
    /**
     * Result code for the provider chooser; onActivityResult changes the cable service only when
     * the returned lineup differs from the current one.
     */
    private static final int REQUEST_PROVIDER = 19;

    /**
     * Editor modes passed to startAVFavoriteDetailEdit and read back from EXTRA_EDITOR_MODE to
     * decide how the returned channel is merged.
     */
    private static final int MODE_EDIT = 1;
    private static final int MODE_ADD = 2;

    protected TabHost mTabHost;
    protected DragScrollBar mAllTabDragScrollBar;
    protected RecyclerView mAllRecyclerView;
    protected DragScrollBar mFavoritesTabDragScrollBar;
    protected RecyclerView mFavoritesRecyclerView;
    protected SavantToolbar mToolbar;
    protected SavantFontButton mDoneButton;
    protected SavantFontTextView mLink;
    /**
     * Set to true after a successful provider change and kept across recreation.
     */
    protected boolean mNeedConfigApply;

    private String mServiceId;
    private Provider mProvider;
    private boolean mOnlyOneTab;
    private FavoriteEditorListAdapter mFavoriteEditorListAdapter;
    private FavoriteEditorListAdapter mAllListAdapter;
    /**
     * Full channel listing shown in the All tab; applyFavorites adds any stored favorite missing
     * from it.
     */
    private List<SavantFavoriteChannel.Channel> mAllList = new ArrayList<>();
    /**
     * Favorites as currently edited, passed as the second argument of setChannelList for both
     * adapters.
     */
    private List<SavantFavoriteChannel.Channel> mCurrentFavoritesList = new ArrayList<>();
    /**
     * Favorites the user unchecked; they stay in mCurrentFavoritesList until a tab change or
     * saveSelectedFavorites removes them.
     */
    private List<SavantFavoriteChannel.Channel> mUnCheckedFavoritesList = new ArrayList<>();
    /**
     * Channel waiting for the storage permission, so onRequestPermissionsResult can open the
     * editor for it.
     */
    private SavantFavoriteChannel.Channel mCheckedChannel;
    private Object mStateListener;
    private boolean mIsLoadingListing;
    /**
     * Guards prepareLoad so the listing is fetched once per fragment state; it is saved so that
     * recreation does not fetch again.
     */
    private boolean mLoaded;
    private Handler mHandler;

    /**
     * Reports a timeout, which finishes the host activity; applyFavorites and onDestroy remove it.
     */
    private Runnable mTimeoutRunnable = () -> handleLoadingFavoritesFailed(FailureTypes.LOADING_TIMEOUT);

    /**
     * Background drawable; subclasses can override it to use another image.
     */
    protected int getBackground() {
        return R.drawable.stock_remote_base;
    }

    /**
     * The cls parameter lets a subclass be created with the same argument bundle.
     */
    public static Fragment newInstance(Context context, Class cls, String serviceId,
                                       Provider cableProvider, boolean onlyOneTab) {
        Bundle args = new Bundle();
        args.putString(EXTRA_SERVICE_ID, serviceId);
        args.putParcelable(EXTRA_CABLE_PROVIDER, cableProvider);
        args.putBoolean(EXTRA_ONLY_ONE_TAB, onlyOneTab);
        return instantiate(context, cls.getName(), args);
    }

    /**
     * By default, auto load the list when the tab is visible, subclass can override to turn this off
     * then let parent handle when to load the list
     */
    protected boolean isAutoLoad() {
        return true;
    }

    /**
     * Sorts by description with leading articles removed case-insensitively, in the order "the ",
     * "an ", "a ". For example, "The A Team" loses "The " and then "A ", so it sorts as "Team".
     * Both descriptions must be non-null, because compareToIgnoreCase is called on the stripped
     * values.
     */
    private Comparator<SavantFavoriteChannel.Channel> mChannelComparator = (channel1, channel2) -> {

        String description1 = StringUtils.removeStartIgnoreCase(channel1.channelDescription, "the ");
        description1 = StringUtils.removeStartIgnoreCase(description1, "an ");
        description1 = StringUtils.removeStartIgnoreCase(description1, "a ");

        String description2 = StringUtils.removeStartIgnoreCase(channel2.channelDescription, "the ");
        description2 = StringUtils.removeStartIgnoreCase(description2, "an ");
        description2 = StringUtils.removeStartIgnoreCase(description2, "a ");

        return description1.compareToIgnoreCase(description2);
    };

    /**
     * Reads the service id, provider and single-tab flag from the arguments. When state is being
     * restored, the saved lists replace the empty ones and are pushed into the adapters before any
     * view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavoriteEditorListAdapter = new FavoriteEditorListAdapter(mFavoritesRecyclerView, new MultiChoiceMode());
        mAllListAdapter = new FavoriteEditorListAdapter(mFavoritesRecyclerView, new MultiChoiceMode());
        mFavoriteEditorListAdapter.setListener(this);
        mAllListAdapter.setListener(this);
        mServiceId = getArguments().getString(EXTRA_SERVICE_ID);
        mProvider = getArguments().getParcelable(EXTRA_CABLE_PROVIDER);
        mOnlyOneTab = getArguments().getBoolean(EXTRA_ONLY_ONE_TAB, false);
        mHandler = new Handler();

        if (savedInstanceState != null) {
            mNeedConfigApply = savedInstanceState.getBoolean(EXTRA_NEED_CONFIG_APPLY, false);
            mOnlyOneTab = savedInstanceState.getBoolean(EXTRA_ONLY_ONE_TAB, false);
            mCurrentFavoritesList = savedInstanceState.getParcelableArrayList(EXTRA_CURRENT_FAV);

            mAllList = savedInstanceState.getParcelableArrayList(EXTRA_ALL_LIST);
            mLoaded = savedInstanceState.getBoolean(EXTRA_LOADED, false);
            mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
            mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_av_favorites_list_editor, container, false);
    }

    /**
     * updateTabHost must run after setupTabHost has added the tabs. The restored tab index is
     * applied afterwards so that it overrides the default tab chosen by updateTabHost.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFavoritesRecyclerView = view.findViewById(R.id.favorites_tab_list);
        mAllRecyclerView = view.findViewById(R.id.all_tab_list);
        mAllTabDragScrollBar = view.findViewById(R.id.allTabListDragScrollBar);
        mFavoritesTabDragScrollBar = view.findViewById(R.id.favoritesTabListDragScrollBar);
        mFavoritesRecyclerView.setAdapter(mFavoriteEditorListAdapter);
        mAllRecyclerView.setAdapter(mAllListAdapter);
        mFavoritesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAllRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFavoritesRecyclerView.setHasFixedSize(true);
        mAllRecyclerView.setHasFixedSize(true);
        mTabHost = view.findViewById(R.id.tabHost);
        setupTabHost(mTabHost);

        mToolbar = view.findViewById(R.id.tool_bar);
        // The Done button comes from a different R class than the other views.
        mDoneButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mLink = view.findViewById(R.id.linkButton);
        setupBackground((ImageView) view.findViewById(R.id.background), getBackground());
        setupToolBar(mToolbar);
        setupTopLink();
        setupNavigationBar((SavantFontButton) view.findViewById(com.selrono.controlapp.pro.R.id.positive_button));
        updateTabHost();
        if (savedInstanceState != null) {
            mTabHost.setCurrentTab(savedInstanceState.getInt(EXTRA_CURRENT_TAB));
        }
    }

    /**
     * A new bus listener is created on each resume and unregistered and dropped in onPause, so
     * events are only handled while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mStateListener = new Object() {
            @Subscribe
            public void onSavantImageUpdateReceived(SavantImageEvent event) {

                if (getActivity() == null) {
                    return;
                }

                // Only AV and BP favorite image updates matter here; other image types are
                // ignored.
                if (!(event.imageType == SavantImageManager.ImageType.AV_FAV || event.imageType == SavantImageManager.ImageType.BP_FAV)) {
                    return;
                }

                if (event.file != null) {
                    // Drops Picasso's cached copy of the file so the refreshed row loads the new
                    // image.
                    Picasso.get().invalidate(event.file);
                }
                // For event types 0 and 1, only the first favorite whose imageRef equals the event
                // key is redrawn, using its index in mCurrentFavoritesList.
                if (event.eventType == 0 || event.eventType == 1) {
                    int size = mCurrentFavoritesList.size();
                    for (int i = 0; i < size; i++) {
                        if (mCurrentFavoritesList.get(i).imageRef != null && mCurrentFavoritesList.get(i).imageRef.equals(event.imageKey)) {
                            mFavoriteEditorListAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }


            @Subscribe
            public void onFavoriteListUpdated(FavoriteListUpdateEvent event) {

                if (getActivity() == null) {
                    return;
                }
                // Favorites updates for other services are ignored; a match re-merges against
                // whatever mAllList holds at that moment.
                if (event.serviceID.equals(mServiceId)) {
                    Log.d(TAG, "got favorites list, let's attempt to load list");
                    applyFavorites();
                }
            }

        };
        Savant.bus.register(mStateListener);
        // Loads only when auto-load is on and the fragment is visible; a fragment that becomes
        // visible later is handled by setUserVisibleHint.
        if (isAutoLoad() && getUserVisibleHint()) {
            prepareLoad();
        }
    }

    /**
     * Covers a fragment that becomes visible after it has resumed. Both this path and onResume go
     * through prepareLoad, so the listing is requested once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && isAutoLoad()) {
            prepareLoad();
        }
    }

    /**
     * mLoaded is set before the request starts, so repeated visibility changes do not send
     * duplicate requests.
     */
    private void prepareLoad() {
        if (!mLoaded) {
            Log.d(TAG, "initial load, call refreshList()");
            mLoaded = true;
            attemptToLoadList();
        }
    }

    /**
     * Removes the pending timeout so it cannot finish the activity after this fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(mStateListener);
        // Stops the image updates for the listing channels when the fragment pauses.
        Savant.images.unregisterImageUpdates(mAllList);
        mStateListener = null;
    }

    /**
     * The casts hold because every assignment to these two fields in this class stores either a
     * new ArrayList, the result of parseChannels or getParcelableArrayList.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_NEED_CONFIG_APPLY, mNeedConfigApply);
        outState.putBoolean(EXTRA_ONLY_ONE_TAB, mOnlyOneTab);
        outState.putParcelableArrayList(EXTRA_CURRENT_FAV, (ArrayList<? extends Parcelable>) mCurrentFavoritesList);
        outState.putParcelableArrayList(EXTRA_ALL_LIST, (ArrayList<? extends Parcelable>) mAllList);
        outState.putBoolean(EXTRA_LOADED, mLoaded);
        // The tab index is restored in onViewCreated after updateTabHost runs.
        outState.putInt(EXTRA_CURRENT_TAB, mTabHost.getCurrentTab());
    }

    /**
     * changeCableService uses only the first component returned for the service.
     */
    private List<EDMComponent> getComponentsForServiceId() {
        return ComponentUtils.getComponentsForServiceId(mServiceId);
    }

    protected void onComponentUpdated() {
    }

    /**
     * Hook called after saveSelectedFavorites has sent its messages, with the channels checked in
     * the All list.
     */
    protected void onSelectedChannels(List<SavantFavoriteChannel.Channel> selectedFavorites) {

    }

    /**
     * Hides the link; it runs again after a provider change or a failed change.
     */
    private void setupTopLink() {
        mLink.setVisibility(View.GONE);
    }

    private void setupNavigationBar(SavantFontButton button) {
        button.setText(R.string.done);
        button.setOnClickListener(v -> forwardMultiChoiceResult());
    }

    /**
     * Walks the SparseBooleanArray entries and keeps only positions whose value is true. For
     * example, entries {2:true, 5:false} add just the channel at index 2 of the adapter's list.
     * Saving runs before the hook, so a subclass sees the state after the messages have been sent.
     */
    private void forwardMultiChoiceResult() {
        SparseBooleanArray selectedArray = mAllListAdapter.getSelectedItems();
        List<SavantFavoriteChannel.Channel> selectedFavorites = new ArrayList<>(selectedArray.size());

        if (selectedArray.size() > 0) {
            for (int i = 0; i < selectedArray.size(); i++) {
                int selected = selectedArray.keyAt(i);
                if (selected >= 0 && selectedArray.get(selected)) {
                    selectedFavorites.add(mAllListAdapter.getChannelList().get(selected));
                }
            }
        }
        saveSelectedFavorites();
        onSelectedChannels(selectedFavorites);
    }

    /**
     * With a provider, its title becomes a marquee subtitle. The plus icon reports a RIGHT click,
     * which opens the editor in add mode.
     */
    private void setupToolBar(SavantToolbar toolBar) {
        if (mProvider != null) {
            toolBar.withMarqueeText(getString(R.string.av_fav_edit_favorites), R.dimen.card_marquee_title_width, mProvider.title(), R.dimen.card_marquee_sub_title_width, false);
        } else {
            toolBar.withTitle(getString(R.string.av_fav_edit_favorites));
        }
        toolBar.withRightIcon(R.drawable.ic_plus_48, true);
        toolBar.setListener(this);
    }

    private void setupBackground(ImageView view, int background) {
        RequestCreator creator = Picasso.get().load(background);
        // Resizing to 512x512 before blurring limits the size of the bitmap the blur works on.
        creator = creator.resize(512, 512);
        creator.transform(new BlurTransformation(getActivity(), 10)).into(view);
    }

    /**
     * The result arrives in mChannelListingCallback, which parses it into mAllList or reports a
     * failure.
     */
    private void loadListing() {
        mIsLoadingListing = true;
        new UEIRequest().getChannelListing(getProviderId(), mChannelListingCallback);
    }

    private void attemptToLoadList() {
        Log.d(TAG, "attempting to load list");
        loadListing();
    }

    /**
     * Called when the listing arrives and on every matching favorites update, so it may run before
     * the listing is present. A null stored list is treated as empty.
     */
    private void applyFavorites() {

        List<SavantFavoriteChannel.Channel> favoritesList = Savant.states.getFavoriteChannelValues().getFavoriteChannels(mServiceId);

        Log.d(TAG, "refresh list completed, we have both favorites list and channel listing");
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (favoritesList == null) {
            favoritesList = new ArrayList<>();
        }
        AppUtils.hideLoader(getActivity());
        mCurrentFavoritesList.clear();
        Collections.sort(favoritesList, mChannelComparator);
        mCurrentFavoritesList.addAll(favoritesList);

        // Adds stored favorites that the listing lacks, matched with contains, so that custom
        // favorites also appear in the All tab; the list is sorted again afterwards.
        for (SavantFavoriteChannel.Channel channel : mCurrentFavoritesList) {
            if (!mAllList.contains(channel))
                mAllList.add(channel);
        }
        Collections.sort(mAllList, mChannelComparator);
        mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
        mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
        mAllTabDragScrollBar.setIndicator(new AlphabetIndicator(getActivity()), true);
        mFavoritesTabDragScrollBar.setIndicator(new AlphabetIndicator(getActivity()), true);
    }

    /**
     * Every failure type ends with a toast and finishes the host activity; the switch only chooses
     * what is logged.
     */
    private void handleLoadingFavoritesFailed(FailureTypes code) {

        switch (code) {
            case LOADING_CHANNEL_LISTING_REQUEST_FAILED:
                Log.e(TAG, "loading channel listing request failed");
                break;
            case LOADING_CHANNEL_LISTING_REQUEST_EMPTY_LIST:
                Log.e(TAG, "empty channel listing loaded");
                break;
            case LOADING_TIMEOUT:
                List<SavantFavoriteChannel.Channel> channels = Savant.states.getFavoriteChannelValues().getFavoriteChannels(mServiceId);
                // With the default lineup, missing favorites are not logged as a timeout.
                if (channels == null && !getProviderId().equals(DEFAULT_PROVIDER_ID))
                    Log.e(TAG, "loading favorites timed out");
                if (mAllList.isEmpty()) {
                    Log.e(TAG, "loading channel listing timed out");
                }
                break;
        }
        Toast.makeText(getActivity(), R.string.av_fav_loading_error, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    /**
     * Example: a provider whose lineupId is "" yields DEFAULT, the same as having no provider.
     */
    private String getProviderId() {
        if (mProvider == null || TextUtils.isEmpty(mProvider.lineupId)) {
            return DEFAULT_PROVIDER_ID;
        }
        return mProvider.lineupId;
    }

    /**
     * setup() must come before addTab for a TabHost taken from a layout.
     */
    private void setupTabHost(TabHost tabHost) {
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(null);
        TabHost.TabSpec tab1 = tabHost.newTabSpec(TAB_FAVORITE);
        tab1.setIndicator(createIndicator(tabHost.getTabWidget(), R.string.av_fav_my_favorites));
        tab1.setContent(R.id.tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(TAB_ALL);
        tab2.setIndicator(createIndicator(tabHost.getTabWidget(), R.string.all));
        tab2.setContent(R.id.tab2);

        tabHost.addTab(tab1);
        tabHost.addTab(tab2);

        // Switching tabs applies the staged unchecks. For example, a channel unchecked on the
        // favorites tab stays listed until the user changes tabs; then it is removed and both
        // adapters are refreshed with the sorted favorites.
        mTabHost.setOnTabChangedListener(tabId -> {
            mCurrentFavoritesList.removeAll(mUnCheckedFavoritesList);
            mUnCheckedFavoritesList.clear();
            Collections.sort(mCurrentFavoritesList, mChannelComparator);
            mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
            mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
        });

    }

    private View createIndicator(TabWidget tabWidget, int stringId) {
        View view = LayoutInflater.from(tabWidget.getContext()).inflate(R.layout.generic_tab_layout, null);
        SavantFontTextView title = view.findViewById(android.R.id.title);
        title.setText(stringId);
        return view;
    }

    /**
     * A null array yields an empty list. Each element is parsed as a GraceNote channel and tagged
     * with svcType, which the callback fills with the service id.
     */
    private static List<SavantFavoriteChannel.Channel> parseChannels(JSONArray channelArray, String svcType) {
        List<SavantFavoriteChannel.Channel> result = new ArrayList<>();
        if (channelArray != null) {
            for (int i = 0; i < channelArray.length(); i++) {
                SavantFavoriteChannel.Channel channel = SavantFavoriteChannel.parseGraceNoteChannel(channelArray.optJSONObject(i));
                channel.svcType = svcType;
                result.add(channel);
            }
        }
        return result;
    }

    private ResourceRequest.RequestArrayCallback mChannelListingCallback = new ResourceRequest.RequestArrayCallback() {
        @Override
        public void onSuccess(JSONArray response) {

            // Results that arrive after the fragment has left its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            mIsLoadingListing = false;
            // A null response keeps the previous listing but still merges in the favorites.
            if (response != null) {
                mAllList = parseChannels(response, mServiceId);
            }
            applyFavorites();
        }

        @Override
        public void onFailure(int code, String errorMessage) {

            if (getActivity() == null) {
                return;
            }

            mIsLoadingListing = false;
            handleLoadingFavoritesFailed(FailureTypes.LOADING_CHANNEL_LISTING_REQUEST_FAILED);
        }
    };

    /**
     * First applies the staged unchecks, as a tab change does. Then it compares each listing row's
     * check state with the stored favorites. isChecked(i) is queried with mAllList's index,
     * relying on the adapter having just been given mAllList. With no stored favorites, every
     * checked row counts as new, and no row can be removed.
     */
    private void saveSelectedFavorites() {

        List<SavantFavoriteChannel.Channel> mFavoriteChannelList = Savant.states.getFavoriteChannelValues().getFavoriteChannels(mServiceId);
        mCurrentFavoritesList.removeAll(mUnCheckedFavoritesList);
        mUnCheckedFavoritesList.clear();
        Collections.sort(mCurrentFavoritesList, mChannelComparator);
        mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
        mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);

        for (int i = 0; i < mAllList.size(); i++) {
            final SavantFavoriteChannel.Channel channel = mAllList.get(i);

            // Checked but not stored: the channel is created on the host, after its image is
            // handled.
            if (mAllListAdapter.isChecked(i) && (mFavoriteChannelList == null || !mFavoriteChannelList.contains(channel))) {
                channel.trimHDSuffix();
                // For an http image, the create message is sent from the download task's
                // completion, so it follows the download; the upload there runs only when imageRef
                // is set.
                DownloadURLImageTask downloadUrlTask = new DownloadURLImageTask(() -> {
                    if (!TextUtils.isEmpty(channel.imageRef)) {
                        Savant.images.uploadImageToHost(new KeyProviderItem(channel.getImageKey(), channel.getImageType(), false), Bitmap.CompressFormat.PNG, null);
                    }
                    Savant.control.sendMessage(SavantFavoriteChannel.createFavorite(channel));
                });
                if (!TextUtils.isEmpty(channel.imageRef)) {
                    if (channel.imageRef.startsWith("http")) {
                        downloadUrlTask.execute(channel);
                    } else {
                        // For a non-http ref, the image is uploaded only if a local file exists
                        // under the image key; the favorite is created either way.
                        if (Savant.images.getImageFile(channel.getImageKey()) != null) {
                            Savant.images.uploadImageToHost(new KeyProviderItem(channel.getImageKey(), channel.getImageType(), false), Bitmap.CompressFormat.PNG, null);
                        }
                        Savant.control.sendMessage(SavantFavoriteChannel.createFavorite(channel));
                    }
                } else {
                    Savant.control.sendMessage(SavantFavoriteChannel.createFavorite(channel));
                }

            } else if (!mAllListAdapter.isChecked(i) && mFavoriteChannelList != null && mFavoriteChannelList.contains(channel)) {
                if (!TextUtils.isEmpty(channel.imageRef) && Savant.images.getImageFile(channel.imageRef) != null) {
                    Savant.images.deleteImageOnHost(mFavoriteChannelList.get(mFavoriteChannelList.indexOf(channel)).imageRef, false);
                }
                Savant.control.sendMessage(SavantFavoriteChannel.removeFavorite(mFavoriteChannelList.get(mFavoriteChannelList.indexOf(channel))));
            } else {
                // The remaining cases are checked and already stored, or unchecked and never
                // stored; for an unchecked row, any local image under its key is deleted on the
                // host.
                if (channel.getImageKey() != null && !mAllListAdapter.isChecked(i)) {
                    if (Savant.images.getImageFile(channel.getImageKey()) != null) {
                        Savant.images.deleteImageOnHost(channel.getImageKey(), false);
                    }
                }
            }
        }
    }

    /**
     * Works on a copy of the first component for this service, so the stored configuration changes
     * only once the server accepts it. At least one component must exist for get(0).
     */
    private void changeCableService(Provider provider) {
        EDMComponent component = getComponentsForServiceId().get(0).copy();
        component.provider = provider;
        Log.d(TAG, "change cable service: " + (provider != null ? provider.id() : null));
        AppUtils.showLoader(getActivity());
        new HomeRequest().updateComponent(component, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                if (getActivity() == null) {
                    return;
                }
                // On success, the new provider is kept, the returned component is stored and a
                // config apply is flagged, then both lists are reloaded.
                mProvider = provider;
                EDMComponent result = ComponentFactory.buildDevice(response);
                Savant.config.addOrUpdateComponent(result);
                mNeedConfigApply = true;
                Log.d(TAG, "change cable service successful, clear and refresh the lists");
                clearAndRefreshList();
            }

            @Override
            public void onFailure(int code, String errorMessage) {

                Log.e(TAG, "failed to change cable service");
                if (getActivity() == null) {
                    return;
                }
                // On failure mProvider is unchanged, so rebuilding the link and toolbar restores
                // the previous provider's title.
                AppUtils.hideLoader(getActivity());
                RestUtils.showFailure(getActivity(), code, errorMessage);
                setupTopLink();
                setupToolBar(mToolbar);
            }
        });
    }

    /**
     * Clears the stored favorites for the service and both lists. It then reloads the listing
     * directly, bypassing the mLoaded guard, and updates the tabs and toolbar for the new
     * provider.
     */
    private void clearAndRefreshList() {
        Savant.states.getFavoriteChannelValues().setFavorites(mServiceId, null);
        mAllList.clear();
        mCurrentFavoritesList.clear();
        mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
        mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
        attemptToLoadList();
        updateTabHost();
        setupTopLink();
        setupToolBar(mToolbar);
    }

    /**
     * A canned GraceNote channel without a number needs one before it can be a favorite, so the
     * editor opens instead, once storage permission is granted. The channel is added later in
     * onActivityResult.
     */
    @Override
    public void onChannelChannelChecked(SavantFavoriteChannel.Channel channel, boolean isChecked) {
        if (channel.isCannedListGraceNote && TextUtils.isEmpty(channel.channelNum)) {
            mCheckedChannel = channel;
            if (PermissionUtils.checkPermission(this, REQUEST_ADD_FAVORITE, true)) {
                RemoteSetupUtils.startAVFavoriteDetailEdit(this, channel, MODE_EDIT, mServiceId);
            }
        } else {
            // A canned channel is never added here. Re-checking a channel cancels its pending
            // removal: uncheck then check X leaves X in mCurrentFavoritesList and out of the
            // staged list.
            if (isChecked) {
                if (!channel.isCannedListGraceNote && !mCurrentFavoritesList.contains(channel)) {
                    mCurrentFavoritesList.add(channel);
                }
                mUnCheckedFavoritesList.remove(channel);
            } else {
                // Only current favorites are staged for removal, and each is staged once.
                if (mCurrentFavoritesList.contains(channel) && !mUnCheckedFavoritesList.contains(channel)) {
                    mUnCheckedFavoritesList.add(channel);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In edit mode, the first listing channel with the same description is added to the
        // favorites and takes the entered number. In add mode, the returned channel is added and
        // also inserted into the sorted listing if it is absent.
        if (requestCode == REQUEST_ADD_FAVORITE && data != null) {
            SavantFavoriteChannel.Channel channel = data.getParcelableExtra(EXTRA_CHANNEL);
            int mode = data.getIntExtra(EXTRA_EDITOR_MODE, 0);
            if (resultCode == Activity.RESULT_OK) {
                if (mode == MODE_EDIT) {
                    for (SavantFavoriteChannel.Channel cannedChannel : mAllList) {
                        if (cannedChannel.channelDescription.equals(channel.channelDescription)) {
                            mCurrentFavoritesList.add(cannedChannel);
                            cannedChannel.channelNum = channel.channelNum;
                            mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
                            mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
                            break;
                        }
                    }
                } else if (mode == MODE_ADD) {
                    mCurrentFavoritesList.add(channel);
                    if (!mAllList.contains(channel)) {
                        mAllList.add(channel);
                    }
                    Collections.sort(mAllList, mChannelComparator);
                    mFavoriteEditorListAdapter.setChannelList(mCurrentFavoritesList, mCurrentFavoritesList);
                    mAllListAdapter.setChannelList(mAllList, mCurrentFavoritesList);
                }
            }
        } else if (requestCode == REQUEST_PROVIDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (RemoteBundleUtils.getCableProvider(data.getExtras()) == null || !getProviderId().equals(RemoteBundleUtils.getCableProvider(data.getExtras()).lineupId)) {
                    changeCableService(RemoteBundleUtils.getCableProvider(data.getExtras()));
                }
            }
        }
    }

    /**
     * Opens the editor with no channel, in add mode, for a custom favorite.
     */
    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {

        if (type == SavantToolbar.ButtonType.RIGHT) {
            RemoteSetupUtils.startAVFavoriteDetailEdit(this, null, MODE_ADD, mServiceId);
        }
    }

    /**
     * Hides the tab bar and shows All when one tab is requested, there is no provider or the
     * default lineup is used; otherwise both tabs show and Favorites comes first.
     */
    private void updateTabHost() {
        if (mOnlyOneTab || mProvider == null || getProviderId().equals(DEFAULT_PROVIDER_ID)) {
            mTabHost.getTabWidget().setVisibility(View.GONE);
            mTabHost.setCurrentTabByTag(TAB_ALL);
        } else {
            mTabHost.getTabWidget().setVisibility(View.VISIBLE);
            mTabHost.setCurrentTabByTag(TAB_FAVORITE);
        }
    }

    /**
     * The permission uses the same request code as the editor, so a grant reopens the editor for
     * the channel saved in mCheckedChannel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            if (requestCode == REQUEST_ADD_FAVORITE) {
                RemoteSetupUtils.startAVFavoriteDetailEdit(this, mCheckedChannel, MODE_EDIT, mServiceId);
            }
        }
    }

    /**
     * Selects the log message in handleLoadingFavoritesFailed.
     */
    private enum FailureTypes {
        LOADING_TIMEOUT,
        LOADING_CHANNEL_LISTING_REQUEST_FAILED,
        LOADING_CHANNEL_LISTING_REQUEST_EMPTY_LIST
    }
}
