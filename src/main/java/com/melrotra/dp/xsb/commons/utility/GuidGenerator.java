package com.melrotra.dp.xsb.commons.utility;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes a GUID that depends only on its two inputs, so the same inputs always give the same GUID.
 */
public class GuidGenerator {

    public static String generateGUID(String first, String second) {
        String name = first + "\u0000" + second;
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
