/*
 * Builds Room objects from a JSON array of zones and reorders a room list to follow the room order
 * held by the data of Savant.control. Parsing never throws: a null array gives an empty list.
 */
package com.selrono.control.utility;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class RoomUtils {
    public static ArrayList<Room> parseRooms(JSONArray zones) {
        ArrayList<Room> rooms = new ArrayList<>();

        if (zones != null) {
            for (int i = 0; i < zones.length(); i ++) {
                // An entry that is not a JSON object, or that Room.parseRoom rejects with a
                // JSONException, is skipped, so the result can be shorter than the input.
                try {
                    Room room = Room.parseRoom(zones.getJSONObject(i));
                    rooms.add(room);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return rooms;
    }

    public static void sortRooms(List<Room> rooms) {
        final SavantData data = Savant.control.getData();
        if (data != null && rooms.size() > 1) {
            final List<Room> allRooms = data.getAllRooms();
            // Sorts in place by each room's position in getAllRooms(), found with equals. Rooms
            // missing from that list go last, in their prior order. Nothing happens without data
            // or with fewer than two rooms.
            Collections.sort(rooms, new Comparator<Room>() {
                @Override
                public int compare(Room r1, Room r2) {
                    int i1 = allRooms.indexOf(r1);
                    int i2 = allRooms.indexOf(r2);
                    // With four known rooms, an unknown room gets index 4, above every listed one.
                    if (i1 == -1) {
                        i1 = allRooms.size();
                    }
                    if (i2 == -1) {
                        i2 = allRooms.size();
                    }
                    // Both indices lie between 0 and allRooms.size(), so subtracting cannot
                    // overflow; indices 1 and 3 give -2.
                    return i1 - i2;
                }
            });
        }
    }
}
