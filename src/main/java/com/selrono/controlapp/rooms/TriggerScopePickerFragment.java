/*
 * Lists the scope strings passed in the arguments and, when one is tapped, starts
 * TriggerControlActivity with every service of the given devices whose zone equals that scope.
 * onCreateView reads the scopes and device items from the arguments, binds the toolbar to the
 * first device and builds the list. Row positions index straight into mScopes. The host activity
 * must be a RelayServiceActivity, because the toolbar is handed to it as the drag view, and any
 * toolbar click finishes that activity.
 */
package com.selrono.controlapp.rooms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.custom.RelayServiceActivity;
import com.selrono.controlapp.services.custom.TriggerControlActivity;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.core.data.service.Service;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class TriggerScopePickerFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener {

    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_DEVICE_ITEMS = "device_items";

    /**
     * Row order and count come from this list; both lists are set in onCreateView and read by the
     * adapter afterwards.
     */
    private List<String> mScopes;
    private List<DeviceItem> mDeviceItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mScopes = getArguments().getStringArrayList(EXTRA_SCOPES);
        mDeviceItems = getArguments().getParcelableArrayList(EXTRA_DEVICE_ITEMS);

        final SavantToolbar toolBar = rootView.findViewById(R.id.tool_bar);
        toolBar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        // Needs at least one device item, and the toolbar reflects only the first device.
        ToolBarUtils.bindWithService(getActivity(), toolBar, mDeviceItems.get(0).device);
        toolBar.setListener(this);

        LocalRecyclerAdapter adapter = new LocalRecyclerAdapter();
        RecyclerView recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        ((RelayServiceActivity) getActivity()).setDragView(toolBar);
        return rootView;
    }

    /**
     * Scans every service of every device, so matching services from several devices are sent
     * together; with no match an empty list is still sent.
     */
    private void handleScopeSelected(String scope) {

        List<Service> serviceList = new ArrayList<>();
        for (DeviceItem item : mDeviceItems) {
            for (Service service : item.device.services) {
                if (service.zone.equals(scope)) {
                    serviceList.add(service);
                }
            }
        }
       Intent intent = new Intent(getActivity(), TriggerControlActivity.class);
        Bundle args = new Bundle();
        // The raw ArrayList cast lets the List of services go in as a parcelable list under the
        // key services.
        args.putParcelableArrayList("services", (ArrayList)serviceList);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
       getActivity().finish();
    }

    public class LocalRecyclerAdapter extends SavantRecyclerAdapter<LocalRecyclerAdapter.ViewHolder> {

        @Override
        public void onHolderClicked(RecyclerView.ViewHolder holder) {
            super.onHolderClicked(holder);
            // The position is read at click time, mapping the tapped row to its scope.
            String scope = mScopes.get(holder.getAdapterPosition());
            handleScopeSelected(scope);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated; the ViewHolder constructor sets the
            // trailing icon and divider once per row.
            MultiIconListItemView itemView = new MultiIconListItemView(parent.getContext());
            return new ViewHolder(itemView);
        }

        public class ViewHolder extends ClickHolder {

            MultiIconListItemView mMultiIconListItemView;

            public ViewHolder(MultiIconListItemView itemView) {
                super(itemView);
                mMultiIconListItemView = itemView;
                mMultiIconListItemView.setRightImageResource(R.drawable.ic_list_item_more_40);
                mMultiIconListItemView.setDividerEnabled(true);
                mMultiIconListItemView.setRightImageEnabled(true);
            }

            /**
             * Only the label changes when a row is rebound to another scope.
             */
            public void applyHeader(String title) {
                mMultiIconListItemView.setLabel(title);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.applyHeader(mScopes.get(position));
        }

        @Override
        public int getItemCount() {
            return mScopes.size();
        }

    }
}
