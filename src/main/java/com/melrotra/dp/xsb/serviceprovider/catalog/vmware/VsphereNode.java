/*
 * Holds one vSphere node record that Jackson binds from JSON, filling the private fields directly
 * through their annotations. The nested Links and Link types mirror a links object whose vsphere
 * entry carries the endpoint href, which getVsphereURI exposes. Only username and password can be
 * changed after binding.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsphereNode
{
    @JsonProperty
    private String id;
    @JsonProperty
    private String name;
    @JsonProperty
    private String hostAddress;
    @JsonProperty
    private String username;
    @JsonProperty
    private String password;
    /**
     * If the JSON omits it, this stays false, and portNumber stays 0.
     */
    @JsonProperty
    private boolean sslConnection;
    @JsonProperty
    private int portNumber;
    @JsonProperty
    private String siteId;
    @JsonProperty
    private String uniqueId;
    @JsonProperty
    private Links links;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Links
    {
        @JsonProperty
        private Link vsphere;

        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link
        {
            @JsonProperty
            private String rel;
            @JsonProperty
            private String href;
        }
    }

public String getId()
{
    return id;
}

public String getName()
{
    return name;
}

public String getHostAddress()
{
    return hostAddress;
}

public String getUsername()
{
    return username;
}

public void setUsername(String username)
{
    this.username = username;
}

public String getPassword()
{
    return password;
}

public void setPassword(String password)
{
    this.password = password;
}

public boolean getSslConnection()
{
    return sslConnection;
}

public int getPortNumber() {
    return portNumber;
}

/**
 * Returns null when either the links object or its vsphere entry is missing, so callers must
 * handle a null URI.
 */
public String getVsphereURI()
{
   if (links != null && links.vsphere != null)
   {
       return links.vsphere.href;
   }

   return null;
}

public String getSiteId() {
    return siteId;
}

public String getUniqueId() {
    return uniqueId;
}
}
