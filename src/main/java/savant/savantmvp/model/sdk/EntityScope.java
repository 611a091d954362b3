/*
 * Describes which entities to fetch as an optional room, zone and service, any of which may be
 * null; the values are fixed in the constructor and only read back through getters.
 */
package savant.savantmvp.model.sdk;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

public class EntityScope {
    private Room room;
    private String zone;
    private Service service;

    public EntityScope(Room room, String zone, Service service) {
        this.room = room;
        this.zone = zone;
        this.service = service;
    }

    /**
     * Leaves room and zone null, so the scope is narrowed only by the service resolved from the
     * given ID.
     */
    public static EntityScope allForServiceType(String serviceType) {
        return new EntityScope(null, null, Service.fromServiceID(serviceType));
    }

    public Room getRoom() {
        return room;
    }

    public String getZone() {
        return zone;
    }

    public Service getService() {
        return service;
    }
}
