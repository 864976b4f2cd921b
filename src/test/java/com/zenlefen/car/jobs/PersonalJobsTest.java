/*
 * Exercises the personal centre end to end under Robolectric: profile and avatar, the dealer's own
 * car sources, demands and quotes, certification, stock-out applications, a salesman's advance
 * lists, settings, password change, and the about and help pages. Each test signs in as one of the
 * seeded accounts, builds screens with Robolectric and acts through clicks and typed text. It then
 * checks both what the screens show and the JSON rows in the shared server's store. Tests that
 * change rows put the old values back before ending, since later tests read the same store.
 * Helpers stand in for what the app leaves to other screens: photo picker results, chooser
 * screens, list layout and the long-press delete dialogs.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.confirm;
import static com.zenlefen.car.AppTestSupport.dialogText;
import static com.zenlefen.car.AppTestSupport.fetch;
import static com.zenlefen.car.AppTestSupport.fingerTap;
import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.next;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.orm.DbHelper;
import com.raltedor.photoselector.PhotoPreviewActivity;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.filter.BrandsChooseActivity;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.issue.IssueCarActivity;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.acts.issue.SameCarActivity;
import com.zenlefen.car.acts.personal.AboutActivity;
import com.zenlefen.car.acts.personal.MyFindCarActivity;
import com.zenlefen.car.acts.personal.MyQuoteActivity;
import com.zenlefen.car.acts.personal.MySourceActivity;
import com.zenlefen.car.acts.personal.PersonalActivity;
import com.zenlefen.car.acts.personal.ResetPasswordActivity;
import com.zenlefen.car.acts.personal.SettingActivity;
import com.zenlefen.car.acts.personal.authenticate.AuthenticationActivity;
import com.zenlefen.car.acts.personal.authenticate.AuthenticationDealerActivity;
import com.zenlefen.car.acts.personal.authenticate.AuthenticationPersonActivity;
import com.zenlefen.car.acts.personal.orders.AdvanceDetailActivity;
import com.zenlefen.car.acts.personal.orders.SalesmanActivity;
import com.zenlefen.car.acts.personal.orders.advance.AdvanceTypeOneFragment;
import com.zenlefen.car.acts.personal.orders.advance.AdvanceTypeTwoFragment;
import com.zenlefen.car.acts.personal.store.EditStoreActivity;
import com.zenlefen.car.acts.personal.store.StoreActivity;
import com.zenlefen.car.acts.personal.store.StoreDetailActivity;
import com.zenlefen.car.acts.personal.store.fragment.StoreEditListFragment;
import com.zenlefen.car.acts.personal.store.fragment.StoreListFragment;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.webview.HelpActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.subjects.Subject;
import stubserver.Store;

/** The personal centre's jobs, driven through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Only makes sure the server is running before any test. server() is called again wherever a
     * handle is needed.
     */
    @BeforeClass
    public static void startServer() {
        server();
    }

    /**
     * Tests read and also write these JSON rows directly. Their writes show up in the server's
     * later answers, which is how rows are seeded and put back.
     */
    private static Store store() {
        return server().db();
    }

    /** Hands a screen the photos as the photo picker returns them (request 233, extra selected_photos). */
    private static void pickPhotos(Activity screen, String... names) throws Exception {
        // Writes a small file for each name into the app cache, so the paths really exist. Each
        // file holds "photo " followed by the name, which tests later compare byte for byte with
        // what the server stored.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), ("photo " + name).getBytes());
            paths.add(file.getPath());
        }
        // Takes the activity the screen started for a result, and this consumes it. pickPhotos
        // must therefore follow the action that opened the picker, once per launch.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Passing the original intent back matches the result to the screen's own request code.
        // RESULT_OK and the path list reach the screen's onActivityResult as a real picker's
        // answer would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_photos", paths));
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Row views of a list as the screen lays them out. */
    private static View row(Activity screen, int position) {
        return row(list(screen), position);
    }

    private static View row(RecyclerView list, int position) {
        // Measures the list at an exact 1080 pixels wide and at most four screen heights tall,
        // then lays it out, so the rows that fit get bound. A row beyond that height would still
        // have no holder, and itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the row whose item has this id, once the list shows it (items have getId()). */
    private static int rowOf(Activity screen, int id) {
        // A one-element array lets the lambda record the position it found, since a local captured
        // by a lambda cannot be assigned.
        int[] at = {-1};
        // Polls until the item shows up. The assignment inside the condition keeps the position
        // from the last attempt.
        waitUntil(() -> (at[0] = indexOf(screen, id)) >= 0);
        return at[0];
    }

    private static int indexOf(Activity screen, int id) {
        // Reads the adapter's data, not the views, so an item counts even when its row is not laid
        // out. The adapter must be a RecyclerAdapter, or the cast throws.
        List<?> items = ((RecyclerAdapter<?>) list(screen).getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            try {
                // getId is called by reflection because the item type differs from screen to
                // screen. The comparison uses Integer.equals, so a getId returning a long or a
                // String never matches.
                if (Integer.valueOf(id).equals(items.get(i).getClass().getMethod("getId").invoke(items.get(i)))) {
                    return i;
                }
            } catch (ReflectiveOperationException e) {
                // A missing or failing getId fails the test at once instead of counting as no
                // match.
                throw new AssertionError(e);
            }
        }
        // -1 means no item has that id; g2 and g3 rely on it to show that a deleted row is gone.
        return -1;
    }

    private static String rowText(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    /** A long press on a row, then its delete confirmation and the reason dialog: choices (radio ids, in turn) or none. */
    private static void deleteRow(Activity screen, int position, int... choices) {
        // The long press opens a confirmation. confirm() accepts it, after which the reason dialog
        // is the latest dialog shown.
        row(screen, position).performLongClick();
        confirm();
        MaterialDialog reasons = (MaterialDialog) ShadowDialog.getLatestDialog();
        for (int choice : choices) {
            // Choices are clicked in order on the dialog's custom view, so a later choice in the
            // same radio group replaces an earlier one. Passing none leaves no reason picked.
            reasons.getCustomView().findViewById(choice).performClick();
        }
        // The positive button is pressed even when no reason is picked, which is how the tests
        // reach the toast asking for a reason.
        reasons.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A tap on a cell of a photo grid or list, as a finger gives it (down and up). */
    private static void tap(RecyclerView list, int position) {
        // Takes the centre of the laid-out cell in the list's coordinates: a 200 by 200 cell at
        // left 400, top 0 is tapped at (500, 100).
        View cell = row(list, position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Dispatches touch events at that point instead of calling performClick on the cell, so
        // the list's own touch handling decides which cell was hit.
        fingerTap(list, x, y);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The list of the tab page (fragment) of a type in a tabbed screen. */
    private static RecyclerView tabList(FragmentActivity screen, Class<?> page) {
        // Looks for an attached fragment of the given class that has a view. A tab page that has
        // not yet created its view is skipped.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    private static int tabRows(FragmentActivity screen, Class<?> page) {
        RecyclerView list = tabList(screen, page);
        // -1 stands for no list yet, so waits that compare with > 0 keep polling until the tab
        // page exists.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Opens a chooser from the edit screen, searches, picks the first row and hands its answer back. */
    private static void choose(Activity edit, int button, String search) {
        // Clicks the button and keeps the intent started for a result, so the answer can later be
        // delivered against it. follow then opens that chooser.
        edit.findViewById(button).performClick();
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity chooser = follow(edit);
        // Waits for the unfiltered list before searching, so the search result cannot be confused
        // with the first load.
        waitUntil(() -> list(chooser).getAdapter().getItemCount() > 0);
        EditText field = chooser.findViewById(R.id.searchEt);
        field.setText(search);
        // onEditorAction with the search action runs the same handler the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search term must match exactly one row; a term matching several rows would time out
        // here.
        waitUntil(() -> list(chooser).getAdapter().getItemCount() == 1);
        row(chooser, 0).performClick();
        // Picking a row must finish the chooser, which by then has set its result.
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result code and data to the edit screen's request, as the framework
        // would when the chooser closes.
        shadowOf(edit).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Covers profile validation and saving, the avatar upload and its use on the me tab, and the
     * locked company field of a certified account.
     */
    @Test
    public void g1_profileAndAvatar() throws Exception {
        signIn("13800000003");
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.nameEt);
        EditText company = screen.findViewById(R.id.companyEt);
        // An empty name is refused with a toast before any request is sent.
        name.setText("");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("手机号码和真实姓名不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("王五");
        company.setText("五星汽车");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The store holds the person under person and the company under name. The app also caches
        // the new nickname in preferences.
        assertEquals("王五", store().userByPhone("13800000003").getString("person"));
        assertEquals("五星汽车", store().userByPhone("13800000003").getString("name"));
        assertEquals("王五", PrefsUtils.getString(screen, "client_nick"));

        // With the camera permission granted, tapping the header goes straight to the picker
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        again.findViewById(R.id.header_person).performClick();
        pickPhotos(again, "avatar.jpg");
        // The upload is asynchronous, so the test waits until the store holds a portrait URL.
        waitUntil(() -> store().userByPhone("13800000003").getString("portrait") != null);
        String url = store().userByPhone("13800000003").getString("portrait");
        // The URL must point into the server's files area, and fetching it must return exactly the
        // bytes pickPhotos wrote.
        assertTrue(url, url.startsWith(server().baseUrl() + "files/"));
        assertEquals("photo avatar.jpg", new String(fetch(url)));
        // The preferences only get the new header once the profile update has answered.
        waitUntil(() -> url.equals(PrefsUtils.getString(again, "client_header")));
        // The requests' loading dialog closes when they end.
        assertFalse(((MaterialDialog) ReflectionHelpers.getField(again, "progressDialog")).isShowing());
        // The me tab loads it in place of the default picture.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_client).performClick();
        // The default picture's constant state is the reference: the header counts as loaded once
        // its drawable has any other state.
        Drawable.ConstantState placeholder = main.getDrawable(R.drawable.client_header_default).getConstantState();
        waitUntil(() -> {
            ImageView header = main.findViewById(R.id.clinetHeader);
            return header != null && header.getDrawable() != null && header.getDrawable().getConstantState() != placeholder;
        });
        // Resets the third account's company, person and portrait for the tests that follow, since
        // the store is shared.
        store().userByPhone("13800000003").put("name", null);
        store().userByPhone("13800000003").put("person", "赵六");
        store().userByPhone("13800000003").put("portrait", null);

        signIn("13800000001");
        // The first account is certified in the seed data, so its company name is shown and the
        // field cannot be edited.
        PersonalActivity certified = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("一号车行", ((EditText) certified.findViewById(R.id.companyEt)).getText().toString());
        assertFalse(certified.findViewById(R.id.companyEt).isEnabled());
    }

    @Test
    public void g2_myCarSources() {
        signIn("13800000001");
        MySourceActivity screen = Robolectric.buildActivity(MySourceActivity.class).setup().get();
        // dealer 1's sources: 4 on sale, 5 waiting for review, 6 rejected, 7 off sale
        int onSale = rowOf(screen, 4);
        // The on-sale row offers taking the source off sale. Each toggle asks for confirmation,
        // and the toast marks the server's reply.
        assertEquals("下架", rowText(screen, onSale, R.id.carDown));
        row(screen, onSale).findViewById(R.id.carDownLL).performClick();
        confirm();
        waitUntil(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores status 1 after a take-down and 4 after putting the source back on
        // sale, as the two assertions show.
        assertEquals(1, store().row("source", 4).getIntValue("status"));
        // The row changes in place, at the same position, and its button text flips.
        assertEquals("已下架", rowText(screen, onSale, R.id.carStatus));
        assertEquals("上架", rowText(screen, onSale, R.id.carDown));
        row(screen, onSale).findViewById(R.id.carDownLL).performClick();
        confirm();
        waitUntil(() -> "上架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, store().row("source", 4).getIntValue("status"));

        // The copy action on the off-sale source opens the same-car screen with that source's id.
        row(screen, rowOf(screen, 7)).findViewById(R.id.carSame).performClick();
        Intent same = next(screen);
        assertEquals(SameCarActivity.class.getName(), same.getComponent().getClassName());
        assertEquals(7, same.getIntExtra("sourceId", 0));
        // Tapping the rejected source opens the issue screen to revise it. Tapping the on-sale
        // source opens its detail with isOwner set.
        row(screen, rowOf(screen, 6)).performClick();
        Intent revise = next(screen);
        assertEquals(IssueCarActivity.class.getName(), revise.getComponent().getClassName());
        assertEquals(6, revise.getIntExtra("sourceId", 0));
        row(screen, onSale).performClick();
        Intent detail = next(screen);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isOwner", false));

        // With no reason picked, the delete is refused with a toast and the row stays.
        deleteRow(screen, rowOf(screen, 5));
        assertEquals("请选择删除车源原因再确定", ShadowToast.getTextOfLatestToast());
        // The first reason's text is stored as deleteReason, and status 0 marks the row deleted,
        // so the list drops it.
        deleteRow(screen, rowOf(screen, 5), R.id.firstChoose);
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject deleted = store().row("source", 5);
        assertEquals(0, deleted.getIntValue("status"));
        assertEquals("车辆已售出", deleted.getString("deleteReason"));
        assertEquals(-1, indexOf(screen, 5));
        // Puts source 5 back to status 2 for later tests.
        deleted.put("status", 2);
        // The next delete starts with no reason, and "other" with no text is none either.
        ShadowToast.reset();
        // Clearing the toast first ensures the assertion sees a toast from this delete and not one
        // left from the earlier delete.
        deleteRow(screen, rowOf(screen, 7));
        assertEquals("请选择删除车源原因再确定", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Other replaces the first choice in the group, and with no text typed the delete is still
        // refused.
        deleteRow(screen, rowOf(screen, 7), R.id.firstChoose, R.id.otherChoose);
        assertEquals("请选择删除车源原因再确定", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.toolbar_rightIv).performClick();
        assertEquals(BrandsChooseActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /**
     * Builds both lists, waits for them to subscribe to the RxBus, and then destroys them. With
     * both gone the bus must have no observers, so neither screen keeps its subscription after
     * onDestroy.
     */
    @Test
    public void g2to3_closedListsStopListening() {
        signIn("13800000001");
        ActivityController<MySourceActivity> sources = Robolectric.buildActivity(MySourceActivity.class).setup();
        ActivityController<MyFindCarActivity> demands = Robolectric.buildActivity(MyFindCarActivity.class).setup();
        // Reads the bus's private subject field by reflection to ask whether anything still
        // subscribes.
        Subject<?, ?> bus = ReflectionHelpers.getField(RxBus.getInstance(), "subject");
        waitUntil(bus::hasObservers);
        sources.destroy();
        demands.destroy();
        assertFalse(bus.hasObservers());
    }

    @Test
    public void g3_myFindCars() {
        signIn("13800000001");
        MyFindCarActivity screen = Robolectric.buildActivity(MyFindCarActivity.class).setup().get();
        // dealer 1's demands: 3 open, 4 put away
        int open = rowOf(screen, 3);
        row(screen, open).findViewById(R.id.carDown).performClick();
        confirm();
        waitUntil(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        // For demands, taking one down stores status 1 and putting it back stores 2.
        assertEquals(1, store().row("demand", 3).getIntValue("status"));
        assertEquals("上架", rowText(screen, open, R.id.carDown));
        row(screen, open).findViewById(R.id.carDown).performClick();
        confirm();
        waitUntil(() -> "上架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, store().row("demand", 3).getIntValue("status"));

        row(screen, rowOf(screen, 4)).findViewById(R.id.carSame).performClick();
        Intent same = next(screen);
        assertEquals(IssueFindCarActivity.class.getName(), same.getComponent().getClassName());
        // The copy action on demand 4 opens the find-car issue screen, carrying that demand's type
        // id from the seed data.
        assertEquals(13, same.getIntExtra("typeId", 0));
        row(screen, open).performClick();
        Intent detail = next(screen);
        assertEquals(FindCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("demandId", 0));
        assertTrue(detail.getBooleanExtra("isOwner", false));

        deleteRow(screen, rowOf(screen, 4), R.id.firstChoose);
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject deleted = store().row("demand", 4);
        // The first reason on the demand delete dialog is stored as the demand's deleteReason.
        assertEquals("此车已成交", deleted.getString("deleteReason"));
        assertEquals(-1, indexOf(screen, 4));
        // Puts demand 4 back to status 1 for later tests.
        deleted.put("status", 1);
    }

    /**
     * The quote row shows the quoted price and leads to the demand's detail without isOwner. The
     * default of true in getBooleanExtra makes a missing extra fail the test.
     */
    @Test
    public void g4_myQuotes() {
        signIn("13800000001");
        MyQuoteActivity screen = Robolectric.buildActivity(MyQuoteActivity.class).setup().get();
        // dealer 1 quoted on demand 1
        int quote = rowOf(screen, 1);
        assertTrue(visibleTexts(row(screen, quote)).stream().anyMatch(t -> t.contains("报价：")));
        row(screen, quote).performClick();
        Intent demand = next(screen);
        assertEquals(FindCarDetailActivity.class.getName(), demand.getComponent().getClassName());
        assertEquals(1, demand.getIntExtra("demandId", 0));
        assertFalse(demand.getBooleanExtra("isOwner", true));
    }

    @Test
    public void g5to7_certification() throws Exception {
        // the login screen of the first run puts the region table (assets/car.db) in place
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // as on a first run, car.db is not there yet (earlier tests' orm rows may have made one without the region table)
        DbHelper.getDb(RuntimeEnvironment.getApplication(), BaseApplication.instance.getDbConfig()).getDatabase().close();
        // The ORM's database is closed before the file is deleted. The login screen then puts
        // car.db back from assets, with the region table the region picker reads.
        new File(AppConfig.DATABASE_DIR, "car.db").delete();
        // Building the login screen is enough: setup alone puts the database in place.
        Robolectric.buildActivity(LoginActivity.class).setup();
        signIn("13800000003");
        JSONObject user = store().userByPhone("13800000003");
        // Status 2 with a remark is a rejected certification. The status screen shows the remark
        // and caches 2 as realNamePass.
        user.put("status", 2);
        user.put("remark", "资料不全");
        ActivityController<AuthenticationActivity> status = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity screen = status.get();
        waitUntil(() -> visibleTexts(screen.findViewById(R.id.errTv)).contains("资料不全"));
        assertEquals(2, PrefsUtils.getInt(screen, "realNamePass"));

        screen.findViewById(R.id.dealerBtn).performClick();
        AuthenticationDealerActivity company = follow(screen);
        company.findViewById(R.id.submitBtn).performClick();
        assertEquals("必填项不能为空，请检查后再提交", ShadowToast.getTextOfLatestToast());
        type(company, R.id.companyNameEt, "三号车行");
        type(company, R.id.companyCodeEt, "91440100MA59999999");
        type(company, R.id.companyAddressEt, "天河路1号");
        company.findViewById(R.id.pcaTv).performClick();
        // The region picker is a popup of wheels. Index 2 on the province wheel and index 1 on the
        // district wheel give the province, city and district asserted below.
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
        wheels.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省 广州市 天河区", ((TextView) company.findViewById(R.id.pcaTv)).getText().toString());
        // Tapping the first cell of the photo grid starts the picker, which pickPhotos then
        // answers.
        tap(company.findViewById(R.id.recycler_view), 0);
        pickPhotos(company, "licence.jpg");
        // Runs the shared MoneyJobsTest helper with this screen's submit button and photo name
        // before the submission that is expected to succeed.
        MoneyJobsTest.submitFailingPhoto(company, R.id.submitBtn, "licence.jpg");
        company.findViewById(R.id.submitBtn).performClick();
        confirm();
        waitUntil(company::isFinishing);
        assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("三号车行", user.getString("companyName"));
        assertEquals("天河区", user.getString("county"));
        assertEquals(301, user.getIntValue("cityNid"));
        String licence = user.getString("businessLicense");
        // The licence URL must point into the server's files area, and fetching it must return the
        // bytes written for licence.jpg.
        assertTrue(licence.startsWith(server().baseUrl() + "files/"));
        assertEquals("photo licence.jpg", new String(fetch(licence)));
        // Opened before the status has loaded (no saved record), the form is a first submission.
        AuthenticationDealerActivity fresh = Robolectric.buildActivity(AuthenticationDealerActivity.class).setup().get();
        type(fresh, R.id.companyNameEt, "三号车行");
        type(fresh, R.id.companyCodeEt, "91440100MA59999999");
        type(fresh, R.id.companyAddressEt, "天河路1号");
        fresh.findViewById(R.id.pcaTv).performClick();
        // Confirming the picker without turning a wheel still fills the region, so submitting
        // reaches the confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        fresh.findViewById(R.id.submitBtn).performClick();
        // Only the confirmation text is checked; the dialog is not confirmed here.
        assertEquals("确定提交公司信息？", dialogText());

        // Resuming the status screen reloads the status; after the company submission the server
        // reports 0.
        status.pause().resume();
        waitUntil(() -> PrefsUtils.getInt(screen, "realNamePass") == 0);
        screen.findViewById(R.id.personBtn).performClick();
        AuthenticationPersonActivity person = follow(screen);
        type(person, R.id.personName, "赵六");
        person.findViewById(R.id.submit).performClick();
        assertEquals("必填项不能为空，请检查后再提交", ShadowToast.getTextOfLatestToast());
        type(person, R.id.personCard, "440101198001011234");
        type(person, R.id.personMobile, "13800000003");
        type(person, R.id.personEmail, "zhao@example.com");
        // The first cell gets one photo, which goes through the failing-photo helper. The second
        // cell then receives two photos, so legalPersonPic ends up as a comma-separated list of
        // two entries.
        tap(person.findViewById(R.id.recycler_view), 0);
        pickPhotos(person, "id-back.jpg");
        MoneyJobsTest.submitFailingPhoto(person, R.id.submit, "id-back.jpg");
        tap(person.findViewById(R.id.recycler_view), 1);
        pickPhotos(person, "id-front.jpg", "id-back.jpg");
        person.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil(person::isFinishing);
        assertEquals("440101198001011234", user.getString("legalPersonId"));
        assertEquals(2, user.getString("legalPersonPic").split(",").length);

        // The server's admin call approves the user. After another resume the status is 1, the
        // form area is hidden and the company name is cached as client_name.
        server().admin("user", user.getIntValue("id"), "approve", new HashMap<>());
        status.pause().resume();
        waitUntil(() -> PrefsUtils.getInt(screen, "realNamePass") == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.hiddenLL).getVisibility());
        assertEquals("三号车行", PrefsUtils.getString(screen, "client_name"));
        // Reopens the dealer form with the authen extra the first form was opened with, to check
        // that an approved record is shown read-only with its button hidden.
        AuthenticationDealerActivity shown = Robolectric.buildActivity(AuthenticationDealerActivity.class,
                new Intent().putExtra("authen", company.getIntent().getSerializableExtra("authen"))).setup().get();
        assertFalse(shown.findViewById(R.id.companyNameEt).isEnabled());
        assertEquals(View.GONE, shown.findViewById(R.id.hiddenBtn).getVisibility());
        // Resets status and name so later tests see the account as uncertified.
        user.put("status", 0);
        user.put("name", null);
    }

    @Test
    public void g5_keptRegion() throws Exception {
        // As registration stores it: the region by name, no nids. Kept as the form fills it in, it is what is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        signIn("13800000003");
        JSONObject user = store().userByPhone("13800000003");
        // Keeps a clone of the row so the whole row can be put back at the end.
        JSONObject before = (JSONObject) user.clone();
        // Map.of rejects null values, so the county is cleared with a separate put.
        user.putAll(java.util.Map.of("status", 2, "province", "广东", "city", "广州", "provinceNid", 0, "cityNid", 0));
        user.put("county", null);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        waitUntil(() -> PrefsUtils.getInt(screen, "realNamePass") == 2);
        screen.findViewById(R.id.dealerBtn).performClick();
        AuthenticationDealerActivity company = follow(screen);
        type(company, R.id.companyNameEt, "三号车行");
        type(company, R.id.companyCodeEt, "91440100MA59999999");
        type(company, R.id.companyAddressEt, "天河路1号");
        // The region picker is never opened here, so the form keeps the region loaded from the
        // stored record.
        tap(company.findViewById(R.id.recycler_view), 0);
        pickPhotos(company, "licence.jpg");
        company.findViewById(R.id.submitBtn).performClick();
        confirm();
        waitUntil(company::isFinishing);
        // The city stands for the county it lacks; nids that were 0 are sent as none, which the server holds as 0.
        assertEquals("[广东, 广州, 广州, 0, 0, 三号车行]", String.valueOf(Arrays.asList(user.getString("province"), user.getString("city"),
                user.getString("county"), user.getIntValue("provinceNid"), user.getIntValue("cityNid"), user.getString("companyName"))));
        // Clears the row and refills it from the clone, which also removes any field the
        // submission added.
        user.clear();
        user.putAll(before);
    }

    /**
     * Creates a stock-out application through the choosers, edits it from the open tab, and opens
     * a finished one's detail.
     */
    @Test
    public void g8to10_stockOutApplications() {
        signIn("13800000001");
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity screen = store.get();
        // Both tabs must have rows before the open tab's count is taken as the baseline.
        waitUntil(() -> tabRows(screen, StoreEditListFragment.class) > 0 && tabRows(screen, StoreListFragment.class) > 0);
        int open = tabRows(screen, StoreEditListFragment.class);

        screen.findViewById(R.id.toolbar_tv_right).performClick();
        EditStoreActivity create = follow(screen);
        create.findViewById(R.id.submitBtn).performClick();
        // Validation checks the dealer before the VIN, so the two toasts come in that order.
        assertEquals("请选择经销商", ShadowToast.getTextOfLatestToast());
        // The search term narrows the dealer chooser to a single row, whose name then shows on the
        // form.
        choose(create, R.id.chooseDealer, "二号");
        assertEquals("二号车行", ((TextView) create.findViewById(R.id.dealerName)).getText().toString());
        create.findViewById(R.id.submitBtn).performClick();
        assertEquals("请选择车架号", ShadowToast.getTextOfLatestToast());
        // The VIN chooser is searched by the last digits and must return exactly one vehicle.
        choose(create, R.id.chooseVin, "0004");
        assertEquals("LSVAB4180N2000004", ((TextView) create.findViewById(R.id.vin)).getText().toString());
        type(create, R.id.remark, "月底前出库");
        create.findViewById(R.id.submitBtn).performClick();
        confirm();
        waitUntil(create::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> applies = store().rows("apply");
        // The new application is the last row of the apply table; its stockId and dealerId come
        // from the two choices.
        JSONObject added = applies.get(applies.size() - 1);
        assertEquals(4, added.getIntValue("stockId"));
        assertEquals(2, added.getIntValue("dealerId"));
        assertEquals("月底前出库", added.getString("remark"));

        // A resume reloads the tabs. The open tab then has one more row, and the new application
        // is listed first, as the orderId check on row 0 shows.
        store.pause().resume();
        waitUntil(() -> tabRows(screen, StoreEditListFragment.class) == open + 1);
        row(tabList(screen, StoreEditListFragment.class), 0).performClick();
        EditStoreActivity edit = follow(screen);
        assertEquals(added.getIntValue("id"), edit.getIntent().getIntExtra("orderId", 0));
        // The saved VIN loads into the edit form but the dealer does not, so a submit asks for the
        // dealer again.
        waitUntil(() -> "LSVAB4180N2000004".equals(((TextView) edit.findViewById(R.id.vin)).getText().toString()));
        edit.findViewById(R.id.submitBtn).performClick();
        assertEquals("请选择经销商", ShadowToast.getTextOfLatestToast());
        choose(edit, R.id.chooseDealer, "二号");
        type(edit, R.id.remark, "下周出库");
        edit.findViewById(R.id.submitBtn).performClick();
        confirm();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit changes the same apply row in place, and its stock stays 4.
        assertEquals("下周出库", added.getString("remark"));
        assertEquals(4, added.getIntValue("stockId"));

        // The first row of the finished tab opens a detail whose order number and fields come from
        // the seed data.
        row(tabList(screen, StoreListFragment.class), 0).performClick();
        StoreDetailActivity detail = follow(screen);
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains("CK20261202"));
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("已完成", "二号车行", "LSVAB4180N2000002", "调车")));
    }

    @Test
    public void g11to12_salesmanAdvances() throws Exception {
        // Dealer 2 applies for ten advances more, so the open tab has more than a page.
        int lastOrder = store().rows("order").stream().mapToInt(o -> o.getIntValue("id")).max().getAsInt();
        // The highest order and push ids before the extra posts mark which rows this test adds, so
        // those rows can be taken off again below.
        int lastPush = store().rows("push").stream().mapToInt(p -> p.getIntValue("id")).max().getAsInt();
        String token = server().signIn("13800000002");
        for (int i = 0; i < 10; i++) {
            MainJobsTest.post(token, "mobile/car_order/deale_order_submit", "carTypeId", "1", "carBrandId", "1",
                    "carSubBrandId", "1", "carSeriesId", "1", "amount", "1", "totalPrice", "200000", "paymentAmount", "150000");
        }
        signIn("13800000004");
        ActivityController<SalesmanActivity> salesman = Robolectric.buildActivity(SalesmanActivity.class).setup();
        SalesmanActivity screen = salesman.get();
        waitUntil(() -> tabRows(screen, AdvanceTypeOneFragment.class) > 0 && tabRows(screen, AdvanceTypeTwoFragment.class) > 0);
        // Scrolled to its second page, the open tab loads from the first page again on coming back to it.
        RecyclerView open = tabList(screen, AdvanceTypeOneFragment.class);
        // A scroll far past the end makes the open tab request its second page.
        open.scrollBy(0, 100_000);
        waitUntil(() -> open.getAdapter().getItemCount() > 10);
        salesman.pause().resume();
        // After a resume the tab holds only the first page again, which is 10 rows.
        waitUntil(() -> open.getAdapter().getItemCount() == 10);
        // The back office takes the added orders (and the messages they sent) off the lists again.
        store().rows("order").stream().filter(o -> o.getIntValue("id") > lastOrder).forEach(o -> o.put("status", 0));
        store().rows("push").stream().filter(p -> p.getIntValue("id") > lastPush).forEach(p -> p.put("dealerId", 0));
        row(tabList(screen, AdvanceTypeTwoFragment.class), 0).performClick();
        AdvanceDetailActivity detail = follow(screen);
        // The finished tab's first row opens the detail for an order whose stored status is 4.
        JSONObject order = store().row("order", detail.getIntent().getIntExtra("orderId", 0));
        assertEquals(4, order.getIntValue("status"));
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains(order.getString("orderNumber")));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("一号车行", "已完成")));
        RecyclerView contracts = detail.findViewById(R.id.recycler_view1);
        // The order's contracts field is a comma-separated list, and the contract grid must have
        // one cell per entry.
        assertEquals(order.getString("contracts").split(",").length, contracts.getAdapter().getItemCount());
        tap(contracts, 0);
        assertEquals(PhotoPreviewActivity.class.getName(), next(detail).getComponent().getClassName());
    }

    @Test
    public void g13_settings() throws Exception {
        signIn("13800000001");
        // The saved account is set here so the logout check at the end can see that it is kept.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "client_account", "13800000001");
        // what earlier screens cached is cleared first; then a 2 KB image is the whole cache
        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        first.findViewById(R.id.clearRl).performClick();
        confirm();
        assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
        // An emptied cache shows an empty size text.
        assertEquals("", ((TextView) first.findViewById(R.id.cacheSize)).getText().toString());
        File image = new File(AppConfig.IMAGE_DIR, "cached.jpg");
        image.getParentFile().mkdirs();
        // 2048 bytes shows as 2.00KB, so the screen divides by 1024 and keeps two decimals.
        Files.write(image.toPath(), new byte[2048]);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00KB", ((TextView) screen.findViewById(R.id.cacheSize)).getText().toString());
        screen.findViewById(R.id.clearRl).performClick();
        confirm();
        assertFalse(image.exists());

        // Each switch toggle sends a request, and its toast marks the reply. isPushOpen is read
        // with a default of true, so only a stored false passes.
        screen.findViewById(R.id.pushSwitch).performClick();
        waitUntil(() -> "关闭推送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsUtils.getBoolean(screen, "isPushOpen", true));
        screen.findViewById(R.id.pushSwitch).performClick();
        waitUntil(() -> "开启推送成功".equals(ShadowToast.getTextOfLatestToast()));

        // Logging out opens the login screen and clears isLogined, but keeps client_account for
        // the next sign-in.
        screen.findViewById(R.id.logoutBtn).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsUtils.getBoolean(screen, "isLogined"));
        assertEquals("13800000001", PrefsUtils.getString(screen, "client_account"));
    }

    @Test
    public void g14_changePassword() {
        signIn("13800000002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.resetPasswordRl).performClick();
        ResetPasswordActivity screen = follow(settings);
        EditText oldPwd = screen.findViewById(R.id.oldPWD);
        EditText newPwd = screen.findViewById(R.id.newPWD);
        EditText confirmPwd = screen.findViewById(R.id.confilmPWD);
        newPwd.setText("654321");
        confirmPwd.setText("654321");
        screen.findViewById(R.id.submitTV).performClick();
        // An empty old password is refused with a toast before any request.
        assertEquals("原始密码为空，请重新输入！", ShadowToast.getTextOfLatestToast());

        oldPwd.setText("111111");
        screen.findViewById(R.id.submitTV).performClick();
        // A wrong old password is rejected by the server, and the screen stays open.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        oldPwd.setText("123456");
        screen.findViewById(R.id.submitTV).performClick();
        // With the right old password the screen finishes, sends the user to sign in again and
        // clears the logged-in flag.
        waitUntil(screen::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsUtils.getBoolean(screen, "isLogined"));
        JSONObject user = store().userByPhone("13800000002");
        assertEquals("654321", user.getString("password"));
        // Puts the seeded password back for later tests.
        user.put("password", "123456");
    }

    @Test
    public void g15_about() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the app name followed directly by 1.0, and the version row's dialog
        // reports that 1.0 is the newest.
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.app_name) + "1.0"));
        screen.findViewById(R.id.about_version_rl).performClick();
        assertEquals("当前版本：1.0，为最新版本！",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        screen.findViewById(R.id.about_agreement).performClick();
        assertPage(follow(screen), "pages/about_us.html");
        screen.findViewById(R.id.about_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void g16_helpCentre() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // rows and pages are parallel arrays: the i-th help row must open the i-th page.
        int[] rows = {R.id.car_manage, R.id.find_car, R.id.add_advance};
        String[] pages = {"pages/help_source.html", "pages/help_find.html", "pages/help_advance.html"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertPage(follow(screen), pages[i]);
        }
        // A page shown with its loading dialog: a redirect starts the next page before the first has finished, and
        // the end of that one closes the dialog.
        WebView view = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", pages[0]).putExtra("topic", "车源管理"))
                .setup().get().findViewById(R.id.webview);
        // Two starts before a single finish are the redirect case. The check covers every dialog
        // Robolectric recorded, so a second dialog left open by the second start would also fail
        // it.
        shadowOf(view).getWebViewClient().onPageStarted(view, "a", null);
        shadowOf(view).getWebViewClient().onPageStarted(view, "b", null);
        shadowOf(view).getWebViewClient().onPageFinished(view, "b");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The web view screen loads the page from the server, and the server has it. */
    private static void assertPage(Activity web, String page) {
        // Checks the URL the web view was asked to load, then reads that URL from the server and
        // requires an html tag in the body. Any IO error fails the test.
        WebView view = web.findViewById(R.id.webview);
        assertEquals(server().baseUrl() + page, shadowOf(view).getLastLoadedUrl());
        try (InputStream in = new URL(server().baseUrl() + page).openStream()) {
            // readAllBytes reads the whole body before the stream closes, and it is decoded as
            // UTF-8.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
