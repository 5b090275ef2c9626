/*
 * Types the generic XSB service factory for ScheduleConfigService, adding no members.
 */
package com.melrotra.dp.xsb.service.schedule;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface ScheduleConfigServiceFactory extends XSBServiceFactory<ScheduleConfigService> {

}
