/*
 * Connection and identity details for a NetApp system, on top of DTOBase. The id and name come
 * from the base under NetApp-specific accessor names. The host address, port, SSL flag, user
 * reference and JSON properties describe how to reach the system. The validation annotations
 * require hostAddress and a non-negative port only when a Bean Validation validator runs, and
 * nothing in this class runs one.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class NetappDTO extends DTOBase
{
    
    @NotNull
    private String hostAddress;
    private String hostId;
    private String properties;
    private ObjWithHref user;
    private boolean sslConnection = true;
    @Min(0)
    private int portNumber=0;
    private String orgnization;
    private String siteId;

    public NetappDTO()
    {
    }

    public Long getNetappId()
    {
        return super.getId();
    }
    public void setNetappId(Long id)
    {
        super.setId(id);
    }
    
    public String getNetappName()
    {
        return super.getName();
    }
    public void setNetappName(String name)
    {
        super.setName(name);
    }
    
    public String getHostAddress()
    {
        return this.hostAddress;
    }
    public void setHostAddress(String address)
    {
        this.hostAddress = address;
    }

    public String getHostId()
    {
        return this.hostId;
    }
    public void setHostId(String id)
    {
        this.hostId = id;
    }
    
    public String getProperties()
    {
        return this.properties;
    }
    public void setProperties(String properties)
    {
        this.properties = properties;
    }

    public ObjWithHref getUser()
    {
        return this.user;
    }
    public void setUser(ObjWithHref user)
    {
        this.user = user;
    }

    @Override
    public String toString()
    {
        // Uses only the name from the base: a system named "fs1" prints as Netapp (fs1), and a
        // null name prints as Netapp (null).
        return "Netapp ("+this.getNetappName() +")";
    }
    
    @Override
    public void setType(String type)
    {
        this.type = type;
    }
    
    public ResourceProperties retrievePropertiesAsObject()
    {
        // Null or empty properties yield a new empty ResourceProperties; other text is parsed as
        // JSON on each call.
        if (this.properties != null && this.properties.length() != 0)
        {
            return ResourceProperties.deserializeFromJSONString(this.properties);
        }
        else
        {
            return new ResourceProperties();
        }
        
    }
    
    public int getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    public boolean isSSLConnection()
    {
        return sslConnection;
    }

    public void setSSLConnection(boolean sslConnection)
    {
        this.sslConnection = sslConnection;
    }

    public String getOrgnization()
    {
        return orgnization;
    }

    public void setOrgnization(String orgnization)
    {
        this.orgnization = orgnization;
    }

    public String getSiteId()
    {
        return siteId;
    }

    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }
    
    
}
