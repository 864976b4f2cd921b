/*
 * Signs a test user in, builds the home screen under Robolectric, taps the bottom source tab and
 * checks the newest recorded Umeng event: its id plus the user's phone and stored name as
 * attributes. The @Config shadow swaps MobclickAgent.onEvent for RecordingMobclickAgent, which
 * appends every call to a static list that the test reads afterwards.
 */
package com.zenlefen.car.utils.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job M7: the analytics events the screens send through Umeng, read where they leave the app (a test
 * shadow of MobclickAgent records them; the SDK itself sends nothing here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsJobTest.RecordingMobclickAgent.class)
public class AnalyticsJobTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void m7_analyticsEvents() {
        AppTestSupport.signIn("13800000001");
        // Cleared after sign-in, so only events raised while building MainActivity and by the
        // click are left in the list.
        RecordingMobclickAgent.events.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.bottom_source).performClick();

        // An empty list throws IndexOutOfBoundsException here instead of failing an assertion.
        Map<String, String> event = RecordingMobclickAgent.events.get(RecordingMobclickAgent.events.size() - 1);
        assertEquals("car_source_menu", event.get("id"));
        assertEquals("13800000001", event.get("phone"));
        // The expected name is read from the server's user row rather than written as a literal.
        assertEquals(AppTestSupport.server().db().userByPhone("13800000001").getString("name"), event.get("name"));
    }

    /** Records each event with its attributes (the event id under "id"). */
    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {

        /**
         * Static, so it is shared by every test in the run; each test must clear it itself.
         */
        static final List<Map<String, String>> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> attributes) {
            // Copying leaves the caller's map untouched, and an attribute called "id" is replaced
            // by the event id.
            Map<String, String> event = new HashMap<>(attributes);
            event.put("id", id);
            events.add(event);
        }
    }
}
