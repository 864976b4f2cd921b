/*
 * Formats a numeric string as money with thousands grouping and two decimals, e.g. "1234.5"
 * becomes "1,234.50"; null or unparsable input gives "0.00".
 */
package com.zenlefen.car.utils;

import java.text.DecimalFormat;

public class PriceFormatter {
    public static String formatMoney(String money){
        DecimalFormat df = new DecimalFormat("###,##0.00");
        double dMoney = 0;
        try {
            dMoney = Double.parseDouble(money);
        } catch (Exception e) {}
        return df.format(dMoney);
    }
}
