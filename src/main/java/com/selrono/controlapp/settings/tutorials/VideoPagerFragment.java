/*
 * Shows a pager of tutorial video pages and plays the current page's video through one shared
 * MediaPlayer drawn on that page's VideoView surface. Selecting a page, or a current page's
 * surface being created, moves the dot indicator and hands the item to mAsyncHandler, whose looper
 * runs on a HandlerThread started in onCreate. prepareVideo may read missing video dimensions over
 * the network, then posts to mHandler, and startVideo resets the player and prepares it
 * asynchronously. The player lives from onStart to onStop, and mIsPreparing with mLock lets
 * waitForPreparationIfNeed block until preparation ends.
 */
package com.selrono.controlapp.settings.tutorials;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.WifiUtils;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.utillities.ThemeUtils;
import com.selrono.uielements.SavantToolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPagerFragment extends SavantFragment implements
        SavantToolbar.OnToolbarItemClickedListener, ViewPager.OnPageChangeListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener {

    /**
     * Used as the log tag for metadata failures.
     */
    private static final String TAG = VideoPagerFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and onViewCreated reads back.
     */
    private static final String EXTRA_TUTORIAL_VIDEOS = "tutorial_videos";

    /**
     * Created in showCards; onVideoSizeChanged and onPageSelectedItem index its list by pager
     * position.
     */
    private VideoPagerAdapter mAdapter;
    private ViewPager mViewPager;

    /**
     * Created in onStart and released in onStop, so calls that use it are valid only between those
     * two callbacks.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True from just before prepareAsync until onPrepared, the error listener, a failed
     * prepareAsync or onStop clears it.
     */
    private volatile boolean mIsPreparing;
    private final Object mLock = new Object();

    private VideoHandler mHandler;
    /**
     * Built on the HandlerThread's looper; onDestroy quits that looper.
     */
    private VideoHandler mAsyncHandler;

    /**
     * Arguments go in a Bundle so the list is there again when the fragment is recreated.
     */
    public static VideoPagerFragment newInstance(ArrayList<TutorialVideo> tutorialVideos) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_TUTORIAL_VIDEOS, tutorialVideos);
        VideoPagerFragment fragment = new VideoPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new VideoHandler(this);
        HandlerThread thread = new HandlerThread("VideoProcessingThread");
        thread.start();
        // The thread is never stored; only this handler's looper reaches it later, in onDestroy.
        mAsyncHandler = new VideoHandler(this, thread.getLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing the flag on error wakes any thread blocked in waitForPreparationIfNeed.
                setIsPreparing(false);
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Waiters are woken and both handlers' queued messages are dropped before the player is
        // released.
        setIsPreparing(false);
        mHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncHandler.getLooper().quit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must hold at least one item, because setupHeader reads item 0.
        ArrayList<TutorialVideo> tutorialVideos = getArguments().getParcelableArrayList(EXTRA_TUTORIAL_VIDEOS);
        setupHeader(view, tutorialVideos);
        showCards(view, tutorialVideos);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        //The left action in this case is the CLOSE, closing this flow
        getActivity().onBackPressed();
    }

    @Override
    public void onPageSelected(int position) {
        // Any page change, by swipe or programmatic, leads to a new prepare request.
        onPageSelectedItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts once prepared and loops until the next reset or onStop.
        mp.setLooping(true);
        mp.start();
        setIsPreparing(false);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Pages are tagged with their position in instantiateItem, so this finds the current
        // page's view.
        AspectRatioVideoView video = mViewPager.findViewWithTag(mViewPager.getCurrentItem()).findViewById(R.id.video_view);
        TutorialVideo item = mAdapter.getItems().get(mViewPager.getCurrentItem());
        // Width comes from the view's height and the item's stored aspect ratio, not from the size
        // passed in; a 600 px tall view with a 1920x1080 item gets 600 * 1.777... = 1066 px wide.
        video.setVideoSize((int)(video.getHeight() * ((float) item.intrinsicWidth / item.intrinsicHeight)), video.getHeight());
    }

    /**
     * Skips all work unless the fragment is resumed, and only fetches dimensions when either
     * stored one is zero.
     */
    void prepareVideo(@NonNull TutorialVideo item, int selectedItem) {
        if (!isResumed()) {
            return;
        }
        if (item.intrinsicWidth == 0 || item.intrinsicHeight == 0) {
            // With no connection the dimensions can't be fetched, so an error is posted and the
            // activity finishes.
            if (getActivity() != null && !WifiUtils.isConnected(getActivity())) {
                mHandler.postErrorMessage(getString(R.string.no_data_connection));
                getActivity().finish();
                return;
            }
            // If the user has already swiped to another page, the slow metadata fetch is skipped.
            if (mViewPager.getCurrentItem() != selectedItem) {
                return;
            }
            if (item.intrinsicWidth == 0 || item.intrinsicHeight == 0) {
                try {
                    // Parse or data-source failures surface as RuntimeException; on any of them
                    // the activity is closed.
                    fillVideoMetadata(item);
                } catch (RuntimeException e) {
                    Log.w(TAG, "MediaMetadataRetriever couldn't get data from item=" + item.url, e);
                    if (getActivity() != null) {
                        mHandler.postErrorMessage(getActivity().getString(R.string.no_data_connection));
                        getActivity().finish();
                    }
                    return;
                }
            }
        }
        // Checked again because fetching metadata takes time and the selection may have changed
        // meanwhile.
        if (mViewPager.getCurrentItem() != selectedItem) {
            return;
        }
        mHandler.postVideoStart(selectedItem, item);
    }

    void startVideo(@NonNull TutorialVideo item, int selectedItem) {
        // Guards against a detached, paused or out-of-date request, since this can run after the
        // user moved on.
        if (getActivity() == null || !isResumed() || mViewPager.getCurrentItem() != selectedItem) {
            return;
        }
        VideoView videoView = mViewPager.findViewWithTag(mViewPager.getCurrentItem()).findViewById(R.id.video_view);
        // reset returns the shared player to idle so it can take the new page's surface and
        // source.
        mMediaPlayer.reset();
        mMediaPlayer.setDisplay(videoView.getHolder());
        try {
            // If this fails the player stays idle, so prepareAsync below throws
            // IllegalStateException and the catch clears the flag.
            mMediaPlayer.setDataSource(item.url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The flag is set before prepareAsync so a waiter can't miss a preparation that
            // finishes quickly.
            setIsPreparing(true);
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            setIsPreparing(false);
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when no preparation is in flight. Otherwise it blocks until
     * setIsPreparing(false) is called from onPrepared, the error listener, a failed prepareAsync, or onStop.
     */
    void waitForPreparationIfNeed() {
        // The flag is read under mLock, the same lock setIsPreparing notifies on, so a clear can't
        // slip in between the check and the wait.
        synchronized (mLock) {
            if (mIsPreparing) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupHeader(View root, List<TutorialVideo> items) {
        SavantToolbar toolbar = root.findViewById(R.id.tool_bar);
        toolbar.getTitleText().setTextColor(this.getResources().getColor(R.color.color03shade01));
        toolbar.getLeftText().setTextColor(this.getResources().getColor(R.color.color03shade01));
        // The section of the first item titles the whole pager.
        toolbar.withTitle(items.get(0).section);
        toolbar.withLeftText(getString(R.string.close), true);
        toolbar.setListener(this);
    }

    private void setupDotIndicator(View root) {
        DotPageIndicator dotIndicator = root.findViewById(R.id.dot_indicator);
        dotIndicator.setVisibility(View.VISIBLE);
        // Needs the adapter already set, which showCards does before calling this.
        dotIndicator.setPageCount(mViewPager.getAdapter().getCount());
        dotIndicator.setCurrentPage(0);

        dotIndicator.setActiveColor(getActivity().getResources().getColor(R.color.color04shade01));
        //  alpha to 10%
        dotIndicator.setInactiveColor(ColorUtils.setAlphaComponent(getActivity().getResources().getColor(R.color.color04shade01), 25));
        dotIndicator.setInactiveStyle(1);
        dotIndicator.setActiveRadiusDP(2);
        dotIndicator.setInactiveRadiusDP(2);
    }

    private void showCards(View root,List<TutorialVideo> items) {
        mAdapter = new VideoPagerAdapter(items);
        mViewPager = root.findViewById(R.id.home_pager);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to five pages on each side alive, so their views and surfaces persist while
        // swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);
        // The first video starts from the surfaceCreated callback of the current page rather than
        // from this call.
        mViewPager.setCurrentItem(0);
        setupDotIndicator(root);
    }

    private void setIsPreparing(boolean isPreparing) {
        // Only the clear path notifies, releasing threads in waitForPreparationIfNeed; setting
        // true needs no wake-up.
        mIsPreparing = isPreparing;
        if (!isPreparing) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    private void onPageSelectedItem(int selectedItem) {
        // getView is null once the view is gone, so the dot update is skipped then, but the
        // prepare request is still posted.
        View parentView = getView();
        if (parentView != null) {
            DotPageIndicator dotPageIndicator = parentView.findViewById(R.id.dot_indicator);
            dotPageIndicator.setCurrentPage(selectedItem);
        }
        TutorialVideo item = mAdapter.getItems().get(selectedItem);

        mAsyncHandler.postVideoPrepare(selectedItem, item);
    }

    /**
     * Reads width and height from the video source; the header map passed is empty.
     */
    private void fillVideoMetadata(@NonNull TutorialVideo item) throws RuntimeException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.url, new HashMap<String, String>());
            String heightMetadata = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Width is assigned before height is parsed, so a missing height leaves
            // intrinsicHeight at zero and a later prepareVideo tries again.
            item.intrinsicWidth = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            item.intrinsicHeight = Integer.parseInt(heightMetadata);
        } finally {
            try {
                // Release runs in finally, so the retriever is freed on both success and failure.
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "MediaMetadataRetriever couldn't be released", e);
            }
        }
    }

    /**
     * Each page is one inflated view, returned from instantiateItem as its own key.
     */
    private class VideoPagerAdapter extends PagerAdapter {
        private List<TutorialVideo> mItems;

        VideoPagerAdapter(List<TutorialVideo> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Identity comparison works because the key object is the page view itself.
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();

            TutorialVideo item = mItems.get(position);
            View pageItem = LayoutInflater.from(context).inflate(R.layout.tutorial_page_item, null);
            // The position tag is what findViewWithTag in the fragment matches against.
            pageItem.setTag(position);

            // Format the progress bar based on the loaded theme
            ThemeUtils.setProgressTheme(context, (ProgressBar) pageItem.findViewById(com.selrono.controlapp.pro.R.id.progressBar));

            ((TextView) pageItem.findViewById(R.id.title)).setText(item.title);
            ((TextView) pageItem.findViewById(R.id.description)).setText(item.description);
            final AspectRatioVideoView videoView = pageItem.findViewById(R.id.video_view);
            videoView.setZOrderOnTop(true);
            // A page's surface can be created after it is selected; the callback then repeats
            // selection for the current page so the player gets a live surface.
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mViewPager.getCurrentItem() == position) {
                        onPageSelectedItem(position);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });

            container.addView(pageItem);
            return pageItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Page views are only detached here; playback is stopped in onStop.
            container.removeView((View) view);
        }

        public List<TutorialVideo> getItems() {
            return mItems;
        }
    }
}
