package com.selrono.controlapp.view.pinpad;

/**
 * Interface for handling PinPadButton's one tap click.
 */
public interface PinPadClickListener {

    /**
     * Called when pin pad button single tap is detected.
     *
     * @param buttonModel Model of the clicked single tap button.
     */
    void onPinPadButtonClick(ButtonModel buttonModel);
}
