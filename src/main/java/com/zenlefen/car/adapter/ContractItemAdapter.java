/*
 * Binds one ContractInfo inside a contract group row: its car name, its status text after a fixed
 * label, and its out name. The constructor is package-private, so instances are created within
 * this package, as ContractAdapter does.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ContractInfo;

import java.util.List;

public class ContractItemAdapter extends BaseRecyclerAdapter<ContractInfo> {


    ContractItemAdapter(int layoutId, List<ContractInfo> data) {
        super(layoutId, data);
    }


    @Override
    protected void convert(RecyclerViewHolder helper, ContractInfo item, int position) {

        helper.setText(R.id.advance_car_name, item.getCarName());
        helper.setText(R.id.contractState, "合同状态："+item.getStatusString());
        helper.setText(R.id.voucherName, item.getOutName());

    }
}
