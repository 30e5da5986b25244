package com.neusoft.gopayly.base.utils;

public class StrUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 掩码手机号码: 13812345678 -> 138****5678
     */
    public static String getMaskedMobileNo(String mobileNo) {
        return mask(mobileNo, 3, 4);
    }

    /**
     * Keeps the first head and the last tail characters and puts a star for each one between.
     * A text no longer than head + tail stays as it is.
     */
    public static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) {
            return s;
        }
        StringBuilder masked = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(s.substring(s.length() - tail)).toString();
    }
}
