/*
 * Fixes XSBServiceFactory's type parameter to MonitorService and adds no members.
 */
package com.melrotra.dp.xsb.service.monitor;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface MonitorServiceFactory extends XSBServiceFactory<MonitorService> {

}
