/*
 * Robolectric tests of the app's base pieces as its screens use them. They cover view and click
 * binding on the main screen's source tab, typed prefs read back after the in-memory copy is
 * dropped, and the ActivityRouter builder's extras, results and flags. They also cover
 * StringAdapter's row binding and clicks, and the search-history table's save and query. The test
 * server from AppTestSupport is started once for the class, and signIn picks the account for tests
 * that open signed-in screens. Tests that start background loads wait for them before ending, so a
 * late reply can't land in the next test.
 */
package com.raltedor;

import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.visibleTexts;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.home.fragment.SourceFragment;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.search.SourceListActivity;
import com.zenlefen.car.acts.search.SourceSearchActivity;
import com.zenlefen.car.adapter.StringAdapter;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.SearchHistoryEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules the maker's framework rests on, as the app uses them: injection (view, click, raw id),
 * prefs across a restart, the launcher's extras and result, an adapter's rows and click, the orm's save and select.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /**
     * Started once for the whole class; the main, results and search screens opened below fill
     * their lists from it, and the tests wait on those lists.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void injector_viewClickAndRawId() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_source).performClick();
        // The tab's fragment is added after the click rather than during it, so the test waits for
        // the fragment and its view before looking inside.
        waitUntil(() -> sourceTab(main) != null && sourceTab(main).getView() != null);
        View tab = sourceTab(main).getView();
        // The injected toolbar got the title; the raw id 2131296714 (pinned to R.id.toolbar_rightIv) and a named id are bound.
        assertTrue(visibleTexts(tab).contains(main.getString(R.string.source_title)));
        assertEquals(2131296714, R.id.toolbar_rightIv);
        assertEquals(2131296715, R.id.notice);
        // The view found by the raw number starts the notice screen, which shows its click handler
        // was bound through that id.
        tab.findViewById(2131296714).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next assertion sees
        // only the search screen's start.
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.find).performClick();
        assertEquals(SourceSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tab's list has come back, so no answer of this test arrives in the next one.
        waitUntil(() -> ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }

    /**
     * Returns the first added SourceFragment, or null while the tab is not yet added, so callers
     * must allow for null.
     */
    private static Fragment sourceTab(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SourceFragment).findFirst().orElse(null);
    }

    @Test
    public void prefs_keepValueAcrossRestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One value goes through each typed putter, so the write and read of every type are
        // checked.
        PrefsUtils.putString(app, AppConfig.TOKEN_KEY, "t-123");
        PrefsUtils.put(app, "realNamePass", 1);
        PrefsUtils.putLong(app, "latelyPullData", 42L);
        PrefsUtils.putBoolean(app, "isLogined", true);
        // A restart: the written file is all that is left, the process's loaded copy is gone.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        // With the cache cleared, the next read loads the prefs file anew, as a new process would.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        assertEquals("t-123", PrefsUtils.getString(app, AppConfig.TOKEN_KEY));
        assertEquals(1, PrefsUtils.getInt(app, "realNamePass"));
        assertEquals(42L, PrefsUtils.getLong(app, "latelyPullData"));
        assertTrue(PrefsUtils.getBoolean(app, "isLogined"));
    }

    @Test
    public void launcher_extrasAndResult() {
        // As a form opens a chooser for a result, with extras of each kind.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder carries four extra kinds: int, String, boolean and a Serializable ArrayList.
        // forResult with requestCode 773 makes this a start for a result.
        ActivityRouter.from(form).to(Activity.class).putExtra("sourceId", 7).putExtra("carStatus", "出售中").putExtra("isOwner", true)
                .putExtra("entity", new ArrayList<>(Arrays.asList("LSVAB4180N2000001"))).forResult(true).requestCode(773).start();
        ShadowActivity.IntentForResult sent = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(773, sent.requestCode);
        assertEquals(7, sent.intent.getIntExtra("sourceId", 0));
        assertEquals("出售中", sent.intent.getStringExtra("carStatus"));
        assertTrue(sent.intent.getBooleanExtra("isOwner", false));
        // The list comes back as a Serializable and is compared by List equality, so its elements
        // and their order must match.
        assertEquals(Arrays.asList("LSVAB4180N2000001"), sent.intent.getSerializableExtra("entity"));

        // The chooser answers with its pick and closes.
        Activity chooser = Robolectric.buildActivity(Activity.class, sent.intent).setup().get();
        // There is no to() here, so the builder only sets the result, with result code 773 and the
        // vin extra, and then finishes the chooser.
        ActivityRouter.from(chooser).putExtra("vin", "LSVAB4180N2000001").finish(true).setResult(773).start();
        assertTrue(chooser.isFinishing());
        assertEquals(773, shadowOf(chooser).getResultCode());
        assertEquals("LSVAB4180N2000001", shadowOf(chooser).getResultIntent().getStringExtra("vin"));

        // From a plain context the screen opens in a new task; finish(true) closes the caller after the start.
        ActivityRouter.from(RuntimeEnvironment.getApplication()).to(Activity.class).start();
        // The flag is tested by masking, because other flags may be set alongside it.
        assertTrue((shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With a target and finish(true), the caller closes after the start.
        ActivityRouter.from(form).to(Activity.class).finish(true).start();
        assertTrue(form.isFinishing());
    }

    @Test
    public void adapter_bindsRowsAndReportsClick() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // The second argument is null; the rows come from setData below.
        StringAdapter adapter = new StringAdapter(R.layout.adapter_model_choose_item, null);
        List<Object> clicked = new ArrayList<>();
        // The listener gets the row's view, item and position. The view is ignored and the other
        // two are collected, so one click adds two entries.
        adapter.setOnItemClickListener((view, color, position) -> clicked.addAll(Arrays.asList(color, position)));
        list.setAdapter(adapter);
        adapter.setData(new ArrayList<>(Arrays.asList("黑", "白", "银")));
        screen.setContentView(list);
        // An explicit measure and layout at phone size creates the row view holders that
        // visibleTexts and findViewHolderForAdapterPosition need.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(Arrays.asList("黑", "白", "银"), visibleTexts(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 holds the second colour, so the click reports that colour and position 1.
        assertEquals(Arrays.asList("白", 1), clicked);
    }

    @Test
    public void orm_savesAndSelectsRows() {
        // The results screen saves each search to the account's history; the same words again update their row.
        signIn("13800000004");
        // The table is emptied first, so only this test's three searches count.
        SearchHistoryDao.clearTable(RuntimeEnvironment.getApplication(), SearchHistoryEntity.class);
        // The save writes this log tag, which serves as the signal that a row was stored. Counting
        // before each screen lets the wait look for exactly one more entry.
        String saved = "insert searchHistory successful >>> ";
        for (String word : Arrays.asList("X3", "途观L", "X3")) {
            int before = ShadowLog.getLogsForTag(saved).size();
            Robolectric.buildActivity(SourceListActivity.class, new Intent().putExtra("parameter", word)).setup();
            // The results screen saves the words when its list comes back.
            waitUntil(() -> ShadowLog.getLogsForTag(saved).size() > before);
        }
        List<SearchHistoryEntity> rows = SearchHistoryDao.querySearchHistory(RuntimeEnvironment.getApplication());
        // Three searches give two rows: the repeated X3 updates its row instead of adding one, and
        // the rows come back in the order shown.
        assertEquals(Arrays.asList("X3", "途观L"), rows.stream().map(SearchHistoryEntity::getSearchContent).collect(Collectors.toList()));
        SourceSearchActivity search = Robolectric.buildActivity(SourceSearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.historyRecyclerView);
        // The search screen reads the same history and shows both rows once its list loads.
        waitUntil(() -> history.getAdapter().getItemCount() == 2);
    }
}
