/*
 * Holds the detailed view of a registered netapp, adding connection settings, owner reference,
 * unique id and free-form properties to NodeResource. NodeDetailResourceAssembler fills it. A new
 * instance starts with sslConnection true and portNumber 0 until these are set.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.util.NetappUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

public class NodeDetailResource extends NodeResource {

    private String comment;
    private ObjWithHref user;
    private boolean sslConnection = true;
    /**
     * Zero is the default until NodeDetailResourceAssembler copies the netapp's port number.
     */
    private int portNumber = 0;
    private String uniqueId;
    /**
     * Copied by reference from the netapp. toLimitedResource sets it to null to hide it.
     */
    private Map<String, Object> properties;

    public NodeDetailResource() {
	super();
    }

    public String getComment() {
	return comment;
    }

    public void setComment(String comment) {
	this.comment = comment;
    }

    public ObjWithHref getUser() {
	return user;
    }

    /**
     * A null user is stored as null. Otherwise only the href is kept: it is rewritten by
     * NetappUtils.replaceIncomingUrl and wrapped in a new ObjWithHref, so the caller's object is
     * never stored.
     */
    public void setUser(ObjWithHref user) {
	if (user == null) {
	    this.user = null;
	} else {
	    String replacedUrl = NetappUtils.replaceIncomingUrl(user.getHref());
	    this.user = new ObjWithHref(replacedUrl);
	}
    }

    public boolean isSslConnection() {
	return sslConnection;
    }

    public void setSslConnection(boolean sslConnection) {
	this.sslConnection = sslConnection;
    }

    public int getPortNumber() {
	return portNumber;
    }

    public void setPortNumber(int portNumber) {
	this.portNumber = portNumber;
    }

    public String getUniqueId() {
	return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
	this.uniqueId = uniqueId;
    }

    public Map<String, Object> getProperties() {
	return properties;
    }

    public void setProperties(Map<String, Object> properties) {
	this.properties = properties;
    }

}
