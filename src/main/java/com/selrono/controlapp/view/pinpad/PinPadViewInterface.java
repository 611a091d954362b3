package com.selrono.controlapp.view.pinpad;

/**
 * Contract for a pin pad: one entry field plus buttons whose clicks go to a single
 * PinPadClickListener. SavantPinPadView implements it by passing entry calls to its
 * PinPadTextViewHolder and special-button calls to list slots 10 and 11.
 */
public interface PinPadViewInterface {

    /**
     * Clears the textView entry
     */
    void clearEntry();

    /**
     * Adds a text to the textView
     *
     * @param text The text to add
     */
    void addToEntry(CharSequence text);

    /**
     * Gets the current entry
     *
     * @return The entry
     */
    CharSequence getCurrentEntry();

    /**
     * Shows an error in the entry textView
     */
    void showError();

    /**
     * Sets the special buttons (left and right) parameters
     *
     * @param left The left button
     * @param right The right button
     */
    void setSpecialButtons(ButtonModel left, ButtonModel right);

    /**
     * Sets the image size of the special buttons (left and right)
     *
     * @param size The size
     */
    void setSpecialButtonImageSize(int size);

    /**
     * Specifies if the code is hidden in the {@link PinPadTextViewHolder}.
     *
     * @param hidden True if hidden, false otherwise
     */
    void setPinCodeHidden(boolean hidden);

    /**
     * Sets the hint in the pinCodeTextView
     *
     * @param stringId The resource for the hint
     */
    void setHint(int stringId);

    /**
     * Sets the hint in the pinCodeTextView
     *
     * @param hint The hint to be displayed
     */
    void setHint(String hint);

    /**
     * Bind a click listener for click events on the Pin Pad
     *
     * @param listener The listener
     */
    void setClickListener(PinPadClickListener listener);
}
