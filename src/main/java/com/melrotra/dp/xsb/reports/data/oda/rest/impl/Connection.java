/*
 * Opens an ODA connection to a REST service. open reads the connection properties, obtains a
 * session id when none is given, checks that the base URI answers, and only then marks the
 * connection open. newQuery passes the base URI, session id and locale to each new Query, and
 * getMetaData wraps this connection.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import com.ibm.icu.util.ULocale;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * The Connection implementation of a Data Source Extension.
 */
public class Connection implements IConnection {
    private boolean isOpen = false;
    Properties connProperties = new Properties();
    public static final String NETAPP_CATALOG = "NetApp";

    String sessionId = null;
    boolean sessionIdCreated = false;
    private String locale;

    public void open( Properties connProperties ) throws OdaException
    {
    	// Reset on every open, so it only shows whether this call created the session id.
    	sessionIdCreated = false;
    	this.connProperties = connProperties;
    	String baseURI = connProperties.getProperty("Base URI");
    	Utils.writeToLogFile("Base URI:" + baseURI);
    	String sessionURI = connProperties.getProperty("Auth URI");
    	Utils.writeToLogFile("Auth URI:" + sessionURI);
    	String user = connProperties.getProperty("Username");
    	Utils.writeToLogFile("Username:" + user);
    	String password = connProperties.getProperty("Password");
    	sessionId = connProperties.getProperty("Sessionid");
		// The session id is a credential; only log whether it is present
		Utils.writeToLogFile("Sessionid:" + (sessionId == null || sessionId.length() == 0 ? sessionId : "****"));

    	// A session is requested only when no session id was supplied and both an auth URI and a
    	// user name are present; the password is passed on as read, without a check.
    	if ((sessionId == null || sessionId.length() == 0) && sessionURI != null && sessionURI.length() > 0 && user != null && user.length() > 0){
    		Utils.writeToLogFile("Creating a new session id");
    		sessionId = RestAPIHelper.getSessionId(sessionURI, user, password);
    		sessionIdCreated = true;
    	}
		Utils.writeToLogFile("Session id:" + (sessionId == null || sessionId.length() == 0 ? sessionId : "****"));

    	locale=connProperties.getProperty("Locale");
		Utils.writeToLogFile("Locale:" + locale);

    	//Just check if we are able to get a response from the base URL
    	RestAPIHelper.getCatalogObject(baseURI,sessionId,locale);
    	// Reached only when the probe above returns without throwing, so a failed check leaves the
    	// connection closed.
    	isOpen = true;
    }

    public void setAppContext( Object context ) throws OdaException
    {
        
    }

    public void close() throws OdaException
    {
        // Only the flag is cleared; the stored properties, session id and locale stay until the
        // next open replaces them.
        isOpen = false;
    }

    public boolean isOpen() throws OdaException
    {
        return isOpen;
    }

    public IDataSetMetaData getMetaData( String dataSetType )
        throws OdaException
    {
        return new DataSetMetaData( this );
    }

    public IQuery newQuery( String dataSetType ) throws OdaException
    {
        if ( ! isOpen() )
            throw new OdaException( "Connection not opened" );
		
        // The base URI comes from the properties stored by the last open call.
        String baseURI = connProperties.getProperty("Base URI");
		Utils.writeToLogFile("Base URI is:" + baseURI);
		return new Query(baseURI, sessionId, locale);
    }

    public int getMaxQueries() throws OdaException {
        return 0;
    }

    public void commit() throws OdaException
    {
        
    }

    public void rollback() throws OdaException
    {
        
    }

	public void setLocale(ULocale locale) throws OdaException {
	}
}
