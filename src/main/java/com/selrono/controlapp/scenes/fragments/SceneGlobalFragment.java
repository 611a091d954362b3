/*
 * Shows one checkable row that sets whether the scene being edited is global. The row starts from
 * the isGlobal value of ScenesController's current scene item. Both a toggle of its button and a
 * tap on the row write the new state straight back to that shared item.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.fragments.SavantFragment;

public class SceneGlobalFragment extends SavantFragment {

    public static final String TAG = "SceneGlobalFragment";

    @BindView(R.id.item)
    SelectableTextListItemView item;

    private Unbinder unbinder;

    public static SceneGlobalFragment newInstance() {
        return new SceneGlobalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scene_global, container, false);

        // Must run before item is used, since it assigns item from root; onDestroyView unbinds it
        // again.
        unbinder = ButterKnife.bind(this, root);
        SavantScene.SceneItem model = ScenesController.getInstance().getSceneItem();
        item.setTitle(getString(R.string.scene_global));
        item.setChecked(model.isGlobal);
        item.setOnButtonChangedListener((button, isChecked) -> handleGlobalSelected(isChecked));
        // A tap on the row flips the check first and then writes the new checked state.
        item.setOnClickListener(v -> {
            item.setChecked(!item.isChecked());
            handleGlobalSelected(item.isChecked());
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets item to null so the fragment keeps no reference to the destroyed view;
        // the null check skips a second unbind.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void handleGlobalSelected(boolean isGlobal) {
        // Writes to the shared scene item held by ScenesController, so the change is seen by any
        // other code that reads that item.
        ScenesController.getInstance().getSceneItem().isGlobal = isGlobal;
    }
}
