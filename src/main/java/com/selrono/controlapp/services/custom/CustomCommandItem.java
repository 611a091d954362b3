/*
 * Wraps one service request for display and uses the request's name as the button title. Equality
 * and the hash code both use only the title, so two requests with the same name compare equal even
 * if their other fields differ.
 */
package com.selrono.controlapp.services.custom;

import com.selrono.core.connection.SavantMessages;

public class CustomCommandItem {
    public SavantMessages.ServiceRequest mRequest;
    public String title;

    public CustomCommandItem(SavantMessages.ServiceRequest request) {
        title = request.request;
        mRequest = request;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof CustomCommandItem) {
            sameSame = this.title.equals(((CustomCommandItem) object).title);
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }
}
