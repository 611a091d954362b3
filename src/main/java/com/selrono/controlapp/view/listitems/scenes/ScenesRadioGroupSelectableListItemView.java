/*
 * A scene list row that pairs a selectable top row with a two-sided left or right toggle choice
 * held in a radio group, which can be slid in and out. Clicks on either side go through the radio
 * group, whose onCheckedChanged keeps exactly one side checked and reports BUTTON_LEFT or
 * BUTTON_RIGHT to the listener, while setCompoundButtonOn changes the side without reporting it.
 * One EventListener, set with setListeners, receives both the toggle events and the top row's
 * state changes.
 */
package com.selrono.controlapp.view.listitems.scenes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFont;

public class ScenesRadioGroupSelectableListItemView extends ListViewItem implements RadioGroup.OnCheckedChangeListener {

    public interface EventListener extends SelectableListItemView.OnStateChangedListener {
        void onButtonToggled(int buttonToggled);
    }

    private RadioGroup mRadioGroup;
    private ToggleButton mLeftButton, mRightButton;
    private SelectableTextListItemView mSelectableTop;
    /**
     * Public and may be null; each place that calls it checks for null first.
     */
    public EventListener mListener;

    /**
     * Values passed to onButtonToggled: BUTTON_LEFT for btnLeft and BUTTON_RIGHT for btnRight.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;

    public ScenesRadioGroupSelectableListItemView(Context context) {
        this(context, null);
    }

    public ScenesRadioGroupSelectableListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScenesRadioGroupSelectableListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_radio_selectable, this);

        mSelectableTop = findViewById(R.id.selectable_top);

        mLeftButton = findViewById(com.selrono.controlapp.pro.R.id.btnLeft);
        SavantFont.setTypeFaceFromType(mLeftButton, 6);

        mRightButton = findViewById(com.selrono.controlapp.pro.R.id.btnRight);
        SavantFont.setTypeFaceFromType(mRightButton, 6);

        mRadioGroup = findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its own state on click before this listener runs, so
                // setting it checked keeps a second tap on the chosen side from turning it off.
                mLeftButton.setChecked(true);
                // RadioGroup ignores check for the id that is already checked, so tapping the
                // selected side again sends no onButtonToggled; a new side reaches
                // onCheckedChanged.
                mRadioGroup.check(mLeftButton.getId());
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightButton.setChecked(true);
                mRadioGroup.check(mRightButton.getId());
            }
        });
    }


    /* RadioGroup.OnCheckedChangeListener callback */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both sides are set explicitly so that exactly one shows as checked, and ids other than
        // the two buttons are ignored. Example: checking btnRight unchecks btnLeft and sends
        // onButtonToggled(1).
        switch(checkedId) {
            case com.selrono.controlapp.pro.R.id.btnLeft:
                mRightButton.setChecked(false);
                mLeftButton.setChecked(true);

                if (mListener != null) {
                    mListener.onButtonToggled(BUTTON_LEFT);
                }
                break;
            case com.selrono.controlapp.pro.R.id.btnRight:
                mRightButton.setChecked(true);
                mLeftButton.setChecked(false);

                if (mListener != null) {
                    mListener.onButtonToggled(BUTTON_RIGHT);
                }
                break;
        }
    }

    public void setSliderMode(boolean slideDown, boolean animate) {
        // slideDown true reveals the radio group and false hides it; with animate the change runs
        // as an expand or collapse animation started on this row, and without it visibility
        // switches at once between VISIBLE and GONE.
        if (slideDown) {
            if (animate) {
                startAnimation(new ExpandCollapseAnimation(mRadioGroup, true));
            } else {
                mRadioGroup.setVisibility(VISIBLE);
            }
        } else {
            if (animate) {
                startAnimation(new ExpandCollapseAnimation(mRadioGroup, false));
            } else {
                mRadioGroup.setVisibility(GONE);
            }
        }
    }


    public void setListeners(final EventListener listener) {
        mListener = listener;
        // The same listener is also given to the top row, which works because EventListener
        // extends OnStateChangedListener.
        mSelectableTop.setOnButtonChangedListener(listener);
    }

    @Override
    public void setItemTitle(CharSequence title) {
        super.setItemTitle(title);
        // Stores the title in the base class and also shows it on the top row, which draws the
        // text for this item.
        mSelectableTop.setTitle(title);
    }

    public void setIconColorRes(int resId) {
        mSelectableTop.setIconColorRes(resId);
    }

    public void setRightIcon(int resId) {
        mSelectableTop.setRightIcon(resId);
    }

    public void setChecked(boolean checked) {
        mSelectableTop.setChecked(checked);
    }

    public void setLeftText(int resId) {
        mLeftButton.setText(resId);
    }

    public void setRightText(int resId) {
        mRightButton.setText(resId);
    }

    /**
     * isOn true selects the right side and false the left. onButtonToggled does not fire, but the
     * group's checked id is kept in step with the shown side.
     */
    public void setCompoundButtonOn(boolean isOn) {
        mLeftButton.setChecked(! isOn);
        mRightButton.setChecked(isOn);
        // The listener is detached only around check, so this change by code never reaches
        // onCheckedChanged; the buttons are set directly beforehand because that callback will not
        // set them.
        mRadioGroup.setOnCheckedChangeListener(null);
        mRadioGroup.check(isOn ? mRightButton.getId() : mLeftButton.getId());
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /** Set the child compound to be not clickable and remove the focusability for the children*/
    public void setCheckNotClickable() {
        mSelectableTop.setSwitchClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
