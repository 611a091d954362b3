/*
 * Builds a row by inflating a layout that holds a selectable header (a title plus a compound
 * switch) and a group of four toggle buttons that behave as a single-choice set. Clicks on the
 * header switch and on the four buttons all go to onClick, which keeps at most one button checked
 * and forwards events to the one EventListener set by setListener. The group's change listener
 * copies the group's checked id onto each toggle's checked state. setSliderMode shows or hides the
 * whole button group, either with an animation or at once. init must finish before any setter is
 * called, since the setters use the views it finds.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

public class SceneFanRadioGroupListItemView extends ListViewItem implements View.OnClickListener {
	
	/**
	 * onButtonStateChanged, inherited from the selectable item's listener, reports the header
	 * switch. onButtonPressed reports which of the four buttons was clicked, as one of the BUTTON
	 * constants.
	 */
	public interface EventListener extends SelectableListItemView.OnStateChangedListener {
        void onButtonPressed(SceneFanRadioGroupListItemView view, int button);
    }

    /**
     * The four constants are positions from start to end, mapped to btn1 through btn4 in that
     * order by getButton, setOnOffText and onClick.
     */
    public static final int BUTTON_LEFT = 0;

    public static final int BUTTON_LEFT_CENTER = 1;

    public static final int BUTTON_RIGHT_CENTER = 2;

    public static final int BUTTON_RIGHT = 3;

    private EventListener mListener;

    private SelectableTextListItemView mSelectableTop;

    private RadioGroup mButtonGroup;

    private SavantFontTextView mTitle;

    private ToggleButton mLeftButton;

    private ToggleButton mLeftCenterButton;

    private ToggleButton mRightCenterButton;

    private ToggleButton mRightButton;

    private CompoundButton mToggleButton;

    /**
     * Set to true in init and never changed here, so a clicked button is always checked
     * afterwards.
     */
    private boolean toggleable;

    public SceneFanRadioGroupListItemView(Context context) {
        super(context);
    }

    public SceneFanRadioGroupListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneFanRadioGroupListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {


        // RadioGroup.inflate is the static View.inflate; passing this as the root attaches the
        // layout's children directly to this row.
        RadioGroup.inflate(context, R.layout.listview_item_scene_expandable_radiogroup, this);
        toggleable = true;

        // Assign to the different boolean buttons/
        mSelectableTop = findViewById(R.id.selectable_top);
        mButtonGroup = findViewById(R.id.button_group);

        mToggleButton = mSelectableTop.getCompoundButton();
        mToggleButton.setOnClickListener(this);
        // The switch's id is replaced with android.R.id.toggle so onClick can recognize it; after
        // this, looking the switch up by its layout id no longer finds it.
        mToggleButton.setId(android.R.id.toggle);

        // Set the title of the entire view
        mTitle = mSelectableTop.findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mTitle.setTextAppearance(context, getTextAppearance());
        mTitle.setText(getItemTitle());

        // Assign the boolean buttons and set their click listener and typeface.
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

        // ToggleButtons are not RadioButtons, so the group does not check them itself. This
        // listener sets each child's checked state from the group's checked id, and it requires
        // every child of the group to be a ToggleButton, or the cast fails.
        mButtonGroup.setOnCheckedChangeListener ( new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    ToggleButton view = (ToggleButton) group.getChildAt(i);
                    // After clearCheck the checked id is -1, so every toggle is unchecked; after
                    // check(btn3) only the view with id btn3 is checked.
                    view.setChecked(view.getId() == checkedId);
                }
            }
        });

    }

    public void setRightIcon(int resId) {
        mSelectableTop.setRightIcon(resId);
    }

    public void setIconColorRes(int colorRes){
        mSelectableTop.setIconColorRes(colorRes);
    }

    public void setListener(EventListener pListener) {
        mListener = pListener;
    }

    /**
     * Hides the two centre buttons, leaving BUTTON_LEFT and BUTTON_RIGHT; nothing in this class
     * shows them again.
     */
    public void setTwoButtonView() {
        mLeftCenterButton.setVisibility(View.GONE);
        mRightCenterButton.setVisibility(View.GONE);
    }

    /**
     * Returns null for any value outside BUTTON_LEFT to BUTTON_RIGHT, and
     * setOptionCheckedFromNumber relies on that.
     */
    public ToggleButton getButton(int buttonType) {

        ToggleButton button = null;
        switch (buttonType) {
            case BUTTON_LEFT: {
                button = mLeftButton;
                break;
            }
            case BUTTON_LEFT_CENTER: {
                button = mLeftCenterButton;
                break;
            }
            case BUTTON_RIGHT_CENTER: {
                button = mRightCenterButton;
                break;
            }

            case BUTTON_RIGHT: {
                button = mRightButton;
                break;
            }
        }

        return button;
    }

    /**
     * Dynamically set the text on/off text for the slider buttons
     *
     * @param buttonType identify which button
     * @param offText to set as the off state text
     * @param onText to set as the on state text
     */
    public void setOnOffText(int buttonType, String offText, String onText) {

        // A buttonType outside the four constants is ignored without error.
        switch(buttonType) {
            case BUTTON_LEFT: {
                mLeftButton.setTextOn(onText);
                mLeftButton.setTextOff(offText);
                break;
            }
            case BUTTON_LEFT_CENTER: {
                mLeftCenterButton.setTextOn(onText);
                mLeftCenterButton.setTextOff(offText);
                break;
            }
            case BUTTON_RIGHT_CENTER: {
                mRightCenterButton.setTextOn(onText);
                mRightCenterButton.setTextOff(offText);
                break;
            }

            case BUTTON_RIGHT: {
                mRightButton.setTextOn(onText);
                mRightButton.setTextOff(offText);
                break;
            }
        }

    }

    @Override
    public void setItemTitle(CharSequence pTitle) {
        mTitle.setText(pTitle);
    }

    @Override
    public void onClick(View pView) {
        switch(pView.getId()) {
            case android.R.id.toggle: {
                if (mListener != null) {
                    mListener.onButtonStateChanged(mToggleButton, mToggleButton.isChecked());
                }
                break;
            }

            case R.id.btn1: {
                // Clicking a toggle flips its own state, and RadioGroup.check does nothing when
                // the id is already checked; clearing first makes the check below always fire the
                // change listener, so a clicked button ends up checked even when it was checked
                // before.
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(pView.getId());
                }
                if (mListener != null) {
                    mListener.onButtonPressed(this, BUTTON_LEFT);
                }
                break;
            }

            case R.id.btn2: {
                    mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(pView.getId());
                }
                if (mListener != null) {
                    mListener.onButtonPressed(this, BUTTON_LEFT_CENTER);
                }
                break;
            }

            case R.id.btn3: {
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(pView.getId());
                }
                if (mListener != null) {
                    mListener.onButtonPressed(this, BUTTON_RIGHT_CENTER);
                }
                break;
            }

            case R.id.btn4: {
                mButtonGroup.clearCheck();
                if (toggleable) {
                    mButtonGroup.check(pView.getId());
                }
                if (mListener != null) {
                    mListener.onButtonPressed(this, BUTTON_RIGHT);
                }
                break;
            }

            // Forwards a click from a compound button with id button1 as a state change carrying
            // that button's current checked state.
            case R.id.button1: {
                if (mListener != null) {
                    CompoundButton compoundButton = (CompoundButton) pView;
                    mListener.onButtonStateChanged(compoundButton, compoundButton.isChecked());
                }
                break;
            }
        }
    }

    /**
     * mode true shows the button group and false hides it; with animate the
     * ExpandCollapseAnimation is started on this row for the group, otherwise the visibility
     * changes at once.
     */
    public void setSliderMode(boolean mode, boolean animate) {
        if (animate) {
            startAnimation(new ExpandCollapseAnimation(mButtonGroup, mode));
        }
        else {
            mButtonGroup.setVisibility(mode ? VISIBLE : GONE);
        }
    }

    /**
     * An index of -1 leaves the current selection as it is. An index outside the four constants,
     * for example 5, clears every button and checks none, because getButton returns null.
     */
    public void setOptionCheckedFromNumber(int index) {
        if (mButtonGroup != null) {
            if (index != -1) {
                mButtonGroup.clearCheck();
                // We will try to lookup the current checked button by id.  We must make
                // sure the range is between BUTTON_LEFT -> BUTTON_RIGHT.
                ToggleButton button = getButton(index);
                if (button != null) {
                    mButtonGroup.check(button.getId());
                }
            }
        }
    }

    /**
     * Takes a view id, not a BUTTON index, and passes it straight to the group.
     */
    public void setOptionChecked(int id) {
        if (mButtonGroup != null) {
            mButtonGroup.clearCheck();
            mButtonGroup.check(id);
        }
    }
    
    public void setChecked(boolean activated) {
        mSelectableTop.setChecked(activated);
    }

    /**
     * Makes the header switch unclickable and blocks focus for every descendant, the four buttons
     * included.
     */
    public void setCheckNotClickable() {
        mSelectableTop.setSwitchClickable(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}
