/*
 * Hosts two tabs of contracts, unsigned and signed, with no toolbar action. onCreate sets the
 * title, builds the two-page pager in setupTabs and then links the tab strip to it.
 */
package com.zenlefen.car.acts.money;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.contract.tabs.ContractStatusOneFragment;
import com.zenlefen.car.acts.money.contract.tabs.ContractStatusZeroFragment;
import com.zenlefen.car.adapter.TabPagerAdapter;
import com.zenlefen.car.base.BaseActivity;

@ContentView(R.layout.activity_tab_list)
public class ContractActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.advance_contract);

        setupTabs();
        // Must follow setupTabs, since the tab strip is generated from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The unsigned list is added first, so it is the tab shown on entry.
        adapter.addFragment(new ContractStatusZeroFragment(), "未签署");
        adapter.addFragment(new ContractStatusOneFragment(), "已签署");
        // A limit of one keeps both fragments alive, because each tab is the other's neighbour.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }
}
