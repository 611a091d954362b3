/*
 * Holds shared utilities in public fields: the Android context, timers, schedulers, an Otto event
 * bus and the OTA model. The fields stay null until UtilsModel_MembersInjector fills them.
 */
package savant.savantmvp.model.injectables;

import android.content.Context;

import com.squareup.otto.Bus;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;
import savant.savantmvp.model.ota.OTAModel;

public class UtilsModel {
    public Timers timers;
    public Context context;
    public AsyncSchedulers schedulers;
    public Bus bus;
    public OTAModel otaModel;
}
