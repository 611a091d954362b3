/*
 * Lists the services in the scene being edited and lets the user open, delete or add them, with a
 * footer to step backward or forward. The scene item is taken from the ScenesController singleton
 * when the view is created, and setupList first drops invalid services from it and then binds it
 * to the adapter. setupList runs again when the page becomes visible and after a successful
 * service setup result, so changes made elsewhere show up. Deletions edit the scene item directly
 * and then update the footer, whose positive button reads Next when there are items and Add when
 * there are none.
 */
package com.selrono.controlapp.setup.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.SceneOverviewItem;
import com.selrono.controlapp.scenes.SceneOverviewSetupActivity;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.ScenesOverviewAdapter;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.elements.adapters.ItemTouchHelperCallback;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

public class SceneOverviewFragment extends SavantFragment implements ScenesOverviewAdapter.OnSceneOverviewItemClickedListener, SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    private SavantScene.SceneItem mSceneItem;
    private RecyclerView mRecyclerView;
    private ScenesOverviewAdapter mAdapter;
    private ItemTouchHelper mTouchHelper;
    private SavantFontButton mPositiveButton;
    private SavantFontButton mNegativeButton;

    /**
     * Set only after the views exist, so setUserVisibleHint does not touch the list before
     * onViewCreated.
     */
    private boolean mViewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scene item is read again each time the view is created, so a recreated view shows
        // the controller's current scene.
        mSceneItem = ScenesController.getInstance().getSceneItem();
        return inflater.inflate(R.layout.fragment_simple_header_list_footer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader((SavantToolbar) view.findViewById(R.id.header));
        mPositiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNegativeButton = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        setupFooter();
        mRecyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        setupList();
        mViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the list whenever the page becomes visible after its views are made, so edits
        // made on other pages appear.
        if (isVisibleToUser && mViewCreated) {
            setupList();
        }
    }

    private void setupHeader(SavantToolbar header) {
        header.withTitle(R.string.services);
        header.withRightIcon(R.drawable.ic_plus_48, true);
        header.setListener(this);
    }

    private void setupFooter() {
        mPositiveButton.setText(R.string.next);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setText(R.string.cancel);
        mNegativeButton.setOnClickListener(this);
        mNegativeButton.setVisibility(View.VISIBLE);
    }

    private void refreshFooter() {
        // The label follows the same item count test that onClick uses to choose between going
        // next and adding a service.
        if (mAdapter.getItemCount() > 0) {
            mPositiveButton.setText(R.string.next);
        } else {
            mPositiveButton.setText(R.string.add);
        }
    }

    private void setupList() {
        // Without a scene item the list is not set up and no adapter is created.
        if (mSceneItem == null) return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created once and reused when setupList runs again.
        if (mAdapter == null) {
            mAdapter = new ScenesOverviewAdapter();
        }

        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(mAdapter);
        // Long-press dragging is turned off for the list rows.
        callback.setIsLongPressDragEnabled(false);

        if (mTouchHelper != null) {
            // Detaching the old helper first stops repeated setupList calls from attaching more
            // than one touch helper to the same list.
            mTouchHelper.attachToRecyclerView(null);
        }
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.setListener(this);

        // clean up the scene data.
        SceneUtils.removeInvalidSceneServices(mSceneItem);
        // Invalid services are removed first, so the adapter gets only the cleaned scene.
        mAdapter.applySceneItem(getContext(), mSceneItem);

        mRecyclerView.setAdapter(mAdapter);

        refreshFooter();
    }

    @Override
    public void onSceneOverviewItemClicked(SceneOverviewItem sceneOverviewItem) {
        // The first non-null field, checked as power, then service, then group service, decides
        // which setup flow opens.
        if (sceneOverviewItem.scenePower != null) {
            if (getActivity() != null) {
                ScenesSetupUtils.startPowerSetupFlow(this, sceneOverviewItem.scenePower.type, true, false);
            }
        } else if (sceneOverviewItem.sceneService != null) {
            // Clicking a Sonos service does nothing.
            if (!ServiceTypes.isSONOS(sceneOverviewItem.sceneService)) {
                Service service = new Service();
                service.serviceID = sceneOverviewItem.sceneService.serviceID;
                // Expects a scope with at least one dot; for example "A.B" gives component "A" and
                // logical component "B".
                String[] scope = sceneOverviewItem.sceneService.scope.split("\\.");
                service.component = scope[0];
                service.logicalComponent = scope[1];
                service.alias = sceneOverviewItem.sceneService.alias;

                ScenesSetupUtils.startServiceSetupFlow(this, new SavantDevice(service), true, false);
            }
        } else if (sceneOverviewItem.sceneGroupService != null) {
            // The scene item works out the device for a group service, and that device is used to
            // open its setup flow.
            SavantDevice savantDevice = mSceneItem.getSavantDeviceForSceneGroupService(sceneOverviewItem.sceneGroupService);
            ScenesSetupUtils.startServiceSetupFlow(this, savantDevice, true, false);
        }
    }

    @Override
    public void onSceneOverviewItemDeleted(SceneOverviewItem sceneOverviewItem) {
        if (sceneOverviewItem.scenePower != null) {
            // Each branch removes the entry from the scene item and then updates the footer label
            // for the new count.
            SceneUtils.remoteScenePower(mSceneItem, sceneOverviewItem.scenePower);
            refreshFooter();
        } else if (sceneOverviewItem.sceneService != null) {
            SceneUtils.removeSceneService(mSceneItem, sceneOverviewItem.sceneService);
            refreshFooter();
        } else if (sceneOverviewItem.sceneGroupService != null) {
            SceneUtils.removeSceneGroupService(mSceneItem, sceneOverviewItem.sceneGroupService);
            refreshFooter();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful service setup result rebuilds the list; other results leave it as it
        // is.
        if (requestCode == ScenesSetupUtils.SERVICE_SETUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setupList();
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        switch (type) {
            case RIGHT:
                // Opens the add-service flow and then closes the activity that hosts this page.
                ScenesSetupUtils.startAddServiceFlow(this, false, false);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel moves the hosting activity back one page.
            case com.selrono.controlapp.pro.R.id.negative_button:
                if (getActivity() != null) {
                    ((SceneOverviewSetupActivity) getActivity()).previous();
                }
                break;
            case com.selrono.controlapp.pro.R.id.positive_button:
                if (getActivity() != null) {
                    // With services in the list the flow moves on; with none, the add-service flow
                    // opens and the host activity closes.
                    if (mAdapter.getItemCount() > 0) {
                        ((SceneOverviewSetupActivity) getActivity()).next(null);
                    } else {
                        ScenesSetupUtils.startAddServiceFlow(this, false, false);
                        getActivity().finish();
                    }

                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is dropped here, and onCreateView fetches the scene item again from the
        // controller.
        mSceneItem = null;
    }
}
