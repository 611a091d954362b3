/*
 * A pop-over dialog that slides in from the right and holds a number pad above a three-line
 * feedback area. Number pad presses and dismissal of the dialog are both passed on to a listener
 * that is held weakly. Each setter stores its value in a field and also pushes it to the view if
 * the view already exists, so callers can configure the dialog before or after onCreateView runs.
 * animateIn and animateOut slide the container across one display width in 250 ms, and animateOut
 * dismisses the fragment when it finishes. getActiveDialog finds a shown instance through the same
 * TAG that getDialogTag returns.
 */
package com.selrono.controlapp.services.security;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.selrono.controlapp.R;
import com.selrono.elements.fragments.AnimatedDialogFragment;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.events.ViewTouchEvent;
import com.selrono.uielements.security.SecurityFeedbackArea;
import com.selrono.uielements.security.SecurityNumberPad;

import java.lang.ref.WeakReference;

/**
 * The key pad pop over dialog
 */
public class SecurityKeypadDialog extends AnimatedDialogFragment {
    /**
     * Used both as the fragment manager tag returned by getDialogTag and as the lookup key in
     * getActiveDialog, so the two must stay the same.
     */
    private static final String TAG = "SecurityKeypadDialog";

    /**
     * The view that both animations move; it is only set in onCreateView, so animateIn and
     * animateOut need the view to exist first.
     */
    private ViewGroup mContainer;

    private SecurityFeedbackArea mFeedbackArea;
    private SecurityNumberPad mNumberPad;

    private String mFeedback1;
    private String mFeedback2;
    private String mFeedback3;

    /**
     * Zero or less leaves the layout's own height in place when the view is created.
     */
    private int mFeedbackHeight;
    private int mNumberPadType;

    /**
     * Held weakly so the dialog does not keep its listener alive; once the listener is collected,
     * events and dismissal are dropped silently.
     */
    private WeakReference<KeypadListener> mListenerRef;

    public interface KeypadListener {
        /**
         * Called when the key pad is dismissed.
         */
        void onKeypadDismiss();

        /**
         * Called when a button in the key pad is pressed
         *
         * @param event The event the press creates
         * @param data Extra data from the event
         */
        void onKeypadEvent(int event, int data);

    }

    private boolean mIsAnimatingOut;
    private boolean mHasPresented;
    private boolean mNeedsStartAnimation;

    public SecurityKeypadDialog() {
    }

    /**
     * Null safe accessor for code that wants to retrieve the active instance of this dialog
     * fragment.
     */
    public static SecurityKeypadDialog getActiveDialog(FragmentManager manager) {
        // Any exception from the lookup, including a ClassCastException when a different fragment
        // type holds this tag, leaves the result null.
        SecurityKeypadDialog dialog = null;

        try {
            if (manager != null) {
                dialog = (SecurityKeypadDialog) manager.findFragmentByTag(TAG);
            }
        } catch (Exception e) {

        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_keypad_dialog_fragment, container, false);
        if (view == null) {
            return null;
        }

        mContainer = view.findViewById(com.selrono.controlapp.pro.R.id.container);

        final ImageButton exitButton = view.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(true);
            }
        });

        mNumberPad = view.findViewById(R.id.numberPad);
        if (mNumberPad != null) {
            mNumberPad.setViewTouchEventListener(new ViewTouchEvent.Listener() {
                @Override
                public void onViewTouchEvent(View view, int event, int data) {
                    KeypadListener listener = null;
                    if (mListenerRef != null) {
                        listener = mListenerRef.get();
                    }

                    if (listener != null) {
                        listener.onKeypadEvent(event, data);
                    }
                }
            });

            mNumberPad.setButtonSelector(R.drawable.common_button_security_selector);
            mNumberPad.setButtonTypeface(SavantFont.light);
            // Applies any type stored by setNumberPadType before the view existed.
            mNumberPad.setNumberPadType(mNumberPadType);
        }

        mFeedbackArea = view.findViewById(R.id.feedbackArea);
        mFeedbackArea.setButtonTypeface(SavantFont.light);
        mFeedbackArea.setText(0, mFeedback1);
        mFeedbackArea.setText(1, mFeedback2);
        mFeedbackArea.setText(2, mFeedback3);

        // Only a positive stored height overrides the layout; the default of 0 keeps the inflated
        // height.
        if (mFeedbackHeight > 0) {
            ViewGroup.LayoutParams params = mFeedbackArea.getLayoutParams();
            if (params != null) {
                params.height = mFeedbackHeight;
                mFeedbackArea.setLayoutParams(params);
            }
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told after the superclass handles the dismissal, whether it came from
        // the exit button, the slide-out animation or elsewhere.
        super.onDismiss(dialog);

        KeypadListener listener = null;
        if (mListenerRef != null) {
            listener = mListenerRef.get();
        }

        if (listener != null) {
            listener.onKeypadDismiss();
        }
    }

    public void setFeedback1(String feedback) {
        mFeedback1 = feedback;
        if (mFeedbackArea != null) {
            mFeedbackArea.setText(0, feedback);
        }
    }

    public void setFeedback2(String feedback) {
        mFeedback2 = feedback;
        if (mFeedbackArea != null) {
            mFeedbackArea.setText(1, feedback);
        }
    }

    public void setFeedback3(String feedback) {
        mFeedback3 = feedback;
        if (mFeedbackArea != null) {
            mFeedbackArea.setText(2, feedback);
        }
    }

    /**
     * Unlike onCreateView, this applies the height to a live view even when it is zero or
     * negative.
     */
    public void setFeedbackHeight(int height) {
        mFeedbackHeight = height;

        if (mFeedbackArea != null) {
            ViewGroup.LayoutParams params = mFeedbackArea.getLayoutParams();
            if (params != null) {
                params.height = mFeedbackHeight;
                mFeedbackArea.setLayoutParams(params);
            }
        }
    }

    public void setNumberPadType(int type) {
        mNumberPadType = type;
        if (mNumberPad != null) {
            mNumberPad.setNumberPadType(mNumberPadType);
        }
    }

    /**
     * Passing null clears the listener, so later presses and dismissals notify nobody.
     */
    public void setListener(KeypadListener listener) {
        if (listener != null) {
            mListenerRef = new WeakReference<KeypadListener>(listener);
        }
        else {
            mListenerRef = null;
        }
    }

    // Animation
    @Override
    protected void animateIn() {
        ViewGroup container = mContainer;
        // A hardware layer is used only while the slide runs; onAnimationEnd resets it to none.
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        // Fallback distance in pixels when the fragment is not attached to an activity and the
        // display width cannot be read.
        int width = 1000;
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        // Starts one display width to the right and ends at the final position; on a
        // 1080-pixel-wide display the container starts 1080 pixels off to the right.
        TranslateAnimation anim = new TranslateAnimation(width, 0, 0, 0);
        anim.setDuration(250);
        anim.setInterpolator(sDecelerator);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                doneAnimatingIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mContainer.startAnimation(anim);
    }

    @Override
    protected void animateOut() {
        ViewGroup container = mContainer;
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        int width = 1000;
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        // The reverse of animateIn: moves from the current position to one display width to the
        // right, so the panel ends fully off screen.
        TranslateAnimation anim = new TranslateAnimation(0, width, 0, 0);
        anim.setDuration(250);
        anim.setInterpolator(sDecelerator);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                doneAnimatingOut();
                // Dismissal waits until the slide has finished, so the panel stays visible while
                // it leaves; dismiss then triggers onDismiss and the listener's onKeypadDismiss.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mContainer.startAnimation(anim);
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }
}
