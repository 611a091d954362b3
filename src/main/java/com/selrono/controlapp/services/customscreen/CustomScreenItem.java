/*
 * Wraps one GroupModel as a menu item, passing null as the first superclass argument.
 */
package com.selrono.controlapp.services.customscreen;

import com.selrono.elements.presenters.recycler.MenuItem;

import savant.savantmvp.model.customscreens.GroupModel;

public class CustomScreenItem extends MenuItem<GroupModel> {

    public CustomScreenItem(GroupModel model) {
        super(null, model);
    }
}
