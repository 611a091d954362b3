package com.selrono.uielements.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * BottomSheet registers an implementation as its show and dismiss listener, then takes its adapter
 * and pinned header from these methods.
 */
public interface SheetViewController extends DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

    /**
     * Populates final list of items in the bottom sheet.
     *
     * @return recycler view adapter.
     */
    RecyclerView.Adapter onCreateAdapter();

    /**
     * Provides subclasses a way to pin a header to the top of the recycler view.
     *
     * @param layoutInflater layout inflater.
     * @param container      bottom sheet view container.
     * @return view pinned to the top of the bottom sheet view.
     */
    View onCreatePinnedView(LayoutInflater layoutInflater, ViewGroup container);

}
