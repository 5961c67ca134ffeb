/*
 * Names the keys the app stores and wraps reads and writes on one private SharedPreferences file,
 * the one named by SWIFI_PREFERENCES. Each save opens the file, edits a single key and commits
 * synchronously, so the caller's thread waits for the write. Each getter supplies a fallback: ""
 * for strings, 0 for ints, a caller default for booleans and null for sets. A key must be read
 * with the getter of the type it was saved with. SharedPreferences throws ClassCastException on a
 * mismatch, so one key should never be saved as two types.
 */
package com.miritix.k12.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesInfo {
    /** 帐号键值 */
    public static final String ACCOUNT = "lkass_account";
    /** IS_LOGIIN的键值 */
    public static final String IS_LOGIIN = "login";
    /** 是否为第二次登陆 */
    public static final String IS_LOGIIN_STATUS = "login_status";
    /** 密码键值 */
    public static final String USER_PSW = "lkass_psw";
    /** 手机号码键值 */
    public static final String PHONE_NUM = "lkass_phone_num";
    /** android本地数据 */
    public static final String SWIFI_PREFERENCES = "k12_data";
    /** 是否是引导页 */
    public static final String WIFI_GUIDE = "lkass_guide";
    /** 匹配短信验证码码键值 */
    public static final String IS_REGISTER_FLAG = "is_register_flag";
    /** 是否关联学生键值 */
    public static final String IS_RELATION_STU = "is_relation_stu";
    /** 登陆账号id */
    public static final String LOGIN_ID = "id";
    public static final String LOGIN_VALIDID = "validId";
    /** 学生id */
    public static final String STUDENT_ID = "student_id";
    /** 学生班级id */
    public static final String CLASSES_ID = "classes_id";
    /** 学校id */
    public static final String SCHOOL_ID = "school_id";
    /** 学校名称 */
    public static final String SCHOOL_NAME = "school_name";
    /** 学校号码 */
    public static final String SCHOOL_CODE = "school_code";
    /** 用户的学生信息 */
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_GRADE = "student_grade";
    public static final String STUDENT_BCLASS = "student_bclass";
    public static final String STUDENT_GENDER = "student_gender";
    public static final String STUDENT_AGE = "student_age";
    public static final String STUDENT_ADDRESS = "student_address";
    public static final String STUDENT_BIRTHDAY = "student_birthday";
    public static final String STUDENT_SNO = "student_sno";
    public static final String STUDENT_TEACHERID = "student_teacherId";

    /** 显示我的在线状态界面 */
    public static final String ONLINE_STATUS = "online_status";
    /** XMPP 密码 */
    public static final String XMPP_USER_PAW = "pwd";
    /** 签名 */
    public static final String XMPP_SIGN = "sign";
    /** 我的头像 */
    public static final String USER_HEAD_ICON = "user_head_icon";
    /** 我的userName */
    public static final String XMPP_USER_USERNAME = "username";
    public static final String ELEGANT_APPEARANCE = "elegant_appearance";
    public static final String IS_USER_MSG = "user_msg";
    /** 是否有关联中 */
    public static final String ACTIVATE = "activate";
    /** 是否接收推送消息 */
    public static final String IS_PUSHMESSAGE_RECEIVE = "is_pushmessage_receive";
    public static final String XMPP_MSG_VOICE = "msg_is_voice";
    public static final String XMPP_MSG_VIBRATE = "msg_is_vibrate";
    /** 地址 */
    public static final String LOCATION_ADDR = "location_adr_detail";
    public static final String LOCATION_MY_ADDR = "location_my";
    /** app版本更新提示 */
    public static final String IGNORE_VERSION = "ignoreVersion";
    public static final String IGNORE_VERSION_NEXTSHOW = "ignoreVersionNextShow";
    public static final String READED = "readed";
    public static final String SUGGEST = "suggest";
    public static final String RSA_KEY = "public_rsa_key";
    /** 数据字典id */
    public static final String APP_SYSTEM_DICTIONARIES = "app_system_dictionaries";
    public static final String SHOP_DB_USER_ID = "shop_user_id";


    /**
     * commit() writes before returning and reports success as a boolean, which this method drops,
     * so a failed write goes unnoticed.
     */
    public static void saveTagString(Context context, String tag, String values) {
        // MODE_PRIVATE limits the file to this app. Every method here opens the same file, so all
        // keys share one namespace.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value acts as remove, so a later getTagString for that key returns "".
        editor.putString(tag, values);
        editor.commit();
    }

    /** 获取String信息,没有则返回"" */
    public static String getTagString(Context context, String tag) {
        // Returns "" both for a missing key and for a stored empty string, so callers cannot tell
        // the two apart.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "");
    }

    public static void saveTagInt(Context context, String tag, int values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as an int, so reading this key with getTagString or getTagBoolean throws
        // ClassCastException.
        editor.putInt(tag, values);
        editor.commit();
    }

    /** 获取int信息没有则返回0 */
    public static int getTagInt(Context context, String tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key gives 0, which is the same result as a stored 0.
        return sharedPreferences.getInt(tag, 0);
    }

    public static void saveTagBoolean(Context context, String tag, boolean values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, values);
        editor.commit();
    }

    /** 获取boolean信息没有则返回默认值 */
    public static boolean getTagBoolean(Context context, String tag, boolean defaultBoolean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        // Unlike the other getters, the fallback comes from the caller. For example,
        // getTagBoolean(ctx, key, true) returns true until false is saved.
        return sharedPreferences.getBoolean(tag, defaultBoolean);
    }

    /** 保存设置Set数据信息 */
    public static void setTagSet(Context context, String tag, Set<String> values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The set passed in is stored as given. A set obtained from getTagSet must be copied
        // before being changed and saved again, or the change may not be written.
        editor.putStringSet(tag, values);
        editor.commit();
    }

    /** 获取Set数据信息没有则返回NULL */
    public static Set<String> getTagSet(Context context, String tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null when the key is absent, so callers must check for null before iterating.
        return sharedPreferences.getStringSet(tag, null);

    }

    public static void removeData(Context context, String tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SWIFI_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a missing key does nothing. Afterwards each getter returns its fallback for
        // that key.
        editor.remove(tag);
        editor.commit();
    }
}
