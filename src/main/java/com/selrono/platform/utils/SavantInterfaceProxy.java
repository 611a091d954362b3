/*
 * Wraps fixed device files as named SavantInterface values that can be written with a string.
 * Interfaces holds the predefined instances. setValue checks writability, then null, then
 * overwrites the file through commons-io. It logs failures instead of throwing them, except for an
 * unwritable interface.
 */
package com.selrono.platform.utils;

import android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class SavantInterfaceProxy {

    private static final String TAG = SystemPropertiesProxy.class.getSimpleName();

    public static final class SavantInterface {

        private File interfaceFile;
        private String name;
        private boolean writable;

        /**
         * The private constructor means instances exist only as the Interfaces constants.
         */
        private SavantInterface(String name, File interfaceFile, boolean writable) {
            this.name = name;
            this.interfaceFile = interfaceFile;
            this.writable = writable;
        }

        public void setValue(String value) {

            // This check comes first, so an unwritable interface throws even when the value is
            // null.
            if(!writable)
                throw new UnsupportedOperationException("The interface \"" + name + "\n is not writable");

            // A null value is logged and the file is left untouched.
            if(value == null) {
                Log.e(TAG,"Failed to set value. Attempted to set null value to \""+name+"\"");
                return;
            }

            try {
                // append=false replaces the file's whole contents with the value.
                FileUtils.writeStringToFile(interfaceFile,value,false);
            }catch (Exception e) {
                // Every write failure ends here, so callers cannot tell success from failure.
                Log.e(TAG,"Failed to set \""+name+"\" : "+e.toString());
            }
        }
    }

    /**
     * This class holds the commonly used interface, you can add the interface you want to use along with it's name and this is going to be all.
     */
    public static class Interfaces {
        /**
         * All five constants are writable. The three proximity entries share one display name, so
         * their log messages do not say which path was used.
         */
        public static final SavantInterface SHAKE_WAKE_DURATION = new SavantInterface("shake wake duration",new File("/sys/bus/i2c/devices/1-0019/int1_duration"),true);
        public static final SavantInterface SHAKE_WAKE_THRESHOLD = new SavantInterface("shake wake threshold",new File("/sys/bus/i2c/devices/1-0019/int1_threshold"),true);
        public static final SavantInterface LEGACY_PROXIMITY_SENSOR_STATUS = new SavantInterface("proximity sensor status",new File("/sys/devices/soc0/soc.1/2100000.aips-bus/21a4000.i2c/i2c-1/1-0029/disable_prox_wake"),true);
        public static final SavantInterface V20_PROXIMITY_SENSOR_STATUS = new SavantInterface("proximity sensor status",new File("/sys/devices/soc/11007000.i2c/i2c-0/0-0029/disable_prox_wake"),true);
        public static final SavantInterface V30_PROXIMITY_SENSOR_STATUS = new SavantInterface("proximity sensor status",new File("/sys/devices/virtual/input/input0/disable_prox_wake"),true);

        static {
            new File("/data/keypad-backlight-level");
            new File("/data/piezo-volume");
            new File("/sys/bus/i2c/drivers/atmel_mxt_ts/0-004a/config_csum");
            new File("/proc/savant_diag_1");
            new File("/proc/savant_diag_2");
            new File("/proc/savant_diag_3");
            new File("/proc/savant_diag_4");
        }
    }
}
