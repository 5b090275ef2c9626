/*
 * Holds the connection settings of a DPX server (host, port, SSL, auth scheme, version) together
 * with its credentials, which are kept in a map keyed by credential type. getDpxId and getDpxName
 * are aliases for the inherited id and name. The user name and password accessors read and write
 * the PRIMARY credential in that map. The setters create that credential on demand through
 * initCredentialStore and mark the object as having updated credentials. setCredentials replaces
 * the whole map, and getCredentials returns its values as a new list. Extra properties are held as
 * a JSON string and parsed on request by retrievePropertiesAsObject.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO.CredentialType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * DpxDTO holds the connection and credential data of a DPX server.
 *
 */
public class DpxDTO extends DTOBase
{
    /**
     * At most one credential per type; null until a setter or setCredentials fills it.
     */
    private Map<CredentialType,CredentialDTO>  credMap;
	@NotNull
    private String   hostAddress;
    private String   canonicalName;
    private String   serverInfo;
    private String   hostId;
    private String   properties;
    /**
     * Only setUserName and setPassword turn this on; nothing in this class turns it off, and
     * setCredentials leaves it unchanged.
     */
    private boolean  credentialsUpdated = false;

    /**
     * A new object defaults to an SSL connection with port 0.
     */
    private boolean  sslConnection = true;

    /**
     * The minimum is checked only by a validator; setPortNumber accepts negative values.
     */
    @Min(value=0)
    private int      portNumber = 0;

    private String   authScheme;
    
    private String version;

    private ObjWithHref user;

    /**
     * Creates the map lazily, holding one PRIMARY credential tagged DPX. If an existing map from
     * setCredentials has no PRIMARY entry, one is added to it.
     */
    private void initCredentialStore() {
        // Returning early keeps an existing PRIMARY credential, so setUserName and setPassword
        // both update the same object instead of replacing each other's value.
        if( credMap != null && credMap.containsKey(CredentialType.PRIMARY)) {
            return;
        }
        if( this.credMap == null) {
            this.credMap = new HashMap<>();
        }
        CredentialDTO x = new CredentialDTO();
        x.setCredentialType(CredentialType.PRIMARY);
        // The new credential is tagged with the name of the DPX enum constant as its resource
        // type.
        x.setResourceType(DTOType.DPX.name());
        this.credMap.put(CredentialType.PRIMARY, x);
    }

    /**
     * Reads and writes go straight to the inherited id, so getId() and getDpxId() always agree.
     */
    public Long getDpxId()
    {
        return super.getId();
    }

    public void setDpxId (Long id)
    {
        super.setId(id);
    }

    public String getDpxName()
    {
        return super.getName();
    }

    public void setDpxName (String name)
    {
        super.setName(name);
    }

    public String getHostAddress()
    {
        return this.hostAddress;
    }

    public void setHostAddress (String hostAddress)
    {
        this.hostAddress = hostAddress;
    }

    public String getCanonicalName()
    {
        return this.canonicalName;
    }

    public void setCanonicalName (String canonicalName)
    {
        this.canonicalName = canonicalName;
    }

    public String getServerInfo()
    {
        return this.serverInfo;
    }

    public void setServerInfo (String serverInfo)
    {
        this.serverInfo = serverInfo;
    }

    public String getHostId()
    {
        return this.hostId;
    }

    public void setHostId (String hostId)
    {
        this.hostId = hostId;
    }

    public String getUserName()
    {
        if( this.credMap == null) {
            return null;
        }
        // Returns null when no credentials were ever set, or when the map holds no PRIMARY
        // entry.
        CredentialDTO x = this.credMap.get(CredentialType.PRIMARY);
        return (x == null) ? null : x.getUserName();
    }

    public void setUserName (String userName)
    {
        // Must run before the lookup, because without it the map or its PRIMARY entry could be
        // missing and x would be null.
        initCredentialStore();
        CredentialDTO x = this.credMap.get(CredentialType.PRIMARY);
        x.setUserName(userName);
        this.credentialsUpdated = true;
    }

    public String getPassword()
    {
        if( this.credMap == null) {
            return null;
        }
        // Same null handling as getUserName: no map or no PRIMARY entry yields null.
        CredentialDTO x = this.credMap.get(CredentialType.PRIMARY);
        return (x == null) ? null : x.getUserPassword();
    }

    public void setPassword (String password)
    {
        initCredentialStore();
        CredentialDTO x = this.credMap.get(CredentialType.PRIMARY);
        // Writes onto the same PRIMARY credential that setUserName uses.
        x.setUserPassword(password);
        this.credentialsUpdated = true;
    }

    public String getProperties()
    {
        return this.properties;
    }

    public void setProperties (String properties)
    {
        this.properties = properties;
    }

    /**
     * Returns true if the credentials were updated via the setUserName
     * or setPassword API.
     *
     * @return true    Credentials were updated
     *         false   Credentials were not updated
     */
    public boolean isCredentialsUpdated ()
    {
        return credentialsUpdated;
    }

    public String toString()
    {
        // Produces "Dpx (null)" when no name has been set.
        return "Dpx (" + this.getDpxName() + ")";
    }

    public List<CredentialDTO> getCredentials() {
        // A new list is built on each call, so adding or removing items does not change the map,
        // although the elements are the stored credential objects themselves. Order follows
        // HashMap iteration and is unspecified.
        ArrayList<CredentialDTO> xList = new ArrayList<>();
        if( this.credMap != null) {
            xList.addAll(this.credMap.values());
        }
        return xList;
    }

    public void setCredentials( List<CredentialDTO> credentials) {
        // Null and an empty list both clear the map. Entries sharing a credential type overwrite
        // each other, so the last one wins. The caller's objects are stored as they are, so later
        // setUserName or setPassword calls modify the caller's PRIMARY credential.
        int n = (credentials == null) ? 0 : credentials.size();
        if( n == 0) {
            this.credMap = null;
            return;
        }
        this.credMap = new HashMap<>(n);
        for( CredentialDTO x : credentials) {
            this.credMap.put(x.getCredentialType(), x);
        }
    }

    @Override
    public void setType (String type)
    {
        this.type = type;
    }

    public ResourceProperties retrievePropertiesAsObject()
    {
        // Null or empty text yields a fresh empty ResourceProperties. Each call builds a new
        // object, so changes to the result are not written back into the properties string.
        if ((this.properties == null) || (this.properties.length() == 0))
        {
            return new ResourceProperties();
        }
        
        return ResourceProperties.deserializeFromJSONString(this.properties);        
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
    
    public String getAuthScheme()
    {
        return this.authScheme;
    }
    public void setAuthScheme(String authScheme)
    {
        this.authScheme = authScheme;
    }

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}   
}
