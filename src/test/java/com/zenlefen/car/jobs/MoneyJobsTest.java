/*
 * Drives the advance-money screens end to end: each test signs in, builds a screen with
 * Robolectric, taps rows, types into fields, feeds picker results, confirms dialogs, and then
 * checks the toast, the screen's state or the rows in the server's store. The private helpers
 * locate things by visible text. list and lists find the RecyclerView holding a text, row picks
 * its child, and tap and find click a TextView or its nearest clickable parent. openRow and choose
 * chain these with follow to step into the next screen. photos and submitFailingPhoto write and
 * temporarily empty small PNG files in the cache directory, and stored reads back what an upload
 * saved. Tests run in lexical name order, so i1, i10 to i17, then i2 to i9, and any store change a
 * test makes is seen by the tests after it.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.confirm;
import static com.zenlefen.car.AppTestSupport.dialogText;
import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.AdvanceMoneyActivity;
import com.zenlefen.car.acts.money.CashDepositActivity;
import com.zenlefen.car.acts.money.ChargeBackActivity;
import com.zenlefen.car.acts.money.CheckVehicleActivity;
import com.zenlefen.car.acts.money.ContractActivity;
import com.zenlefen.car.acts.money.LogisticsActivity;
import com.zenlefen.car.acts.money.SupplementActivity;
import com.zenlefen.car.acts.money.advance.AdvanceActivity;
import com.zenlefen.car.acts.money.advance.AdvanceDetailActivity;
import com.zenlefen.car.acts.money.cash.AddCashActivity;
import com.zenlefen.car.acts.money.cash.CashDetailActivity;
import com.zenlefen.car.acts.money.cash.UpdateCashActivity;
import com.zenlefen.car.acts.money.chargeback.AddChargeBackActivity;
import com.zenlefen.car.acts.money.chargeback.ChargeBackDetailActivity;
import com.zenlefen.car.acts.money.check.CheckVehicleDetailActivity;
import com.zenlefen.car.acts.money.contract.ContractDetailActivity;
import com.zenlefen.car.acts.money.logistics.LogisticsDetailActivity;
import com.zenlefen.car.acts.money.supplement.EditSupplementActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.subjects.Subject;
import stubserver.Store;

/** The advance-money jobs and their after-sales, driven through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoneyJobsTest {

    /**
     * Runs once before any test, so the server is up before the first screen issues a request.
     */
    @BeforeClass
    public static void startServer() {
        // Only the call matters here; its return value is dropped.
        server();
    }

    /**
     * Each call goes through server(), so tests read the store only after the app's requests have
     * finished, inside or after a waitUntil.
     */
    private static Store db() {
        return server().db();
    }

    /** The list (on any of the pager's tabs) that shows a row with the text, once it shows. */
    private static RecyclerView list(Activity screen, String shown) {
        // Searches the whole window rather than the content view, so lists inside pager tabs and
        // any attached decor are covered.
        View root = screen.getWindow().getDecorView();
        // Rows bind asynchronously after loading, so the tree is polled until the text appears
        // anywhere before the lists are scanned.
        waitUntil(() -> visibleTexts(root).contains(shown));
        // Depth-first order decides the winner: the first RecyclerView whose own texts contain the
        // string is returned, even if a later tab shows it too.
        for (RecyclerView rv : lists(root)) {
            if (visibleTexts(rv).contains(shown)) {
                return rv;
            }
        }
        // Reached when the text shows outside every RecyclerView, for example in a toolbar; the
        // message is the missing text.
        throw new AssertionError(shown);
    }

    /**
     * Collects every RecyclerView under root depth-first and does not descend into a RecyclerView,
     * so a list nested inside a row is not returned separately.
     */
    private static List<RecyclerView> lists(View root) {
        List<RecyclerView> out = new ArrayList<>();
        // A RecyclerView ends the recursion for this branch.
        if (root instanceof RecyclerView) {
            out.add((RecyclerView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Each child's results are appended in child order, which is the order list() relies
            // on.
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(lists(g.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first attached child showing the text. Only rows that are laid out count, which
     * is why the class runs on a tall h3000dp screen that lays out many rows at once.
     */
    private static View row(RecyclerView rv, String shown) {
        // getChildCount covers attached views, not adapter positions, so a row scrolled out of
        // view is not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleTexts(rv.getChildAt(i)).contains(shown)) {
                return rv.getChildAt(i);
            }
        }
        // Fails with the text when list() found it in this RecyclerView but no single child
        // contains it.
        throw new AssertionError(shown);
    }

    /** Taps the row of a list (of the pager's tabs or the screen) that shows the text, and opens what it starts. */
    private static <T extends Activity> T openRow(Activity screen, String shown) {
        // Waiting happens inside list(), so the row is bound before it is clicked.
        RecyclerView rv = list(screen, shown);
        row(rv, shown).performClick();
        // The result is cast to the caller's T, so a row that starts a different screen than
        // expected fails with a ClassCastException at the assignment.
        return follow(screen);
    }

    /** Picks the row showing the text in the chooser the screen started for a result, and hands its result back. */
    private static void choose(Activity screen, String shown) {
        // The intent is taken before follow so the same object can be handed back. receiveResult
        // looks up the request code by that intent.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // follow reads the plain started list, which still holds the start after the for-result
        // entry was taken.
        Activity chooser = follow(screen);
        tap(chooser, shown);
        // The chooser sets its result and finishes asynchronously, so the result code and intent
        // are read only after it is finishing.
        waitUntil(chooser::isFinishing);
        // Delivers the chooser's result to the waiting screen's onActivityResult, as the system
        // would when the chooser closes.
        shadowOf(screen).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * setText fires the EditText's text watchers the same way typing would, so validation sees the
     * value at the next submit.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view showing exactly this text (or its nearest clickable parent), once it shows. */
    private static void tap(Activity screen, String text) {
        // Uses the decor view so texts in dialogs attached to the window are not missed, but only
        // this activity's window is searched.
        View root = screen.getWindow().getDecorView();
        // find is polled because the target may come from a request that has not returned yet.
        waitUntil(() -> find(root, text) != null);
        View v = find(root, text);
        // Text views inside a row are often not clickable themselves. The walk climbs to the first
        // clickable ancestor, for example the row container whose listener opens the next screen.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals this string exactly. It returns the
     * first match, or null.
     */
    private static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree, so a match under a collapsed section is
        // never tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of a CharSequence, which also works for spanned
        // text. A partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in index order, so among equal texts the earliest one in the
        // layout wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Small image files, as the photo picker hands them back (extra selected_photos). */
    private static Intent photos(String... names) throws Exception {
        // Each name becomes a cache-dir path. Reusing a name overwrites the earlier file, and
        // submitFailingPhoto finds the file by that same name.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            // The file lives in the app's own cache dir, so the app can read it as if a picker had
            // returned it.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // A 4x4 bitmap keeps every upload a non-empty PNG, so stored(url).length > 0 separates
            // a real upload from an empty one.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is ignored for PNG, which is lossless. The try-with-resources closes
                // the stream so the bytes are on disk before the path is handed out.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // The app's onActivityResult reads the picked paths from this extra, which is the format
        // the tests feed in directly with a request code.
        return new Intent().putStringArrayListExtra("selected_photos", paths);
    }

    /**
     * Confirms a submit while the picked photo is empty, so its upload fails: the failure shows and the progress
     * dialog closes. Then the photo is whole again, for the next submit.
     */
    static void submitFailingPhoto(Activity screen, int submit, String name) throws Exception {
        // The name must already have been written by photos and picked on this screen, or
        // readAllBytes throws.
        Path photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).toPath();
        // The whole bytes are kept in memory so the same path can be refilled afterwards. The
        // screen still holds the path, so the next submit sends the refilled file without picking
        // again.
        byte[] whole = Files.readAllBytes(photo);
        // A zero-length file makes the upload fail, which triggers the error path this helper
        // checks.
        Files.write(photo, new byte[0]);
        // The submit opens a confirmation dialog, and the upload starts only after confirm().
        screen.findViewById(submit).performClick();
        confirm();
        // Waits for the failure toast because the upload fails asynchronously.
        waitUntil(() -> "上传图片失败，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
        // Checks that the progress dialog opened for the upload was dismissed on failure and not
        // left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restores the original PNG, so later assertions that every stored file is non-empty can
        // pass.
        Files.write(photo, whole);
    }

    /** The bytes the server stored for an uploaded photo's URL. */
    private static byte[] stored(String url) {
        // The store keys files by the last path segment of the URL. For example, a URL ending in
        // /files/a.png is looked up as a.png, and an unknown name is not expected to yield bytes.
        return db().file(url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * Runs first in lexical order, so deleting order 1 here affects every later test that reads
     * the order lists.
     */
    @Test
    public void i1_advanceList() {
        signIn("13800000001");
        AdvanceMoneyActivity screen = Robolectric.buildActivity(AdvanceMoneyActivity.class).setup().get();
        RecyclerView rv = list(screen, "DZ20261201");
        // All three status labels are checked in one list, which shows several states side by side
        // on one tab.
        assertTrue(visibleTexts(rv).containsAll(Arrays.asList("待审核", "待补充资料", "已放款")));
        // A long click, not a tap, opens the delete confirmation.
        row(rv, "DZ20261201").performLongClick();
        assertEquals("确定删除该垫资订单？", dialogText());
        confirm();
        // The list is reloaded after deletion, so the row vanishing shows that the delete
        // round-tripped.
        waitUntil(() -> !visibleTexts(rv).contains("DZ20261201"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(db().row("order", 1));
        // Found by text, this list is on another tab. It shows the finished order but not
        // DZ20261205, so the two orders are split across tabs.
        RecyclerView done = list(screen, "DZ20261206");
        assertTrue(visibleTexts(done).contains("已完成"));
        assertFalse(visibleTexts(done).contains("DZ20261205"));
    }

    /**
     * Runs after i1 and i10 to i17 because of lexical ordering.
     */
    @Test
    public void i2_applyForAdvance() throws Exception {
        signIn("13800000002");
        // A closed form no longer listens for the chosen car.
        ActivityController<AdvanceActivity> closed = Robolectric.buildActivity(AdvanceActivity.class).setup();
        // Reads the bus's private subject field by reflection, because hasObservers is the only
        // way to see whether the form subscribed.
        waitUntil(() -> ReflectionHelpers.<Subject<?, ?>>getField(RxBus.getInstance(), "subject").hasObservers());
        // Destroying the form must drop its subscription. Otherwise a later car choice would reach
        // a closed screen.
        closed.destroy();
        assertFalse(ReflectionHelpers.<Subject<?, ?>>getField(RxBus.getInstance(), "subject").hasObservers());
        AdvanceMoneyActivity money = Robolectric.buildActivity(AdvanceMoneyActivity.class).setup().get();
        money.findViewById(R.id.toolbar_tv_right).performClick();
        AdvanceActivity screen = follow(money);
        // An empty form is rejected before any dialog, with only a toast.
        screen.findViewById(R.id.submit_advance).performClick();
        assertEquals("必填项不完整，请检查", ShadowToast.getTextOfLatestToast());

        // Choosing a car walks three screens in a row: brand, series, model. Each one is started
        // by the previous and followed in turn.
        screen.findViewById(R.id.advance_carInfo).performClick();
        Activity brands = follow(screen);
        tap(brands, "宝马");
        Activity series = follow(brands);
        tap(series, "X3");
        Activity models = follow(series);
        tap(models, "2024款 豪华型");
        // The model screen finishes after the pick and sends the choice back over the bus that the
        // form subscribed to.
        waitUntil(models::isFinishing);
        // The field joins the parts of the chosen car with no separator, including one part that
        // was not tapped, so the exact string is compared.
        waitUntil(() -> text(screen, R.id.advance_carInfo).equals("宝马华晨宝马X32024款 豪华型"));
        type(screen, R.id.advance_carAmount, "2");
        type(screen, R.id.advance_total_price, "500000");
        type(screen, R.id.advance_payment_amount, "430000");
        type(screen, R.id.remark, "两台同款");
        // Photo results are injected straight into onActivityResult, each with its own request
        // code. The later checks count two contract URLs and two deposit URLs, which match the two
        // files sent with 111 and the pair sent with 222 further down.
        screen.onActivityResult(111, Activity.RESULT_OK, photos("c1.png", "c2.png"));
        screen.onActivityResult(222, Activity.RESULT_OK, photos("d1.png"));
        screen.onActivityResult(333, Activity.RESULT_OK, photos("s1.png"));
        screen.onActivityResult(444, Activity.RESULT_OK, photos("a1.png"));
        // With 430000 against a total of 500000, the payment is 86% of the price, above the limit
        // named in the dialog, so the submit stops at the dialog.
        screen.findViewById(R.id.submit_advance).performClick();
        assertEquals("垫资金额不超过购车价格的85%", dialogText());

        // 425000 is exactly 85% of 500000, so the same limit check now passes.
        type(screen, R.id.advance_payment_amount, "425000");
        // The failing upload runs against c2.png, one of the two contract photos, while the form's
        // other values stay set.
        submitFailingPhoto(screen, R.id.submit_advance, "c2.png");
        // The deposit photos change after the failure: the next submit sends the new ones.
        screen.onActivityResult(222, Activity.RESULT_OK, photos("d2.png", "d3.png"));
        screen.findViewById(R.id.submit_advance).performClick();
        assertEquals("确定提交垫资申请？", dialogText());
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the form finishes with result code 771 for the list that started it.
        assertEquals(771, shadowOf(screen).getResultCode());
        // reduce((a, b) -> b) keeps the last matching row, which is the one this submit created,
        // even if dealer 2 has older orders.
        JSONObject order = db().rows("order").stream().filter(o -> o.getIntValue("dealerId") == 2).reduce((a, b) -> b).get();
        // carTypeId is resolved through the type table, which confirms that the model picked on
        // screen is the one saved.
        assertEquals("2024款 豪华型", db().row("type", order.getIntValue("carTypeId")).getString("name"));
        assertEquals(2, order.getIntValue("amount"));
        assertEquals(new BigDecimal("425000"), order.getBigDecimal("paymentAmount"));
        assertEquals("两台同款", order.getString("remark"));
        assertEquals(2, order.getString("contracts").split(",").length);
        assertEquals(2, order.getString("depositPic").split(",").length);
        // All four photo fields are joined and split, and every URL must have non-empty stored
        // bytes. This shows that the retry re-sent the restored c2.png in full.
        for (String url : (order.getString("contracts") + "," + order.getString("depositPic") + "," + order.getString("supplierInfoPic")
                + "," + order.getString("supplierAddressPic")).split(",")) {
            assertTrue(url, stored(url).length > 0);
        }
    }

    @Test
    public void i3_advanceDetail() {
        signIn("13800000001");
        AdvanceMoneyActivity money = Robolectric.buildActivity(AdvanceMoneyActivity.class).setup().get();
        AdvanceDetailActivity screen = openRow(money, "DZ20261203");
        // Waits on one field because the detail loads asynchronously. After it shows, the other
        // fields are read without waiting.
        waitUntil(() -> text(screen, R.id.supplierName).equals("华北汽贸"));
        assertEquals("华晨宝马 3系 2024款 舒适型", text(screen, R.id.advance_carInfo));
        assertEquals("钱七", text(screen, R.id.supplierPerson));
        assertEquals("6222000011112222", text(screen, R.id.accountNumber));
        // One section is shown and another is gone for this order, so the layout depends on the
        // loaded data.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.advance_cash_dateLL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.other1LL).getVisibility());
        // The first photo list holds exactly one item for this order.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view1)).getAdapter().getItemCount());
    }

    @Test
    public void i4_supplementList() {
        signIn("13800000001");
        SupplementActivity list = Robolectric.buildActivity(SupplementActivity.class).setup().get();
        // Only orders that need supplements are listed: DZ20261202 shows with its status and
        // DZ20261203 appears nowhere in the window.
        assertTrue(visibleTexts(list(list, "DZ20261202")).contains("待补充资料"));
        assertFalse(visibleTexts(list.getWindow().getDecorView()).contains("DZ20261203"));
        EditSupplementActivity edit = openRow(list, "DZ20261202");
        // The row passes the order id 2 to the edit screen as an intent extra.
        assertEquals(2, edit.getIntent().getIntExtra("orderId", 0));
    }

    @Test
    public void i5_editSupplement() throws Exception {
        signIn("13800000001");
        SupplementActivity list = Robolectric.buildActivity(SupplementActivity.class).setup().get();
        EditSupplementActivity screen = openRow(list, "DZ20261202");
        // Waits until the order number loads before typing, so the loaded data cannot overwrite
        // the remark.
        waitUntil(() -> text(screen, R.id.advance_order).equals("DZ20261202"));
        type(screen, R.id.remark, "补上购车合同原件");
        screen.onActivityResult(233, Activity.RESULT_OK, photos("s2.png"));
        submitFailingPhoto(screen, R.id.btn_confirm_submit, "s2.png");
        // Picking again under 233 replaces the single photo with two files, so supplementPic must
        // hold two URLs.
        screen.onActivityResult(233, Activity.RESULT_OK, photos("s1.png", "s2.png"));
        screen.findViewById(R.id.btn_confirm_submit).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = db().row("order", 2);
        assertEquals("补上购车合同原件", order.getString("supplementExplain"));
        // A successful supplement sets the order status to 1.
        assertEquals(1, order.getIntValue("status"));
        String[] pics = order.getString("supplementPic").split(",");
        assertEquals(2, pics.length);
        for (String url : pics) {
            assertTrue(url, stored(url).length > 0);
        }
    }

    @Test
    public void i6_cashDepositLists() {
        signIn("13800000001");
        CashDepositActivity screen = Robolectric.buildActivity(CashDepositActivity.class).setup().get();
        // Both rows are on the same screen but open different screens: one opens the update form
        // and the other the read-only detail, each with its cashId.
        UpdateCashActivity update = openRow(screen, "DZ20261203");
        assertEquals(1, update.getIntent().getIntExtra("cashId", 0));
        CashDetailActivity detail = openRow(screen, "DZ20261206");
        assertEquals(2, detail.getIntent().getIntExtra("cashId", 0));
    }

    @Test
    public void i7_addCashDeposit() throws Exception {
        signIn("13800000001");
        CashDepositActivity deposits = Robolectric.buildActivity(CashDepositActivity.class).setup().get();
        deposits.findViewById(R.id.toolbar_tv_right).performClick();
        AddCashActivity screen = follow(deposits);
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // Submitting before choosing an order is rejected with a toast.
        assertEquals("请先选择订单号", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ll_two).performClick();
        // The order is picked in a chooser started for a result. choose routes the chooser's
        // result back, and the order number shows right away.
        choose(screen, "DZ20261205");
        assertEquals("DZ20261205", text(screen, R.id.orderNumber));
        type(screen, R.id.remark, "网银转账");
        screen.onActivityResult(233, Activity.RESULT_OK, photos("v1.png"));
        // Only one photo is picked. After the failure, the restored file is sent again on the next
        // click without re-picking.
        submitFailingPhoto(screen, R.id.toolbar_tv_right, "v1.png");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // findFirst is enough because order 5 has one deposit row at this point in the run.
        JSONObject deposit = db().rows("deposit").stream().filter(d -> d.getIntValue("orderId") == 5).findFirst().get();
        assertEquals(1, deposit.getIntValue("status"));
        assertEquals("网银转账", deposit.getString("remark"));
        assertTrue(stored(deposit.getString("voucherPic")).length > 0);
    }

    @Test
    public void i8_updateRejectedDeposit() throws Exception {
        signIn("13800000001");
        CashDepositActivity deposits = Robolectric.buildActivity(CashDepositActivity.class).setup().get();
        UpdateCashActivity screen = openRow(deposits, "DZ20261203");
        // Waits for the review remark so the screen has loaded the rejected deposit before its
        // photo list is inspected.
        waitUntil(() -> text(screen, R.id.reviewRemark).equals("到账金额不足"));
        String old = db().row("deposit", 1).getString("voucherPic");
        // The adapter count less one equals the one stored voucher photo.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount() - 1);
        Intent picked = photos("v2.png");
        // The stored photo's full URL is placed first in the picked list, so the screen keeps it
        // as an existing image and uploads only v2.png.
        picked.getStringArrayListExtra("selected_photos").add(0, server().baseUrl() + old);
        screen.onActivityResult(233, Activity.RESULT_OK, picked);
        type(screen, R.id.remark, "已补足差额");
        submitFailingPhoto(screen, R.id.toolbar_tv_right, "v2.png");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject deposit = db().row("deposit", 1);
        assertEquals(1, deposit.getIntValue("status"));
        assertEquals("已补足差额", deposit.getString("remark"));
        String[] pics = deposit.getString("voucherPic").split(",");
        // voucherPic holds the kept URL and the new upload, in that order, so only pics[1] must be
        // a fresh non-empty upload.
        assertEquals(2, pics.length);
        assertTrue(stored(pics[1]).length > 0);
    }

    @Test
    public void i9_depositDetail() {
        signIn("13800000001");
        CashDepositActivity deposits = Robolectric.buildActivity(CashDepositActivity.class).setup().get();
        CashDetailActivity screen = openRow(deposits, "DZ20261206");
        waitUntil(() -> text(screen, R.id.orderNumber).equals("DZ20261206"));
        assertEquals("已转账", text(screen, R.id.remark));
        // A reviewed deposit shows its remark but keeps the field disabled.
        assertFalse(screen.findViewById(R.id.remark).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.auditTimeLL).getVisibility());
        // The detail's photo list has exactly one item, with no extra entry as on the update
        // screen.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void i10_chargebackLists() {
        signIn("13800000001");
        ChargeBackActivity screen = Robolectric.buildActivity(ChargeBackActivity.class).setup().get();
        // The chargeback list shows order 4 with the label for a chargeback that logistics
        // rejected.
        assertTrue(visibleTexts(list(screen, "DZ20261204")).contains("退单物管未通过"));
        ChargeBackDetailActivity detail = openRow(screen, "DZ20261204");
        assertEquals(4, detail.getIntent().getIntExtra("orderId", 0));
        // The row hands its status label to the detail screen as a string extra, and the detail
        // later branches on it.
        assertEquals("退单物管未通过", detail.getIntent().getStringExtra("status"));
    }

    @Test
    public void i11_applyChargeback() {
        signIn("13800000001");
        ChargeBackActivity backs = Robolectric.buildActivity(ChargeBackActivity.class).setup().get();
        backs.findViewById(R.id.toolbar_tv_right).performClick();
        AddChargeBackActivity screen = follow(backs);
        // Without a chosen order the submit is rejected first, and without a reason it is rejected
        // second. Both checks run before any dialog.
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("请先选择订单号", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rb_order).performClick();
        choose(screen, "DZ20261205");
        assertEquals("DZ20261205", text(screen, R.id.carOrder));
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("退单理由不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.remark, "客户改买别的车");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("退单申请已提交", ShadowToast.getTextOfLatestToast());
        // A submitted chargeback sets back to 1 on order 5 and saves the reason on the same row.
        assertEquals(1, db().row("order", 5).getIntValue("back"));
        assertEquals("客户改买别的车", db().row("order", 5).getString("backRemark"));
    }

    @Test
    public void i12_chargebackDetail() {
        signIn("13800000001");
        ChargeBackActivity backs = Robolectric.buildActivity(ChargeBackActivity.class).setup().get();
        ChargeBackDetailActivity screen = openRow(backs, "DZ20261204");
        // The reason loads from the order, and the logistics remark appears beside it.
        waitUntil(() -> text(screen, R.id.remark).equals("客户取消购车"));
        assertEquals("请补充退单说明", text(screen, R.id.logistics_remark));
        // Clearing the loaded reason hits the empty-reason check of this screen, which has its own
        // toast text.
        type(screen, R.id.remark, "");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("请填写退单理由再提交", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.remark, "客户取消购车，已退定金");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Resubmitting moves order 4's back value to 1, the same value a new application sets.
        assertEquals(1, db().row("order", 4).getIntValue("back"));
        assertEquals("客户取消购车，已退定金", db().row("order", 4).getString("backRemark"));

        // A fresh list must reload the order, so the row now carries the applied status label.
        ChargeBackActivity again = Robolectric.buildActivity(ChargeBackActivity.class).setup().get();
        ChargeBackDetailActivity applied = openRow(again, "DZ20261204");
        assertEquals("退单已申请", applied.getIntent().getStringExtra("status"));
        // Once applied, the reason is read-only and only revoking remains.
        assertFalse(applied.findViewById(R.id.remark).isEnabled());
        applied.findViewById(R.id.revokeBtn).performClick();
        confirm();
        waitUntil(applied::isFinishing);
        assertEquals("退单已撤销", ShadowToast.getTextOfLatestToast());
        // Revoking sets back to 4, so the row shows under the rejected label again.
        assertEquals(4, db().row("order", 4).getIntValue("back"));
    }

    @Test
    public void i13_vehicleCheckLists() {
        signIn("13800000001");
        CheckVehicleActivity screen = Robolectric.buildActivity(CheckVehicleActivity.class).setup().get();
        // The pending list holds orders 05 and 04, while 06 is on another tab.
        RecyclerView pending = list(screen, "DZ20261205");
        assertTrue(visibleTexts(pending).contains("DZ20261204"));
        assertFalse(visibleTexts(pending).contains("DZ20261206"));
        CheckVehicleDetailActivity done = openRow(screen, "DZ20261206");
        // Rows from the finished tab pass status 3 to the detail screen.
        assertEquals(3, done.getIntent().getIntExtra("status", 0));
        waitUntil(() -> text(done, R.id.confirmRemark).equals("车况良好"));
        // A finished check shows the saved choice ticked but locked.
        assertTrue(((CheckBox) done.findViewById(R.id.agree)).isChecked());
        assertFalse(done.findViewById(R.id.agree).isEnabled());
    }

    @Test
    public void i14_vehicleCheckDetail() {
        signIn("13800000001");
        CheckVehicleActivity checks = Robolectric.buildActivity(CheckVehicleActivity.class).setup().get();
        CheckVehicleDetailActivity screen = openRow(checks, "DZ20261203");
        // The row passes the inspection id, and the wait compares the screen's VIN with that store
        // row.
        int id = screen.getIntent().getIntExtra("inspectionId", 0);
        waitUntil(() -> text(screen, R.id.vin).equals(db().row("inspection", id).getString("vin")));
        // Submitting with neither box ticked is rejected with a toast.
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("请选择确认信息是否通过", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.disagree)).setChecked(true);
        // Ticking disagree clears agree, so the two boxes act as a single choice.
        assertFalse(((CheckBox) screen.findViewById(R.id.agree)).isChecked());
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // A disagree needs a remark before it is accepted.
        assertEquals("请填写不通过的备注", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.confirmRemark, "左前门有划痕");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // A rejected confirmation stores status 2 with its remark.
        assertEquals(2, db().row("inspection", id).getIntValue("status"));
        assertEquals("左前门有划痕", db().row("inspection", id).getString("confirmRemark"));
    }

    @Test
    public void i15_logisticsLists() {
        signIn("13800000001");
        LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class).setup().get();
        RecyclerView pending = list(screen, "DZ20261205");
        assertFalse(visibleTexts(pending).contains("DZ20261206"));
        LogisticsDetailActivity done = openRow(screen, "DZ20261206");
        // As on the check list, finished logistics rows pass status 3, and the remark is locked.
        assertEquals(3, done.getIntent().getIntExtra("status", 0));
        waitUntil(() -> text(done, R.id.remark).equals("已收车"));
        assertFalse(done.findViewById(R.id.remark).isEnabled());
    }

    @Test
    public void i16_logisticsDetail() {
        signIn("13800000001");
        LogisticsActivity list = Robolectric.buildActivity(LogisticsActivity.class).setup().get();
        LogisticsDetailActivity screen = openRow(list, "DZ20261204");
        // The logistics id comes from the row's intent and keys the store row checked at the end.
        int id = screen.getIntent().getIntExtra("logisticsId", 0);
        waitUntil(() -> visibleTexts(screen.getWindow().getDecorView()).contains("顺达物流"));
        // 预估验车时间 is a date as the app shows its others.
        String inspect = text(screen, R.id.estimatedInspectTime);
        // The time must be formatted yyyy-MM-dd HH:mm:ss, for example 2026-12-05 09:30:00, rather
        // than shown raw.
        assertTrue(inspect, inspect.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        ((CheckBox) screen.findViewById(R.id.disagree)).setChecked(true);
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("请填写不通过的备注", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db().row("logistics", id).getIntValue("status"));
    }

    @Test
    public void i17_contractLists() {
        signIn("13800000001");
        ContractActivity screen = Robolectric.buildActivity(ContractActivity.class).setup().get();
        RecyclerView open = list(screen, "DZ20261203");
        // The unsigned list shows orders 03, 04 and 05 with the unsigned label, and the signed
        // order 06 is on a separate list with its own label.
        assertTrue(visibleTexts(open).containsAll(Arrays.asList("DZ20261204", "DZ20261205", "合同状态：未签署")));
        assertFalse(visibleTexts(open).contains("DZ20261206"));
        assertTrue(visibleTexts(list(screen, "DZ20261206")).contains("合同状态：已签署"));
    }

    @Test
    public void i18_openContract() {
        signIn("13800000001");
        ContractActivity contracts = Robolectric.buildActivity(ContractActivity.class).setup().get();
        // The row is tapped by its car text, because the exact TextView must match the whole
        // string.
        tap(contracts, "上汽大众 帕萨特 2024款 舒适型");
        ContractDetailActivity screen = follow(contracts);
        // The contract id passed to the screen is the order number prefixed with HT.
        assertEquals("HTDZ20261205", screen.getIntent().getStringExtra("contractId"));
        // Robolectric lists every start (this screen's own too) as started for a result: wait for the page's.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult().requestCode == 661);
        // The page start is taken from the list only after the wait confirms that it is the next
        // entry.
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page URL is the server's base URL plus contract/ and the contract id.
        assertEquals(server().baseUrl() + "contract/HTDZ20261205", web.getStringExtra("url"));
        // The web screen is built from the captured intent to check that it loads the URL it was
        // given.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.webview);
        // Loading is polled because the WebView loads after setup returns.
        waitUntil(() -> web.getStringExtra("url").equals(shadowOf(view).getLastLoadedUrl()));
        // A cancelled result from the page makes the contract screen finish too, so closing the
        // page leaves the contract flow.
        shadowOf(screen).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
