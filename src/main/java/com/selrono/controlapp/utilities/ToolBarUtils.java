/*
 * Fills in a SavantToolbar's titles, centre-title click state, side views and right-hand power or
 * sleep-timer icon for several control screens. The main path, bindWithService, starts from a
 * device (by default the current one from Savant.context). It builds a subtitle from the selected
 * room and the rooms that the device or its Sonos group covers, and decides whether the centre
 * title opens a drop-down. It then sets the surtitle from getNameForDevice. The climate, pool/spa,
 * custom-command and distribution binders set fixed titles, and the distribution binders hide
 * every side view.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selrono.Savant;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.media.SonosGroup;
import com.selrono.control.utility.AliasUtils;
import com.selrono.controlapp.R;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.uielements.SavantToolbar;

import java.util.Collection;
import java.util.List;

public final class ToolBarUtils {
    /**
     * The private constructor stops instances; every member is static.
     */
    private ToolBarUtils() {
    }

    /**
     * Uses the current device from Savant.context and leaves the sleep timer on.
     */
    public static void bindWithService(FragmentActivity activity, SavantToolbar toolbar) {
        bindWithService(activity, toolbar, Savant.context.getSavantDevice());
    }

    public static void bindWithService(FragmentActivity activity, SavantToolbar toolbar, boolean showSleepTimer) {
        bindWithService(activity, toolbar, Savant.context.getSavantDevice(), showSleepTimer);
    }

    public static void bindWithService(FragmentActivity activity, SavantToolbar toolbar, SavantDevice device) {
        bindWithService(activity, toolbar, device, true);
    }

    /**
     * Returns without touching the toolbar if the activity, toolbar or device is null.
     */
    public static void bindWithService(FragmentActivity activity, SavantToolbar toolbar, SavantDevice device, boolean showSleepTimer) {
        if (activity == null || toolbar == null || device == null) return;

        List<SonosGroup> sonosGroups = null;
        Context context        = toolbar.getContext();
        Room room              = Savant.context.getRoom();
        // Defaults to the selected room's name, or to the "home" string when no room is selected;
        // only garage doors and door locks always keep this default.
        String subTitle         = room == null ? context.getString(R.string.home) : room.toString();

        if (ServiceTypes.isSONOS(device)) {
            // For Sonos with no selected room, the first service's zone stands in as the room, so
            // both the group lookup and the distribution check have a room to match.
            room = (room == null) ? new Room(device.getFirstService().zone) : room;
            sonosGroups = Savant.states.getGlobalValues().getSonosGroups();
            SonosGroup group = MediaUtils.getSonosGroupForRoom(sonosGroups, room);
            // Shows the group followers, for example "Kitchen+2"; with no group for the room the
            // default subtitle stays.
            subTitle = (group != null) ? roomsToString(group.followers, room) : subTitle;
        } else if (!ServiceTypes.isGarageDoor(device) && !ServiceTypes.isDoorLock(device)) {
            // If the device lists no rooms, roomsToString returns null and the subtitle becomes
            // null.
            subTitle = roomsToString(device.rooms, room);
        }

        if (ServiceTypes.isAV(device)) {
            boolean capable = false;
            if (ServiceTypes.isSONOS(device)) {
                capable = MediaUtils.isSonosDistributionCapable(sonosGroups, room);
            } else {
                // A non-Sonos AV screen can open distribution only if the intent carries the
                // grouped device. With a selected room it needs more than one room; without one it
                // needs more than one service.
                SavantDevice grouped = activity.getIntent().getParcelableExtra("service_group_complete");
                capable = (grouped != null && (room != null ? grouped.rooms.size() > 1 : grouped.services.size() > 1));
            }

            // Only distribution-capable AV screens get a clickable title with a down arrow; all
            // other cases get a plain, non-clickable title.
            if (capable) {
                toolbar.withCenterTextClickable(true);
                toolbar.withTitle(subTitle, R.drawable.ic_av_arrow_down_48);
            } else {
                toolbar.withCenterTextClickable(false);
                toolbar.withTitle(subTitle);
            }
        } else {
            toolbar.withCenterTextClickable(false);
            toolbar.withTitle(subTitle);
        }

        toolbar.withSurTitleTruncateEnd(getNameForDevice(context, device), R.dimen.column30);
        // Side views are made visible only when they already hold a drawable or text; none is
        // hidden here, so earlier visibility stays.
        if (toolbar.getLeftIcon().getDrawable() != null) {
            toolbar.getLeftIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getLeftText().getText() != null) {
            toolbar.getLeftText().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightIcon().getDrawable() != null) {
            toolbar.getRightIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightText().getText() != null) {
            toolbar.getRightText().setVisibility(View.VISIBLE);
        }

        // The right icon shows whether the sleep timer is running for the first service's zone. A
        // long press on the right button runs the sleep timer logic, and long presses on other
        // buttons do nothing.
        if (ServiceTypes.isAV(device) && showSleepTimer) {
            setTimerEnabled(toolbar, SleepTimerUtils.isTimerActive(device.getFirstService().zone));
            toolbar.setLongClickListener((v, button) -> {
                switch (button) {
                    case RIGHT:
                        SleepTimerUtils.handleSleepTimerLogic(device, activity);
                        break;
                }
            });
        }
    }

    /**
     * Returns unchanged on a null toolbar or room name. The mm flag alone decides whether the room
     * title is clickable with a down arrow.
     */
    public static void bindClimateService(SavantToolbar toolbar, String roomName, boolean mm) {
        if(toolbar == null || roomName == null) return;
        toolbar.withSurTitle(toolbar.getContext().getString(R.string.climate));

        if (mm) {
            toolbar.withCenterTextClickable(true);
            toolbar.withTitle(roomName, R.drawable.ic_av_arrow_down_48);
        } else {
            toolbar.withCenterTextClickable(false);
            toolbar.withTitle(roomName);
        }

        if (toolbar.getLeftIcon().getDrawable() != null) {
            toolbar.getLeftIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getLeftText().getText() != null) {
            toolbar.getLeftText().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightIcon().getDrawable() != null) {
            toolbar.getRightIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightText().getText() != null) {
            toolbar.getRightText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Custom commands of a room: the room (or the home without one) is the title, and the left icon
     * closes the screen.
     */
    public static void bindCustomCommand(SavantToolbar toolbar, Room room) {
        if (toolbar == null) return;
        Context context = toolbar.getContext();
        toolbar.withSurTitle(context.getString(R.string.custom_commands));
        toolbar.withCenterTextClickable(false);
        toolbar.withTitle(room == null ? context.getString(R.string.home) : room.toString());
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
    }

    /**
     * Works like bindClimateService, except the surtitle is the given alias.
     */
    public static void bindPoolSpaService(SavantToolbar toolbar, String roomName, String alias, boolean mm) {
        if(toolbar == null || roomName == null) return;
        toolbar.withSurTitle(alias);

        if (mm) {
            toolbar.withCenterTextClickable(true);
            toolbar.withTitle(roomName, R.drawable.ic_av_arrow_down_48);
        } else {
            toolbar.withCenterTextClickable(false);
            toolbar.withTitle(roomName);
        }

        if (toolbar.getLeftIcon().getDrawable() != null) {
            toolbar.getLeftIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getLeftText().getText() != null) {
            toolbar.getLeftText().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightIcon().getDrawable() != null) {
            toolbar.getRightIcon().setVisibility(View.VISIBLE);
        }
        if (toolbar.getRightText().getText() != null) {
            toolbar.getRightText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar must not be null. The surtitle is set only when a current device exists;
     * otherwise the previous surtitle stays. All four side views are hidden so that only the
     * clickable up-arrow title remains.
     */
    public static void bindAVDistribution(SavantToolbar toolbar) {
        toolbar.withTitle(R.string.distribution, R.drawable.ic_av_arrow_up_48);
        toolbar.withCenterTextClickable(true);

        SavantDevice device = Savant.context.getSavantDevice();
        if (device != null) {
            toolbar.withSurTitle(device.alias);
        }

        toolbar.getLeftIcon().setVisibility(View.GONE);
        toolbar.getLeftText().setVisibility(View.GONE);
        toolbar.getRightIcon().setVisibility(View.GONE);
        toolbar.getRightText().setVisibility(View.GONE);
    }

    /**
     * Same layout as bindAVDistribution, but the caller supplies the surtitle.
     */
    public static void bindEnvironmentalDistribution(SavantToolbar toolbar, String alias) {
        toolbar.withTitle(R.string.distribution, R.drawable.ic_av_arrow_up_48);
        toolbar.withSurTitle(alias);
        toolbar.withCenterTextClickable(true);

        toolbar.getLeftIcon().setVisibility(View.GONE);
        toolbar.getLeftText().setVisibility(View.GONE);
        toolbar.getRightIcon().setVisibility(View.GONE);
        toolbar.getRightText().setVisibility(View.GONE);
    }

    /**
     * Returns null if either argument is null. It starts from the pretty name for the service ID
     * and brand. AV devices that are not Sonos replace that with the alias-based device or service
     * name.
     */
    public static String getNameForDevice(Context context, SavantDevice device) {
        if (context == null || device == null) {
            return null;
        }
        String name = SavantUtils.getPrettyNameForService(context, device.serviceID, device.brand);
        if (ServiceTypes.isAV(device) && !ServiceTypes.isSONOS(device)) {
            name = AliasUtils.getDeviceOrServiceName(device);
        }
        return name;
    }

    /**
     * Returns null for an empty collection. Given rooms Kitchen, Den and Patio with Den selected,
     * it returns "Den+2". If the selected room is absent, it uses the collection's first element
     * in iteration order instead.
     */
    private static String roomsToString(Collection<String> rooms, Room selected) {
        int count = rooms.size();
        String string = null;
        if (count > 0) {
            if (selected != null && rooms.contains(selected.name)) {
                string = selected.name;
            } else {
                string = rooms.iterator().next();
            }

            if (count > 1) {
                string += "+" + (count - 1);
            }
        }
        return string;
    }

    /**
     * An active timer shows the sleep-timer icon and an inactive one shows the plain power icon;
     * both are set with the same flag.
     */
    public static void setTimerEnabled(SavantToolbar toolbar, boolean enabled) {
        if (enabled) {
            toolbar.withRightIcon(R.drawable.ic_power_sleep_timer_48, true);
        } else {
            toolbar.withRightIcon(R.drawable.ic_power_48, true);
        }
    }
}
