/*
 * Library stand-in: date patterns.
 */
package kd.hr.hbp.common.util;

public class DatePattern {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
}
