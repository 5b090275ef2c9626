/*
 * Wraps a folder by name and Mor. delete removes it, while newCreateVM and newRegisterVM hand out
 * VMwareCreateVM and VMwareRegisterVM builders.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;

public interface VMwareFolder {

    String getName();

    String getMor();

    /**
     * Takes an ignoreError flag yet still declares session, not-found and delete failures.
     */
    void delete(boolean ignoreError) throws VMwareCreateSessionException, VMwareObjectNotFoundException, VMwareDeleteObjectException;

    VMwareCreateVM newCreateVM();

    VMwareRegisterVM newRegisterVM();

}
