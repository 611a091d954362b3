package com.selrono.controlapp.services.poolspa;

import android.os.Bundle;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.state.StateManager;
import com.selrono.elements.utillities.ClimateUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is the model behind the pool and spa widget and provides support
 * functionality for setting HVAC setpoint.
 */

public class PoolSpaWidgetModel {

    private SavantEntities.PoolSpaEntity entity;
    private boolean isPool;
    private int poolMinTemp;
    private int poolMaxTemp;
    private int spaMinTemp;
    private int spaMaxTemp;

    private PublishSubject<Integer> poolSetpointObs = PublishSubject.create();
    private PublishSubject<Integer> spaSetpointObs = PublishSubject.create();
    private PublishSubject<Integer> poolTempObs = PublishSubject.create();
    private PublishSubject<Integer> spaTempObs = PublishSubject.create();
    private PublishSubject<Integer> poolOutsideTempObs = PublishSubject.create();
    private PublishSubject<Integer> spaOutsideTempObs = PublishSubject.create();

    /**
     * Entity related content state provider used by the widget. It is added to
     * the state manager in onCreate() and removed in onDestroy().
     *
     * Pool: setpoint (52), current temperature (53), outdoor temperature (37).
     * Spa: setpoint (60), current temperature (62), outdoor temperature (37).
     */
    private StateManager.ContentStateProvider stateProvider = () -> {
        // A new set is built on each call, so it only ever holds the current entity's states. It
        // stays empty while entity is null, for example when onCreate got no arguments.
        Set<String> states = new HashSet<>();

        if (entity != null) {
            // isPool selects which setpoint and temperature pair is registered. Outdoor
            // temperature (37) is registered in both branches.
            if (isPool) {
                states.add(entity.stateFromType(52));
                states.add(entity.stateFromType(53));
                states.add(entity.stateFromType(37));
            } else {
                states.add(entity.stateFromType(60));
                states.add(entity.stateFromType(62));
                states.add(entity.stateFromType(37));
            }
        }

        return states;
    };

    /**
     * State change monitors. Used to pipe state changes to the widget.
     */
    private Object ottoBusForwarder = new Object() {
        // Events from other state scopes are ignored, and nothing is forwarded while entity is
        // null.
        @Subscribe
        public void onContentStateUpdate(ContentStateEvent event) {
            // Check if this state update is part of this entity's content state scope
            if (entity != null && entity.service.getStateScope().equals(event.getStateScope())) {
                // if so, build the stream to match up against our defined states
                switch (entity.typeFromState(event.state)) {
                    case 52:
                        poolSetpointObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        break;
                    case 53:
                        poolTempObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        break;
                    case 60:
                        spaSetpointObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        break;
                    case 62:
                        spaTempObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        break;
                    // One outdoor temperature event feeds both the pool and the spa outside
                    // streams.
                    case 37:
                        poolOutsideTempObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        spaOutsideTempObs.onNext(ClimateUtils.parseHVACValueToFlooredInt(event.value));
                        break;
                }
            }
        }
    };

    /**
     * Must run before any observe method or sendSetpoint, because they read entity directly.
     * Without arguments, entity stays null and all four limits stay 0. The provider is still
     * registered in that case.
     */
    public void onCreate(Bundle arguments) {
        if (arguments != null) {
            entity = arguments.getParcelable("entity_key");
            isPool = arguments.getBoolean("is_pool_key");

            poolMinTemp = PoolSpaUtils.getPoolMinTemp();
            poolMaxTemp = PoolSpaUtils.getPoolMaxTemp();
            spaMinTemp = PoolSpaUtils.getSpaMinTemp();
            spaMaxTemp = PoolSpaUtils.getSpaMaxTemp();
        }

        // Add the content states used by this widget to the state manager
        Savant.states.addContentStates(stateProvider);
    }

    /**
     * Bus events reach the subjects only between onStart and onStop. Values that change while
     * stopped are picked up by startWith on the next subscription.
     */
    public void onStart() {
        Savant.bus.register(ottoBusForwarder);
    }

    public void onStop() {
        Savant.bus.unregister(ottoBusForwarder);
    }

    public void onDestroy() {
        // Remove the content states used by this widget from the state manager
        Savant.states.removeContentStates(stateProvider);
    }

    public boolean isPool() {
        return isPool;
    }

    public int getPoolMinTemp() {
        return poolMinTemp;
    }

    public int getPoolMaxTemp() {
        return poolMaxTemp;
    }

    public int getSpaMinTemp() {
        return spaMinTemp;
    }

    public int getSpaMaxTemp() {
        return spaMaxTemp;
    }


    /**
     * startWith seeds each subscriber with the value already cached by the state manager, so the
     * widget has a value before the next bus event arrives.
     */
    public Observable<Integer> observePoolSetpoint() {
        return poolSetpointObs
                .startWith(ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(entity.stateFromType(52))));
    }

    public Observable<Integer> observeSpaSetpoint() {
        return spaSetpointObs
                .startWith(ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(entity.stateFromType(60))));
    }

    public Observable<Integer> observePoolTemp() {
        return poolTempObs
                .startWith(ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(entity.stateFromType(53))));
    }

    public Observable<Integer> observeSpaTemp() {
        return spaTempObs
                .startWith(ClimateUtils.parseHVACValueToFlooredInt(Savant.states.getContentStateValue(entity.stateFromType(62))));
    }

    /**
     * Unlike the setpoint and temperature streams, the initial outdoor value is rounded rather
     * than floored.
     */
    public Observable<Integer> observePoolOutsideTemp() {
        return poolOutsideTempObs
                .startWith(ClimateUtils.parseHVACValueToRoundedInt(Savant.states.getContentStateValue(entity.stateFromType(37))));
    }

    public Observable<Integer> observeSpaOutsideTemp() {
        return poolOutsideTempObs
                .startWith(ClimateUtils.parseHVACValueToRoundedInt(Savant.states.getContentStateValue(entity.stateFromType(37))));
    }


    /**
     * The setpoint is sent unchanged; it is not clamped to the min and max limits here.
     */
    public void sendSetpoint(int setpoint) {
        // Event 6 sets the pool setpoint, event 21 the spa setpoint
        SavantMessages.ServiceRequest request = isPool ?
                entity.requestForEvent(6, setpoint):
                entity.requestForEvent(21, setpoint);
        Savant.control.sendMessage(request);
    }
}
