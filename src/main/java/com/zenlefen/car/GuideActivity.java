/*
 * Supplies the guide screen's content to AbsGuideActivity: three image pages followed by an entry
 * page holding GuideEntryFragment, with no background or overlay bitmap and no skipping.
 * enterApp() ends the guide by storing the per-version flag and replacing this activity with
 * SplashActivity.
 */
package com.zenlefen.car;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.acts.guide.AbsGuideActivity;
import com.zenlefen.car.acts.guide.GuideEntryFragment;
import com.zenlefen.car.acts.guide.GuidePage;
import com.zenlefen.car.utils.AppVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the guide pages on the first run of a version, then the splash screen.
 */
public class GuideActivity extends AbsGuideActivity {

    /**
     * The array order is the page order; each drawable added here adds a page before the entry
     * page.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    public List<GuidePage> getGuidePages() {
        List<GuidePage> pages = new ArrayList<>();
        for (int image : PAGE_IMAGES) {
            GuidePage page = new GuidePage();
            page.background = ContextCompat.getDrawable(this, image);
            pages.add(page);
        }
        // The last page's button calls enterApp().
        GuidePage entry = new GuidePage();
        entry.fragment = new GuideEntryFragment();
        pages.add(entry);
        // Four pages in all: three images, then the entry page.
        return pages;
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        return null;
    }

    @Override
    public Bitmap getOverlayBitmap() {
        return null;
    }

    @Override
    public boolean isGuideSkippable() {
        return false;
    }

    @Override
    public int getPagerId() {
        return R.id.guide_pager;
    }

    /**
     * Marks the guide as seen for this version (the flag AbsGuideActivity checks) and goes on to the
     * splash screen.
     */
    public void enterApp() {
        // A failure to store the flag is only logged, so the user still reaches the splash screen,
        // though the guide shows again on the next launch.
        try {
            PrefsUtils.putBoolean(this, AppVersion.getVersionCodeString(this), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish(true) takes the guide off the back stack, so Back from the splash screen does not
        // return here.
        com.raltedor.utils.router.ActivityRouter.from(this)
                .to(SplashActivity.class)
                .finish(true)
                .start();
    }
}
