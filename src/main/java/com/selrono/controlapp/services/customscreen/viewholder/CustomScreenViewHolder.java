/*
 * Gives every custom screen holder its shared wiring between views and models. For a button, bind
 * sets its text and timing, sends press, release and hold requests to the model, and creates a
 * latcher for the button's slot. Presses feed the latcher a UI value, the model's toggle stream
 * feeds it state values, and its update listener repaints the button through updateUI. Labels show
 * static text, then follow the model's dynamic text stream. Unbind stops those streams and resets
 * the latchers.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrono.controlapp.services.customscreen.CustomScreenItem;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.data.DiscreteValueLatcher;
import com.selrono.uielements.views.controls.SavantButton;
import com.selrono.uielements.views.controls.SavantEventListener;

import io.reactivex.observers.ResourceObserver;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.customscreens.ButtonModel;
import savant.savantmvp.model.customscreens.LabelModel;
import savant.savantmvp.model.injectables.UtilsModel;

/**
 *  The Base CustomScreenViewHolder class
 */
public abstract class CustomScreenViewHolder extends ClickHolder {
    
    /**
     * Slot numbers that select a latcher field. Any other value binds the button without a
     * latcher, so presses still send requests but never repaint it.
     */
    static final int BUTTON_1 = 1;
    static final int BUTTON_2 = 2;

    private static final int PRESS_TIME = 200;

    /**
     * One latcher per slot, replaced on each bind of that slot and only reset on unbind.
     */
    private DiscreteValueLatcher<ToggleUIState> button1Latcher;
    private DiscreteValueLatcher<ToggleUIState> button2Latcher;

    public CustomScreenViewHolder(View itemView) {
        super(itemView);
        // Fills the annotated view fields of the concrete subclass before that subclass's own
        // field initializers run, so those fields must not be given initial values or they would
        // overwrite the bound views.
        ButterKnife.bind(this, itemView);
    }

    /**
     * A null buttonModel does nothing, leaving the view's earlier text and listener. The injected
     * UtilsModel only supplies the timers and schedulers the latcher needs.
     */
    protected void bindButtonModel(SavantButton savantButton, ButtonModel buttonModel, int buttonType) {
        if (buttonModel != null) {
            UtilsModel utilsModel = new UtilsModel();
            SavantMVP.getMVPComponent().inject(utilsModel);

            switch (buttonType) {

                case BUTTON_1:
                    button1Latcher = new DiscreteValueLatcher<>(utilsModel.timers, utilsModel.schedulers, new ToggleUIState(buttonModel.getToggleState(), buttonModel.getToggleState()));
                    button1Latcher.setUpdateListener((state, value) -> updateUI(savantButton, buttonModel, state, value));
                    break;

                case BUTTON_2:
                    button2Latcher = new DiscreteValueLatcher<>(utilsModel.timers, utilsModel.schedulers, new ToggleUIState(buttonModel.getToggleState(), buttonModel.getToggleState()));
                    button2Latcher.setUpdateListener((state, value) -> updateUI(savantButton, buttonModel, state, value));
                    break;

                default:
                    break;
            }

            savantButton.setText(buttonModel.getButtonText());
            savantButton.setEventListener(new SavantEventListener() {
                @Override
                public void onPress(View view) {
                    // The current toggle state goes out with the press, and its inverse becomes
                    // the pending UI value. For example, a model reporting true sends true and
                    // sets ToggleUIState(true, false).
                    final boolean isToggle = buttonModel.getToggleState();
                    buttonModel.sendPressRequest(isToggle);
                    final boolean newState = !isToggle;

                    switch (buttonType) {

                        case BUTTON_1:
                            button1Latcher.setUIValue(new ToggleUIState(isToggle, newState));
                            break;

                        case BUTTON_2:
                            button2Latcher.setUIValue(new ToggleUIState(isToggle, newState));
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onRelease(View view) {
                    buttonModel.sendReleaseRequest(buttonModel.getToggleState());
                }

                @Override
                public void onHold(View view) {
                    buttonModel.sendHoldRequest(buttonModel.getToggleState());
                }
            });
            savantButton.setPressTime(PRESS_TIME);
            savantButton.setRepeatInterval(buttonModel.getHoldRepeatInterval());
            savantButton.setHoldTime(buttonModel.getHoldDelay());
            savantButton.setSendReleaseAfterHold(buttonModel.sendReleaseAfterHold());

            // Each toggle value becomes the latcher's state value, paired with the toggle state
            // read at that moment. The slot field is read on each emission rather than captured,
            // so the value reaches whichever latcher that slot holds at the time.
            buttonModel.startObservingToggleValue(new ResourceObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    switch (buttonType) {

                        case BUTTON_1:
                            button1Latcher.setStateValue(new ToggleUIState(buttonModel.getToggleState(), aBoolean));
                            break;

                        case BUTTON_2:
                            button2Latcher.setStateValue(new ToggleUIState(buttonModel.getToggleState(), aBoolean));
                            break;


                        default:
                            break;
                    }
                }

                @Override
                public void onComplete() { }

                @Override
                public void onError(Throwable e) { }
            });
        }
    }

