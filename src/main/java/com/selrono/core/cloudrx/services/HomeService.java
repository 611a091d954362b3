/*
 * Fetches rooms and room types from either the local host or the cloud, choosing on each call by
 * whether the controller reports a local network. Both Retrofit proxies are created lazily on
 * first use and then reused, so each keeps the headers and base URL that were current when it was
 * built.
 */
package com.selrono.core.cloudrx.services;

import com.selrono.Savant;
import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomType;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public class HomeService {
    private interface CloudHomeServiceInterface {
        @GET("api/homes/rooms/types")
        Observable<List<RoomType>> getRoomTypes();

        /**
         * The cloud path needs a home id in the URL, while the local path asks the host it talks
         * to for its rooms and takes no id.
         */
        @GET("api/homes/{homeId}/rooms")
        Observable<List<Room>> getRooms(@Path("homeId") String homeId);
    }

    private interface LocalHomeServiceInterface {
        @GET("rooms/types")
        Observable<List<RoomType>> getRoomTypes();

        @GET("rooms")
        Observable<List<Room>> getRooms();
    }

    private static LocalHomeServiceInterface localHomeServiceInterface;

    private static LocalHomeServiceInterface getLocal() {
        if (localHomeServiceInterface == null) {
            localHomeServiceInterface = SavantServiceFactory.createLocalService(LocalHomeServiceInterface.class);
        }

        return localHomeServiceInterface;
    }

    private static CloudHomeServiceInterface cloudHomeServiceInterface;

    private static CloudHomeServiceInterface getCloud() {
        if (cloudHomeServiceInterface == null) {
            cloudHomeServiceInterface = SavantServiceFactory.createCloudService(CloudHomeServiceInterface.class);
        }

        return cloudHomeServiceInterface;
    }

    public static Observable<List<Room>> getRooms(String homeId) {
        if (Savant.control.isLocalNetwork()) {
            // homeId is ignored on the local network.
            return getLocal().getRooms();
        }

        return getCloud().getRooms(homeId);
    }

    public static Observable<List<RoomType>> getRoomTypes() {
        // Same routing as getRooms: the local proxy uses the relative path rooms/types and the
        // cloud proxy uses api/homes/rooms/types.
        if (Savant.control.isLocalNetwork()) {
            return getLocal().getRoomTypes();
        }

        return getCloud().getRoomTypes();
    }
}
