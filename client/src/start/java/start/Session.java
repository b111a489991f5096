/*
 * Runs the app interactively under Robolectric. run builds the first activity from the start.args
 * property, then for each line read from standard input it calls command, then settle, then
 * report. The class keeps its own back stack of Entry objects, bottom first. settle turns what
 * Robolectric records into lifecycle calls: service starts, picture-in-picture changes, activities
 * started by the top activity, and finishing activities. start and finish drive each
 * ActivityController through pause, stop, restart and resume in the order a device uses. The
 * owners map gives every window to an activity, so windows, find, frame, report and screenshot
 * only ever look at the top activity's windows.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * One run of the app as a device runs it: Robolectric has made the Application from the manifest;
 * this starts the first activity, then follows the commands on standard input, one a line:
 * click &lt;id-name|text&gt;, tap &lt;x&gt; &lt;y&gt;, type &lt;id-name&gt; &lt;text&gt;, back, wait &lt;ms&gt;,
 * open &lt;ActivityClass&gt; [key=value ...], push &lt;op&gt; [data-json], server &lt;field&gt; &lt;value&gt;,
 * gateway &lt;code args&gt;, show, quit. The app's services run ({@link Services}). After each it prints
 * the visible views and the notifications shown, and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Session {
    /**
     * Relative to the working directory. Each run deletes its old shot-*.png files, and screenshot
     * numbers the new ones from shot-1.png.
     */
    private static final File SHOTS = new File("client/target/start");

    /** An activity of the back stack and the start that made it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        /**
         * Holds -1 when the start did not ask for a result, as with the first activity and open.
         * finish only delivers a result to the entry below when this is 0 or more.
         */
        final int requestCode;
        /** Whether the activity has been told that it is in picture-in-picture. */
        boolean pip;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            // The instance is taken before any lifecycle call, so pip tracking and finishing
            // checks act on the same object that setup later creates.
            this.activity = controller.get();
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom first, so the top is the last element; start and finish are the only places that add
     * or remove entries.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Each window (root view) and the activity that was on top when it appeared. */
    private final Map<View, Activity> owners = new IdentityHashMap<>();
    private Application app;
    private Services services;
    /**
     * Counts screenshots written in this run and names the files, so the first one is shot-1.png.
     */
    private int shots;

    /**
     * The whole session is a single JUnit test, so RobolectricTestRunner supplies the Application,
     * SDK level, native graphics and paused looper configured above.
     */
    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Built before any activity starts, so binds to the app's own services already have a
        // component to go to.
        services = new Services(app);
        // the device: a phone that has picture-in-picture
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // the partner SDK's game plug-in is on the device beside the app: its stand-in joins the SDK's plug-in registry
        com.eldanex.gameplugin.GamePluginStandIn.register(app);
        SHOTS.mkdirs();
        // listFiles returns null when the directory cannot be read; the check below keeps that
        // case from throwing.
        File[] old = SHOTS.listFiles((d, n) -> n.startsWith("shot-") && n.endsWith(".png"));
        if (old != null) {
            for (File f : old) f.delete();
        }
        // The launcher joins its arguments with newlines into start.args. With no arguments the
        // MAIN/LAUNCHER activity is started.
        start(launchIntent(System.getProperty("start.args", "")), -1);
        settle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The loop ends on quit, at the end of input, or when no activity is left.
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // A failing command only prints its trace. settle still runs in its own try, so work
            // the command queued before failing is carried out and the screen is reported.
            try {
                command(line);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            try {
                settle();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            // For example, back on the last activity finishes it, settle removes it, and the
            // session ends here without a report.
            if (stack.isEmpty()) {
                System.out.println("no activity left");
                break;
            }
            report();
        }
    }

    /**
     * Each line of args is either an activity name (the last one wins) or key=value with a typed
     * value: true/false become a boolean, a number of 1 to 18 digits becomes an int or long, and
     * anything else becomes a string. For example, "ok=TRUE" stays a string because the comparison
     * is case-sensitive, and "name=" gives the empty string.
     */
    private Intent launchIntent(String args) {
        String name = null;
        Bundle extras = new Bundle();
        for (String a : args.split("\n")) {
            if (a.isEmpty()) continue;
            int eq = a.indexOf('=');
            if (eq < 0) {
                name = a;
                continue;
            }
            String key = a.substring(0, eq);
            String value = a.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,18}")) {
                long n = Long.parseLong(value);
                // The cast round-trip tests whether the value fits in an int. 2147483648 casts to
                // -2147483648, the two differ, so it is stored as a long; 5 is stored as an int.
                if (n == (int) n) extras.putInt(key, (int) n);
                else extras.putLong(key, n);
            } else {
                extras.putString(key, value);
            }
        }
        Intent intent;
        String pkg = app.getPackageName();
        if (name == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        } else {
            // With package com.example, ".Main" and "Main" both become com.example.Main, while
            // "a.b.Main" is used as it stands.
            if (name.startsWith(".")) name = pkg + name;
            else if (!name.contains(".")) name = pkg + "." + name;
            // The component is set here, so start does not need to resolve this intent.
            intent = new Intent(Intent.ACTION_MAIN).setClassName(pkg, name);
        }
        return intent.putExtras(extras);
    }

    /**
     * The command is the text before the first space; the rest, trimmed, is its argument.
     */
    private void command(String line) throws Exception {
        int sp = line.indexOf(' ');
        String cmd = sp < 0 ? line : line.substring(0, sp);
        String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
        switch (cmd) {
            case "click": {
                View v = find(arg, true);
                if (v == null) return;
                // A disabled view is reported and not clicked.
                if (!v.isEnabled()) {
                    System.out.println("disabled: " + arg);
                    return;
                }
                // performClick runs the click listener at once; anything the listener posts runs
                // in the settle that follows.
                v.performClick();
                break;
            }
            case "tap": {
                // a touch down and up at a point of the top window, in the screenshot's pixels
                String[] xy = arg.split("\\s+");
                List<View> wins = windows();
                View root = wins.get(wins.size() - 1);
                Rect frame = frame(root);
                // Screenshot pixels are turned into the window's own coordinates by subtracting
                // its frame origin. For a dialog whose frame starts at left 240, x 300 becomes 60.
                float x = Float.parseFloat(xy[0]) - frame.left;
                float y = Float.parseFloat(xy[1]) - frame.top;
                // Both events share this down time, and each gets its own event time.
                long now = android.os.SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent ev = MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
                    root.dispatchTouchEvent(ev);
                    ev.recycle();
                    // The looper clock moves 50 ms after each event, so work posted on the down
                    // runs before the up, and the click the up posts runs before settle.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            }
            case "open":
                // another entry screen, started as the first one is
                start(launchIntent(String.join("\n", arg.split("\\s+"))), -1);
                break;
            case "type": {
                // The id ends at the first space and the rest, spaces included, is the text. With
                // no text the field is set to empty.
                int s = arg.indexOf(' ');
                String id = s < 0 ? arg : arg.substring(0, s);
                String text = s < 0 ? "" : arg.substring(s + 1);
                View v = find(id, false);
                if (v == null) return;
                if (!(v instanceof TextView)) {
                    System.out.println("not a text field: " + id);
                    return;
                }
                // Focus is taken before the text is set, so focus listeners run before the text
                // arrives. The selection is then put at the end, where typing would leave it.
                v.requestFocus();
                ((TextView) v).setText(text);
                if (v instanceof EditText) ((EditText) v).setSelection(text.length());
                break;
            }
            case "back": {
                List<View> wins = windows();
                View root = wins.get(wins.size() - 1);
                // The key goes to the top window, so an open dialog gets back before its activity
                // does.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait": {
                // the looper clock and real time pass together, so that replies from other threads land
                long left = Long.parseLong(arg);
                while (left > 0) {
                    // Waiting 25 ms takes steps of 10, 10 and 5, each both idling the looper and
                    // sleeping.
                    long step = Math.min(10, left);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    Thread.sleep(step);
                    left -= step;
                }
                break;
            }
            // Does nothing; the report after every command already shows the screen.
            case "show":
                break;
            case "push": {
                // the stand-in's push server sends {op, data} to the signed-in push clients
                int s = arg.indexOf(' ');
                // The JSON is built by string concatenation, with the data inserted as written and
                // {} when none is given. "push chat {"t":1}" sends {"op":"chat","data":{"t":1}}.
                String body = "{\"op\":\"" + (s < 0 ? arg : arg.substring(0, s)) + "\",\"data\":" + (s < 0 ? "{}" : arg.substring(s + 1)) + "}";
                System.out.println("pushed: " + standIn("push", body));
                // Gives the pushed message 300 ms of looper and real time to reach the app before
                // the report.
                command("wait 300");
                break;
            }
            case "server": {
                // sets a plain field of the stand-in's state (String, int, long, boolean), a key of its maps of strings (map.key), or adds a JSON object to a list of them
                int s = arg.indexOf(' ');
                // Gson escapes both strings. The value is everything after the first space and is
                // sent as text for the server to convert.
                com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                body.addProperty("field", s < 0 ? arg : arg.substring(0, s));
                body.addProperty("value", s < 0 ? "" : arg.substring(s + 1));
                System.out.println("set: " + standIn("state", body.toString()));
                break;
            }
            case "gateway": {
                // a server command ("code arg1 arg2") to the running game, over its gateway socket
                com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                // The whole argument, spaces included, travels as a single cmd string.
                body.addProperty("cmd", arg);
                System.out.println("sent: " + standIn("gateway", body.toString()));
                command("wait 300");
                break;
            }
            default:
                // Any unknown command prints this usage line.
                System.out.println("commands: click <id-name|text>, tap <x> <y>, type <id-name> <text>, back, wait <ms>,"
                        + " open <ActivityClass> [key=value ...], push <op> [data-json], server <field> <value>, gateway <code args>, show, quit");
        }
    }

    /** Posts a JSON body to the stand-in's operator path /standin/&lt;path&gt; and returns its answer. */
    private static String standIn(String path, String body) throws Exception {
        // Requires the cloudgame.server property to hold the server's base URL, because it is
        // concatenated in front of the path.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("cloudgame.server") + "/standin/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // For a status of 400 or above the error body is read, so the server's message is printed
        // instead of an IOException being thrown.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- the activity stack ----

    private Entry top() {
        // Returns null when the stack is empty; callers other than settle and register assume an
        // activity is left.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper and follows activity starts and finishes until all is still. */
    private void settle() throws Exception {
        // Each round idles the looper and then handles only the first kind of pending work it
        // finds, in this order: service starts, a picture-in-picture change, activities started by
        // the top activity, and one finishing activity. The next round then sees what that step
        // posted. The bound of 100 rounds keeps a cycle of starts from hanging the session.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (services.runStarts()) continue;
            Entry t = top();
            // pip holds what the activity was last told. When Robolectric reports a different
            // mode, for example true while pip is false, the activity is told true.
            if (t != null && t.pip != t.activity.isInPictureInPictureMode()) {
                // the device tells the activity of its picture-in-picture mode
                t.pip = !t.pip;
                t.activity.onPictureInPictureModeChanged(t.pip, t.activity.getResources().getConfiguration());
                continue;
            }
            // Windows opened during this round go to the activity that opened them before a newly
            // started activity becomes top.
            register();
            if (top() != null) {
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(top().activity).getNextStartedActivityForResult()) != null) {
                    // Inserting each at index 0 reverses the order in which the shadow hands them
                    // back.
                    started.add(0, next);
                }
                if (!started.isEmpty()) {
                    for (ShadowActivity.IntentForResult s : started) start(s.intent, s.requestCode);
                    continue;
                }
            }
            // The loop keeps the highest finishing entry, and only one is removed per round.
            Entry finished = null;
            for (Entry e : stack) {
                if (e.activity.isFinishing()) finished = e;
            }
            // Nothing is pending, so the app has settled.
            if (finished == null) return;
            finish(finished);
        }
    }

    /**
     * Resolves the target, then either reuses an existing instance (new intent, optionally
     * clearing what is above it) or pushes a new one, clearing the task or the old instance as the
     * flags and launch mode require.
     */
    private void start(Intent intent, int requestCode) throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName cn = intent.getComponent();
        // An implicit intent is resolved through the package manager; if nothing takes it, it is
        // reported and dropped.
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null) {
                System.out.println("started, but no activity here takes it: " + intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("started, but for another app: " + intent);
            return;
        }
        // When the class is not in the manifest, the standard launch mode is kept and the activity
        // is still started.
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = pm.getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("not in the manifest: " + cn.getClassName());
        }
        int flags = intent.getFlags();
        // Loaded through Session's own loader, the one Robolectric runs this class in.
        Class<? extends Activity> cls = Class.forName(cn.getClassName(), true, getClass().getClassLoader()).asSubclass(Activity.class);
        // Index of the highest instance of the same class that is not finishing, or -1 when there
        // is none.
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing()) at = i;
        }
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean reuse = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        // CLEAR_TASK only counts together with NEW_TASK.
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        // For example, with stack [A, B], starting A with CLEAR_TOP|SINGLE_TOP gives at=0: B is
        // destroyed and A gets the new intent. A singleTop B started while B is on top is only
        // paused, handed the intent and resumed.
        if (at >= 0 && reuse && !clearTask && (clearTop || at == stack.size() - 1)) {
            Entry e = stack.get(at);
            if (at == stack.size() - 1) {
                e.controller.pause().newIntent(intent).resume();
            } else {
                // The top is paused, everything above the reused entry is stopped and destroyed,
                // then the reused entry, which was stopped, restarts.
                top().controller.pause();
                while (stack.size() > at + 1) stack.remove(stack.size() - 1).controller.stop().destroy();
                e.controller.newIntent(intent).restart().resume();
            }
            return;
        }
        // Without reuse, CLEAR_TOP in the standard mode clears the old instance too. With stack
        // [A, B, C], starting B with CLEAR_TOP gives [A, B'].
        List<Entry> cleared = new ArrayList<>();
        if (clearTask) {
            cleared.addAll(stack);
        } else if (at >= 0 && clearTop) {
            cleared.addAll(stack.subList(at, stack.size()));
        }
        Entry prev = top();
        // The outgoing activity is paused before the new one is created and stopped only after the
        // new one has resumed, in the order a device uses.
        if (prev != null) prev.controller.pause();
        // The controller gets an explicit copy, while the Entry keeps the intent as it was asked
        // for; finish hands that one back with a result.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn));
        Entry e = new Entry(c, intent, requestCode);
        stack.add(e);
        // setup takes the activity through create, start, resume and becoming visible.
        c.setup();
        // Registers the decor view to its own activity at once, so register will not give it to
        // another entry.
        owners.put(e.activity.getWindow().getDecorView(), e.activity);
        if (prev != null) prev.controller.stop();
        // Cleared entries below the old top are already stopped, and the old top was stopped just
        // above, so they are only destroyed.
        for (Entry old : cleared) {
            stack.remove(old);
            old.controller.destroy();
        }
    }

    /**
     * A finishing entry below the top is already stopped and is only destroyed. The top is paused,
     * its result goes to the entry below when it was started for one, that entry restarts and
     * resumes, and then the finished one is stopped and destroyed.
     */
    private void finish(Entry e) {
        boolean wasTop = e == top();
        stack.remove(e);
        if (!wasTop) {
            e.controller.destroy();
            return;
        }
        e.controller.pause();
        Entry below = top();
        if (below != null) {
            if (e.requestCode >= 0) {
                ShadowActivity s = shadowOf(e.activity);
                shadowOf(below.activity).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
            }
            below.controller.restart().resume();
        }
        e.controller.stop().destroy();
    }

    // ---- windows and views ----

    /** Gives each new window to the activity on top. */
    private void register() {
        // Windows that have closed are dropped from the map. Views compare by identity, so
        // retainAll keeps exactly the roots still open.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        owners.keySet().retainAll(roots);
        Entry top = top();
        if (top == null) return;
        // A window stays with the activity that was on top when it first appeared; a dialog of A
        // still belongs to A after B starts, so it is not part of B's screen.
        for (View root : roots) owners.putIfAbsent(root, top.activity);
    }

    /** The windows of the activity on top, bottom first. */
    private List<View> windows() {
        register();
        List<View> out = new ArrayList<>();
        // Needs at least one entry on the stack. getWindowViews lists windows in the order they
        // were added.
        Activity top = top().activity;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (owners.get(root) == top && root.getVisibility() == View.VISIBLE) out.add(root);
        }
        // the activity's own window is its bottom one, though a dialog shown in its onCreate is added first
        View decor = top.getWindow().getDecorView();
        out.remove(decor);
        out.add(0, decor);
        return out;
    }

    /** Finds a view by id name, or (for clicks) by text, in the top window and those a touch can reach. */
    private View find(String arg, boolean byText) {
        List<View> wins = windows();
        for (int i = wins.size() - 1; i >= 0; i--) {
            View root = wins.get(i);
            View v = first(root, x -> arg.equals(idName(x)));
            if (v == null && byText) {
                v = first(root, x -> x instanceof TextView && arg.equals(((TextView) x).getText().toString()) && clickable(x) != null);
                if (v != null) v = clickable(v);
            }
            if (v != null) return v;
            WindowManager.LayoutParams lp = params(root);
            // The search only moves to a lower window when the one above lets touches through: not
            // touch-modal, not focusable or not touchable. A plain dialog ends the search. The
            // bottom window and a window without window params are not checked.
            int through = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            if (i > 0 && lp != null && (lp.flags & through) == 0) {
                System.out.println("not in the window on top: " + arg);
                return null;
            }
        }
        System.out.println("not found: " + arg);
        return null;
    }

    private static View clickable(View v) {
        // The walk stops at the root, whose parent is not a View.
        while (v != null) {
            if (v.isClickable()) return v;
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return null;
    }

    /**
     * Depth-first, parent before children, in child index order. An invisible view hides its whole
     * subtree.
     */
    private View first(View v, Predicate<View> p) {
        if (!visible(v)) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = first(g.getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean visible(View v) {
        // isShown needs the view and all its ancestors visible and attached. Before the root is
        // laid out (width 0) any shown view counts; after that the view must have some area on
        // screen.
        return v.isShown() && (v.getRootView().getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    private static String idName(View v) {
        // Resource ids carry a nonzero package byte in their top 8 bits, so ids made by
        // View.generateViewId are skipped. A name that cannot be found throws a RuntimeException,
        // and that also gives null.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static WindowManager.LayoutParams params(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // Only windows added through the window manager carry WindowManager params; the rest get
        // null, which callers treat as an ordinary window.
        return lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp : null;
    }

    private void report() throws Exception {
        Activity top = top().activity;
        View decor = top.getWindow().getDecorView();
        // Needs an activity on the stack; run only reports while one is left.
        System.out.println("[" + top.getClass().getName() + "]" + (top.isInPictureInPictureMode() ? " (picture-in-picture)" : ""));
        List<View> wins = windows();
        for (View root : wins) {
            if (root != decor) {
                WindowManager.LayoutParams lp = params(root);
                int type = lp == null ? 0 : lp.type;
                // A window of type TYPE_APPLICATION is labelled a dialog, a panel or sub-panel a
                // popup; anything else shows its numeric type.
                System.out.println(type == WindowManager.LayoutParams.TYPE_APPLICATION ? "  -- dialog"
                        : type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                                || type == WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL ? "  -- popup"
                        : "  -- window of type " + type);
            }
            print(root, 1);
        }
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // Each notification Robolectric's shadow lists is printed by its title and text extras, so
        // null appears for a missing one.
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  -- notification: \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + "\" \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
        System.out.println("screenshot: " + screenshot(decor, wins).getPath());
        // Flushed so whoever reads the output has the whole report before the next command is
        // read.
        System.out.flush();
    }

    /**
     * Only views with an id name or text get a line; the others are passed through, and their
     * children keep the same depth. Newlines in text are escaped so each view stays on one line.
     */
    private void print(View v, int depth) {
        if (!visible(v)) return;
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) text = "\"" + t.getText() + "\"";
            else if (t.getHint() != null && t.getHint().length() > 0) text = "hint \"" + t.getHint() + "\"";
        }
        if (id != null || text != null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < depth; i++) b.append("  ");
            b.append(v.getClass().getSimpleName());
            if (id != null) b.append(" #").append(id);
            if (text != null) b.append(' ').append(text.replace("\n", "\\n"));
            if (v.isClickable()) b.append(" [clickable]");
            if (!v.isEnabled()) b.append(" [disabled]");
            System.out.println(b);
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth);
        }
    }

    /** Where a window stands on the screen: an activity's at the top left, another placed by its gravity. */
    private Rect frame(View root) {
        WindowManager.LayoutParams lp = params(root);
        Rect frame = new Rect(0, 0, root.getWidth(), root.getHeight());
        View decor = top().activity.getWindow().getDecorView();
        if (root == decor || lp == null) return frame;
        // Gravity 0 is treated as centred. A 600x400 dialog on a 1080x2400 screen with x and y 0
        // gets a frame starting at left 240 and top 1000.
        int gravity = Gravity.getAbsoluteGravity(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getLayoutDirection());
        Gravity.apply(gravity, root.getWidth(), root.getHeight(), screen(decor), lp.x, lp.y, frame);
        return frame;
    }

    /** The screen: the activity's window, or the display's size before that window is laid out. */
    private Rect screen(View decor) {
        // Once the decor is laid out its size is the screen; before that the display metrics stand
        // in, so a screenshot never has a zero size.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) return new Rect(0, 0, decor.getWidth(), decor.getHeight());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    private File screenshot(View decor, List<View> wins) throws Exception {
        Rect screen = screen(decor);
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Windows are drawn bottom first over black. Before a window with FLAG_DIM_BEHIND a black
        // layer of dimAmount times 255 is painted over what lies below, so 0.6 gives alpha 153.
        canvas.drawColor(Color.BLACK);
        for (View root : wins) {
            WindowManager.LayoutParams lp = params(root);
            if (root != decor && lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = frame(root);
            // Save and restore keep each window's translation from carrying over to the next
            // window.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(SHOTS, "shot-" + (++shots) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The bitmap is released only after the PNG is written.
        bitmap.recycle();
        return file;
    }
}
