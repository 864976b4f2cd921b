/*
 * Opens each chooser screen the way its caller does, then checks what it lists and what it hands
 * back. Choosers started from the demand form are driven with the choose helper and a callback
 * that acts on the chooser. List choosers go through firstRow, which taps the first row and
 * bundles the result intent with the result code and the row's visible text. Expected values come
 * from the shared server's database. Data a test changes (a brand name, the region database file,
 * an inserted province) is put back so later tests are unaffected.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static com.zenlefen.car.jobs.PublishJobsTest.choose;
import static com.zenlefen.car.jobs.PublishJobsTest.find;
import static com.zenlefen.car.jobs.PublishJobsTest.layOut;
import static com.zenlefen.car.jobs.PublishJobsTest.tap;
import static com.zenlefen.car.jobs.PublishJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.raltedor.orm.DbHelper;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.filter.BrandsChooseActivity;
import com.zenlefen.car.acts.filter.CityWheelActivity;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.acts.item.CashItemActivity;
import com.zenlefen.car.acts.item.ChargeBackItemActivity;
import com.zenlefen.car.acts.item.ChooseDealerActivity;
import com.zenlefen.car.acts.item.ChooseVinActivity;
import com.zenlefen.car.acts.personal.MyFindCarActivity;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.business.LocalDbUtils;
import com.zenlefen.car.model.CashItemEntity;
import com.zenlefen.car.model.ChargeBackEntity;
import com.zenlefen.car.model.ChooseDealerEntity;
import com.zenlefen.car.model.ChooseVinEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The choosers (F1–F9), each opened as its screen opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChooserJobsTest {

    @BeforeClass
    public static void startServer() {
        // Only starts the server; later uses reach it again through server().
        server();
    }

    /** The demand form as my find-cars' same-car button opens it. */
    private static IssueFindCarActivity demandForm() {
        signIn("13800000001");
        // The extras are the ones the same-car button passes: a car type id and a display name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueFindCarActivity.class)
                .putExtra("typeId", 3).putExtra("carName", "一汽-大众奥迪 Q5L 2024款 舒适型");
        return Robolectric.buildActivity(IssueFindCarActivity.class, intent).setup().get();
    }

    /** Opens a list chooser as its opener does, taps its first row and hands back what it answers. */
    private static Intent firstRow(Class<? extends Activity> chooser, String... search) {
        Activity screen = Robolectric.buildActivity(chooser).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Waits until the list is laid out and holds at least one row view, so getChildAt(0) below
        // is not null.
        waitUntil(() -> layOut(screen) != null && rows.getChildCount() > 0);
        if (search.length > 0) {
            boolean[] reloaded = {false};
            // The observer records the next data change, so the wait below cannot pass on the rows
            // that were shown before the search.
            rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reloaded[0] = true;
                }
            });
            EditText box = screen.findViewById(R.id.searchEt);
            box.append(search[0]);
            // Sends the search action the keyboard would send, which makes the screen search.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil(() -> reloaded[0] && layOut(screen) != null && rows.getChildCount() > 0);
        }
        // Tapping the row is expected to set the result and finish the screen at once.
        rows.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        // The result intent also carries the code and the row's visible text, so callers can
        // compare what was shown with what came back.
        return shadowOf(screen).getResultIntent().putExtra("code", shadowOf(screen).getResultCode())
                .putExtra("shown", visibleTexts(rows.getChildAt(0)).toString());
    }

    @Test
    public void f1_carModelChain() {
        signIn("13800000001");
        MyFindCarActivity myDemands = Robolectric.buildActivity(MyFindCarActivity.class).setup().get();
        // The right toolbar icon on the my-find-cars screen starts the brand chooser.
        myDemands.findViewById(R.id.toolbar_rightIv).performClick();
        BrandsChooseActivity brands = follow(myDemands);
        waitUntil(() -> find(layOut(brands), "丰田") != null);
        List<String> shown = visibleTexts(layOut(brands));
        // Brands are grouped under letter headers; the slice from "A" through the last brand
        // checks the headers and their order together.
        assertEquals("[A, 奥迪, B, 宝马, D, 大众, F, 丰田]", shown.subList(shown.indexOf("A"), shown.indexOf("丰田") + 1).toString());
        // The fetched brands are also stored locally, and the wait lasts until all four brands
        // shown above are kept.
        waitUntil(() -> LocalDbUtils.getBrands(brands) != null && LocalDbUtils.getBrands(brands).size() == 4);

        // The brands are kept: a second visit shows the kept list, a pull-down fetches the server's again.
        JSONObject toyota = server().db().row("brand", 4);
        toyota.put("name", "丰田汽车");
        try {
            BrandsChooseActivity again = Robolectric.buildActivity(BrandsChooseActivity.class).setup().get();
            // A new screen still shows the old name, which proves it read the kept copy.
            assertTrue(visibleTexts(layOut(again)).contains("丰田"));
            // onRefresh is the pull-down handler; it fetches again, and the renamed brand then
            // appears.
            again.onRefresh();
            waitUntil(() -> find(layOut(again), "丰田汽车") != null);
            again.finish();
        } finally {
            // Restores the name even if the checks above fail.
            toyota.put("name", "丰田");
        }

        // Brand, series and model are tapped in turn; each screen starts the next, and the model
        // screen opens the demand form.
        tap(brands, "丰田");
        Activity series = follow(brands);
        tap(series, "汉兰达");
        Activity models = follow(series);
        tap(models, "2024款 豪华型");
        Activity form = follow(models);
        assertEquals(IssueFindCarActivity.class, form.getClass());
        // The car text joins the make, series and model names, and 16 is the type id of the model
        // tapped.
        assertEquals("广汽丰田 汉兰达 2024款 豪华型", text(form, R.id.carModelTv));
        assertEquals(16, form.getIntent().getIntExtra("typeId", 0));
        // All three choosers finish once the form opens.
        assertTrue(brands.isFinishing() && series.isFinishing() && models.isFinishing());
    }

    @Test
    public void f2_colourWithCustomText() {
        IssueFindCarActivity form = demandForm();
        form.findViewById(R.id.colorOutTv).performClick();
        choose(form, colours -> {
            assertTrue(visibleTexts(layOut(colours)).containsAll(List.of("红", "黑", "白", "银", "灰", "蓝", "金", "棕", "绿", "橙", "黄")));
            // findViewById returns the first view with this id, which here is the custom-entry
            // row; tapping it opens a text chooser nested in the colour one.
            colours.findViewById(R.id.brandItemLayout).performClick();
            choose(colours, custom -> {
                custom.findViewById(R.id.confirmButton).performClick();
                // An empty confirm is refused with a toast, and the entry stays open for the text
                // typed next.
                assertEquals("自定义内容不能为空！", ShadowToast.getTextOfLatestToast());
                type(custom, R.id.customEt, "珍珠白");
                custom.findViewById(R.id.confirmButton).performClick();
            });
        });
        // The custom text takes the place of a listed colour on the form.
        assertEquals("珍珠白", text(form, R.id.colorOutTv));
    }

    @Test
    public void f3_pickUpAreaWithCustomText() {
        IssueFindCarActivity form = demandForm();
        form.findViewById(R.id.carAreaRl).performClick();
        choose(form, areas -> {
            // The fixed areas are listed together with a custom entry.
            assertTrue(visibleTexts(layOut(areas)).containsAll(List.of("全国", "东区", "南区", "西区", "北区", "自定义区域")));
            areas.findViewById(R.id.brandItemLayout).performClick();
            choose(areas, custom -> {
                type(custom, R.id.customEt, "长三角");
                custom.findViewById(R.id.confirmButton).performClick();
            });
        });
        assertEquals("长三角", text(form, R.id.carAreaTv));
    }

    @Test
    public void f4_itemList() {
        IssueFindCarActivity form = demandForm();
        List<RxEntity> posted = new ArrayList<>();
        // Subscribes to the event bus to capture what the item chooser posts alongside its result.
        RxBus.getInstance().toObservable(RxEntity.class).subscribe(posted::add);
        // The click is repeated inside the wait, because a click before the form is ready starts
        // nothing.
        waitUntil(() -> {
            form.findViewById(R.id.inTimeRl).performClick();
            return shadowOf(form).peekNextStartedActivityForResult() != null;
        });
        choose(form, items -> {
            // The first entry is the list's title row, followed by the four durations.
            assertEquals("[有效时间, 3天, 7天, 15天, 30天]", visibleTexts(layOut(items)).toString());
            tap(items, "15天");
        });
        assertEquals("15天", text(form, R.id.inTimeTv));
        // The last event on the bus carries the chosen duration.
        assertEquals("15天", posted.get(posted.size() - 1).getDurationDescription());
    }

    @Test
    public void f5_orderForDeposit() {
        signIn("13800000001");
        Intent answer = firstRow(CashItemActivity.class);
        CashItemEntity order = (CashItemEntity) answer.getSerializableExtra("entity");
        // 771 is the code this chooser finishes with; firstRow stored it under "code".
        assertEquals(771, answer.getIntExtra("code", 0));
        // The row text serves as the failure message if the order number is missing from it.
        assertTrue(answer.getStringExtra("shown"), answer.getStringExtra("shown").contains(order.getOrderNumber()));
        assertTrue(order.getCarOrderId() > 0);
    }

    @Test
    public void f6_orderForChargeback() {
        signIn("13800000001");
        Intent answer = firstRow(ChargeBackItemActivity.class);
        ChargeBackEntity order = (ChargeBackEntity) answer.getSerializableExtra("entity");
        assertEquals(771, answer.getIntExtra("code", 0));
        assertTrue(answer.getStringExtra("shown"), answer.getStringExtra("shown").contains(order.getOrderNumber()));
    }

    @Test
    public void f7_dealerWithSearch() {
        signIn("13800000001");
        // The search term narrows the list so that the wanted dealer becomes the first row.
        Intent answer = firstRow(ChooseDealerActivity.class, "二号");
        ChooseDealerEntity dealer = (ChooseDealerEntity) answer.getSerializableExtra("dealer");
        assertEquals(772, answer.getIntExtra("code", 0));
        assertEquals("二号车行", dealer.getName());
        // The dealer's id is the user id behind the second seeded phone.
        assertEquals(server().db().userByPhone("13800000002").getIntValue("id"), dealer.getId().intValue());
    }

    @Test
    public void f8_vin() {
        signIn("13800000001");
        // A car of the dealer's stock that is in and named by no open stock-out apply (other tests make applies).
        List<JSONObject> applies = server().db().rows("apply");
        // Keeps the last car of dealer 1 that is not out and has no open apply; get() throws if
        // none is left.
        String free = server().db().rows("stock").stream().filter(car -> car.getIntValue("dealerId") == 1 && !car.getBooleanValue("out")
                && applies.stream().noneMatch(a -> a.getIntValue("stockId") == car.getIntValue("id") && a.getIntValue("status") == 1))
                .reduce((a, b) -> b).get().getString("vin");
        // Searching by the last four characters of the VIN puts the wanted car in the first row.
        Intent answer = firstRow(ChooseVinActivity.class, free.substring(free.length() - 4));
        ChooseVinEntity vin = (ChooseVinEntity) answer.getSerializableExtra("vin");
        assertEquals(773, answer.getIntExtra("code", 0));
        assertEquals(free, vin.getVin());
    }

    @Test
    public void f9_provinceCityWheel() {
        // The region database is put in place by the login screen's first run (with storage permission); this
        // JVM's earlier tests may have left another open.
        DbHelper.getDb(RuntimeEnvironment.getApplication(), BaseApplication.instance.getDbConfig()).getDatabase().close();
        new File(com.raltedor.utils.AppConfig.DATABASE_DIR, "car.db").delete();
        // Before the region database is in place the wheels are empty, and confirming selects nothing.
        CityWheelActivity empty = Robolectric.buildActivity(CityWheelActivity.class).setup().get();
        empty.findViewById(R.id.btn_confirm).performClick();
        // Robolectric resets toasts for each test, so null means no toast has been shown since
        // this test began.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The close and delete are repeated, so the login screen's first run below starts from no
        // file.
        DbHelper.getDb(RuntimeEnvironment.getApplication(), BaseApplication.instance.getDbConfig()).getDatabase().close();
        new File(com.raltedor.utils.AppConfig.DATABASE_DIR, "car.db").delete();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Building the login screen with storage granted puts the region database in place; the
        // screen itself is not used again.
        Robolectric.buildActivity(LoginActivity.class).setup();
        CityWheelActivity wheel = Robolectric.buildActivity(CityWheelActivity.class).setup().get();
        wheel.findViewById(R.id.btn_confirm).performClick();
        // Confirming without turning the wheels reports the first province and its first city.
        assertEquals("当前选中:北京市,北京市", ShadowToast.getTextOfLatestToast());
        ((WheelView) wheel.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) wheel.findViewById(R.id.id_city)).setCurrentItem(1);
        wheel.findViewById(R.id.btn_confirm).performClick();
        // Index 2 on the province wheel and index 1 on the city wheel pick the third province and
        // its second city.
        assertEquals("当前选中:广东省,深圳市", ShadowToast.getTextOfLatestToast());

        // A province with no cities selects none: confirming it says nothing.
        SQLiteDatabase regions = DbHelper.getDb(RuntimeEnvironment.getApplication(), BaseApplication.instance.getDbConfig()).getDatabase();
        // Adds a province with no cities as the seventh entry, so index 6 on the wheel selects it.
        regions.execSQL("INSERT INTO region (nid, pid, name) VALUES (?, 0, ?)", new Object[]{7, "西藏自治区"});
        CityWheelActivity bare = Robolectric.buildActivity(CityWheelActivity.class).setup().get();
        ((WheelView) bare.findViewById(R.id.id_province)).setCurrentItem(6);
        // Reset so that a toast from earlier in this test cannot spoil the null check.
        ShadowToast.reset();
        bare.findViewById(R.id.btn_confirm).performClick();
        // The row is removed before the assertion, so a failing check still leaves the table as it
        // was.
        regions.execSQL("DELETE FROM region WHERE nid = ?", new Object[]{7});
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
