/*
 * Copies the recovery.vmwarenetapp.FLEXCLONEPREFIX property into a static field when Spring
 * configures this bean, making it readable from static code. The field stays null until then.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty {
    public static String FLEXCLONEPREFIX;

    @Autowired
    @Value("${recovery.vmwarenetapp.FLEXCLONEPREFIX}")
    public void setFLEXCLONEPREFIX(String prefix) {
        FLEXCLONEPREFIX = prefix;
    }
}
