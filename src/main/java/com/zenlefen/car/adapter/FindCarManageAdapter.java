package com.zenlefen.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltedor.a.c.a_2;
import com.raltedor.a.c.e;
import com.raltedor.dialogs.DialogAction;
import com.raltedor.dialogs.GravityEnum;
import com.raltedor.dialogs.MaterialDialog;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.status.CarDemandStatusEnum;

import java.math.BigDecimal;
import java.util.List;

/**
 * Like FindCarAdapter, but rows also carry status actions whose confirmations are posted to the
 * handler given at construction.
 */
public class FindCarManageAdapter extends a_2<FindCarList> {

    private Handler handler;

    public FindCarManageAdapter(int layoutId, List<FindCarList> data, Handler handler) {
        super(layoutId, data);
        this.handler = handler;
    }

    @Override
    protected void a(e holder, FindCarList findCarList, int position) {
        holder.a(R.id.carName, findCarList.getCarName());
        holder.a(R.id.carStatus, findCarList.getStatusString());
        // Status is matched by enum value, not by display string; a status outside these three
        // leaves color, label and carDownLL untouched.
        if (CarDemandStatusEnum.SUMMITED.getValue().equals(findCarList.getStatus())) {
            holder.e(R.id.carStatus, R.color.app_orange);
            holder.a(R.id.carDown, "下架");
            holder.a(R.id.carDownImg, R.drawable.down_car);
            holder.a(R.id.carDownLL, true);
        } else if (CarDemandStatusEnum.TRADED.getValue().equals(findCarList.getStatus())) {
            holder.e(R.id.carStatus, R.color.app_red);
            holder.a(R.id.carDown, "下架");
            holder.a(R.id.carDownImg, R.drawable.down_car);
            holder.a(R.id.carDownLL, false);
        } else if (CarDemandStatusEnum.CANCELLED.getValue().equals(findCarList.getStatus())) {
            holder.e(R.id.carStatus, R.color.gray_af);
            holder.a(R.id.carDown, "上架");
            holder.a(R.id.carDownImg, R.drawable.up_car);
            holder.a(R.id.carDownLL, true);
        }
        holder.a(R.id.carColor, "颜色：" + findCarList.getColor() + "/" + findCarList.getInteriorColor());
        //指导价
        if (BigDecimalUtils.isNullOrZero(findCarList.getPrice())) {
            holder.a(R.id.guidePrice, false);
        } else {
            holder.a(R.id.guidePrice, true);
            holder.a(R.id.guidePrice, "指导价：" + BigDecimalUtils.divideFormatted(findCarList.getPrice(), new BigDecimal(10000)) + "万");
        }
        holder.a(R.id.findPerson, "寻车人：" + findCarList.getDealerName());
        holder.a(R.id.addDate, "发布时间：" + DateUtils.formatDateTime(findCarList.getAddDate()));
        TextView howMuch = (TextView) holder.a().findViewById(R.id.howMuch);
        if (findCarList.getQuoteCount() != 0) {
            howMuch.setVisibility(View.VISIBLE);
            howMuch.setText(Html.fromHtml("已有<font color='#bb0b20'>" + findCarList.getQuoteCount() + "</font>人参与报价"));
        } else {
            howMuch.setVisibility(View.GONE);
        }
        holder.a(R.id.overTime, findCarList.getExpiryTimeDescription());
        Context context = holder.a().getContext();
        // The type id is unboxed only at click time, so a null carTypeId throws then, not during
        // binding.
        holder.a(R.id.carSame, (View.OnClickListener) v -> com.raltedor.utils.k.a.a((Object) context).a(IssueFindCarActivity.class).a("typeId", findCarList.getCarTypeId().intValue()).a("carName", findCarList.getCarName()).a());
        holder.a(R.id.carDown, (View.OnClickListener) v -> {
            // Traded demands cannot change status from the list.
            if (CarDemandStatusEnum.TRADED.getValue().equals(findCarList.getStatus()))
                return;
            showStatusConfirmDialog(context, findCarList.getId(), findCarList.getStatus());
        });
    }

    /**
     * status is an int, so a null status from the item throws when unboxed at the call site.
     * Cancelled demands are asked to relist (上架), all others to delist (下架).
     */
    private void showStatusConfirmDialog(Context context, Integer id, int status) {
        new MaterialDialog.a(context)
                .b(CarDemandStatusEnum.CANCELLED.getValue().equals(status) ? "确定上架？" : "确定下架？")
                .v(android.R.string.ok)
                .D(android.R.string.cancel)
                .b(GravityEnum.START).l(android.R.color.black).x(R.color.red)
                .B(R.color.black)
                .d((dialog, which) -> {
                    // Only the positive button posts a message: what is 3 for relisting a
                    // cancelled demand and 1 otherwise, with the id under demandId.
                    if (which == DialogAction.POSITIVE) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("demandId", id);
                        if (!CarDemandStatusEnum.CANCELLED.getValue().equals(status)) {
                            msg.what = 1;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 3;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                })
                .i();
    }
}
