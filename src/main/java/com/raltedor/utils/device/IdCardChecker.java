/*
 * Validates an identity card number by length, birth date and, for 18 characters, a weighted check
 * character.
 */
package com.raltedor.utils.device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity card number: 18 characters (17 digits, a check digit or X, a valid
 * birth date and a matching ISO 7064 MOD 11-2 check) or the old 15-digit form with a valid birth
 * date.
 */
public class IdCardChecker {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private final String id;

    public IdCardChecker(String id) {
        this.id = id;
    }

    public boolean isValid() {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            // Digits 6 to 11 form yyMMdd; the 19 prefix makes the year four digits.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9Xx]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The first 17 digits are weighted and summed, and the sum modulo 11 picks the expected
        // character. Example: 134 % 11 = 2 gives X, and x also passes.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects an impossible day such as the 30th of February instead of
        // rolling it over; dates after now also fail.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
