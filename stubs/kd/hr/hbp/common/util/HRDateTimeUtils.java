/*
 * Library stand-in: today's date and date text helpers.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {

    /** 当前日期（零点） */
    public static Date getNowDate() {
        try {
            return parseDate(format(new Date(), DatePattern.YYYY_MM_DD));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(DatePattern.YYYY_MM_DD).parse(text);
    }
}
