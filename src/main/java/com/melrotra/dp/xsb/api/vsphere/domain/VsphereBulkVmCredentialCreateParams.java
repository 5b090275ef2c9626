package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * Bulk operation request parameter
 */
public class VsphereBulkVmCredentialCreateParams
{

    /**
     * vm list
     */
    private String[] vms;

    /**
     * credential
     */
    private VsphereVmCredentialCreateParams credential;

    /**
     * Getter and setter methods for Vm Ids
     * @return
     */
    public String[] getVms() {
        return vms;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show here. Neither
     * field is checked for null or emptiness.
     */
    public void setVms(String[] vms) {
        this.vms = vms;
    }

    /**
     * Getter and setter method for vm credential
     * @return
     */
    public VsphereVmCredentialCreateParams  getCredential()
    {
        return credential;
    }

    public void setCredential(VsphereVmCredentialCreateParams credential)
    {
        this.credential = credential;
    }
}
