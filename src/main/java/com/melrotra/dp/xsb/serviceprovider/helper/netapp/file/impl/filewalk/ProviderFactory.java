/*
 * Opens a storage session from the connection fields of a `DirectoryContext` (filer, user,
 * password, label, vserver, options) and picks the data provider that matches the session.
 * Clustered sessions get a `COTProvider`, and all others get a `DOTProvider`. Session creation
 * errors propagate to the caller.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;

public class ProviderFactory {


	public static NetAppDataProvider getDataProvider(NetappProvider myProvider, DirectoryContext myContext) throws Exception {
		NetappSession mySession = null;
		NetAppDataProvider myDataProvider = null;
		NetappSessionReq sReq = new NetappSessionReq();
		
		sReq.setHost(myContext.getFiler());
		sReq.setUser(myContext.getUser());
		sReq.setPassword(myContext.getPassword());
		sReq.setLogicalHost(myContext.getFilerLabel());
		sReq.setVserver(myContext.getvServer());
		sReq.setOptions(myContext.getsOpts());
		mySession = myProvider.CreateSession(sReq);
		
		boolean cluster = mySession.isCluster();
		
        // The choice rests only on `isCluster()` of the newly created session.
        if (cluster)
        	myDataProvider = new COTProvider(mySession);
        else
        	myDataProvider = new DOTProvider(mySession);
        
        return myDataProvider;
	}
}
