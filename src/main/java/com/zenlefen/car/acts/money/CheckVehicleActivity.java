/*
 * Hosts three tabs of vehicle-check records, titled "待确认", "未通过" and "已确认", each a separate
 * fragment. There is no toolbar action. onCreate sets the title, builds the pager and then links
 * the tab strip.
 */
package com.zenlefen.car.acts.money;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.check.list.CheckVehicleStatusOneFragment;
import com.zenlefen.car.acts.money.check.list.CheckVehicleStatusThreeFragment;
import com.zenlefen.car.acts.money.check.list.CheckVehicleStatusTwoFragment;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.base.BaseActivity;

@ContentView(R.layout.activity_tab_list)
public class CheckVehicleActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.advance_check);

        setupTabs();
        // Runs after setupTabs, because the tab strip reads its pages from the adapter that
        // setupTabs installs.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The tab order here is pending, rejected, confirmed, which differs from the deposit
        // screen's rejected-first order.
        adapter.addFragment(new CheckVehicleStatusOneFragment(), "待确认");
        adapter.addFragment(new CheckVehicleStatusTwoFragment(), "未通过");
        adapter.addFragment(new CheckVehicleStatusThreeFragment(), "已确认");
        // With three tabs, a limit of two keeps all fragments loaded. From the middle tab one side
        // would be enough, but from either end both other pages are needed.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
}
