/*
 * Binds rows of find-car listings and lets each be reused as a new request or switched between
 * listed and delisted. The status sets the label colour, the toggle text and icon, and whether the
 * toggle shows. A confirmed toggle is not carried out here: it is posted to the Handler given by
 * the owner, with what 1 for delisting and what 3 for relisting, and the demand id in the data
 * bundle.
 */
package com.zenlefen.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.status.CarDemandStatusEnum;

import java.math.BigDecimal;
import java.util.List;

public class FindCarManageAdapter extends BaseRecyclerAdapter<FindCarList> {

    /**
     * Supplied by the owner of the list; the adapter only posts messages to it.
     */
    private Handler handler;

    public FindCarManageAdapter(int layoutId, List<FindCarList> data, Handler handler) {
        super(layoutId, data);
        this.handler = handler;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, FindCarList findCarList, int position) {
        holder.setText(R.id.carName, findCarList.getCarName());
        holder.setText(R.id.carStatus, findCarList.getStatusString());
        // Status is compared through the enum's value, not the label text. SUMMITED shows a delist
        // toggle, TRADED hides the toggle, and CANCELLED shows a relist toggle; any other status
        // sets none of these views.
        if (CarDemandStatusEnum.SUMMITED.getValue().equals(findCarList.getStatus())) {
            holder.setTextColorRes(R.id.carStatus, R.color.app_orange);
            holder.setText(R.id.carDown, "下架");
            holder.setImageResource(R.id.carDownImg, R.drawable.down_car);
            holder.setVisible(R.id.carDownLL, true);
        } else if (CarDemandStatusEnum.TRADED.getValue().equals(findCarList.getStatus())) {
            holder.setTextColorRes(R.id.carStatus, R.color.app_red);
            holder.setText(R.id.carDown, "下架");
            holder.setImageResource(R.id.carDownImg, R.drawable.down_car);
            holder.setVisible(R.id.carDownLL, false);
        } else if (CarDemandStatusEnum.CANCELLED.getValue().equals(findCarList.getStatus())) {
            holder.setTextColorRes(R.id.carStatus, R.color.gray_af);
            holder.setText(R.id.carDown, "上架");
            holder.setImageResource(R.id.carDownImg, R.drawable.up_car);
            holder.setVisible(R.id.carDownLL, true);
        }
        holder.setText(R.id.carColor, "颜色：" + findCarList.getColor() + "/" + findCarList.getInteriorColor());
        //指导价
        if (BigDecimalUtils.isNullOrZero(findCarList.getPrice())) {
            holder.setVisible(R.id.guidePrice, false);
        } else {
            holder.setVisible(R.id.guidePrice, true);
            holder.setText(R.id.guidePrice, "指导价：" + BigDecimalUtils.divideFormatted(findCarList.getPrice(), new BigDecimal(10000)) + "万");
        }
        holder.setText(R.id.findPerson, "寻车人：" + findCarList.getDealerName());
        holder.setText(R.id.addDate, "发布时间：" + DateUtils.formatDateTime(findCarList.getAddDate()));
        TextView howMuch = holder.getItemView().findViewById(R.id.howMuch);
        if (findCarList.getQuoteCount() != 0) {
            howMuch.setVisibility(View.VISIBLE);
            howMuch.setText(Html.fromHtml("已有<font color='#bb0b20'>" + findCarList.getQuoteCount() + "</font>人参与报价"));
        } else {
            howMuch.setVisibility(View.GONE);
        }
        holder.setText(R.id.overTime, findCarList.getExpiryTimeDescription());
        Context context = holder.getItemView().getContext();
        // Starts IssueFindCarActivity, passing this listing's car type id as typeId and its name
        // as carName.
        holder.setOnClickListener(R.id.carSame, v -> com.raltedor.utils.router.ActivityRouter.from(context).to(IssueFindCarActivity.class).putExtra("typeId", findCarList.getCarTypeId().intValue()).putExtra("carName", findCarList.getCarName()).start());
        holder.setOnClickListener(R.id.carDown, v -> {
            // The click listener is bound even when the toggle row is hidden, so traded listings
            // are also rejected here.
            if (CarDemandStatusEnum.TRADED.getValue().equals(findCarList.getStatus()))
                return;
            showStatusConfirmDialog(context, findCarList.getId(), findCarList.getStatus());
        });
    }

    /**
     * Asks for confirmation before a status change; a CANCELLED status words the prompt as
     * relisting, any other as delisting. Nothing is sent unless the positive button is pressed.
     */
    private void showStatusConfirmDialog(Context context, Integer id, int status) {
        new MaterialDialog.Builder(context)
                .content(CarDemandStatusEnum.CANCELLED.getValue().equals(status) ? "确定上架？" : "确定下架？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START).contentColorRes(android.R.color.black).positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    // onAny fires for every button, so only POSITIVE goes on; cancel or any other
                    // action does nothing.
                    if (which == DialogAction.POSITIVE) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("demandId", id);
                        // The message code follows the status captured at bind time: a
                        // non-cancelled listing sends what 1, a cancelled one what 3, and both
                        // carry the id under demandId.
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
                .show();
    }
}
