/*
 * Specializes the generic service factory to produce LogService instances, adding no members.
 */
package com.melrotra.dp.xsb.service.log;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface LogServiceFactory extends XSBServiceFactory<LogService> {

}
