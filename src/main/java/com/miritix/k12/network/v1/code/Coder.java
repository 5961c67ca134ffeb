/*
 * Base64 helpers shared by the key coders, which pass keys around as Base64 text and turn them
 * back into bytes here.
 */
package com.miritix.k12.network.v1.code;

import android.util.Base64;

/**
 * 加密工具的基类: Base64 编解码
 */
public abstract class Coder {

    /** BASE64 编码 */
    public static String encryptBASE64(byte[] data) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** BASE64 解码 */
    public static byte[] decryptBASE64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
