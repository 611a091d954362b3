/*
 * Holds an HVAC bounds model together with a zone string, in package-private fields read from this
 * package.
 */
package com.selrono.controlapp.services.hvac.climate;

import com.selrono.control.messaging.hvac.HVACBoundsModel;

public class ClimatePageDataModel
{

    HVACBoundsModel boundsModel;
    String zone;

    public ClimatePageDataModel(HVACBoundsModel boundsModel, String zone)
    {
        this.boundsModel = boundsModel;
        this.zone = zone;
    }
}
