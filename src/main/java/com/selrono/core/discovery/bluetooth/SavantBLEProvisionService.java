/*
 * Bound service that hands clients a LocalBinder and, when they unbind, closes the GATT connection
 * of its current operation through closeOperation. Only closeOperation reads the operation field,
 * and it does nothing while that field is null.
 */
package com.selrono.core.discovery.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class SavantBLEProvisionService extends Service {
    /**
     * Log tag
     */
    private static final String TAG = SavantBLEProvisionService.class.getSimpleName();

    /**
     * Binder instance
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Current operation
     */
    private SavantBLEDeviceOperation mOperationManager;


    /**
     * Constructor
     */
    public SavantBLEProvisionService() {
        super();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent i) {
        return mBinder;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(final Intent i) {
        // Closes the operation before calling super.onUnbind, so the GATT link is released when
        // the clients disconnect.
        this.closeOperation();
        return super.onUnbind(i);
    }


    /**
     * Close the current operation
     */
    public void closeOperation() {
        if (mOperationManager != null) {
            Log.d(TAG, "close operation: " + mOperationManager.mSavantBTDevice);
            mOperationManager.closeGatt();
        }
    }


    /** Local binder class */
    public class LocalBinder extends Binder { }
}
