/*
 * Fills one find-car listing row from a FindCarList: name, a status label coloured by its text,
 * exterior and interior colour, guide price in units of ten thousand, poster, publish time, quote
 * count and expiry description. Optional parts are shown or hidden on every bind, so a reused row
 * does not keep an earlier item's price or quote line.
 */
package com.zenlefen.car.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;

import java.math.BigDecimal;
import java.util.List;

public class FindCarAdapter extends BaseRecyclerAdapter<FindCarList> {

    public FindCarAdapter(int layoutId, List<FindCarList> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, FindCarList findCarList, int position) {
        holder.setText(R.id.carName, findCarList.getCarName());
        holder.setText(R.id.carStatus, findCarList.getStatusString());
        // The colour is picked by matching the shown status label text exactly; a label other than
        // these three sets no colour.
        switch (findCarList.getStatusString()) {
            case "寻车中":
                holder.setTextColorRes(R.id.carStatus, R.color.app_orange);
                break;
            case "已成交":
                holder.setTextColorRes(R.id.carStatus, R.color.app_red);
                break;
            case "已下架":
                holder.setTextColorRes(R.id.carStatus, R.color.gray_af);
                break;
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
        // The count sits inside a font tag so Html.fromHtml renders it in its own colour within
        // the sentence.
        if (findCarList.getQuoteCount() != 0) {
            howMuch.setVisibility(View.VISIBLE);
            howMuch.setText(Html.fromHtml("已有<font color='#bb0b20'>" + findCarList.getQuoteCount() + "</font>人参与报价"));
        } else {
            howMuch.setVisibility(View.GONE);
        }
        holder.setText(R.id.overTime, findCarList.getExpiryTimeDescription());
    }
}
