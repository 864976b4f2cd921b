/*
 * Static string helpers: null-tolerant blank checks and length, hex encoding of byte ranges, a
 * MessageFormat wrapper, trimming of decimal zeros, random strings, masking and truncation, and
 * regex checks of email and password shape, with ID numbers handed to IdCardChecker.
 */
package com.raltedor.utils.common;

import com.raltedor.utils.device.IdCardChecker;

import java.text.MessageFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用字符串工具类
 */
public class StringUtils {

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * @param str
     * @return True if and only if {@code str} is null or holds only white space.
     */
    public static boolean isBlank(final String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 避免空指针错误
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null)
            throw new NullPointerException(message);
        return object;
    }

    /**
     * 避免空指针错误
     */
    public static int length(String string) {
        if (string == null) return 0;
        return string.length();
    }

    public static String toHex(byte[] data) {
        return toHexRange(data, 0, data.length);
    }

    public static String toHexRange(byte[] data, int start, int finish) {
        if (data == null || start < 0)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < finish; ++i) {
            // The byte is sign-extended to int before the shift, so the mask is what keeps the
            // index in 0–15: byte 0xAF becomes 0xFFFFFFAF, shifts to 0x0FFFFFFA and masks to 0xA,
            // giving 'A', and the low nibble gives 'F', so the pair is "AF".
            sb.append(HEX_DIGITS[(data[i] >>> 4) & 0xf]);
            sb.append(HEX_DIGITS[data[i] & 0xf]);
        }
        return sb.toString();
    }


    public static String format(String pattern, Object... arguments) {
        // With no arguments the pattern comes back as is, so MessageFormat's quote and brace
        // handling applies only when there is something to insert; format("{0} items", 3) gives "3
        // items".
        if (pattern == null || arguments == null || arguments.length == 0)
            return pattern;
        return MessageFormat.format(pattern, arguments);
    }

    /**
     * 去掉浮点数小数位最后的0
     */
    public static String trimTrailingZeros(String value) {
        if (value.indexOf(".") > 0) {
            // The dot must sit after index 0, so ".50" is left untouched. For "12.500" the first
            // regex strips the trailing zeros to "12.5"; for "12.000" it leaves "12." and the
            // second regex removes the lone dot, giving "12".
            value = value.replaceAll("0+?$", "");
            value = value.replaceAll("[.]$", "");
        }
        return value;
    }

    /**
     * 随机字符串
     *
     * @param sources 源字符串
     * @param length  随机字符串长度
     * @return 返回随机字符串
     */
    public static String randomChars(String sources, int length) {
        if (sources == null || length < 1)
            return null;

        Random random = new Random();
        char[] sourceChars = sources.toCharArray();
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            // Each character is drawn on its own, so repeats can occur; an empty sources string
            // makes nextInt(0) throw IllegalArgumentException.
            chars[i] = sourceChars[random.nextInt(sources.length())];
        }
        return new String(chars);
    }

    /**
     * 掩盖（脱敏）第一个字符
     *
     * @param value
     */
    public static String maskFirstChar(String value) {
        if (StringUtils.isBlank(value)) {
            return "";
        }
        // Only the first character is kept and exactly two asterisks follow, whatever the length,
        // so "abcdef" gives "a**".
        return value.charAt(0) + "**";
    }

    /**
     * 字符串超长截取
     *
     * @param value
     * @param len   截取长度
     * @return
     */
    public static String ellipsize(String value, int len) {
        if (value == null)
            return "";

        if (value.length() <= len) {
            return value;
        }

        StringBuilder sb = new StringBuilder();
        // The result is len characters plus three dots, so ellipsize("abcdef", 3) gives "abc...".
        sb.append(value.substring(0, len));
        sb.append("...");
        return sb.toString();
    }

    // 验证Email
    public static boolean isEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    // 验证身份证号码
    public static boolean isIdCard(String id) {
        return new IdCardChecker(id).isValid();
    }

    /**
     * 校验密码是否同时包含数字和字母，长度6-12位
     *
     * @param password
     * @return
     */
    public static boolean isPasswordValid(String password) {
        // The two lookaheads reject strings made only of digits or only of letters, and the class
        // allows only ASCII letters and digits, so "abc123" passes while "abcdef", "123456" and
        // "abc_123" fail.
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
    }

}
