/*
 * Hosts two tabs of charge-back requests, titled "处理中" and "已完成". A toolbar action opens
 * AddChargeBackActivity to file a new one. onCreate sets the title and the right-hand text, builds
 * the pager through setupTabs, and then links the tab strip. That order matters because the tabs
 * are generated from the pager's adapter.
 */
package com.zenlefen.car.acts.money;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.chargeback.AddChargeBackActivity;
import com.zenlefen.car.acts.money.chargeback.list.ChargeBackTypeOneFragment;
import com.zenlefen.car.acts.money.chargeback.list.ChargeBackTypeTwoFragment;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.base.BaseActivity;

@ContentView(R.layout.activity_tab_list)
public class ChargeBackActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.advance_chargeback);
        toolbar.setRightText("申请");

        setupTabs();
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Runs when the toolbar's right-hand text, labelled "申请" in onCreate, is tapped. Unlike the
     * advance screen, no analytics event is recorded here.
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onAddClick(View v) {
        ActivityRouter.from(this).to(AddChargeBackActivity.class).start();
    }

    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ChargeBackTypeOneFragment(), "处理中");
        adapter.addFragment(new ChargeBackTypeTwoFragment(), "已完成");
        // One page kept on each side is enough for two tabs to both stay loaded.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }
}
