/*
 * Holds the connection and identity settings of one storage entry on top of DTOBase, reusing the
 * base id and name through the pure-named accessors. Extra settings are kept as a JSON string and
 * parsed into ResourceProperties only when asked for.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class PureStorageDTO extends DTOBase
{

	/**
	 * Bean Validation rejects a null value when the object is validated; the setter itself does no
	 * check.
	 */
	@NotNull
	private String hostAddress;
	private String hostId;
	/**
	 * Raw JSON text; read it through retrievePropertiesAsObject rather than parsing it by hand.
	 */
	private String properties;

	private ObjWithHref user;
	private String api_token;
	/**
	 * Defaults to true, so a new object uses SSL until setSSLConnection(false) is called.
	 */
	private boolean sslConnection = true;
	/**
	 * Validation rejects negative values; the default of 0 passes.
	 */
	@Min( value = 0 )
	private int portNumber = 0;

	private String orgnization;
	private String siteId;
	
	/**
	 * These accessors wrap the base id, so getPureId and getId always return the same value.
	 */
	public Long getPureId()
	{
		return super.getId();
	}
	public void setPureId(Long id)
	{
		super.setId(id);
	}

	public String getPureName()
	{
		return super.getName();
	}

	public void setPureName(String name)
	{
		super.setName(name);
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public void setHostAddress(String hostAddress)
	{
		this.hostAddress = hostAddress;
	}

	public String getHostId()
	{
		return hostId;
	}

	public void setHostId(String hostId)
	{
		this.hostId = hostId;
	}

	public ObjWithHref getUser()
	{
		return user;
	}

	public void setUser(ObjWithHref user)
	{
		this.user = user;
	}

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
	}

	public String getProperties()
	{
		return properties;
	}

	public void setProperties(String properties)
	{
		this.properties = properties;
	}

	@Override
	public String toString()
	{
		return "Pure (" + getPureName() + ")";
	}

	/**
	 * Stores the given value unchanged in the inherited type field.
	 */
	@Override
	public void setType( String type )
	{
		this.type = type;
	}
	
	/**
	 * Null or empty text, such as "", returns a new empty ResourceProperties, so that case never
	 * reaches the JSON parser.
	 */
	public ResourceProperties retrievePropertiesAsObject()
	{
		if (properties == null || properties.length() == 0)
		{
			return new ResourceProperties();
		}
		else
		{
			return ResourceProperties.deserializeFromJSONString(properties);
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
		return this.sslConnection;
	}
	
	public void setSSLConnection(boolean sslConnection)
	{
		this.sslConnection = sslConnection;
	}

	public String getOrgnization() {
		return orgnization;
	}

	public void setOrgnization(String orgnization) {
		this.orgnization = orgnization;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

}
