/*
 * A recycler adapter whose only job is to build view holders through
 * CustomScreenViewHolderFactory, choosing each by the view type that the presenter reports for
 * that position.
 */
package com.selrono.controlapp.services.customscreen;

import android.view.ViewGroup;

import com.selrono.controlapp.common.RecyclerAdapter;
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolder;
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolderFactory;

public final class CustomScreenAdapter extends RecyclerAdapter<CustomScreenViewHolder> {

    @Override
    public CustomScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CustomScreenViewHolderFactory.create(parent, viewType);
    }
}
