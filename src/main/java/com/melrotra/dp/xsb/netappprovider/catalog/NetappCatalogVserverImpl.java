/*
 * Reads vserver records from the catalog through the injected REST client and turns each wrapped
 * record into a NetappVserver carrying its catalog primary key and parent primary key. Three
 * private helpers build the requests against the "netappvserver" attribute: a filtered list query,
 * a single-object lookup by key, and a version-history lookup by key. The current-state reads keep
 * only vservers whose type is "data", while the version reads return every record they get. Empty
 * results come back as empty arrays from the list reads and as not-found exceptions from the
 * single-record reads.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogObjectWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVserverVersionsWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVserverWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogVserversWrapper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVersionNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class NetappCatalogVserverImpl
{
    @Autowired
    private NetappCatalogRestClient catalogRestClient;
    
    /**
     * Shared catalog object type, so every request in this class addresses the same catalog
     * collection.
     */
    private static final NetappCatalogAttribute attribute = new NetappCatalogAttribute("netappvserver");

    /**
     * Adds one filter per non-null argument, so a null argument widens the query instead of
     * matching null; for example node "n1" with null vserver and version ids sends only
     * providerNodeId = n1.
     */
    private NetappCatalogVserversWrapper getVserversWrapper(String sessionId, String nodeId, String vserverId, String versionId)
    {
        // set Vserver's get request attributes provided in input,
        // no property values means to get all Vservers
        List<FilterWithOp> filterWithOps = new ArrayList<>();

	if (nodeId != null) {
            filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
        }

	if (vserverId != null) {
            filterWithOps.add(new FilterWithOp("pk", "=", vserverId));
        } 

	if (versionId != null) {
            // The version id is matched against the catalog's sessionId property, the same field
            // getVserverVersion compares when it picks a version.
            filterWithOps.add(new FilterWithOp("sessionId", "=", versionId));
        }

        // An empty filter list becomes a zero-length array, which is how the unfiltered request is
        // sent.
        return catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps.toArray(new FilterWithOp[0]), NetappCatalogVserversWrapper.class);
    }

    private NetappCatalogVserverWrapper getVserverWrapper(String sessionId, String nodeId, String vserverId)
    {
        return catalogRestClient.getObject(sessionId, attribute, vserverId, NetappCatalogVserverWrapper.class);
    }

    /**
     * Fetches the version history of one vserver by its catalog key; each entry in the returned
     * contents is a full vserver record.
     */
    private NetappCatalogVserverVersionsWrapper getVserverVersionsWrapper(String sessionId, String nodeId, String vserverId)
    {
        return catalogRestClient.getObjectVersion(sessionId, attribute, vserverId, NetappCatalogVserverVersionsWrapper.class);    
    }

    public NetappVserver[] getVservers(String sessionId, String nodeId)
    {
        List<NetappVserver> vserverList = new ArrayList<>();

        NetappCatalogVserversWrapper vserversWrapper = getVserversWrapper(sessionId, nodeId, null, null);
        // A null wrapper or null children list yields an empty array rather than null, so callers
        // can iterate the result directly.
        if (vserversWrapper != null && vserversWrapper.getChildren() != null) {
            for (NetappCatalogObjectWrapper<NetappVserver> vserverWrapper : vserversWrapper.getChildren()) {
                NetappVserver vserver = vserverWrapper.getProperties().getItem();
		// Only data vservers are kept, compared without case, so "data" and "DATA" both pass while
		// any other type is dropped.
		if (vserver.getVserverType().equalsIgnoreCase("data")) {
                    // The key and parent key live on the wrapper's properties, not on the item, so
                    // they are copied onto the item before it leaves this class.
                    vserver.setPrimaryKey(vserverWrapper.getProperties().getPk());
                    vserver.setParentPrimaryKey(vserverWrapper.getProperties().getParentPk());
                    vserverList.add(vserver);
                }
            }
        }

        return vserverList.toArray(new NetappVserver[0]);
    }
    
    /**
     * Throws NetappVserverNotFoundException both when the catalog returns no record and when the
     * record is not a data vserver, so callers cannot tell the two cases apart.
     */
    public NetappVserver getVserver(String sessionId, String nodeId, String vserverId)
    {
        NetappCatalogVserverWrapper vserverWrapper = getVserverWrapper(sessionId, nodeId, vserverId);
        
	if (vserverWrapper != null && vserverWrapper.getProperties() != null) {
            NetappVserver vserver = vserverWrapper.getProperties().getItem();
	    // if the vserver type is not data vserver then throws NetappVserverNotFoundException
	    if (!vserver.getVserverType().equalsIgnoreCase("data")) {
                throw new NetappVserverNotFoundException();
            }
	    vserver.setPrimaryKey(vserverWrapper.getProperties().getPk());
            vserver.setParentPrimaryKey(vserverWrapper.getProperties().getParentPk());
            return vserver;
	// if the vserver is not found in the catalog throws NetappVserverNotFoundException
        } else {
            throw new NetappVserverNotFoundException();
        }
    }
    
    /**
     * Returns every stored version of one vserver with keys copied in, without the data-type
     * filter that getVservers applies; no history gives an empty array.
     */
    public NetappVserver[] getVserverVersions(String sessionId, String nodeId, String vserverId)
    {
        List<NetappVserver> vserverVersionList = new ArrayList<>();

        NetappCatalogVserverVersionsWrapper vserverVersionsWrapper = getVserverVersionsWrapper(sessionId, nodeId, vserverId);
        if (vserverVersionsWrapper != null && vserverVersionsWrapper.getContents() != null) {
            for (NetappCatalogObjectWrapper<NetappVserver> vserverWrapper : vserverVersionsWrapper.getContents()) {
                NetappVserver vserver = vserverWrapper.getProperties().getItem();
                vserver.setPrimaryKey(vserverWrapper.getProperties().getPk());
                vserver.setParentPrimaryKey(vserverWrapper.getProperties().getParentPk());
                vserverVersionList.add(vserver);
            }
        }

        return vserverVersionList.toArray(new NetappVserver[0]);
    }
    
    public NetappVserver getVserverVersion(String sessionId, String nodeId, String vserverId, String versionId)
    {
        NetappVserver vserver = null;
        
        // NetappVersionNotFoundException means the vserver has history but not this version;
        // NetappVserverNotFoundException means no history came back at all.
        NetappCatalogVserverVersionsWrapper vserverVersionsWrapper = getVserverVersionsWrapper(sessionId, nodeId, vserverId);
        if (vserverVersionsWrapper != null && vserverVersionsWrapper.getContents() != null) {
            for (NetappCatalogObjectWrapper<NetappVserver> vserverWrapper : vserverVersionsWrapper.getContents()) {
                Long vserverVersionId = vserverWrapper.getProperties().getItem().getSessionId();
	        // if the session id of vserver version is equal to the requested version id the vserver record from catalog is mapped into NetappVserver object
		if (vserverVersionId != null && versionId.equalsIgnoreCase(vserverVersionId.toString())) {
                    vserver = vserverWrapper.getProperties().getItem();
                    vserver.setPrimaryKey(vserverWrapper.getProperties().getPk());
                    vserver.setParentPrimaryKey(vserverWrapper.getProperties().getParentPk());
                    break;
                }
            }
	    // no vserver version matched the requested version id
	    if (vserver == null) {
                throw new NetappVersionNotFoundException();
            }
            
            return vserver;
         // if no versions of the vserver are found throws NetappVserverNotFoundException
        } else {
            throw new NetappVserverNotFoundException();
        }
    }

    /**
     * Lists the vserver records stored under one version, filtered by node, vserver key and
     * version id; unlike getVservers it keeps every vserver type.
     */
    public NetappVserver[] getVolumeVersionVservers(String sessionId, String nodeId, String vserverId, String versionId)
    {
        List<NetappVserver> vserverList = new ArrayList<>();

        NetappCatalogVserversWrapper vserversWrapper = getVserversWrapper(sessionId, nodeId, vserverId, versionId);
        if (vserversWrapper != null && vserversWrapper.getChildren() != null) {
            for (NetappCatalogObjectWrapper<NetappVserver> vserverWrapper : vserversWrapper.getChildren()) {
                NetappVserver vserver = vserverWrapper.getProperties().getItem();
                vserver.setPrimaryKey(vserverWrapper.getProperties().getPk());
                vserver.setParentPrimaryKey(vserverWrapper.getProperties().getParentPk());
                vserverList.add(vserver);
            }
        }

        return vserverList.toArray(new NetappVserver[0]);
    }
}
