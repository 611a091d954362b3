/*
 * Shows a garage-door step of a scene setup flow: a list filled from the setup activity's scene
 * model and selected room, a toolbar naming that room, and a Done button that steps the setup
 * activity back. The list and header are rebuilt each time the fragment becomes visible. The host
 * must be a SceneGarageDoorSetupActivity, which the code also casts to SetupActivity for the Done
 * button.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.SceneGarageDoorControlAdapter;
import com.selrono.controlapp.scenes.models.CreateGarageDoorServiceItem;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneGarageDoorSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

public class ScenesGarageDoorControlFragment extends SavantFragment {

    private SceneGarageDoorControlAdapter mAdapter;
    private SavantToolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_environmental_list, container, false);

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new SceneGarageDoorControlAdapter();
        recyclerView.setAdapter(mAdapter);

        mToolbar = view.findViewById(R.id.header);

        SavantFontButton doneButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        setupFooter(doneButton);

        // A visibility hint set before the view existed did nothing, because mAdapter was null.
        // Replaying it here fills the list and toolbar once both exist.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return view;
    }

    private void setupFooter(SavantFontButton doneButton) {
        doneButton.setText(R.string.done);
        // Calls previous() on the host, so the cast fails if the fragment is hosted by anything
        // other than a SetupActivity.
        doneButton.setOnClickListener(v -> ((SetupActivity) getActivity()).previous());
    }

    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withCenterText(getString(R.string.garage), getRoomScope(), false);
    }

    private String getRoomScope() {
        return ((SceneGarageDoorSetupActivity) getActivity()).getSelectedRoom();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skipped before onCreateView has built the adapter. The list is cleared first so
        // refilling on each visit does not duplicate items.
        if (isVisibleToUser && mAdapter != null) {
            // Reset list
            mAdapter.clear();

            // Setup header
            setupToolbar(mToolbar);

            // Setup content
            CreateGarageDoorServiceItem model = ((SceneGarageDoorSetupActivity) getActivity()).getSceneModel();
            // Fills the adapter from the activity's current model and room, so changes made in
            // other steps show up on each visit.
            mAdapter.setCreateGarageDoorServiceItems(model, getRoomScope());
            mAdapter.notifyDataSetChanged();
        }
    }
}
