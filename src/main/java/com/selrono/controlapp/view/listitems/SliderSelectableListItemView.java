/*
 * Builds a list row whose header is a selectable text item with a toggle, and whose slider section
 * can slide in and out below it. Each subclass supplies the layout through layoutResId. init
 * inflates that layout and caches the header, the sliding container, the seek bar and the two
 * captions. setListeners wires one EventListener to both the seek bar and the header toggle. One
 * object therefore receives progress changes and toggle changes. setSliderMode shows or hides the
 * sliding container, either at once or through an expand/collapse animation.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.progressbars.SavantSeekBar;

public abstract class SliderSelectableListItemView extends ListViewItem {
    protected SelectableTextListItemView mSelectableTop;
    protected SavantSeekBar  mSeekBar;

    protected SavantFontTextView mLeftText;
    protected SavantFontTextView mRightText;

    protected RelativeLayout mSlidingContainer;
    protected CompoundButton mToggleButton;

    protected EventListener mListener;

    public SliderSelectableListItemView(Context context) {
        super(context);
    }

    public SliderSelectableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderSelectableListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout comes from the subclass, so it must contain selectable_top,
        // sliding_container, seek_bar, textLeft and textRight. mSelectableTop and both captions
        // are used right away, with no null checks.
        inflate(context, layoutResId(), this);

        mSelectableTop = findViewById(R.id.selectable_top);
        // This id is read from the pro package's R class rather than this module's R.
        mSlidingContainer = findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        // The toggle is taken from the header item rather than looked up in the layout, so it is
        // whatever compound button that item exposes.
        mToggleButton = mSelectableTop.getCompoundButton();

        mSeekBar = findViewById(R.id.seek_bar);
        mLeftText = findViewById(R.id.textLeft);
        mLeftText.setTextAppearance(context, getTextAppearanceSmall());
        mRightText = findViewById(R.id.textRight);
        mRightText.setTextAppearance(context, getTextAppearanceSmall());
    }

    /**
     * Subclasses return the layout that init inflates; it is called from init, before any
     * subclass-specific setup in this class.
     */
    public abstract int layoutResId();

    /**
     * The show flag picks the direction and the animate flag picks how it happens. For example,
     * show true with animate false sets the container to VISIBLE at once. Show false with animate
     * true runs a collapsing ExpandCollapseAnimation on this row.
     */
    public void setSliderMode(boolean show, boolean animate, boolean isWhite) {
        if (show) {
            if (animate) {
                // The animation is started on this row but targets mSlidingContainer; true expands
                // it and false collapses it.
                startAnimation(new ExpandCollapseAnimation(mSlidingContainer, true));
            } else {
                mSlidingContainer.setVisibility(VISIBLE);
            }
        } else {
            if (animate) {
                startAnimation(new ExpandCollapseAnimation(mSlidingContainer, false));
            } else {
                mSlidingContainer.setVisibility(GONE);
            }
        }
    }

    public SelectableTextListItemView getSelectableTop() {
        return mSelectableTop;
    }

    public void setListeners(EventListener listener) {
        // The same object is stored and registered on both children, so it must handle seek bar
        // callbacks as well as header state changes.
        mListener = listener;
        mSeekBar.setOnSeekBarChangeListener(listener);
        mSelectableTop.setOnButtonChangedListener(listener);
    }

    @Override
    public void setItemTitle(CharSequence title) {
        super.setItemTitle(title);
        // Mirrors the title into the header item after the superclass keeps its copy.
        mSelectableTop.setTitle(title);
    }

    public void setLeftText(int resId) {
        mLeftText.setText(resId);
    }

    public void setRightText(int resId) {
        mRightText.setText(resId);
    }

    /**
     * Sets the header toggle through the header item rather than through mToggleButton.
     */
    public void setChecked(boolean state) {
        mSelectableTop.setChecked(state);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setRightIcon(int resId) {
        mSelectableTop.setRightIcon(resId);
    }

    public void setRightIconEnabled(boolean enabled) {
        // Maps straight onto the header's icon visibility.
        mSelectableTop.setRightIconVisible(enabled);
    }

    public void setIconColorRes(int resId) {
        mSelectableTop.setIconColorRes(resId);
    }

    public void setIconSize(int size) {
        mSelectableTop.setIconSize(size);
    }

    /**
     * Merges the two callback types so that setListeners can take a single object for both.
     */
    public interface EventListener extends SeekBar.OnSeekBarChangeListener, SelectableListItemView.OnStateChangedListener {}
}
