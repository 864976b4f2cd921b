/*
 * Turns epoch milliseconds and Date values into text and parses text back to Date. Methods that
 * create their own SimpleDateFormat do so on every call, with the default locale and time zone;
 * formatMillis and formatNowWith use the formatter the caller passes. Many of the millisecond
 * formatters treat 0 as no value and return an empty string. The rest covers whole-day
 * differences, a Chinese label for the part of the day, a day-hour-minute-second breakdown, a
 * regex date-time check and a relative "time ago" label.
 */
package com.raltedor.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间处理
 */
public class DateUtils {
    /**
     * The pattern fields are public and not final, and methods join them at call time, so
     * reassigning one changes every method built on it; DATE_PATTERN + " " + TIME_PATTERN yields
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";
    public static String DOT_DATE_PATTERN = "yyyy.MM.dd";
    public static String TIME_PATTERN = "HH:mm:ss";
    public static String SHORT_TIME_PATTERN = "HH:mm";
    public static String MINUTE_SECOND_PATTERN = "mm:ss";
    public static String CHINESE_TIME_PATTERN = "HH时mm分ss秒";
    public static String CHINESE_SHORT_TIME_PATTERN = "HH时mm分";
    public static String CHINESE_MINUTE_SECOND_PATTERN = "mm分ss秒";

    /**
     * 格式化
     *
     * @param milliseconds 毫秒时间戳
     * @param format       {@linkplain SimpleDateFormat 格式}
     */
    public static String formatMillis(long milliseconds, SimpleDateFormat format) {
        // The caller's formatter is used as given, with its own locale and time zone;
        // SimpleDateFormat keeps internal state, so an instance shared across threads needs
        // outside locking.
        return format.format(new Date(milliseconds));
    }

    /**
     * 格式化日期时间
     *
     * @param milliseconds 毫秒时间戳
     */
    public static String formatDateTime(long milliseconds) {
        return formatMillis(milliseconds, new SimpleDateFormat(DATE_PATTERN + " " + TIME_PATTERN, Locale.getDefault()));
    }

