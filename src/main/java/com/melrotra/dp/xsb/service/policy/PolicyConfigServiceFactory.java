package com.melrotra.dp.xsb.service.policy;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

/**
 * XSB Policy Service Factory. This factory will provide access to created policy service instances
 * 
 *
 */
public interface PolicyConfigServiceFactory extends XSBServiceFactory<PolicyConfigService> {

}
