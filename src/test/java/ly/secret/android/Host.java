package ly.secret.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.ui.AppConfig;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import ly.secret.android.ui.MainActivity;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Map;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import ly.secret.android.model.SecretCache;
import ly.secret.android.service.SlyService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import stubs.server.StandInServer;

/**
 * What the device would do for the app inside Robolectric: starts the stand-in server and points the
 * app at it, hands the bound SlyService to whoever binds it, launches the activities and services
 * that the app starts, and delivers activity results. Used by the tests and by the shell.
 */
public final class Host {
  public final StandInServer server;
  public final Application app;
  /** Intents that left the app: share, SMS, browser. */
  public final List<Intent> outside = new ArrayList<>();
  private final Deque<Screen> screens = new ArrayDeque<>();
  /** A device's frame: how often {@link #later} draws the top window while the clock moves. */
  private static final long FRAME_MILLIS = 16;

  private static final class Screen {
    final ActivityController<? extends Activity> controller;
    final int requestCode;
    boolean shown;

    Screen(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }
  }

  private Host(StandInServer server) {
    this.server = server;
    freshProcess();
    this.app = RuntimeEnvironment.getApplication();
    pointAt(server.baseUrl());
    SlyService service = Robolectric.buildService(SlyService.class).create().get();
    ShadowApplication shadowApp = shadowOf(app);
    shadowApp.setComponentNameAndServiceForBindService(
        new ComponentName(app, SlyService.class), service.onBind(new Intent(app, SlyService.class)));
    network(true);
  }

  /**
   * Each test is a new process for the app: Robolectric keeps the app's classes loaded from one test
   * to the next, so the singletons (a static field of the class's own type) are dropped and the
   * in-memory cache (SecretCache's collections) emptied.
   */
  private static void freshProcess() {
    // The last test's file observers hold an inotify instance each until they are collected.
    System.gc();
    System.runFinalization();
    ClassLoader loader = Host.class.getClassLoader();
    File classes = new File(loader.getResource("app/ui/AppController.class").getPath())
        .getParentFile().getParentFile().getParentFile();
    List<String> names = new ArrayList<>();
    for (String root : new String[] {"app", "ly", "o"}) {
      collect(new File(classes, root), root, names);
    }
    for (String name : names) {
      try {
        Class<?> c = Class.forName(name, false, loader);
        for (Field f : c.getDeclaredFields()) {
          int m = f.getModifiers();
          if (!Modifier.isStatic(m)) {
            continue;
          }
          f.setAccessible(true);
          if (f.getType() == c && !Modifier.isFinal(m)) {
            f.set(null, null);
          } else if (c == SecretCache.class && f.get(null) instanceof Collection) {
            ((Collection<?>) f.get(null)).clear();
          } else if (c == SecretCache.class && f.get(null) instanceof Map) {
            ((Map<?, ?>) f.get(null)).clear();
          }
        }
      } catch (Throwable t) {
        // a class that cannot load here holds nothing to reset
      }
    }
  }

