package com.selrono.controlapp.dev.garagedoor;

import android.content.res.Resources;

import com.selrono.controlapp.dev.cameras.CameraStreamModel;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.thirdparty.ring.RingSnapshotRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Gives Dagger GarageDoorViewModel.Factory objects assembled from seven providers: resources, room
 * and entity repositories, a Ring snapshot repository factory, the garage door load model, the
 * camera stream model and the control facade. None of the providers is resolved in this class;
 * they are passed on unchanged, so obtaining a Factory touches no dependency. The control facade
 * reaches the view model both directly and, when the load model is built through its factory,
 * inside GarageDoorLoadModel.
 */
public final class GarageDoorViewModel_Factory_Factory implements Factory<GarageDoorViewModel.Factory> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  /**
   * Holds a provider of a factory type rather than of a repository, so resolving it would yield a
   * RingSnapshotRepository.Factory, not a snapshot repository.
   */
  private final Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider;

  /**
   * GarageDoorLoadModel_Factory in this package is one way to satisfy this provider, building a
   * fresh load model each time it is resolved.
   */
  private final Provider<GarageDoorLoadModel> garageDoorLoadModelProvider;

  private final Provider<CameraStreamModel> cameraStreamModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public GarageDoorViewModel_Factory_Factory(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<GarageDoorLoadModel> garageDoorLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.resourcesProvider = resourcesProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.ringSnapshotFactoryProvider = ringSnapshotFactoryProvider;
    this.garageDoorLoadModelProvider = garageDoorLoadModelProvider;
    this.cameraStreamModelProvider = cameraStreamModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public GarageDoorViewModel.Factory get() {
    // All seven providers go in unresolved, in constructor order: resources, rooms, entities, ring
    // snapshot factory, load model, camera stream, control; each Provider has a distinct type
    // argument, so a misordering fails to compile, and a new Factory is returned per call.
    return new GarageDoorViewModel.Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, garageDoorLoadModelProvider, cameraStreamModelProvider, controlProvider);
  }

  public static GarageDoorViewModel_Factory_Factory create(
      Provider<Resources> resourcesProvider, Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<GarageDoorLoadModel> garageDoorLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new GarageDoorViewModel_Factory_Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, garageDoorLoadModelProvider, cameraStreamModelProvider, controlProvider);
  }

  public static GarageDoorViewModel.Factory newInstance(Provider<Resources> resourcesProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider,
      Provider<GarageDoorLoadModel> garageDoorLoadModelProvider,
      Provider<CameraStreamModel> cameraStreamModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    // Builds the same inner Factory without an instance of this class; the caller supplies the
    // seven providers in the same order and keeps responsibility for their scope.
    return new GarageDoorViewModel.Factory(resourcesProvider, roomRepositoryProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, garageDoorLoadModelProvider, cameraStreamModelProvider, controlProvider);
  }
}
