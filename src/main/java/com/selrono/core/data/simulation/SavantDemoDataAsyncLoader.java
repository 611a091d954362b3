/*
 * Loads every demo asset in parallel and then switches the app into demo mode. execute first runs
 * onPreExecute on the main thread, then starts 11 worker threads. One opens the SQLite asset and
 * builds the SavantData; the other ten fill the shared SavantDemoStates from their files. Each
 * worker waits on one CyclicBarrier after its loader finishes. When the last one arrives, the
 * barrier action links the data and the states, creates the virtual devices, and on the main
 * thread enables demo mode, connects to the demo home and calls onPostExecute.
 */
package com.selrono.core.data.simulation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.discovery.SavantHome;
import com.selrono.logger.SavantLog;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * A class to handle the async loading of our demo data for use by our SavantDemoStates and
 * SavantDemoData classes.
 */
public class SavantDemoDataAsyncLoader {

    /**
     * This tag also prefixes each worker thread's name, and the names appear in failure logs.
     */
    private static final String TAG = "SavantDemoDataAsyncLoader";

    /**
     * Written only by the SQL worker. It stays null if the database could not be copied or opened.
     * The barrier guarantees that this write happens before the barrier action reads it.
     */
    private SavantData mDemoData;
    /**
     * Shared by ten loader threads, each of which fills a different part of it at the same time.
     */
    private SavantDemoStates mDemoStates;

    private SavantDemoAssets mDemoAssets;
    private SavantHome mDemoHome;

    private Room mDemoPreferedRoom;
    private Callbacks mCallbacks;

    private Context mContext;
    private Handler mMainHandler;

    private CyclicBarrier mBarrier;

    /**
     * CyclicBarrier runs this action once, on whichever worker arrives last. It therefore runs off
     * the main thread, and only after all 11 loaders have returned.
     */
    private Runnable mPostDataLoadActions = new Runnable() {
        @Override
        public void run() {
            // When the SQL load failed, demo mode is never enabled and onPostExecute is never
            // called. The only trace is this log line.
            if (mDemoData == null) {
                SavantLog.e(TAG, () -> "DemoData was null");
                return;
            }

            // This "sets the demo data" in the demoStates.
            mDemoStates.setSavantData(mDemoData);

            // The two objects are linked in both directions before the virtual devices are
            // created, so initialization can use the loaded data.
            mDemoData.setStateSimulator(mDemoStates);
            mDemoStates.initializeVirtualDevices();

            // Needed because this action runs on a worker thread, and the calls below must run on
            // the main thread.
            forcePostOnUIThread(() -> {
                Savant.control.setDemoMode(true, mDemoData, mDemoPreferedRoom);
                Savant.control.connectToSystem(mDemoHome);

                if (mCallbacks != null) {
                    mCallbacks.onPostExecute();
                }
            });
        }
    };

    public SavantDemoDataAsyncLoader(Context context,
                                     SavantHome demoHome,
                                     SavantDemoAssets demoAssets,
                                     Room preferedRoom,
                                     int peopleLevel) {
        mContext = context;
        mDemoHome = demoHome;
        mDemoPreferedRoom = preferedRoom;
        mDemoAssets = demoAssets;

        // peopleLevel is only handed to SavantDemoStates. The loader itself never reads it.
        mDemoStates = new SavantDemoStates(peopleLevel);
        mMainHandler = new Handler(Looper.getMainLooper());

        // 11 threads is the number of threads that have barriers defined.
        mBarrier = new CyclicBarrier(11, mPostDataLoadActions);
    }

