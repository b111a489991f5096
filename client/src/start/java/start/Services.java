package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's part in running the app's own services, which Robolectric only records: a service
 * is created once, on its first start or bind; each start the app asked for reaches its
 * onStartCommand (Robolectric lists binds among the starts, so a bind reaches it too); a bind
 * (Intent of the service class) gets that instance's binder.
 */
public final class Services {
    private final Application app;
    private final Map<String, Service> running = new HashMap<>();
    private int startId;

    public Services(Application app) throws PackageManager.NameNotFoundException {
        this.app = app;
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo s : declared == null ? new ServiceInfo[0] : declared) {
            ComponentName cn = new ComponentName(app.getPackageName(), s.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(cn), cn, new Lazy(s.name));
        }
    }

    /** Runs the start commands asked for since the last call; true when there was one. */
    public boolean runStarts() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName cn = intent.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) continue;
            service(cn.getClassName()).onStartCommand(intent, 0, ++startId);
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(String name) {
        Service s = running.get(name);
        if (s == null) {
            try {
                Class<? extends Service> cls = Class.forName(name, true, getClass().getClassLoader()).asSubclass(Service.class);
                ServiceController<? extends Service> c = Robolectric.buildService(cls);
                s = c.get();
                // kept before onCreate, which runs the main looper: a bind waiting there finds it
                running.put(name, s);
                c.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return (T) s;
    }

    /** Stands for a service's binder until the service is asked for its interface. */
    private final class Lazy extends Binder {
        private final String name;

        Lazy(String name) {
            this.name = name;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IBinder b = service(name).onBind(new Intent().setClassName(app, name));
            return b == null ? null : b.queryLocalInterface(descriptor);
        }
    }
}
