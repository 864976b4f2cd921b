/*
 * Runs a three-tab price entry: a direct price, a sale price adjusted by an amount, and a sale
 * price adjusted by points, each with its own input, result panel and TextWatcher working from the
 * guide price. Tab clicks show one input panel, restyle the tabs and store the chosen tab in mode.
 * Option clicks store priceMode, switch the matching watcher's mode and clear its input. getPrice
 * then returns the result of the watcher that belongs to the current tab, so callers read the
 * price only through this class.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlefen.car.R;
import com.zenlefen.car.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class PricePanel {

    private Context context;
    /**
     * Tabs select the panel; the first two options pick the direction within the discount tab and
     * the last two within the rate tab.
     */
    private TextView
            directTab,//直接报价
            discountTab,//销售价+点数
            rateTab,//折点

            discountOption,//优惠
            surchargeOption,//加价
            rateDownOption,//行情点（降）
            rateUpOption;//行情点（涨）

    private EditText directInput, discountInput, rateInput;

    private DirectPriceWatcher directWatcher;//直接报价监听
    private SalePriceWatcher discountWatcher;//销售价+点数监听
    private RateWatcher rateWatcher;//折点监听

    private LinearLayout
            directPanel,//直接报价布局
            discountPanel,//销售价+点数布局
            ratePanel;//折点布局

    /**
     * Both start at 1. priceMode is one field for the options of both tabs, so it records only the
     * option picked last on either tab, and the tab handlers read it to choose their hints.
     */
    private int
            mode = 1,//switchTab，页面控制:1-直接报价，2-销售价+点数，3-折点
            priceMode = 1;//操作模式:1-销售价+点数中优惠，2-销售价+点数中加价,3-折点中行情点降，4-折点中行情点涨

    public PricePanel(Context context,
                      TextView directTab, TextView discountTab, TextView rateTab,
                      EditText directInput, EditText discountInput, EditText rateInput,
                      TextView discountOption, TextView surchargeOption, TextView rateDownOption, TextView rateUpOption,
                      LinearLayout directPanel, LinearLayout discountPanel, LinearLayout ratePanel,
                      LinearLayout directResult, LinearLayout discountResult, LinearLayout rateResult,
                      TextView directValue, TextView directLabel, TextView discountValue, TextView discountLabel, TextView rateValue, TextView rateLabel,
                      String guidePrice) {

        this.context = context;
        this.directTab = directTab;
        this.discountTab = discountTab;
        this.rateTab = rateTab;
        this.directInput = directInput;
        this.discountInput = discountInput;
        this.rateInput = rateInput;

        this.discountOption = discountOption;
        this.surchargeOption = surchargeOption;
        this.rateDownOption = rateDownOption;
        this.rateUpOption = rateUpOption;

        this.directPanel = directPanel;
        this.discountPanel = discountPanel;
        this.ratePanel = ratePanel;

        // The click handlers read discountWatcher and rateWatcher only when clicked, so they can
        // be bound before those fields are filled below.
        bindTabs(guidePrice);

        // Each tab's result layout, label and value views go to its own watcher, which shows the
        // computed result; getPrice later asks these same watcher objects.
        directWatcher = new DirectPriceWatcher(guidePrice, directInput, directResult, directLabel, directValue);//直接报价监听
        directInput.addTextChangedListener(directWatcher);

        discountWatcher = new SalePriceWatcher(guidePrice, discountInput, discountResult, discountLabel, discountValue);//销售价+点数监听
        discountInput.addTextChangedListener(discountWatcher);

        // The label and value arguments are in this order: rateLabel becomes the watcher's
        // label and rateValue its value.
        rateWatcher = new RateWatcher(guidePrice, rateInput, rateResult, rateLabel, rateValue);//折点监听
        rateInput.addTextChangedListener(rateWatcher);

    }

    private void bindTabs(final String guidePrice) {

        directTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接报价
                mode = 1;

                directPanel.setVisibility(View.VISIBLE);
                discountPanel.setVisibility(View.GONE);
                ratePanel.setVisibility(View.GONE);

                directTab.setTextColor(context.getResources().getColor(R.color.app_orange));
                discountTab.setTextColor(context.getResources().getColor(R.color.gray_af));
                rateTab.setTextColor(context.getResources().getColor(R.color.gray_af));

                directTab.setBackgroundResource(R.color.white);
                discountTab.setBackgroundResource(R.color.pop_bg);
                rateTab.setBackgroundResource(R.color.pop_bg);

                // The direct tab has no guide-price check and always resets its hint; any typed
                // text stays.
                directInput.setHint("请输入直接报价");
            }
        });

        discountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // new BigDecimal throws for a null or non-numeric guide price. When
                // BigDecimalUtils judges it null or zero the click is ignored: panels, styling and
                // mode stay as they were, so getPrice keeps reading the tab shown before.
                if (BigDecimalUtils.isNullOrZero(new BigDecimal(guidePrice))) {
                    return;
                }

                //销售价+点数(优惠/加价)
                mode = 2;

                directPanel.setVisibility(View.GONE);
                discountPanel.setVisibility(View.VISIBLE);
                ratePanel.setVisibility(View.GONE);

                directTab.setTextColor(context.getResources().getColor(R.color.gray_af));
                discountTab.setTextColor(context.getResources().getColor(R.color.app_orange));
                rateTab.setTextColor(context.getResources().getColor(R.color.gray_af));

                directTab.setBackgroundResource(R.color.pop_bg);
                discountTab.setBackgroundResource(R.color.white);
                rateTab.setBackgroundResource(R.color.pop_bg);

                // Because priceMode is shared, after a rate option was picked last it holds 3 or
                // 4, neither branch runs, and the discount hint stays as it was.
                if (priceMode == 1) {
                    discountInput.setHint("请输入优惠金额");
                } else if (priceMode == 2) {
                    discountInput.setHint("请输入加价金额");
                }
            }
        });

        rateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (BigDecimalUtils.isNullOrZero(new BigDecimal(guidePrice))) {
                    return;
                }

                //折点(上涨/优惠)
                mode = 3;

                directPanel.setVisibility(View.GONE);
                discountPanel.setVisibility(View.GONE);
                ratePanel.setVisibility(View.VISIBLE);

                directTab.setTextColor(context.getResources().getColor(R.color.gray_af));
                discountTab.setTextColor(context.getResources().getColor(R.color.gray_af));
                rateTab.setTextColor(context.getResources().getColor(R.color.app_orange));

                directTab.setBackgroundResource(R.color.pop_bg);
                discountTab.setBackgroundResource(R.color.pop_bg);
                rateTab.setBackgroundResource(R.color.white);

                // Likewise the rate hint is set only when the last option picked was a rate
                // option.
                if (priceMode == 3) {
                    rateInput.setHint("请输入优惠点数");
                } else if (priceMode == 4) {
                    rateInput.setHint("请输入上涨点数");
                }
            }
        });

        discountOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                priceMode = 1;

                discountOption.setBackgroundResource(R.drawable.stroke_orange_bg);
                discountOption.setTextColor(context.getResources().getColor(R.color.white));

                surchargeOption.setBackgroundResource(R.drawable.stroke_price_gray);
                surchargeOption.setTextColor(context.getResources().getColor(R.color.gray_af));

                //点击的时候需要将输入框置为空
                discountInput.setHint("请输入优惠金额");

                // The mode is switched before the input is cleared, so the afterTextChanged call
                // that setText("") fires already sees the new direction.
                discountWatcher.setMode(0);

                discountInput.setText("");
            }
        });

        surchargeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                priceMode = 2;

                discountOption.setTextColor(context.getResources().getColor(R.color.gray_af));
                discountOption.setBackgroundResource(R.drawable.stroke_price_gray);

                surchargeOption.setBackgroundResource(R.drawable.stroke_orange_bg);
                surchargeOption.setTextColor(context.getResources().getColor(R.color.white));

                //点击的时候需要将输入框置为空
                discountInput.setHint("请输入加价金额");

                // The surcharge option maps to watcher mode 1, the discount option to 0.
                discountWatcher.setMode(1);

                discountInput.setText("");
            }
        });

        rateDownOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                priceMode = 3;

                rateDownOption.setBackgroundResource(R.drawable.stroke_orange_bg);
                rateDownOption.setTextColor(context.getResources().getColor(R.color.white));

                rateUpOption.setBackgroundResource(R.drawable.stroke_price_gray);
                rateUpOption.setTextColor(context.getResources().getColor(R.color.gray_af));

                //点击的时候需要将输入框置为空
                rateInput.setHint("请输入优惠点数");

                // Mode 0 makes RateWatcher subtract the points, so 8 points on a base of 25.0
                // gives 23.0.
                rateWatcher.setMode(0);

                rateInput.setText("");
            }
        });

        rateUpOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                priceMode = 4;

                rateDownOption.setTextColor(context.getResources().getColor(R.color.gray_af));
                rateDownOption.setBackgroundResource(R.drawable.stroke_price_gray);

                rateUpOption.setBackgroundResource(R.drawable.stroke_orange_bg);
                rateUpOption.setTextColor(context.getResources().getColor(R.color.white));

                //点击的时候需要将输入框置为空
                rateInput.setHint("请输入上涨点数");

                // Any non-zero mode makes RateWatcher add the points, so 8 points on 25.0 gives
                // 27.0.
                rateWatcher.setMode(1);

                rateInput.setText("");
            }
        });

    }

    /**
     * Only the direct watcher receives the price; the discount and rate watchers are not touched.
     */
    public void setPrice(String price) {
        directWatcher.setPrice(price);
    }

    public String getPrice() {
        // Example: after the rate tab was clicked, mode is 3 and the rate watcher's result is
        // returned, whichever input was typed in last.
        switch (mode) {
            case 1:
                return directWatcher.getResult();
            case 2:
                return discountWatcher.getResult();
            case 3:
                return rateWatcher.getResult();
            // Not reached from this class, since mode is only ever set to 1, 2 or 3.
            default:
                return null;
        }
    }

}
