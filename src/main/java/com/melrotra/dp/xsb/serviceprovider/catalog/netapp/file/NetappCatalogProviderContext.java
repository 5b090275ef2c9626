/*
 * Stamps NetApp catalog DTOs with job, session, site and provider identity, gives each a short
 * type name and an RBAC path id, and writes them through the catalog provider. It also queries and
 * deletes catalog entries and resolves CIFS shares through that same provider. The types map
 * filled at construction drives both the type stamp and the choice of RBAC path, so the type must
 * be set before the RBAC lookup. Query and delete filters are the string form of a one-element
 * list that holds a property/value/op map. A null Association leaves every RBAC path id null.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFilePolicy;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFileSnapshotsCreated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappCatalogProviderContext implements MaintenanceProviderContext
                                                                               {
  private static final Logger logger = LoggerFactory.getLogger(NetappCatalogProviderContext.class.getSimpleName());
  private NetappCatalogProvider netappCatalogProvider;
  private NetappTaskInfo taskContext;
  private Association association ;

  /**
   * Maps a DTO's fully qualified class name to its catalog type string; classes not listed fall
   * back to their simple name in persistProviderObjects.
   */
  Map<String, String> types = new HashMap<String, String>();

  NetappCatalogProviderContext(NetappCatalogProvider prov,NetappTaskInfo ctx, Association asso) {
    init(prov, ctx,asso);
  }

   /**
    * Builds the task info from the job session, using the policy snapshot id as the policy id plus
    * the job session id, then shares init with the other constructor.
    */
   NetappCatalogProviderContext(NetappCatalogProvider prov, JobsessionContext jobSession,Association asso) {
    NetappTaskInfo ctx = new NetappTaskInfo();
    ctx.setPolicyId(jobSession.getPolicySnapshot().getId());
    ctx.setSessionId(jobSession.getSessionId());
    init(prov, ctx, asso);
  }

  private void init(NetappCatalogProvider prov, NetappTaskInfo ctx,Association asso) {
    netappCatalogProvider = prov;
    taskContext = ctx;
    association = asso ;
    initTypes();
  }

  void initTypes() {
    types.put(NetappFilePolicy.class.getName(), "filepolicy");
    types.put(NetappFileSnapshotsCreated.class.getName(), "filesnapshotscreated");
  }

  /**
   * A null or empty array does nothing and makes no create call.
   */
  void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects) {
    // persist the objects
    if (providerObjects != null && providerObjects.length!=0) {
      for (DTOProviderBase obj : providerObjects) {
        obj.setJobId(taskContext.getPolicyId().toString());
        obj.setSessionId(taskContext.getSessionId());
        obj.setSiteId(providerId.getSiteId());
        obj.setProviderNodeId(providerId.getNodeId());
        obj.setProviderUniqueId(providerId.getUniqueId());
        obj.setType(types.get(obj.getClass().getName()));

        if (obj.getType()==null) // fall back to the class name for unmapped types
         obj.setType(obj.getClass().getSimpleName());
        obj.setUUID(null); // make sure uuid of dto is null
        // Must follow the type assignment because getRBACIdForPath switches on the type; the
        // fallback above guarantees the type is not null here.
        obj.setRbacPathId( getRBACIdForPath(obj));
      }

      // A disk-space failure is logged and rethrown unchanged, so the caller still sees it.
      try {
        netappCatalogProvider.create(providerObjects);
      } catch (XSBDiskSpaceConcernException e) {
	  logger.error(e.getMessage());
        throw e;
      }
    }
  }

	List<? extends DTOBase> getCatalogedInstances(DTOBase dto) {
		// Matches the DTO in the base collection with no filter, offset 0 and a limit of
		// Integer.MAX_VALUE.
		return netappCatalogProvider.query(dto, null, null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	List<? extends DTOBase> getCatalogedInstancesForaJob(DTOBase dto, String jobId) {
		List<Object> filter = new ArrayList<>();
		Map<String, Object> condition = new HashMap<>();
		condition.put("property", "\"jobId\"");
		condition.put("value", jobId);
		condition.put("op", "\"=\"");
		filter.add(condition);
		// Only the jobId equality condition is applied, and results are capped at 32768
		// base-collection entries.
		return netappCatalogProvider.query(dto, filter.toString(), null, 0, 32768, FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	/**
	 * Each key gets its own pk filter and delete, so an empty set deletes nothing.
	 */
	void deleteDocs(DTOBase dto, Set<String> primaryKeys) {
		for (String pk : primaryKeys) {
			deleteDoc(dto, pk);
		}
	}

	void deleteDoc(DTOBase dto, String pk) {
		List<Object> filter = new ArrayList<>();
		Map<String, Object> obj = new HashMap<>();
		obj.put("property", "\"pk\"");
		obj.put("value", "\"" + pk + "\"");
		obj.put("op", "\"=\"");
		filter.add(obj);
		deleteDTO(dto, filter.toString());
	}

	/**
	 * Removes matches from the base collection first, then from the version collection.
	 */
	private void deleteDTO(DTOBase dto, String filter) {
		netappCatalogProvider.delete(dto, filter, FilterCriteria.CollectionCriteria.BASEONLY.name());
		netappCatalogProvider.delete(dto, filter, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Returns the first share on the host whose actual pathname equals /vol/<volume>, ignoring
	 * case, as a UNC path. For host filer1, volume data and share name data$ the result is
	 * \\filer1\data$. Returns null when no share matches, and only the first 32768 shares of the
	 * host are examined.
	 */
	public String getCIFShare(String host, String volume){
		List<Object> filter = new ArrayList<>();
		Map<String, Object> condition = new HashMap<>();
		condition.put("property", "\"host\"");
		condition.put("value", host);
		condition.put("op", "\"=\"");
		filter.add(condition);
		List<? extends DTOBase> result = netappCatalogProvider.query(new NetappCifsShare(), filter.toString(), null,
				0, 32768, FilterCriteria.CollectionCriteria.BASEONLY.name() );
		String pathToCompare = "/vol/"+volume;
		for(DTOBase cifsObject:result){
			if(pathToCompare.equalsIgnoreCase(((NetappCifsShare)cifsObject).getActualPathname()))
				return "\\\\"+host+"\\"+((NetappCifsShare)cifsObject).getName();
		}
		logger.info(" No  CIFS object  found  for : "+host+" ,"+pathToCompare);
		return null;
	}

	public void delete(DTOProviderBase obj,String jsonFilterData,String copyType)
	{
		netappCatalogProvider.delete(obj,jsonFilterData,copyType);
	}

	/**
	 * Unlike the types field, holds only NetappFilePolicy, keyed by class name and mapped to a new
	 * instance.
	 */
	public Map<String, Object> getTypes() {
		Map<String, Object> m = new HashMap<>();
		m.put(NetappFilePolicy.class.getName(), new NetappFilePolicy());
		return m;
	}

    /**
     * Both known types register the provider unique id as both ids under netapp:<nodeId>, so node
     * n1 gives netapp:n1. Other types, a null association or a null result from the association
     * all yield null.
     */
    private Long getRBACIdForPath(DTOProviderBase providerObject) {
	    PathToID result=null ;
	    String path=null;
	    if ( null != association ) {

		    switch(providerObject.getType()) {
			    case "filepolicy" : // NetappFilePolicy
			    case "filesnapshotscreated": // NetappFileSnapshotsCreated
				    path = "netapp:"+providerObject.getProviderNodeId();
				    result = (PathToID) association.addRBACPathToId(providerObject.getProviderUniqueId(),providerObject.getProviderUniqueId(),path) ;
				    break;
			    default :
				    result = null;
				    break;
		    }
		    if (result!= null )
			    return result.getPathID();
	    }
	    return null ;
    }


}
