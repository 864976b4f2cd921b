/*
 * Hosts the five bottom tabs of the home screen and swaps one content area between tab pages that
 * are created only when first needed. A tab click, or a request flag read in onResume, goes
 * through selectTab, which updates the bar's selected look and calls showTab. showTab hides every
 * page already made, adds or shows the chosen one in the same transaction, records currentTab and
 * posts an RxEntity with that index on the shared bus so the pages can restyle themselves. The
 * back key needs a double press before the activity stack is finished.
 */
package com.zenlefen.car.acts.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.umeng.analytics.MobclickAgent;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.home.fragment.ClientFragment;
import com.zenlefen.car.acts.home.fragment.FindCarFragment;
import com.zenlefen.car.acts.home.fragment.HomeFragment;
import com.zenlefen.car.acts.home.fragment.MoneyFragment;
import com.zenlefen.car.acts.home.fragment.SourceFragment;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.analytics.EventTracker;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * onCreate dereferences these tab views right after super.onCreate, so it relies on the
     * injection having filled them by then; each id must exist in activity_main.
     */
    @InjectView(R.id.bottom_home)
    private LinearLayout homeTab;
    @InjectView(R.id.bottom_source)
    private LinearLayout sourceTab;
    @InjectView(R.id.bottom_find)
    private LinearLayout findTab;
    @InjectView(R.id.bottom_money)
    private LinearLayout moneyTab;
    @InjectView(R.id.bottom_client)
    private LinearLayout clientTab;
    private FragmentManager fragmentManager;
    /**
     * Each page field stays null until its tab is first shown; hideFragments and showTab use null
     * to tell a page never added from one already in the container.
     */
    private HomeFragment homeFragment;
    private SourceFragment sourceFragment;
    private FindCarFragment findFragment;
    private MoneyFragment moneyFragment;
    private ClientFragment clientFragment;
    /**
     * Index of the visible page: 0 home, 1 source, 2 find, 3 money, 4 client. It starts at 0 so
     * onCreate shows the home page, and selectTab compares against it to skip the visible tab.
     */
    private int currentTab = 0;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 puts the first press in
     * the hint branch.
     */
    private long lastBackPressTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No tab page is restored from a saved state: each is made again when its tab is chosen,
        // so none is left showing under the new home page.
        super.onCreate(null);
        // Must be set before showTab, which begins its transaction on this manager.
        fragmentManager = getSupportFragmentManager();
        // showTab never touches the bar's selected state, so the home tab is marked by hand to
        // match currentTab 0.
        homeTab.setSelected(true);
        // With homeFragment still null this creates the home page and adds it to the content area.
        showTab(currentTab);
        homeTab.setOnClickListener(this);
        sourceTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        moneyTab.setOnClickListener(this);
        clientTab.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switch to a tab that was requested from elsewhere, then clear the request
        if (AppConfig.openSourceTab) {
            selectTab(1, sourceTab);
            AppConfig.openSourceTab = false;
        } else if (AppConfig.openFindCarTab) {
            selectTab(2, findTab);
            AppConfig.openFindCarTab = false;
        } else if (AppConfig.openMoneyTab) {
            selectTab(3, moneyTab);
            AppConfig.openMoneyTab = false;
        }
    }

    /**
     * Any tabPos outside 0 to 3 falls to the default branch and shows the client page with
     * currentTab 4. Example: going from home to find for the first time hides homeFragment, adds a
     * new FindCarFragment, sets currentTab to 2 and posts RxEntity(2).
     */
    private void showTab(int tabPos) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tabPos) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                currentTab = 0;
                break;
            case 1:
                if (sourceFragment == null) {
                    sourceFragment = new SourceFragment();
                    transaction.add(R.id.content, sourceFragment);
                } else {
                    transaction.show(sourceFragment);
                }
                currentTab = 1;
                break;
            case 2:
                if (findFragment == null) {
                    findFragment = new FindCarFragment();
                    transaction.add(R.id.content, findFragment);
                } else {
                    transaction.show(findFragment);
                }
                currentTab = 2;
                break;
            case 3:
                if (moneyFragment == null) {
                    moneyFragment = new MoneyFragment();
                    transaction.add(R.id.content, moneyFragment);
                } else {
                    transaction.show(moneyFragment);
                }
                currentTab = 3;
                break;
            default:
                if (clientFragment == null) {
                    clientFragment = new ClientFragment();
                    transaction.add(R.id.content, clientFragment);
                } else {
                    transaction.show(clientFragment);
                }
                currentTab = 4;
                break;
        }
        // Tell the fragments which tab is now shown
        RxEntity entity = new RxEntity(Integer.valueOf(currentTab));
        // Posted on every switch, including the first one from onCreate; each page compares
        // getPageTab with its own index.
        com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(entity);
        // A FragmentTransaction commit is applied asynchronously, when the manager runs its
        // pending transactions.
        transaction.commit();
    }

    /**
     * Clears all five so that, once selectTab marks the new tab, exactly one is selected.
     */
    private void clearTabSelection() {
        homeTab.setSelected(false);
        sourceTab.setSelected(false);
        findTab.setSelected(false);
        moneyTab.setSelected(false);
        clientTab.setSelected(false);
    }

    /**
     * Pages not yet created are skipped; only pages already added can be hidden.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (sourceFragment != null)
            transaction.hide(sourceFragment);
        if (findFragment != null)
            transaction.hide(findFragment);
        if (moneyFragment != null)
            transaction.hide(moneyFragment);
        if (clientFragment != null)
            transaction.hide(clientFragment);
    }

    /**
     * Back needs a second press within com.raltedor.utils.AppConfig.TIMEOUT_SHORT milliseconds. The first press shows a hint and
     * records the time. The second writes false under "isLogined", lets MobclickAgent record the
     * process end, then finishes every activity on the stack. Returning true keeps the default
     * back handling from running, and the menu key is swallowed the same way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back must be pressed twice within the interval to leave the app
            if (System.currentTimeMillis() - lastBackPressTime > com.raltedor.utils.AppConfig.TIMEOUT_SHORT) {
                com.raltedor.utils.ui.ToastHelper.show(this, getString(R.string.index_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                com.raltedor.utils.prefs.PrefsUtils.putBoolean(this, "isLogined", false);
                MobclickAgent.onKillProcess(this);
                ActivityStackManager.getInstance().finishAll();
                finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Keys other than back and menu get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The analytics event is sent even when the tapped tab is already current, because the
        // check happens later in selectTab.
        switch (v.getId()) {
            case R.id.bottom_home:
                EventTracker.trackSimpleEvent(this, "home_menu");
                selectTab(0, homeTab);
                break;
            case R.id.bottom_source:
                EventTracker.trackSimpleEvent(this, "car_source_menu");
                selectTab(1, sourceTab);
                break;
            case R.id.bottom_find:
                EventTracker.trackSimpleEvent(this, "find_car_menu");
                selectTab(2, findTab);
                break;
            case R.id.bottom_money:
                EventTracker.trackSimpleEvent(this, "advance_menu");
                selectTab(3, moneyTab);
                break;
            case R.id.bottom_client:
                EventTracker.trackSimpleEvent(this, "personal_menu");
                selectTab(4, clientTab);
                break;
        }
    }

    /**
     * When pos is already current, nothing happens: no transaction is built and no bus event is
     * posted.
     */
    private void selectTab(int pos, LinearLayout tab) {
        if (currentTab != pos) {
            clearTabSelection();
            tab.setSelected(true);
            showTab(pos);
        }
    }
}