    /**
     * Must be called before execute for onPreExecute to be seen. When execute runs on the main
     * thread, that callback fires at once.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * On the main thread, onPreExecute runs inline before any worker starts. From another thread
     * it is only posted, so workers may begin before it runs.
     */
    public void execute() {
        forcePostOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onPreExecute();
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // Checked on the caller's thread, so the exception reaches whoever called execute.
        if (mDemoAssets == null) {
            throw new IllegalArgumentException("Cannot load demo mode " +
                    "without demo assets");
        }

        // An Error from the helper, such as a failed copy, is caught and logged. demoDatabase then
        // stays null and mDemoData is never set.
        Thread loadSQLThread = new BarrierThead(mBarrier, new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase demoDatabase = null;
                try {
                    AssetsDataBaseHelper dbhelper =
                            new AssetsDataBaseHelper(mContext, mDemoAssets.config);
                    // getDataBase can also return null when opening failed, and that case is
                    // skipped in the same way.
                    demoDatabase = dbhelper.getDataBase();
                } catch (Error e) {
                    SavantLog.e(TAG, e, () -> "Cannot load " + mDemoAssets.config);
                }

                // SqlLite object is loaded on background thread, then we create the SavantData
                // object from it.
                if (demoDatabase != null) {
                    // Builds the SavantData from the opened database, using the demo home's
                    // hostUID.
                    mDemoData = SavantData.getSavantData("DEFAULT",
                            mContext,
                            mDemoHome.hostUID,
                            demoDatabase);
                }
            }
        });

        Thread loadStatesThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadDemoStates(mContext, mDemoAssets.states));

        Thread loadDemoServicesThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadDemoServices(mContext, mDemoAssets.serviceData));

        Thread loadTilingStatesThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadTilingDemoStates(mContext, mDemoAssets.tilingStates));

        Thread loadFavChannelsThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadFavoriteChannels(mContext, mDemoAssets.channelFavorites));

        Thread loadLMQThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadLMQData(mContext, mDemoAssets.lmqData));

        Thread loadLMQ3Thread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadLMQ3Data(mContext, mDemoAssets.lmq3Data));

        Thread loadScenesThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadScenesData(mContext, mDemoAssets.scenes));

        // The key pad definitions and the UI manifest always come from SavantDemoAssets.DEFAULT,
        // whatever demoAssets was passed in.
        Thread loadDefaultKeyPadDefinitionsThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadRoomKeyPadDefinitions(mContext,
                        SavantDemoAssets.DEFAULT.keyPadRoomDefinitions));

        // Custom screens are looked up by the demo home's hostUID, not by an asset field.
        Thread loadCustomScreenThread = new BarrierThead(mBarrier,
                () -> mDemoStates.loadCustomScreens(mContext, mDemoHome.hostUID));

        Thread loadUIManifest = new BarrierThead(mBarrier,
                () -> mDemoStates.loadDemoManifest(mContext, mDemoHome.hostUID,
                        SavantDemoAssets.DEFAULT.uiManifest));

        loadSQLThread.setName(TAG + "_SQLLoader");
        loadStatesThread.setName(TAG + "_StatesLoader");
        loadDemoServicesThread.setName(TAG + "_ServicesLoader");
        loadFavChannelsThread.setName(TAG + "_FavChanLoader");
        loadLMQThread.setName(TAG + "_LMQLoader");
        loadLMQ3Thread.setName(TAG + "_LMQ3Loader");
        loadScenesThread.setName(TAG + "_ScenesLoader");
        loadDefaultKeyPadDefinitionsThread.setName(TAG + "_KeypadDefinitionsLoader");
        loadCustomScreenThread.setName(TAG + "_CustomScreenLoader");
        loadUIManifest.setName(TAG + "_UiManifestLoader");
        loadTilingStatesThread.setName(TAG + "_TilingStatesLoader");

        // The start order does not matter, because the barrier action waits for every thread.
        loadSQLThread.start();
        loadStatesThread.start();
        loadDemoServicesThread.start();
        loadFavChannelsThread.start();
        loadLMQThread.start();
        loadLMQ3Thread.start();
        loadScenesThread.start();
        loadDefaultKeyPadDefinitionsThread.start();
        loadCustomScreenThread.start();
        loadUIManifest.start();
        loadTilingStatesThread.start();
    }

    /**
     * Runs r at once when already on the main looper. Otherwise it posts r to the main handler, so
     * r always executes on the main thread.
     */
    private void forcePostOnUIThread(Runnable r) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Wraps one loader so that its thread always ends by waiting on the shared barrier.
     */
    private class BarrierThead extends Thread {

        /**
         * Every instance receives the same barrier, so all 11 count toward a single trip.
         */
        CyclicBarrier mBarrier;

        public BarrierThead(CyclicBarrier barrier, Runnable runnable) {
            super(runnable);
            mBarrier = barrier;
        }

        @Override
        public void run() {
            // The loader runs first and the thread waits only afterwards. A runtime exception from
            // the loader is logged and the thread still waits, so the barrier can trip.
            try {
                super.run();
            } catch (RuntimeException e) {
                SavantLog.e(TAG, e, () -> "Loader failed in " + getName());
            }
            try {
                // If a waiting thread is interrupted, CyclicBarrier breaks the barrier and the
                // other waiters get BrokenBarrierException. The barrier action is then never run,
                // and that is ignored here without a log.
                mBarrier.await();
            } catch (InterruptedException | BrokenBarrierException ie) {
                // Purposefully left blank;
            }
        }
    }

    /**
     * Both methods are called on the main thread. onPostExecute comes only after demo mode is
     * enabled and the connection has been started.
     */
    public interface Callbacks {
        void onPreExecute();

        void onPostExecute();
    }

}
