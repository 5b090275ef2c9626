/*
 * Carries the request body for registering a vSphere, with Bean Validation constraints on its
 * fields. setName and setHostAddress trim their input. Defaults are port 0, addToCatJob false and
 * startCatalog true, while sslConnection, user, appCredentials and the strings start out null.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class VsphereCreateParams
{
    /**
     * The lookahead requires at least one non-whitespace character. Because the setter trims, "
     * vc1 " is stored as "vc1", and an all-blank name becomes "", which also fails the minimum
     * size of 1.
     */
    @Size(min = 1, max = 128)
    @Pattern(regexp = "^(?=\\s*\\S).*$")
    private String name;

    @Size(max = 256)
    private String hostAddress;

    @Size(max = 256)
    private String comment;

    @Size(max = 32)
    private String type;

    private Boolean sslConnection;

    /**
     * Being a primitive, the port stays 0 when the request leaves it out.
     */
    private int portNumber = 0;

    /**
     * Held as a Boolean wrapper, so a request can set it to null and override the default.
     */
    private Boolean addToCatJob = false;

    private ObjWithHref user;

    private Boolean startCatalog = true;

    private Map<String, Object> appCredentials;

    @Size(min = 1, max = 128)
    private String siteId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name.trim();
    }

    public String getHostAddress()
    {
        return hostAddress;
    }

    /**
     * The host address is trimmed before storage; the 256-character bound applies to the trimmed
     * value.
     */
    public void setHostAddress(String hostAddress)
    {
        this.hostAddress = hostAddress.trim();
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Boolean getSslConnection()
    {
        return sslConnection;
    }

    public void setSslConnection(Boolean sslConnection)
    {
        this.sslConnection = sslConnection;
    }

    public int getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    public String getSiteId()
    {
        return siteId;
    }

    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    public Boolean getAddToCatJob()
    {
        return addToCatJob;
    }

    public void setAddToCatJob(Boolean addToCatJob)
    {
        this.addToCatJob = addToCatJob;
    }

    public Boolean getStartCatalog()
    {
        return startCatalog;
    }

    public void setStartCatalog(Boolean startCatalog)
    {
        this.startCatalog = startCatalog;
    }

    public Map<String, Object> getAppCredentials()
    {
        return appCredentials;
    }

    public void setAppCredentials(Map<String, Object> appCredentials)
    {
        this.appCredentials = appCredentials;
    }

    public ObjWithHref getUser()
    {
        return user;
    }

    public void setUserl(ObjWithHref user)
    {
        this.user = user;
    }
}
