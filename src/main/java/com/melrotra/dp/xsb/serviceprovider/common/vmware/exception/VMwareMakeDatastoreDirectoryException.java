/*
 * VMwareException subtype that also keeps a directory string; the base constructor derives the
 * message and vCenter details.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareMakeDatastoreDirectoryException extends VMwareException
{
    private static final long serialVersionUID = 5090372871001126318L;
    private String directory;

    public VMwareMakeDatastoreDirectoryException(VMwareVCenter vcenter,
            Throwable e, String directory)
    {
        super(vcenter, e);
        // Stored as given, possibly null, and returned unchanged by getDirectory.
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }
}
