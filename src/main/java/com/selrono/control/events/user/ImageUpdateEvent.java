/*
 * Immutable pair of a user id and a photo URL, exposed through getters only.
 */
package com.selrono.control.events.user;

public class ImageUpdateEvent {

    private String userId;
    private String photoUrl;

    public ImageUpdateEvent(String userId, String photoUrl) {
        this.userId = userId;
        this.photoUrl = photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
