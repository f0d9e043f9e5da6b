/*
 * Encrypts a string with an RSA public key given as Base64 X.509 bytes, using PKCS#1 v1.5 padding,
 * and returns the ciphertext as Base64 without line breaks.
 */
package com.galrotix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器的公钥(/common/sys/getPublicKey 返回的 Base64 X.509 公钥)加密密码。
 */
public class RSAUtil {

    /**
     * @return Base64 编码的密文；公钥不可用时返回 ""
     */
    public static String encryptByCertificate(String plain, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Any failure returns "", including a malformed key or null input; PKCS#1 padding
            // limits input to the key size minus 11 bytes, e.g. 245 bytes for a 2048-bit key, and
            // longer text also ends in "".
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
