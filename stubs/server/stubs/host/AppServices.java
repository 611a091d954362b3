package stubs.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * Host stand-in (a Robolectric shadow of the context, registered for every run in robolectric.properties): the
 * phone's system runs the app's own services, which Robolectric only records. Binding to a service that the app's
 * manifest declares creates it (once) and hands its binder to the connection on the main thread; a start of a running
 * service (its own start, a notification's action) reaches its onStartCommand; once the last connection unbinds, a
 * service that was never started, or that stopped itself, is destroyed. Starts of services not running stay recorded.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class AppServices extends ShadowContextImpl {

    private static final class Running {
        final ServiceController<? extends Service> controller;
        final Set<ServiceConnection> connections = new HashSet<>();
        boolean started;
        int startId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    /** The running services of this run's application (a new one every test). */
    private static Object application;
    private static final Map<ComponentName, Running> running = new HashMap<>();

    private static Map<ComponentName, Running> running() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            running.clear();
        }
        return running;
    }

    /** The app's own service that [intent] names, or null. */
    private static ComponentName appService(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.serviceInfo.packageName)) return null;
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = appService(intent);
        if (name == null) return super.bindService(intent, connection, flags);
        Running service = running().get(name);
        if (service == null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(name.getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service = new Running(Robolectric.buildService(type, new Intent(intent)).create());
            running.put(name, service);
        }
        service.connections.add(connection);
        IBinder binder = service.controller.get().onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        for (Map.Entry<ComponentName, Running> entry : running().entrySet()) {
            Running service = entry.getValue();
            if (!service.connections.remove(connection)) continue;
            ShadowService shadow = Shadow.extract(service.controller.get());
            if (service.connections.isEmpty() && (!service.started || shadow.isStoppedBySelf())) {
                service.controller.unbind().destroy();
                running.remove(entry.getKey());
            }
            return;
        }
        super.unbindService(connection);
    }

    /** Also a foreground start's (the stock startForegroundService goes through here). */
    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        return start(intent, super.startService(intent));
    }

    private ComponentName start(Intent intent, ComponentName recorded) {
        ComponentName name = appService(intent);
        Running service = name == null ? null : running().get(name);
        if (service == null) return recorded;
        service.started = true;
        int startId = ++service.startId;
        new Handler(Looper.getMainLooper()).post(() -> service.controller.get().onStartCommand(intent, 0, startId));
        return name;
    }
}
