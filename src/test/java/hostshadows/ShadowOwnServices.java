package hostshadows;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the part of the system that runs an app's own services, which Robolectric leaves
 * out (it only records startService/bindService): for a service of the app itself (a class under
 * net.dorvodex. or cc.calmenix.), startService and bindService create the service once, on the
 * main looper, as Android does; startService then calls onStartCommand, and bindService calls
 * onBind once per kind of intent (component and action) and hands the binder to
 * onServiceConnected. Other services keep Robolectric's behaviour.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowOwnServices extends ShadowContextImpl {

  private static final Map<String, Service> running = new HashMap<>();
  private static final Map<String, IBinder> binders = new HashMap<>();
  /** Connections bound to own services: unbinding them calls back nothing, as on Android. */
  private static final java.util.Set<ServiceConnection> ownConnections =
      java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
  private static int startId;
  /** The Application the running services belong to: a new test's Application starts afresh. */
  private static Object owner;

  @Resetter
  public static synchronized void reset() {
    running.clear();
    binders.clear();
    ownConnections.clear();
    startId = 0;
    owner = null;
  }

  private static synchronized void checkOwner() {
    Object app = RuntimeEnvironment.getApplication();
    if (owner != app) {
      reset();
      owner = app;
    }
  }

  /** The running instance of an own service, or null. */
  public static synchronized <T extends Service> T running(Class<T> cls) {
    checkOwner();
    return cls.cast(running.get(cls.getName()));
  }

  private static boolean own(Intent intent) {
    ComponentName cn = intent.getComponent();
    return cn != null
        && (cn.getClassName().startsWith("net.dorvodex.") || cn.getClassName().startsWith("cc.calmenix."));
  }

  private static Service service(Intent intent) {
    checkOwner();
    String name = intent.getComponent().getClassName();
    synchronized (ShadowOwnServices.class) {
      Service s = running.get(name);
      if (s != null) {
        return s;
      }
    }
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
      Service s = Robolectric.buildService(cls, intent).create().get();
      synchronized (ShadowOwnServices.class) {
        running.put(name, s);
      }
      return s;
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void onMain(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  @Implementation
  @Override
  protected ComponentName startService(Intent intent) {
    ComponentName cn = super.startService(intent);
    if (own(intent)) {
      final Intent copy = new Intent(intent);
      onMain(() -> {
        int id;
        synchronized (ShadowOwnServices.class) {
          id = ++startId;
        }
        service(copy).onStartCommand(copy, 0, id);
      });
    }
    return cn;
  }

  @Implementation
  @Override
  protected ComponentName startForegroundService(Intent intent) {
    return startService(intent);
  }

  @Implementation
  @Override
  protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
    if (!own(intent)) {
      return super.bindService(intent, conn, flags);
    }
    final Intent copy = new Intent(intent);
    synchronized (ShadowOwnServices.class) {
      ownConnections.add(conn);
    }
    onMain(() -> {
      Service s = service(copy);
      checkOwner();
      String key = copy.getComponent().getClassName() + "|" + copy.getAction();
      IBinder binder;
      synchronized (ShadowOwnServices.class) {
        binder = binders.get(key);
      }
      if (binder == null) {
        binder = s.onBind(copy);
        synchronized (ShadowOwnServices.class) {
          binders.put(key, binder);
        }
      }
      conn.onServiceConnected(copy.getComponent(), binder);
    });
    return true;
  }

  /**
   * Unbinding a connection of an own service calls no onServiceDisconnected (Android calls it only
   * when the service's process dies); Robolectric's own unbindService would.
   */
  @Implementation
  @Override
  protected void unbindService(ServiceConnection conn) {
    synchronized (ShadowOwnServices.class) {
      if (ownConnections.remove(conn)) {
        return;
      }
    }
    super.unbindService(conn);
  }
}
