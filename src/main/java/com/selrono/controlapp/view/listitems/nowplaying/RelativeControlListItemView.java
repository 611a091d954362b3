/*
 * A now-playing list row with a title, two side icon buttons and a pair of repeating negative and
 * positive buttons, all looked up from the inflated layout in init. Taps on the side icons go
 * through onClick, while press, hold and release from the repeating pair arrive through onPress,
 * onHold and onRelease. Each handler maps the view id to one listener call, passing NEGATIVE or
 * POSITIVE for the pair, and drops the event when no EventListener has been set. The setters use
 * the views found in init, so they work only after init has run.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.controls.SavantEventListener;
import com.selrono.uielements.views.controls.SavantImageButton;

public class RelativeControlListItemView extends ListViewItem implements View.OnClickListener, SavantEventListener {

    /**
     * Side icon buttons; their taps are reported through onClick, not through the press, hold and
     * release path.
     */
    private ImageButton mLeftButton, mRightButton;
    private SavantFontTextView mTitle;
    private EventListener mListener;

    /**
     * Passed to every onRelativeButton callback to say which repeating button fired: btnNegative
     * maps to NEGATIVE and btnPositive to POSITIVE.
     */
    public static final int NEGATIVE = 0;
    public static final int POSITIVE = 1;

    public interface EventListener {
        void onRelativeButtonPressed(int buttonType);
        void onRelativeButtonReleased(int buttonType);
        void onRelativeButtonHold(int buttonType);
        void onRelativeLeftIconPressed();
        void onRelativeRightIconPressed();
    }

    public RelativeControlListItemView(Context context) {
        super(context);
    }

    public RelativeControlListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeControlListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.listview_item_relative_controls, this);

        // Initialize the buttons.
        mLeftButton = findViewById(com.selrono.controlapp.pro.R.id.btnLeft);
        mLeftButton.setOnClickListener(this);

        mRightButton = findViewById(com.selrono.controlapp.pro.R.id.btnRight);
        mRightButton.setOnClickListener(this);

        // Initialize the title.
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        // The title is shown here even when getItemTitle is empty; only setItemTitle hides an
        // empty title.
        mTitle.setTextAppearance(context, getTextAppearance());
        mTitle.setText(getItemTitle());

        // Initialize the state-less buttons.
        SavantImageButton button = findViewById(R.id.btnNegative);
        // Both repeating buttons get the same settings, a repeat interval of 200 and release after
        // hold, and both report to this view, so the two directions behave the same.
        button.setRepeatInterval(200);
        button.setSendReleaseAfterHold(true);
        button.setEventListener(this);

        button = findViewById(R.id.btnPositive);
        button.setRepeatInterval(200);
        button.setSendReleaseAfterHold(true);
        button.setEventListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Ids other than the two side icons fall through with no callback.
        if (v.getId() == com.selrono.controlapp.pro.R.id.btnLeft) {
            if (mListener != null) {
                mListener.onRelativeLeftIconPressed();
            }
        } else if (v.getId() == com.selrono.controlapp.pro.R.id.btnRight) {
            if (mListener != null) {
                mListener.onRelativeRightIconPressed();
            }
        }
    }

    @Override
    public void onPress(View v) {
        if (mListener != null) {
            // Press, release and hold share this id switch; an id outside the pair sends nothing.
            switch (v.getId()) {
                case R.id.btnPositive:
                    mListener.onRelativeButtonPressed(POSITIVE);
                    break;

                case R.id.btnNegative:
                    mListener.onRelativeButtonPressed(NEGATIVE);
                    break;
            }
        }
    }

    @Override
    public void onRelease(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btnPositive:
                    mListener.onRelativeButtonReleased(POSITIVE);
                    break;
                case R.id.btnNegative:
                    mListener.onRelativeButtonReleased(NEGATIVE);
                    break;
            }
        }
    }
    @Override
    public void onHold(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btnPositive:
                    mListener.onRelativeButtonHold(POSITIVE);
                    break;
                case R.id.btnNegative:
                    mListener.onRelativeButtonHold(NEGATIVE);
                    break;
            }
        }
    }

    @Override
    public void setItemTitle(CharSequence title) {
        super.setItemTitle(title);
        // Visibility follows the text: null or empty text hides the title with GONE so it takes no
        // space, and any other text shows it.
        mTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        mTitle.setText(title);
    }

    public void setRightIconVisible(boolean visible) {
        mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftIcon(int resId) {
        mLeftButton.setImageResource(resId);
    }

    public void setIconColorRes(int resId) {
        // Only the left icon is tinted; the resource id is resolved to a color int before it is
        // applied as a filter.
        mLeftButton.setColorFilter(getResources().getColor(resId));
    }

    public void setEventListener(final EventListener listener) {
        mListener = listener;
    }
}
