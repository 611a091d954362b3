package com.selrono.controlapp.services.security;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

/**
 * A simple class to contain and manage all the information about a sensor
 */
public class SecuritySensor {
    /**
     * Stays at 1000 until the first type-1 update sets it.
     */
    public int status;
    public boolean bypassOn;
    public SavantEntities.SecurityEntity entity;
    public String details;

    SecuritySensor(SavantEntities.SecurityEntity entity) {
        // Unknown status until the first state update arrives
        status = 1000;
        this.entity = entity;
    }

    /**
     * Only state types 1, 2 and 3 change the sensor. Other types, a null update or a null entity
     * leave it as it was.
     */
    public void handleStateUpdate(SavantMessages.StateUpdate update) {
        if (update != null && entity != null) {
            int type = entity.typeFromState(update.state);
            switch (type) {
                case 1:
                    status = update.getIntValue();
                    break;
                case 2:
                    details = update.getStringValue();
                    break;
                case 3:
                    bypassOn = update.getBoolValue();
                    break;
            }
        }
    }
}
