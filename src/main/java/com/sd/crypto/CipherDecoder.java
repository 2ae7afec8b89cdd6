package com.sd.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password cipher: DES (a 64-bit block cipher) in ECB mode with PKCS5 padding over the UTF-8
 * text, written as Base64.
 */
public class CipherDecoder {
    private static final byte[] KEY = "gEnSsO17".getBytes(StandardCharsets.US_ASCII);

    public CipherDecoder() {
    }

    public String encrypt(String plainText) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String cipherText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "DES"));
        return cipher;
    }
}
