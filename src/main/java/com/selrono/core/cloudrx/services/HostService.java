package com.selrono.core.cloudrx.services;

import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.data.room.Room;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class HostService {
    public static class CreateRoomBody {
        public CreateRoomBody(Room room) {
            if (room == null || room.type == null) throw null;
            String name = room.name;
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
