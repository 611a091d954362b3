/*
 * Posts a new room to the local host and sends only the room's name and type. The Retrofit proxy
 * is created on the first call to get() and reused after that.
 */
package com.selrono.core.cloudrx.services;

import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomType;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class HostService {
    public static class CreateRoomBody {
        public final String name;
        public final RoomType type;

        /**
         * A null room, or a room with no type, raises a NullPointerException before any request is
         * built.
         */
        public CreateRoomBody(Room room) {
            if (room == null || room.type == null) throw null;
            name = room.name;
            type = room.type;
        }
    }

    public interface HostServiceInterface {
        @POST("rooms")
        Observable<Room> createRoom(@Body CreateRoomBody createRoomBody);
    }

    private static HostServiceInterface hostServiceInterface;
    public static HostServiceInterface get() {
        if (hostServiceInterface == null) {
            hostServiceInterface = SavantServiceFactory.createLocalService(HostServiceInterface.class);
        }

        return hostServiceInterface;
    }
}
