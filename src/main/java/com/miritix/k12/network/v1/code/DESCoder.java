/*
 * initKey makes a fresh DES key and returns it as Base64 text. encrypt decodes such text, rebuilds
 * the key through DESKeySpec, and runs DES/ECB/PKCS5Padding over the data.
 */
package com.miritix.k12.network.v1.code;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密: 每次请求生成一个密钥 (Base64 文本), 用它加密请求数据
 */
public abstract class DESCoder extends Coder {

    public static final String ALGORITHM = "DES";
    /** 与服务器约定的加密方式 */
    public static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /** 生成密钥, 返回 Base64 文本 */
    public static String initKey() throws Exception {
        // The encoded DES key is 8 bytes, which gives a 12-character Base64 string; callers must
        // keep this string to encrypt with it.
        return encryptBASE64(KeyGenerator.getInstance(ALGORITHM).generateKey().getEncoded());
    }

    /** 用 Base64 文本形式的密钥加密 */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        // DESKeySpec needs at least 8 key bytes, and a shorter decoded key makes it throw.
        Key k = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(decryptBASE64(key)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // PKCS5 padding rounds the output up to whole 8-byte blocks, so 10 input bytes give 16 and
        // 16 give 24.
        return cipher.doFinal(data);
    }
}
