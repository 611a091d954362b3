package com.selrono.control.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that helps maintain and recycle HandlerThreads and corresponding Handlers.
 */
public class HandlerThreadPool {

    /**
     * Provides the necessary hooks for creating a custom Handler associated with the given Looper
     */
    public interface HandlerBuilder {
        Handler createHandler(Looper looper);
    }

    private static class HandlerBucket {
        HandlerThread thread;
        Handler handler;
    }

    /**
     * Created on first use. Threads are keyed by name and are never quit or removed.
     */
    private static Map<String, HandlerBucket> sBucketMap;

    public static Handler getBackgroundHandler(String threadName) {
        return getBackgroundHandler(threadName, null);
    }

    public static synchronized Handler getBackgroundHandler(String threadName, HandlerBuilder builder) {
        if(threadName == null) {
            // All callers passing a null name share one default thread.
            threadName = "default-handler-thread";
        }
        if(sBucketMap == null) {
            sBucketMap = new HashMap<>();
        }

        HandlerBucket bucket = sBucketMap.get(threadName);
        if(bucket == null) {
            bucket = new HandlerBucket();
            bucket.thread = new HandlerThread(threadName);
            // The thread must be started before getLooper, which waits until its looper exists.
            bucket.thread.start();
            // If a builder is provided, use it
            if(builder != null) {
                bucket.handler = builder.createHandler(bucket.thread.getLooper());
            }
            // If there was no builder, or the builder returned null, default to a plain Handler
            if(bucket.handler == null) {
                bucket.handler = new Handler(bucket.thread.getLooper());
            }
            sBucketMap.put(threadName, bucket);
        } else if(builder != null) {
            // For an existing thread, a builder replaces the stored handler while the same running
            // thread is reused.
            bucket.handler = builder.createHandler(bucket.thread.getLooper());
        }
        return bucket.handler;
    }
}
