/*
 * An abstract dialog fragment that presents itself once through a fragment transaction and wraps
 * its show and dismiss in enter and exit animations supplied by subclasses. showDialog records
 * whether an entry animation is wanted, notifies the listener, applies a frameless style and
 * replaces any fragment with the same tag. onViewCreated later starts animateIn, either after the
 * layout view first has a non-zero width or at once when there is no layout view. dismissDialog
 * with animation calls animateOut first, and subclasses report finished animations through
 * doneAnimatingIn and doneAnimatingOut.
 */
package com.selrono.elements.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class AnimatedDialogFragment extends DialogFragment {
    public interface PresentationListener {
        void onShowDialog(AnimatedDialogFragment animatedDialogFragment);

        void onDismissDialog(AnimatedDialogFragment animatedDialogFragment);
    }

 	/**
 	 * Package-private; it is told about showDialog before the transaction starts and about each
 	 * dismiss after super.dismiss().
 	 */
 	PresentationListener mPresentationListener;

	protected boolean mIsAnimatingIn;
	protected boolean mIsAnimatingOut;

	private boolean mHasPresented;
	private boolean mHasDismissed;
	private boolean mNeedsStartAnimation;

	@Override
	public void dismiss() {
		super.dismiss();
		mHasDismissed = true;

		if (mPresentationListener != null) {
			mPresentationListener.onDismissDialog(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Acting only on key-up calls dismissDialog once per back press, and
                            // returning true stops the dialog's default immediate cancel.
                            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                                dismissDialog(true);
                                return true;
                            }
                            return false;
                        }
                    });
		}

		if (shouldAnimateInAfterLayout()) {
			final View layoutView = getLayoutView();
			if (layoutView != null) {
				final ViewTreeObserver viewTreeObserver = layoutView.getViewTreeObserver();
				if (viewTreeObserver != null) {
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The width check skips layout passes before the view is measured;
							// clearing the flag first stops later passes from restarting the
							// animation, because the listener stays registered.
							if (layoutView.getWidth() > 0 && mNeedsStartAnimation) {
								mNeedsStartAnimation = false;
								mIsAnimatingIn = true;
								animateIn();
							}
						}
					});
				}
			} else if (mNeedsStartAnimation) {
				// Without a layout view the animation starts right away, inside onViewCreated.
				mNeedsStartAnimation = false;
				mIsAnimatingIn = true;
				animateIn();
			}
		}
	}

	public View getLayoutView() {
		return null;
	}

	public void showDialog(FragmentManager fm, boolean needsStartAnimation, int styleId) {
        // A second call on the same instance does nothing, even after dismissal, because
        // mHasPresented is never reset.
        if (mHasPresented) return;

		mNeedsStartAnimation = needsStartAnimation;

		if (mPresentationListener != null) {
			mPresentationListener.onShowDialog(this);
		}

        // Apply the given dialog theme, or a translucent one by default.
		if (styleId != 0) {
			setStyle(DialogFragment.STYLE_NO_FRAME, styleId);
		} else {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
		}

        String tag = getDialogTag();
        // Start a FragmentTransaction.
        FragmentTransaction ft = fm.beginTransaction ();
        // Remove this if one exists.
        Fragment prev = fm.findFragmentByTag (tag);
        if (prev != null) {
            ft.remove (prev);
        }
		ft.addToBackStack(null);
        // Show the fragment.
        show(ft, tag);
		mHasPresented = true;
	}

	public void dismissDialog(boolean animated) {
		// A call made while the exit animation runs, such as a second back press, dismisses at
		// once instead of animating again.
		if (mIsAnimatingOut) {
			dismiss();
			return;
		}

		if (animated) {
			mIsAnimatingOut = true;
			animateOut();
		} else {
			dismiss();
		}
	}

	public void setPresentationListener(PresentationListener listener) {
		mPresentationListener = listener;
	}

    protected abstract String getDialogTag();

    protected abstract void animateIn();

    protected abstract void animateOut();

	protected boolean shouldAnimateInAfterLayout() {
		return true;
	}

	public boolean isAnimatingIn() {
		return mIsAnimatingIn;
	}

	public boolean isAnimatingOut() {
		return mIsAnimatingOut;
	}

	public boolean needsStartAnimation() {
		return mNeedsStartAnimation;
	}

	/**
	 * Clearing mNeedsStartAnimation here also stops a pending layout listener from starting
	 * animateIn afterwards.
	 */
	protected void doneAnimatingIn() {
		mIsAnimatingIn = false;
		mNeedsStartAnimation = false;
	}

	protected void doneAnimatingOut() {
		mIsAnimatingOut = false;
	}

	public boolean hasDismissed() {
		return mHasDismissed;
	} 
}
