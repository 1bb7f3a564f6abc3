/*
 * Checks NativeAESProvider against the JDK's AES/CTR/NoPadding cipher using the same 16-byte key
 * and IV. It then decrypts by encrypting the cipher text again, since CTR applies the same key
 * stream both ways.
 */
package com.apps.airplay.aes;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class NativeAESProviderTest {
    @Test
    public void encryptsWithAesCtrAndDecryptsBack() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // The text is exactly 37 bytes, which the 20 + 17 split below depends on.
        byte[] plain = "an AirPlay stream of 37 bytes, or so.".getBytes(StandardCharsets.US_ASCII);
        NativeAESProvider aes = new NativeAESProvider();

        aes.setAesCtrKey(key, iv);
        byte[] cipherText = aes.aesCtrEncrypt(plain, plain.length);
        Cipher jce = Cipher.getInstance("AES/CTR/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jce.doFinal(plain), cipherText);

        // the key stream goes on across calls, block boundaries included
        aes.setAesCtrKey(key, iv);
        // 20 bytes end 4 bytes into the second 16-byte block, so the next call must continue at
        // byte 4 of that block's key stream rather than starting a fresh block.
        byte[] head = aes.aesCtrEncrypt(cipherText, 20);
        byte[] tail = aes.aesCtrEncrypt(java.util.Arrays.copyOfRange(cipherText, 20, 37), 17);
        byte[] back = new byte[37];
        System.arraycopy(head, 0, back, 0, 20);
        System.arraycopy(tail, 0, back, 20, 17);
        assertArrayEquals(plain, back);
    }
}
