/*
 * Decides whether an identity card number belongs to someone aged 14 or over by extracting its
 * birth date and asking TimeUtils for the age.
 */
package com.netease.gl.glidentify.utils;

import android.text.TextUtils;

public class IDSdkUtils {

    public static boolean isAdult(String mCardNo) {
        if (TextUtils.isEmpty(mCardNo)) {
            return false;
        }
        String birthday = null;
        if (mCardNo.length() == 15) {
            // A 15-character number gets "19" prepended to characters 6 to 11, for example
            // "800101" becomes "19800101". Other lengths leave birthday null.
            birthday = "19" + mCardNo.substring(6, 12);
        } else if (mCardNo.length() == 18) {
            birthday = mCardNo.substring(6, 14);
        }
        if (TextUtils.isEmpty(birthday)) {
            return false;
        }
        try {
            String ageStr = TimeUtils.getAge(birthday);
            // A non-numeric age string or any exception falls through to false.
            return Integer.parseInt(ageStr) >= 14;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
