/*
 * Computes a person's age in whole years from a compact birth date string.
 */
package com.netease.gl.glidentify.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Full years from a birthday "yyyyMMdd" to today, as text; throws for a date it cannot read.
     */
    public static String getAge(String birthday) throws Exception {
        // A new formatter is made on each call because SimpleDateFormat keeps parse state, so none
        // is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // into the next year.
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        birth.setTime(format.parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        // A birthday not yet reached this year takes one year off: a year gap of 24 with the
        // birthday a day away gives 23. MONTH is zero-based on both sides, so comparing them is
        // unaffected.
        if (nowMonth < birthMonth || nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }
}
