/*
 * Gives the media tab host two command sets that depend on the service: default custom buttons and
 * commands barred from dynamic use. Both are recomputed from currentService on every read.
 */
package com.selrono.controlapp.services.av.media

import com.selrono.controlapp.services.ServiceGrouping
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.RequestFilters
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.core.data.service.Service
import java.util.HashSet
import savant.savantmvp.presenters.SavantPresenter

/**
 * Presenter for the MediaTabHostFragment.
 */
class MediaTabHostFragmentPresenter : SavantPresenter<MediaTabHostFragment>() {

  var currentService: Service? = null

  val defaultCustomButtonCommands: List<RequestOption>
    get() {
      val serviceID = currentService?.serviceID ?: ""
      // Cable-like services get the cable defaults, and any other id gets the DVD defaults.
      return if (ServiceGrouping.isCableLike(serviceID)) {
        RequestFilters.defaultCableCustomCommands
      } else {
        RequestFilters.defaultDVDCustomCommands
      }
    }

  val unusableDynamicCommands: Set<RequestOption>
    get() {
      // Gathers into a fresh set the commands already covered by transport, number, channel, page,
      // navigation, volume, power and favorite controls; the set drops duplicates across these
      // groups.
      val commands = HashSet<RequestOption>()
      commands.addAll(RequestFilters.allTransportBackCommands)
      commands.addAll(RequestFilters.allGenericTransportCommands)
      commands.addAll(RequestFilters.allTransportForwardCommands)

      commands.addAll(RequestFilters.possibleNumberPadCommands)
      commands.addAll(RequestFilters.allPossibleChannelPadCommands)
      commands.addAll(RequestFilters.allPossiblePageCommands)

      commands.addAll(RequestFilters.allPossibleNavigationCommands)
      commands.addAll(RequestFilters.allPossibleVolumeCommands)
      commands.addAll(RequestFilters.allPossiblePowerCommands)
      commands.addAll(RequestFilters.allPossibleDisSendFavoriteCommands)
      // Source power toggle stays usable as a dynamic command.
      commands.remove(AVRequests.SOURCE_POWER_TOGGLE)

      val serviceID = currentService?.serviceID ?: ""
      // Each group frees its own back-type command from the set, and only the first matching
      // branch runs. The external media server ids free both BACK and EXIT.
      if (ServiceGrouping.isDVDLike(serviceID)) {
        commands.remove(AVRequests.RETURN)
      } else if (ServiceGrouping.isCableLike(serviceID)) {
        commands.remove(AVRequests.EXIT)
      } else if (ServiceGrouping.isSurveillanceLike(serviceID)) {
        commands.remove(AVRequests.EXIT)
      } else if (currentService?.getServiceId() == "SVC_AV_EXTERNALMEDIASERVER"
        || currentService?.getServiceId() == "SVC_AV_EXTERNALMEDIASERVERAUDIO") {
        commands.remove(AVRequests.BACK)
        commands.remove(AVRequests.EXIT)
      }
      return commands
    }
}
