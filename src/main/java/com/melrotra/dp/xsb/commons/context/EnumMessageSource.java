package com.melrotra.dp.xsb.commons.context;

import java.util.Locale;

/**
 * Allows message resolvers that will use an Enum or Class object instances for
 * deriving message identifiers
 */
public interface EnumMessageSource
{
    /**
     * Each variant derives a message key from the given enum, class or string and resolves it for
     * the locale.
     */
    String getMessage(Locale locale, Enum<?> code);

    String getMessage(Locale locale, Class<?> clazz);

    String getMessage(Locale locale, Enum<?> code,
            Object... args);

    String getMessage(Locale locale, Class<?> clazz,
            Object... args);

    String getMessage(Locale locale, String code,
            Object... args);
}
