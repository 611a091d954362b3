/*
 * Number-entry pad built on a RelativeLayout: it inflates a layout holding a feedback text view
 * and thirteen buttons, styles the buttons from the fields that UIElementOld fills from the theme,
 * and sizes them in onMeasure so the grid splits into three columns and four rows. Once a listener
 * is attached through setViewTouchEventListener, each touch appends that button's text tag to the
 * feedback view and restarts a 2.5 second Handler timer that empties the view. Style setters
 * inherited from UIElementOld reach the buttons through onStyleUpdated.
 */
package com.selrono.uielements.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.savantelements.R;
import com.selrono.uielements.events.ViewTouchEvent;
import com.selrono.uielements.events.ViewTouchEventRunnable;
import com.selrono.uielements.events.ViewTouchEventWire;

import java.util.Arrays;
import java.util.List;

public abstract class SavantNumberPad extends UIElementOld {
    protected TextView mTextView;
    protected Button mButtonOne;
    protected Button mButtonTwo;
    protected Button mButtonThree;
    protected Button mButtonFour;
    protected Button mButtonFive;
    protected Button mButtonSix;
    protected Button mButtonSeven;
    protected Button mButtonEight;
    protected Button mButtonNine;
    protected Button mButtonTen;
    protected Button mButtonEleven;
    protected Button mButtonTwelve;
    protected Button mButtonClear;

    /**
     * The order of this list sets each button's tag index in bindButtons and its listener index;
     * position 0 is mButtonEleven, so that button enters "0", and positions 1 to 9 are buttons One
     * to Nine.
     */
    protected List<Button> mButtons;

    protected Handler handler;
    /**
     * Posted by every touch runnable, so the typed number disappears once no button has been
     * touched for the delay.
     */
    final Runnable clearTextRunnable = new Runnable() {
        @Override
        public void run() {
            mTextView.setText("");
        }
    };

    public SavantNumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, so all view fields stay null; onMeasure
        // checks the same flag before it uses them.
        if (isInEditMode()) {
            //For the UI editor to display correctly
            return;
        }

        // Bound to the Looper of the thread that runs the constructor; clearTextRunnable is posted
        // and removed on this handler.
        handler = new Handler();

