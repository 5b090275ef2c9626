/*
 * Copies four prefix settings from the application properties into public static fields when
 * Spring creates this component, so any code can read them without injection.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
*
 * A class that holds configuration properties configured in properties file and initialise
 * them as static fields during service provider start up
 */
@Component
public class ConfigurationProperty {
    /**
     * Static, so one value is shared by every caller, and each setter call changes it everywhere
     * at once.
     */
    public static String mirrorLabelPrefix;
    public static String FlexClonePrefix;
    public static String GfcPre;
    public static String Pre;

    /**
     * Spring calls each annotated setter with the resolved property value when it builds this
     * bean; code that reads the static fields before that sees null.
     */
    @Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    public void setmirrorLabelPrefix(final String value) {
       ConfigurationProperty.mirrorLabelPrefix = value;
    }

    @Autowired
    @Value("${recovery.netapp.FlexClonePrefix}")
    public void setFlexClonePrefix(final String value) {
       ConfigurationProperty.FlexClonePrefix = value;
    }

    @Autowired
    @Value("${common.storage.ibmsvc.GfcPre}")
    public void setGfcPre(final String value) {
       ConfigurationProperty.GfcPre = value;
    }

    @Autowired
    @Value("${common.Pre}")
    public void setPre(final String value) {
       ConfigurationProperty.Pre = value;
    }

}
