/*
 * Maps a hypervisor record from JSON with Jackson, which fills the annotated private fields
 * directly. Unknown properties are ignored at every nesting level, so extra JSON fields do not
 * fail deserialization. Most fields are exposed through getters only; rbacPath, type and user also
 * have setters.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorNode {

    @JsonProperty private String id;
    @JsonProperty private String name;
    @JsonProperty private String hostAddress;
    @JsonProperty private User user;
    @JsonProperty private boolean sslConnection;
    @JsonProperty private int portNumber;
    @JsonProperty private String uniqueId;
    @JsonProperty private String siteId;
    @JsonProperty private String rbacPath;
    @JsonProperty private String type;

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only the vsphere link inside this nested object is ever read, through getVsphereURI.
     */
    @JsonProperty
    Links links;

    /**
     * Nested link objects carry a rel and an href; only the href is returned.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Links {
        @JsonProperty
        Link vsphere;

        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link {
            @JsonProperty String rel;
            @JsonProperty
            String href;
        }
    }

    /**
     * Holds only a reference href for the node's user.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        @JsonProperty
        private String href;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public boolean getSslConnection() {
        return sslConnection;
    }

    public int getPortNumber() {
        return portNumber;
    }

    /**
     * Returns the vsphere link's href, or null when links or the vsphere entry is missing from the
     * JSON.
     */
    public String getVsphereURI() {
        if (links != null && links.vsphere != null) {
            return links.vsphere.href;
        }
        return null;
    }
    public String getUniqueId() {
        return uniqueId;
    }

    public String getSiteId() {
        return siteId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
