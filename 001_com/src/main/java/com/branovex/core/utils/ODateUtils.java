package com.branovex.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the Odoo server writes them ("yyyy-MM-dd HH:mm:ss", in UTC).
 */
public class ODateUtils {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Now, in UTC, in the server format. */
    public static String getUTCDate() {
        return format(new Date(), DEFAULT_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    /** The UTC date the given number of days back, in the server format. */
    public static String getDateBefore(int days) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return format(cal.getTime(), DEFAULT_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Parses a date; utc tells whether the text is in UTC or in the device's zone. Null for text
     * that is no date.
     */
    public static Date createDateObject(String date, String format, Boolean utc) {
        if (date == null) return null;
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
        parser.setTimeZone(Boolean.TRUE.equals(utc) ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        try {
            return parser.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A local date text in the given format, rewritten in UTC. */
    public static String convertToUTC(String date, String format) {
        Date value = createDateObject(date, format, false);
        return value == null ? null : format(value, format, TimeZone.getTimeZone("UTC"));
    }

    /** A date text rewritten from one format into another (same zone). */
    public static String parseDate(String date, String fromFormat, String toFormat) {
        Date value = createDateObject(date, fromFormat, false);
        return value == null ? null : format(value, toFormat, TimeZone.getDefault());
    }

    private static String format(Date date, String format, TimeZone zone) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }
}
