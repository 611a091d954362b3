/*
 * Supplies app-wide utility objects to the Dagger factories below: the Context and AppInfo passed
 * to the constructor, the shared static Savant.bus, a new Async, the schedulers and timers held by
 * a given Async, and an OTA model. The factories call these methods and reject any null result.
 */
package savant.savantmvp.injection.utils;

import android.content.Context;

import com.selrono.Savant;
import com.squareup.otto.Bus;

import savant.async.Async;
import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;
import savant.savantmvp.model.ota.OTAModel;
import savant.savantmvp.model.ota.ProductionOTAModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;

public class ProductionUtilsModule {

    private Context context;
    private AppInfo appInfo;

    /**
     * Neither argument is checked for null here. A null only shows up when a factory calls the
     * matching provide method and Preconditions throws.
     */
    public ProductionUtilsModule(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    public Context provideAppContext() { return context; }
    public Bus provideBus() { return Savant.bus; }
    /**
     * Builds a new Async on every call, so one shared instance exists only if the caller keeps the
     * result.
     */
    public Async provideAsync() { return new Async(); }
    public AsyncSchedulers provideSchedulers(Async async) { return async.schedulers; }
    public Timers provideTimers(Async async) { return async.timers; }

    public AppInfo provideAppInfo() { return appInfo; }

    /**
     * Reads wall mounting from the AppInfo argument, not from the stored field, so the OTA model
     * follows whichever AppInfo the graph passes in.
     */
    public OTAModel provideOTAModel(Bus bus, AppInfo appInfo) {
        return new ProductionOTAModel(bus, appInfo.isWallMounted());
    }
}
