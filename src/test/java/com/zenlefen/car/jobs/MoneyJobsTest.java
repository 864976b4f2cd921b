package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.AdvanceMoneyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** The advance-money jobs and their after-sales (issue 13), driven through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @BeforeClass
    public static void startServer() {
        server();
    }

    private static Store db() {
        return server().db();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The rows' views of the list on the pager's current tab, once it shows a row with the text. */
    private static RecyclerView list(Activity screen, String shown) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        waitUntil(() -> visibleTexts(pager).contains(shown));
        for (RecyclerView rv : lists(pager)) {
            if (visibleTexts(rv).contains(shown)) {
                return rv;
            }
        }
        throw new AssertionError(shown);
    }

    private static List<RecyclerView> lists(View root) {
        List<RecyclerView> out = new java.util.ArrayList<>();
        if (root instanceof RecyclerView) {
            out.add((RecyclerView) root);
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(lists(g.getChildAt(i)));
            }
        }
        return out;
    }

    private static View row(RecyclerView rv, String shown) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleTexts(rv.getChildAt(i)).contains(shown)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(shown);
    }

    @Test
    public void i1_advanceList() {
        signIn("13800000001");
        AdvanceMoneyActivity screen = Robolectric.buildActivity(AdvanceMoneyActivity.class).setup().get();
        RecyclerView rv = list(screen, "DZ20261201");
        System.out.println(visibleTexts(rv));
        row(rv, "DZ20261201").performLongClick();
        confirm();
        waitUntil(() -> !visibleTexts(rv).contains("DZ20261201"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(db().row("order", 1));
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        System.out.println(visibleTexts(list(screen, "DZ20261206")));
    }
}
