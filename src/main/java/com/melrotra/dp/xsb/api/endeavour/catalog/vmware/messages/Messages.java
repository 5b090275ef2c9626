/*
 * Maps VMware catalog identifier strings to enum constants and turns them into localized text
 * through an EnumMessageSource, falling back to the raw string when no constant matches.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.vmware.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
    VMWARE_CATALOG("vmware"),
    ESXHOST("esxhost"),
    VM("vm"),
    ESX_LUN("esxlun"),
    DATASTORE("datastore"),
    VDISK("vdisk"),
    VSNAPSHOT("vsnapshot"),
    DATACENTER("datacenter"),
    VAPP("vapp"),
    FOLDER("folder"),
    RECOVERY_POINT("recoverypoint"),
    VSPHERE("vsphere");
    
    private String id;
    
    private Messages(String id) {
        this.id = id;
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * Linear scan with exact, case-sensitive id comparison; a null or unknown value yields null,
     * so "vm" returns VM while "VM" returns null.
     */
    public static Messages getMessageEnum(String value) {
        List<Messages> list = Arrays.asList(values());
        for(Messages message : list) {
            if(message.getId().equals(value)) {
                return message;
            }
        }
        return null;
    }
    
    public static String getMessage(String value, Locale locale, EnumMessageSource messages) {
        String retVal = value;
        Messages message = getMessageEnum(value);
        // Unknown ids skip the lookup, so "foo" is returned unchanged.
        if(null != message) {
            retVal = messages.getMessage(locale, message);
        }
        return retVal;
    }
}
