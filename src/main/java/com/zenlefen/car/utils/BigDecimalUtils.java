/*
 * Null-tolerant helpers: the arithmetic methods check their operands first, and the formatted
 * variants turn a null result into empty text, so screens can show partial input without errors.
 */
package com.zenlefen.car.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic of the price screens. Prices are stored in yuan and shown or typed in 万 (10000
 * yuan). The arithmetic methods give null when an operand is null or a divisor is zero.
 */
public class BigDecimalUtils {

    /**
     * A fixed scale keeps quotients such as 1 / 3 from throwing for a non-terminating expansion;
     * they become 0.333333 instead.
     */
    private static final int DIVIDE_SCALE = 6;

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** Whether the typed text reads as a number; a lone "." or "-" does not. */
    public static boolean isNumber(String text) {
        try {
            // BigDecimal's parser also accepts exponent forms such as "1e5".
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return null;
        }
        return a.multiply(b);
    }

    public static BigDecimal divide(BigDecimal a, BigDecimal b) {
        if (a == null || isNullOrZero(b)) {
            return null;
        }
        return a.divide(b, DIVIDE_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * a / b to at most two decimals, without trailing zeros: 256800 / 10000 gives "25.68", 235000 /
     * 10000 gives "23.5". Empty when there is no result.
     */
    public static String divideFormatted(BigDecimal a, BigDecimal b) {
        BigDecimal result = divide(a, b);
        if (result == null) {
            return "";
        }
        // Rounds twice, first to six decimals in divide, then to two: 256850 / 10000 gives
        // 25.685000, then 25.69.
        return plain(result.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * a * b as a plain number text (no exponent, no trailing zeros): 12.5 * 10000 gives "125000".
     */
    public static String multiplyFormatted(BigDecimal a, BigDecimal b) {
        BigDecimal result = multiply(a, b);
        if (result == null) {
            return "";
        }
        return plain(result);
    }

    /**
     * The value with two decimals, e.g. 98.5 gives "98.50".
     */
    public static String formatMoney(BigDecimal value) {
        // Unlike the other methods there is no null check here, so value must not be null.
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(BigDecimal value) {
        // Zero is answered directly, so 0.00 gives "0" without depending on how stripTrailingZeros
        // treats a zero.
        if (value.signum() == 0) {
            return "0";
        }
        // toPlainString avoids exponent output such as "1.25E+5" after the zeros are stripped.
        return value.stripTrailingZeros().toPlainString();
    }
}
