/*
 * Registers the system diagnostics service factory as a Spring component; beyond its inherited
 * behavior, it only reports the bean ID it is tied to.
 */
package com.melrotra.dp.xsb.service.sysdiag.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsService;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsServiceFactory;
import org.springframework.stereotype.Component;

/**
 * Concrete implementation of the system diagnostics service factory
 * interface.
 *
 */
@Component
public class SystemDiagnosticsServiceFactoryImpl extends
        XSBServiceFactoryImpl<SystemDiagnosticsService> implements
        SystemDiagnosticsServiceFactory {

    private static final String SYSDIAG_SERVICE_BEANID = "sysdiagService";
    
    public String getBeanID() {
        return SYSDIAG_SERVICE_BEANID;
    }

}
