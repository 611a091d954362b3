package com.selrono.controlapp.notifications;

import com.selrono.controlapp.setup.SetupState;

/**
 * Ids run 0 to 6 in declaration order. fromValue and getValue translate between a state and its
 * id.
 */
public enum NotificationSetupState implements SetupState<NotificationSetupState> {

    OVERVIEW(0),
    SERVICE_SELECT(1),
    TYPE_SELECT(2),
    RULE_SELECT(3),
    ROOM_SELECT(4),
    TIME_SELECT(5),
    NOTIFY_SELECT(6);

    // Id so the setup handler can determine what fragment to show if it needs to update state
    private int id;

    NotificationSetupState(int id) {
        this.id = id;
    }

    @Override
    public NotificationSetupState fromValue(int value) {
        for (NotificationSetupState setupState : NotificationSetupState.values()) {
            if (setupState.getValue() == value)
                return setupState;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.id;
    }
}
