/*
 * Exercises the main screen and its bottom tabs as a signed-in dealer uses them: switching tabs,
 * each tab's list and entries, and how the screen acts on back, resume, recreation and
 * destruction. Each test signs in, builds MainActivity, clicks a tab and waits with waitUntil for
 * the tab's fragment and its server data. Expected counts and rows are worked out from the shared
 * server's database, so they hold whatever other tests have added. The shown helper finds the
 * visible fragment in the content container, and row and tap scroll a RecyclerView so the wanted
 * row exists before it is clicked. The tab flags in AppConfig are cleared around every test, and
 * b3 removes the cars it adds in a finally block.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.dialogText;
import static com.zenlefen.car.AppTestSupport.next;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.find.IQuoteActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.home.fragment.ClientFragment;
import com.zenlefen.car.acts.home.fragment.FindCarFragment;
import com.zenlefen.car.acts.home.fragment.HomeFragment;
import com.zenlefen.car.acts.home.fragment.MoneyFragment;
import com.zenlefen.car.acts.home.fragment.SourceFragment;
import com.zenlefen.car.acts.money.AdvanceMoneyActivity;
import com.zenlefen.car.acts.money.CashDepositActivity;
import com.zenlefen.car.acts.money.ChargeBackActivity;
import com.zenlefen.car.acts.money.CheckVehicleActivity;
import com.zenlefen.car.acts.money.ContractActivity;
import com.zenlefen.car.acts.money.LogisticsActivity;
import com.zenlefen.car.acts.money.SupplementActivity;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.personal.AboutActivity;
import com.zenlefen.car.acts.personal.MyFindCarActivity;
import com.zenlefen.car.acts.personal.MyQuoteActivity;
import com.zenlefen.car.acts.personal.MySourceActivity;
import com.zenlefen.car.acts.personal.PersonalActivity;
import com.zenlefen.car.acts.personal.SettingActivity;
import com.zenlefen.car.acts.personal.authenticate.AuthenticationActivity;
import com.zenlefen.car.acts.personal.orders.SalesmanActivity;
import com.zenlefen.car.acts.personal.store.StoreActivity;
import com.zenlefen.car.acts.search.SourceSearchActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Subscription;
import rx.subjects.Subject;
import stubserver.StubServer;

/**
 * Jobs B1–B6: the main screen and its five tabs, as a signed-in user uses them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Set once for the whole class; tests read its database to work out the expected rows.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /** The tab requests are process-wide flags: none is left over from or for another test. */
    @Before
    @After
    public void clearTabRequests() {
        // A flag left set would make the next main screen switch to that tab when it resumes, as
        // b1 shows for the find tab.
        AppConfig.openSourceTab = false;
        AppConfig.openFindCarTab = false;
        AppConfig.openMoneyTab = false;
    }

    @Test
    public void b1_mainShell() {
        signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The home tab has shown the message count (posted as an event of its own) before the tabs are switched.
        waitUntil(() -> shown(main) instanceof HomeFragment && ((ImageView) main.findViewById(R.id.newMsg)).getDrawable() != null);
        List<Integer> tabs = new ArrayList<>();
        // Collects the tab number of each bus event posted while tabs are switched; the
        // subscription is dropped afterwards so later steps add nothing.
        Subscription events = RxBus.getInstance().toObservable(RxEntity.class).subscribe(e -> tabs.add(e.getPageTab()));

        // The source tab comes first and last, so the final click returns to a tab that was
        // already created.
        int[] bar = {R.id.bottom_source, R.id.bottom_find, R.id.bottom_money, R.id.bottom_client, R.id.bottom_home, R.id.bottom_source};
        Class<?>[] pages = {SourceFragment.class, FindCarFragment.class, MoneyFragment.class, ClientFragment.class, HomeFragment.class,
                SourceFragment.class};
        Fragment firstSource = null; // each tab's fragment is created once: the source tab shows the same one again
        for (int i = 0; i < bar.length; i++) {
            main.findViewById(bar[i]).performClick();
            // Idling runs the fragment transaction the click committed before the shown fragment
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], shown(main).getClass());
            assertTrue(main.findViewById(bar[i]).isSelected());
            // Keeps only the fragment seen after the first click, which is the source tab's.
            firstSource = firstSource == null ? shown(main) : firstSource;
        }
        events.unsubscribe();
        // Events number the tabs as source 1, find 2, money 3, client 4 and home 0.
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, 1), tabs);
        assertEquals(firstSource, shown(main));
        // Five fragments sit in the content container, one per tab, so none was created twice.
        assertEquals(5, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());

        // The home tab's "寻车" shortcut asks for the find tab, which opens when the main screen resumes.
        main.findViewById(R.id.bottom_home).performClick();
        waitUntil(() -> shown(main) instanceof HomeFragment);
        // The shortcut restarts the main screen with the find tab requested.
        shown(main).getView().findViewById(R.id.findCar).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming plays the return to the screen; on resume the screen reads the
        // flag, switches tab and clears the flag.
        controller.pause().resume();
        waitUntil(() -> shown(main) instanceof FindCarFragment);
        assertFalse(AppConfig.openFindCarTab);

        // The first back press only shows the exit toast, and a second press finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.index_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Exiting also clears the logged-in flag in preferences.
        assertFalse(PrefsUtils.getBoolean(main, "isLogined"));

        // Made again from its saved state (turned, say), the screen shows its home page alone; once destroyed,
        // none of its pages still listens to the event bus.
        controller.destroy();
        // Every tab is opened first, so all five fragments exist before the recreation.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab : bar) {
            turned.get().findViewById(tab).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        turned.recreate();
        // After recreation only one fragment is back in the container; the other tabs' fragments
        // are not restored.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());
        turned.destroy();
        // Reads RxBus's private subject by reflection; the wait passes once every page has
        // unsubscribed on destroy.
        waitUntil(() -> !((Subject<?, ?>) ReflectionHelpers.getField(RxBus.getInstance(), "subject")).hasObservers());
    }

    @Test
    public void b2_homeTab() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = main.findViewById(R.id.recyclerView);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.bannerImage)).getChildAt(0);
        ImageView messages = main.findViewById(R.id.newMsg);
        // Unread means a push row for dealer 1 with logStatus 0; both the icon and
        // AppConfig.hasNewMessage must agree with it.
        boolean unread = server.db().rows("push").stream().anyMatch(p -> p.getIntValue("dealerId") == 1 && p.getIntValue("logStatus") == 0);
        // Waits for the hot list, the carousel pages and the message icon, which come from
        // separate requests.
        waitUntil(() -> hot.getAdapter().getItemCount() > 0 && banner.getChildCount() > 0 && messages.getDrawable() != null);
        assertSameImage(unread ? R.drawable.message_new : R.drawable.message, messages);
        assertEquals(unread, AppConfig.hasNewMessage);
        long onSale = server.db().rows("source").stream().filter(x -> x.getIntValue("status") == 4).count();
        // The hot list holds at most ten cars on sale (status 4): with 7 on sale it shows 7, and
        // with 15 it shows 10.
        assertEquals(Math.min(10, onSale), hot.getAdapter().getItemCount());

        // The shown page is the newest carousel item.
        JSONObject carousel = newest("home", h -> h.getString("kind").equals("carousel"));
        JSONObject activity = newest("home", h -> h.getString("kind").equals("activity"));
        // Clicks the page whose left edge equals the scroll position, which is the page in view.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        // Carousel and activity links are relative on the server, so the expected url is prefixed
        // with its base url.
        assertPage(main, server.baseUrl() + carousel.getString("linkUrl"), carousel.getString("activityTheme"));
        main.findViewById(R.id.hotActivityImg).performClick();
        assertPage(main, server.baseUrl() + activity.getString("linkUrl"), activity.getString("activityTheme"));
        JSONObject newest = newest("source", x -> x.getIntValue("status") == 4);
        tap(hot, 0);
        // A hot car opens the source page for that car's id, titled with the name carName builds.
        assertPage(main, server.baseUrl() + "pages/source.html?id=" + newest.getIntValue("id"), carName(newest));
        main.findViewById(R.id.saleCar).performClick();
        // The sell-a-car link comes from a string resource rather than from the server.
        assertPage(main, main.getString(R.string.help_sale), "帮您卖车");

        main.findViewById(R.id.find).performClick();
        assertEquals(SourceSearchActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.newMsg).performClick();
        assertEquals(NoticeActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.carSources).performClick();
        // These two entries restart the main screen and set the flag for the tab to open.
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(AppConfig.openSourceTab);
        main.findViewById(R.id.hotActivity).performClick();
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(AppConfig.openMoneyTab);
    }

    @Test
    public void b3_carSourceTab() throws Exception {
        // Another dealer puts more than a page of cars on sale.
        String token = server.signIn("13800000002");
        List<Integer> added = new ArrayList<>();
        // Eight cars are added, each submitted and then passed by the back office, which puts it
        // on sale.
        for (int i = 0; i < 8; i++) {
            post(token, "mobile/car_source/car_source_submit", "carTypeId", "3", "carProcedureId", "1", "validity", "1", "color", "红色",
                    "interiorColor", "黑色", "curLocation", "天津", "salesArea", "华北", "picUrl", "files/seed/source3.png",
                    "carInStock", "true", "price", "300000");
            List<JSONObject> all = server.db().rows("source");
            // The last row of the source table is the car just posted.
            added.add(all.get(all.size() - 1).getIntValue("id"));
            server.admin("source", added.get(i), "pass", Collections.emptyMap());
        }
        try {
            // Counted after the additions, so the paging check matches the server's current total.
            long onSale = server.db().rows("source").stream().filter(x -> x.getIntValue("status") == 4).count();
            signIn("13800000001");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.bottom_source).performClick();
            RecyclerView list = list(main);
            // The first page holds ten cars.
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            // Scrolling far past the end loads the next page, and the list then holds at most
            // twenty cars; for example, 23 on sale gives 20.
            list.scrollBy(0, 100_000);
            waitUntil(() -> list.getAdapter().getItemCount() == Math.min(20, onSale));

            tap(list, 0);
            Intent detail = next(main);
            assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The first row is the newest car on sale.
            assertEquals(newest("source", x -> x.getIntValue("status") == 4).getIntValue("id"), detail.getIntExtra("sourceId", 0));
            assertEquals("出售中", detail.getStringExtra("carStatus"));
            // The car belongs to another dealer, so the detail opens as not the owner; the default
            // of true makes a missing extra fail.
            assertFalse(detail.getBooleanExtra("isOwner", true));
        } finally {
            // The back office takes the added cars off the market again.
            for (int id : added) {
                // Status 0 takes each added car off sale, so the counts in other tests are
                // unaffected.
                server.admin("source", id, "set", Collections.singletonMap("status", "0"));
            }
        }
    }

    @Test
    public void b4_findCarTab() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_find).performClick();
        RecyclerView list = list(main);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        List<FindCarList> rows = ((RecyclerAdapter<FindCarList>) list.getAdapter()).getData();
        // Open demands have status 2 or 3, and the first page holds at most ten of them.
        long open = server.db().rows("demand").stream().filter(d -> d.getIntValue("status") == 2 || d.getIntValue("status") == 3).count();
        assertEquals(Math.min(10, open), rows.size());
        int row = 0;
        // Skips demands posted by dealer 1, so the detail opens as not the owner.
        while (server.db().row("demand", rows.get(row).getId()).getIntValue("dealerId") == 1) {
            row++;
        }
        int demandId = rows.get(row).getId();
        // The quote count before quoting, kept for the comparison at the end.
        int quotes = rows.get(row).getQuoteCount();

        // The row opens the demand; this dealer quotes on it, and the list shows the new quote on return.
        tap(list, row);
        FindCarDetailActivity detail = AppTestSupport.follow(main);
        assertEquals(demandId, detail.getIntent().getIntExtra("demandId", 0));
        assertFalse(detail.getIntent().getBooleanExtra("isOwner", true));
        // Waits for the detail to load its car name before the quote button is used.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.carName)).length() > 0);
        detail.findViewById(R.id.quoteLl).performClick();
        IQuoteActivity quote = AppTestSupport.follow(detail);
        // The time field is clicked until it starts its chooser, because the quote screen may not
        // be ready on the first click.
        waitUntil(() -> {
            quote.findViewById(R.id.inTime).performClick();
            return shadowOf(quote).peekNextStartedActivity() != null;
        });
        Intent pick = shadowOf(quote).getNextStartedActivityForResult().intent;
        // Answers the chooser directly with code 772 and position 0, without running it.
        shadowOf(quote).receiveResult(pick, 772, new Intent().putExtra("position", 0));
        ((EditText) quote.findViewById(R.id.et1)).getText().append("20");
        ((EditText) quote.findViewById(R.id.personEt)).setText("张三");
        ((EditText) quote.findViewById(R.id.phoneEt)).setText("13800000001");
        quote.findViewById(R.id.quoteLl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Looks the demand up by id again because the list may have reloaded; the wait passes once
        // its quote count has grown by one.
        waitUntil(() -> rows(list).get(indexOf(rows(list), demandId)).getQuoteCount() == quotes + 1);
    }

    @Test
    public void b5_advanceTab() {
        signIn("13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_money).performClick();
        waitUntil(() -> shown(main) instanceof MoneyFragment);
        main.findViewById(R.id.advances_request_advance).performClick();
        // A user without dealer certification gets this dialog instead of the advance screen.
        assertEquals("进行经销商认证后，可以获得更多权限，请联系客服", dialogText());
        // No screen was started.
        assertNull(next(main));

        signIn("13800000001");
        MainActivity certified = Robolectric.buildActivity(MainActivity.class).setup().get();
        certified.findViewById(R.id.bottom_money).performClick();
        waitUntil(() -> shown(certified) instanceof MoneyFragment);
        int[] entries = {R.id.notice, R.id.advances_request_advance, R.id.advances_supplement_advance, R.id.advances_cash_deposit,
                R.id.advances_check_logistics, R.id.advances_check_car, R.id.advances_contract, R.id.advances_cancel_advance};
        Class<?>[] screens = {NoticeActivity.class, AdvanceMoneyActivity.class, SupplementActivity.class, CashDepositActivity.class,
                LogisticsActivity.class, CheckVehicleActivity.class, ContractActivity.class, ChargeBackActivity.class};
        // Each entry of the certified user's money tab starts its own screen, checked pair by pair
        // against the class array.
        for (int i = 0; i < entries.length; i++) {
            shown(certified).getView().findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(certified).getComponent().getClassName());
        }
    }

    @Test
    public void b6_meTab() {
        signIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_client).performClick();
        waitUntil(() -> shown(main) instanceof ClientFragment);
        View me = shown(main).getView();
        JSONObject user = server.db().userByPhone("13800000002");
        List<String> texts = AppTestSupport.visibleTexts(me);
        // The profile shows the person's name, the user's name, the certified status and a link to
        // view the information.
        assertTrue(texts.containsAll(Arrays.asList(user.getString("person"), user.getString("name"), "已认证", "查看信息")));

        int[] entries = {R.id.notice, R.id.clinetHeader, R.id.trueName, R.id.isSaleLL, R.id.client_car_source, R.id.client_find_car,
                R.id.client_quote, R.id.client_store_collect, R.id.client_salesman_orders, R.id.client_about, R.id.client_setting};
        // The header and the name both open the personal screen.
        Class<?>[] screens = {NoticeActivity.class, PersonalActivity.class, PersonalActivity.class, AuthenticationActivity.class,
                MySourceActivity.class, MyFindCarActivity.class, MyQuoteActivity.class, StoreActivity.class, SalesmanActivity.class,
                AboutActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        me.findViewById(R.id.client_serviceCall).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the service-call dialog starts an intent whose data is tel: followed by the
        // number from resources.
        assertEquals("tel:" + main.getString(R.string.service_call), next(main).getDataString());

        // A salesman has no certification row.
        signIn("13800000004");
        MainActivity salesman = Robolectric.buildActivity(MainActivity.class).setup().get();
        salesman.findViewById(R.id.bottom_client).performClick();
        waitUntil(() -> shown(salesman) instanceof ClientFragment);
        // This user's certification row is hidden.
        assertEquals(View.GONE, shown(salesman).getView().findViewById(R.id.isSaleLL).getVisibility());
    }

    /** A tap on a list row, brought into view first (the frame after a change lays the list out). */
    static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** A list row's view, brought into view first. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling 50 ms of looper time lets a layout pass create the row's view
        // holder; without it, findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(MainActivity main) {
        // Waits until the tab's fragment has its view, because the click's transaction may not
        // have run yet.
        waitUntil(() -> shown(main) != null && shown(main).getView() != null);
        return shown(main).getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<FindCarList> rows(RecyclerView list) {
        return ((RecyclerAdapter<FindCarList>) list.getAdapter()).getData();
    }

    private static int indexOf(List<FindCarList> rows, int demandId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == demandId) {
                return i;
            }
        }
        // Returned when the demand is not in the list.
        return -1;
    }

    /** A form POST to the server's API with a user's token, as the app sends it. */
    static void post(String token, String path, String... kv) throws Exception {
        // kv holds keys and values in turn, for example "color", "红色"; an odd length throws on the
        // last key.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        // The user's token is sent in the x-token header.
        Request request = new Request.Builder().url(AppTestSupport.server().baseUrl() + path).header("x-token", token).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Fails unless the JSON reply contains a true success field.
            assertTrue(response.body().string().contains("\"success\":true"));
        }
    }

    private static Fragment shown(MainActivity main) {
        // The shown tab is the fragment in the content container that is not hidden; the result is
        // null before any fragment is added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static void assertPage(Activity from, String url, String topic) {
        Intent page = next(from);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(topic, page.getStringExtra("topic"));
    }

    private static void assertSameImage(int drawable, ImageView view) {
        // Constant states are compared because drawables from the same resource share one.
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
    }

    /** The newest row of a table that passes, as the server holds it. */
    private static JSONObject newest(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = server.db().rows(table);
        // Scans from the end because the newest rows come last; returns null if no row passes.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (test.test(rows.get(i))) {
                return rows.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the display name from the type's series and that series' sub row, joined by spaces as
     * sub name, series name and type name.
     */
    private static String carName(JSONObject source) {
        JSONObject type = server.db().row("type", source.getIntValue("carTypeId"));
        JSONObject series = server.db().row("series", type.getIntValue("seriesId"));
        return server.db().row("sub", series.getIntValue("subId")).getString("name") + " " + series.getString("name") + " "
                + type.getString("name");
    }
}
