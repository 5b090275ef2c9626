/*
 * Holds a VM credential as exchanged with API clients. It ties a vSphere id and a VM id to a user
 * link or a key link, together with an instance name, a comment and two flags. The user and key
 * setters pass the incoming href through VsphereUtils.replaceIncomingUrl and store a new object,
 * so values set by JSON binding and values set by VmCredentialStore's conversion both go through
 * the same rewrite.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

public class VmCredential
{
    private String vsphereId;
    private String vmId;
    private String username;
    private String type;
    private String instanceName;
    private String comment;
    private boolean useSystemCredentialsForApps;
    private boolean useKeyAuthentication;
    private ObjWithHref user;
    private KeyWithHref key;
    /**
     * Bound to the JSON name "id"; the getId and setId accessors read and write this same field.
     */
    @JsonProperty("id")
    private String credentialId;

    public boolean isUseSystemCredentialsForApps()
    {
        return useSystemCredentialsForApps;
    }

    public void setUseSystemCredentialsForApps(final boolean useSystemCredentialsForApps)
    {
        this.useSystemCredentialsForApps = useSystemCredentialsForApps;
    }

    public boolean isUseKeyAuthentication()
    {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(final boolean useKeyAuthentication)
    {
        this.useKeyAuthentication = useKeyAuthentication;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(final String comment)
    {
        this.comment = comment;
    }

    public String getType()
    {
        return type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    public String getId()
    {
        return credentialId;
    }

    public void setId(final String id)
    {
        this.credentialId = id;
    }

    public String getVsphereId()
    {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId)
    {
        this.vsphereId = vsphereId;
    }

    public String getVmId()
    {
        return vmId;
    }

    public void setVmId(String vmId)
    {
        this.vmId = vmId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String userName)
    {
        this.username = userName;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public void setInstanceName(String instanceName)
    {
        this.instanceName = instanceName;
    }

    public ObjWithHref getUser()
    {
        return user;
    }

    /**
     * A null argument clears the link. Otherwise the stored value is a new ObjWithHref built only
     * from the rewritten href, not the caller's object.
     */
    public void setUser(ObjWithHref user)
    {
        if (user == null)
        {
            this.user = null;
            return;
        }

        String replacedUrl = VsphereUtils.replaceIncomingUrl(user.getHref());
        this.user = new ObjWithHref(replacedUrl);
    }

    public KeyWithHref getKey()
    {
        return key;
    }

    /**
     * Same rewrite as setUser. The new KeyWithHref keeps the caller's username alongside the
     * rewritten href.
     */
    public void setKey(KeyWithHref key)
    {
        if (key == null)
        {
            this.key = null;
            return;
        }

        String replacedUrl = VsphereUtils.replaceIncomingUrl(key.getHref());
        this.key = new KeyWithHref(key.getUsername(), replacedUrl);
    }
}
