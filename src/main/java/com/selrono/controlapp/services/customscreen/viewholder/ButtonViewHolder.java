/*
 * Shows one button from a custom screen item's group model, wiring it through the base holder's
 * first button slot on bind and tearing that wiring down on unbind.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;

import butterknife.BindView;

import com.selrono.controlapp.services.customscreen.CustomScreenItem;
import com.selrono.uielements.views.controls.SavantButton;

import savant.savantmvp.model.customscreens.GroupModel;

/**
 * A Button elementGroup ViewHolder
 */
public final class ButtonViewHolder extends CustomScreenViewHolder {

    @BindView(com.selrono.controlapp.R.id.button) SavantButton button;

    public ButtonViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(CustomScreenItem item) {
        GroupModel groupModel = item.getModel();

        // With no group model nothing is bound, so the button keeps whatever text it showed
        // before.
        if (groupModel != null) {
            bindButtonModel(button, groupModel.getButtonModel(), BUTTON_1);
        }
    }

    @Override
    public void unbind(CustomScreenItem item) {
        // The listener is cleared before the model check, so presses stop sending requests even
        // when the item has no model.
        button.setEventListener(null);
        GroupModel groupModel = item.getModel();

        if (groupModel != null) {
            unbindButtonModel(groupModel.getButtonModel(), BUTTON_1);
        }
    }

}
