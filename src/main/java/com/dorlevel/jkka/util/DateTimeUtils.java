/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern in the default locale.
 */
package com.dorlevel.jkka.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
