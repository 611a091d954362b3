/*
 * Shows one label from a custom screen item's group model, following its dynamic text while bound
 * and stopping that stream on unbind.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.selrono.controlapp.services.customscreen.CustomScreenItem;

import savant.savantmvp.model.customscreens.GroupModel;

/**
 * A Label ViewHolder
 */
public final class LabelViewHolder extends CustomScreenViewHolder {

    @BindView(com.selrono.controlapp.R.id.label) TextView label;

    public LabelViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(CustomScreenItem item) {
        GroupModel groupModel = item.getModel();

        // With no group model the label keeps its earlier text; there is no button, so no listener
        // needs clearing on unbind.
        if (groupModel != null) {
            bindLabelModel(label, groupModel.getLabelModel());
        }
    }

    @Override
    public void unbind(CustomScreenItem item) {
        GroupModel groupModel = item.getModel();

        if (groupModel != null) {
            unbindLabelModel(groupModel.getLabelModel());
        }
    }
}
