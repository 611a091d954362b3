/*
 * Shows a five-page introduction pager that moves on by itself every three seconds until the user
 * touches it or the last page is reached, and offers a button that starts demo mode. The button
 * builds a local demo home and starts the demo data loader. When the event bus delivers
 * HomeReadyEvent, a background thread waits up to four seconds for one ActiveServiceListStateEvent
 * per room, counted down on a shared latch, and then navigates onward. Bus registration follows
 * onResume/onPause, so both events are handled only while the activity is in the foreground, and
 * onPause interrupts the waiting thread.
 */
package com.selrono.controlapp.launch;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrono.Savant;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.core.data.simulation.SavantDemoAssets;
import com.selrono.core.data.simulation.SavantDemoDataAsyncLoader;
import com.selrono.core.discovery.SavantHome;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import savant.savantmvp.SavantMVP;

public class LearnMoreActivity extends ControlActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private final static String TAG = LearnMoreActivity.class.getSimpleName();

    /**
     * Delay in milliseconds between automatic page advances, and also the first delay after
     * onResume.
     */
    private final static int SCROLL_TIMER = 3000;

    private Handler mHandler;

    /**
     * Longest time in milliseconds the navigation thread waits for per-room active service states
     * before it moves on anyway.
     */
    private final static int ACTIVE_STATE_TIMEOUT = 4000;

    private DotPageIndicator mIndicator;
    private SavantViewPager mPager;

    private final static int PAGE_COUNT = 5;
    /**
     * Set by the first touch on the pager or when auto-scroll reaches the last page; while it is
     * true no auto-scroll is posted. It is saved under "override" so it survives recreation.
     */
    private boolean mOverride;

    private Thread mActiveStateThread;
    /**
     * Volatile because it is assigned on the navigation thread but read in
     * onRoomActiveServiceListUpdate; it stays null until the first navigation thread runs.
     */
    private volatile CountDownLatch mLatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Restoring the flag keeps a recreated activity from auto-scrolling again after the user
        // has already taken over.
        if (savedInstanceState != null) {
            mOverride = savedInstanceState.getBoolean("override");
        }

        setContentView(R.layout.activity_learn_more);
        mPager = findViewById(R.id.viewSwitcher);
        mPager.setAdapter(new LearnPagerAdapter());
        mPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());
        mPager.addOnPageChangeListener(this);
        mPager.setPageTransformer(false, this);

        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first press cancels the pending auto-scroll; returning false passes the
                // event on to the pager, so swiping still works.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && !mOverride) {
                    mOverride = true;
                    mHandler.removeCallbacks(mAutoScroll);
                }
                return false;
            }
        });

        mIndicator = findViewById(com.selrono.controlapp.pro.R.id.dotIndicator);
        // Must match the adapter's getCount so that the dots line up with the pages.
        mIndicator.setPageCount(PAGE_COUNT);

        findViewById(R.id.btnDemoMode).setOnClickListener(this);
        SavantToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setListener(new SavantToolbar.OnToolbarItemClickedListener() {
            @Override
            public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
        // Auto-scroll resumes after a full SCROLL_TIMER delay, not at once.
        if (!mOverride) mHandler.postDelayed(mAutoScroll, SCROLL_TIMER);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        if (!mOverride) mHandler.removeCallbacks(mAutoScroll);

        // Interrupt the thread waiting on the latch when paused
        if (mActiveStateThread != null) mActiveStateThread.interrupt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any auto-scroll still queued, so the runnable cannot reach the pager or the
        // handler after it is set to null.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("override", mOverride);
    }

    @Override
    public void onClick(View view) {
        // Disabled so that repeated taps cannot start several demo loads.
        view.setEnabled(false);
        // Builds a local, non-remote home whose id, host name, name and host UID are all "DEMO";
        // the loader receives it together with the default demo assets.
        SavantHome home = new SavantHome();
        home.homeID = "DEMO";
        home.hostName = "DEMO";
        home.name = "DEMO";
        home.hostUID = "DEMO";
        home.port = 8888;
        home.isRemote = false;
        home.channel = 2;
        Savant.control.stopHomeBrowse();

        new SavantDemoDataAsyncLoader(this, home, SavantDemoAssets.DEFAULT, null, 250).execute();
        SavantMVP.loadDemoModels();
    }

    @Override
    protected boolean allowReconnectManager() {
        // Returning false keeps this screen out of the reconnect handling that the base class can
        // provide.
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with the user's swipes; auto-scroll sets the current page itself
        // as well.
        mIndicator.setCurrentPage(position);
    }

    /**
     * Builds each page from parallel resource arrays indexed by position: title, message and
     * background image. Each array needs at least PAGE_COUNT entries, because instantiateItem
     * indexes them directly.
     */
    private class LearnPagerAdapter extends PagerAdapter {
        private final String[] mTitles;
        private final String[] mMessages;
        private final TypedArray mBackgroundRes;

        public LearnPagerAdapter() {
            mTitles = getResources().getStringArray(R.array.landing_titles);
            mMessages = getResources().getStringArray(R.array.landing_messages);
            mBackgroundRes = getResources().obtainTypedArray(R.array.landing_images_res);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(LearnMoreActivity.this);
            // Inflating with the frame as root attaches the layout to it and returns the frame
            // itself, so the lookups below search inside the frame.
            View view = LayoutInflater.from(LearnMoreActivity.this).inflate(R.layout.title_message_centered_vertical, frameLayout);
            ((TextView) view.findViewById(android.R.id.text1)).setText(mTitles[position]);
            ((TextView) view.findViewById(android.R.id.text2)).setText(mMessages[position]);

            // A missing image resource id gives 0. The image is scaled to 512x512 and passed
            // through BlurTransformation, and the placeholder shows while it loads.
            RequestCreator creator = Picasso.get().load(mBackgroundRes.getResourceId(position, 0));
            creator.resize(512, 512);
            creator.transform(new BlurTransformation(LearnMoreActivity.this, 6));
            creator.placeholder(R.drawable.default_no_image_artwork_small);
            creator.into((ImageView) view.findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));

            container.addView(frameLayout);
            // The frame itself is the page key, which isViewFromObject compares by identity.
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Moves forward one page and posts itself again; on the last page it stops and sets mOverride,
     * so onResume will not restart it. Example with PAGE_COUNT 5: from page 3 it moves to 4 and
     * reposts, and the next run sees 4 is not below 4 and ends the cycle.
     */
    private Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (mPager != null) {
                int position = mPager.getCurrentItem();
                if (position < PAGE_COUNT - 1) {
                    mPager.setCurrentItem(++position);
                    mIndicator.setCurrentPage(position);
                    mHandler.postDelayed(mAutoScroll, SCROLL_TIMER);
                } else {
                    mHandler.removeCallbacks(mAutoScroll);
                    mOverride = true;
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the pop animations replace the default exit transition.
        overridePendingTransition(R.anim.scale_in_pop, R.anim.scale_out_pop);
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages within one width of the centre stay opaque while their message shifts by half the
        // offset, which creates a parallax against the title. Example: a 1000 px page at position
        // -0.4 moves its message by -200 px. Pages further out are hidden.
        if (position >= -1 && position <= 1) {
            page.setAlpha(1f);
            int width = page.getWidth();
            View message = page.findViewById(android.R.id.text2);
            message.setTranslationX((float) (.5 * position * width));
        } else {
            page.setAlpha(0);
        }
    }

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        if (IntentNavigation.requiresChangeOfSystem(this)) {
            return;
        }
        // Avoids launching a new thread if one is running already.
        if (mActiveStateThread != null && mActiveStateThread.isAlive()) {
            return;
        }
        // The thread is interrupted in onPause
        mActiveStateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns early if onPause interrupted the thread before it began running.
                if (Thread.interrupted()) {
                    return;
                }

                List<String> roomIDs = Savant.control.getData().getAllRoomIDs();
                // One count per room, and each ActiveServiceListStateEvent counts down once. Await
                // therefore returns true after as many events as there are rooms, or at once when
                // there are no rooms.
                LearnMoreActivity.this.mLatch = new CountDownLatch(roomIDs.size());

                try {
                    // Navigation happens both on success and after a timeout; only an interrupt
                    // from onPause skips it.
                    boolean result = LearnMoreActivity.this.mLatch.await(ACTIVE_STATE_TIMEOUT, TimeUnit.MILLISECONDS);
                    if (!result) {
                        Log.w(TAG, "Timed out trying to get active service states, continuing to home screen.");
                    }
                    IntentNavigation.navigateNext(LearnMoreActivity.this);
                } catch (InterruptedException e) {
                }
            }
        });
        mActiveStateThread.start();

    }

    @Subscribe
    public void onRoomActiveServiceListUpdate(ActiveServiceListStateEvent event) {
        // Events that arrive before a latch exists are not counted, and counting down past zero
        // has no effect.
        if (mLatch != null) mLatch.countDown();
    }
}
