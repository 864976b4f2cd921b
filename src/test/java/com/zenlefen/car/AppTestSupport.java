/*
 * Shared helpers for the Robolectric tests. They hold one StubServer per JVM, whose base URL is
 * published through the car.server system property. signIn stores a session the way the login
 * screen does. waitUntil polls, driving the main looper while network threads answer. The rest
 * read activities, dialogs and views. signIn must run before the screen under test is built:
 * newTest resets the static RxBus and cancels pending OkHttp calls only when Robolectric has
 * handed out a new Application. The static fields are shared by every test in the JVM.
 */
package com.zenlefen.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.alibaba.fastjson.JSON;
import com.raltedor.retrofit2.manager.RetrofitManager;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.zenlefen.car.business.SessionManager;
import com.zenlefen.car.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import stubserver.StubServer;

/**
 * Shared test plumbing: the stand-in server on a free loopback port (started before the application,
 * so the app's server setting points at it), waiting for requests while the main looper runs, following
 * the activities a screen starts, and reading a screen.
 */
public final class AppTestSupport {

    /**
     * Created on first use and never stopped; port 0 lets the system pick a free port.
     */
    private static StubServer server;
    /**
     * The Application seen by the last newTest; a different instance marks the start of a new
     * test.
     */
    private static Application lastApp;

    private AppTestSupport() {
    }

    /** Starts the server once per test JVM and points the app's server setting at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Set on every call, with the same base URL for the whole JVM.
        System.setProperty("car.server", server.baseUrl());
        return server;
    }

    /**
     * Signs the seeded account in on the server and stores the session as the login screen does
     * (SessionManager.saveUserInfo), for tests of screens behind the login. Seeded accounts (password
     * 123456): 13800000001 and 13800000002 certified dealers, 13800000003 uncertified, 13800000004 salesman.
     */
    public static UserInfo signIn(String phone) {
        StubServer stub = server();
        // Runs before the session is saved, so requests still pending from an earlier test can't
        // act on this one.
        newTest();
        String token = stub.signIn(phone);
        // The user row is turned into a UserInfo by fastjson; the token comes from the sign-in,
        // not from the row.
        UserInfo user = JSON.toJavaObject(stub.db().userByPhone(phone), UserInfo.class);
        user.setToken(token);
        SessionManager.saveUserInfo(RuntimeEnvironment.getApplication(), user, true);
        return user;
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, separate from the looper's own clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs every main-looper task that is due, delivering callbacks posted by network
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Gives background threads time to get on with requests between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // Takes the intent off Robolectric's record of started activities, so it won't be returned
        // again. next takes from the same record, so mixing the two shifts what each sees.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // Only explicit intents carry a component to load the class from.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            // The intent is passed on so the new activity sees its extras.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What an address answers, which must be 200 (the stored address of an upload, say). */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before the body is read, and the failure names the URL and the
        // code.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A finger down and up at (x, y) of the view, as the window hands a tap on. */
    public static void fingerTap(View target, float x, float y) {
        // Both events share the down time. The up comes 50 ms later, well under the long-press
        // timeout, so it reads as a tap.
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The intent of the activity the screen started last. */
    public static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The text of a text view (or field) of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        // The latest dialog must be a MaterialDialog, or the cast fails.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The texts of the visible text views (and hints of empty fields) under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; the hint is used only when the text is empty, and empty results are
            // skipped.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first with the parent first, so the list follows the child order of each
            // layout.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet gets 1080×1920, so measure, layout and draw have a size to
        // work with.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and an existing file of that name is
        // overwritten.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A new test (a new application) starts with a new event bus and none of earlier tests' requests under
     * way: the static bus and http client would otherwise keep earlier tests' screens at work, which then
     * reload with their own (stale) sessions and answer "登录已经失效" into this test.
     */
    private static void newTest() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application, so an identity change means this is the
        // first call of the test.
        if (app != lastApp) {
            lastApp = app;
            // Clearing the static instance makes the next getInstance build a fresh bus with no
            // subscribers left over.
            ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
            ((OkHttpClient) RetrofitManager.getInstance().getRetrofit().callFactory()).dispatcher().cancelAll();
        }
    }
}
