/*
 * Holds the connection settings for a storage system reached through a REST plugin: host address,
 * IP, host id, port, SSL flag, a properties string, site id, vendor and a reference to the owning
 * user. The plugin name is not a field of its own but is stored in the name field inherited from
 * DTOBase. The numeric user id is also not stored; getUserId derives it on each call from the last
 * path segment of the user reference's href, and returns -1 when that fails.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RestPluginStorageDTO describes a storage managed through a REST plugin
 */
public class RestPluginStorageDTO extends DTOBase {
    /**
     * Used only by extractUserIdFromUrl to log user ids that cannot be derived.
     */
    private static final Logger logger = LoggerFactory.getLogger(RestPluginStorageDTO.class);
    private String pluginStorageId;
    /**
     * Defaults to true, so SSL stays enabled unless setSSLConnection(false) is called.
     */
    private boolean sslConnection = true;

    @NotNull
    private String hostAddress;

    private String ipAddress;
    private String hostId;

    @Min(0)
    private int portNumber = 0;

    private String properties;

    /**
     * Primitive, so it reads 0 until one of the setSiteId overloads is called.
     */
    private long siteId;

    private ObjWithHref user;
    private String vendor;

    // setters/getters
    public String getPluginName() {
        // Shares DTOBase's name field, so setPluginName and setName overwrite each other.
        return super.getName();
    }

    public void setPluginName(String name) {
        super.setName(name);
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public long getUserId() {
        // Recomputed from the user reference on every call rather than cached.
        return extractUserIdFromUrl(getUser());
    }

    /**
     * Takes the user ID from the last path component of the identity URL; returns -1 if it cannot be parsed
     */
    private static long extractUserIdFromUrl(ObjWithHref identityUrl) {
        // A missing user reference is logged and yields -1 instead of throwing.
        if (identityUrl == null) {
            logger.error("Failed to convert null identity URL to user ID");
            return -1L;
        }

        try {
            // Example: "/api/users/42/" loses its final slash, split gives ["", "api", "users",
            // "42"], and the last element "42" parses to 42.
            final String href = stripTrailingSlash(identityUrl.getHref());
            final String[] pathComponents = href.split("/");

            final String idAsString = pathComponents[pathComponents.length - 1];

            return Long.valueOf(idAsString);
        } catch (NumberFormatException e) {
            logger.error("Failed to convert identity URL of '" + identityUrl.getHref() + "' to user ID", e);
            return -1L;
        }
    }

    private static String stripTrailingSlash(String str) {
        // Removes at most one trailing slash.
        if (str.endsWith("/")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }
    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // If no name has been set, this prints "REST Plugin storage (null)".
        return "REST Plugin storage (" + getPluginName() + ")";
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public boolean isSSLConnection() {
        return sslConnection;
    }

    public void setSSLConnection(boolean sslConnection) {
        this.sslConnection = sslConnection;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        // Long.valueOf throws NumberFormatException for null or non-numeric text such as "site1",
        // and the field is then left unchanged.
        this.siteId = Long.valueOf(siteId);
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getPluginStorageId() {
        return pluginStorageId;
    }

    public void setPluginStorageId(String pluginStorageId) {
        this.pluginStorageId = pluginStorageId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public ObjWithHref getUser() {
        return user;
    }

    public void setUser(ObjWithHref user) {
        this.user = user;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
