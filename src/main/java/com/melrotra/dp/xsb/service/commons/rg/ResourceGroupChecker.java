package com.melrotra.dp.xsb.service.commons.rg;

import java.util.Optional;
import java.util.Set;

/**
 * Checks the access control configured in the Infra.
 *
 */
public interface ResourceGroupChecker {


    /**
     * Checks the type of resource groups user and returns the same
     */
    Optional<Set<String>> getRgTypesInfo();
 
}
