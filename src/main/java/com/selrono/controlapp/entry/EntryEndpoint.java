/*
 * Wraps one shared PJSUA2 SIP endpoint that is loaded, started and stopped on a single background
 * executor thread. getEndPoint lazily loads the native libraries and creates the shared instance.
 * If loading fails, the instance still exists but has no EpConfig, which turns start and stop into
 * no-ops. startUserAgent and stopUserAgent route to synchronized exec methods on the executor:
 * start creates, configures, initialises and starts the library, and stop tears it down.
 * userAgentState lets both exec methods return early when there is nothing to do.
 */
package com.selrono.controlapp.entry;

import android.os.Process;
import android.util.Log;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import savant.async.schedulers.AsyncSchedulers;

@SuppressWarnings("FieldCanBeLocal")
public final class EntryEndpoint
{
    private static final int ENTRY_SIP_USER_AGENT_STOPPED = 0;
    private static final int ENTRY_SIP_USER_AGENT_STARTING = 1;
    private static final int ENTRY_SIP_USER_AGENT_STARTED = 2;
    private static final int MAX_CALLS = 4;
    private static final int LOG_LEVEL = 5;

    /**
     * Holds the id of the executor's worker thread, set whenever the factory starts a thread; Java
     * thread ids are positive, so no caller matches the initial 0 before the first task runs.
     */
    private static final AtomicLong EXEC_SVC_THREAD_ID = new AtomicLong(0);
    /**
     * A single-thread executor, so submitted tasks run in order on one thread, which is the thread
     * that the id checks in start and stop compare against.
     */
    private static final ExecutorService EXEC_SVC = Executors.newSingleThreadExecutor((Runnable runnable) -> new Thread( () -> {
        EXEC_SVC_THREAD_ID.set(Thread.currentThread().getId());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // Background priority so the UI is not affected.
        runnable.run();
    }));

    private static EntryEndpoint sharedEndpointInstance = null; // Shared singleton, created once under the class lock.

    private final EpConfig epConfig;

    private ArrayList<EntrySipAccount> registeredAccounts = new ArrayList<>();
    private Endpoint ep;
    private Pjsua2LogWriter logWriter;
    /**
     * -1 means no transport was created, which makes stop skip transportClose.
     */
    private int transportId = -1;
    private int activeAccountId;
    private AsyncSchedulers schedulers;
    
    private AtomicInteger userAgentState = new AtomicInteger(ENTRY_SIP_USER_AGENT_STOPPED);

    private EntryEndpoint(AsyncSchedulers schedulers, boolean libsLoaded) {
        super();

        this.schedulers = schedulers;
        // A null config marks that the native libraries failed to load; start and stop check it
        // first.
        this.epConfig = libsLoaded ? new EpConfig() : null;
    }

    // Will return a singleton of this class, even if returned more than once.
    public static Single<EntryEndpoint> getEndPoint(AsyncSchedulers schedulers)
    {
        return Single.fromCallable(() -> {
            // The class lock makes concurrent first calls create one instance. A load failure is
            // kept too, so later calls get the same instance without trying the libraries again.
            synchronized (EntryEndpoint.class) {
                if (sharedEndpointInstance == null) {
                    boolean libsLoaded = false;

                    try {
                        System.loadLibrary("openh264");
                        System.loadLibrary("openssl_wrapper");
                        System.loadLibrary("pjsua2");

                        Log.d("EntryEndpoint", "Successfully loaded the SIP JNI.");

                        libsLoaded = true;
                    } catch (Throwable t) {
                        Log.w("EntryEndpoint", "Failed to load SIP JNI", t);
                    }

                    sharedEndpointInstance = new EntryEndpoint(schedulers, libsLoaded);

                }
                return sharedEndpointInstance;
            }
        }).subscribeOn(schedulers.from(EXEC_SVC));
    }

    // Runs directly when already on the executor thread, otherwise hops onto it.
    // Does nothing while the JNI isn't present.
    public Single<EntryEndpoint> startUserAgent()
    {
        if (EXEC_SVC_THREAD_ID.get() == Thread.currentThread().getId()) {
            // On this path execStartUserAgent runs at once, when this method is called, not when
            // the Single is subscribed, because its result is needed to build the Single.
            return Single.just(execStartUserAgent()).subscribeOn(schedulers.immediate());
        }
        else {
            return Single.fromCallable(this::execStartUserAgent).subscribeOn(schedulers.from(EXEC_SVC));
        }
    }