    /**
     * 将一个时间戳转换成提供给java文件命名的后缀
     */
    public static String formatFileTimestamp(long timestamp) {
        // Dashes replace the spaces and colons of the display pattern, so the 19-character result
        // can go into a file name; CrashHandler names its logs with it.
        return formatMillis(timestamp, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()));
    }

    /**
     * 当前手机时间毫秒数
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 格式化当前手机日期时间
     */
    public static String formatNow() {
        // Gives the same text as formatDateTimeNow, since both join DATE_PATTERN and TIME_PATTERN
        // with a space.
        return formatDateTime(now());
    }

    /**
     * 用指定的格式，格式化当前手机时间的字符串
     */
    public static String formatNowWith(SimpleDateFormat format) {
        return formatMillis(now(), format);
    }

    /**
     * 获取当前中文的日期+时间
     *
     * @return
     */
    public static String formatChineseDateTimeNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CHINESE_DATE_PATTERN + " " + TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前日期+时间
     *
     * @return
     */
    public static String formatDateTimeNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN + " " + TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前日期+小时分钟
     *
     * @return
     */
    public static String formatDateHourMinuteNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN + " " + SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String formatDateNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前月天+时间
     *
     * @return
     */
    public static String formatMonthDayTimeNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd " + TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前月天+小时分钟
     *
     * @return
     */
    public static String formatMonthDayHourMinuteNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd " + SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前小时分钟
     *
     * @return
     */
    public static String formatTimeHourMinuteNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 格式化为日期+小时分
     *
     * @param milliseconds
     * @return
     */
    public static String formatDateHourMinute(long milliseconds) {
        // Zero is read as no value and gives an empty string, not the epoch; negative values are
        // still formatted. The same check opens the millisecond formatters below.
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN + " " + SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 格式化为日期+时间
     *
     * @param milliseconds
     * @return
     */
    public static String formatDateTimeLong(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        return new SimpleDateFormat(DATE_PATTERN + " " + TIME_PATTERN, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 格式化为日期
     *
     * @param milliseconds
     * @return
     */
    public static String formatDate(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成中文日期
     *
     * @param milliseconds
     * @return
     */
    public static String formatChineseDate(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CHINESE_DATE_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成中文日期+时间
     *
     * @param milliseconds
     * @return
     */
    public static String formatChineseDateTime(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CHINESE_DATE_PATTERN + " " + TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成中文日期+小时分钟
     *
     * @param milliseconds
     * @return
     */
    public static String formatChineseDateHourMinute(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CHINESE_DATE_PATTERN + " " + SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成点分割日期
     *
     * @param milliseconds
     * @return
     */
    public static String formatDotDate(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DOT_DATE_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成年
     *
     * @param milliseconds
     * @return
     */
    public static String formatYear(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成月日
     *
     * @param milliseconds
     * @return
     */
    public static String formatMonthDay(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成小时分钟
     *
     * @param milliseconds
     * @return
     */
    public static String formatHourMinute(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }


    /**
     * 将毫秒数格式时间
     *
     * @param milliseconds
     * @return
     */
    public static String formatTime(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成月日+时间
     *
     * @param milliseconds
     * @return
     */
    public static String formatMonthDayTime(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd " + TIME_PATTERN, Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒数格式成日期+星期
     *
     * @param milliseconds
     * @return
     */
    public static String formatDateWeekday(long milliseconds) {
        if (milliseconds == 0) {
            return "";
        }
        // EEEE prints the full weekday name, so its language follows the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DOT_DATE_PATTERN + " EEEE", Locale.getDefault());
        return simpleDateFormat.format(new Date(milliseconds));
    }

    /**
     * 时间戳转对应格式的字符串
     *
     * @param milliseconds
     * @param format       yyyy-MM-dd HH:mm:ss等格式化当前时间戳一切自己想要的时间格式
     * @return
     */
    public static String formatMillisPattern(long milliseconds, String format) {
        String formatToDateTime = null;
        try {
            // The millis are formatted, parsed back and formatted again, which gives the same text
            // as a single formatting for patterns that parse back; on a ParseException the error
            // is printed and null is returned.
            formatToDateTime = formatDatePattern(toDate(milliseconds, format), format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatToDateTime;
    }

    /**
     * 时间戳转换为Date
     *
     * @param milliseconds
     * @param format
     * @return
     * @throws ParseException
     */
    public static Date toDate(long milliseconds, String format) throws ParseException {
        // Formatting and then parsing drops every field the pattern lacks: with "yyyy-MM-dd" the
        // result is midnight of that day in the default time zone, and with "HH:mm" it is that
        // clock time on the epoch day.
        String dateText = formatDatePattern(new Date(milliseconds), format);
        return parseDate(dateText, format);
    }

    /**
     * 时间格式化
     *
     * @param date
     * @param format
     * @return
     */
    public static String formatDatePattern(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 字符串转换为Date
     *
     * @param dateStr
     * @param format
     * @return
     * @throws ParseException
     */
    public static Date parseDate(String dateStr, String format) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The parse reads from the start of the string and ignores trailing text, and it is
        // lenient by default; if the start does not match, it throws ParseException.
        return simpleDateFormat.parse(dateStr);
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param startDate
     * @param endDate
     */
    public static int daysBetween(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        long startMillis = calendar.getTimeInMillis();
        calendar.setTime(endDate);
        long endMillis = calendar.getTimeInMillis();
        // The millisecond gap is divided by 86,400,000 and truncated toward zero: 36 hours gives
        // 1, minus 36 hours gives -1, and a 23-hour daylight-saving day gives 0. The Calendar
        // steps only copy each Date's time.
        long days = (endMillis - startMillis) / (1000 * 3600 * 24);
        // Going through a string throws NumberFormatException if the day count does not fit in an
        // int.
        return Integer.parseInt(String.valueOf(days));
    }

    /**
     * 获取一天中的时间段：凌晨、早上、中午、下午、晚上
     *
     * @param date
     * @return *
     */
    public static String getDayPeriod(Date date) {
        // The hour comes from "HH" in the default time zone, 0 to 23: 0–5 gives 凌晨, 6–11 早上, 12
        // 中午, 13–18 下午 and 19–23 晚上, so every such hour matches one branch.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        int hour = Integer.parseInt(simpleDateFormat.format(date));
        if (hour < 6) {
            return "凌晨";
        } else if (hour >= 6 && hour < 12) {
            return "早上";
        } else if (hour == 12) {
            return "中午";
        } else if (hour > 12 && hour <= 18) {
            return "下午";
        } else if (hour >= 19) {
            return "晚上";
        }
        return "";
    }

    /**
     * 时间格式化
     *
     * @param second
     * @return
     */
    public static String formatDuration(int second) {
        // Each step takes whole units and keeps the remainder: 90061 seconds is 1 day (86400),
        // leaving 3661, which is 1 hour, 1 minute and 1 second, printed as "1天1时1分1秒". Negative
        // input gives negative parts.
        int day = second / (60 * 60 * 24);
        second = second - (60 * 60 * 24) * day;
        int hour = second / (60 * 60);
        second = second - (60 * 60) * hour;
        int minute = second / (60);
        second = second - (60) * minute;
        return day + "天" + hour + "时" + minute + "分" + second + "秒";
    }

    /**
     * 用正则判断是否为日期
     */
    public static boolean isDateTime(String str) {
        // Each field is range-checked on its own, not against its month, so day 31 passes in any
        // month; the year must be four digits starting with 1–9, and one whitespace character
        // separates date and time.
        String datetime = "^[1-9]\\d{3}-(?:0[1-9]|1[012])-(?:0[1-9]|[12]\\d|3[01])\\s(?:[01]\\d|2[0123]):(?:[0-4]\\d|5[0-9]):(?:[0-4]\\d|5[0-9])$";
        Pattern pattern = Pattern.compile(datetime);
        Matcher matcher = pattern.matcher(str);
        return 19 == str.length() && matcher.find();
    }

    /**
     * 几分钟前
     *
     * @param milliseconds
     * @return
     */
    public static String timeAgo(long milliseconds) {
        // The argument is an elapsed duration, not a timestamp. The bands are under a minute, an
        // hour, a day and seven days: 5,400,000 ms (90 minutes) is 5400 seconds, and 5400/60/60 =
        // 1, so the result is "1小时前".
        long seconds = milliseconds / 1000;
        String time;
        if (milliseconds < 1000 * 60) { //一分钟以内
            time = "刚刚";
        } else if (milliseconds < 1000 * 60 * 60) { //一小时以内
            time = (int) Math.floor(seconds / 60) + "分钟前";
        } else if (milliseconds < 1000 * 60 * 60 * 24) {  //一天以内
            time = (int) Math.floor(seconds / 60 / 60) + "小时前";
        } else {
            if (milliseconds < 1000 * 60 * 60 * 24 * 7) {  //一周以内
                time = (int) Math.floor(seconds / 60 / 60 / 24) + "天前";
            } else {
                // From seven days on, the moment is rebuilt as now minus the duration and shown as
                // a plain date.
                Date date = new Date(new Date().getTime() - milliseconds);
                time = formatDateOrDefault("yyyy-MM-dd", date);
            }
        }
        return time;
    }

    /**
     * 将日期 Date 格式化为字符串 DateStr, <br/>
     * 允许 format 传 null, 使用默认日期时间格式!
     *
     * @param format 格式
     * @param date   要格式化为字符串的 Date 日期对象
     * @return 格式化后的字符串
     */
    public static String formatDateOrDefault(String format, Date date) {
        if (date == null)
            return "";
        // A null or blank format falls back to DATE_PATTERN as it stands at call time.
        if (format == null || format.trim().isEmpty())
            format = DATE_PATTERN;
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

}
