/*
 * Maps a device's service to the fragment class that shows it, then builds that fragment's
 * arguments. A caller passes a device and an optional room to getServiceFragment, where a null
 * result means there is no screen to open. A non-null class goes back into getArgumentsForFragment
 * with the same room and device, which matches on the class rather than the service id. Both
 * methods are static and keep no state.
 */
package com.selrono.controlapp.utilities

import android.util.Log

import androidx.fragment.app.Fragment

import com.selrono.Savant
import com.selrono.control.utility.AliasUtils
import com.selrono.controlapp.dev.customcommands.CustomCommandArgs
import com.selrono.controlapp.dev.customcommands.CustomCommandListFragment
import com.selrono.controlapp.dev.customcommands.CustomCommandScopeListFragment
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorFragment
import com.selrono.controlapp.dev.daylight.scope.LightingServiceArgs
import com.selrono.controlapp.dev.doorlock.DoorLockListFragment
import com.selrono.controlapp.dev.energy.EnergyTabHostFragment
import com.selrono.controlapp.dev.garagedoor.GarageDoorListFragment
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.MusicTabHostFragment
import com.selrono.controlapp.dev.securitycameras.SecurityCameraListFragment
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.evrino.mvi.MviArgs

object ServiceFragmentUtils {

    @JvmStatic
    fun getServiceFragment(
            device: SavantDevice?,
            room: Room?
    ): Class<out Fragment>? {
        // A null or invalid device returns null before serviceId is read, so the when below only
        // sees valid devices.
        if (device == null || !device.isValid) {
            Log.d("ServiceFragmentUtils", "Invalid service type requested $device")
            return null
        }

        return when (device.serviceId) {
            "SVC_ENV_LIGHTING" -> LightingScopeSelectorFragment::class.java
            "SVC_AV_SAVANTMUSIC" -> if (Savant.control.featureLevel >= 9 || Savant.control.isDemoMode) {
                MusicTabHostFragment::class.java
            } else {
                null
            }
            "SVC_ENV_GARAGE" -> GarageDoorListFragment::class.java
            "SVC_ENV_SECURITYCAMERA" -> SecurityCameraListFragment::class.java
            "SVC_ENV_DOORLOCK" -> DoorLockListFragment::class.java
            "SVC_ENV_ENERGYMONITOR" -> EnergyTabHostFragment::class.java
            "SVC_GEN_GENERIC" -> {
                // Without a room the user first picks a scope; with a room the command list opens,
                // and getArgumentsForFragment passes that room's id on.
                if (room == null) {
                    CustomCommandScopeListFragment::class.java
                } else {
                    CustomCommandListFragment::class.java
                }
            }
            else -> null
        }
    }

    @JvmStatic
    fun getArgumentsForFragment(fragment: Class<out Fragment>, room: Room?, device: SavantDevice, completeDevice: SavantDevice?, needsDistribution: Boolean): MviArgs? {
        // Garage, camera, door lock and energy fragments have no branch here and reach the null
        // return.
        if (fragment == LightingScopeSelectorFragment::class.java) {
            return LightingServiceArgs(room)
        } else if (fragment == MusicTabHostFragment::class.java) {
            // The complete device's identifier is used when one is given, and the service alias
            // falls back to the device alias when AliasUtils returns null, so the last two
            // arguments can be equal.
            return MusicServiceArgs(
                    completeDevice?.identifier ?: device.identifier,
                    needsDistribution,
                    room,
                    device.firstService.component,
                    device.firstService.logicalComponent,
                    device.firstService.zone,
                    device.alias,
                    AliasUtils.getServiceAlias(device.firstService) ?: device.alias)
        } else if (fragment == CustomCommandScopeListFragment::class.java) {
            return CustomCommandArgs()
        } else if (fragment == CustomCommandListFragment::class.java) {
            return CustomCommandArgs(room?.id)
        }

        return null
    }
}
