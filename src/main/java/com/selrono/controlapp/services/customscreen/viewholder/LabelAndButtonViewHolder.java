/*
 * Shows a label and one button from a custom screen item's group model. The button is bound
 * through the first slot and the label through the base label helper, and unbind undoes both.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.selrono.controlapp.services.customscreen.CustomScreenItem;
import com.selrono.uielements.views.controls.SavantButton;

import savant.savantmvp.model.customscreens.GroupModel;

/**
 * A Label & Button ViewHolder
 */
public final class LabelAndButtonViewHolder extends CustomScreenViewHolder {

    @BindView(com.selrono.controlapp.R.id.button) SavantButton button;
    @BindView(com.selrono.controlapp.R.id.label) TextView label;

    public LabelAndButtonViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(CustomScreenItem item) {
        GroupModel groupModel = item.getModel();

        // Without a group model neither view is bound, and both keep their earlier content.
        if (groupModel != null) {
            bindButtonModel(button, groupModel.getButtonModel(), BUTTON_1);
            bindLabelModel(label, groupModel.getLabelModel());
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
            unbindLabelModel(groupModel.getLabelModel());
        }
    }
}
