/*
 * Static configuration shared across the app: server and chat endpoints that JVM system properties
 * can override, chat account naming and password, the public key used for request encryption, the
 * update query pair, and the avatar directory on external storage.
 */
package com.miritix.k12;

import android.os.Environment;

import com.miritix.k12.utils.constants.ResultsConstants;

import java.io.File;
import java.util.Locale;

/**
 * 全局常量与设置
 */
public class Globals {

    /** 接口、头像、班圈图片、轮播图的服务器地址 (系统属性 k12.server) */
    public static final String SERVER_URL = System.getProperty("k12.server", "http://203.0.113.10/");

    /** 通知、作业图片与升级文件的服务器地址 (系统属性 k12.files) */
    public static final String FILE_URL = System.getProperty("k12.files", "http://203.0.113.86/");

    /** 聊天服务器的域名、地址与端口 (系统属性 k12.chat.domain / k12.chat.host / k12.chat.port) */
    public static final String CHAT_DOMAIN = System.getProperty("k12.chat.domain", "chat.example");
    /**
     * Falls back to the chat domain when no host property is set.
     */
    public static final String CHAT_HOST = System.getProperty("k12.chat.host", CHAT_DOMAIN);
    /**
     * Integer.getInteger returns 5222 when the property is absent or not a valid integer.
     */
    public static final int CHAT_PORT = Integer.getInteger("k12.chat.port", 5222);

    /** 聊天账号的固定密码 (注册时服务器以此建号) */
    public static final String CHAT_PASSWORD = "admin";

    /** 用户Id → 聊天Id (服务器把账号存成小写) */
    public static String chatId(String id) {
        // Locale.ROOT keeps lowercasing independent of the device language; for example, "ABC12"
        // gives "abc12@" followed by the chat domain. A null id throws NullPointerException.
        return id.toLowerCase(Locale.ROOT) + "@" + CHAT_DOMAIN;
    }

    /** 服务器RSA公钥 (X.509, Base64), 用来加密每次请求的DES密钥 */
    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdCskHnaYxtuNXyOWMw46TBcLwRtHsjDbK/xbarsmQ3hDBEltSjimHXmyPHXdSiS2W8BSntoldZFfeV9yyFy5kx76EU+F6+9TpGwZDvjpEWldZJSfrKRksx5CjMDznlXg+8eOT64i2WM0zTPIplaZFR8n6OproUv9kLJSk2UfGFwIDAQAB";

    /** 查询最新版本时提交的应用标识 */
    public static final String SOFT_UPDATE_KEY = "appType";
    public static final String SOFT_UPDATE_VALUE = "k12_parent_android";

    /** 头像保存目录 */
    public static final String HEAD_SAVE_DIR = Environment.getExternalStorageDirectory() + File.separator
            + ResultsConstants.APP_FOLDER + File.separator + "head";
}
