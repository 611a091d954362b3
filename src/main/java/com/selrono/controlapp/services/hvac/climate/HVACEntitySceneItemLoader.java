/*
 * Builds the list of HVAC entities offered as scene items. For each zone of the standard HVAC
 * service, and then of the single set point HVAC service, it takes the first entity, wraps it in
 * an unselected HVACEntitySceneItem and appends it. Standard zones therefore come before single
 * set point zones in the result.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.scenes.models.HVACEntitySceneItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class HVACEntitySceneItemLoader extends SimpleAsyncLoader<List<HVACEntitySceneItem>> {

    public HVACEntitySceneItemLoader(Context context) {
        super(context);
    }

    @Override
    public List<HVACEntitySceneItem> loadInBackground() {
        // roomID stays null for every query in this method.
        Room roomID = null;

        // mData is created only when null; otherwise new items are appended after what it already
        // holds.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData sd = Savant.control.getData();
        // When no data source is available, mData is returned as it stands.
        if (sd != null) {
            Service serviceHVAC = Service.fromServiceID("SVC_ENV_HVAC");
            List<String> zones = sd.getZonesInRoom(roomID, serviceHVAC);
            if (zones != null) {
                int count = zones.size();
                for (int x = 0; x < count; x++) {
                    List<SavantEntities.Entity> entities = sd.getEntities(roomID, zones.get(x), serviceHVAC);
                    if (entities != null && !entities.isEmpty()) {
                        // Only the first entity of each zone is used, and it is cast to
                        // HVACEntity, so any other entity type would throw ClassCastException.
                        HVACEntitySceneItem item = new HVACEntitySceneItem((SavantEntities.HVACEntity) entities.get(0));
                        item.isSelected = false;
                        mData.add(item);
                    }
                }
            }

            Service serviceHVACSSP = Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC");
            List<String> sspZones = sd.getZonesInRoom(roomID, serviceHVACSSP);
            if (sspZones != null) {
                int count = sspZones.size();
                for (int x = 0; x < count; x++) {
                    List<SavantEntities.Entity> sspEntities = sd.getEntities(roomID, sspZones.get(x), serviceHVACSSP);
                    if (sspEntities != null && !sspEntities.isEmpty()) {
                        HVACEntitySceneItem item = new HVACEntitySceneItem((SavantEntities.HVACEntity) sspEntities.get(0));
                        item.isSelected = false;
                        mData.add(item);
                    }
                }
            }
        }

        return mData;
    }
}
