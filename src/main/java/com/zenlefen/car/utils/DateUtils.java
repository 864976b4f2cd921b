/*
 * Guards only against null and leaves the text format to the framework's DateUtils.formatDateTime.
 */
package com.zenlefen.car.utils;

/**
 * Date texts of the app's screens; a null time gives an empty text.
 */
public class DateUtils {

    public static String formatDateTime(Long millis) {
        if (millis == null) {
            return "";
        }
        return com.raltedor.utils.date.DateUtils.formatDateTime(millis);
    }
}