        //Inflate main content
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.savant_numberpad_grid, this, true);

        mTextView = findViewById(R.id.textViewNumberEntry);
        mTextView.setTypeface(Fonts.ROBOTO_LIGHT);

        mButtonClear = findViewById(R.id.buttonClear);
        mButtonOne = findViewById(R.id.buttonOne);
        mButtonTwo = findViewById(R.id.buttonTwo);
        mButtonThree = findViewById(R.id.buttonThree);

        mButtonFour = findViewById(R.id.buttonFour);
        mButtonFive = findViewById(R.id.buttonFive);
        mButtonSix = findViewById(R.id.buttonSix);

        mButtonSeven = findViewById(R.id.buttonSeven);
        mButtonEight = findViewById(R.id.buttonEight);
        mButtonNine = findViewById(R.id.buttonNine);

        mButtonTen = findViewById(R.id.buttonTen);
        mButtonEleven = findViewById(R.id.buttonEleven);
        mButtonTwelve = findViewById(R.id.buttonTwelve);

        // Thirteen entries; bindButtons loops over exactly 13 indices, so adding a button here
        // means changing that bound too.
        mButtons = Arrays.asList(mButtonEleven, mButtonOne, mButtonTwo, mButtonThree, mButtonFour, mButtonFive,
                mButtonSix, mButtonSeven, mButtonEight, mButtonNine, mButtonTen, mButtonClear, mButtonTwelve);

        //get defaults from theme, if necessary
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SavantNumberPad, 0, 0);
        // The two literals are used only when the attribute is absent from the XML or theme.
        int feedbackTextColor = a.getInt(R.styleable.SavantNumberPad_number_pad_feedback_text_color, 0xffffa500);
        int feedbackBackgroundColor = a.getInt(R.styleable.SavantNumberPad_number_pad_feedback_background_color, 0xffcccccc);
        a.recycle();

        // Must run after mButtons is built; mButtonSelector, mButtonTextColorStateList and
        // mButtonTypeface were already set by the UIElementOld constructor.
        bindButtons();

        //Set default background color, if necessary
        if(getBackground() == null){
            // Applied only when the XML gave this view no background.
            setBackgroundColor(Color.parseColor("#383838"));
        }

        setFeedbackTextColor(feedbackTextColor);
        setFeedbackBackgroundColor(feedbackBackgroundColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View layout = findViewById(R.id.glNumberPad);
        View feedback = findViewById(R.id.loNumberPadFeedback);

        // Children must be measured first so the getMeasured* calls below return sizes for this
        // pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        // The height left for keys excludes the feedback area, e.g. a grid 500 px tall with no
        // padding and a 100 px feedback view leaves 400 px, so each of the four rows gets 100 px.
        int measuredHeight = layout.getMeasuredHeight() - (layout.getPaddingTop() + layout.getPaddingBottom()) -
                (feedback.getMeasuredHeight() + feedback.getPaddingTop() + feedback.getPaddingBottom());

        fillGrid(measuredWidth, measuredHeight);
        // Measures again so the cell sizes set by fillGrid are part of this view's own
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void bindButtons() {
        for (int i = 0; i < 13; i++) {
            Button button = mButtons.get(i);

            if (button != mButtonClear) {
                // The tag is the list index as text, e.g. mButtonEleven at index 0 gets "0" and
                // mButtonNine gets "9"; the Clear button is skipped for tags and styling here.
                button.setTag(R.integer.text_tag, String.valueOf(i));

                button.setBackgroundResource(mButtonSelector);
                button.setTextColor(mButtonTextColorStateList);
                button.setTypeface(mButtonTypeface);

            }
        }
        // These three tags are emptied afterward, so their touches append nothing and only restart
        // the clear timer.
        mButtonTen.setTag(R.integer.text_tag, "");
        mButtonTwelve.setTag(R.integer.text_tag, "");
        mButtonClear.setTag(R.integer.text_tag, "");
    }

    public void setFeedbackTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setFeedbackBackgroundColor(int color) {
        mTextView.setBackgroundColor(color);
    }

    public void setViewTouchEventListener(ViewTouchEvent eventListener) {
        for (int i = 0; i < mButtons.size(); i++) {
            // Each button gets its position in mButtons as its index, e.g. 0 for mButtonEleven and
            // 11 for mButtonClear.
            ViewTouchEventWire.enableViewTouchEvent(mButtons.get(i), eventListener, i,
                    new ViewTouchEventRunnable(mButtons.get(i)) {
                        @Override
                        public void run() {
                            handler.removeCallbacks(clearTextRunnable);
                            // Removing the pending clear before reposting means the text is
                            // emptied 2500 ms after the latest touch, not the first.
                            handler.postDelayed(clearTextRunnable, 2500);
                            String currentText = mTextView.getText().toString();
                            // Reads the tag set in bindButtons; a button without that tag would
                            // make toString throw here.
                            String buttonText = getTouchedView().getTag(R.integer.text_tag).toString();
                            String newText = currentText + buttonText;

                            mTextView.setText(newText);
                        }
                    }, null);
        }
    }

    @Override
    protected void onStyleUpdated(int styleId) {

        // Unlike bindButtons this also styles the Clear button; style IDs 4 and 5 match no case
        // and change nothing.
        for (Button button : mButtons) {
            switch (styleId) {
                case STYLE_ID_BUTTON_SELECTOR:
                    button.setBackgroundResource(mButtonSelector);
                    break;
                case STYLE_ID_BUTTON_TEXT_COLOR_STATE_LIST:
                    button.setTextColor(mButtonTextColorStateList);
                    break;
                case STYLE_ID_BUTTON_TYPEFACE:
                    button.setTypeface(mButtonTypeface);
                    break;
            }
        }
    }

    private void fillGrid(int measuredWidth, int measuredHeight) {
        GridLayout gridLayout = findViewById(R.id.glNumberPad);

        // Integer division drops leftover pixels, e.g. 302 px wide gives 100 px columns and 2 px
        // unused.
        int widthEachElement = measuredWidth / 3;
        int heightEachElement = measuredHeight / 4;

        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            // Every child of the grid must be a Button; any other view type makes this cast throw.
            Button button = (Button) gridLayout.getChildAt(i);

            RelativeLayout.LayoutParams sizeLayout = new RelativeLayout.LayoutParams(widthEachElement, heightEachElement);
            // Only the width and height of the RelativeLayout params carry over into the grid
            // params.
            GridLayout.LayoutParams buttonLayout = new GridLayout.LayoutParams(sizeLayout);

            if(button != null){
                button.setLayoutParams(buttonLayout);
            }
        }

        gridLayout.setVisibility(View.VISIBLE);
    }
}
