/*
 * Implements JobSessionUtilityFactory by returning a JobSessionUtility injected by Spring.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobSessionUtilityFactory")
@Scope(value = "prototype")
public class JobSessionUtilityFactoryImpl implements JobSessionUtilityFactory {

    /**
     * Injected once per factory instance, so repeated calls on one factory return the same
     * utility.
     */
    @Autowired
    private JobSessionUtility jobSessionUtility;

    @Override
    public JobSessionUtility getJobSessionUtility() {
        return this.jobSessionUtility;
    }

}
