/*
 * Watches a direct-quote price field entered in units of ten thousand and compares it with a guide
 * price given in plain units. The result is shown as a discount or markup with its points, a flat
 * sale, or an over-limit warning. afterTextChanged and setPrice both feed calculate, which updates
 * the discount views and the result string that getResult hands to callers. lastText is set in
 * beforeTextChanged and read in afterTextChanged, so the watcher relies on the TextWatcher call
 * order.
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

public class DirectPriceWatcher implements TextWatcher {
    private String guidePrice;
    private EditText priceInput;
    private LinearLayout discountLayout;
    private TextView discountLabel;
    private TextView discountValue;
    private String result;
    private CharSequence lastText;
    DirectPriceWatcher(String guidePrice, EditText priceInput, LinearLayout discountLayout, TextView discountLabel, TextView discountValue){
        this.guidePrice = guidePrice;
        this.priceInput = priceInput;
        this.discountLayout = discountLayout;
        this.discountLabel = discountLabel;
        this.discountValue = discountValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The reference is kept only for the length check in afterTextChanged.
        lastText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = TextBinder.getText(priceInput);
        // An empty lastText, or a text that is no number yet (a lone "." or "-"), hides the layout
        // and drops the result.
        if (lastText.length() > 0 && BigDecimalUtils.isNumber(text)){
            if (!TextUtils.isEmpty(text)){
              calculate(text);
            }

        }else{
            discountLayout.setVisibility(View.GONE);
            result = "";
        }
    }

    private void calculate(String text) {
        // Example: a guide price of "250000" becomes 25.0, matching the unit of the input.
        double guidePriceWan = Double.parseDouble(guidePrice) / 10000.0;//指导价转换单位为万元；
        // Both text and guidePrice must parse as doubles, or NumberFormatException is thrown;
        // afterTextChanged passes only numbers.
        double inputPrice = Double.parseDouble(text);
        BigDecimal bgGuidePrice = new BigDecimal(guidePrice);
        // A zero guide price keeps the input as the result but leaves the discount layout
        // untouched. This also avoids dividing by zero in the points formulas below.
        if (BigDecimalUtils.isNullOrZero(bgGuidePrice)){
            result = String.valueOf(inputPrice);
            return;
        }else{
            discountLayout.setVisibility(View.VISIBLE);
            //判断直接报价不超过指导价两倍
            if (guidePriceWan*2 < inputPrice){
                TextBinder.setText(discountValue,"直接报价不超过指导价2倍");
                TextBinder.setText(discountLabel,"");
                result = "";
                return;
            }
            result = String.valueOf(inputPrice);
            // new BigDecimal(double) keeps the binary error of the subtraction. Rounding half-up
            // to two places is what makes 25.0 - 23.5 show as 1.5.
            BigDecimal bgDelta = new BigDecimal(guidePriceWan - inputPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
            double delta = bgDelta.doubleValue();
            if (delta > 0){
                TextBinder.setText(discountLabel, "优惠：");
                String price = delta+ "万/下";
                // Points are the difference over the guide price times 100: 1.5 * 10000 / (25.0 *
                // 100) = 6.0, shown as 1.5万/下6.0点.
                BigDecimal bgDiscount = new BigDecimal(delta * 10000 / (guidePriceWan * 100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                double discount = bgDiscount.doubleValue();
                TextBinder.setText(discountValue, price + String.valueOf(discount) + "点");
            }else if (delta == 0){
                TextBinder.setText(discountValue, "平价销售");
                TextBinder.setText(discountLabel, "");
            }else{
                TextBinder.setText(discountLabel, "加价：");

                // A markup uses the same formula on the absolute difference: input 26.0 against
                // 25.0 gives 1.0万/上4.0点.
                double absDelta = Math.abs(delta);
                String price = absDelta + "万/上";
                BigDecimal bgDiscount = new BigDecimal(absDelta * 10000 / (guidePriceWan * 100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                double discount = bgDiscount.doubleValue();
                TextBinder.setText(discountValue, price + String.valueOf(discount) + "点");
            }
        }
    }

    public void setPrice(String price){
        // If this watcher is attached to priceInput, setText already triggers afterTextChanged, so
        // calculate runs a second time with the same text. price must parse as a number, or
        // calculate throws.
        priceInput.setText(price);
        calculate(price);
    }
    public String getResult(){
        // Null and empty both come back as "", so callers need to test only for the empty string.
        return (TextUtils.isEmpty(result))?"": result;
    }
}
