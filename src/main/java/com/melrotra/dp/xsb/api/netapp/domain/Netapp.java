package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.commons.job.NodeId;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * A storage system as registered: its address, port and transport, the identity user it signs in
 * with, its site, and what the registration read from it (type, unique id, version, properties).
 * addToCatJob and startCatalog ask the registration to add the system to the catalog job, which
 * knows it as a node (its id, name and site).
 */
public class Netapp implements NodeId {

    private String id;
    private String name;
    private String hostAddress;
    private String comment;
    private int portNumber;
    private Boolean sslConnection;
    private ObjWithHref user;
    private String siteId;
    private String type;
    private String version;
    private String uniqueId;
    private Map<String, Object> properties;
    private String propertiesJson;
    private boolean addToCatJob;
    private boolean startCatalog;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getNodeId() { return id; }

    /** The site's name is read from the site store. */
    public String getSiteName() { return null; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public Boolean getSslConnection() { return sslConnection; }
    public void setSslConnection(Boolean sslConnection) { this.sslConnection = sslConnection; }

    public ObjWithHref getUser() { return user; }
    public void setUser(ObjWithHref user) { this.user = user; }

    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public Map<String, Object> getProperties() { return properties; }
    public void setProperties(Map<String, Object> properties) { this.properties = properties; }

    public String getPropertiesJson() { return propertiesJson; }
    public void setPropertiesJson(String propertiesJson) { this.propertiesJson = propertiesJson; }

    public boolean getAddToCatJob() { return addToCatJob; }
    public void setAddToCatJob(boolean addToCatJob) { this.addToCatJob = addToCatJob; }

    public boolean getStartCatalog() { return startCatalog; }
    public void setStartCatalog(boolean startCatalog) { this.startCatalog = startCatalog; }
}
