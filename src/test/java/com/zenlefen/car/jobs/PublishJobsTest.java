/*
 * Drives the app's publishing screens under Robolectric and checks what reaches the server's
 * database, for three sources (new, revised, copied) and one demand. Each test signs in, opens a
 * list screen, follows the activities it starts and fills the form through the helpers above the
 * tests. layOut, find, tap and row locate and click views; tapOn or performClick makes a form
 * start a chooser, and choose then delivers that chooser's answer. pickPhotos answers the photo
 * picker, type appends to fields, and mine reads the rows back. All tests share one server
 * database, so tests that change seed rows put them back or set the new rows' status to 0.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.confirm;
import static com.zenlefen.car.AppTestSupport.dialogText;
import static com.zenlefen.car.AppTestSupport.fetch;
import static com.zenlefen.car.AppTestSupport.fingerTap;
import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.issue.IssueCarActivity;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.acts.issue.SameCarActivity;
import com.zenlefen.car.acts.personal.MyFindCarActivity;
import com.zenlefen.car.acts.personal.MySourceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Publishing car sources and demands (E1–E4), through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    /**
     * Calls server() before the first test; the tests then reach its db() and baseUrl() through
     * the same call.
     */
    @BeforeClass
    public static void startServer() {
        server();
    }

    // ---- screen plumbing shared with ChooserJobsTest ----------------------------------------------------------

    /** Lays the screen out as a phone would, so that list rows exist. */
    static View layOut(Activity screen) {
        // Measures and lays out the decor view at 1080 by 1920 with EXACTLY specs, which makes
        // RecyclerViews bind and attach their rows so that find can see them; every caller re-lays
        // out before searching, because rows that arrive later only appear after a new pass.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * string, or null when none matches; a parent matching before its children wins.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Taps the list row (or clickable view) that shows the text, once it is shown. */
    static void tap(Activity screen, String text) {
        // Waits for the text, then lays out and searches again to get the view itself. The climb
        // stops at the first view with a click listener or at a direct child of a RecyclerView (a
        // row), and that view gets the click.
        waitUntil(() -> find(layOut(screen), text) != null);
        View view = find(layOut(screen), text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens the chooser the screen started for a result, lets the user act in it, and hands its answer back. */
    static Activity choose(Activity screen, java.util.function.Consumer<Activity> user) {
        // Peeks, without removing, at the result request the screen queued, so the same Intent can
        // be passed back to receiveResult. The screen must therefore already have started the
        // chooser; tapOn or performClick does that first.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity chooser = follow(screen);
        user.accept(chooser);
        ShadowActivity answer = shadowOf(chooser);
        // The user's action must finish the chooser; its result code and Intent are then delivered
        // to the screen as if the chooser had returned.
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(request, answer.getResultCode(), answer.getResultIntent());
        return chooser;
    }

    /** A tap on a cell of the photo grid (it takes touches, not clicks). */
    static void touch(RecyclerView grid, int position) {
        // findViewByPosition returns only attached cells, so the grid must have been laid out
        // (layOut) before this call. The tap point is the cell's centre in grid coordinates, e.g.
        // a cell at left 0 and width 360 is tapped at x = 180.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        fingerTap(grid, x, y);
    }

    /** A finger's tap where the screen shows the view (scrolled into sight), as the window hands it on. */
    static void tapOn(Activity screen, int id) {
        // Lays out first so widths are real. requestRectangleOnScreen lets a scrolling parent
        // bring the view into the window. getLocationInWindow then gives its position after
        // scrolling, and the centre is tapped through the decor view so the touch passes down the
        // hierarchy.
        View root = layOut(screen);
        View view = screen.findViewById(id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        fingerTap(root, x, y);
        // Runs whatever the tap posted to the main looper, so a chooser started from a posted
        // click is already queued when the test calls choose.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo picker's answer to the screen that opened it: small image files under selected_photos. */
    static void pickPhotos(Activity screen, String... names) throws Exception {
        // Each name becomes an 8 by 6 PNG written into the cache directory, overwriting any file
        // of that name; the tests later delete or copy these files to make an upload fail or
        // succeed.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // Unlike choose, this removes the queued request. It must be the screen's request with
        // code 233, and it is answered with RESULT_OK and the paths under "selected_photos".
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(233, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_photos", paths));
    }

    /** Typing into a field (key by key, as the price watchers expect: they watch the field's own text). */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).append(text);
    }

    /**
     * Keeps every row of the table whose dealerId equals the user's id, in the order db().rows
     * returns them; the tests take the last one as the row just created.
     */
    private static List<JSONObject> mine(String table, int dealerId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server().db().rows(table)) {
            if (row.getIntValue("dealerId") == dealerId) {
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- the jobs ---------------------------------------------------------------------------------------------

    @Test
    public void e1_issueCarSource() throws Exception {
        // Signs in as the dealer, whose id filters the rows checked at the end; the camera
        // permission is granted before the photo grid is touched.
        signIn("13800000003");
        int me = server().db().userByPhone("13800000003").getIntValue("id");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        MySourceActivity mySources = Robolectric.buildActivity(MySourceActivity.class).setup().get();
        // Starts the brand, series and model choosers in turn; each tap opens the next screen, and
        // the chosen model opens the issue form with its name and guide price filled in.
        mySources.findViewById(2131296714).performClick();
        Activity brands = follow(mySources);
        tap(brands, "宝马");
        Activity series = follow(brands);
        tap(series, "X3");
        Activity models = follow(series);
        tap(models, "2024款 豪华型");
        IssueCarActivity issue = follow(models);
        assertEquals("华晨宝马 X3 2024款 豪华型", text(issue, R.id.carModelTv));
        assertEquals("32万", text(issue, R.id.talkPriceTv1));

        // An empty form's submit only shows the toast; nothing is sent.
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());

        // Each field follows the same order: tapOn makes the form start its chooser, then choose
        // taps the entry and returns the answer.
        tapOn(issue, R.id.colorOutTv);
        choose(issue, c -> tap(c, "黑"));
        tapOn(issue, R.id.colorInTv);
        choose(issue, c -> tap(c, "棕"));
        tapOn(issue, R.id.actionCarStatus);
        choose(issue, c -> tap(c, "期车"));
        tapOn(issue, R.id.actionVoucher);
        choose(issue, c -> tap(c, "手续随车"));
        tapOn(issue, R.id.actionValid);
        choose(issue, c -> tap(c, "15天"));
        type(issue, R.id.getCashEt, "8000");
        type(issue, R.id.whereCarEt, "广州");
        type(issue, R.id.sellAreaEt, "华南");
        type(issue, R.id.remarkEt, "可开票");
        // 28.8 is the price as typed; the server stores it times 10,000, as 288000, asserted
        // further on.
        type(issue, R.id.et1, "28.8");
        RecyclerView grid = issue.findViewById(R.id.recycler_view);
        // The grid needs a layout pass before touch can find cell 0, and that touch makes the form
        // open the photo picker that pickPhotos answers.
        layOut(issue);
        touch(grid, 0);
        pickPhotos(issue, "front.png", "back.png");

        // A photo that cannot be sent (gone from the phone since it was picked) stops the submit with a message;
        // both photos stay in the form and go out with the next submit.
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.png");
        // With back.png gone, the submit below fails while uploading, shows the upload toast and
        // closes its progress dialog.
        back.delete();
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(() -> "上传图片失败，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restores back.png as a byte copy of front.png, which is why every uploaded URL below
        // must serve front.png's bytes; the copy works only because the file was deleted above.
        Files.copy(new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.png").toPath(), back.toPath());

        // Worked number for the dialog: 28.8 against the guide price of 32 gives 28.8 / 32 = 0.9,
        // shown as 90.00%.
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("您的报价是指导价的90.00%，请确认是否提交", dialogText());
        confirm();
        waitUntil(issue::isFinishing);
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());

        // The newest row of this dealer is the one just published; its fields are checked against
        // each chooser answer and typed value.
        List<JSONObject> sources = mine("source", me);
        JSONObject source = sources.get(sources.size() - 1);
        assertEquals(2, source.getIntValue("status"));
        assertEquals("黑", source.getString("color"));
        assertEquals("棕", source.getString("interiorColor"));
        assertEquals(false, source.getBooleanValue("carInStock"));
        assertEquals(2, source.getIntValue("carProcedureId"));
        assertEquals(3, source.getIntValue("validity"));
        assertEquals(0, source.getBigDecimal("price").compareTo(new java.math.BigDecimal(288000)));
        assertEquals(0, source.getBigDecimal("deposit").compareTo(new java.math.BigDecimal(8000)));
        assertEquals("广州", source.getString("curLocation"));
        assertEquals("华南", source.getString("salesArea"));
        assertEquals("可开票", source.getString("remark"));
        // picUrl holds the uploaded photos joined by commas; two photos were picked, so there must
        // be two URLs, each under the server's files/ path.
        String[] urls = source.getString("picUrl").split(",");
        assertEquals(2, urls.length);
        for (String url : urls) {
            assertTrue(url, url.startsWith(server().baseUrl() + "files/"));
            assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.png").toPath()), fetch(url));
        }
        // My sources reload on the "issueCarSource" event and list the new one.
        waitUntil(() -> visibleTexts(layOut(mySources)).contains("华晨宝马 X3 2024款 豪华型"));
    }

    /** The row of a list screen that shows the text. */
    static View row(Activity screen, String text) {
        // Climbs from the matching text to the direct child of the RecyclerView, its row. Unlike
        // tap, it does not wait for the text.
        View view = find(layOut(screen), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void e2_reviseRejectedSource() {
        // Seed source 6 is changed by this test; a clone of it is taken first and copied back at
        // the end, so later tests see the seed row again.
        signIn("13800000001");
        JSONObject rejected = server().db().row("source", 6);
        JSONObject before = (JSONObject) rejected.clone();
        MySourceActivity mySources = Robolectric.buildActivity(MySourceActivity.class).setup().get();
        // Tapping the row whose status text matches opens the issue form loaded with that source,
        // so the test waits for the model name before reading fields.
        tap(mySources, "审核未通过");
        IssueCarActivity issue = follow(mySources);
        waitUntil(() -> text(issue, R.id.carModelTv).length() > 0);
        assertEquals("上汽大众 途观L 2024款 舒适型", text(issue, R.id.carModelTv));
        assertEquals("[白色, 黑色, 现车, 手续齐全, 7天, 北京, 全国, 可开票, 28.5, 5000]", String.valueOf(java.util.Arrays.asList(
                text(issue, R.id.colorOutTv), text(issue, R.id.colorInTv), text(issue, R.id.hasCarTv), text(issue, R.id.voucherTv),
                text(issue, R.id.carValidTv), text(issue, R.id.whereCarEt), text(issue, R.id.sellAreaEt), text(issue, R.id.remarkEt),
                text(issue, R.id.et1), text(issue, R.id.getCashEt))));

        ((TextView) issue.findViewById(R.id.et1)).getEditableText().clear();
        // type appends, so the price field is cleared first and 27 replaces 28.5; the server
        // stores 270000. The remark, by contrast, is appended to the existing "可开票".
        type(issue, R.id.et1, "27");
        type(issue, R.id.remarkEt, "，图片已换");
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("您的报价是指导价的90.00%，请确认是否提交", dialogText());
        confirm();
        waitUntil(issue::isFinishing);
        assertEquals("修改成功，等待审核", ShadowToast.getTextOfLatestToast());
        JSONObject revised = server().db().row("source", 6);
        assertEquals(2, revised.getIntValue("status"));
        assertEquals(0, revised.getBigDecimal("price").compareTo(new java.math.BigDecimal(270000)));
        assertEquals("可开票，图片已换", revised.getString("remark"));
        // No photo was picked, so the seed picture stays as the source's picUrl.
        assertTrue(revised.getString("picUrl").endsWith("files/seed/source11.png"));
        // Puts the row's original fields back in place of the revised ones.
        rejected.clear();
        rejected.putAll(before);
    }

    @Test
    public void e3_sameCar() throws Exception {
        signIn("13800000002");
        int me = server().db().userByPhone("13800000002").getIntValue("id");
        // Number of this dealer's sources before the copy; a successful copy adds exactly one and
        // a failed one none.
        int count = mine("source", me).size();
        MySourceActivity mySources = Robolectric.buildActivity(MySourceActivity.class).setup().get();
        RecyclerView rows = mySources.findViewById(R.id.recyclerView);
        waitUntil(() -> layOut(mySources) != null && rows.getChildCount() > 0);
        // The first row's carSame button opens SameCarActivity with the row's id as "sourceId",
        // which the test uses to load the original from the server.
        rows.getChildAt(0).findViewById(R.id.carSame).performClick();
        SameCarActivity same = follow(mySources);
        JSONObject original = server().db().row("source", same.getIntent().getIntExtra("sourceId", 0));
        waitUntil(() -> text(same, R.id.carModelTv).length() > 0);
        assertEquals(((TextView) rows.getChildAt(0).findViewById(R.id.carName)).getText().toString(), text(same, R.id.carModelTv));
        // The form shows the price in units of 10,000 with trailing zeros dropped: 285000 moves to
        // 28.5000 and prints as 28.5, and 300000 prints as 30, because toPlainString does not use
        // the 3E+1 form.
        assertEquals(java.util.Arrays.asList(original.getString("color"), original.getString("interiorColor"), original.getString("curLocation"),
                original.getString("salesArea"), original.getBigDecimal("price").movePointLeft(4).stripTrailingZeros().toPlainString()),
                java.util.Arrays.asList(text(same, R.id.colorOutTv), text(same, R.id.colorInTv), text(same, R.id.whereCarEt),
                        text(same, R.id.sellAreaEt), text(same, R.id.et1)));

        // Each row takes the tap on its text and opens its chooser; the answer lands in the form.
        tapOn(same, R.id.colorOutTv);
        choose(same, c -> tap(c, "蓝"));
        tapOn(same, R.id.colorInTv);
        choose(same, c -> tap(c, "棕"));
        tapOn(same, R.id.actionCarStatus);
        choose(same, c -> tap(c, "期车"));
        // For these two rows the tap is repeated until the form has queued a started activity, and
        // only then does choose take over; row is a new final variable each pass, so the lambdas
        // see the current id.
        for (int row : new int[]{R.id.actionVoucher, R.id.actionValid}) {
            waitUntil(() -> {
                tapOn(same, row);
                return shadowOf(same).peekNextStartedActivity() != null;
            });
            choose(same, c -> tap(c, row == R.id.actionVoucher ? "手续随车" : "15天"));
        }
        assertEquals("[蓝, 棕, 期车, 手续随车, 15天]", String.valueOf(java.util.Arrays.asList(text(same, R.id.colorOutTv),
                text(same, R.id.colorInTv), text(same, R.id.hasCarTv), text(same, R.id.voucherTv), text(same, R.id.carValidTv))));
        same.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(same::isFinishing);
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());
        List<JSONObject> sources = mine("source", me);
        // The copy is a new row with the original's car type and price but this form's answers.
        // Its picUrl is the original's relative path prefixed with a host, and the original keeps
        // status 4.
        assertEquals(count + 1, sources.size());
        JSONObject copy = sources.get(sources.size() - 1);
        assertEquals(2, copy.getIntValue("status"));
        assertEquals(original.getIntValue("carTypeId"), copy.getIntValue("carTypeId"));
        assertEquals("蓝", copy.getString("color"));
        assertEquals("[棕, false, 2, 3]", String.valueOf(java.util.Arrays.asList(copy.getString("interiorColor"),
                copy.getBooleanValue("carInStock"), copy.getIntValue("carProcedureId"), copy.getIntValue("validity"))));
        assertEquals(0, copy.getBigDecimal("price").compareTo(original.getBigDecimal("price")));
        assertTrue(copy.getString("picUrl").startsWith("http") && copy.getString("picUrl").endsWith(original.getString("picUrl")));
        assertEquals(4, original.getIntValue("status"));
        // Sets the new row's status to 0 in the shared database once the checks are done.
        copy.put("status", 0);

        // Committed before the car's details have come (none come for no car), the form asks for them.
        SameCarActivity bare = Robolectric.buildActivity(SameCarActivity.class).setup().get();
        bare.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());
        // A photo that cannot be sent stops the commit with a message and stays in the form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // A second form for the same source, opened directly with the "sourceId" extra, is used to
        // test a failing photo upload.
        SameCarActivity again = Robolectric.buildActivity(SameCarActivity.class, new Intent().putExtra("sourceId", original.getIntValue("id")))
                .setup().get();
        waitUntil(() -> text(again, R.id.carModelTv).length() > 0);
        RecyclerView grid = again.findViewById(R.id.recycler_view);
        layOut(again);
        // The last grid cell is touched to open the photo picker; the picked file is deleted
        // before submitting, so its upload must fail.
        touch(grid, grid.getAdapter().getItemCount() - 1);
        pickPhotos(again, "gone.png");
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").delete();
        again.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(() -> "上传图片失败，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed commit the grid still holds two items, and the dealer's source count is
        // unchanged from after the first copy, so nothing new reached the server.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(count + 1, mine("source", me).size());
    }

    @Test
    public void e4_issueDemand() {
        signIn("13800000001");
        int me = server().db().userByPhone("13800000001").getIntValue("id");
        // Demands are counted the same way as sources, through the dealerId column of the "demand"
        // table.
        int count = mine("demand", me).size();
        MyFindCarActivity myDemands = Robolectric.buildActivity(MyFindCarActivity.class).setup().get();
        RecyclerView rows = myDemands.findViewById(R.id.recyclerView);
        waitUntil(() -> layOut(myDemands) != null && rows.getChildCount() > 0);
        View first = rows.getChildAt(0);
        String carName = ((TextView) first.findViewById(R.id.carName)).getText().toString();
        // carSame on a demand row opens IssueFindCarActivity with that row's car and a "typeId"
        // extra, which the new demand must carry as carTypeId.
        first.findViewById(R.id.carSame).performClick();
        IssueFindCarActivity issue = follow(myDemands);
        assertEquals(carName, text(issue, R.id.carModelTv));
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());

        // This form's rows take plain clicks, so performClick is enough to queue each chooser,
        // unlike the tapOn calls on the source forms.
        issue.findViewById(R.id.colorOutTv).performClick();
        choose(issue, c -> tap(c, "白"));
        issue.findViewById(R.id.colorInTv).performClick();
        choose(issue, c -> tap(c, "黑"));
        issue.findViewById(R.id.inTimeRl).performClick();
        choose(issue, c -> tap(c, "7天"));
        issue.findViewById(R.id.carAreaRl).performClick();
        choose(issue, c -> tap(c, "东区"));
        type(issue, R.id.cityEt, "杭州");
        // A lone "." is no price: the form asks for one.
        type(issue, R.id.wantPriceEt, ".");
        // The earlier empty submit already showed the same toast; resetting makes the next
        // assertion see only the toast from the "." submit.
        ShadowToast.reset();
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("必填项不能为空，请核实！", ShadowToast.getTextOfLatestToast());
        ((TextView) issue.findViewById(R.id.wantPriceEt)).setText("");
        // The field is emptied first because type appends; 18.5 is stored as 185000.
        type(issue, R.id.wantPriceEt, "18.5");
        type(issue, R.id.remarkEt, "要现车");
        issue.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("确定发布寻车？", dialogText());
        confirm();
        waitUntil(issue::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> demands = mine("demand", me);
        assertEquals(count + 1, demands.size());
        JSONObject demand = demands.get(demands.size() - 1);
        // The new demand must carry the screen's typeId, and another of the dealer's demands, the
        // row it was copied from, has the same car type.
        int typeId = issue.getIntent().getIntExtra("typeId", 0);
        assertEquals(typeId, demand.getIntValue("carTypeId"));
        // The same car as the row's demand.
        assertTrue(demands.stream().anyMatch(d -> d != demand && d.getIntValue("carTypeId") == typeId));
        assertEquals("[白, 黑, 2, 东区, 杭州, 要现车, 2]", String.valueOf(java.util.Arrays.asList(demand.getString("color"),
                demand.getString("interiorColor"), demand.getIntValue("validity"), demand.getString("area"), demand.getString("location"),
                demand.getString("remark"), demand.getIntValue("status"))));
        assertEquals(0, demand.getBigDecimal("expectedPrice").compareTo(new java.math.BigDecimal(185000)));
        // Sets the new demand's status to 0 in the shared database after the checks, as e3 does
        // for its copy.
        demand.put("status", 0);
    }
}