    /**
     * Needs the same model and slot as the matching bind. A null model still resets that slot's
     * latcher, though no stream is stopped.
     */
    protected void unbindButtonModel(ButtonModel buttonModel, int buttonType) {
        if (buttonModel != null) {
            buttonModel.stopObservingToggleValue();
        }

        // A latcher only exists once a non-null model has been bound
        switch (buttonType) {

            case BUTTON_1:
                if (button1Latcher != null) {
                    button1Latcher.resetLatcher();
                }
                break;

            case BUTTON_2:
                if (button2Latcher != null) {
                    button2Latcher.resetLatcher();
                }
                break;


            default:
                break;
        }

    }

    /**
     * The static text shows first, and each dynamic text emission then replaces it; a null model
     * leaves the view untouched.
     */
    protected void bindLabelModel(TextView textView, LabelModel labelModel) {
        if (labelModel != null) {
            textView.setText(labelModel.getLabelText());
            textView.setSelected(true);

            labelModel.startObservingDynamicText(new ResourceObserver<String>() {
                @Override public void onNext(String s) {
                    textView.setText(s);
                }

                @Override
                public void onComplete() { }

                @Override
                public void onError(Throwable e) { }
            });
        }
    }

    protected void unbindLabelModel(LabelModel labelModel) {
        if (labelModel != null) {
            labelModel.stopObservingDynamicText();
        }
    }

    /**
     * The boolean picks the text, toggled for true and normal for false, while selection always
     * follows toggleUIState.uiValue. For example, with true and a state whose uiValue is false,
     * the button shows the toggled text but is not selected. A null state leaves selection as it
     * was.
     */
    private void updateUI(SavantButton savantButton, ButtonModel buttonModel, ToggleUIState toggleUIState, boolean uiValue) {
        if (uiValue) {
            savantButton.setText(buttonModel.getToggledButtonText());
            if (toggleUIState != null) {
                savantButton.setSelected(toggleUIState.uiValue);
            }
        } else {
            savantButton.setText(buttonModel.getButtonText());
            if (toggleUIState != null) {
                savantButton.setSelected(toggleUIState.uiValue);
            }
        }
    }

    /**
     * Callers should pass unbind the same item that was given to bind, since unbind reaches the
     * models to stop through that item.
     */
    public abstract void bind(CustomScreenItem item);
    public abstract void unbind(CustomScreenItem item);

    /**
     * Pairs the toggle state read when the object was made with the value to show; updateUI reads
     * only uiValue.
     */
    private class ToggleUIState {
        private boolean isToggleCommand;
        private boolean uiValue;

        ToggleUIState(boolean isToggleCommand, boolean uiValue) {
            this.isToggleCommand = isToggleCommand;
            this.uiValue = uiValue;
        }
    }

}
