/*
 * Builds DoorLockViewModel.Factory objects for Dagger from seven providers: resources, room and
 * entity repositories, the door lock load model, camera streaming, Ring snapshot repository
 * creation and the control facade. Unlike a factory that resolves its dependencies, get passes the
 * providers themselves along unchanged, so no dependency is obtained while the Factory is built.
 * When each one is resolved is left to DoorLockViewModel.Factory. create wraps the providers in
 * this class, and newInstance skips it and builds the Factory straight away.
 */
package com.selrono.controlapp.dev.doorlock;

import android.content.res.Resources;

import com.selrono.controlapp.dev.cameras.CameraStreamModel;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.thirdparty.ring.RingSnapshotRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoorLockViewModel_Factory_Factory implements Factory<DoorLockViewModel.Factory> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  /**
   * Yields a DoorLockLoadModel, the same type that DoorLockLoadModel_Factory can supply.
   */
  private final Provider<DoorLockLoadModel> doorLockLoadModelProvider;

  private final Provider<CameraStreamModel> cameraStreamModelProvider;

  /**
   * Yields a RingSnapshotRepository.Factory rather than a repository itself.
   */
  private final Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public DoorLockViewModel_Factory_Factory(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<DoorLockLoadModel> doorLockLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.resourcesProvider = resourcesProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.doorLockLoadModelProvider = doorLockLoadModelProvider;
    this.cameraStreamModelProvider = cameraStreamModelProvider;
    this.ringSnapshotFactoryProvider = ringSnapshotFactoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public DoorLockViewModel.Factory get() {
    // Every call returns a new Factory, and none of the seven providers is called here. They are
    // passed in the order the Factory's constructor declares.
    return new DoorLockViewModel.Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, doorLockLoadModelProvider, cameraStreamModelProvider, ringSnapshotFactoryProvider, controlProvider);
  }

  public static DoorLockViewModel_Factory_Factory create(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<DoorLockLoadModel> doorLockLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new DoorLockViewModel_Factory_Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, doorLockLoadModelProvider, cameraStreamModelProvider, ringSnapshotFactoryProvider, controlProvider);
  }

  /**
   * Takes the same providers as create but returns the view model's Factory directly, with no
   * Dagger factory in between.
   */
  public static DoorLockViewModel.Factory newInstance(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<DoorLockLoadModel> doorLockLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new DoorLockViewModel.Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, doorLockLoadModelProvider, cameraStreamModelProvider, ringSnapshotFactoryProvider, controlProvider);
  }
}
