/*
 * Library stand-in: date text helpers; null in, null out.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return text == null ? null : new SimpleDateFormat(pattern).parse(text);
    }
}
