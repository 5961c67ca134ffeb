/*
 * Checks a mainland mobile number against a pattern, shows a toast when the check fails, and
 * returns whether it passed.
 */
package com.miritix.k12.utils;

import android.content.Context;

import com.miritix.k12.custom.ToastView;

/**
 * 手机号码校验
 */
public class PhoneNumberUtil {

    /**
     * 大陆手机号码: 1 开头, 第二位 3-9, 共 11 位数字; 不符合时提示
     */
    public static boolean verifyPhoneNum(String phone, Context context) {
        // null counts as invalid, and matches must cover the whole string, so "13812345678 " with
        // a trailing space fails.
        boolean ok = phone != null && phone.matches("1[3-9]\\d{9}");
        if (!ok) {
            ToastView.makeText(context, "请输入正确的手机号码");
        }
        return ok;
    }
}
