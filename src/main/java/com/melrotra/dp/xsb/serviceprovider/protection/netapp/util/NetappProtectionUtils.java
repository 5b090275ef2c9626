/*
 * Builds an RBAC path for a NetApp provider object, registers it with the Association, and returns
 * the path id that the association gives back. The object's type string, or its class simple name
 * when that is null, picks the path shape: node-wide "netapp:<node>" or SVM-scoped
 * "netapp:<node>:::netappsvm:<svm>". The node id comes from the object and falls back to the
 * caller's nodeId. A null association or an unlisted type yields null.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.util;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.NetappReplicationInfo;

public class NetappProtectionUtils {

	public static Long getRBACIdForPath(Association association , DTOProviderBase providerObject, String nodeId ){
		PathToID result = null;
		String path = null;
		if (association!=null){
			// providerObject is read only when association is non-null, and in that case it must
			// not be null.
			String objType = providerObject.getType(); 
			if (objType == null){
				objType = providerObject.getClass().getSimpleName();
			}
			String providerNodeId = providerObject.getProviderNodeId();
			if (providerNodeId == null){
				providerNodeId = nodeId;
			}
			// Cases cover both the short type strings and the class simple names, because objType
			// may hold either.
			switch(objType){
				case("node"):
				case("lun"):
				case("protocol"):
				case("qtree"):
				case("aggregate"):
				case("cifs"):
				case("nfsexport"):
				case("snapshot"):
				case("snapmirror"):
				case("policy"):
				case("NetappNodeInfo"):
				case("NetappCifsShare"):
				case("NetappNfsExport"):
				case("NetappSnapshot"):	{
					path =  "netapp:"+providerNodeId;
					// Node-level objects pass their own unique id as the second argument instead
					// of an SVM id.
					result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), providerObject.getProviderUniqueId(),path);
					break;
				}
			
				case("volume"):		
				case("NetappVolume"):{
					// The object must be a NetappVolume, or this cast throws ClassCastException.
					// For example, node "n1" and SVM "v1" give the path
					// "netapp:n1:::netappsvm:v1".
					String vserverUuid = ((NetappVolume) providerObject).getVserverUuid(); 
							if(vserverUuid!=null){
								path = "netapp:" +providerNodeId+":::netappsvm:"+vserverUuid;
								result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), vserverUuid,path);
							}
							else {
								path =  "netapp:"+providerNodeId;
								result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), providerObject.getProviderUniqueId(),path);
								
							}
							break;
				}
				case("vserver"):
				case("NetappVserver"): {
					// An SVM's primary key is used as its id in the path.
					path = "netapp:" + providerNodeId+":::netappsvm:"+providerObject.getPrimaryKey();
					result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), providerObject.getPrimaryKey(),path);
					break;
				}
				case("NetappReplicationInfo"):{
					// Uses the replication's destination SVM, and falls back to the node-wide path
					// when the info or its UUID is null.
					ReplicationInfo replicationInfo = ((NetappReplicationInfo) providerObject).getReplicationInfo(); 
					String vserverUuid = replicationInfo!=null ? replicationInfo.getDestinationVserverUUID(): null; 
							if(vserverUuid!=null){
								path = "netapp:" +providerNodeId+":::netappsvm:"+vserverUuid;
								result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), vserverUuid,path);
							}
							else {
								path =  "netapp:"+providerNodeId;
								result = (PathToID)association.addRBACPathToId(providerObject.getProviderUniqueId(), providerObject.getProviderUniqueId(),path);		
							}
						break;
				}
				default: break;		
			}
			// A null result from addRBACPathToId also makes the method return null.
			if (result!=null){
				return result.getPathID();
			}
		}
			return null;
	}
}
