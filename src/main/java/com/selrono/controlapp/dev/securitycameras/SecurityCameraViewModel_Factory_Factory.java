/*
 * Builds SecurityCameraViewModel.Factory objects for Dagger from six providers: Android Resources,
 * the room repository, the camera stream model, the entity repository, a
 * RingSnapshotRepository.Factory and the control facade. get hands these providers on without
 * resolving any of them, so no resource lookup or repository creation happens in this class. The
 * same six-argument order runs through the constructor, create, get and newInstance. Each Provider
 * has a different type argument, so swapping two arguments would be rejected by the compiler
 * rather than passing the wrong dependency.
 */
package com.selrono.controlapp.dev.securitycameras;

import android.content.res.Resources;

import com.selrono.controlapp.dev.cameras.CameraStreamModel;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.thirdparty.ring.RingSnapshotRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityCameraViewModel_Factory_Factory implements Factory<SecurityCameraViewModel.Factory> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<CameraStreamModel> streamModelProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  /**
   * Holds a provider of RingSnapshotRepository.Factory, not of the repository, so get never
   * creates a snapshot repository itself.
   */
  private final Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public SecurityCameraViewModel_Factory_Factory(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<CameraStreamModel> streamModelProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.resourcesProvider = resourcesProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.streamModelProvider = streamModelProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.ringSnapshotFactoryProvider = ringSnapshotFactoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public SecurityCameraViewModel.Factory get() {
    // Passes all six providers straight through; each call returns a new Factory sharing the same
    // providers.
    return newInstance(resourcesProvider, roomRepositoryProvider, streamModelProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, controlProvider);
  }

  public static SecurityCameraViewModel_Factory_Factory create(
      Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<CameraStreamModel> streamModelProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SecurityCameraViewModel_Factory_Factory(resourcesProvider, roomRepositoryProvider, streamModelProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, controlProvider);
  }

  public static SecurityCameraViewModel.Factory newInstance(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<CameraStreamModel> streamModelProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    // Code outside the graph that calls this must supply providers even for plain values such as
    // Resources.
    return new SecurityCameraViewModel.Factory(resourcesProvider, roomRepositoryProvider, streamModelProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, controlProvider);
  }
}
