/*
 * Maps catalog and vSphere object-type ids to enum constants and turns them into localized text
 * through an EnumMessageSource. getMessage looks the id up with getMessageEnum first and returns
 * the raw id unchanged when no constant matches.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
    VMWARE_CATALOG("VMWARE"),

    VSPHEREDATACENTER("VsphereDatacenter"),
    VSPHEREDATASTORE("VsphereDatastore"),
    VSPHEREFOLDER("VsphereFolder"),
    VSPHEREHOST("VsphereHost"),
    VSPHERELUN("VsphereLUN"),
    VSPHEREVDISK("VsphereVDisk"),
    VSPHEREVM("VsphereVM"),
    VSPHEREVAPP("VsphereVapp"),
    VSPHEREVSNAPSHOT("VsphereVsnapShot");

    private String id;

    Messages(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Scans every constant and compares its id with an exact, case-sensitive match, returning null
     * on no match; for example, "VsphereHost" gives VSPHEREHOST, while "vspherehost" or a null
     * text gives null.
     */
    public static Messages getMessageEnum(String text) {
        List<Messages> list = Arrays.asList(Messages.values());
        for (Messages msg : list) {
            if (msg.getId().equals(text)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Returns the localized message for the given id, or the id itself if no matching enum exists.
     *
     * @param text
     * @param locale
     * @param messages
     * @return
     */
    public static String getMessage(String text, Locale locale, EnumMessageSource messages) {
        // Starts from the input so that an unknown id passes through as its own message.
        String retVal = text;
    	Messages msg = Messages.getMessageEnum(text);
        if (null!=msg) {
            // Only reached for a recognized id, so the message source is only consulted for real
            // constants.
            retVal = messages.getMessage(locale,msg);
        }
        return retVal;
    }


}
