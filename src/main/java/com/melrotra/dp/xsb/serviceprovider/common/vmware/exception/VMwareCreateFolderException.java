/*
 * VMwareException subtype that also carries a folder name; the base constructor derives the
 * message and vCenter details.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateFolderException extends VMwareException
{
    private static final long serialVersionUID = 9077368935015449714L;
    private String folderName;

    //createFolder
    public VMwareCreateFolderException(VMwareVCenter vcenter,
                                       Throwable e,
                                       String folderName)
    {
        super(vcenter, e);
        // Stored as given, possibly null; getFolderName returns it unchanged for error reporting.
        this.folderName = folderName;
    }

    public String getFolderName()
    {
        return folderName;
    }
}
