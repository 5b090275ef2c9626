/*
 * Base checked exception for vCenter operations, whose subclasses do nothing but forward to its
 * constructor. The constructor records the vCenter name, pulls a readable message from the wrapped
 * throwable's cause, and sets a flag when that cause is a RemoteException.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.vmware.vim25.LocalizableMessage;
import com.vmware.vim25.VimFault;

import java.rmi.RemoteException;

public class VMwareException extends Exception
{
    private static final long serialVersionUID = 9204617011751794383L;
    private String message = "";
    private String vcenterName = "";
    private boolean isRemoteException = false;
    
    /**
     * Package-private, so only classes in this package can call it. A null vcenter leaves the name
     * empty, and a null e leaves the message empty.
     */
    VMwareException(VMwareVCenter vcenter, Throwable e)
    {
        super(e);
        if (vcenter != null)
            vcenterName = vcenter.getName();
        if (e != null)
        {
            // The search starts at e's cause, not e; e's own message is only the final fallback.
            Throwable cause = e.getCause();
            if (cause != null)
            {
                if (cause instanceof VimFault)
                {
                    VimFault vf = (VimFault) cause;
                    LocalizableMessage[] msgs = vf.getFaultMessage();
                    if (msgs != null && msgs.length > 0)
                    {
                        message = msgs[0].getMessage();
                    }
                }
                else if (cause instanceof RemoteException)
                {
                    isRemoteException = true;
                }

                // Each fallback runs only while the message is still null or empty. The order is
                // VimFault text, localized message, plain message, then class simple name.
                if (message == null || message.isEmpty())
                    message = cause.getLocalizedMessage();
                if (message == null || message.isEmpty())
                    message = cause.getMessage();
                if (message == null || message.isEmpty())
                    message = cause.getClass().getSimpleName();
            }
            // Reached directly when e has no cause; the result may still be null.
            if (message == null || message.isEmpty())
                message = e.getMessage();
        }
    }
    
    public String getVMwareMessage()
    {
        return message;
    }
    
    public String getVCenterName()
    {
        return vcenterName;
    }
    
    public boolean isRemoteException()
    {
        return isRemoteException;
    }      
}
