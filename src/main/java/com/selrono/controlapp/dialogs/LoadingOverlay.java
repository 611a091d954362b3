/*
 * Shows a loading dialog only when work lasts long enough, and keeps it on screen long enough not
 * to flicker. showOverlay posts a delayed show after 500 ms. If hideOverlay runs before then, the
 * post is removed and nothing appears. Once the dialog is shown, mStartTime records when, and
 * hideOverlay either dismisses at once or posts a delayed hide for the rest of the 300 ms minimum.
 * The flags mPostedShow, mPostedHide and mDismissed stop duplicate posts and a show after a hide.
 * The cancel link and dialog cancel both notify a weakly held listener.
 */
package com.selrono.controlapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.progressbars.custom.SavantProgressCircle;
import com.selrono.uielements.progressbars.custom.TwoLapsDecelerateAnimator;

import java.lang.ref.WeakReference;

public class LoadingOverlay extends DialogFragment {
    private static final String TAG = LoadingOverlay.class.getSimpleName();

    /**
     * Minimum time, in milliseconds, that a shown overlay stays visible.
     */
    private static final int MIN_SHOW_TIME = 300;
    /**
     * Delay, in milliseconds, before a requested overlay actually appears.
     */
    private static final int MIN_DELAY = 500;

    private static final String TEXT_KEY = "text_label_key";

    @BindView(R.id.custom_loading_message) SavantFontTextView mTextView;
    @BindView(R.id.dialog_cancel) SavantFontTextView mLinkButton;

    /**
     * Time the dialog was shown, or -1 while it is not shown.
     */
    private long mStartTime = -1;

    private boolean mPostedHide = false;
    private boolean mPostedShow = false;
    private boolean mDismissed = false;

    /**
     * Both delayed runnables are posted here and run on the thread whose looper this handler uses.
     */
    private Handler mHandler = new Handler();

    private String mText;

    /**
     * Held weakly so the overlay does not keep the listener alive; once it is collected,
     * getListener returns null and cancel events go unreported.
     */
    private WeakReference<OnLoadingCanceledListener> mListenerRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores custom text after recreation; the dialog is built after this, so the text
        // reaches the view.
        if (savedInstanceState != null) {
            mText = savedInstanceState.getString(TEXT_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.loading_frame, null);
        // Fields must be bound before mTextView and mLinkButton are used below.
        ButterKnife.bind(this, view);

        SavantProgressCircle progressCircle = view.findViewById(R.id.progress_bar);
        progressCircle.setAnimator(new TwoLapsDecelerateAnimator());

        // Null or empty text falls back to the default loading string.
        mTextView.setText(TextUtils.isEmpty(mText) ? getString(R.string.loading) : mText);

        // Notifies the listener first, then dismisses the dialog.
        mLinkButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onLoadCanceled();
            }
            dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside the dialog do not cancel it; only the link or a cancel event such as
        // back does.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Fixed width from a dimension resource; the height wraps the content.
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.overlay_dialog_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TEXT_KEY, mText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending show or hide runnables must not run against a destroyed fragment, so they are
        // removed and their flags reset.
        mHandler.removeCallbacks(mDelayedHide);
        mHandler.removeCallbacks(mDelayedShow);
        mPostedHide = false;
        mPostedShow = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getListener() != null) {
            getListener().onLoadCanceled();
        }
    }

    public LoadingOverlay setListener(OnLoadingCanceledListener listener) {
        mListenerRef = new WeakReference<>(listener);
        return this;
    }

    private OnLoadingCanceledListener getListener() {
        return mListenerRef == null ? null : mListenerRef.get();
    }

    /**
     * Stores the text for the next dialog creation, and updates the view at once only if it is
     * already bound.
     */
    public void setText(String text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : mText);
        }
    }

    /**
     * A null manager counts as not active.
     */
    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager != null && getActiveDialog(fragmentManager) != null;
    }

    public static LoadingOverlay getActiveDialog(FragmentManager fragmentManager) {
        return (LoadingOverlay) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * Cancels any pending hide so a new request is not dismissed by an old one; a show already
     * posted is left to run rather than posted twice.
     */
    public void showOverlay(FragmentManager fragmentManager) {
        mStartTime = -1;
        mDismissed = false;
        mHandler.removeCallbacks(mDelayedHide);
        mPostedHide = false;
        if (!mPostedShow) {
            mDelayedShow.setFragmentManager(fragmentManager);
            mHandler.postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }

    /**
     * Marks the overlay hidden so a pending or racing delayed show will not display it.
     */
    public void hideOverlay() {
        mDismissed = true;
        mHandler.removeCallbacks(mDelayedShow);
        mPostedShow = false;

        long diff = System.currentTimeMillis() - mStartTime;
        // Example: shown at t=1000 and hidden at t=1120, diff is 120, under 300, so a hide is
        // posted 180 ms later.
        if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
            // The overlay has either been shown for the minimum time or
            // has not been shown yet, so it can be dismissed right away.
            mText = null;
            // A null fragment manager means the fragment is not attached, so there is nothing to
            // dismiss.
            if(getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
            return;
        }
        if (!mPostedHide) {
            mHandler.postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
            mPostedHide = true;
        }
    }

    /**
     * Carries the fragment manager captured by showOverlay to the moment the show actually
     * happens.
     */
    class DelayedShow implements Runnable {
        FragmentManager fragmentManager;

        public void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void run() {
            mPostedShow = false;
            // Skips showing if hideOverlay ran meanwhile or an overlay with this tag is already
            // attached.
            if (!mDismissed && !isActive(fragmentManager)) {
                // Recorded before show so hideOverlay can measure the minimum display time.
                mStartTime = System.currentTimeMillis();
                try {
                    show(fragmentManager, TAG);
                } catch (IllegalStateException e) {
                    Log.d(TAG, "IllegalStateException while showing Loader");
                }
            }
        }
    }

    /**
     * Runs after the remaining minimum time and resets the start time and text so the next show
     * starts fresh.
     */
    private final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            mPostedHide = false;
            mStartTime = -1;
            mText = null;
            if(getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
        }
    };

    private final DelayedShow mDelayedShow = new DelayedShow();

    public interface OnLoadingCanceledListener {
        void onLoadCanceled();
    }
}
