/*
 * Wraps PinPadTextView and a background cover, and animates every change to the shown entry. Each
 * change first settles any running animation in clearPinPadAnimation and starts the fade-out. It
 * then mutates the pending entry and posts mEntryUpdateCallback after the fade-out duration, which
 * commits the change and fades the text back in. showError shakes the text and animates the cover.
 * After the cover's animation it posts mClearEntryCallback to wipe the entry. onInflate must run
 * before the other methods, which all use the two child views.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrono.controlapp.R;

/**
 * Holds PinPadTextView and its background.
 */

class PinPadTextViewHolder extends FrameLayout {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so both callbacks run on
     * that thread.
     */
    private Handler mEntryUpdateHandler = new Handler();
    private Animation mAlphaAnimation, mFadeInAnimation, mFadeOutAnimation, mShakeAnimation;
    /**
     * mEclipseDuration is the fade-out length. mShakeDuration comes from the background alpha
     * animation, not from the shake animation.
     */
    private long mEclipseDuration, mShakeDuration;

    private View mBackgroundCover;
    /**
     * True from showError until the clear callback runs or another action interrupts the error
     * display.
     */
    private boolean isShaking;

    private PinPadTextView mPinCodeTextView;

    public PinPadTextViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimations(context);
    }

    void onInflate() {
        mPinCodeTextView = findViewById(R.id.pin_pad_text_view);
        mBackgroundCover = findViewById(R.id.pin_pad_text_background);
    }

    // --------------------------------------------------------------------------------------------
    // Package - methods to setup pin code view
    // --------------------------------------------------------------------------------------------

    void setShakeAnimationBackgroundColor(int color) {
        mBackgroundCover.setBackgroundColor(color);
    }

    void setDotColor(int color) {
        mPinCodeTextView.setDotColor(color);
    }

    void setDotRadius(float radius) {
        mPinCodeTextView.setDotRadius(radius);
    }

    void setDotGap(float gap) {
        mPinCodeTextView.setDotGap(gap);
    }

    void clearEntry() {
        clearPinPadAnimation();

        // The entry itself changes at once, but the display changes only when the delayed callback
        // calls updateEntry. So the old value fades out and the new one fades in.
        mPinCodeTextView.startAnimation(mFadeOutAnimation);

        mPinCodeTextView.clearEntry();
        mEntryUpdateHandler.postDelayed(mEntryUpdateCallback, mEclipseDuration);
    }

    void addToEntry(CharSequence charSequence) {

        clearPinPadAnimation();

        mPinCodeTextView.startAnimation(mFadeOutAnimation);

        mPinCodeTextView.addToEntry(charSequence);
        mEntryUpdateHandler.postDelayed(mEntryUpdateCallback, mEclipseDuration);
    }

    // --------------------------------------------------------------------------------------------
    // Package - methods called by PinPadView
    // --------------------------------------------------------------------------------------------

    void setPinCodeHidden(boolean hideCode, boolean animate) {
        // The animated path commits after the fade-out. The immediate path commits at once through
        // updateEntry, which also commits any other staged change.
        if (animate) {
            clearPinPadAnimation();
            mPinCodeTextView.startAnimation(mFadeOutAnimation);

            mPinCodeTextView.setPinCodeHidden(hideCode);
            mEntryUpdateHandler.postDelayed(mEntryUpdateCallback, mEclipseDuration);
        } else {
            mPinCodeTextView.setPinCodeHidden(hideCode);
            mPinCodeTextView.updateEntry();
        }
    }

    CharSequence getCurrentEntry() {
        return mPinCodeTextView.getCurrentEntry();
    }

    void setHint(int stringResourceId) {
        mPinCodeTextView.setHint(stringResourceId);
    }

    void setHint(String string) {
        mPinCodeTextView.setHint(string);
    }

    void setTextAppearance(int style) {
        mPinCodeTextView.setTextAppearance(getContext(), style);
    }

    void setHeightAndMargin(int height, int margin) {
        // Like the button holder, this assumes a LinearLayout parent with existing layout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;
        layoutParams.setMargins(margin, margin, margin, margin);

        setLayoutParams(layoutParams);
    }

    void showError() {
        clearPinPadAnimation();

        isShaking = true;
        // Makes the cover visible so its alpha animation can be seen behind the shaking text.
        mBackgroundCover.setVisibility(VISIBLE);

        mPinCodeTextView.startAnimation(mShakeAnimation);
        mBackgroundCover.startAnimation(mAlphaAnimation);

        // Delays the entry wipe until the background animation ends.
        mEntryUpdateHandler.postDelayed(mClearEntryCallback, mShakeDuration);
    }

    // --------------------------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------------------------

    private void clearPinPadAnimation() {
        // Removing the pending update stops a stale fade-in from landing after the new action
        // starts.
        mEntryUpdateHandler.removeCallbacks(mEntryUpdateCallback);

        mPinCodeTextView.clearAnimation();
        // Interrupting an error display clears the entry right away, as the error callback would
        // have done. It also hides the cover and stops its animation.
        if (isShaking) {
            mEntryUpdateHandler.removeCallbacks(mClearEntryCallback);

            mPinCodeTextView.clearEntry();
            mBackgroundCover.setVisibility(INVISIBLE);
            mBackgroundCover.clearAnimation();

            isShaking = false;
        }
        // Commits the staged entry and hide flag at once, so the display matches the state before
        // the next animation starts.
        mPinCodeTextView.updateEntry();
    }

    private void initAnimations(Context context) {
        mFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.pin_pad_code_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.pin_pad_code_fade_out);
        // The delay before committing an entry change equals the fade-out length, so the swap
        // happens while the text is invisible.
        mEclipseDuration = mFadeOutAnimation.getDuration();

        mShakeAnimation = AnimationUtils.loadAnimation(context, R.anim.pin_pad_shake);

        mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.pin_pad_alpha_background);
        mShakeDuration = mAlphaAnimation.getDuration();
    }

    // --------------------------------------------------------------------------------------------
    // Callbacks
    // --------------------------------------------------------------------------------------------

    private Runnable mEntryUpdateCallback = new Runnable() {
        // Runs after the fade-out, commits the staged state and starts the fade-in.
        @Override
        public void run() {
            mPinCodeTextView.updateEntry();
            mPinCodeTextView.startAnimation(mFadeInAnimation);
        }
    };

    private Runnable mClearEntryCallback = new Runnable() {
        @Override
        public void run() {
            // The cover is hidden in every case. The entry is cleared only if the error display
            // was not interrupted, because an interruption already clears it.
            mBackgroundCover.setVisibility(INVISIBLE);
            if (isShaking) {
                isShaking = false;
                mPinCodeTextView.clearEntry();
                mPinCodeTextView.updateEntry();
            }
        }
    };
}
