/*
 * Turns a device's services into a live stream of per-service mute and volume state, and sends
 * volume, mute and repeat-stop requests back out. observeVolume first filters the device's
 * services, asynchronously, to those whose valid commands include a volume command and whose zone
 * is not restricted. It then combines those services' content states with the device's active
 * services, so only active services are reported. Outgoing requests are built as service requests
 * and passed to the service repository, and the DeviceVolume overloads repeat a request for each
 * of its service volumes.
 */
package com.selrono.data.volume

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.facade.StateManagerFacade
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class VolumeRepository(
    private val control: SavantControlFacade,
    states: StateManagerFacade,
    private val activeServiceRepository: ActiveServiceRepository,
    private val serviceRepository: ServiceRepository,
    private val contentStateModel: ContentStateModel,
    private val schedulers: AppSchedulers
) {

  companion object {
    /**
     * A service counts as volume-capable if its valid commands contain any one of these names.
     */
    val VOLUME_COMMANDS =
        setOf("VolumeDown", "VolumeUp", "Mute", "MuteOn", "MuteOff", "SetVolume", "BalanceRight",
              "BalanceLEFT", "SetBalance", "SetTrim")
  }

  /**
   * The filtering Single runs on each subscription before any state is observed, and consecutive
   * equal DeviceVolume values are dropped.
   */
  fun observeVolume(device: SavantDevice): Observable<DeviceVolume> {

    val deviceServices = device.services
    return getValidVolumeDistributionServices(deviceServices)
        .flatMapObservable { observeActiveServiceVolume(device, it) }
        .map { DeviceVolume(device, it) }
        .distinctUntilChanged()
  }

  private fun observeActiveServiceVolume(device: SavantDevice,
                                         services: Collection<Service>): Observable<Set<ServiceVolume>> {
    // Emits only after both sources have emitted, then again on each change of either; volume
    // states for services that are not currently active are left out.
    return Observable.combineLatest(
        observeServiceVolume(services),
        activeServiceRepository.observeDeviceActiveServices(device, false),
        BiFunction { volumeStates: Set<ServiceVolume>, activeServices: Set<Service> ->
          HashSet<ServiceVolume>().apply {
            for (state in volumeStates) {
              if (state.service in activeServices) {
                add(state)
              }
            }
          }
        })
  }

  private fun observeServiceVolume(services: Collection<Service>): Observable<Set<ServiceVolume>> {
    // Two states per service are watched, the muted flag and the current volume, both under the
    // service's state scope string.
    val stateScopeList = HashSet<String>().apply {
      for (s in services) {
        add(s.getServiceStringForState(false) + ".IsMuted")
        add(s.getServiceStringForState(false) + ".CurrentVolume")
      }
    }
    // Seeded with a default ServiceVolume per service, keyed by the same scope string the updates
    // carry, so updates for any other scope change nothing.
    val serviceVolumeMap = HashMap<String, ServiceVolume>().apply {
      for (service in services) {
        this[service.getServiceStringForState(false)] = ServiceVolume(service)
      }
    }

    // The map is updated in place on the io scheduler, and every update emits a snapshot of all
    // services, including ones with no reported state yet.
    return contentStateModel.observeContentStates(stateScopeList)
        .observeOn(schedulers.io)
        .map { stateUpdate ->
          serviceVolumeMap[stateUpdate.stateScope]?.let { serviceVolume ->
            if (stateUpdate.state.endsWith(".IsMuted")) {
              serviceVolumeMap[stateUpdate.stateScope] = serviceVolume.copy(
                  isMuted = stateUpdate.boolValue)
            } else if (stateUpdate.state.endsWith(".CurrentVolume")) {
              // The reported value is doubled, so a reported 38 becomes 76.
              serviceVolumeMap[stateUpdate.stateScope] = serviceVolume.copy(
                  volume = stateUpdate.intValue * 2) // Scale the reported value back to the 0-100 range
            }
          }
          return@map serviceVolumeMap.values.toSet()
        }
  }

  private fun getValidVolumeDistributionServices(
      services: List<Service>): Single<List<Service>> {
    //Filter in services that are valid for volume control
    return Single.zip(services.map { hasVolumeCommands(it) },
        Function {
          buildList {
            it.forEachIndexed { ix, isValidVolumeControlService ->
              if (isValidVolumeControlService == true && hasPermission(services[ix]))
                add(services[ix])

            }
          }
        })
  }

  private fun hasPermission(service: Service): Boolean {
    // A null permissions object and an unrestricted zone both count as permitted; only a definite
    // true blocks the service.
    return control.permissions?.roomIsRestricted(service.zone) != true
  }

  private fun hasVolumeCommands(service: Service): Single<Boolean> {
    return serviceRepository.getValidCommands(service)
        .map { serviceCommands -> VOLUME_COMMANDS.any { command -> command in serviceCommands } }
  }

  fun setMuteState(activeService: Service,
                   mute: Boolean,
                   applyToGroup: Boolean = false) {
    SavantMessages.ServiceRequest(activeService).apply {
      request = if (mute) "MuteOn" else "MuteOff"
      if (applyToGroup) {
        // Without the group flag, no request arguments are set at all.
        requestArguments = mapOf("ApplyToGroup" to true)
      }
    }.also(serviceRepository::sendServiceRequest)
  }

  fun updateDiscreteVolume(activeService: Service,
                           volume: Int,
                           applyToGroup: Boolean = false) {
    // Clamped before scaling, so -5 is sent as 0 and 130 is sent as 100, which becomes 50.
    val volumeValue = volume.coerceIn(0, 100)
    SavantMessages.ServiceRequest(activeService).apply {
      request = "SetVolume"
      requestArguments = HashMap<Any, Any>().apply {
        if (applyToGroup) {
          this["ApplyToGroup"] = true
        }
        // Halves to the device's scale, rounding odd values up: 75 becomes 37 + 1 = 38, which
        // observeServiceVolume reports back as 76.
        this["VolumeValue"] = volumeValue / 2 + volumeValue % 2
      }
    }.also(serviceRepository::sendServiceRequest)
  }

  fun incrementVolume(activeService: Service) {
    SavantMessages.ServiceRequest(activeService).apply {
      request = "VolumeUp"
    }.also(serviceRepository::sendServiceRequest)
  }

  fun decrementVolume(service: Service) {
    SavantMessages.ServiceRequest(service).apply {
      request = "VolumeDown"
    }.also(serviceRepository::sendServiceRequest)
  }

  fun sendRepeatStop(service: Service) {
    SavantMessages.ServiceRequest(service).apply {
      request = "VolumeStopRepeat"
    }.also(serviceRepository::sendServiceRequest)
  }

  /**
   * Each service gets an absolute SetVolume with its own volume, whatever its volume type.
   */
  fun setVolume(volume: DeviceVolume) {
    volume.serviceVolumes.forEach { serviceVolume ->
      updateDiscreteVolume(serviceVolume.service, serviceVolume.volume)
    }
  }

  /**
   * Each service is sent MuteOn or MuteOff from its own isMuted value, never to the group.
   */
  fun setMute(volume: DeviceVolume) {
    volume.serviceVolumes.forEach { serviceVolume ->
      setMuteState(serviceVolume.service, serviceVolume.isMuted)
    }
  }

  fun sendRepeatStop(volume: DeviceVolume) {
    volume.serviceVolumes.forEach { serviceVolume ->
      sendRepeatStop(serviceVolume.service)
    }
  }

  /**
   * Relative services get a single VolumeUp step; discrete ones are sent the volume already held
   * in the ServiceVolume, unchanged.
   */
  fun incrementVolume(volume: DeviceVolume) {
    volume.serviceVolumes.forEach { serviceVolume ->
      when (serviceVolume.volumeType) {
        VolumeType.RELATIVE -> incrementVolume(serviceVolume.service)
        VolumeType.DISCRETE -> updateDiscreteVolume(serviceVolume.service, serviceVolume.volume)
      }
    }
  }

  /**
   * Mirrors incrementVolume: relative services get VolumeDown, and discrete ones are sent their
   * held volume as is.
   */
  fun decrementVolume(volume: DeviceVolume) {
    volume.serviceVolumes.forEach { serviceVolume ->
      when (serviceVolume.volumeType) {
        VolumeType.RELATIVE -> decrementVolume(serviceVolume.service)
        VolumeType.DISCRETE -> updateDiscreteVolume(serviceVolume.service, serviceVolume.volume)
      }
    }
  }

}
