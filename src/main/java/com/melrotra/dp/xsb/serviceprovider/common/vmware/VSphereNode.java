/*
 * Holds one vSphere connection entry that Jackson fills from JSON: identity, host address,
 * credentials, SSL flag and port, plus an optional links block. getVsphereURI reads the href from
 * that block. After binding, callers can change only the name, id, username and password.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of failing deserialization. Links and Link repeat
 * the annotation, so extra keys are tolerated at every nesting level.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereNode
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

    @JsonProperty
    private boolean sslConnection;

    @JsonProperty
    private int portNumber;

    /**
     * Stays null when the JSON has no links object, which is why getVsphereURI checks it first.
     */
    @JsonProperty
    Links links;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Links {
        @JsonProperty
        Link vsphere;

        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link {
            @JsonProperty
            String rel;

            @JsonProperty
            String href;
        }
    }

    public String getId() {
        return( id );
    }

    public String getName() {
        return( name );
    }

    public String getHostAddress() {
        return( hostAddress );
    }

    public String getUsername() {
        return( username );
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return( password );
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getSslConnection() {
        return( sslConnection );
    }

    public int getPortNumber() {
        return( portNumber );
    }

    public String getVsphereURI() {

        // Either links or its vsphere entry may be absent, so both are checked before reading
        // href; href itself may still come back null.
        if( links != null && links.vsphere != null ) {
            return( links.vsphere.href );
        } else {
            return( null );
        }
    }

    /**
     * Replaces both values together, overriding whatever the JSON supplied for them.
     */
    public void setNameAndId(String name, String id) {
        this.name = name;
        this.id = id;
    }

}
