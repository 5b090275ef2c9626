package com.melrotra.dp.xsb.commons.encryption;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * One-way encoding of user passwords (BCrypt) and the check of a password against its encoding.
 */
public final class PasswordEncoder {

    private static final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    private PasswordEncoder() {
    }

    public static String encodePassword(String password) {
        return encoder.encode(password);
    }

    /** True when the plain password matches the stored encoding. */
    public static boolean validatePassword(String encodedPassword, String password) {
        return encoder.matches(password, encodedPassword);
    }
}
