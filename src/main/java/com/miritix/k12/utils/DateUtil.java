/*
 * Date helpers built on SimpleDateFormat: parse and format with a given pattern, and turn a posted
 * time into a relative label.
 */
package com.miritix.k12.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    public static Date parseTime(String text, String pattern) throws ParseException {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Text
        // that does not match throws ParseException.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 朋友圈发布时间: 刚刚、x分钟前、x小时前、x天前, 一个月以上为日期
     * @param createDate yyyy-MM-dd HH:mm(:ss)
     */
    public static String setCircleTime(String createDate) {
        Date date;
        try {
            // parse stops after the minutes, so text with trailing seconds is also accepted; text
            // that cannot be parsed is returned unchanged.
            date = parseTime(createDate, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            return createDate;
        }
        // Whole minutes since posting, truncated. A future time gives a negative count, which
        // falls into 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Hours are truncated, so 150 minutes gives 2小时前. At 30 days or more, only the date is
            // shown.
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return formatTime(date, "yyyy-MM-dd");
    }
}
