package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVCentersException;

import java.util.Map;

/**
 * All lookups are scoped by UserContext. getHost finds a host by name without naming its vCenter.
 * Failures arrive as VMwareGetVCentersException or VMwareGetHostException, not as a not-found
 * type.
 */
public interface VMwareUtil {

    /**
     * Get all vCenters identified by user context.
     *
     * @param userContext
     * @return
     */
    Map<String, VMwareVCenter> getAllVCenters(UserContext userContext) throws VMwareGetVCentersException;

    /**
     * Get a vCenter with given name.
     *
     * @param userContext
     * @param vCenterName
     * @return
     * @throws VMwareGetVCentersException
     */
    VMwareVCenter getVCenter(UserContext userContext, String vCenterName) throws VMwareGetVCentersException;

    /**
     * Get the ESX host with given name.
     *
     * @param userContext
     * @param hostName
     * @return
     * @throws VMwareGetHostException
     */
    VMwareHost getHost(UserContext userContext, String hostName) throws VMwareGetHostException;

}
