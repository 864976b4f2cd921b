/*
 * Shows the dealer advance orders as two tabs, "processing" and "completed". Each tab is its own
 * fragment paged by a ViewPager, and the TabLayout is linked to that pager.
 */
package com.zenlefen.car.acts.personal.orders;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.acts.personal.orders.advance.AdvanceTypeOneFragment;
import com.zenlefen.car.acts.personal.orders.advance.AdvanceTypeTwoFragment;
import com.zenlefen.car.base.BaseActivity;

/**
 * <pre>
 *     desc   : 经销商垫资
 * </pre>
 */
@ContentView(R.layout.activity_tab_list)
public class SalesmanActivity extends BaseActivity {


    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("经销商垫资");

        setupTabs();
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * With only two pages, an offscreen limit of 1 keeps both fragments alive while switching
     * tabs. The adapter is set here before onCreate links the TabLayout, so the pager already has
     * its pages at that point.
     */
    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AdvanceTypeOneFragment(), "处理中");
        adapter.addFragment(new AdvanceTypeTwoFragment(), "已完成");

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }

}
