/*
 * Builds EnergyRepository for Dagger by combining the content state model, three host data sources
 * (tree, totals and history) and the control facade. Each dependency comes from its own provider
 * and is resolved only inside get, so resolving a data-source provider may itself construct a data
 * source, as the data-source factories in this package do. create is equivalent to the
 * constructor, and newInstance accepts already resolved objects.
 */
package com.selrono.controlapp.dev.energy.repository;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyRepository_Factory implements Factory<EnergyRepository> {
  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<EnergyHostTreeDataSource> treeDataSourceProvider;

  private final Provider<EnergyHostTotalsDataSource> totalsDataSourceProvider;

  private final Provider<EnergyHostHistoryDataSource> historyDataSourceProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public EnergyRepository_Factory(Provider<ContentStateModel> contentStateModelProvider,
      Provider<EnergyHostTreeDataSource> treeDataSourceProvider,
      Provider<EnergyHostTotalsDataSource> totalsDataSourceProvider,
      Provider<EnergyHostHistoryDataSource> historyDataSourceProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.contentStateModelProvider = contentStateModelProvider;
    this.treeDataSourceProvider = treeDataSourceProvider;
    this.totalsDataSourceProvider = totalsDataSourceProvider;
    this.historyDataSourceProvider = historyDataSourceProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public EnergyRepository get() {
    // Providers are resolved left to right in constructor order, content state, tree, totals,
    // history, control, and a new repository is returned per call; because each Provider is typed,
    // passing them in the wrong order would not compile.
    return new EnergyRepository(contentStateModelProvider.get(), treeDataSourceProvider.get(), totalsDataSourceProvider.get(), historyDataSourceProvider.get(), controlProvider.get());
  }

  public static EnergyRepository_Factory create(
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<EnergyHostTreeDataSource> treeDataSourceProvider,
      Provider<EnergyHostTotalsDataSource> totalsDataSourceProvider,
      Provider<EnergyHostHistoryDataSource> historyDataSourceProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyRepository_Factory(contentStateModelProvider, treeDataSourceProvider, totalsDataSourceProvider, historyDataSourceProvider, controlProvider);
  }

  public static EnergyRepository newInstance(ContentStateModel contentStateModel,
      EnergyHostTreeDataSource treeDataSource, EnergyHostTotalsDataSource totalsDataSource,
      EnergyHostHistoryDataSource historyDataSource, SavantControlFacade control) {
    // The caller owns the resolved objects here; no provider is consulted, so the same data-source
    // instances can be reused across repositories if the caller chooses.
    return new EnergyRepository(contentStateModel, treeDataSource, totalsDataSource, historyDataSource, control);
  }
}
