/*
 * Reports a tapped relay row and the on or off state it was toggled to.
 */
package com.selrono.controlapp.services.custom;

public interface TriggerButtonPressListener {

    void onTriggerButtonPressed(RelayItem triggerItem, boolean isOn);

}
