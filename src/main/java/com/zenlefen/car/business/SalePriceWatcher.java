/*
 * Watches a discount-or-markup amount field entered in units of ten thousand and shows the
 * resulting sale price against a guide price given in plain units. mode chooses the direction: 0
 * subtracts the amount from the guide price, and any other value adds it. The computed sale price
 * is kept as text in result for getResult. lastText is set in beforeTextChanged for the check in
 * afterTextChanged.
 */
package com.zenlefen.car.business;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class SalePriceWatcher implements TextWatcher {
    private String guidePrice;//指导价
    private EditText priceInput;//优惠或加价金额
    private TextView label;//标签
    private TextView value;//数值
    private LinearLayout layout;
    private CharSequence lastText;
    /**
     * Stays 0, the discount direction, until setMode is called. A change takes effect only on the
     * next edit.
     */
    private int mode;
    private String result;
    SalePriceWatcher(String guidePrice, EditText priceInput, LinearLayout layout, TextView label, TextView value) {
        this.guidePrice = guidePrice;
        this.priceInput = priceInput;
        this.layout = layout;
        this.label = label;
        this.value = value;
    }

    private int getMode() {
        return mode;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String inputText = TextBinder.getText(priceInput);
        // The layout is hidden first and shown again only on the numeric path, so every other
        // branch ends with it hidden.
        layout.setVisibility(View.GONE);
        // When lastText is empty, or the text is no number yet (a lone "." or "-"), the result is
        // dropped.
        if (lastText.length() > 0 && BigDecimalUtils.isNumber(inputText)){
            TextBinder.setText(label, "");
            TextBinder.setText(value,"");
            if (!TextUtils.isEmpty(inputText)){
                layout.setVisibility(View.VISIBLE);

                double guidePriceWan = Double.parseDouble(guidePrice) / 10000.0;//指导价转换单位为万元；
                double inputPrice = Double.parseDouble(inputText);
                // A zero amount means a sale at the guide price: a guide of "250000" gives result
                // 25.0 and the text 25.0万.
                if (inputPrice == 0.0){
                    result = String.valueOf(guidePriceWan);
                    TextBinder.setText(label, "销售价：");
                    TextBinder.setText(value, guidePriceWan+"万");
                    return;
                }
                // The amount may not exceed the guide price in either mode, so with a guide of
                // 25.0 a markup of 30 is rejected too.
                if (guidePriceWan < inputPrice){
                    TextBinder.setText(value, "优惠或加价金额不超过指导价");
                    TextBinder.setText(label, "");
                    result = "";
                    return;
                }
                if (getMode() == 0){
                    TextBinder.setText(label, "销售价：");
                    // Rounding half-up to two places hides double error: 25.0 - 1.5 gives result
                    // 23.5 and the text 23.5万/下.
                    BigDecimal bgDelta = new BigDecimal(guidePriceWan - inputPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                    double delta = bgDelta.doubleValue();
                    result = String.valueOf(delta);
                    String price = delta + "万/下";
                    // Points use the entered amount, not the sale price: 1.5 * 10000 / (25.0 *
                    // 100) = 6.0点.
                    BigDecimal bgDiscount = new BigDecimal(inputPrice * 10000 / (guidePriceWan * 100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    double discount = bgDiscount.doubleValue();
                    TextBinder.setText(value, price + String.valueOf(discount) + "点");
                }else {
                    TextBinder.setText(label, "销售价：");
                    // Any mode other than 0 adds the amount instead: 1.0 on 25.0 gives 26.0万/上
                    // with 4.0点.
                    BigDecimal bgDelta = new BigDecimal(guidePriceWan + inputPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                    double delta = bgDelta.doubleValue();
                    result = String.valueOf(delta);
                    String price = delta + "万/上";
                    BigDecimal bgDiscount = new BigDecimal(inputPrice * 10000 / (guidePriceWan * 100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    double discount = bgDiscount.doubleValue();
                    TextBinder.setText(value, price + String.valueOf(discount) + "点");
                }
            }
        }else{
            // The hide repeats the one at the top of the method, so the real effect of this branch
            // is clearing result.
            layout.setVisibility(View.GONE);
            result = "";
        }
    }
    public String getResult(){
        // Returns "" until a valid amount is entered, and again after an invalid one.
        return (TextUtils.isEmpty(result))?"": result;
    }
}
