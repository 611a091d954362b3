/*
 * Base view for a service tile. Subclasses render a ServiceEntry, and the animation hooks do
 * nothing unless a subclass overrides them.
 */
package com.selrono.controlapp.services;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public abstract class ServiceItemView extends FrameLayout {

    public ServiceItemView(@NonNull Context context) {
        super(context);
    }

    public abstract void setServiceEntry(ServiceEntry service);

    /**
     * True only for climate devices, including single setpoint ones, that have status text set,
     * for example by tagTemperature. Entries with no device, such as ScreenEntry, give false.
     */
    protected boolean showClimateStatus(ServiceEntry service) {
        return service.getSavantDevice() != null
                && ServiceGrouping.isClimateService(service.getSavantDevice().serviceID, true)
                && !TextUtils.isEmpty(service.statusText);
    }

    public void resumeAnimation() {
    }

    public void pauseAnimation() {
    }
}
