/*
 * Wraps a list of users behind a getter that returns the stored reference as given.
 */
package com.selrono.control.events.user;

import com.selrono.core.data.user.SavantUser;

import java.util.List;

public class UserListResponseEvent {

    private List<SavantUser> users;

    public UserListResponseEvent(List<SavantUser> users) {
        this.users = users;
    }

    public List<SavantUser> getUsers() {
        return users;
    }
}
