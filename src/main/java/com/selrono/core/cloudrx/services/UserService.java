/*
 * Declares the cloud login call, whose body holds the email, password, account type and client id,
 * and hands out one lazily created Retrofit proxy for it.
 */
package com.selrono.core.cloudrx.services;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.data.user.SavantUser;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserService {
    /**
     * NON_EMPTY drops null or empty strings from the JSON, so a missing client id is left out
     * rather than sent as null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class LoginBody {
        public final String email, password, clientId;
        public final int type;

        public LoginBody(String email, String password, int type, String clientID) {
            this.email = email;
            this.password = password;
            this.type = type;
            this.clientId = clientID;
        }
    }

    public interface UserServiceInterface {
        @POST("api/users/login")
        Observable<SavantUser> login(@Body LoginBody loginBody);
    }

    private static UserServiceInterface userServiceInterface;
    /**
     * Because the proxy is built only once, its headers are the ones in effect at the first call.
     */
    public static UserServiceInterface get() {
        if (userServiceInterface == null) {
            userServiceInterface = SavantServiceFactory.createCloudService(UserServiceInterface.class);
        }

        return userServiceInterface;
    }
}
