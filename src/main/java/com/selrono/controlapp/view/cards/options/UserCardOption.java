/*
 * CardOption subtype that adds nothing; its constructor forwards all four values unchanged.
 */
package com.selrono.controlapp.view.cards.options;

public class UserCardOption extends CardOption {

    public UserCardOption(String title, String subtitle, int icon, String id) {
        super(title, subtitle, icon, id);
    }
}
