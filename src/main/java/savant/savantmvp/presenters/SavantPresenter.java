package savant.savantmvp.presenters;

import android.content.Context;

import nucleus5.presenter.RxPresenter;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;
import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.Models;
import savant.savantmvp.model.injectables.UtilsModel;

/**
 * Base presenter of the app: an RxPresenter that reaches the loaded models and the app-wide
 * utilities (context, schedulers, timers) of SavantMVP, and hands out restartable IDs.
 *
 * @param <View> the view this presenter drives
 */
public class SavantPresenter<View> extends RxPresenter<View> {

    private int mLastID;

    /**
     * The models of the set loaded now (production or demo), so a presenter always sees the
     * current set.
     */
    public Models getModels() {
        return SavantMVP.shared().getModels();
    }

    public UtilsModel getUtilsModel() {
        return SavantMVP.shared().getUtilsModel();
    }

    /**
     * The application context.
     */
    public Context getContext() {
        return getUtilsModel().context;
    }

    public AsyncSchedulers getSchedulers() {
        return getUtilsModel().schedulers;
    }

    public Timers getTimers() {
        return getUtilsModel().timers;
    }

    /**
     * A restartable ID not yet used by this presenter: 1, 2, 3, ...
     */
    protected int getNextID() {
        return ++mLastID;
    }
}
