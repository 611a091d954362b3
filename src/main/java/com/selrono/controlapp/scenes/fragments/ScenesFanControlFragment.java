/*
 * Lists the fan items of a scene being set up, for the room chosen in the host activity. The view,
 * adapter and toolbar are created once, while the contents are reloaded in setUserVisibleHint
 * whenever the fragment is shown, from the host's CreateFanServiceItem and selected room. The host
 * must be both a SetupActivity and a SceneFanSetupActivity, since both casts are unchecked.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.SceneFanControlAdapter;
import com.selrono.controlapp.scenes.models.CreateFanServiceItem;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneFanSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

public class ScenesFanControlFragment extends SavantFragment {

    private SceneFanControlAdapter mAdapter;
    private SavantToolbar mToolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_environmental_list, container, false);

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter = new SceneFanControlAdapter());
        mToolbar = view.findViewById(R.id.header);

        SavantFontButton footerButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        setupFooter(footerButton);

        // Replays a visibility hint that came before the view existed, which the adapter null
        // check would have ignored, so the first visible load still happens.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return view;
    }

    private void setupFooter(SavantFontButton footer){
        footer.setText(R.string.done);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SetupActivity)getActivity()).previous();
            }
        });
    }

    private void setupToolbar(SavantToolbar toolbar){
        toolbar.withCenterText(getString(R.string.fan), getRoomScope(),false);
    }

    /**
     * Looked up on each call, so a room changed in the host shows up the next time the fragment
     * becomes visible.
     */
    private String getRoomScope(){
        return ((SceneFanSetupActivity)getActivity()).getSelectedRoom();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignores hide events and hints received before mAdapter is created.
        if(isVisibleToUser && mAdapter != null) {
            // Emptied before reloading so repeated visible passes begin from no items.
            mAdapter.clear();
            setupToolbar(mToolbar);
            CreateFanServiceItem serviceModel = ((SceneFanSetupActivity) getActivity()).getSceneModel();
            mAdapter.setCreateFanServiceItems(serviceModel, getRoomScope());
            // A full data refresh is signalled because the whole list was replaced.
            mAdapter.notifyDataSetChanged();
        }
    }
}
