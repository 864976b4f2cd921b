/*
 * Binds each CheckVehicle to its order number, car name and VIN. It shows the submit date
 * formatted by DateUtils.formatDateTime, or hides the date view when that date is null.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.CheckVehicle;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

public class CheckVehicleAdapter extends BaseRecyclerAdapter<CheckVehicle> {


    public CheckVehicleAdapter(int layoutId, List<CheckVehicle> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, CheckVehicle item, int position) {
        helper.setText(R.id.check_order, item.getOrderNumber());
        helper.setText(R.id.check_car_name, item.getCarName());
        helper.setText(R.id.check_no, item.getVin());

        // Visibility is reset in both branches because rows are reused. Hiding the view for a null
        // date and showing it again otherwise keeps a hidden row from staying hidden for a dated
        // item.
        if (item.getSummitDate() == null) {
            helper.setVisible(R.id.check_date, false);
        } else {

            String dateText = DateUtils.formatDateTime(item.getSummitDate());

            helper.setVisible(R.id.check_date, true);
            helper.setText(R.id.check_date, dateText);
        }

    }
}
