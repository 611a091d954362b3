/*
 * Extends the discrete latcher for controls the user holds and moves, such as sliders.
 * startInteraction suppresses state updates and starts a repeating send of the current UI value.
 * During an interaction setUIValue only updates and notifies. stopInteraction ends the repeat,
 * sends the final value and schedules the usual restore to the state value.
 */
package com.selrono.elements.data;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;

/**
 * A control latcher that allows the caller to signal the start of a continuous set of variables, like with
 * a slider or joystick. Sending values can also be delayed slightly to avoid overwhelming the talker.
 * @param <T> The type of value you are latching
 */
@SuppressWarnings("unused")
public class ContinuousValueLatcher<T> extends DiscreteValueLatcher<T> {

    private Disposable repeatSendDisposable;

    /**
     * Both delays are read only when startInteraction creates the interval timer, so changing the
     * interval mid-interaction takes effect at the next interaction.
     */
    private int repeatInterval = 500;
    private int repeatStartDelay = 350;
    private boolean isInteracting;
    private boolean delayReleaseSend = false;

    public ContinuousValueLatcher(Timers timers, AsyncSchedulers schedulers) {
        this(timers, schedulers, null);
    }

    public ContinuousValueLatcher(Timers timers, AsyncSchedulers schedulers, T initialValue) {
        super(timers, schedulers, initialValue);
    }

    public void setContinuousSendInterval(int interval) {
        repeatInterval = interval;
    }

    public void setDelayReleaseSend(boolean delayReleaseSend) {
        this.delayReleaseSend = delayReleaseSend;
    }

    /**
     * Calls while already interacting do nothing; pending send and restore timers are cancelled so
     * a restore cannot overwrite the value being moved, and without a sender no repeat timer is
     * created.
     */
    public void startInteraction() {
        if (!isInteracting) {
            suppressUpdates = true;
            isInteracting = true;
            stopPendingActions();
            if (sender != null) {
                repeatSendDisposable = timers.interval(repeatStartDelay, repeatInterval)
                        .observeOn(schedulers.mainThread())
                        .subscribe(repeatSendAction);
            }
        }
    }

    private Consumer<Long> repeatSendAction = (param) -> {
        if (sender != null && uiValue != null) {
            sender.onSendValue(uiValue);
        }
    };

    public void stopInteraction() {
        if (isInteracting) {
            isInteracting = false;
            stopPendingActions();
            // The restore timer gets backoffDelay, 2000 by default, so the UI falls back to
            // stateValue that long after release unless the user changes it again.
            restoreDisposable = timers.timer(backoffDelay)
                    .observeOn(schedulers.mainThread())
                    .subscribe(restoreAction);
            uiValueUpdateNotifier.onNext(new UIValueUpdate<>(uiValue, true));
            if (listener != null) listener.onValueUpdate(uiValue, true);
            if (sender != null && uiValue != null) {
                // The delayed send reads uiValue when its 500 ms timer fires, so a setUIValue in
                // between changes what is sent.
                if (delayReleaseSend) {
                    timers.timer(500)
                            .observeOn(schedulers.mainThread())
                            .subscribe((param) -> {
                                sender.onSendValue(uiValue);
                            });
                } else {
                    sender.onSendValue(uiValue);
                }
            }
        }
    }

    /**
     * During an interaction no send or restore timer is set; the repeat timer picks the new value
     * up on its next tick.
     */
    public void setUIValue(T newValue) {
        if (isInteracting) {
            //Update the UI without waiting for back off, but don't actually send a value to the receiver.
            uiValue = newValue;
            uiValueUpdateNotifier.onNext(new UIValueUpdate<>(uiValue, true));
            if (listener != null) listener.onValueUpdate(uiValue, true);
        } else {
            super.setUIValue(newValue);
        }
    }

    @Override
    protected void stopPendingActions() {
        super.stopPendingActions();
        if (repeatSendDisposable != null) repeatSendDisposable.dispose();
    }

    /**
     * Unlike stopInteraction, this ends an interaction without sending or notifying.
     */
    public void resetLatcher() {
        super.resetLatcher();
        stopPendingActions();
        isInteracting = false;
    }
}
