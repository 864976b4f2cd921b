/*
 * Drives the car-source and find-car screens end to end under Robolectric: each test signs an
 * account in, launches a screen through setup(), waits for data fetched from the server returned
 * by server(), then taps rows and buttons and checks the intents started, the texts laid out, the
 * dialogs and toasts, and the rows the server stored. The helpers below launch screens, lay out a
 * fixed 1080-wide frame, tap list rows, scroll a NestedScrollView to its end and type into fields.
 * Server rows and the signed-in account persist between steps, so later checks count on rows
 * written earlier in the same test, and the search tests clear their local history tables first.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.confirm;
import static com.zenlefen.car.AppTestSupport.dialogText;
import static com.zenlefen.car.AppTestSupport.fingerTap;
import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.next;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.find.IQuoteActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.item.ItemActivity;
import com.zenlefen.car.acts.personal.MyQuoteActivity;
import com.zenlefen.car.acts.search.FindListActivity;
import com.zenlefen.car.acts.search.FindSearchActivity;
import com.zenlefen.car.acts.search.SourceListActivity;
import com.zenlefen.car.acts.search.SourceSearchActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.source.CarDetailFeedbackActivity;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.SearchFindHistoryEntity;
import com.zenlefen.car.model.SearchHistoryEntity;
import com.zenlefen.car.utils.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The car-source and find-car markets (C1–C4, D1–D4), driven through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MarketJobsTest {

    /**
     * Calls server() once before any test runs; every test then reaches the same server through
     * later server() calls for its base URL and its rows.
     */
    @BeforeClass
    public static void startServer() {
        server();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and the
     * first loads have been started when it returns.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Reads the adapter's count rather than the laid-out children, so it counts rows that are not
     * yet bound or visible.
     */
    private static int rows(Activity screen, int id) {
        return list(screen, id).getAdapter().getItemCount();
    }

    /** A tap on a list row, as a finger gives it (down and up on the row). */
    private static void tapRow(RecyclerView list, int position) {
        // The list is measured and laid out by hand because Robolectric draws no frames; without
        // it no view holder exists and findViewHolderForAdapterPosition returns null, so tapping a
        // row past the first 1920 pixels throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap lands at the row's centre in the list's own coordinates, so the list's touch
        // handling picks the row just as it would for a finger.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        fingerTap(list, x, y);
        // Idling the main looper runs the click handlers and intents the tap posted, so the caller
        // can read the started activity straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out (as the next frame would) and returns its texts. */
    private static List<String> shown(Activity screen) {
        // Measuring the whole window exactly at 1080 by 1920 makes newly bound rows and changed
        // texts laid out before visibleTexts reads them.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return visibleTexts(root);
    }

    /** Scrolls the page that holds the view to its end, as a finger does. */
    private static void scrollToEnd(View inside) {
        // The screen is laid out first so the scroll view's child has a real height; before layout
        // it is zero and the scroll would not move.
        shown((Activity) inside.getContext());
        ViewParent parent = inside.getParent();
        // Climbs until a NestedScrollView is found; if the view has none, parent becomes null and
        // the loop throws.
        while (!(parent instanceof NestedScrollView)) {
            parent = parent.getParent();
        }
        NestedScrollView page = (NestedScrollView) parent;
        // Scrolling by the child's full height reaches the bottom, since the scroll view clamps
        // the offset to its range.
        page.scrollTo(0, page.getChildAt(0).getHeight());
    }

    /** Typing into a field (the field's own text changes in place, as a keyboard changes it). */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).getText().append(text);
    }

    // ---- C: car-source market ----------------------------------------------------------------------------------

    @Test
    public void c1_searchCarSources() {
        // Signing in picks the account whose history and server identity the rest of the test
        // uses.
        signIn("13800000001");
        // Clearing the table makes the counts below start from nothing, whatever earlier tests
        // saved.
        SearchHistoryDao.clearTable(RuntimeEnvironment.getApplication(), SearchHistoryEntity.class);
        SourceSearchActivity search = launch(SourceSearchActivity.class, null);
        // Three hot-brand rows arrive from the server asynchronously, so the test waits for them
        // before reading texts.
        waitUntil(() -> rows(search, R.id.recyclerView) == 3);
        assertTrue(visibleTexts(search.getWindow().getDecorView()).containsAll(List.of("奥迪", "宝马", "大众")));
        // With no history the history panel stays hidden; the later checks on the same view show
        // it toggling.
        assertEquals(View.GONE, search.findViewById(R.id.hiddenRL).getVisibility());

        // A keyword opens the results, which save it to this account's history.
        type(search, R.id.searchEt, "A4L");
        // The search button starts the results screen; follow then creates that started activity
        // so its own load runs.
        search.findViewById(R.id.search_btn).performClick();
        SourceListActivity results = follow(search);
        assertEquals("A4L", results.getIntent().getStringExtra("parameter"));
        waitUntil(() -> rows(results, R.id.recyclerView) > 0);

        // A hot brand searches its name.
        tapRow(list(search, R.id.recyclerView), 1);
        // next() reads the intent the tap started without creating that screen, so this keyword is
        // not saved and the history below holds only the first search.
        assertEquals("宝马", next(search).getStringExtra("parameter"));

        SourceSearchActivity again = launch(SourceSearchActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.hiddenRL).getVisibility());
        // One row, the keyword the results screen saved, and tapping it searches that keyword
        // again.
        waitUntil(() -> rows(again, R.id.historyRecyclerView) == 1);
        tapRow(list(again, R.id.historyRecyclerView), 0);
        assertEquals("A4L", next(again).getStringExtra("parameter"));
        // Read a page at a time (pages count from 0), the history's second page of two holds its third search.
        launch(SourceListActivity.class, new Intent().putExtra("parameter", "X3"));
        // Opening the results screen directly saves each keyword, bringing this account's history
        // to three entries.
        launch(SourceListActivity.class, new Intent().putExtra("parameter", "途观L"));
        waitUntil(() -> SearchHistoryDao.querySearchHistory(RuntimeEnvironment.getApplication()).size() == 3);
        // With pages of two over three entries, page 0 holds two and page 1 holds the remaining
        // one.
        assertEquals(1, SearchHistoryDao.queryPage(RuntimeEnvironment.getApplication(), 1, 2).size());

        // Another account has its own (empty) history.
        signIn("13800000002");
        // The second account sees no panel because history is kept per account.
        assertEquals(View.GONE, launch(SourceSearchActivity.class, null).findViewById(R.id.hiddenRL).getVisibility());

        signIn("13800000001");
        SourceSearchActivity third = launch(SourceSearchActivity.class, null);
        third.findViewById(R.id.btnDeleteall).performClick();
        // The delete-all button asks first; confirm() accepts the latest dialog.
        assertEquals("确定删除全部历史记录", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        confirm();
        assertEquals(View.GONE, third.findViewById(R.id.hiddenRL).getVisibility());
        // A fresh screen also hides the panel, showing the entries were removed from storage and
        // not only from the list.
        assertEquals(View.GONE, launch(SourceSearchActivity.class, null).findViewById(R.id.hiddenRL).getVisibility());
    }

    @Test
    public void c2_sourceResults() {
        signIn("13800000001");
        SourceListActivity results = launch(SourceListActivity.class, new Intent().putExtra("parameter", "奥迪"));
        // The expected rows are derived from the server's own table with the same filter the
        // search is expected to match, so the count follows whatever rows earlier steps added.
        List<JSONObject> audi = server().db().rows("source").stream()
                .filter(x -> x.getIntValue("status") == 4 && x.getIntValue("carTypeId") <= 4).collect(Collectors.toList());
        waitUntil(() -> rows(results, R.id.recyclerView) == audi.size());
        List<String> texts = visibleTexts(results.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("一汽-大众奥迪 Q5L 2024款 舒适型"));
        assertTrue(texts.toString(), texts.contains("一汽-大众奥迪 A4L 2024款 舒适型"));

        // The newest first: the row opens that source's detail as a visitor.
        tapRow(list(results, R.id.recyclerView), 0);
        Intent detail = next(results);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Newest first means the first row is the last matching server row, and its id is passed
        // as sourceId.
        assertEquals(audi.get(audi.size() - 1).getIntValue("id"), detail.getIntExtra("sourceId", 0));
        // The default passed to getBooleanExtra is true, so false here proves the extra was sent
        // as false.
        assertEquals(false, detail.getBooleanExtra("isOwner", true));
    }

    @Test
    public void c3_carSourceDetail() {
        signIn("13800000001");
        CarDetailActivity detail = launch(CarDetailActivity.class, new Intent().putExtra("sourceId", 2).putExtra("isOwner", false));
        // The detail loads asynchronously; a non-empty name marks the data as bound.
        waitUntil(() -> text(detail, R.id.carName).length() > 0);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("华晨宝马 3系 2024款 舒适型", "出售中", "22.5万", "24万", "5000元", "现车",
                "白色", "黑色", "手续齐全", "北京", "全国", "可开票")));
        // The feedback section stays hidden until this visitor has sent feedback.
        assertEquals(View.GONE, detail.findViewById(R.id.hiddenFeedback).getVisibility());

        // Photos to the preview, the call buttons, home.
        RecyclerView photos = list(detail, R.id.recycler_view);
        waitUntil(() -> photos.getAdapter().getItemCount() == 1);
        tapRow(photos, 0);
        PhotoPreviewConfig preview = (PhotoPreviewConfig) next(detail).getSerializableExtra("preview_config");
        // The preview gets the full image address, the server's base URL followed by the stored
        // picture path.
        assertEquals(List.of(server().baseUrl() + server().db().row("source", 2).getString("picUrl")), preview.getSelectedImages());
        detail.findViewById(R.id.contactMerchantLL).performClick();
        assertEquals("tel:13800000002", next(detail).getDataString());
        detail.findViewById(R.id.contactProcedureLL).performClick();
        // The second call button dials the number kept in the app's resources rather than one from
        // the server.
        assertEquals("tel:" + detail.getString(R.string.logistics), next(detail).getDataString());
        detail.findViewById(R.id.backMain).performClick();
        assertEquals(MainActivity.class.getName(), next(detail).getComponent().getClassName());
        // Going home also sets a static flag on AppConfig, which stays set for any later code that
        // reads it.
        assertTrue(AppConfig.openMoneyTab);

        // Empty feedback is refused; ticks and text are sent.
        detail.findViewById(R.id.bottomLL).performClick();
        // Confirming with nothing ticked or typed is refused with a toast and sends nothing.
        confirm();
        assertEquals("请选择反馈信息再确定", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.bottomLL).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.ck1).performClick();
        dialog.getCustomView().findViewById(R.id.ck3).performClick();
        ((EditText) dialog.getCustomView().findViewById(R.id.other)).getText().append("里程不符");
        confirm();
        waitUntil(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last feedback row is the one just sent; reduce keeps the final element.
        JSONObject sent = server().db().rows("feedback").stream().reduce((a, b) -> b).get();
        // Ticked labels and the free text are joined with a full-width semicolon in the order of
        // the boxes.
        assertEquals("价格欺骗；手续问题；里程不符", sent.getString("feedback"));
        assertEquals(2, sent.getIntValue("carSourceId"));
        waitUntil(() -> text(detail, R.id.feedbackTv).equals("价格欺骗；手续问题；里程不符"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hiddenFeedback).getVisibility());

        // A new form starts empty: confirmed empty it sends nothing; a tick sends only itself.
        int held = server().db().rows("feedback").size();
        detail.findViewById(R.id.bottomLL).performClick();
        // The new form starts with no ticks and no text, so confirming it right away is refused
        // instead of resending the last choice.
        confirm();
        assertEquals("请选择反馈信息再确定", ShadowToast.getTextOfLatestToast());
        assertEquals(held, server().db().rows("feedback").size());
        detail.findViewById(R.id.bottomLL).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.ck2).performClick();
        confirm();
        waitUntil(() -> server().db().rows("feedback").size() == held + 1);
        // A lone tick is stored as its label followed by the separator; get(held) is the single
        // row this submission added.
        assertEquals("车型不符；", server().db().rows("feedback").get(held).getString("feedback"));
    }

    @Test
    public void c4_feedbackList() {
        signIn("13800000002");
        CarDetailActivity detail = launch(CarDetailActivity.class, new Intent().putExtra("sourceId", 1).putExtra("isOwner", false));
        // The toolbar's right button opens the list of feedback sent on this source.
        detail.findViewById(R.id.toolbar_tv_right).performClick();
        CarDetailFeedbackActivity feedback = follow(detail);
        waitUntil(() -> rows(feedback, R.id.recyclerView) > 0);
        List<JSONObject> sent = server().db().rows("feedback").stream().filter(f -> f.getIntValue("carSourceId") == 1)
                .collect(Collectors.toList());
        // The list shows exactly the server's feedback rows for source 1, no more and no fewer.
        assertEquals(sent.size(), rows(feedback, R.id.recyclerView));
        List<String> texts = visibleTexts(feedback.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("价格还能再谈吗？"));
    }

    // ---- D: find-car market ------------------------------------------------------------------------------------

    @Test
    public void d1_searchDemands() {
        signIn("13800000001");
        SearchHistoryDao.clearTable(RuntimeEnvironment.getApplication(), SearchFindHistoryEntity.class);
        // The controller is kept so the screen can be paused and resumed later, as when returning
        // from the results.
        ActivityController<FindSearchActivity> controller = Robolectric.buildActivity(FindSearchActivity.class).setup();
        FindSearchActivity search = controller.get();
        assertEquals(View.GONE, search.findViewById(R.id.hiddenRL).getVisibility());

        type(search, R.id.searchEt, "帕萨特");
        ((EditText) search.findViewById(R.id.searchEt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FindListActivity results = follow(search);
        assertEquals("帕萨特", results.getIntent().getStringExtra("parameter"));
        waitUntil(() -> rows(results, R.id.recyclerView) > 0);

        // Back on the search screen the history is there, and a row of it searches again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, search.findViewById(R.id.hiddenRL).getVisibility());
        tapRow(list(search, R.id.recyclerView), 0);
        assertEquals("帕萨特", next(search).getStringExtra("parameter"));

        search.findViewById(R.id.btnDeleteall).performClick();
        confirm();
        assertEquals(View.GONE, search.findViewById(R.id.hiddenRL).getVisibility());
        // After delete-all the history list's adapter is empty as well as hidden.
        assertEquals(0, rows(search, R.id.recyclerView));
    }

    @Test
    public void d2_demandResults() {
        signIn("13800000001");
        FindListActivity results = launch(FindListActivity.class, new Intent().putExtra("parameter", "X3"));
        // The expected rows come from the server's demand table with the filter the search is
        // expected to apply.
        List<JSONObject> x3 = server().db().rows("demand").stream().filter(d -> (d.getIntValue("status") == 2 || d.getIntValue("status") == 3)
                && (d.getIntValue("carTypeId") == 7 || d.getIntValue("carTypeId") == 8)).collect(Collectors.toList());
        waitUntil(() -> rows(results, R.id.recyclerView) == x3.size());
        List<String> texts = visibleTexts(results.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("华晨宝马 X3 2024款 舒适型", "寻车中", "寻车人：二号车行")));

        tapRow(list(results, R.id.recyclerView), 0);
        Intent detail = next(results);
        assertEquals(FindCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row is the newest demand, the last matching server row, passed as demandId.
        assertEquals(x3.get(x3.size() - 1).getIntValue("id"), detail.getIntExtra("demandId", 0));
        assertEquals(false, detail.getBooleanExtra("isOwner", true));
    }

    /** Another dealer quotes through the API (the way the app sends it), to give the demand more than a page of quotes. */
    private static void quoteByApi(String token, int demandId, String contacts) throws Exception {
        // The form carries the same fields the app's quote form posts; only the contact name
        // varies between calls.
        FormBody form = new FormBody.Builder().add("carDemandId", String.valueOf(demandId)).add("quote", "250000")
                .add("phone", "13800000002").add("contacts", contacts).add("location", "上海").add("validity", "1").build();
        Request request = new Request.Builder().url(server().baseUrl() + "mobile/car_quote/add_car_quote")
                .header("x-token", token).post(form).build();
        // The response is closed without being checked, which frees its connection; the test later
        // counts stored rows instead.
        new OkHttpClient().newCall(request).execute().close();
    }

    @Test
    public void d3_demandDetail() throws Exception {
        // The server's own sign-in returns the token the API expects in the x-token header.
        String token = server().signIn("13800000002");
        for (int i = 1; i <= 10; i++) {
            quoteByApi(token, 3, "报价人" + i);
        }
        signIn("13800000002");
        FindCarDetailActivity detail = launch(FindCarDetailActivity.class, new Intent().putExtra("demandId", 3).putExtra("isOwner", false));
        // Ten rows are the first page; the quotes just added push the demand past it, so the rest
        // are not loaded yet.
        waitUntil(() -> text(detail, R.id.carName).length() > 0 && rows(detail, R.id.recyclerView) == 10);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("上汽大众 帕萨特 2024款 豪华型", "寻车中", "北京", "一号车行", "华北", "尽快",
                "黑色", "米色", "34万", "33万")));

        // Scrolling to the end of the quotes loads the next page: every quote once.
        RecyclerView quotes = list(detail, R.id.recyclerView);
        scrollToEnd(quotes);
        // Read after the scroll, the server's rows for demand 3 give the full number of quotes.
        List<JSONObject> held = server().db().rows("quote").stream().filter(q -> q.getIntValue("carDemandId") == 3)
                .collect(Collectors.toList());
        waitUntil(() -> rows(detail, R.id.recyclerView) == held.size());
        // Counting the laid-out texts that start with the quote label checks each quote appears
        // once, with no page loaded twice.
        assertEquals(held.size(), shown(detail).stream().filter(t -> t.startsWith("报价：")).count());
    }

    @Test
    public void d4_quoteOnDemand() {
        // The toolbar's 我要报价 sends an uncertified dealer to certification, as the bottom button does.
        signIn("13800000003");
        // This account is not certified, so quoting is refused with a dialog.
        FindCarDetailActivity visitor = launch(FindCarDetailActivity.class, new Intent().putExtra("demandId", 2).putExtra("isOwner", false));
        waitUntil(() -> text(visitor, R.id.carName).length() > 0);
        visitor.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("进行经销商认证后，可以获得更多权限，请联系客服", dialogText());
        // No screen was started; the dialog alone answers the tap.
        assertNull(next(visitor));

        signIn("13800000001");
        // Quoted before the demand's details came (so none passed on), the form opens blank and asks for the price.
        IQuoteActivity blank = launch(IQuoteActivity.class, new Intent().putExtra("demandId", 2));
        blank.findViewById(R.id.quoteLl).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());
        FindCarDetailActivity detail = launch(FindCarDetailActivity.class, new Intent().putExtra("demandId", 2).putExtra("isOwner", false));
        waitUntil(() -> text(detail, R.id.carName).length() > 0);
        // The quotes load apart from the demand: wait for all the server holds on it.
        int before = (int) server().db().rows("quote").stream().filter(q -> q.getIntValue("carDemandId") == 2).count();
        waitUntil(() -> rows(detail, R.id.recyclerView) == before);
        // For a certified dealer it opens the quote form.
        detail.findViewById(R.id.toolbar_tv_right).performClick();
        // The request intent is peeked before follow consumes it, so the result can later be
        // delivered against the same request.
        Intent toQuote = shadowOf(detail).peekNextStartedActivityForResult().intent;
        IQuoteActivity quote = follow(detail);
        assertEquals("华晨宝马 X3 2024款 舒适型", text(quote, R.id.carName));

        quote.findViewById(R.id.quoteLl).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());

        // Validities from the server, through the item chooser.
        waitUntil(() -> {
            quote.findViewById(R.id.inTime).performClick();
            return shadowOf(quote).peekNextStartedActivity() != null;
        });
        Intent pick = shadowOf(quote).getNextStartedActivityForResult().intent;
        // The chooser is built from the request intent so it shows the list the form passed it.
        ItemActivity items = Robolectric.buildActivity(ItemActivity.class, pick).setup().get();
        assertTrue(visibleTexts(items.getWindow().getDecorView()).containsAll(List.of("有效时间", "3天", "7天", "15天", "30天")));
        // Row 1 is the second option; its choice comes back with result code 772, which is handed
        // to the form along with the chooser's result intent.
        tapRow(list(items, R.id.recyclerView), 1);
        assertEquals(772, shadowOf(items).getResultCode());
        shadowOf(quote).receiveResult(pick, 772, shadowOf(items).getResultIntent());
        assertEquals("7天", text(quote, R.id.inTimeTv));

        // The price panel: direct, guide ± amount, guide ± points (guide 26万).
        type(quote, R.id.et1, "25");
        assertEquals("1.0万/下3.85点", text(quote, R.id.showPrice1));
        quote.findViewById(R.id.price).performClick();
        quote.findViewById(R.id.tab2).performClick();
        // 1 added to the guide gives 27.0, again 3.85 points up.
        type(quote, R.id.et2, "1");
        assertEquals("27.0万/上3.85点", text(quote, R.id.showPrice2));
        quote.findViewById(R.id.point).performClick();
        quote.findViewById(R.id.tab3).performClick();
        // 5 points off 26 gives 26 × 0.95 = 24.7万, which is the 247000 the server stores below.
        type(quote, R.id.et3, "5");

        type(quote, R.id.whereCarEt, "天津");
        type(quote, R.id.personEt, "张三");
        type(quote, R.id.phoneEt, "13800000001");
        type(quote, R.id.remarkEt, "现车速发");
        // A lone "." or "-" is no price, and neither is a cleared field: the form asks for one, on each tab.
        ShadowToast.reset();
        ((EditText) quote.findViewById(R.id.et3)).setText(".");
        quote.findViewById(R.id.quoteLl).performClick();
        quote.findViewById(R.id.price).performClick();
        ((EditText) quote.findViewById(R.id.et2)).setText("-");
        quote.findViewById(R.id.quoteLl).performClick();
        quote.findViewById(R.id.markPrice).performClick();
        ((EditText) quote.findViewById(R.id.et1)).setText("");
        quote.findViewById(R.id.quoteLl).performClick();
        // Typing a lone dot afterwards triggers no submission, so the count stays at three.
        type(quote, R.id.et1, ".");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());
        quote.findViewById(R.id.point).performClick();
        ((EditText) quote.findViewById(R.id.et3)).setText("5");
        quote.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        // The submission runs asynchronously; the form finishes once the server has accepted it,
        // with result code 771.
        waitUntil(quote::isFinishing);
        assertEquals("报价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(771, shadowOf(quote).getResultCode());

        JSONObject sent = server().db().rows("quote").stream().reduce((a, b) -> b).get();
        assertEquals(2, sent.getIntValue("carDemandId"));
        assertEquals(1, sent.getIntValue("userId"));
        // compareTo ignores scale, so a stored 247000.00 matches 247000.
        assertEquals(0, sent.getBigDecimal("quote").compareTo(new java.math.BigDecimal(247000)));
        // The second option picked in the chooser is stored as validity 2.
        assertEquals(2, sent.getIntValue("validity"));
        assertEquals("天津", sent.getString("location"));
        assertEquals("张三", sent.getString("contacts"));
        assertEquals("13800000001", sent.getString("phone"));
        assertEquals("现车速发", sent.getString("remark"));

        // The demand's quotes reload with it; it is in the quoter's "my quotes".
        shadowOf(detail).receiveResult(toQuote, 771, null);
        waitUntil(() -> rows(detail, R.id.recyclerView) == before + 1);
        // The new quote shows with two decimals, 24.70, from the stored 247000.
        assertTrue(shown(detail).contains("报价：24.70万"));
        MyQuoteActivity mine = launch(MyQuoteActivity.class, null);
        waitUntil(() -> rows(mine, R.id.recyclerView) > 0);
        assertTrue(visibleTexts(mine.getWindow().getDecorView()).contains("华晨宝马 X3 2024款 舒适型"));
    }
}
