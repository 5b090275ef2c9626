/*
 * Copies two Spring property values into public static fields when the container calls the
 * annotated setters, so code that is not a Spring bean, such as CondenseReq.setMirrorLabel, can
 * read them. Until the bean is created, both fields stay null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty {

    @Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    public void setmirrorLabelPrefix(final String prefix) {
        mirrorLabelPrefix = prefix;
    }

    @Autowired
    @Value("${recovery.netapp.FlexClonePrefix}")
    public void setFlexClonePrefix(final String prefix) {
        FlexClonePrefix = prefix;
    }

    public static String mirrorLabelPrefix;
    public static String FlexClonePrefix;
}
