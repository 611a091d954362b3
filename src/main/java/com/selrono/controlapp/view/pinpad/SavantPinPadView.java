/*
 * Builds a pin pad by inflating a fixed layout into this vertical LinearLayout, then wiring one
 * code text holder and twelve button holders with values read from styled attributes into a
 * ParametersSet. The three-argument constructor fills mParameters before initialize inflates the
 * layout, and onFinishInflate then needs both the parameters and the inflated children to
 * configure each holder. Button clicks come back to onClick, which hands the clicked button's
 * ButtonModel to the registered PinPadClickListener. Entry, hint, error and hidden-state calls
 * from PinPadViewInterface are passed straight to the text holder.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selrono.controlapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pin Pad view: a
 * {@link com.selrono.controlapp.view.pinpad.PinPadTextViewHolder} and
 * {@link com.selrono.controlapp.view.pinpad.PinPadButtonHolder}s stacked in a vertical LinearLayout.
 */
public class SavantPinPadView extends LinearLayout implements View.OnClickListener,
        PinPadViewInterface {

    private PinPadTextViewHolder mPinCodeTextView;
    /**
     * Index matters: 0 to 9 hold the digit buttons, 10 the star (left special) button and 11 the
     * hash (right special) button, and setSpecialButtons and setSpecialButtonImageSize rely on
     * that layout.
     */
    private List<PinPadButtonHolder> mButtons;
    /**
     * Stays null until setClickListener is called; clicks arriving before then are dropped.
     */
    private PinPadClickListener mPinPadClickListener;
    /**
     * Filled once in the three-argument constructor and read afterwards by initialize and
     * onFinishInflate.
     */
    private ParametersSet mParameters;

    public SavantPinPadView(Context context) {
        this(context, null);
        // The framework calls onFinishInflate only after inflating this view from XML, so a view
        // built in code must call it here to look up its children and apply the parameters.
        onFinishInflate();
    }

    public SavantPinPadView(Context context, AttributeSet attrs) {
        // Uses the theme attribute SavantPinPadViewStyle as the default style when the caller
        // gives none.
        this(context, attrs, R.attr.SavantPinPadViewStyle);
    }

    public SavantPinPadView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Capacity of 12 matches the ten digits plus the two special buttons.
        mButtons = new ArrayList<>(12);

        // Each value is taken from attrs first, then from the style named by defaultStyle in the
        // theme, then from SavantPinPadViewDefaultStyle.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SavantPinPadView,
                defaultStyle, R.style.SavantPinPadViewDefaultStyle);

        mParameters = new ParametersSet();
        mParameters.fillWith(a);

        // fillWith has already read the values; the TypedArray must not be used after recycling.
        a.recycle();

        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children, which onFinishInflate then finds by
        // id.
        inflater.inflate(R.layout.pin_pad_view, this);

        setOrientation(LinearLayout.VERTICAL);

        int padding = mParameters.getElementsMargin();
        // The same elements margin is used as padding on all four sides of the pad.
        setPadding(padding, padding, padding, padding);

    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPinCodeTextView = findViewById(R.id.pin_pad_text_view_holder);
        mPinCodeTextView.onInflate();
        // Applies the initial hidden state with false as second argument, whereas the public
        // setPinCodeHidden passes true.
        mPinCodeTextView.setPinCodeHidden(mParameters.isHidePinCode(), false);

        mPinCodeTextView.setBackgroundColor(mParameters.getCodeBackgroundColor());
        mPinCodeTextView.setHeightAndMargin(mParameters.getCodeHeight(),
                mParameters.getElementsMargin());
        mPinCodeTextView.setTextAppearance(mParameters.getCodeTextAppearance());
        mPinCodeTextView.setHint(mParameters.getCodeHintId());

        mPinCodeTextView.setDotColor(mParameters.getCodeDotColor());
        mPinCodeTextView.setDotRadius(mParameters.getCodeDotRadius());
        mPinCodeTextView.setDotGap(mParameters.getCodeDotGap());

        mPinCodeTextView.setShakeAnimationBackgroundColor(
                mParameters.getCodeShakeAnimationBackgroundColor());

        // Adding at explicit indices in order keeps each digit button at the index equal to its
        // digit.
        mButtons.add(0, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_0));
        mButtons.add(1, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_1));
        mButtons.add(2, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_2));
        mButtons.add(3, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_3));
        mButtons.add(4, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_4));
        mButtons.add(5, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_5));
        mButtons.add(6, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_6));
        mButtons.add(7, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_7));
        mButtons.add(8, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_8));
        mButtons.add(9, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_9));

        mButtons.add(10, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_star));
        mButtons.add(11, (PinPadButtonHolder) findViewById(R.id.pint_pad_button_hash));

        // Runs before any ButtonModel is created in the loop below.
        ButtonModel.fillDefaults(mParameters);

        for (int i = 0; i < mButtons.size(); i++) {
            PinPadButtonHolder button = mButtons.get(i);

            button.onInflate();
            button.setOnClickListener(this);
            button.setMargin(mParameters.getElementsMargin());
            button.setBorderWidth(mParameters.getButtonBorderWidth());
            button.setBorderColor(mParameters.getButtonBorderColor());

            // Indices 10 and 11 get image models and the special image size; every other index
            // gets a text model.
            if (i == 10) {
                button.setButtonModel(new ButtonModel("*", R.drawable.ic_keypad_star_48));
                button.setImageViewSize(mParameters.getSpecialButtonImageSize());
            } else if (i == 11) {
                button.setButtonModel(new ButtonModel("#", R.drawable.ic_keypad_hash_48));
                button.setImageViewSize(mParameters.getSpecialButtonImageSize());
            } else {
                // The index becomes the digit string, e.g. i = 7 gives ButtonModel("7", "7").
                button.setButtonModel(new ButtonModel(""+i, ""+i));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (mPinPadClickListener != null) {
            // The cast holds because this listener is only registered on the PinPadButtonHolders
            // in mButtons.
            mPinPadClickListener.onPinPadButtonClick(((PinPadButtonHolder) view).getButtonModel());
        }
    }

    @Override
    public void clearEntry() {
        mPinCodeTextView.clearEntry();
    }

    @Override
    public void addToEntry(CharSequence text) {
        mPinCodeTextView.addToEntry(text);
    }

    @Override
    public void showError() {
        mPinCodeTextView.showError();
    }

    @Override
    public void setSpecialButtons(ButtonModel left, ButtonModel right) {
        // Replaces only the models of the star and hash buttons; their image size stays as set
        // until setSpecialButtonImageSize is called.
        mButtons.get(10).setButtonModel(left);
        mButtons.get(11).setButtonModel(right);
    }

    @Override
    public void setSpecialButtonImageSize(int size) {
        mButtons.get(10).setImageViewSize(size);
        mButtons.get(11).setImageViewSize(size);
    }

    @Override
    public void setPinCodeHidden(boolean hidden) {
        // Passes true, unlike the false used when the view is first set up.
        mPinCodeTextView.setPinCodeHidden(hidden, true);
    }

    @Override
    public void setHint(int stringId) {
        mPinCodeTextView.setHint(stringId);
    }

    @Override
    public void setHint(String hint) {
        mPinCodeTextView.setHint(hint);
    }

    @Override
    public void setClickListener(PinPadClickListener listener) {
        mPinPadClickListener = listener;
    }

    @Override
    public CharSequence getCurrentEntry() {
        return mPinCodeTextView.getCurrentEntry();
    }
}
