/*
 * Hosts three tabs of cash deposits, titled "未通过", "待确认" and "已确认", each backed by its own
 * fragment. A toolbar action opens AddCashActivity to add a deposit. onCreate sets the title and
 * the right-hand text, fills the pager through setupTabs, and only then links the tab strip,
 * because the tabs are built from the pager's adapter.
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
import com.zenlefen.car.acts.money.cash.AddCashActivity;
import com.zenlefen.car.acts.money.cash.deposit.ConfirmedFragment;
import com.zenlefen.car.acts.money.cash.deposit.PendingFragment;
import com.zenlefen.car.acts.money.cash.deposit.RejectedFragment;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.base.BaseActivity;

@ContentView(R.layout.activity_tab_list)
public class CashDepositActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.advance_cash);
        toolbar.setRightText("添加");

        setupTabs();
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Bound by annotation to the toolbar's right-hand text view, which onCreate labels "添加".
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onAddClick(View v) {
        ActivityRouter.from(this).to(AddCashActivity.class).start();
    }

    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Fragments are added in tab order, so the rejected list is the first tab shown.
        adapter.addFragment(new RejectedFragment(), "未通过");
        adapter.addFragment(new PendingFragment(), "待确认");
        adapter.addFragment(new ConfirmedFragment(), "已确认");
        // A limit of two keeps every one of the three fragments alive from any tab. From the first
        // tab, for example, pages two and three both stay loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
}
