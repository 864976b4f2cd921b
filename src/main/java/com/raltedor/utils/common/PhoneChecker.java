/*
 * Wraps one phone string and tests it against a mobile-number pattern.
 */
package com.raltedor.utils.common;

import java.util.regex.Pattern;

/**
 * Checks a phone number given at construction.
 */
public class PhoneChecker {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private final String phone;

    public PhoneChecker(String phone) {
        this.phone = phone;
    }

    /** True when the number is a mobile number. */
    public boolean isMobile() {
        // A null phone returns false; matches() needs the whole string to fit, so a country
        // prefix, spaces or dashes fail.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
