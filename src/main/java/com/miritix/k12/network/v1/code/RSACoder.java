package com.miritix.k12.network.v1.code;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密: 用服务器公钥加密 DES 密钥
 */
public abstract class RSACoder extends Coder {

    /** 与服务器约定的加密方式 (Android 的 "RSA" 不带填充, 所以写全) */
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** 用 Base64 文本形式的 X.509 公钥加密 */
    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decryptBASE64(key)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS1 padding the input can be at most the key size in bytes minus 11, for example
        // 117 bytes for a 1024-bit key. A Base64 DES key fits easily.
        return cipher.doFinal(data);
    }
}
