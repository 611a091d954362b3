/*
 * Keeps two values for a control: uiValue, which the user set and the UI shows, and stateValue,
 * the latest value from the state pipeline. setUIValue shows the user's value, suppresses state
 * updates, optionally schedules a send, and schedules restoreAction, which copies stateValue back
 * into uiValue. setStateValue takes effect at once only when no user change is pending. Each
 * change goes to the BehaviorSubject observers and the single ValueUpdateListener, tagged with
 * whether it came from the user.
 */
package com.selrono.elements.data;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;

/**
 * A control latcher that signals the start and end of a set of discrete values, similar to a switch.
 * Sending values can also be delayed slightly to avoid overwhelming the talker.
 * @param <T> The type of value you are latching
 */
public class DiscreteValueLatcher<T> {

    private static final String TAG = "DiscreteValueLatcher";

    public T uiValue;
    protected T stateValue;

    protected Disposable restoreDisposable, sendDisposable;

    protected int backoffDelay = 2000;
    protected int sendDelay = 0;

    protected ValueUpdateListener<T> listener;
    protected ValueSender<T> sender;

    /**
     * True from setUIValue until restoreAction runs or resetLatcher is called.
     */
    protected boolean suppressUpdates;

    protected Timers timers;
    protected AsyncSchedulers schedulers;

    private Observable<UIValueUpdate<T>> uiValueObs;
    protected BehaviorSubject<UIValueUpdate<T>> uiValueUpdateNotifier;

    public DiscreteValueLatcher(Timers timers, AsyncSchedulers schedulers) {
        this(timers, schedulers, null);
    }

    public DiscreteValueLatcher(Timers timers, AsyncSchedulers schedulers, T initialValue) {
        this.uiValue = initialValue;
        this.stateValue = initialValue;
        this.timers = timers;
        this.schedulers = schedulers;
        this.uiValueUpdateNotifier = BehaviorSubject.create();

        // A non-null initial value is prepended for each subscriber, who then also gets the
        // subject's latest update if any; with a null initial value subscribers wait for the first
        // update.
        if (initialValue != null) {
            this.uiValueObs = uiValueUpdateNotifier.startWith(new UIValueUpdate<>(initialValue, false));
        } else {
            this.uiValueObs = uiValueUpdateNotifier;
        }
    }

    public void setUpdateListener(ValueUpdateListener<T> listener) {
        this.listener = listener;
    }

    public void removeUpdateListener() {
        this.listener = null;
    }

    public void setValueSender(ValueSender<T> sender) {
        this.sender = sender;
    }

    public Observable<UIValueUpdate<T>> observeUIValue() {
        return uiValueObs;
    }

    public void setBackoffDelay(int delayMillis) {
        backoffDelay = delayMillis;
    }

    public void setSendDelay(int delayMillis) {
        sendDelay = delayMillis;
    }

    public void setStateValue(T newValue) {
        stateValue = newValue;

        // Example with default delays: after setUIValue(true) at 0 ms, state reports false at 500
        // ms and true at 800 ms; both are only stored, and when the 2000 ms restore timer fires
        // the UI shows true.
        if (!suppressUpdates) {
            try {
                restoreAction.accept(0L);
            } catch (Exception error) {
                Log.e(TAG, "Error accepting value from consumer", error);
            }
        }
    }

    public void setUIValue(T newValue) {
        uiValue = newValue;

        suppressUpdates = true;
        // Cancelling first makes each new user value restart the backoff rather than letting an
        // earlier timer restore mid-change.
        stopPendingActions();

        // Without a sender the value is only held for backoffDelay; with one, the send timer gets
        // sendDelay and the restore timer sendDelay + backoffDelay, so with defaults 0 and 2000
        // they get 0 and 2000.
        if (sender == null) {
            restoreDisposable = timers.timer(backoffDelay)
                    .observeOn(schedulers.mainThread())
                    .subscribe(restoreAction);
        } else {
            sendDisposable = timers.timer(sendDelay)
                    .observeOn(schedulers.mainThread())
                    .subscribe(sendAction);

            restoreDisposable = timers.timer(sendDelay + backoffDelay)
                    .observeOn(schedulers.mainThread())
                    .subscribe(restoreAction);
        }

        uiValueUpdateNotifier.onNext(new UIValueUpdate<>(uiValue, true));
        if (listener != null) listener.onValueUpdate(uiValue, true);
    }

    public T getValue() { return uiValue; }

    /**
     * Also reached directly from setStateValue when no user change is pending.
     */
    protected Consumer<Long> restoreAction = (param) -> {
        suppressUpdates = false;
        uiValue = stateValue;
        uiValueUpdateNotifier.onNext(new UIValueUpdate<>(uiValue, false));
        if (listener != null) listener.onValueUpdate(uiValue, false);
    };

    protected Consumer<Long> sendAction = (param) -> {
        // A null uiValue is never sent.
        if (sender != null && uiValue != null) {
            sender.onSendValue(uiValue);
        }
    };

    protected void stopPendingActions() {
        if (restoreDisposable != null) restoreDisposable.dispose();
        if (sendDisposable != null) sendDisposable.dispose();
    }

    /**
     * uiValue is left as is; the next setStateValue replaces it, since suppression is now off.
     */
    public void resetLatcher() {
        stopPendingActions();
        suppressUpdates = false;
    }

    /**
     * A listener for tracking updates to the UI value
     * @param <T> The type of value being latched
     */
    public interface ValueUpdateListener<T> {
        /**
         *
         * @param newValue The new UI value
         * @param isSuppressedUpdate Was this an update you sent, or an update that came
         *                           from the state pipeline?
         */
        void onValueUpdate(T newValue, boolean isSuppressedUpdate);
    }

    public interface ValueSender<T> {
        /**
         *
         * @param newValue The UI value to send
         */
        void onSendValue(T newValue);
    }

    /**
     * fromUser is true for updates from setUIValue and false for restores and the initial value.
     */
    public static class UIValueUpdate<U> {
        public final U uiValue;
        public final boolean fromUser;

        protected UIValueUpdate(U uiValue, boolean fromUser) {
            this.uiValue = uiValue;
            this.fromUser = fromUser;
        }
    }
}
