/*
 * Base for AV remote screens that keeps the navigation command requests subclasses fill in and
 * sends them as service messages, either once or repeated while a button is held. Repeating uses
 * one main-thread Handler and one Runnable that sends the current command and then schedules
 * itself again after getRepeatTime, until stopCommandSending removes it. The handler exists from
 * onCreate until onDestroy, so repeat calls are only valid in that span.
 */
package com.selrono.controlapp.services.av;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selrono.Savant;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.state.StateManager;
import com.selrono.elements.fragments.SavantServiceFragment;

public abstract class AVControllerFragment extends SavantServiceFragment implements StateManager.ContentStateProvider {

    private Handler uIHandler;
    /**
     * The single command that the repeat loop resends; starting a new repeat replaces it.
     */
    private Request currentServiceCommand;

    protected Request commandMain_LEFT;
    protected Request commandMain_RIGHT;
    protected Request commandMain_UP;
    protected Request commandMain_DOWN;
    protected Request commandMain_SELECT;
    protected Request commandMain_STOP_REPEAT;
    protected Request commandMain_EXIT;

    @Override
    public boolean isSavantObserver() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending repeats are removed so the Runnable can't fire after destroy; with the handler
        // nulled, sendCommandContinuously then does nothing.
        uIHandler.removeCallbacksAndMessages(null);
        uIHandler = null;
    }

    protected abstract int getLayoutResource();

    protected abstract void setUpListeners();

    /**
     * Builds the message from getCurrentService directly, while sendCommandOnce goes through
     * createRequest.
     */
    protected void sendButtonCommand(Request request) {
        if (request != null) {
            SavantMessages.ServiceRequest appRequest = new SavantMessages.ServiceRequest(getCurrentService());
            appRequest.request = request.request;
            Savant.control.sendMessage(appRequest);
        }
    }

    public void sendCommandOnce(Request request) {
        if (request != null) {
            Savant.control.sendMessage(getRequest(request));
        }
    }

    public void sendCommandContinuously(Request request) {
        if (request != null && uIHandler != null) {
            currentServiceCommand = request;
            // Removing the pending Runnable first keeps a single loop running; the first send then
            // happens right away.
            uIHandler.removeCallbacks(sendCommand);
            uIHandler.post(sendCommand);
        }
    }

    public void sendCommandContinuouslyWithHoldDelay(Request request) {
        if (request != null) {
            currentServiceCommand = request;
            // The first send waits getHoldTime, so a tap that calls stopCommandSending before then
            // sends nothing.
            uIHandler.postDelayed(sendCommand, getHoldTime());
        }
    }

    /**
     * Copies only the request payload into the message that createRequest builds, and returns null
     * when createRequest does.
     */
    private SavantMessages.ServiceRequest getRequest(Request request) {
        SavantMessages.ServiceRequest appRequest = createRequest();
        if (appRequest != null) {
            appRequest.request = request.request;
        }
        return appRequest;
    }

    public void stopCommandSending() {
        uIHandler.removeCallbacks(sendCommand);
    }

    private Runnable sendCommand = new Runnable() {
        @Override
        public void run() {
            sendCommandOnce(currentServiceCommand);
            // Schedules itself again, so sending keeps going every getRepeatTime until
            // stopCommandSending.
            uIHandler.postDelayed(sendCommand, getRepeatTime());
        }
    };
}
