/*
 * Binds the generic XSBServiceFactory to SystemDiagnosticsService, adding no members of its own.
 */
package com.melrotra.dp.xsb.service.sysdiag;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface SystemDiagnosticsServiceFactory extends
        XSBServiceFactory<SystemDiagnosticsService> {
}
