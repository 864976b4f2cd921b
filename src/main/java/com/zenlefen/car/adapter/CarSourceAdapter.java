/*
 * Binds MySource rows: it loads the first of possibly several picture URLs, maps the status text
 * to a badge colour, builds a colour prefix, and shows guide and unit prices in units of 10,000
 * (万). MySourceAdapter calls this convert() first and then adds row actions, so the views set here
 * are shared with it.
 */
package com.zenlefen.car.adapter;

import android.text.TextUtils;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.zenlefen.car.R;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Rows of car sources: picture, status badge, colours, guide price and unit price.
 */
public class CarSourceAdapter extends BaseRecyclerAdapter<MySource> {


    public CarSourceAdapter(int layoutId, List<MySource> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, MySource item, int position) {

        helper.setText(R.id.carName, item.getCarName());
        helper.setText(R.id.carStatus, item.getStatusString());

        // When the picture field is a comma-separated list, only the first URL is loaded, e.g.
        // "p1,p2" loads "p1".
        if (item.getPicUrl().lastIndexOf(",") == -1) {
            // Placeholder and error both use nodata, so a picture that is still loading or fails
            // to load shows the same image.
            ImageLoader.getInstance().load(item.getPicUrl()).into(helper.getView(R.id.carPic)).placeholder(R.drawable.nodata).error(R.drawable.nodata).show();
        } else {
            String[] picUrl = item.getPicUrl().split(",");
            ImageLoader.getInstance().load(picUrl[0]).into(helper.getView(R.id.carPic)).placeholder(R.drawable.nodata).error(R.drawable.nodata).show();
        }

        int statusInt = -1;

        // Status text is mapped to a code first. Unknown text keeps -1 and leaves the badge
        // background untouched, so a recycled row keeps its previous colour.
        switch (item.getStatusString()) {

            // Cases must match getStatusString() exactly; a new status text needs a case here and
            // a colour case below, or it stays at -1.
            case "出售中":
                statusInt = 0;
                break;
            case "已下架":
                statusInt = 1;
                break;
            case "已成交":
                statusInt = 2;
                break;
            case "待审核":
                statusInt = 3;
                break;
            case "审核未通过":
                statusInt = 4;
                break;
            default:
                break;

        }

        // Off-shelf (1) and rejected (4) share the gray badge.
        switch (statusInt) {
            // Only the badge background changes here; the badge text was set above from the same
            // status string.
            case 0:
                helper.setBackgroundRes(R.id.carStatus, R.drawable.solid_orange);
                break;
            case 1:
                helper.setBackgroundRes(R.id.carStatus, R.drawable.solid_gray);
                break;
            case 2:
                helper.setBackgroundRes(R.id.carStatus, R.drawable.solid_red);
                break;
            case 3:
                helper.setBackgroundRes(R.id.carStatus, R.drawable.solid_blue);
                break;
            case 4:
                helper.setBackgroundRes(R.id.carStatus, R.drawable.solid_gray);
                break;
            default:
                break;
        }

        // Builds the colour prefix from whichever colours are set. Exterior "white" plus interior
        // "black" gives "white/black | ", and with neither it falls back to "不限色 | ".
        String colorFont;

        if (!TextUtils.isEmpty(item.getColor()) && TextUtils.isEmpty(item.getInteriorColor())) {
            colorFont = item.getColor() + " | ";
        } else if (TextUtils.isEmpty(item.getColor()) && !TextUtils.isEmpty(item.getInteriorColor())) {
            // Interior only, e.g. interior "black" with no exterior colour gives "black | ".
            colorFont = item.getInteriorColor()+ " | ";
        } else if (!TextUtils.isEmpty(item.getColor()) && !TextUtils.isEmpty(item.getInteriorColor())){
            colorFont = item.getColor() + "/" + item.getInteriorColor()+ " | ";
        } else {
            // Reached when both colours are empty or null, since TextUtils.isEmpty treats null as
            // empty.
            colorFont = "不限色 | ";
        }

        //指导价
        if (BigDecimalUtils.isNullOrZero(item.getCarTypePrice())) {
            // A null or zero guide price hides the field instead of showing 0万.
            helper.setVisible(R.id.carTalkPrice,false);
        }else {
            // Made visible explicitly, because a reused row may have hidden it for an earlier
            // source.
            helper.setVisible(R.id.carTalkPrice,true);
            // Prices are divided by 10000 to show 万 units, e.g. 235000 becomes 23.5万.
            helper.setText(R.id.carTalkPrice, "指导价：" + BigDecimalUtils.divideFormatted(item.getCarTypePrice(),new BigDecimal(10000)) + "万");

        }

        // Uses the same 10000 scaling as the guide price, but this field is never hidden.
        helper.setText(R.id.carSellPrice, "单价：" +
                BigDecimalUtils.divideFormatted(item.getPrice(),new BigDecimal(10000)) + "万");

        // The stock text follows the colour prefix, e.g. "white/black | " followed by
        // getCarInStockString().
        helper.setText(R.id.carOthers, colorFont + item.getCarInStockString());


    }
}
