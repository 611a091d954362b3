package com.selrono.controlapp.services;

import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;

import java.util.Map;

/**
 * Entry for a screen rather than a device. No status is derived and no device is exposed.
 */
public abstract class ScreenEntry extends ServiceEntry {

    /**
     * Intentionally empty, so the base AV logic, which reads getSavantDevice(), never runs.
     */
    @Override
    public void tagStatus(Map<String, Service> activeServices) {
    }

    /**
     * @return always null, a screen has no backing device.
     */
    @Override
    public SavantDevice getSavantDevice() {
        return null;
    }
}
