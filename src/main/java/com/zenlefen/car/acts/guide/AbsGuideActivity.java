/*
 * Base for an intro screen built from a list of GuidePage entries. On create it goes full screen
 * and checks a boolean preference keyed by the app's version code string; when that is true it
 * routes to SplashActivity and finishes. It then builds a FrameLayout holding a ViewPager whose
 * adapter turns each page into a fragment. Subclasses supply the pages and the pager id.
 */
package com.zenlefen.car.acts.guide;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlefen.car.SplashActivity;
import com.zenlefen.car.utils.AppVersion;

import java.util.List;

public abstract class AbsGuideActivity extends FragmentActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        //跳转到splash页面
        try {
            // An exception while reading the preference or version is printed and swallowed, so
            // the guide setup below still runs.
            if (com.raltedor.utils.prefs.PrefsUtils.getBoolean(this, AppVersion.getVersionCodeString(this.getApplicationContext()))){
                com.raltedor.utils.router.ActivityRouter.from(this)
                        .to(SplashActivity.class)
                        .finish(true)
                        .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<GuidePage> guidePageList = getGuidePages();
        // A null page list leaves the activity without a content view; an empty list gives a pager
        // with no pages.
        if (guidePageList == null) return;

        FrameLayout frameLayout = new FrameLayout(this);
        ViewPager viewPager = new ViewPager(this);
        // FragmentPagerAdapter attaches page fragments to the container by its id, so the pager
        // needs the subclass's id before the adapter is set.
        viewPager.setId(getPagerId());
        frameLayout.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);

        // setting adapter
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, guidePageList);
        viewPager.setAdapter(adapter);
    }
    @TargetApi(16)
    private void setFullScreen() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // The flags are applied only on KitKat or newer; older devices keep their normal system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    public abstract List<GuidePage> getGuidePages();
    public abstract Bitmap getBackgroundBitmap();
    public abstract Bitmap getOverlayBitmap();
    public abstract boolean isGuideSkippable();
    public abstract int getPagerId();
}
