/*
 * Checks the rules the base classes enforce, through real screens against the stub server.
 * BaseSubscriber passes success to the screen, toasts the data of a success:false answer, and on
 * HTTP 777 sends the user to a fresh login task. BaseRecyclerActivity replaces the rows on page 1
 * and appends later pages. The paging test adds feedback rows through plain OkHttp calls and
 * detaches them again in finally, so later runs see the same counts.
 */
package com.zenlefen.car.base;

import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.source.CarDetailFeedbackActivity;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The rules the app's base classes rest on: the BaseSubscriber filter, paging in BaseRecyclerActivity,
 * money and date formatting.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Test
    public void baseSubscriber_successFailureAndExpiredLogin() {
        // This dealer owns source 2, which is why the server refuses its feedback below.
        signIn("13800000002");
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("sourceId", 2).putExtra("isOwner", false)).setup().get();
        // success: the screen's onSuccessResult fills it.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.carName)).length() > 0);

        // success:false: its data is toasted (feedback on one's own source).
        sendFeedback(detail);
        waitUntil(() -> "不能反馈自己的车源".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request leaves the screen open.
        assertTrue(!detail.isFinishing());

        // HTTP 777 (the session went stale): the login screen in a new task.
        server().signIn("13800000002");
        sendFeedback(detail);
        // The stale-login path finishes the screen.
        waitUntil(detail::isFinishing);
        assertEquals("登录已经失效，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must match exactly: new task plus clear task, so back can't return to the old
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /**
     * bottomLL opens the feedback dialog; ck1 picks a reason before the positive button submits.
     * The dialog must exist before it is read.
     */
    private static void sendFeedback(CarDetailActivity detail) {
        detail.findViewById(R.id.bottomLL).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.ck1).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void paging_firstPageReplacesLaterPagesAppend() throws Exception {
        // The highest ids before the test (0 for an empty table), so cleanup touches only rows
        // this test added.
        int lastFeedback = lastId("feedback");
        int lastPush = lastId("push");
        // The other dealer submits, so the feedback lands on source 2 without being refused as
        // one's own.
        String token = server().signIn("13800000001");
        try {
            // Eleven more rows make sure there is more than one page of 10.
            for (int i = 0; i < 11; i++) {
                Request request = new Request.Builder().url(server().baseUrl() + "mobile/car_source_feedback/submit").header("x-token", token)
                        .post(new FormBody.Builder().add("carSourceId", "2").add("feedback", "第" + i + "条").build()).build();
                new OkHttpClient().newCall(request).execute().close();
            }
            long held = server().db().rows("feedback").stream().filter(f -> f.getIntValue("carSourceId") == 2).count();
            // Between 11 and 20 rows means exactly two pages. Past 20, a third page would break
            // the count the scroll waits for.
            assertTrue(held > 10 && held <= 20);

            // Back to the owner, who sees the feedback on source 2.
            signIn("13800000002");
            CarDetailFeedbackActivity screen = Robolectric.buildActivity(CarDetailFeedbackActivity.class,
                    new Intent().putExtra("sourceId", 2)).setup().get();
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            // The first page holds 10 rows.
            waitUntil(() -> list.getAdapter().getItemCount() == 10);

            // Scrolling to the end (on a small screen) adds page 2 to the rows.
            View root = screen.getWindow().getDecorView();
            // A small window makes the list shorter than its rows, so scrolling can reach the end
            // and trigger loading more.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 320);
            // The scroll is clamped at the last row, which asks for page 2.
            list.scrollBy(0, 100_000);
            waitUntil(() -> list.getAdapter().getItemCount() == held);

            // Pulling down loads page 1 again, which replaces the rows.
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent().getParent();
            swipe.setRefreshing(true);
            // setRefreshing(true) doesn't call the listener, so it is taken from the support
            // library's private field and called directly.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // The pull ends once its request has ended, which the list checks every 100 ms: let that time pass.
            waitUntil(() -> {
                // Each poll moves the looper clock 100 ms, so the list's check of whether the
                // request has ended actually runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing();
            });
        } finally {
            // The back office takes the added feedback (and the messages it sent) off the source and the dealer again.
            for (JSONObject f : server().db().rows("feedback")) {
                if (f.getIntValue("id") > lastFeedback) {
                    server().admin("feedback", f.getIntValue("id"), "set", Collections.singletonMap("carSourceId", "0"));
                }
            }
            for (JSONObject p : server().db().rows("push")) {
                if (p.getIntValue("id") > lastPush) {
                    server().admin("push", p.getIntValue("id"), "set", Collections.singletonMap("dealerId", "0"));
                }
            }
        }
    }

    private static int lastId(String table) {
        return server().db().rows(table).stream().mapToInt(r -> r.getIntValue("id")).max().orElse(0);
    }

    @Test
    public void moneyAndDateFormatting() {
        // As the model and source rows show a price in 万 (guide price / 10000) and the forms turn 万 back to yuan.
        assertEquals("25.68", BigDecimalUtils.divideFormatted(new BigDecimal(256800), new BigDecimal(10000)));
        assertEquals("23.5", BigDecimalUtils.divideFormatted(new BigDecimal(235000), new BigDecimal(10000)));
        assertEquals("", BigDecimalUtils.divideFormatted(new BigDecimal(235000), BigDecimal.ZERO));
        // 12.5 × 10000 = 125000, printed with no decimals.
        assertEquals("125000", BigDecimalUtils.multiplyFormatted(new BigDecimal("12.5"), new BigDecimal(10000)));
        // formatMoney always prints two decimals: 98.5 gives 98.50.
        assertEquals("98.50", BigDecimalUtils.formatMoney(new BigDecimal("98.5")));
        assertTrue(BigDecimalUtils.isNullOrZero(null));

        long time = LocalDateTime.of(2026, 12, 15, 9, 5, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("2026-12-15 09:05:07", DateUtils.formatDateTime(time));
        // A null time formats to an empty string.
        assertEquals("", DateUtils.formatDateTime(null));
    }
}