  private static void collect(File dir, String prefix, List<String> names) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      if (f.isDirectory()) {
        collect(f, prefix + "." + f.getName(), names);
      } else if (f.getName().endsWith(".class")) {
        names.add(prefix + "." + f.getName().substring(0, f.getName().length() - 6));
      }
    }
  }

  /** Points the app at a server of its own: the staging environment, whose API base it names. */
  static void pointAt(String baseUrl) {
    System.setProperty("api_base_url", baseUrl);
    AppConfig.configure(AppConfig.getPackageName(), "staging");
    o.ey.\ufe73 = baseUrl;
    o.ey.\u02cb = baseUrl;
  }

  /** Starts a stand-in server on a free loopback port and a host around it. */
  public static Host start() throws java.io.IOException {
    return new Host(new StandInServer(0).start());
  }

  public void stop() {
    server.stop();
  }

  public Activity top() {
    return screens.isEmpty() ? null : screens.peek().controller.get();
  }

  /** Starts an activity of the app as the system would for this intent, and runs until quiet. */
  public Activity launch(Intent intent) {
    open(intent, -1);
    idle();
    return top();
  }

  public Activity launch(Class<? extends Activity> cls) {
    return launch(new Intent(app, cls));
  }

  private void open(Intent intent, int requestCode) {
    try {
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      if (!screens.isEmpty() && screens.peek().shown) {
        screens.peek().controller.pause().stop();
        screens.peek().shown = false;
      }
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
      Screen screen = new Screen(controller, requestCode);
      screens.push(screen);
      controller.create();
      if (!controller.get().isFinishing()) {
        // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
        controller.start().postCreate(null).resume().visible();
        screen.shown = true;
      }
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Presses back: a showing dialog takes it, else the top activity. */
  public void back() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    Activity current = top();
    if (dialog != null && dialog.isShowing()) {
      dialog.onBackPressed();
    } else if (current != null) {
      current.onBackPressed();
    }
    idle();
  }

  /**
   * Runs the main looper, the background work and the server's replies until nothing happens for a
   * while, launching what the app started on the way.
   */
  public void idle() {
    long quietSince = SystemClock.uptimeMillis();
    long end = System.currentTimeMillis() + 15000;
    long lastWork = System.currentTimeMillis();
    while (System.currentTimeMillis() < end) {
      boolean worked = !shadowOf(Looper.getMainLooper()).isIdle();
      shadowOf(Looper.getMainLooper()).idle();
      worked |= follow();
      worked |= busy();
      if (worked) {
        lastWork = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - lastWork > 400) {
        break;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Whether a background thread of the app (service pool, Retrofit call, async task) or the server is at work. */
  private static boolean busy() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      String n = t.getName();
      boolean ours = n.startsWith("pool-") || n.startsWith("AsyncTask") || n.startsWith("stand-in-server")
          || (n.startsWith("Retrofit-") && !n.equals("Retrofit-Idle"));
      Thread.State state = t.getState();
      if (ours && t != Thread.currentThread()
          && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
        return true;
      }
    }
    return false;
  }

  /** Launches the activities and services that the app started; finishes what finished. */
  private boolean follow() {
    boolean worked = false;
    ShadowApplication shadowApp = shadowOf(app);
    Activity current = top();
    if (current != null && current.isFinishing()) {
      Screen done = screens.pop();
      ShadowActivity shadowDone = shadowOf(done.controller.get());
      if (done.shown) {
        done.controller.pause().stop();
      }
      done.controller.destroy();
      Activity parent = top();
      if (parent != null) {
        if (done.requestCode >= 0) {
          shadowOf(parent).receiveResult(
              new Intent(app, done.controller.get().getClass()), shadowDone.getResultCode(),
              shadowDone.getResultIntent());
        }
        if (!parent.isFinishing()) {
          screens.peek().controller.start().resume();
          screens.peek().shown = true;
        }
      }
      worked = true;
    }
    List<Intent> forResult = new ArrayList<>();
    for (Screen s : screens) {
      ShadowActivity.IntentForResult r;
      while ((r = shadowOf(s.controller.get()).getNextStartedActivityForResult()) != null) {
        forResult.add(r.intent);
        startActivity(r.intent, r.requestCode);
        worked = true;
      }
    }
    Intent intent;
    while ((intent = shadowApp.getNextStartedActivity()) != null) {
      if (!forResult.remove(intent)) {
        startActivity(intent, -1);
        worked = true;
      }
    }
    while ((intent = shadowApp.getNextStartedService()) != null) {
      runService(intent);
      worked = true;
    }
    return worked;
  }

  private void startActivity(Intent intent, int requestCode) {
    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
    if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
      Intent explicit = new Intent(intent)
          .setComponent(new ComponentName(app, info.activityInfo.name));
      open(explicit, requestCode);
    } else {
      outside.add(intent);
    }
  }

  /** Runs a started service of the app: an IntentService handles the intent at once. */
  private void runService(Intent intent) {
    ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
    if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
      return;
    }
    try {
      Class<? extends Service> cls =
          Class.forName(info.serviceInfo.name).asSubclass(Service.class);
      if (IntentService.class.isAssignableFrom(cls)) {
        Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent)
            .create().handleIntent();
      } else if (cls != SlyService.class) {
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
      }
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The top window: a showing dialog, else the top activity's decor view. */
  public View root() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      return dialog.getWindow().getDecorView();
    }
    return top().getWindow().getDecorView();
  }

  public View find(String what) {
    View root = root();
    if (what.startsWith("\"")) {
      View v = findText(root, what.replace("\"", ""));
      if (v == null) {
        throw new IllegalArgumentException("no view with text " + what);
      }
      return v;
    }
    int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
    View v = id == 0 ? null : findShown(root, id);
    if (v == null && id != 0) {
      v = root.findViewById(id);
    }
    if (v == null) {
      id = app.getResources().getIdentifier(what, "id", "android");
      v = id == 0 ? null : root.findViewById(id);
    }
    if (v == null) {
      throw new IllegalArgumentException("no view " + what);
    }
    return v;
  }

  /**
   * The view that a finger would reach, of those with this id name (or "visible text") in the top
   * window: one with a part on screen, and of several, the one drawn last (on top).
   */
  public View reach(String what) {
    String text = what.startsWith("\"") ? what.replace("\"", "") : null;
    int id = text != null ? 0 : app.getResources().getIdentifier(what, "id", app.getPackageName());
    if (text == null && id == 0) {
      id = app.getResources().getIdentifier(what, "id", "android");
    }
    List<View> found = new ArrayList<>();
    reachable(root(), text, id, found);
    if (found.isEmpty()) {
      throw new IllegalArgumentException("no view " + what + " on screen");
    }
    return found.get(found.size() - 1);
  }

  /** Collects the shown views with this text or id that have a part inside the window, in drawing order. */
  private static void reachable(View v, String text, int id, List<View> found) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    boolean matches = text != null
        ? v instanceof TextView && text.contentEquals(((TextView) v).getText()) : v.getId() == id;
    if (matches && v.getGlobalVisibleRect(new android.graphics.Rect())) {
      found.add(v);
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      List<View> children = new ArrayList<>();
      for (int i = 0; i < g.getChildCount(); i++) {
        children.add(g.getChildAt(i));
      }
      // drawn in child order, a higher elevation later (the sort keeps the order of equals)
      children.sort(java.util.Comparator.comparing(View::getZ));
      for (View child : children) {
        reachable(child, text, id, found);
      }
    }
  }

  public static View findText(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return v;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View found = findText(g.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The shown view with this id name in the top window, where hidden views share its id. */
  public View findShown(String idName) {
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    View v = id == 0 ? null : findShown(root(), id);
    if (v == null) {
      throw new IllegalArgumentException("no shown view " + idName);
    }
    return v;
  }

  private static View findShown(View v, int id) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (v.getId() == id) {
      return v;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View found = findShown(g.getChildAt(i), id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Lets this much time pass on the app's clock, running what it scheduled and drawing the top window
   * a frame at a time as a device does (a slide that a Scroller drives moves only as it is drawn),
   * then runs until quiet.
   */
  public void later(long millis) {
    android.graphics.Bitmap frame = null;
    for (long passed = 0; passed < millis; passed += FRAME_MILLIS) {
      shadowOf(Looper.getMainLooper()).idleFor(
          java.time.Duration.ofMillis(Math.min(FRAME_MILLIS, millis - passed)));
      View root = top() == null ? null : root();
      if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
        continue;
      }
      if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
        frame = android.graphics.Bitmap.createBitmap(
            root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
      }
      // The frame's time, as the view root gives it when it draws: a view's animation runs on it.
      org.robolectric.util.ReflectionHelpers.setField(
          org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
          android.os.SystemClock.uptimeMillis());
      root.draw(new android.graphics.Canvas(frame));
    }
    idle();
  }

  /** Clicks the view with this id name (or "visible text") in the top window, and runs until quiet. */
  public void click(String what) {
    tap(find(what));
  }

  /** Taps this view: a view that takes no clicks leaves it to the nearest one around it that does. */
  public void tap(View v) {
    while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
      v = (View) v.getParent();
    }
    v.performClick();
    idle();
  }

  /** Clicks the row at this position of the list with this id name, and runs until quiet. */
  public void clickItem(String listIdName, int position) {
    clickItem((android.widget.AdapterView<?>) find(listIdName), position);
  }

  public void clickItem(android.widget.AdapterView<?> list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position,
        list.getAdapter().getItemId(position));
    idle();
  }

  /** Types into the edit field with this id name, and runs until quiet. */
  public void type(String idName, String text) {
    ((EditText) find(idName)).setText(text);
    idle();
  }

  /**
   * Signs a new user up as the app does on a first start: onboarding, then phone verification with
   * the code that the stand-in server sends. Ends on MainActivity.
   */
  public Activity signUp(String phone) {
    launch(MainActivity.class);
    click("button");
    click("button");
    click("button");
    type("phone_number_edit", phone);
    click("next");
    type("code_1", server.lastVerificationCode(phone));
    return top();
  }

  /**
   * Wi-Fi and mobile data, connected or not, each named by its type as on a device (Robolectric's
   * default networks have no type name).
   */
  public void network(boolean connected) {
    org.robolectric.shadows.ShadowConnectivityManager cm = shadowOf(
        (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
    String[] names = {"MOBILE", "WIFI"};
    for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
      android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
          connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
          type, 0, true, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
      org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", names[type]);
      cm.setNetworkInfo(type, info);
    }
  }
}
