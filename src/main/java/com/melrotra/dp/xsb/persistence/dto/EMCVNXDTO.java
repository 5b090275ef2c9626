/*
 * Describes a VNX controller connection: host address and ID, a linked user reference, SSL flag,
 * port, organization and site. The ID and name live in DTOBase and are exposed under EMC-specific
 * accessor names. Extra settings are kept as a JSON string in properties, and
 * retrievePropertiesAsObject turns that string into a ResourceProperties object on demand.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * EMC VNX Controller DTO class.
 *
 */
public class EMCVNXDTO extends DTOBase
{
	/**
	 * Bean Validation rejects an instance whose host address is null when validation runs.
	 */
	@NotNull
	private String hostAddress; // the address of host
	private String hostId; // the host ID
	private String properties; // additional properties

	private ObjWithHref user;  // the VNX user information
	/**
	 * SSL is on by default and stays on unless setSSLConnection(false) is called.
	 */
	private boolean sslConnection = true; // whether using SSL connection
	@Min( 0 )
	private int portNumber = 0; // the port number for talking to VNX
	
	private String orgnization;
	private String siteId;

	public EMCVNXDTO()
	{
		// default constructor
	}

	public Long getEMCId()
	{
		return super.getId();
	}

	public void setEMCId( Long id )
	{
		super.setId( id );
	}

	public String getEMCName()
	{
		return super.getName();
	}

	public void setEMCName( String name )
	{
		super.setName( name );
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public void setHostAddress( String hostAddress )
	{
		this.hostAddress = hostAddress;
	}

	public String getHostId()
	{
		return hostId;
	}

	public void setHostId( String hostId )
	{
		this.hostId = hostId;
	}

	public ObjWithHref getUser()
	{
		return user;
	}

	public void setUser( ObjWithHref user )
	{
		this.user = user;
	}

	public String getProperties()
	{
		return properties;
	}

	public void setProperties( String properties )
	{
		this.properties = properties;
	}

	@Override
	public String toString()
	{
		return "EMC (" + getEMCName() + ")";
	}

	/**
	 * The type string is stored unchanged, with no enum mapping or default.
	 */
	@Override
	public void setType( String type )
	{
		this.type = type;
	}

	/**
	 * A null or empty string returns a fresh empty ResourceProperties, so callers never need a
	 * null check. Any other text is parsed as JSON and a new object is built on each call, so
	 * changes to the result do not reach the stored string.
	 */
	public ResourceProperties retrievePropertiesAsObject()
	{
		if( properties == null || properties.length() == 0 )
			return new ResourceProperties();
		else
			return ResourceProperties.deserializeFromJSONString( properties );
	}

	public int getPortNumber()
	{
		return portNumber;
	}

	public void setPortNumber( int portNumber )
	{
		this.portNumber = portNumber;
	}

	public boolean isSSLConnection()
	{
		return sslConnection;
	}

	public void setSSLConnection( boolean sslConnection )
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
