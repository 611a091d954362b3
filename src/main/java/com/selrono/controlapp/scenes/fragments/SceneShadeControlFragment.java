/*
 * Shows the shade controls for the one room picked earlier in shade scene setup. onCreateView
 * builds the list with a new adapter and keeps the toolbar, then replays the visibility hint. Each
 * time the page becomes visible, the adapter is cleared and refilled from the activity's
 * CreateShadeServiceItem, scoped to the selected room, and the toolbar subtitle is set to that
 * room. Done returns to the previous setup page.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.SceneShadeControlAdapter;
import com.selrono.controlapp.scenes.models.CreateShadeServiceItem;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneShadeSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

public class SceneShadeControlFragment extends SavantFragment {

    private SceneShadeControlAdapter mAdapter;
    private SavantToolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_environmental_list, container, false);
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created and stored here, so setUserVisibleHint does nothing before the
        // view exists.
        recyclerView.setAdapter(mAdapter = new SceneShadeControlAdapter());
        mToolbar = view.findViewById(R.id.header);
        setupFooter(view.findViewById(com.selrono.controlapp.pro.R.id.positive_button));
        // A visibility hint that arrived before the view existed found a null adapter, so it is
        // replayed now to fill the list.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return view;
    }

    private void setupFooter(SavantFontButton button) {
        button.setText(R.string.done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SetupActivity)getActivity()).previous();
            }
        });
    }

    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withCenterText(getString(R.string.shades), getRoomScope(), false);
    }

    /**
     * Returns the room stored through setSelectedRoom, which SceneShadeRoomPicker sets to the
     * tapped room's title.
     */
    private String getRoomScope() {
        return ((SceneShadeSetupActivity)getActivity()).getSelectedRoom();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mAdapter != null) {
            // Clearing first stops rows from a room shown earlier from staying alongside the new
            // room's rows.
            mAdapter.clear();
            setupToolbar(mToolbar);
            CreateShadeServiceItem shadeServiceItem = ((SceneShadeSetupActivity)getActivity()).getSceneModel();
            mAdapter.setCreateLightServiceItem(shadeServiceItem,getRoomScope());
            mAdapter.notifyDataSetChanged();
        }
    }
}
