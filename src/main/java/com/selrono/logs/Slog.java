/*
 * Holds one shared HostLogger; init restores its saved pending records.
 */
package com.selrono.logs;

import android.content.Context;

public class Slog {

    public static final RemoteLogger host = new HostLogger();

    public static void init(Context context) {
        host.loadPendingMessages(context);
    }
}
