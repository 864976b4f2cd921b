/*
 * Hosts two tabs of advance requests, one titled "处理中" and one titled "已完成". A toolbar action
 * opens the screen for filing a new request. onCreate sets the title and the right-hand toolbar
 * text, fills the pager through setupTabs, and then links the tab strip to the pager. Tapping the
 * right-hand toolbar text records an analytics event before navigating to AdvanceActivity.
 */
package com.zenlefen.car.acts.money;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.advance.AdvanceActivity;
import com.zenlefen.car.acts.money.advance.list.AdvanceListType1Fragment;
import com.zenlefen.car.acts.money.advance.list.AdvanceListType2Fragment;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.utils.analytics.EventTracker;

@ContentView(R.layout.activity_tab_list)
public class AdvanceMoneyActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.advance_request);
        toolbar.setRightText("申请");

        setupTabs();
        // setupWithViewPager builds its tabs from the pager's adapter, so setupTabs must run first
        // to attach it.
        tabLayout.setupWithViewPager(viewPager);
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onRequestAddClick(View v) {
        // The event is recorded before navigation, so it is logged even if the next screen fails
        // to open.
        EventTracker.trackSimpleEvent(this, "advance_request_add");
        com.raltedor.utils.router.ActivityRouter.from(this)
                .to(AdvanceActivity.class)
                .start();
    }

    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AdvanceListType1Fragment(), "处理中");
        adapter.addFragment(new AdvanceListType2Fragment(), "已完成");
        // With two tabs, a limit of one keeps both fragments alive, whichever tab is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }
}
