/*
 * CrashHandler that installs itself as the default handler for all threads and sends stored
 * crashes through Savant.control. On a crash it relaunches the app and kills its process.
 */
package com.selrono.platform.crash;

import android.content.Context;
import android.content.Intent;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.squareup.otto.Bus;

class ProductionCrashHandler extends CrashHandler {

    public ProductionCrashHandler(Bus bus, Context context) {
        super(bus, context);
    }

    @Override
    protected void setAsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    protected void reportCrash(SavantMessages.CrashMessage crash) {
        Savant.control.sendMessage(crash);
    }

    @Override
    public void exitApp() {
        // The relaunch is requested before the process is killed; System.exit runs only if
        // killProcess returns.
        restartApp();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private void restartApp() {
        if (context != null) {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // These flags start the launch activity in a new task, with the old task cleared.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
