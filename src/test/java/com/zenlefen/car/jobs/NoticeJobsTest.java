/*
 * Drives the message-column screens and the web page viewer under Robolectric against a shared
 * stub server, checking what the screens show against the rows the server holds. Each test seeds
 * data through the server first, by posting an advance application over HTTP, then signs the app
 * in. It walks from screen to screen by reading the intent each screen started and building the
 * next activity from it. The helpers unread and logs recompute expected counts and messages from
 * the second dealer's push rows, so assertions follow whatever earlier tests left in the store.
 * The process-wide money-tab flag is reset around every test.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.next;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.money.contract.ContractDetailActivity;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.notice.NoticeItemActivity;
import com.zenlefen.car.acts.personal.AboutActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.webview.HelpActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * Jobs H1–H3: message columns, a column's messages and where they lead, and the web page viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Shared by all tests in the class and set once before any of them runs; its database keeps
     * state from one test to the next, which is why expected values are read from it instead of
     * being fixed in the test.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Keeps the server handle in the static field so the helpers below can read its rows and
        // base URL.
        server = AppTestSupport.server();
    }

    /** The advance column's request for the money tab is a process-wide flag: none is left over from or for another test. */
    @Before
    @After
    public void clearTabRequest() {
        // Annotated both before and after, so a test that fails midway still leaves the flag
        // false. h2 asserts the flag turns true after an advance message is tapped, and that check
        // would pass without proving anything if the flag started true.
        AppConfig.openMoneyTab = false;
    }

    /** Dealer 2 applies for an advance, which leaves an unread message in the advance column. */
    private static void applyForAdvance() throws Exception {
        // Posts the order directly with the second dealer's token instead of going through the
        // screens. The push row this leaves gives h1 a column with a non-zero unread count and
        // gives h2 at least one advance message to tap.
        MainJobsTest.post(server.signIn("13800000002"), "mobile/car_order/deale_order_submit", "carTypeId", "1", "carBrandId", "1",
                "carSubBrandId", "1", "carSeriesId", "1", "amount", "1", "totalPrice", "200000", "paymentAmount", "150000");
    }

    /**
     * Checks three things. The new-message button opens the columns screen, and every column row's
     * badge matches the server's unread count, with no badge when the count is zero. Opening the
     * advance column clears its unread count, first on the server and then, after a resume, on
     * screen.
     */
    @Test
    public void h1_messageColumns() throws Exception {
        applyForAdvance();
        signIn("13800000002");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.newMsg).performClick();
        // Builds NoticeActivity from the intent MainActivity actually started on the click, so the
        // screen gets the same extras the button passes. The controller is kept so the screen can
        // be paused and resumed later.
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class, next(main)).setup();
        NoticeActivity notices = controller.get();
        RecyclerView columns = notices.findViewById(R.id.recyclerView);
        // Read once, before the wait. The map is a TreeMap keyed by column name, so its size is
        // the number of distinct columns the second dealer has messages in.
        Map<String, Long> unread = unread();
        // Polls until the adapter has one row per column, so the loop below only runs after the
        // server's answer has been bound to the list.
        waitUntil(() -> columns.getAdapter().getItemCount() == unread.size());
        int advance = -1;
        for (int i = 0; i < unread.size(); i++) {
            String column = text(row(columns, i), R.id.noticeColumn);
            long count = unread.get(column);
            // badge() returns null when the count view is not VISIBLE, so a zero count must show
            // no badge at all. A column with 3 unread rows must show the text 3.
            assertEquals(count > 0 ? String.valueOf(count) : null, badge(row(columns, i)));
            // The loop reads the column name from each row instead of assuming the adapter follows
            // the map's sorted order, so the advance column's position is found by its name.
            advance = column.equals("垫资专栏") ? i : advance;
        }

        // Opening a column shows its messages and marks them read; back on the columns its count is gone.
        int row = advance;
        // The copy into row above is needed because advance is reassigned in the loop, and the
        // lambda at the end can only capture an effectively final local.
        MainJobsTest.tap(columns, row);
        // follow(notices) starts the activity the tap requested, so the messages screen is the one
        // that row actually opened.
        NoticeItemActivity messages = follow(notices);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("垫资专栏", text(messages.getWindow().getDecorView(), R.id.toolbar_title));
        // Read from the server right after the list has loaded. Loading the column's messages has
        // already set its unread count to 0, before the user goes back.
        assertEquals(0L, (long) unread().get("垫资专栏"));
        // Pausing and resuming the columns screen is what the test relies on to refresh the
        // counts. The wait that follows is needed because the reload is asynchronous.
        controller.pause().resume();
        waitUntil(() -> badge(row(columns, row)) == null);
    }

    /**
     * For every column, opens it and checks that up to the first 10 messages are listed newest
     * first. Then it taps the newest message and checks where it leads, which depends on the
     * column.
     */
    @Test
    public void h2_columnMessages() throws Exception {
        applyForAdvance();
        signIn("13800000002");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView columns = notices.findViewById(R.id.recyclerView);
        // unread() is called inside the lambda, so the expected count is read from the server
        // again on every poll.
        waitUntil(() -> columns.getAdapter().getItemCount() == unread().size());
        for (int i = 0; i < columns.getAdapter().getItemCount(); i++) {
            MainJobsTest.tap(columns, i);
            NoticeItemActivity messages = follow(notices);
            // The column name comes from the extra the columns screen put in the intent, so each
            // pass knows which server rows to compare against.
            String column = messages.getIntent().getStringExtra("title");
            List<JSONObject> logs = logs(column);
            RecyclerView list = messages.findViewById(R.id.recyclerView);
            // The first page holds at most 10 messages: a column with 14 messages lists 10, and
            // one with 3 lists 3.
            waitUntil(() -> list.getAdapter().getItemCount() == Math.min(10, logs.size()));
            // logs is ordered newest first, so its first row's pushComment must be the first
            // visible text of the first list row.
            assertEquals(logs.get(0).getString("pushComment"), visibleTexts(row(list, 0)).get(0));
            MainJobsTest.tap(list, 0);
            // next(messages) returns the intent the tap started, or null when it started none. The
            // default branch expects null for columns whose messages lead nowhere.
            Intent target = next(messages);
            switch (column) {
                case "活动专栏":
                    assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
                    // The stored afterOpenUrl is relative, and the screen prefixes it with the
                    // server's base URL.
                    assertEquals(server.baseUrl() + logs.get(0).getString("afterOpenUrl"), target.getStringExtra("url"));
                    assertEquals("活动详情", target.getStringExtra("topic"));
                    break;
                case "车源专栏":
                    assertEquals(CarDetailActivity.class.getName(), target.getComponent().getClassName());
                    assertEquals(logs.get(0).getIntValue("carSourceId"), target.getIntExtra("sourceId", 0));
                    break;
                case "寻车专栏":
                    assertEquals(FindCarDetailActivity.class.getName(), target.getComponent().getClassName());
                    assertEquals(logs.get(0).getIntValue("carDemandId"), target.getIntExtra("demandId", 0));
                    break;
                case "垫资专栏":
                    assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
                    // The advance message returns to the main screen and leaves the process-wide
                    // flag set, so that screen opens the money tab. clearTabRequest resets the
                    // flag afterwards.
                    assertTrue(AppConfig.openMoneyTab);
                    break;
                default:
                    assertNull(target);
            }
        }
    }

    /**
     * Checks three ways into the web page viewer: a help topic reached from About, the loading
     * dialog around a page load, and a contract's address.
     */
    @Test
    public void h3_webPages() throws Exception {
        signIn("13800000001");
        // A help page, from About → help: the title is the topic, the page is the server's.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_help).performClick();
        HelpActivity help = follow(about);
        help.findViewById(R.id.car_manage).performClick();
        WebViewActivity page = follow(help);
        assertEquals("车源管理", title(page));
        // Robolectric's WebView shadow records loadUrl calls instead of rendering them, so the
        // last loaded URL is the address the screen asked for.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "pages/help_source.html", url);
        // Fetches the same URL with OkHttp to prove the server really serves that page.
        // Try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.body().string().contains("车源帮助"));
        }

        // Unless told not to, a page shows the loading dialog until it has loaded.
        WebViewActivity loading = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "pages/help_find.html").putExtra("topic", "寻车管理")).setup().get();
        WebView view = loading.findViewById(R.id.webview);
        // The shadow never calls the client by itself, so the test drives onPageStarted and
        // onPageFinished by hand, passing the recorded URL.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在加载页面，请稍等...", dialog.getContentView().getText().toString());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // After onPageFinished, the same dialog instance must no longer be showing.
        assertFalse(dialog.isShowing());

        // A contract: the server's address loads as given, under the contract title.
        String contractId = server.db().rows("contract").get(0).getString("contractId");
        // Uses the first contract row on the server. The detail screen then starts the viewer on
        // its own, which is why the test waits for a started activity before following it.
        ContractDetailActivity contract = Robolectric.buildActivity(ContractDetailActivity.class,
                new Intent().putExtra("contractId", contractId)).setup().get();
        waitUntil(() -> shadowOf(contract).peekNextStartedActivity() != null);
        WebViewActivity contractPage = follow(contract);
        assertEquals("合同详情", title(contractPage));
        // The loaded address is the base URL plus contract/ plus the id; for id 7 the path is
        // contract/7.
        assertEquals(server.baseUrl() + "contract/" + contractId,
                shadowOf((WebView) contractPage.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Reads the toolbar title from the window's decor view, because the toolbar belongs to the
     * window layout and not to the content view.
     */
    private static String title(WebViewActivity page) {
        return text(page.getWindow().getDecorView(), R.id.toolbar_title);
    }

    /**
     * The cast is unchecked: the id must belong to a TextView inside the view, or the call throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The unread count a column row shows, or null when it shows none. */
    private static String badge(View row) {
        // Visibility decides, not the text: a GONE or INVISIBLE count view means no badge, even if
        // it still holds an old number.
        return row.findViewById(R.id.noticeCount).getVisibility() == View.VISIBLE ? text(row, R.id.noticeCount) : null;
    }

    /**
     * Delegates to MainJobsTest.row, so both classes lay out a list and read its rows the same
     * way.
     */
    private static View row(RecyclerView list, int position) {
        return MainJobsTest.row(list, position);
    }

    /** Dealer 2's messages of a column, newest first, as the server holds them. */
    private static List<JSONObject> logs(String column) {
        // Keeps the push rows of the second dealer whose column name matches, in the order the
        // table stores them.
        List<JSONObject> logs = server.db().rows("push").stream()
                .filter(p -> p.getIntValue("dealerId") == 2 && column.equals(p.getString("pushColumnName"))).collect(Collectors.toList());
        // Reversing treats the stored order as oldest first and turns it into newest first: rows
        // 1, 2, 3 come back as 3, 2, 1.
        java.util.Collections.reverse(logs);
        return logs;
    }

    /** Dealer 2's columns with their unread counts, as the server holds them. */
    private static Map<String, Long> unread() {
        // Groups the second dealer's pushes by column in a TreeMap and adds 1 for each row whose
        // logStatus is 0. A column whose messages are all read therefore still appears, with 0.
        // Rows A:0, A:1 and B:1 give {A=1, B=0}.
        return server.db().rows("push").stream().filter(p -> p.getIntValue("dealerId") == 2)
                .collect(Collectors.groupingBy(p -> p.getString("pushColumnName"), TreeMap::new,
                        Collectors.summingLong(p -> p.getIntValue("logStatus") == 0 ? 1 : 0)));
    }
}
