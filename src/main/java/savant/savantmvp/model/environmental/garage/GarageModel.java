/*
 * Builds a GarageGroupModel from garage entities by wrapping each entity in a GarageLoad that
 * shares this model's home model.
 */
package savant.savantmvp.model.environmental.garage;

import com.selrono.core.data.SavantEntities;

import io.reactivex.Observable;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

/**
 * Garage model generates the garage group model.
 */
public class GarageModel {

    final HomeModel homeModel;
    final AsyncSchedulers schedulers;

    public GarageModel(HomeModel homeModel, AsyncSchedulers schedulers) {
        this.homeModel = homeModel;
        this.schedulers = schedulers;
    }

    public final GarageGroupModel garageGroupModelFromEntities(SavantEntities.GarageEntity... entities) {
        // No scheduler is applied, so the chain runs on the caller's thread and blockingGet
        // returns when it completes. Loads keep the order of the arguments, and passing no
        // entities gives a group with no loads and no states.
        return Observable.fromArray(entities)
                .map(e -> new GarageLoad(e, homeModel))
                .toList()
                .map(i -> new GarageGroupModel(homeModel, schedulers, i))
                .blockingGet();
    }
}
