/*
 * Shows a label and two buttons from one group model. Each button gets its own model and latcher
 * slot, the label follows its label model, and unbind stops all three.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.selrono.controlapp.services.customscreen.CustomScreenItem;
import com.selrono.uielements.views.controls.SavantButton;

import savant.savantmvp.model.customscreens.GroupModel;

/**
 * Custom Screen ViewHolder
 *
 * A ViewHolder for a label with two buttons.
 */

public final class LabelAndTwoButtonsViewHolder extends CustomScreenViewHolder {

    @BindView(com.selrono.controlapp.R.id.button1) SavantButton button1;
    @BindView(com.selrono.controlapp.R.id.button2) SavantButton button2;
    @BindView(com.selrono.controlapp.R.id.label) TextView label;

    public LabelAndTwoButtonsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(CustomScreenItem item) {
        GroupModel groupModel = item.getModel();

        if (groupModel != null) {
            // Each button needs its own slot. Binding both to one slot would replace the first
            // latcher, and the first button's toggle observer, which reads the slot field on each
            // value, would then feed the latcher that repaints the second button.
            bindButtonModel(button1, groupModel.getButton1Model(), BUTTON_1);
            bindButtonModel(button2, groupModel.getButton2Model(), BUTTON_2);
            bindLabelModel(label, groupModel.getLabelModel());
        }
    }

    @Override
    public void unbind(CustomScreenItem item) {
        // Both listeners are cleared before the model check, so neither button sends requests
        // after unbind.
        button1.setEventListener(null);
        button2.setEventListener(null);

        GroupModel groupModel = item.getModel();

        if (groupModel != null) {
            unbindButtonModel(groupModel.getButton1Model(), BUTTON_1);
            unbindButtonModel(groupModel.getButton2Model(), BUTTON_2);
            unbindLabelModel(groupModel.getLabelModel());
        }
    }
}
