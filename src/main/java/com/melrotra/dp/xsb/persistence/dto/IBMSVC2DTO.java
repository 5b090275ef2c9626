/*
 * Describes one managed resource connection on top of DTOBase, with the id and name reached
 * through getIBMId and getIBMName. It also holds a host address, host id, a user reference held as
 * an ObjWithHref, port, SSL flag, organization, site and a JSON properties string. The only
 * credential data kept here is that user reference.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class IBMSVC2DTO extends DTOBase {
    @NotNull
    private String hostAddress;
    private String hostId;
    private ObjWithHref user;
    private String properties;
    private boolean sslConnection = true; //Use ssl unless otherwise instructed

    /**
     * Bean validation rejects negative ports, and 0 is the default.
     */
    @Min(value=0)
    private int portNumber = 0;
    private String orgnization;
    private String siteId;

    public Long getIBMId() { return super.getId(); }
    public void setIBMId(Long id) { super.setId(id); }

    public String getIBMName() { return super.getName(); }
    public void setIBMName(String name) { super.setName(name); }

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }

    public String getHostId() { return hostId; }
    public void setHostId(String hostId) { this.hostId = hostId; }

    public ObjWithHref getUser() { return user; }
    public void setUser(ObjWithHref user) { this.user = user; }

    public String getProperties() { return properties; }
    public void setProperties(String properties) { this.properties = properties; }


    /**
     * When the name is null the result reads "IBM (null)".
     */
    public String toString() { return "IBM (" + getIBMName() + ")"; }

    /**
     * Writes the type field inherited from DTOBase.
     */
    public void setType(String type) { this.type = type; }

    public ResourceProperties retrievePropertiesAsObject() {
        // A null or empty string yields a new empty ResourceProperties; anything else is handed to
        // ResourceProperties to parse as JSON.
        if ((properties==null) || (properties.length()==0)) return new ResourceProperties();
        return ResourceProperties.deserializeFromJSONString(properties);
    }


    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public boolean isSSLConnection() { return sslConnection; }
    public void setSSLConnection(boolean sslConnection) { this.sslConnection = sslConnection; }

    public String getOrgnization() { return orgnization; }
    public void setOrgnization(String orgnization) { this.orgnization = orgnization; }

    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
}
