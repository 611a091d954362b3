/*
 * Turns one scene into a list of summary rows: power-off rows, one merged row per numbered service
 * type, one row per other service and one per AV group service. applySceneItem rebuilds mItems
 * from the scene and sorts it. onBindViewHolder picks each row's label and room sub-label. A tap
 * forwards the row to the listener, and a swipe removes it and reports the removal. Some service
 * names come from the scene held by ScenesController.
 */
package com.selrono.controlapp.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.control.messaging.SavantScene.SceneGroupService;
import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SavantScene.ScenePower;
import com.selrono.control.messaging.SavantScene.SceneService;
import com.selrono.control.utility.ListUtils;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.ItemTouchHelperListener;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScenesOverviewAdapter extends SavantRecyclerAdapter<ScenesOverviewAdapter.ViewHolder> implements ItemTouchHelperListener {

    private List<SceneOverviewItem> mItems = new ArrayList<>();
    private OnSceneOverviewItemClickedListener mListener;

    @Override
    public void onItemDismiss(int adapterPosition) {
        // The row is removed first, so the listener and notifyItemRemoved both see the list
        // without it.
        SceneOverviewItem item = mItems.remove(adapterPosition);
        if (mListener != null)
            mListener.onSceneOverviewItemDeleted(item);

        notifyItemRemoved(adapterPosition);
    }

    /**
     * Moves leave mItems unchanged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    public class ViewHolder extends ClickHolder {
        public MultiIconListItemView row;

        /**
         * The same row view is passed as both ClickHolder arguments. The "more" icon is set once
         * per holder.
         */
        public ViewHolder(MultiIconListItemView v, View view) {
            super(v, view);

            row = v;
            row.setRightImageResource(R.drawable.ic_list_item_more_40);
        }
    }

    public interface OnSceneOverviewItemClickedListener {
        void onSceneOverviewItemClicked(SceneOverviewItem item);
        void onSceneOverviewItemDeleted(SceneOverviewItem item);
    }

    public void setListener(OnSceneOverviewItemClickedListener listener) {
        mListener = listener;
    }

    public void applySceneItem(Context context, SceneItem sceneItem) {
        // A null scene leaves the current rows as they are.
        if (sceneItem != null) {
            mItems.clear();

            if (sceneItem.powerItems.size() > 0) {
                // Index 0 is read as the AV power item and index 1 as the environmental one;
                // either may be null.
                ScenePower av = sceneItem.powerItems.get(0);
                if (av != null) {
                    boolean hasAV = false;
                    // The AV row is added if any room's map is non-empty. For example, one room
                    // with an empty map and another with one entry still adds it.
                    for (Map<String, String> map : av.avRooms.values()) {
                        if (!map.isEmpty()) {
                            hasAV = true;
                            break;
                        }
                    }

                    if (hasAV) {
                        SceneOverviewItem overViewItem = new SceneOverviewItem(av);
                        mItems.add(overViewItem);
                    }
                }

                ScenePower env = sceneItem.powerItems.get(1);
                if (env != null && !env.envRooms.isEmpty()) {
                    SceneOverviewItem overViewItem = new SceneOverviewItem(env);
                    mItems.add(overViewItem);
                }
            }

            SceneOverviewItem avOverview = null;
            SceneOverviewItem evOverview = null;
            SceneOverviewItem lightingOverview = null;
            SceneOverviewItem shadesOverview = null;
            SceneOverviewItem climateOverview = null;
            SceneOverviewItem thermostatOverview = null;

            // The first service of type 1, 2, 3, 4, 6 or 7 becomes a row built from a clone. Later
            // services of the same type only add their rooms to that row, so each of these types
            // yields at most one row. Every other type gets a row per service.
            if (sceneItem.sceneServicesByType != null) {
                for (Map<String, SceneService> sceneServiceMap : sceneItem.sceneServicesByType.values()) {
                    for (SceneService sceneService : sceneServiceMap.values()) {
                        switch (sceneService.type) {
                            case 1:
                                if (avOverview == null) {
                                    avOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(avOverview);
                                } else {
                                    avOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            case 2:
                                if (evOverview == null) {
                                    evOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(evOverview);
                                } else {
                                    evOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            case 3:
                                if (lightingOverview == null) {
                                    lightingOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(lightingOverview);
                                } else {
                                    lightingOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            case 4:
                                if (shadesOverview == null) {
                                    shadesOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(shadesOverview);
                                } else {
                                    shadesOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            case 6:
                                if (climateOverview == null) {
                                    climateOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(climateOverview);
                                } else {
                                    climateOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            case 7:
                                if (thermostatOverview == null) {
                                    thermostatOverview = new SceneOverviewItem(sceneService.clone());
                                    mItems.add(thermostatOverview);
                                } else {
                                    thermostatOverview.rooms.addAll(sceneService.rooms);
                                }

                                break;
                            default:
                                mItems.add(new SceneOverviewItem(sceneService.clone()));
                                break;
                        }
                    }
                }
            }


            // Each AV group service gets its own row, with no merging.
            if (sceneItem.sceneAvGroupsById != null) {
                for (List<SceneGroupService> sceneGroupServices : sceneItem.sceneAvGroupsById.values()) {
                    for (SceneGroupService sceneGroupService : sceneGroupServices) {
                        mItems.add(new SceneOverviewItem(sceneGroupService));
                    }
                }
            }


            // Service and group rows come first, ordered by display name. Power rows go last and
            // keep their relative order, because Collections.sort is stable. Example: [power,
            // "Lighting", "Audio"] sorts to ["Audio", "Lighting", power].
            Collections.sort(mItems, (lhs, rhs) -> {
                if (lhs.scenePower != null) {
                    return rhs.scenePower == null ? 1 : 0;
                } else if (rhs.scenePower == null) {
                    String lhsName = SavantUtils.getPrettyNameForService(context,
                            lhs.sceneService != null ? lhs.sceneService.serviceID : lhs.sceneGroupService.serviceId, null);
                    String rhsName = SavantUtils.getPrettyNameForService(context,
                            rhs.sceneService != null ? rhs.sceneService.serviceID : rhs.sceneGroupService.serviceId, null);

                    return lhsName.compareTo(rhsName);
                }
                return -1;
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MultiIconListItemView itemView = (MultiIconListItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_scene_overview_row, parent, false);
        return new ViewHolder(itemView, itemView);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // The base handling runs first. The listener then gets the row at the holder's current
        // position, unless the holder has none.
        super.onHolderClicked(holder);
        if (mListener != null) {
            int position = holder.getAdapterPosition();
            if(position != RecyclerView.NO_POSITION) {
                mListener.onSceneOverviewItemClicked(mItems.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SceneOverviewItem overviewItem = mItems.get(position);

        Context context = holder.row.getContext();

        // Power type 0 gets the media-off label; any other type gets the lighting-off label.
        if (overviewItem.scenePower != null) {
            if (overviewItem.scenePower.type == 0)
                holder.row.setLabel(context.getString(R.string.scenes_media_off));
            else
                holder.row.setLabel(context.getString(R.string.scenes_lighting_off));
        } else if (overviewItem.sceneService != null) {
            holder.row.setLabel(getNameForSceneService(context, overviewItem.sceneService));
        } else {
            holder.row.setLabel(SavantUtils.getPrettyNameForService(context, overviewItem.sceneGroupService.serviceId, null));
        }

        // The "more" icon is disabled only for SONOS services when SONOS editing isn't supported.
        holder.row.setRightImageEnabled(!ServiceTypes.isSONOS(overviewItem.sceneService) ||
                                        SceneUtils.isSonosEditSupported());
        // ListUtils.join builds the sub-label from the row's rooms, passing 3, the two separators
        // and the localised rooms string.
        holder.row.setSubLabel(ListUtils.join(overviewItem.rooms, 3, ", ", " & ", context.getString(R.string.rooms)));

        // Only the last row has its divider enabled.
        holder.row.setDividerEnabled(position == mItems.size() - 1);
    }

    private String getNameForSceneService(Context context, SceneService service) {
        // Environmental, SONOS and tiling services use the pretty service name; every other
        // service uses its alias.
        if (ServiceTypes.isEnvironmental(service) ||
            ServiceTypes.isSONOS(service) ||
            ServiceTypes.isTiling(service)) {

            return SavantUtils.getPrettyNameForService(context, service.getService());
        } else if (TextUtils.isEmpty(service.alias)) {
            // Without an alias, take it from the scene's device for this service.
            SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
            if (sceneItem != null) {
                service.alias = sceneItem.getSavantDeviceForSceneService(service).alias;
            }
        }

        return service.alias;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
