/*
 * Maps the fixed set of NetApp catalog object ids, such as "volume" or "lun", to enum constants.
 * It resolves an id to a localized string through an EnumMessageSource and falls back to the raw
 * id when no constant matches.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
    NETAPP_CATALOG("netapp"), AGGREGATE("aggregate"), VOLUME("volume"), NODE("node"), SNAPSHOT("snapshot"), LUN("lun"), SNAPMIRROR("snapmirror"),
    QTREE("qtree"), SNAPVAULT("snapvault"), CIFSSHARE("cifsshare"), VFILER("vfiler"), NETWORK("network"),
    NFSEXPORT("nfsexport"), PROTOCOL("protocol"), POLICY("policy"), QUOTA("quota"), FILE("file"), VSERVER("vserver");

    /**
     * The lowercase catalog id that getMessageEnum compares against.
     */
    private String id;

    Messages(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    
    /**
     * Scans every constant in order with a case-sensitive equals and returns null when no id
     * matches, including when value is null.
     */
    public static Messages getMessageEnum(String value) {

        List<Messages> list = Arrays.asList(values());
        for (Messages message : list) {
            if (message.getId().equals(value)) {
                return message;
            }
        }
        return null;
    }
    
    /**
     * For "volume" the source is asked for VOLUME's text in the given locale; for an unknown id
     * such as "Volume" the input string comes back unchanged.
     */
    public static String getMessage(String value, Locale locale, EnumMessageSource messages) {

        String retVal = value;
        Messages message = getMessageEnum(value);
        if (null != message) {
            retVal = messages.getMessage(locale, message);
        }
        return retVal;
    }
}
