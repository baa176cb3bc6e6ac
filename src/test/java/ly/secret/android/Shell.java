package ly.secret.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * The start: the stand-in server and the app's launcher activity in Robolectric, driven by typed
 * commands on standard input, one a line (see README). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Shell {
  /**
   * Set at the start of run; every command reaches the app, the server and the screen through it.
   */
  private Host host;
  /** How many toasts had shown when the previous command and the current one began. */
  private int toastsBeforePrevious, toastsBeforeCurrent;
  /**
   * The time a gesture's or a tap's animation takes (a pull-to-refresh spinner, a page settling),
   * let pass after each command that acts as a finger or a key.
   */
  private static final long TAP_MILLIS = 1000;

  public static void main(String[] args) {
    // Running the class through JUnitCore lets the Robolectric runner set up the environment; the
    // exit code is 0 only if run returned without failing.
    System.exit(JUnitCore.runClasses(Shell.class).wasSuccessful() ? 0 : 1);
  }

  /**
   * The loop ends at the end of input, then the host stops; blank lines and lines starting with #
   * are skipped without echo.
   */
  @Test
  public void run() throws Exception {
    // A view's animation runs as the frames are drawn (Host.later) and ends as on a device, calling
    // the view's onAnimationEnd (the inbox's pull-to-refresh listens there).
    org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
    host = Host.start();
    System.out.println("stand-in server at " + host.server.baseUrl());
    host.launch(new Intent(host.app, ly.secret.android.ui.MainActivity.class));
    say();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      // Shifting the counts makes toastsBeforePrevious the count taken before the previous
      // command, so a "screen" right after a "click" still shows the click's toast: with 2 toasts
      // before the click and 3 before screen, screen prints from index 2.
      toastsBeforePrevious = toastsBeforeCurrent;
      toastsBeforeCurrent = shadowOf(host.app).getShownToasts().size();
      try {
        command(line);
      } catch (Throwable t) {
        System.out.println("error: " + t);
      }
    }
    host.stop();
  }

  private void say() {
    Activity top = host.top();
    System.out.println("on " + (top == null ? "nothing" : top.getClass().getSimpleName()));
  }

  private void command(String line) throws Exception {
    // The split gives at most three words, but arg keeps everything after the first word, spaces
    // included: "type message hello there" gives arg "message hello there".
    String[] w = line.split("\\s+", 3);
    String arg = w.length > 1 ? line.substring(w[0].length()).trim() : "";
    switch (w[0]) {
      case "start": {
        // A name without the ly. or app. prefix is taken from the ui package: "start ChatActivity
        // a=1" opens ly.secret.android.ui.ChatActivity with the string extra a="1".
        String name = w.length > 1 ? w[1] : "MainActivity";
        Intent intent = new Intent().setClassName(host.app,
            name.startsWith("ly.") || name.startsWith("app.") ? name : "ly.secret.android.ui." + name);
        if (w.length > 2) {
          for (String kv : w[2].split("\\s+")) {
            String[] p = kv.split("=", 2);
            // Every extra is a String, and a key with no "=" gets the empty string.
            intent.putExtra(p[0], p.length > 1 ? p[1] : "");
          }
        }
        host.launch(intent);
        break;
      }
      case "view": {
        // A link opened outside the app: the system hands it to the activity whose filter takes it.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg))
            .addCategory(Intent.CATEGORY_BROWSABLE);
        // The system would ask the same question: which of the app's activities has a filter
        // matching a browsable VIEW of this URI.
        android.content.pm.ResolveInfo taker = host.app.getPackageManager().resolveActivity(view, 0);
        if (taker == null) {
          System.out.println("no activity of the app takes " + arg + " (it stays in the browser)");
          return;
        }
        host.launch(view.setClassName(host.app, taker.activityInfo.name));
        break;
      }
      case "click": {
        View v = null;
        try {
          // reach throws IllegalArgumentException when no view matches; a shown link in a page on
          // screen is tried next, and the original error is rethrown only if there is none.
          v = host.reach(arg);
        } catch (IllegalArgumentException noView) {
          if (!tapLink(arg)) {
            throw noView;
          }
        }
        if (v != null) {
          host.tap(v);
        }
        host.later(TAP_MILLIS);
        break;
      }
      case "longclick":
        host.reach(arg).performLongClick();
        host.later(TAP_MILLIS);
        break;
      case "type": {
        // The first word names the field and the rest is its text; with no text the field is
        // cleared.
        String[] p = arg.split("\\s+", 2);
        ((EditText) host.reach(p[0])).setText(p.length > 1 ? p[1] : "");
        host.idle();
        break;
      }
      case "key": {
        String[] p = arg.split("\\s+", 2);
        View v = host.reach(p[0]);
        int code = KeyEvent.keyCodeFromString(p[1]);
        // Both down and up are sent so that listeners on either one see a whole key press.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        host.later(TAP_MILLIS);
        break;
      }
      case "swipe": {
        String[] p = arg.split("\\s+", 2);
        swipe(host.reach(p[0]), p[1]);
        host.later(TAP_MILLIS);
        break;
      }
      case "item": {
        String[] p = arg.split("\\s+", 2);
        // A non-numeric index throws NumberFormatException, which run prints as an error.
        host.clickItem((android.widget.AdapterView<?>) host.reach(p[0]), Integer.parseInt(p[1]));
        host.later(TAP_MILLIS);
        break;
      }
      case "other": {
        // The second user, through the stand-in server: post <space> <text> | chat <postId> |
        // say <session> <text> | typing <session> | read <session> | leave <session> | last (newest chat)
        String[] p = (arg + "  ").split("\\s+", 3);
        switch (p[0]) {
          case "post": System.out.println(host.server.seedPost(p[1], p[2].trim())); break;
          case "chat": System.out.println(host.server.otherUserStartsChat(p[1], null)); break;
          case "say": host.server.otherUserSendsMessage(p[1], p[2].trim()); break;
          case "typing": host.server.otherUserTyping(p[1]); break;
          case "read": host.server.otherUserReadsChat(p[1]); break;
          case "leave": host.server.otherUserLeavesChat(p[1]); break;
          // "last" and the usage line only print, so they skip the idle, the page scripts and the
          // report of the top activity.
          case "last": System.out.println(host.server.lastChatSessionId()); return;
          default: System.out.println("other: post|chat|say|typing|read|leave|last"); return;
        }
        host.idle();
        break;
      }
      case "back":
        host.back();
        host.later(TAP_MILLIS);
        break;
      case "idle":
        host.idle();
        break;
      case "wait":
        host.later(Long.parseLong(arg));
        break;
      case "screen":
        // Reading commands return early, so they neither run page scripts nor print the activity
        // line.
        screen();
        return;
      case "shot": {
        View root = host.root();
        // Bitmap.createBitmap rejects a zero width or height, so a root that has not been laid out
        // is drawn into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
            Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(arg)) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + arg);
        return;
      }
      case "intents":
        for (Intent i : host.outside) {
          System.out.println(i + " " + i.getExtras());
        }
        return;
      case "push": {
        // This is the push delivery action, sent as an ordered broadcast limited to the app's
        // package. An empty arg still adds one extra, with the empty string as both key and value.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(host.app.getPackageName());
        for (String kv : arg.split("\\s+")) {
          String[] p = kv.split("=", 2);
          push.putExtra(p[0], p.length > 1 ? p[1] : "");
        }
        host.app.sendOrderedBroadcast(push, null);
        host.idle();
        break;
      }
      case "notifications": {
        List<Notification> all = notifications();
        for (int i = 0; i < all.size(); i++) {
          Notification n = all.get(i);
          System.out.println(i + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
              + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return;
      }
      case "tapnotification": {
        // The index follows the order the notifications command printed; an index out of range
        // throws and is printed by run.
        Notification n = notifications().get(Integer.parseInt(arg));
        PendingIntent pi = n.contentIntent;
        // Sending the content intent does what the system does when a notification is tapped.
        pi.send();
        host.idle();
        break;
      }
      case "query": {
        // All columns and all rows are asked for, and the cursor is closed when the block ends; a
        // URI that no provider answers gives null.
        try (Cursor c = host.app.getContentResolver().query(Uri.parse(arg), null, null, null, null)) {
          if (c == null) {
            System.out.println("no cursor");
            return;
          }
          System.out.println(String.join(" | ", c.getColumnNames()) + "  (" + c.getCount() + " rows)");
          while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
              // Blob columns are shown as a marker rather than as their bytes.
              row.append(i == 0 ? "" : " | ").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB
                  ? "<blob>" : c.getString(i));
            }
            System.out.println(row);
          }
        }
        return;
      }
      default:
        System.out.println("unknown command: " + w[0]);
        return;
    }
    // Every acting command reaches this point; when a page script ran, idling lets the work it
    // posted run before the activity line is printed.
    if (pageScripts()) {
      host.idle();
    }
    say();
  }

  /** The page each WebView shows, with its scripts' state. */
  private final java.util.Map<WebView, Page> pages = new java.util.WeakHashMap<>();

  /**
   * What the device's WebView does and Robolectric's does not: runs its page's scripts. A page the
   * WebView loaded has its scripts run (Rhino) beside the JavaScript interfaces that the app added; a
   * javascript: URL the app loads then runs in that page, its alert() reaching the WebChromeClient,
   * and the WebView stays on its page. Only the stand-in server's pages can be had. Whether a script
   * ran.
   */
  private boolean pageScripts() throws Exception {
    // Whether a script ran here decides whether command idles the looper afterwards.
    boolean ran = false;
    List<WebView> webViews = new ArrayList<>();
    webViews(host.root(), webViews);
    for (WebView web : webViews) {
      ShadowWebView shadow = shadowOf(web);
      String url = shadow.getLastLoadedUrl();
      Page page = pages.get(web);
      // A page is loaded again only when the URL differs from the one held, so later commands on
      // the same page do not rerun its scripts.
      if (url != null && url.startsWith(host.server.baseUrl()) && (page == null || !page.url.equals(url))) {
        pages.put(web, new Page(web, url));
        ran = true;
      } else if (url != null && url.startsWith("javascript:") && page != null) {
        page.run(url.substring("javascript:".length()));
        // Setting the shadow's URL back to the page makes the WebView report its page again.
        // Without this the javascript: URL would stay the last loaded URL and run again after
        // every later command.
        ReflectionHelpers.setField(shadow, "lastUrl", page.url);
        ReflectionHelpers.setField(shadow, "originalUrl", page.url);
        ran = true;
      }
    }
    return ran;
  }

  /**
   * Walks the tree depth first; a WebView's own children are not searched.
   */
  private static void webViews(View v, List<WebView> found) {
    if (v instanceof WebView) {
      found.add((WebView) v);
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        webViews(((ViewGroup) v).getChildAt(i), found);
      }
    }
  }

  /** Taps the shown link of a page on screen with this id name or "text". Whether there was one. */
  private boolean tapLink(String what) {
    List<WebView> webViews = new ArrayList<>();
    webViews(host.root(), webViews);
    for (WebView web : webViews) {
      Page page = pages.get(web);
      if (page != null && web.isShown()) {
        for (org.jsoup.nodes.Element link : page.shown()) {
          // Because ?: binds looser than &&, a quoted argument is matched, with all its quote
          // marks removed, against the text of a elements only. Any other argument is matched
          // against the element's id: "\"Sign in\"" taps <a>Sign in</a>.
          if (link.nameIs("a") && what.startsWith("\"") ? what.replace("\"", "").equals(link.text()) : what.equals(link.id())) {
            page.tap(link);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * A loaded page as its scripts see it: the window, the app's JavaScript interfaces and a document
   * whose elements (getElementById) give their attributes and style.
   */
  public static final class Page {
    /**
     * The URL the page was fetched from; pageScripts compares it with the WebView's last URL and
     * puts it back after a javascript: URL runs.
     */
    final String url;
    final Scriptable scope;
    private final org.jsoup.nodes.Document document;
    /**
     * One wrapper is made for each node and kept, so a script sees the same Element and style each
     * time. A display a script sets is then seen by shown().
     */
    private final java.util.Map<org.jsoup.nodes.Element, Element> elements = new java.util.IdentityHashMap<>();

    Page(WebView web, String url) throws Exception {
      this.url = url;
      String html;
      // The page is fetched again over the network from the server and decoded as UTF-8.
      try (InputStream in = new URL(url).openStream()) {
        html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      // The page's URL is the base URI, so relative links resolve against the server.
      document = org.jsoup.Jsoup.parse(html, url);
      for (org.jsoup.nodes.Element node : document.getAllElements()) {
        elements.put(node, new Element(node));
      }
      // Every Rhino use in this class enters a Context on the current thread and exits it in a
      // finally block.
      org.mozilla.javascript.Context cx = enter();
      try {
        scope = cx.initStandardObjects();
        // The global scope is also window, so window.x and a global x are the same variable.
        scope.put("window", scope, scope);
        // document is this Page, so a script's document.getElementById calls the Java method
        // below.
        scope.put("document", scope, org.mozilla.javascript.Context.javaToJS(this, scope));
        java.util.Map<String, Object> hooks =
            ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (java.util.Map.Entry<String, Object> hook : hooks.entrySet()) {
          scope.put(hook.getKey(), scope, org.mozilla.javascript.Context.javaToJS(hook.getValue(), scope));
        }
        // alert passes its first argument, as a string, to the app's WebChromeClient.onJsAlert,
        // whose JsResult ignores the answer. With no client set, alert does nothing.
        scope.put("alert", scope, new BaseFunction() {
          @Override
          public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable self,
              Object[] args) {
            android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            if (chrome != null) {
              chrome.onJsAlert(web, url, org.mozilla.javascript.Context.toString(args[0]),
                  new android.webkit.JsResult(r -> { }));
            }
            return Undefined.instance;
          }
        });
        for (org.jsoup.nodes.Element script : document.select("script")) {
          // Scripts run in document order; a script given only a src has no inline data, so
          // nothing of it runs.
          cx.evaluateString(scope, script.data(), url, 1, null);
        }
        // An onload the scripts defined is called once, after all of them have run, as a browser
        // does after loading.
        Object onload = scope.get("onload", scope);
        if (onload instanceof org.mozilla.javascript.Function) {
          ((org.mozilla.javascript.Function) onload).call(cx, scope, scope, new Object[0]);
        }
      } finally {
        org.mozilla.javascript.Context.exit();
      }
    }

    /** A script's Context, handing Java strings to scripts as their own strings. */
    private static org.mozilla.javascript.Context enter() {
      org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
      // Turning off primitive wrapping hands Java Strings to scripts as JavaScript strings, so ===
      // and string methods behave as they do for literals.
      cx.getWrapFactory().setJavaPrimitiveWrap(false);
      return cx;
    }

    void run(String code) {
      org.mozilla.javascript.Context cx = enter();
      try {
        // An error in the script propagates to command and is printed by run.
        cx.evaluateString(scope, code, url, 1, null);
      } finally {
        org.mozilla.javascript.Context.exit();
      }
    }

    public Element getElementById(String id) {
      // An unknown id gives null from jsoup, and the identity map returns null for a null key, so
      // the script gets null as in a browser.
      return elements.get(document.getElementById(id));
    }

    /** The links, and the elements with an id and text, that are not inside an element its style hides. */
    List<org.jsoup.nodes.Element> shown() {
      List<org.jsoup.nodes.Element> shown = new ArrayList<>();
      // Selects every a element and every element with an id whose own text has something besides
      // whitespace.
      for (org.jsoup.nodes.Element part : document.select("a, [id]:matchesOwn(\\S)")) {
        org.jsoup.nodes.Element e = part;
        // Climbs through the ancestors and stops at the first one whose display is none; e reaches
        // null only when no ancestor hides the part.
        while (e != null && !"none".equals(elements.get(e).style.display)) {
          e = e.parent();
        }
        if (e == null) {
          shown.add(part);
        }
      }
      return shown;
    }

    /** A tap on the link: its onclick runs with this the link. */
    void tap(org.jsoup.nodes.Element link) {
      org.mozilla.javascript.Context cx = enter();
      try {
        // The onclick attribute becomes the body of a function called with this set to the link's
        // wrapper; a link with no onclick runs an empty body.
        cx.compileFunction(scope, "function onclick() {" + link.attr("onclick") + "}", url, 1, null)
            .call(cx, scope, (Scriptable) org.mozilla.javascript.Context.javaToJS(elements.get(link), scope),
                new Object[0]);
      } finally {
        org.mozilla.javascript.Context.exit();
      }
    }
  }

  /** A page's element to its scripts: its attributes and its style's display. */
  public static final class Element {
    public final Style style = new Style();
    private final org.jsoup.nodes.Element node;

    Element(org.jsoup.nodes.Element node) {
      this.node = node;
      // Only the first display declaration of the inline style attribute is read:
      // style="color:red; display: none" gives "none", and an element with no style gives "".
      java.util.regex.Matcher display =
          java.util.regex.Pattern.compile("display\\s*:\\s*([\\w-]+)").matcher(node.attr("style"));
      style.display = display.find() ? display.group(1) : "";
    }

    public String getAttribute(String name) {
      // An attribute that is absent gives null rather than "", as in the DOM.
      return node.hasAttr(name) ? node.attr(name) : null;
    }
  }

  public static final class Style {
    /**
     * Public so that scripts can both read it and set it, for example to "none".
     */
    public String display;
  }


  private List<Notification> notifications() {
    NotificationManager nm =
        (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getAllNotifications();
  }

  private void swipe(View v, String direction) {
    if (v instanceof ViewPager) {
      ViewPager pager = (ViewPager) v;
      // Swiping left moves to the next page and any other direction to the previous one, with no
      // drag: page 0 swiped left shows page 1.
      pager.setCurrentItem(pager.getCurrentItem() + (direction.equals("left") ? 1 : -1));
      return;
    }
    if (v instanceof AbsListView && (direction.equals("up") || direction.equals("down"))) {
      AbsListView list = (AbsListView) v;
      // Swiping "up" scrolls to the last item and "down" to the first, following the finger.
      list.smoothScrollToPosition(direction.equals("up") ? list.getCount() - 1 : 0);
      return;
    }
    float w = v.getWidth(), h = v.getHeight();
    float x0 = w / 2, y0 = h / 2, x1 = x0, y1 = y0;
    switch (direction) {
      // The drag runs across 80 percent of the view, and any direction not named is taken as down.
      // A 1000 px wide view swiped left moves from 900 to 740, 580, 420, 260 and 100.
      case "left": x0 = w * 0.9f; x1 = w * 0.1f; break;
      case "right": x0 = w * 0.1f; x1 = w * 0.9f; break;
      case "up": y0 = h * 0.9f; y1 = h * 0.1f; break;
      default: y0 = h * 0.1f; y1 = h * 0.9f; break;
    }
    long t = android.os.SystemClock.uptimeMillis();
    // All events share one down time so that the view reads them as one gesture, with event times
    // 10 ms apart and the up at 60 ms.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
    for (int i = 1; i <= 5; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
          x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
  }

  private void screen() {
    View root = host.root();
    // A root other than the top activity's decor view is labeled "dialog".
    System.out.println("[" + (root == host.top().getWindow().getDecorView()
        ? host.top().getClass().getSimpleName() : "dialog") + "]");
    print(root, 0);
    List<android.widget.Toast> toasts = shadowOf(host.app).getShownToasts();
    // Prints the toasts raised since the command before this one began. Text toasts are read from
    // the shadow's private text field; a toast with no text has its view printed as a tree.
    for (android.widget.Toast toast : toasts.subList(toastsBeforePrevious, toasts.size())) {
      String text = org.robolectric.util.ReflectionHelpers.getField(
          org.robolectric.shadow.api.Shadow.extract(toast), "text");
      if (text != null) {
        System.out.println("toast: " + text);
      } else {
        System.out.println("toast:");
        print(toast.getView(), 1);
      }
    }
  }

  private void print(View v, int depth) {
    // Views that are invisible or gone are skipped along with all their children.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    StringBuilder s = new StringBuilder();
    if (v.getId() != View.NO_ID) {
      try {
        s.append(v.getResources().getResourceEntryName(v.getId())).append(' ');
      } catch (RuntimeException e) {
        // an id made at run time has no name
      }
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      s.append('"').append(((TextView) v).getText()).append("\" ");
    }
    if (v instanceof android.webkit.WebView) {
      s.append("url=").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append(' ');
    }
    // Only views with an id name, text or a URL get a line. Unlabeled containers do not indent
    // their children, so depth counts printed ancestors only.
    if (s.length() > 0) {
      System.out.println("  ".repeat(depth) + s + "(" + v.getClass().getSimpleName() + ")");
    }
    Page page = v instanceof WebView ? pages.get(v) : null;
    if (page != null) {
      // The shown elements of a WebView's page are listed one level below it, as id "text" (tag).
      for (org.jsoup.nodes.Element part : page.shown()) {
        System.out.println("  ".repeat(depth + 1) + (part.id() + " \"" + part.text()).trim() + "\" ("
            + part.tagName() + ")");
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), s.length() > 0 ? depth + 1 : depth);
      }
    }
  }
}
