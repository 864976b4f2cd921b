/*
 * Binds each ContractGroup as an order row that holds its own nested list of contracts. The row's
 * date comes from the first contract's add date. Each bind installs a fresh ContractItemAdapter
 * over the group's contract list, and tapping a nested row opens ContractDetailActivity with that
 * contract's id in the contractId extra.
 */
package com.zenlefen.car.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.date.DateUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.contract.ContractDetailActivity;
import com.zenlefen.car.model.ContractGroup;

import java.util.List;

public class ContractAdapter extends BaseRecyclerAdapter<ContractGroup> {


    public ContractAdapter(int layoutId, List<ContractGroup> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, ContractGroup item, int position) {
        helper.setText(R.id.order_no, item.getOrderNo());

        // A null or empty contract list sets empty date text instead of reading index 0. Otherwise
        // only the first contract's add date is shown, formatted by DateUtils.formatDate from its
        // long value.
        if (item.getContractItem() == null || item.getContractItem().size() == 0) {
            helper.setText(R.id.contractDate, "");
        } else {
            String timeStr = DateUtils.formatDate(item.getContractItem().get(0).getAddDate().longValue());
            helper.setText(R.id.contractDate, timeStr);
        }

        // A new layout manager and adapter are created on every bind, so the nested list always
        // shows the current group's contracts even when the outer row view is reused.
        RecyclerView recyclerView = helper.getItemView().findViewById(R.id.orderRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.getItemView().getContext()));
        ContractItemAdapter adapter = new ContractItemAdapter(R.layout.adapter_contract_item, item.getContractItem());
        recyclerView.setAdapter(adapter);

        // The listener uses the clicked ContractInfo it receives, not the outer position, so the
        // id it sends belongs to the nested row that was tapped.
        adapter.setOnItemClickListener((view, info, pos) -> {

            ActivityRouter.from(helper.getItemView().getContext()).to(ContractDetailActivity.class).putExtra("contractId", info.getContractId()).start();

        });

    }

}