    // Keeps all PJSUA2 setup on the executor thread.
    @SuppressWarnings("WeakerAccess")
    synchronized EntryEndpoint execStartUserAgent() {
        if (epConfig == null) {
            // Native libraries failed to load.
            return this;
        }

        // A second call while starting or started returns the same instance without touching the
        // library.
        if (userAgentState.get() > ENTRY_SIP_USER_AGENT_STOPPED) {
            // early exit, we're starting, or we're started.
            return this;
        }

        // Set before any native call; each caught failure below resets it to stopped so that a
        // later start can try again.
        userAgentState.set(ENTRY_SIP_USER_AGENT_STARTING);

        // Create the native library instance first; this can throw.
        try {
            ep = new Endpoint();
            ep.libCreate();
        } catch (Exception e) {
            userAgentState.set(ENTRY_SIP_USER_AGENT_STOPPED);

            if (ep != null) {
                ep.delete();
                ep = null;
            }

            return this;
        }

        // Configurations
        final UaConfig uaConfig = epConfig.getUaConfig();
        final LogConfig logConfig = epConfig.getLogConfig();

        uaConfig.setMaxCalls(MAX_CALLS);

        uaConfig.setUserAgent("Android:com.selrono.controlapp.pro:" + ep.libVersion().getFull());

        logConfig.setLevel(LOG_LEVEL);
        logConfig.setConsoleLevel(LOG_LEVEL);
        logConfig.setWriter(logWriter = new Pjsua2LogWriter());
        // ORs the year, month and day flags into the existing decoration, so log lines keep their
        // current fields and gain the date.
        logConfig.setDecor(logConfig.getDecor()
                | pj_log_decoration.PJ_LOG_HAS_YEAR.swigValue()
                | pj_log_decoration.PJ_LOG_HAS_MONTH.swigValue()
                | pj_log_decoration.PJ_LOG_HAS_DAY_OF_MON.swigValue());

        try {
            ep.libInit(epConfig); // Can throw exception too.
        } catch (Exception e) {

            userAgentState.set(ENTRY_SIP_USER_AGENT_STOPPED);
            ignoreException(ep::libDestroy);
            ep.delete();
            ep = null;
            return this;
        }

        final TransportConfig transportConfig = new TransportConfig();

        transportConfig.setPort(0); // Port 0 lets the OS pick a free port.

        try {
            // A failed UDP transport does not abort the start; the sequence goes on to libStart
            // with transportId left at -1.
            transportId = ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
        } catch (Exception e) {
            transportId = -1; // no transport
        }

        // On failure, tear down so a later start can retry.
        try {
            ep.libStart();
            userAgentState.set(ENTRY_SIP_USER_AGENT_STARTED);
        } catch (Exception e) {

            userAgentState.set(ENTRY_SIP_USER_AGENT_STOPPED);
            ignoreException(ep::libDestroy);
            ep.delete();
            ep = null;
        }

        return this;
    }

    // Idempotent, so SIP is cleaned up properly for later start attempts.
    public void stopUserAgent() {

        if (EXEC_SVC_THREAD_ID.get() == Thread.currentThread().getId()) {

            execStopUserAgent();

        } else {

            // Off the executor thread, the stop is queued and this call returns at once, before
            // teardown has run.
            EXEC_SVC.submit(this::execStopUserAgent);
        }
    }

    @SuppressWarnings("WeakerAccess")
    synchronized void execStopUserAgent() {

        if (epConfig == null) {
            // Native libraries failed to load.
            return;
        }

        // Start holds the same instance lock, so a stop called here waits until start has finished
        // its sequence.
        if (userAgentState.get() == ENTRY_SIP_USER_AGENT_STOPPED) {
            // early exit, nothing was started so there is nothing to clean up.
            return;
        }

        userAgentState.set(ENTRY_SIP_USER_AGENT_STOPPED);

        Runtime.getRuntime().gc();

        for (EntrySipAccount entrySipAccount : registeredAccounts) {
            entrySipAccount.delete();
        }

        registeredAccounts.clear();

        if (transportId != -1) {
            ignoreException(() -> ep.transportClose(transportId));
        }

        // Errors from destroying the library are swallowed so that ep is still deleted and
        // cleared, leaving the object ready for a new start.
        ignoreException(ep::libDestroy);

        ep.delete();
        ep = null;

        Runtime.getRuntime().gc();
    }

    public boolean userAgentStarted() {
        return userAgentState.get() == ENTRY_SIP_USER_AGENT_STARTED;
    }

    @SuppressWarnings("unused")
    synchronized AudDevManager getAudioDeviceManager() {
        return ep.audDevManager();
    }

    /**
     * Runs the action through ThrowingRunnable.run and discards whatever it throws, including the
     * RuntimeException wrapper added there.
     */
    private static void ignoreException(ThrowingRunnable throwingRunnable) {

        try {
            throwingRunnable.run();
        } catch (Throwable t) {
            // Ignored
        }
    }

    @FunctionalInterface
    private interface ThrowingRunnable extends Runnable {

        void runThrows() throws Throwable;

        default void run() {
            try {
                runThrows();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        }
    }
}
