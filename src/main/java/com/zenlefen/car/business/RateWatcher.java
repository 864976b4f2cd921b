/*
 * Turns a point figure typed into the rate input into a sale price computed from the base price,
 * shown in units of ten thousand and kept as a string for getResult. setMode chooses the
 * direction: 0 lowers the price by the points and any other value raises it. Each edit rebuilds
 * the result panel's label, value and visibility from the current text alone.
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

public class RateWatcher implements TextWatcher {

    private String basePrice, result;
    private TextView saleValue, saleLabel;
    private EditText priceInput;
    private CharSequence previousText;
    private LinearLayout resultLayout;
    /**
     * Defaults to 0, so a new watcher lowers the price until setMode says otherwise.
     */
    private int mode;

    RateWatcher(String basePrice, EditText priceInput,
                LinearLayout resultLayout,
                TextView saleLabel,
                TextView saleValue) {
        this.basePrice = basePrice;
        this.priceInput = priceInput;
        this.resultLayout = resultLayout;
        this.saleLabel = saleLabel;
        this.saleValue = saleValue;
    }

    private int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String kouDianText = TextBinder.getText(priceInput);
        resultLayout.setVisibility(View.GONE);
        // This checks the text as it was before this edit, not the current text. An edit that
        // starts from an empty field leaves the result panel hidden, as does a text that is no
        // number yet (a lone "." or "-"); both drop the result.
        if (previousText.length() > 0 && BigDecimalUtils.isNumber(kouDianText)) {
            TextBinder.setText(saleLabel, "");
            TextBinder.setText(saleValue, "");
            if (!TextUtils.isEmpty(kouDianText)) {
                resultLayout.setVisibility(View.VISIBLE);
                // basePrice is divided by 10000, so "250000" becomes 25.0; Double.parseDouble
                // throws for a null or non-numeric base price.
                double base = Double.parseDouble(basePrice)/10000d;
                double kouDian = Double.parseDouble(kouDianText);
                // Zero points return the base price unrounded, e.g. 25.0.
                if (kouDian == 0) {
                    result = String.valueOf(base);
                    TextBinder.setText(saleLabel, "销售价：");
                    TextBinder.setText(saleValue, base + "万");
                } else if (kouDian > 100) {
                    TextBinder.setText(saleValue, "优惠或上涨点数不超过100");
                    TextBinder.setText(saleLabel, "");
                    result = "";
                } else {
                    if (getMode() == 0) {
                        //优惠金额
                        TextBinder.setText(saleLabel, "销售价：");
                        // Example with base 12.3456 and 5 points: 0.95 × 12.3456 = 11.72832 rounds
                        // half-up to 11.73, and the shown reduction 0.61728 rounds to 0.62. new
                        // BigDecimal(double) keeps the double's exact binary value, so rounding
                        // works on that value.
                        double salePrice = new BigDecimal((1 - kouDian / 100) * base).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        result = String.valueOf(salePrice);
                        TextBinder.setText(saleValue, salePrice + "万/优惠" + (new BigDecimal(base * kouDian / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "万");
                    } else {
                        TextBinder.setText(saleLabel, "销售价：");
                        double salePrice = new BigDecimal((1 + kouDian / 100) * base).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        result = String.valueOf(salePrice);
                        TextBinder.setText(saleValue, salePrice + "万/加价" + (new BigDecimal(base * kouDian / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "万");
                    }
                }
            }
        } else {
            resultLayout.setVisibility(View.GONE);
            result = "";
        }
    }

    /**
     * A null result, before any edit has set one, comes back as an empty string.
     */
    public String getResult() {
        return TextUtils.isEmpty(result)?"":result;
    }

}
