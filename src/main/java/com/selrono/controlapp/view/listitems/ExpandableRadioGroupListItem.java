/*
 * Builds a list row from a selectable header with a toggle, above a radio group of up to four
 * toggle buttons that can be expanded or collapsed. Taps on the buttons go through onClick, which
 * makes the tapped button the group's only checked one (unless toggleable is off) and reports its
 * position, 0 to 3, to the listener. A tap on the header toggle is reported as a state change
 * instead. The group's change listener copies the checked id onto every child's checked state, and
 * subclasses change only the inflated layout through layoutResID.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

public class ExpandableRadioGroupListItem extends ListViewItem implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Positions used by getButton, setOnOffText, setOptionGone and onButtonPressed, mapping in
     * order to btn1, btn2, btn3 and btn4.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_LEFT_CENTER = 1;
    public static final int BUTTON_RIGHT_CENTER = 2;
    public static final int BUTTON_RIGHT = 3;

    private SelectableTextListItemView mSelectableTop;
    private SavantFontTextView mTitle;
    private CompoundButton mToggleButton;
    private ToggleButton mLeftButton;
    private ToggleButton mLeftCenterButton;
    private ToggleButton mRightCenterButton;
    private ToggleButton mRightButton;
    private RadioGroup mButtonGroup;
    private EventListener listener;
    /**
     * When false, taps still reach the listener but leave no button checked.
     */
    private boolean toggleable;

    /**
     * Extends the header's state listener, so one listener receives both header toggle changes and
     * radio button presses.
     */
    public interface EventListener extends SelectableListItemView.OnStateChangedListener {
        void onButtonPressed(ExpandableRadioGroupListItem item, int buttonPos);
    }

    /**
     * Hides only btn3 (BUTTON_RIGHT_CENTER). The remaining buttons keep their original position
     * numbers.
     */
    public void setThreeButtonView() {
        mRightCenterButton.setVisibility(GONE);

    }

    /**
     * Turning it off clears any current check at once. Turning it on checks nothing until the next
     * tap.
     */
    public void setToggleable(boolean toggleable) {
        this.toggleable = toggleable;
        if (!toggleable) {
            mButtonGroup.clearCheck();
        }
    }

    public ExpandableRadioGroupListItem(Context context) {
        super(context);
    }

    public ExpandableRadioGroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRadioGroupListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates the layout that layoutResID returns, which a subclass may override. That layout
        // must hold every id looked up below.
        RelativeLayout.inflate(context, layoutResID(), this);
        toggleable = true;
        mSelectableTop = findViewById(R.id.selectable_top);
        mButtonGroup = findViewById(R.id.button_group);
        // The header's compound button gets the framework toggle id so that onClick can tell it
        // apart from the four radio buttons.
        mToggleButton = mSelectableTop.getCompoundButton();
        mToggleButton.setOnClickListener(this);
        mToggleButton.setId(android.R.id.toggle);
        mTitle = mSelectableTop.findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mTitle.setTextAppearance(context, getTextAppearance());
        mTitle.setText(getItemTitle());
        mLeftButton = findViewById(R.id.btn1);
        mLeftButton.setOnClickListener(this);
        SavantFont.setTypeFaceFromType(mLeftButton, 6);
        mLeftCenterButton = findViewById(R.id.btn2);
        mLeftCenterButton.setOnClickListener(this);
        SavantFont.setTypeFaceFromType(mLeftCenterButton, 6);
        mRightCenterButton = findViewById(R.id.btn3);
        mRightCenterButton.setOnClickListener(this);
        SavantFont.setTypeFaceFromType(mRightCenterButton, 6);
        mRightButton = findViewById(R.id.btn4);
        mRightButton.setOnClickListener(this);
        SavantFont.setTypeFaceFromType(mRightButton, 6);

        // RadioGroup's own checking acts on RadioButton children, so this walks every child and
        // checks only the one whose id matches. After clearCheck, checkedId is -1 and every child
        // is unchecked. Each child is cast to ToggleButton, so the group may hold only
        // ToggleButtons.
        mButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    ToggleButton view = (ToggleButton) group.getChildAt(i);
                    view.setChecked(view.getId() == checkedId);
                }
            }
        });
    }

    public void setRightIcon(int drawable) {
        mSelectableTop.setRightIcon(drawable);
    }

    public void setIconColorRes(int iconColor) {
        mSelectableTop.setIconColorRes(iconColor);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves only BUTTON_LEFT and BUTTON_RIGHT visible.
     */
    public void setTwoButtonView() {
        mLeftCenterButton.setVisibility(GONE);
        mRightCenterButton.setVisibility(GONE);
    }

    /**
     * Returns null for any position outside 0 to 3.
     */
    public ToggleButton getButton(int pos) {
        switch (pos) {
            case BUTTON_LEFT:
                return mLeftButton;
            case BUTTON_LEFT_CENTER:
                return mLeftCenterButton;
            case BUTTON_RIGHT_CENTER:
                return mRightCenterButton;
            case BUTTON_RIGHT:
                return mRightButton;
        }
        return null;
    }

    /**
     * ToggleButton shows onText while checked and offText otherwise. An unknown position changes
     * nothing.
     */
    public void setOnOffText(int pos, String offText, String onText) {
        switch (pos) {
            case BUTTON_LEFT:
                mLeftButton.setTextOn(onText);
                mLeftButton.setTextOff(offText);
                break;
            case BUTTON_LEFT_CENTER:
                mLeftCenterButton.setTextOn(onText);
                mLeftCenterButton.setTextOff(offText);
                break;
            case BUTTON_RIGHT_CENTER:
                mRightCenterButton.setTextOn(onText);
                mRightCenterButton.setTextOff(offText);
                break;
            case BUTTON_RIGHT:
                mRightButton.setTextOn(onText);
                mRightButton.setTextOff(offText);
                break;
        }
    }

    @Override
    public void setItemTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.toggle:
                if (listener != null) listener.onButtonStateChanged(mToggleButton, mToggleButton.isChecked());
                break;
            case R.id.btn1:
                // Clearing first matters because RadioGroup.check ignores the id that is already
                // checked. For example, tapping btn1 while it is checked turns it off by its own
                // toggle, clearCheck unchecks all buttons, check(btn1) turns it back on, and the
                // listener receives 0.
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(v.getId());
                }
                if (listener != null) listener.onButtonPressed(this, BUTTON_LEFT);
                break;
            case R.id.btn2:
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(v.getId());
                }
                if (listener != null) listener.onButtonPressed(this, BUTTON_LEFT_CENTER);
                break;
            case R.id.btn3:
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(v.getId());
                }
                if (listener != null) listener.onButtonPressed(this, BUTTON_RIGHT_CENTER);
                break;
            case R.id.btn4:
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(v.getId());
                }
                if (listener != null) listener.onButtonPressed(this, BUTTON_RIGHT);
                break;
            // A click from a view with id button1 is not one of the four positions and is
            // forwarded as a state change using that view's own checked state.
            case R.id.button1:
                if (listener != null) {
                    listener.onButtonStateChanged((CompoundButton) v, ((CompoundButton) v).isChecked());
                }
                break;
        }
    }

    /**
     * When animated, ExpandCollapseAnimation is built for the group and started on this row;
     * otherwise the group simply switches between VISIBLE and GONE. In both cases the header
     * toggle and the right icon are visible only while the row is collapsed.
     */
    public void setLayoutMode(boolean expanded, boolean animated) {
        if (animated) {
            Animation animation = new ExpandCollapseAnimation(mButtonGroup, expanded);
            startAnimation(animation);
        } else {
            mButtonGroup.setVisibility(expanded ? VISIBLE : GONE);
        }

        mToggleButton.setVisibility(expanded ? GONE : VISIBLE);
        setRightIconEnabled(!expanded);
    }

    /**
     * -1 means no selection and leaves the current check as it is. Any other value must be 0 to 3,
     * because getButton returns null otherwise.
     */
    public void setOptionCheckedFromNumber(int number) {
        if (mButtonGroup != null && number != -1) {
            mButtonGroup.clearCheck();
            mButtonGroup.check(getButton(number).getId());
        }
    }

    /**
     * Takes a view id, not a position. Clearing first means that re-checking the current id still
     * refreshes the buttons.
     */
    public void setOptionChecked(int id) {
        if (mButtonGroup != null) {
            mButtonGroup.clearCheck();
            mButtonGroup.check(id);
        }
    }

    public void clearCheck() {
        if (mButtonGroup != null) {
            mButtonGroup.clearCheck();
        }
    }

    /**
     * Hides one button by position, and unknown positions do nothing. The group's checked state is
     * left unchanged.
     */
    public void setOptionGone(int option) {
        if (mButtonGroup != null) {
            switch (option) {
                case BUTTON_LEFT:
                    mLeftButton.setVisibility(GONE);
                    break;
                case BUTTON_LEFT_CENTER:
                    mLeftCenterButton.setVisibility(GONE);
                    break;
                case BUTTON_RIGHT_CENTER:
                    mRightCenterButton.setVisibility(GONE);
                    break;
                case BUTTON_RIGHT:
                    mRightButton.setVisibility(GONE);
                    break;
            }
        }
    }

    public void setRightIconEnabled(boolean enabled) {
        mSelectableTop.setRightIconVisible(enabled);
    }

    public void setChecked(boolean checked) {
        mSelectableTop.setChecked(checked);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitle.setTextColor(getResources().getColor(titleTextColor));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Default layout. ClimateExpandableRadioGroupListItem overrides this to inflate its orange
     * variant.
     */
    public int layoutResID() {
        return R.layout.listview_item_expandable_radiogroup;
    }
}
