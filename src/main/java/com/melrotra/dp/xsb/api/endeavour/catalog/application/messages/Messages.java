package com.melrotra.dp.xsb.api.endeavour.catalog.application.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * list all messages.
 *
 *
 */
public enum Messages {

    /**
     * These ids are the lookup keys; renaming one makes the old string return null.
     */
    APPLICATION_CATALOG("application"),
    INSTANCE("instance"),
    DATABASE("database"),
    DISK("disk"),
    DATABASEGROUP("databasegroup");

    /** id for the message */
    private String id;

    /**
     * initialize the enum entry with the given code.
     *
     * @param id
     *            code to be set
     */
    Messages(final String id) {
        this.id = id;
    }

    /**
     * return the id of the messages.
     *
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * get the messages for a specific id.
     *
     * @param id
     *            the id of the message
     * @return the messages, or null if no entry has the given id
     */
    public static Messages getMessageEnum(final String id) {
        final List<Messages> list = Arrays.asList(values());
        for (final Messages message : list) {
            // Case-sensitive, and called on the entry's id, so a null id matches nothing and
            // yields null without throwing. The first equal id wins, so ids must stay unique.
            if (message.getId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /**
     * get the message for a specific id.
     *
     * @param id
     *            the id of the message
     * @param locale
     *            the locale to retrieve the messages for
     * @param messages
     *            the message source with all messages
     * @return the messages, or the given id if no entry matches
     */
    public static String getMessage(final String id, final Locale locale, final EnumMessageSource messages) {
        // An unknown or null id comes back unchanged; the message source is read only for a
        // matching entry.
        String retVal = id;
        final Messages message = getMessageEnum(id);
        if (null != message) {
            retVal = messages.getMessage(locale, message);
        }
        return retVal;
    }
}
