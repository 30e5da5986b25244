package com.neusoft.gopayly.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String dateFormatYMD = "yyyy-MM-dd";

    /**
     * @return the date, or null when the text does not match the format
     */
    public static Date getDateByFormat(String text, String format) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the formatted date, or null for a null date
     */
    public static String getStringByFormat(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }
}
