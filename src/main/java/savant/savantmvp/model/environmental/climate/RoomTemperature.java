/*
 * Created from a room and a temperature string, but it holds no fields.
 */
package savant.savantmvp.model.environmental.climate;

import com.selrono.core.data.room.Room;

public class RoomTemperature {
    public RoomTemperature(Room room, String temperature) {
    }
}
