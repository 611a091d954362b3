/*
 * Declares a fault type whose Jackson JSON form is the map from toMap, marked @JsonValue, and
 * which accepts a FaultLevel through setSeverity.
 */
package com.selrono.core.cloud.data.vault;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

public class Fault {

    @JsonValue
    public Map<String, Object> toMap() {
        throw new RuntimeException("Stub!");
    }

    public void setSeverity(FaultLevel faultLevel) {
        throw new RuntimeException("Stub!");
    }
}
