package com.quanero.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part of the start, under Robolectric: it launches the activity that the manifest names for
 * the launcher (or for a VIEW intent with a deep link, as a browser or the system hands one in), then
 * does what the system does with every activity the app starts: resolves the intent against the
 * manifest, creates, starts and resumes the activity, pauses and stops the one below, destroys the ones
 * that finish. Intents for other apps (the store, a browser) are only reported. It creates no class of
 * the app itself: the classes come from the intents.
 */
public final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> path = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private int toastsSeen;
    private long lastStep;

    /** Platform permissions of protection level "normal": Android grants them at install when the manifest asks. */
    private static final List<String> NORMAL_PERMISSIONS = java.util.Arrays.asList(
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.WAKE_LOCK", "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.FOREGROUND_SERVICE");

    private Host() {
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher intent, or a VIEW intent for the deep link, resolved against the manifest and started. */
    public static Host launch(Uri deepLink) {
        Host host = new Host();
        Intent intent;
        if (deepLink != null) {
            intent = new Intent(Intent.ACTION_VIEW, deepLink).addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(host.isTelevision()
                    ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(host.app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // As the launcher or the system does: the activity whose filter matches, started by its name.
        List<ResolveInfo> matches = host.app.getPackageManager().queryIntentActivities(intent, 0);
        if (!matches.isEmpty()) {
            intent.setClassName(matches.get(0).activityInfo.packageName, matches.get(0).activityInfo.name);
        }
        if (!host.start(intent)) {
            throw new IllegalStateException("The manifest declares no activity for " + intent);
        }
        return host;
    }

    public boolean isTelevision() {
        return (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** The activity in front, or null when every activity has finished. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The activities in the order they were launched. */
    public List<String> path() {
        return path;
    }

    /** What the app went through and shows, for a failure's message. */
    public String describe() {
        return String.join(" -> ", path) + "; in front: " + (top() == null ? "nothing" : top().getClass().getSimpleName())
                + "; texts: " + texts();
    }

    /** Intents the app handed to other apps (the store, a browser). */
    public List<Intent> external() {
        return external;
    }

    /** Runs the app (main looper, started and finished activities) until the condition holds; false on timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the app until the activity in front fits the condition and what it shows has stopped
     * changing (its texts stay the same for quietMs); false on timeout.
     */
    public boolean runUntilSettled(java.util.function.Predicate<Activity> screen, long quietMs, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        String last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            step();
            Activity top = top();
            String now = top == null ? null : top + "\n" + String.join("\n", texts());
            if (now == null || !now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            } else if (screen.test(top) && System.currentTimeMillis() - since >= quietMs) {
                return true;
            }
            sleep(20);
        }
        return top() != null && screen.test(top());
    }

    /** One turn: the main looper runs, then the system acts on the activities started and finished. */
    public void step() {
        // The device's clock moves as the real one does, so delayed work and animations run.
        long now = System.nanoTime();
        long elapsedMs = lastStep == 0 ? 0 : (now - lastStep) / 1_000_000;
        lastStep = now;
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(Math.min(elapsedMs, 1000)));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (!start(next)) {
                external.add(next);
                System.out.println("[host] handed to another app: " + next);
            }
            ShadowLooper.shadowMainLooper().idle();
        }
        // The front activity is paused and stopped before it is destroyed; those below are stopped already.
        boolean frontFinished = false;
        ActivityController<? extends Activity> front = stack.peek();
        for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                if (controller == front) {
                    frontFinished = true;
                    controller.pause().stop();
                }
                controller.destroy();
                ShadowLooper.shadowMainLooper().idle();
            }
        }
        if (frontFinished && !stack.isEmpty()) {
            stack.peek().restart().resume().visible();
            ShadowLooper.shadowMainLooper().idle();
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the activity the manifest declares for the intent; false when it names none in this app. */
    private boolean start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo activityInfo = info == null ? null : info.activityInfo;
        if (activityInfo == null || !app.getPackageName().equals(activityInfo.packageName)) {
            return false;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(activityInfo.name, true, Host.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The manifest names a missing activity: " + activityInfo.name, e);
        }
        Activity below = top();
        // singleTop: the activity in front gets the intent instead of a new instance.
        boolean singleTop = activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && type.isInstance(below) && !below.isFinishing()) {
            path.add(type.getSimpleName() + " (new intent)");
            stack.peek().newIntent(intent);
            return true;
        }
        ActivityController<? extends Activity> belowController = stack.peek();
        if (belowController != null) {
            belowController.pause();
        }
        path.add(type.getSimpleName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (belowController != null) {
            belowController.stop();
        }
        return true;
    }

    /** The windows on screen, bottom first: the front activity's window and the dialogs over it. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return windows;
        }
        View decor = top.getWindow().getDecorView();
        windows.add(decor);
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view != decor && view.isShown() && isAttachedTo(view, top)) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static boolean isAttachedTo(View view, Activity activity) {
        android.content.Context context = view.getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context == activity) {
                return true;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /** The texts on screen, window by window, top to bottom and left to right as the views are laid out. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collect(window, texts);
        }
        return texts;
    }

    /** The texts shown in one view and its children. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        Rect visible = new Rect();
        if (view instanceof TextView && view.getGlobalVisibleRect(visible)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the front activity's window and the dialogs over it into a PNG file. */
    public File screenshot(File file) throws IOException {
        List<View> windows = windows();
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            ViewGroup.LayoutParams params = window.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * ((WindowManager.LayoutParams) params).dimAmount), 0, 0, 0));
            }
            int save = canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
