package com.melrotra.dp.xsb.sessionmanager.impl.token;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Session ids: 32 hex digits of a random (SecureRandom-backed) UUID.
 */
@Component
public class RandomTokenGenerator implements TokenGenerator {

    @Override
    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
