/*
 * Holds one hypervisor's connection settings (host address, port, SSL flag, auth scheme, region,
 * site, account, certificate, user and a properties string) alongside the id, name, type and other
 * fields it reaches through inherited setters such as setCreationTime, setComment and setFlags.
 * Each field has a plain setter, and every field except hostId also has an update method. An
 * update method sets the field and records the new value in the updates map under a
 * HypervisorUpdatableField constant. The constructor creates that map, and getUpdates reads it
 * back, so a caller can apply only the fields changed since the object was built.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class HypervisorDTO  extends DTOBase {
	
	
	/**
	 * Starting with an empty map lets every update method put into it without a null check;
	 * replacing it with null through setUpdates makes each of them throw NullPointerException.
	 */
	public HypervisorDTO() {
		updates=new HashMap<HypervisorUpdatableField,Object>();
	}
	
	/**
	 * Keys for the updates map, one per update method; fieldName is the camelCase property name,
	 * e.g. HOSTADDRESS gives "hostAddress". hostId has no constant and no update method, so
	 * changes to it never reach the map.
	 */
	public enum HypervisorUpdatableField {
		TYPE("type"),
		USER("user"),
		NAME("name"),
		HOSTADDRESS("hostAddress"),
		PORTNUMBER("portNumber"),
		PROPERTIES("properties"),
		AUTHSCHEME("authScheme"),
		CREATIONTIME("creationTime"),
		COMMENT("comment"),
		PRIMARYKEY("primaryKey"),
		CREATORID("creatorId"),
		OPPROPERTIES("opProperties"),
		SSLCONNECTION("sslConnection"),
		SITEID("siteId"),
		FLAGS("flags"),
		VERSION("version"),
		REGIONNAME("regionName"),
		ACCOUNTNAME("accountName"),
		CERTIFICATE("certificate");
		
		private String fieldName;
		
		private HypervisorUpdatableField(String value) {
			this.fieldName=value;
		}
		
		public String getFieldName() {
			return this.fieldName;
		}
		
	}
	
	/**
	 * Id and name live in the inherited fields; these accessors only forward to getId/setId and
	 * getName/setName.
	 */
	public Long getHypervisorId() {
		return super.getId();
	}
    public void setHypervisorId(Long id) {
        super.setId(id);
    }
    
    public String getHypervisorName() {
        return super.getName();
    }

    public void setHypervisorName(String name) {
        super.setName(name);
    }
	
	@NotNull
	private String hostAddress;
	public String getHostAddress() { return hostAddress; }
	public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }
	
	private String hostId;
	public String getHostId() { return hostId; }
	public void setHostId(String hostId) { this.hostId = hostId; }
	
	private ObjWithHref  user;
	public ObjWithHref  getUser() {return user;}
	public void setUser(ObjWithHref  user) {this.user=user;}
	
	/**
	 * Raw JSON text, parsed only when retrievePropertiesAsObject is called.
	 */
	private String properties;
	public String getProperties() { return properties; }
	
	public void setProperties(String properties) { this.properties = properties; }
	
	@Override
	public String toString() {
	    // A name of "esx01" yields "Hyperv (esx01)"; an unset name yields "Hyperv (null)".
	    return "Hyperv (" + getHypervisorName() + ")";
	}
	
	@Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null or empty text gives a new empty ResourceProperties without parsing, and any other text
     * goes through deserializeFromJSONString. The result is built anew on each call and not kept,
     * so editing it leaves the properties string unchanged until setProperties or updateProperties
     * is given new text.
     */
    public ResourceProperties retrievePropertiesAsObject() {
        ResourceProperties obj;
        if (this.properties != null && this.properties.length() != 0) {
            obj = ResourceProperties.deserializeFromJSONString(this.properties);
        } else {
            obj = new ResourceProperties();
        }
        return obj;
    }
    
    @Min(0)
    private int portNumber= 0;
    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
    
    private boolean sslConnection;
    public boolean isSSLConnection() { return sslConnection; }
    public void setSSLConnection(boolean sslConnection) { this.sslConnection = sslConnection; }
    
    private String authScheme;
    public String getAuthScheme() { return authScheme; }
    public void setAuthScheme(String authScheme) { this.authScheme = authScheme; }
    
    private String version;
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    
    private String regionName;
    public String getRegionName() { return regionName;}
    public void setRegionName(String regionName) { this.regionName = regionName;}
    
    private String siteId;
    public String getSiteId() {return siteId;}
    public void setSiteId(String siteId) {this.siteId = siteId;}
    
    /**
     * Writes the same inherited type field as setType and records no update.
     */
    public void setHypervisorType(String hypervisorType) {this.type = hypervisorType;}
    
    private Object opProperties;
    public Object getOpProperties() {return opProperties;}
    public void setOpProperties(Object metaInfo) {this.opProperties = metaInfo;}
      
   
    /**
     * Transient, so Java serialization skips it. The map keeps one entry per field:
     * updatePortNumber(443) followed by updatePortNumber(8443) leaves PORTNUMBER mapped to 8443.
     */
    private transient Map<HypervisorUpdatableField,Object> updates;
    
    public Map<HypervisorUpdatableField,Object> getUpdates(){
    	return this.updates;
    }

    /**
     * The caller's map is stored, not copied, so later update calls also write into it.
     */
    public void setUpdates(Map<HypervisorUpdatableField,Object> updates){
    	this.updates=updates;
    }

	/**
	 * Every update method sets the field first and then puts the value under its constant. A null
	 * argument is still put, so the presence of a key, not a non-null value, marks a field as
	 * changed.
	 */
	public void updateType(String type) {
		this.type=type;
		this.updates.put(HypervisorUpdatableField.TYPE, type);
	}
	
	public void updateUser(ObjWithHref  user) {
		this.user=user;
		this.updates.put(HypervisorUpdatableField.USER, user);
	}
	
	public void updateName(String name) {
		super.setName(name);
		this.updates.put(HypervisorUpdatableField.NAME, name);
	}
	
	public void updateHostAddress(String hostAddress) {
		this.setHostAddress(hostAddress);
		this.updates.put(HypervisorUpdatableField.HOSTADDRESS, hostAddress);
	}
	
	/**
	 * The int is boxed to an Integer in the map; updateSslConnection likewise stores a Boolean.
	 */
	public void updatePortNumber(int portNumber) {
		this.setPortNumber(portNumber);
		this.updates.put(HypervisorUpdatableField.PORTNUMBER, portNumber);
	}
	
	public void updateProperties(String properties) {
		this.setProperties(properties);
		this.updates.put(HypervisorUpdatableField.PROPERTIES, properties);
	}
	
	public void updateAuthScheme(String authScheme) {
		this.setAuthScheme(authScheme);
		this.updates.put(HypervisorUpdatableField.AUTHSCHEME, authScheme);
	}
	
	public void updateCreationTime(Date creationTime) {
		this.setCreationTime(creationTime);
		this.updates.put(HypervisorUpdatableField.CREATIONTIME, creationTime);
	}
	
	public void updateComment(String comment) {
		this.setComment(comment);
		this.updates.put(HypervisorUpdatableField.COMMENT, comment);
	}
	
	public void updatePrimaryKey(String primaryKey) {
		this.setPrimaryKey(primaryKey);
		this.updates.put(HypervisorUpdatableField.PRIMARYKEY, primaryKey);
	}
	
	public void updateCreatorId(Long creatorId) {
		this.setCreatorId(creatorId);
		this.updates.put(HypervisorUpdatableField.CREATORID, creatorId);
	}
	
	public void updateOpProperties(Object opProperties) {
		this.setOpProperties(opProperties);
		this.updates.put(HypervisorUpdatableField.OPPROPERTIES, opProperties);
	}
	
	public void updateSiteId(String siteId) {
		this.setSiteId(siteId);
		this.updates.put(HypervisorUpdatableField.SITEID, siteId);
	}
	
	public void updateVersion(String version) {
		this.setVersion(version);
		this.updates.put(HypervisorUpdatableField.VERSION, version);
	}
	
	public void updateRegionName(String regionName) {
		this.setRegionName(regionName);
		this.updates.put(HypervisorUpdatableField.REGIONNAME, regionName);
	}
	
	public void updateFlags(Long flags) {
		super.setFlags(flags);
		this.updates.put(HypervisorUpdatableField.FLAGS, flags);
	}
	
	public void updateSslConnection(boolean sslConnection) {
		this.setSSLConnection(sslConnection);
		this.updates.put(HypervisorUpdatableField.SSLCONNECTION, sslConnection);
	}
	
	public void updateAccountName(String accountName) {
		this.setAccountName(accountName);
		this.updates.put(HypervisorUpdatableField.ACCOUNTNAME, accountName);
	}
	
	public void updateCertificate(ObjWithHref certificate) {
		this.setCertificate(certificate);
		this.updates.put(HypervisorUpdatableField.CERTIFICATE, certificate);
	}
	
	private String accountName;
    public String getAccountName() { return accountName;}
    public void setAccountName(String accountName) { this.accountName = accountName;}
    
    private ObjWithHref  certificate;
    public ObjWithHref  getCertificate() {return certificate;}
	public void setCertificate(ObjWithHref  certificate) {this.certificate=certificate;}
    
}
