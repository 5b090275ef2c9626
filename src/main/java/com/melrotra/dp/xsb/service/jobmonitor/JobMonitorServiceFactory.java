/*
 * Binds the generic XSBServiceFactory to JobMonitorService and adds no members of its own.
 */
package com.melrotra.dp.xsb.service.jobmonitor;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface JobMonitorServiceFactory extends XSBServiceFactory<JobMonitorService> {

}
