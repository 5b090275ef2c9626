/*
 * Encrypts and decrypts strings with AES in CBC mode, deriving the key by PBKDF2 from a salt and
 * passphrase that are stored, together with an IV, in a ResourceProperties object. properties
 * fills those three artifacts with random Base64 values; encrypt and decrypt read them back
 * through cipher, so both calls must see the same three values.
 * EncryptedPropertyOverrideConfigurer rebuilds such a properties object from a colon-separated
 * value before it calls decrypt.
 */
package com.melrotra.dp.xsb.commons.encryption;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.exception.AESDecryptionException;
import com.melrotra.dp.xsb.commons.encryption.exception.AESEncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of passwords. The artifacts (salt, IV and passphrase) are kept in the caller's
 * ResourceProperties under ENC_SALT, ENC_IV and ENC_PSSWD, beside the ciphertext, so that the same
 * properties decrypt it again.
 */
public final class AESEncryptor {

    public static final String SALT = "ENC_SALT";
    public static final String IV = "ENC_IV";
    public static final String PASSPHRASE = "ENC_PSSWD";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * cipher derives the key afresh on every encrypt or decrypt call, so each call runs all 65536
     * PBKDF2 iterations.
     */
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 128;
    private static final SecureRandom random = new SecureRandom();

    private AESEncryptor() {
    }

    /** Puts fresh artifacts into the properties. */
    public static void properties(ResourceProperties properties) {
        // The 16 random bytes for salt and for IV each encode to 24 Base64 characters; the 24-byte
        // passphrase encodes to 32 characters, which become the PBKDF2 password characters.
        properties.setProperty(SALT, randomBase64(16));
        properties.setProperty(IV, randomBase64(16));
        properties.setProperty(PASSPHRASE, randomBase64(24));
    }

    public static String encrypt(String plain, ResourceProperties properties) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, properties);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | RuntimeException e) {
            // Any checked crypto failure or runtime error, e.g. malformed Base64 in an artifact,
            // surfaces as this exception; decrypt does the same with AESDecryptionException.
            throw new AESEncryptionException();
        }
    }

    public static String decrypt(String encrypted, ResourceProperties properties) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, properties);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new AESDecryptionException();
        }
    }

    private static Cipher cipher(int mode, ResourceProperties properties) throws GeneralSecurityException {
        Base64.Decoder decoder = Base64.getDecoder();
        // Each artifact is cast to String and Base64-decoded; the IV must decode to 16 bytes, the
        // AES block size, or init throws.
        byte[] salt = decoder.decode((String) properties.getProperty(SALT));
        byte[] iv = decoder.decode((String) properties.getProperty(IV));
        char[] passphrase = ((String) properties.getProperty(PASSPHRASE)).toCharArray();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(passphrase, salt, ITERATIONS, KEY_BITS)).getEncoded();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String randomBase64(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }
}
