package com.selrono.controlapp.view.pinpad;

/**
 * Contains all the required information to setup PinPadButton.
 */

public class ButtonModel {

    /**
     * Any style field not given to a constructor takes the static defaults. A model built before
     * fillDefaults has run gets 0 for those.
     */
    private String mValue;
    private String mText;

    // Button style
    private int mBackgroundColor;
    private int mTextAppearance;
    private int mBorderColor;
    private int mBorderWidth;
    private int mImageId;

    /**
     * Shared by all instances. fillDefaults only affects models created after it runs, not
     * existing ones.
     */
    private static int sBackgroundColor;
    private static int sTextAppearance;
    private static int sBorderColor;
    private static int sBorderWidth;

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param text Text displayed on the button.
     * @param backgroundColor Background color of the button.
     * @param textColor Text appearance of the button.
     * @param borderWidth Width of the button's border.
     * @param borderColor Color of the button's border.
     */
    public ButtonModel(String value, String text, int backgroundColor, int textColor,
                       int borderWidth, int borderColor) {
        // The chained constructor copies the defaults first, then sets the border. The lines below
        // then override background and text appearance, so explicit values always win.
        this(value, text, borderWidth, borderColor);

        mBackgroundColor = backgroundColor;
        // textColor is stored as the text appearance style id, which PinPadButtonHolder passes to
        // setTextAppearance.
        mTextAppearance = textColor;
    }

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param id Id of the image that will be displayed on the button.
     * @param backgroundColor Background color of the button.
     * @param textColor Text appearance of the button.
     * @param borderWidth Width of the button's border.
     * @param borderColor Color of the button's border.
     */
    public ButtonModel(String value, int id, int backgroundColor, int textColor,
                       int borderWidth, int borderColor) {
        this(value, id, borderWidth, borderColor);

        mBackgroundColor = backgroundColor;
        mTextAppearance = textColor;
    }

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param text Text displayed on the button.
     * @param borderWidth Width of the button's border.
     * @param borderColor Color of the button's border.
     */
    public ButtonModel(String value, String text, int borderWidth, int borderColor) {
        this(value, text);
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param id Id of the image that will be displayed on the button.
     * @param borderWidth Width of the button's border.
     * @param borderColor Color of the button's border.
     */
    public ButtonModel(String value, int id, int borderWidth, int borderColor) {
        this(value, id);
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param id Id of the image that will be displayed on the button.
     */
    public ButtonModel(String value, int id) {
        // Defaults must be copied before anything else, so the values set by the chaining
        // constructors overwrite them rather than the reverse.
        initialize();

        mValue = value;
        mImageId = id;
    }

    /**
     * Creates basic ButtonModel.
     *
     * @param value Value of the button used as identificator.
     * @param text Text displayed on the button.
     */
    public ButtonModel(String value, String text) {
        initialize();

        mValue = value;
        // mImageId stays 0, which makes PinPadButtonHolder show this text instead of an image.
        mText = text;
    }

    public String getValue() {
        return mValue;
    }

    public int getImageId() {
        return mImageId;
    }

    public String getText() {
        return mText;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextAppearance() {
        return mTextAppearance;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Copies the parsed button style into the shared defaults. Call it before creating models that
     * rely on those defaults.
     */
    static void fillDefaults(ParametersSet parametersSet) {
        sBackgroundColor = parametersSet.getButtonBackgroundColor();
        sTextAppearance = parametersSet.getButtonTextAppearance();
        sBorderWidth = parametersSet.getButtonBorderWidth();
        sBorderColor = parametersSet.getButtonBorderColor();
    }

    private void initialize() {
        mBackgroundColor = sBackgroundColor;
        mTextAppearance = sTextAppearance;
        mBorderColor = sBorderColor;
        mBorderWidth = sBorderWidth;
    }
}
