/*
 * Encrypts a string with AES in CBC mode under a key taken from a passphrase alone, packing a
 * fresh random IV in front of the ciphertext so that decrypt needs only the passphrase and the
 * Base64 text. encrypt and decrypt share cipher, which hashes the passphrase again on each call.
 */
package com.melrotra.dp.xsb.commons.encryption;

import com.melrotra.dp.xsb.commons.encryption.exception.AESDecryptionException;
import com.melrotra.dp.xsb.commons.encryption.exception.AESEncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a string with a passphrase only. The key is the first 16 bytes of the
 * passphrase's SHA-256; the result is Base64 of a random IV followed by the ciphertext.
 */
public final class AESSimple {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_BYTES = 16;
    private static final SecureRandom random = new SecureRandom();

    private AESSimple() {
    }

    public static String encrypt(String passphrase, String plain) {
        try {
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, passphrase, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf returns a buffer that already starts with the IV, and arraycopy fills the
            // rest. For "hello" (5 bytes), padding makes 16 cipher bytes, so 32 bytes in all and
            // 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_BYTES + enc.length);
            System.arraycopy(enc, 0, out, IV_BYTES, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AESEncryptionException();
        }
    }

    public static String decrypt(String passphrase, String encrypted) {
        try {
            byte[] in = Base64.getDecoder().decode(encrypted);
            // The first 16 bytes are the IV and the rest is the ciphertext. Input shorter than 16
            // bytes makes doFinal fail, and a padding failure raises GeneralSecurityException;
            // both are reported as AESDecryptionException.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, passphrase, Arrays.copyOf(in, IV_BYTES));
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AESDecryptionException();
        }
    }

    private static Cipher cipher(int mode, String passphrase, byte[] iv) throws GeneralSecurityException {
        // The 32-byte SHA-256 digest of the UTF-8 passphrase is cut to its first 16 bytes, giving
        // an AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
