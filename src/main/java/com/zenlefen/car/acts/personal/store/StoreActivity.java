/*
 * Tab screen for outbound stock applications, with an "in progress" list and a "completed" list in
 * a ViewPager. The toolbar's right-hand "add" text opens EditStoreActivity without an orderId, so
 * the form starts in create mode.
 */
package com.zenlefen.car.acts.personal.store;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.acts.personal.store.fragment.StoreEditListFragment;
import com.zenlefen.car.acts.personal.store.fragment.StoreListFragment;
import com.zenlefen.car.base.BaseActivity;

/**
 * 客户出库
 */
@ContentView(R.layout.activity_tab_list)
public class StoreActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;

    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.client_store);
        toolbar.setRightText("添加");
        setupTabs();
        // Runs after setupTabs has set the pager adapter, so the tabs take their titles from that
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onAddClick(View v) {
        ActivityRouter.from(this).to(EditStoreActivity.class).start();
    }

    /**
     * 设置Tabs
     */
    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new StoreEditListFragment(), "处理中");
        adapter.addFragment(new StoreListFragment(), "已完成");
        // With only two pages, a limit of 1 keeps both list fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }
}
