/*
 * Walks a first launch from GuideActivity through SplashActivity to LoginActivity using follow. It
 * prints what the login screen shows and saves a screenshot, then starts the guide again to check
 * that a second launch skips its pages. NATIVE graphics mode makes Robolectric really draw, so the
 * PNG holds pixels. The server starts once per class, before any activity reads the server
 * setting.
 */
package com.zenlefen.car;

import static com.zenlefen.car.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zenlefen.car.acts.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The program's start, as a user starts it: the launcher (guide) → splash → login. Also the README's start
 * command: prints the texts of the screen it reaches and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @BeforeClass
    public static void startServer() {
        // Must run before the first activity exists, so the app picks up the car.server property.
        AppTestSupport.server();
    }

    @Test
    public void firstRunShowsGuideThenSplashThenLoginAndSecondRunSkipsGuide() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        int last = pager.getAdapter().getCount() - 1;
        // Jumps to the last page without animation.
        pager.setCurrentItem(last, false);
        // The entry button exists only once its page has been built, which takes looper passes.
        AppTestSupport.waitUntil(() -> guide.findViewById(R.id.btn_entry) != null);
        guide.findViewById(R.id.btn_entry).performClick();

        // The click started splash; follow builds it, and splash's own start of login is then
        // followed.
        Activity splash = follow(guide);
        assertEquals(SplashActivity.class, splash.getClass());
        Activity login = follow(splash);
        assertEquals(LoginActivity.class, login.getClass());

        List<String> texts = AppTestSupport.visibleTexts(login.getWindow().getDecorView());
        File shot = AppTestSupport.screenshot(login, "start-screen.png");
        System.out.println("Screen reached: " + login.getClass().getSimpleName());
        System.out.println("Visible texts: " + texts);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        // At least one text shows the login layout rendered something.
        assertTrue(texts.size() > 0);

        // A second start goes straight on to splash: the guide shows no pages of its own.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Depends on state the first half of this test left behind, so the two halves must stay in
        // one test and in this order.
        Activity next = follow(again);
        assertEquals(SplashActivity.class, next.getClass());
        // The guide finishes itself as it hands on.
        assertTrue(again.isFinishing());
    }
}
