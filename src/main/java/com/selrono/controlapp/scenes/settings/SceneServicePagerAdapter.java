/*
 * Turns a scene's contents into setting cards for a pager. applySceneItem adds cards in a fixed
 * order: media off, lighting off, then service cards, then AV group cards. Services of several
 * types are merged into a single card per type. Each service card takes its title and icon from a
 * device when one is found, or else from the service. getCard adds press forwarding to
 * DeviceCardView cards.
 */
package com.selrono.controlapp.scenes.settings;

import android.content.Context;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.AliasUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.GenericCardItemPagerAdapter;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.cards.SceneSettingCardItem;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.view.cards.DeviceCardView;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.ServiceTypes;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SceneServicePagerAdapter extends GenericCardItemPagerAdapter<SceneSettingCardItem> {

    /**
     * Only calls add; it never clears the adapter first, so cards from an earlier call stay in
     * place.
     */
    public void applySceneItem(Context context, SavantScene.SceneItem sceneItem) {
        // A null scene item adds nothing.
        if (null == sceneItem) {
            return;
        }

        // Add off services into pager...
        if (sceneItem.powerItems.size() > 0) {
            // First lets try Media Off
            SavantScene.ScenePower mediaOff = sceneItem.powerItems.get(0);
            // The powerItems entry at index 0 is handled as media off, and it may be null.
            if (null != mediaOff) {
                // A media-off card is added only if at least one AV room maps to an empty map;
                // e.g. rooms Kitchen with no entries and Den with one give a card, while rooms
                // that all have entries give none.
                boolean hasEmptyRoom = false;
                for (Map<String, String> items : mediaOff.avRooms.values()) {
                    if (items.isEmpty()) {
                        hasEmptyRoom = true;
                        break;
                    }
                }

                if (hasEmptyRoom) {
                    SceneSettingCardItem cardItem = new SceneSettingCardItem(mediaOff);
                    cardItem.title = context.getString(R.string.scenes_media_off);
                    cardItem.iconResId = R.drawable.ic_diag_remote_tv_power;
                    add(cardItem);
                }
            }
        }

        // Now lets grab Lighting Off
        SavantScene.ScenePower lightingOff = sceneItem.powerItems.get(1);
        // The entry at index 1 is handled as lighting off, and its card appears only when it lists
        // at least one environmental room.
        if (null != lightingOff) {
            if (!lightingOff.envRooms.isEmpty()) {
                SceneSettingCardItem cardItem = new SceneSettingCardItem(lightingOff);
                cardItem.title = context.getString(R.string.scenes_lighting_off);
                cardItem.iconResId = R.drawable.ic_service_lighting_96;
                add(cardItem);
            }
        }

        // Add service card items...
        if (sceneItem.sceneServicesByType != null) {
            // Each slot holds the first card made for its type across every map in
            // sceneServicesByType, so merging spans all type groups, not just one map.
            SceneSettingCardItem lightingCardItem = null;
            SceneSettingCardItem audioCardItem = null;
            SceneSettingCardItem videoCardItem = null;
            SceneSettingCardItem shadeCardItem = null;
            SceneSettingCardItem climateCardItem = null;
            SceneSettingCardItem garageCardItem = null;

            Collection<Map<String, SavantScene.SceneService>> servicesList = sceneItem.sceneServicesByType.values();
            for (Map<String, SavantScene.SceneService> services : servicesList) {
                for (SavantScene.SceneService sceneService : services.values()) {
                    SceneSettingCardItem cardItem = null;

                    // Services of these types share one card, collecting their rooms.
                    switch (sceneService.type) {
                        case 1:
                            if (null == lightingCardItem) {
                                cardItem = lightingCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                // Merging leaves cardItem null, so no second card is added and the
                                // card keeps the title and icon set from the first service of that
                                // type.
                                lightingCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        case 2:
                            if (null == audioCardItem) {
                                cardItem = audioCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                audioCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        case 3:
                            if (null == videoCardItem) {
                                cardItem = videoCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                videoCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        case 4:
                            if (null == shadeCardItem) {
                                cardItem = shadeCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                shadeCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        case 6:
                            if (null == climateCardItem) {
                                cardItem = climateCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                climateCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        case 7:
                            if (null == garageCardItem) {
                                cardItem = garageCardItem = new SceneSettingCardItem(sceneService.clone());
                            } else {
                                garageCardItem.rooms.addAll(sceneService.rooms);
                            }
                            break;
                        // Any other type, including 5, gets one card per service with no merging.
                        default:
                            cardItem = new SceneSettingCardItem(sceneService.clone());
                            break;
                    }

                    // cardItem is non-null only when a new card was created for this service.
                    if (null != cardItem) {
                        // Use the device's name and icon when there is a device (except Sonos),
                        // otherwise fall back to the service's.
                        SavantDevice device = sceneItem.getSavantDeviceForSceneService(sceneService);
                        if (device != null && !ServiceTypes.isSONOS(sceneService)) {

                            cardItem.title = AliasUtils.getDeviceOrServiceName(device);
                            // The icon is looked up from the device's serviceID and brand rather
                            // than from the scene service.
                            cardItem.iconResId = SavantUtils.getIconResourceForService(context, device.serviceID, device.brand);

                        } else {
                            cardItem.title = SavantUtils.getPrettyNameForService(context, sceneService.getService());
                            cardItem.iconResId = SavantUtils.getIconResourceForService(context, sceneService.getService());
                        }

                        add(cardItem);
                    }
                }
            }
        }

        // Add service group card items into pager...
        if (sceneItem.sceneAvGroupsById != null) {
            // Group cards are never merged: every SceneGroupService in every list becomes its own
            // card, with name and icon looked up from its serviceId and a null third argument.
            Collection<List<SavantScene.SceneGroupService>> groupList = sceneItem.sceneAvGroupsById.values();
            for (List<SavantScene.SceneGroupService> groups : groupList) {
                for (SavantScene.SceneGroupService groupService : groups) {
                    SceneSettingCardItem cardItem = new SceneSettingCardItem(groupService);

                    cardItem.title = SavantUtils.getPrettyNameForService(context, groupService.serviceId, null);
                    cardItem.iconResId = SavantUtils.getIconResourceForService(context, groupService.serviceId, null);

                    add(cardItem);
                }
            }
        }
    }

    @Override
    public int getCardTopDownMargin() {
        // Returns a dimension resource id rather than a pixel size.
        return R.dimen.card_tab_basic_relative_top_bottom;
    }

    @Override
    public CardView getCard(ViewGroup parent, final SceneSettingCardItem item, int position) {
        final CardView cardView = super.getCard(parent, item, position);
        // Only DeviceCardView cards forward presses; the callback's own cardView parameter shadows
        // the outer one, so mListener receives the view passed to the callback.
        if (cardView instanceof DeviceCardView) {
            ((DeviceCardView)cardView).setPressListener(new OnCardViewItemPressedListener<DeviceCardView>() {
                @Override
                public void onCardViewItemPressed(DeviceCardView cardView, int position) {
                    // mListener is read at press time, not when the card is built.
                    if (mListener != null) {
                        mListener.onCardItemPressed(item, cardView, position);
                    }
                }
            });
        }

        return cardView;
    }

}
