package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

/**
 * Messages of the application (applicationms) catalog.
 */
public enum Messages {

    APPLICATIONMS_CATALOG("applicationms");

    private String id;

    Messages(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * The message of the entry with the given id, or the id itself if no entry has it.
     */
    public static String getMessage(final String id, final java.util.Locale locale, final EnumMessageSource messages) {
        for (final Messages message : values()) {
            if (message.getId().equals(id)) {
                return messages.getMessage(locale, message);
            }
        }
        return id;
    }
}
