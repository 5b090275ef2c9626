package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.Map;

public class NetappCifsConfigs {
	
	private NetappSessionImpl	session	= null;
	
	public NetappCifsConfigs(NetappProvCtx req) {
		session = (NetappSessionImpl) req.getSession();		
	}
	
	/**
	 * Function to get configration about netapp server
	 * @return array of NetappCifsConfig
	 */
	public NetappCifsConfig[] getCifsConfig() {
		// A null reply yields an empty array; any reply yields exactly one config, built from that
		// single result.
		NetappXMLResultSet result = getCifsFromServer("cifs-list-config",null);
		if(result==null)
			return new NetappCifsConfig[0];
		
		NetappCifsConfig[] cifsConfig = new NetappCifsConfig[1];
		cifsConfig[0] = getCifsConfig(result);
		return cifsConfig;
	}
	
	/**
	 * function to get the cifs server instance
	 * @param Name of API to be executed
	 * @param parameter to be passed while executing the Netapp API
	 * @return NetappXMLResultSet instance
	 */
	
	private NetappXMLResultSet getCifsFromServer(String command,Map mapObject){
		
		// The reply is returned as is, so null here means the server gave no result.
		NetappXMLResultSet result = session.queryForXMLResult(command,mapObject);
		if(result!=null){
			return result;
		}
		else {
			return null;
		}
	
	}
	
	/**
	 * Function to map the received XML data to NetappCifsConfig
	 * @param xml elements of xml result
	 * @return NetappCifsConfig
	 */
	
	
	private NetappCifsConfig getCifsConfig(NetappXMLResultSet result){
		
		// Each field is read by the element name the reply uses; the casing of these names is kept
		// exactly as written.
		NetappCifsConfig cifs = new NetappCifsConfig();
		cifs.setAuthType(result.getValueAsString("auth-type"));
		cifs.setNetBIOSDomainName(result.getValueAsString("NetBIOS-domainname"));
		cifs.setNetBIOSServerName(result.getValueAsString("NetBIOS-servername"));
		cifs.setSecurityStyle(result.getValueAsString("security-style"));
		cifs.setWindowsType(result.getValueAsString("Windows-type"));
		
		return cifs;
	}
}
