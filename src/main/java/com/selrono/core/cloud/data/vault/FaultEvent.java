/*
 * Lists fault event kinds; the one constant, ONBOARD, is built with a lowercase string label.
 */
package com.selrono.core.cloud.data.vault;

public enum FaultEvent {
    ONBOARD("onboard");

    FaultEvent(String faultEvent) {
    }
}
