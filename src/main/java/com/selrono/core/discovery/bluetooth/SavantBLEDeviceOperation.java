/*
 * Base for a BLE operation on one device whose GATT link can be closed.
 */
package com.selrono.core.discovery.bluetooth;

import android.annotation.TargetApi;

@TargetApi(18)
public abstract class SavantBLEDeviceOperation {

    protected SavantBTDevice mSavantBTDevice;

    public abstract void closeGatt();
}
