/*
 * Stores and retrieves policy records for the API layer, turning Policy objects into persistence
 * DTOs and back, with permission checks through the authorize service around each operation.
 * Create and update check the service id against the policy types read from the constant table.
 * They serialize the spec map to a JSON string and run it through the service's policy spec
 * validator before the DAO writes. After each write the record is read back through buildPolicy,
 * which uses the URL held for the calling thread, and the policy association service is kept in
 * step. Deletes refuse system policies and policies still used by jobs, and logical delete renames
 * the record through update. List queries turn filters, sorters and name wildcards into DAO search
 * criteria.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.service.jobcatalogbridge.JobSessionUpdater;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecFactory;
import com.melrotra.dp.xsb.api.endeavour.policy.messages.LogMessages;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyTypeResource;
import com.melrotra.dp.xsb.api.endeavour.policy.type.PolicyUpdatedCallback;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstanceNotRegisteredException;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBSnapshotRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantName;
import com.melrotra.dp.xsb.persistence.dto.ConstantSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.ConstantType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This service layer class acts as a wrapper for the DB layer methods of Policy DAO.
 * 
 *
 */
@Component
public class PolicyStore {
	
	//DAO
    private EndeavourPolicyDAO policyDAO;
    /**
     * Jobs are looked up by policy id through this DAO; the constant DAO below supplies the policy
     * types that valid service ids are checked against.
     */
    private EndeavourJobDAO    jobDAO;
    private ConstantDAO constantDAO;
    
    /**
     * A trimmed name pattern equal to any of these three means match everything, so the search
     * pattern is cleared instead of being turned into a regex.
     */
    private final static String  SIGN_STAR  = "*";
	private final static String  SIGN_STAR_DOT_STAR = "*.*";
	private final static String  SIGN_QUESTION = "?";
	/**
	 * Only these two service ids get specific exceptions when the job session update in update
	 * finds missing snapshot or record data; for any other service id the update carries on.
	 */
	private final static String  SERVICEID_HYPERVISOR = "serviceprovider.protection.hypervisor";
	private final static String  SERVICEID_APPLICATION = "serviceprovider.protection.application";
	/**
	 * Stored as the spec type on create, and on update whenever the caller sends any spec type.
	 */
	private final static String JSON = "JSON";
	
	/**
	 * Passed to the DTO adapter on every buildPolicy call as the types exempt from URL
	 * replacement.
	 */
	private static final List<String> POLICY_TYPES_TO_SKIP_URL_REPLACEMENT = Arrays.asList("misc");
	/**
	 * Default location of the policy types file read by readPolicyTypeResourcesOriginal; as a
	 * relative path it resolves against the process working directory.
	 */
	private static final String POLICY_TYPES_JSON_PATH = "repository/usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
	private String policyTypesJsonPath = POLICY_TYPES_JSON_PATH;
	
	@Autowired
	private PolicySpecFactory policySpecFactory;
	
    @Autowired
    private PolicyAssociation  policyAssociation;
    
    @Autowired
	private EnumMessageSource logMessages;
    
    /**
	 * Locale
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();

    private static final Logger logger = LoggerFactory.getLogger(PolicyStore.class);

	
	@Autowired
	private Authorize authorize;
	
	/*
	 * Job session manager service
	 */
	@Autowired
	private JobSessionUpdater jobSessionUpdater;
	
  	/**
  	 * buildPolicy uses the URL last set on this instance by the calling thread, so concurrent
  	 * requests do not share it.
  	 */
  	private final ThreadLocal<String> incommingURLToController = new ThreadLocal<>();

	/**
	 * Optional listeners, left null when none are registered because injection is not required;
	 * they run only after an update that sets logicalDelete to false explicitly.
	 */
	private Collection<PolicyUpdatedCallback> policyUpdatedCallbacks;
	
	public JobSessionUpdater getJobSessionUpdater() {
		return jobSessionUpdater;
	}


	public void setJobSessionUpdater(JobSessionUpdater jobSessionUpdater) {
		this.jobSessionUpdater = jobSessionUpdater;
	}


	@Autowired(required = false)
	public void setPolicyUpdatedCallbacks(Collection<PolicyUpdatedCallback> policyUpdatedCallbacks) {
		this.policyUpdatedCallbacks = policyUpdatedCallbacks;
	}


	@Autowired
	public void setPolicyDAO(EndeavourPolicyDAO dao) {
        this.policyDAO = dao;
    }
    
    @Autowired
    public void setJobDAO(EndeavourJobDAO dao) {
        this.jobDAO = dao;
    }
    
    @Autowired
    public void setConstantDAO(ConstantDAO dao) {
		this.constantDAO = dao;
	}
    
    /**
     * These setters let callers outside Spring supply collaborators that are otherwise
     * field-injected.
     */
    public void setPolicySpecFactory(PolicySpecFactory policySpecFactory) {
		this.policySpecFactory = policySpecFactory;
	}

	public void setPolicyAssociation( PolicyAssociation policyAssociation) {
		this.policyAssociation = policyAssociation;
	}
	
	public void setLogMessages(EnumMessageSource logMessages) {
		this.logMessages = logMessages;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}	
	
    /**
     * Create new policy
     * 
     * @param policy: Policy object
     */
    public Policy create(Policy policy) {
    	
    	// The checks run cheapest first: a blank name, type or service id fails before the service
    	// id is looked up among the policy types, and both run before the CREATE permission check.
    	if(!isValidString(policy.getName()) || !isValidString(policy.getType()) || !isValidString(policy.getServiceId()))
    		throw new PolicyMissingNameOrServiceIdException(null);
    	
		if (!isValidServiceId(policy))
			throw new PolicyInvalidServiceIdException("Invalid service Id: " + policy.getServiceId());
		
		this.authorize.assertPolicy(policy.getServiceId(), Permission.CREATE);
    	
    	EndeavourPolicyDTO dto = new EndeavourPolicyDTO();
    	dto.setComment(policy.getDescription());
		dto.setName(policy.getName());
		dto.setType(policy.getType());
		dto.setApplicationType(policy.getApplicationType());
		dto.setSubType(policy.getSubType());
		dto.setServiceId(policy.getServiceId());
		dto.setDisplayName(policy.getDisplayName());
		dto.setVersion(policy.getVersion());
		dto.setCleanupOptions(policy.getCleanupOptions());
		dto.setSysObj(policy.getSysObj());
		dto.setScript(policy.getScript());
		dto.setTenantId(policy.getTenantId());
		
		// The spec map becomes a JSON string; a serialization failure is wrapped in XSBException
		// before anything is written.
		if (policy.getSpec()!=null){
			try {
				String  specStr  = new ObjectMapper().writeValueAsString(policy.getSpec());
				dto.setSpecStr(specStr);					
			} catch (Exception e) {
				throw new XSBException(e.getLocalizedMessage(),e);
			}
		}
		
		// A DTO that reports itself as a maintenance policy is rejected with the
		// name-already-exists exception.
		if(dto.isMaintenancePolicy()){
			throw new PolicyNameAlreadyExistException();
		}
		
		dto.setSpecType(JSON);
	
		// call policy spec for additional validation.
		validatePolicySpecJSON(policy.getServiceId(), policy.getVersion(), policy.getSpec());
		
        // The row exists from here on, before its association and owner permission do, so
        // everything after this sits in a try that deletes the row again on failure.
        Long                policyId = this.policyDAO.create(dto);
        Policy              policyAdded ;
        
        try {
        	// Read back with RBAC off, because the creator's owner permission is only granted two
        	// steps later, and a READ check here could fail for them.
        	policyAdded = read(String.valueOf(policyId), false);
            this.policyAssociation.create(policyAdded);
            
            // create authorize (owner) permission to this record
            this.authorize.authorizePolicy(policyAdded);      
            
            // The pretty-print log has its own catch, so a logging failure never triggers the
            // rollback below.
            try{
            	logger.info("policy added\n" + new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(policyAdded));
            	}
            	catch(Exception e){
            	logger.info("unable to print policy in pretty JSON format");
            	}
        } catch(Exception e) {
            // The rollback covers read-back, association and permission failures, and the original
            // exception is kept as the cause.
            this.policyDAO.delete(policyId);
            throw new XSBException("There has been some problem in post-processing of Policy creation. ", e);
        }
        
        return policyAdded;
    }
    
    /**
     * Update/Replace a specific Policy
     * 
     * @param Policy:   Policy object
     * @param policyId: policyId
     */
    public Policy update(Policy policy, String policyId) {
    	return update(policy, policyId, true);
    }

    /**
     * Partial update: fields left null in the incoming Policy keep their stored values, so a
     * Policy carrying only a name changes the name and nothing else. With rbac false the UPDATE
     * check is skipped, which logicalDelete relies on after its own DELETE check.
     */
    public Policy update(Policy policy, String policyId, boolean rbac) {
    	EndeavourPolicyDTO dto = readFromDB(policyId);
    	if (rbac){
			this.authorize.assertPolicy(dto, Permission.UPDATE);		
    	}
    	
    	if(policy.getDescription() != null)
    		dto.setComment(policy.getDescription());
    	if(policy.getName() != null)
    		dto.setName(policy.getName());
    	// Any non-null spec type from the caller is stored as JSON, whatever its value.
    	if(policy.getSpecType() != null)
    		dto.setSpecType(JSON);
    	if(policy.getType() != null)
    		dto.setType(policy.getType());
    	if(policy.getApplicationType() != null)
    		dto.setApplicationType(policy.getApplicationType());
    	if(policy.getSubType() != null)
    		dto.setSubType(policy.getSubType());
    	// A new service id must match a policy type name, as on create.
    	if(policy.getServiceId() != null) {
			if (!isValidServiceId(policy))
				throw new PolicyInvalidServiceIdException("Invalid service Id: " + policy.getServiceId());
			dto.setServiceId(policy.getServiceId());
		}
		if(policy.getDisplayName() != null)
			dto.setDisplayName(policy.getDisplayName());
		if(policy.getVersion() != null)
			dto.setVersion(policy.getVersion());
		if(policy.getLogicalDelete() != null)
			dto.setLogicalDelete(policy.getLogicalDelete());
    	if(policy.getCleanupOptions() != null)
    		dto.setCleanupOptions(policy.getCleanupOptions());
    	if(policy.getSysObj() != null)
    		dto.setSysObj(policy.getSysObj());
    	if(policy.getScript() != null)
    		dto.setScript(policy.getScript());

		// The spec is validated against the DTO's service id, which is the new one if this call
		// changed it and the stored one otherwise. Only then is it serialized over the stored spec
		// string.
		if (policy.getSpec()!=null)	{
			// call policy spec for additional validation.
			validatePolicySpecJSON(dto.getServiceId(), policy.getVersion(), policy.getSpec());
			try {
				String  specStr  = new ObjectMapper().writeValueAsString(policy.getSpec());
				dto.setSpecStr(specStr);					
			} catch (Exception e) {
				throw new XSBException(e.getLocalizedMessage(),e);
			}
		} 
		
		// Clears the object form of the spec, so the DTO written below carries the JSON string.
		if ( dto.getSpec() != null) {
			dto.setSpec(null);
		}
		try {
			/*
			 *  First check the policy spec of the associated job, then update the
			 *  retention of its job sessions.
			 */
			EndeavourJobDTO  job = getJobAssociatedToPolicy(policyId);
			// The job session updater may return a corrected spec string for the policy's job,
			// which then replaces the one just built; a null return keeps it.
			String newSpecStr = jobSessionUpdater.checkPolicySpec(job.getId().toString(), dto.getServiceId(), dto.getSpecStr());
			if (newSpecStr != null) {
				dto.setSpecStr(newSpecStr); // autocorrection after validation
			}
			// trigger session retention update here so that retention time can be calculated immediately according to the new policy spec.
			jobSessionUpdater.updateJobSessionRetentionByJob(job.getId().toString());
		} catch (XSBSnapshotRecordDoesNotExistException snapshotEx) {
			if ( dto.getServiceId().equals(SERVICEID_HYPERVISOR) ) {
				PolicyVirtualMachineBackupInformationDoesNotExistException ex = new PolicyVirtualMachineBackupInformationDoesNotExistException("");
				String[]  params = {snapshotEx.getMessage()};
				ex.setParams(params);
				throw ex;
			} else if ( dto.getServiceId().equals(SERVICEID_APPLICATION) ) {
				PolicyDatabaseBackupInformationDoesNotExistException ex = new PolicyDatabaseBackupInformationDoesNotExistException("");
				String[]  params = {snapshotEx.getMessage()};
				ex.setParams(params);
				throw ex;
			} 
		} catch (XSBRecordDoesNotExistException ex) {
			if ( dto.getServiceId().equals(SERVICEID_HYPERVISOR) ) {
				PolicyInvalidVirtualMachineNameException iex = new PolicyInvalidVirtualMachineNameException("");
				String[]  params = {ex.getMessage()};
				iex.setParams(params);
				throw iex;
			} else if ( dto.getServiceId().equals(SERVICEID_APPLICATION) ) {
				PolicyInvalidDatabaseNameException iex = new PolicyInvalidDatabaseNameException("");
				String[]  params = {ex.getMessage()};
				iex.setParams(params);
				throw iex;
			} 
		} catch (XSBDAOException e) {
			throw new PolicyInformationUpdateException(e.getMessage());
		} catch (Exception e) {
			// ignore
		} 

    	// Epoch milliseconds taken just before the write.
    	dto.setLastUpdated(new Date().getTime());
        this.policyDAO.update(dto);
       
        // This goes through read with RBAC on, so the READ check applies even when this method was
        // called with rbac false.
        Policy      policyUpdated = read(policyId);//this is to get set spec as object for response
        this.policyAssociation.update(policyUpdated);
        logger.info("Policy association updated.");
        
       try{
        logger.info("policy updated\n" + new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(policyUpdated));
    	}
    	catch(Exception e){
    	logger.info("unable to print policy in pretty JSON format");
    	}
       
       logger.info("Outside of invokePolicyUpdatedCallbacks");
       // Callbacks run only when the caller set logicalDelete to false explicitly. A null value,
       // or the true sent by logicalDelete, skips them. They receive the DTO as written.
       if ( policy.getLogicalDelete() != null && policy.getLogicalDelete() == false) {
    	   logger.info("Inside of invokePolicyUpdatedCallbacks");
    	   invokePolicyUpdatedCallbacks (policyId, dto );

       }
	          
       return policyUpdated;
    }
    
    /**
     * get Job associated with the policy identified by policyId
     * @param policyId - policyId of the policy for which the job needs to be retrieved 
     */
    public EndeavourJobDTO getJobAssociatedToPolicy(String policyId) {
		// Matches on policy id only and returns the first job of the DAO's current page, or null
		// when there is none. Unlike isAnyJobAssociatedToPolicy, it does not exclude jobs marked
		// for deletion.
		final EndeavourJobSearchCriteria sc = new EndeavourJobSearchCriteria();
		final List<String> pList = new ArrayList<String>();
		pList.add(policyId);
		sc.setPolicyIds(pList);
		SearchResultPage<EndeavourJobDTO> jobs = jobDAO.search(sc);
		List<EndeavourJobDTO> j = jobs.getCurrentPage();
		if ( j.size() > 0 ) {
			return j.get(0);
		}
		return null;
    }
    
    /**
     * read a specific Policy
     * @param policyId - policyId of the policy to read
     */
    public Policy read(String policyId) {
    	return read(policyId, true);
    }
    
    /**
     * With rbac false the READ assertion is skipped, as create needs for its read-back. The result
     * comes from buildPolicy, so it depends on the calling thread's incoming URL.
     */
    public Policy read(String policyId, boolean rbac) {
       
        EndeavourPolicyDTO         dto = readFromDB(policyId);
        
        if (rbac){
        	this.authorize.assertPolicy(dto, Permission.READ);
        }
        
        return buildPolicy(dto);
    }
    
    /**
     * check if any Job is associated with the policy
     * @param policyId - policyId of the policy for which the job search needs to be done 
     */
    public boolean isAnyJobAssociatedToPolicy (String policyId) {
		// Jobs marked for deletion are excluded, so a policy whose only jobs are being deleted
		// counts as unused. Only the current page is inspected, which is enough for a yes or no
		// answer.
		final EndeavourJobSearchCriteria sc = new EndeavourJobSearchCriteria();
		final List<String> pList = new ArrayList<String>();
		pList.add(policyId);
		sc.setPolicyIds(pList);
		sc.setExcludeMarkForDeletion(true);
		SearchResultPage<EndeavourJobDTO> jobs = jobDAO.search(sc);
		List<EndeavourJobDTO> j = jobs.getCurrentPage();
		if ( j.size() > 0 ) {
			return true;
		}
		return false;
    }
    
    /**
     * Delete a specific Policy
     * 
     * @param policyId   the id of the policy to delete
     */
    public void delete(String policyId) {
    	// read checks READ before the DELETE check below. The resulting Policy is kept because the
    	// association is removed after the row is gone and can no longer be read.
    	final Policy policy = read(policyId);
    	// A second DAO read supplies the system-policy flag from the DTO.
    	EndeavourPolicyDTO dto = readFromDB(policyId);
		if(dto.isSystemPolicy())
			throw new SystemPolicyCannotBeDeletedException();
		
    	this.authorize.assertPolicy(policy, Permission.DELETE);		

        if (this.isAnyJobAssociatedToPolicy(policyId)) {
        	PolicyRecordHasJobAssociatedException ex = new PolicyRecordHasJobAssociatedException(null);
    		String[] params = {policyId.toString()};
    		ex.setParams(params);
    		throw ex;
        }
        
        // If the row vanished after the checks, the DAO's missing-record error becomes the API's
        // not-exist exception with the id as its parameter.
        try {
        	this.policyDAO.delete(Long.parseLong(policyId));
        } catch(XSBRecordDoesNotExistException ex) {
        	PolicyRecordDoesNotExistException rex = new PolicyRecordDoesNotExistException(null, ex);
    		String[] params = {policyId.toString()};
    		rex.setParams(params);
    		throw rex;
        }
        
		// The association is removed only after the row delete succeeded.
		this.policyAssociation.delete(policy);
    }   
    
    /**
     * Logically delete a specific Policy
     * 
     * @param policyId   the id of the policy to delete
     */
    public void logicalDelete(String policyId) {
    	// Unlike delete, the checks here use the DTO directly and there is no READ assertion.
    	EndeavourPolicyDTO dto = readFromDB(policyId);
		if(dto.isSystemPolicy())
			throw new SystemPolicyCannotBeDeletedException();
		
   		this.authorize.assertPolicy(dto, Permission.DELETE);		
			
		// A record that is already logically deleted is reported as not existing, so a second
		// logical delete fails.
		if(dto.isLogicalDelete()){
        	PolicyRecordDoesNotExistException ex = new PolicyRecordDoesNotExistException("");
        	String[]  params = {policyId.toString()};
        	ex.setParams(params);
        	throw ex;
		}	
		
        if (isAnyJobAssociatedToPolicy(policyId)) {
        	PolicyRecordHasJobAssociatedException ex = new PolicyRecordHasJobAssociatedException(null);
    		String[]  params = {policyId.toString()};
    		ex.setParams(params);
    		throw ex;
        }
        
		// Only name and logicalDelete are set, so update leaves every other field as stored. For
		// example, a policy named Gold deleted when the clock reads 123 ms becomes
		// "_123_deleted_Gold", so its stored name no longer equals the original.
		Policy policy = new Policy();

		// rename it
		long now = new Date().getTime();
		policy.setName("_" + now + "_deleted_" + dto.getName());

		// logical delete
		policy.setLogicalDelete(true);


		// rbac is false because DELETE was already asserted above; callbacks do not fire, since
		// logicalDelete is true.
		update(policy, policyId, false);
    }
    
    /*
     *  List policys based on the criteria
     *  
     *  @param criteria
     */
    public List<Policy> list (BaseQueryOptions queryOptions) {
    	// Policies the caller cannot READ are dropped silently instead of failing the call, so the
    	// result can be shorter than the DAO's. A missing-record error from the search yields an
    	// empty list.
    	List<Policy>               policys = new ArrayList<Policy>();
    	List<EndeavourPolicyDTO>   dtos;

		//return list.
		try {
			dtos = this.policyDAO.search(getSearchCriteria(queryOptions));
			for (EndeavourPolicyDTO dto : dtos) {
				if (!authorize.byPolicy(dto, Permission.READ)) continue;

				Policy policy = buildPolicy(dto);
				policys.add(policy);
			}
		} catch (XSBRecordDoesNotExistException e1) {
			//record does not exist. Return an empty response
			return new ArrayList<Policy>();
		}
        
        return policys;
    }
    
    /**
	 * Process a wildcard string given in the search criteria. 
	 * 
	 * @param criteria
	 */
	private void processWildcardString(EndeavourPolicySearchCriteria criteria) {
		// A null or empty pattern leaves the criteria unchanged. Otherwise " * " trims to "*" and
		// clears the pattern, while "db*" is replaced by the regex that
		// StringUtils.wildcardToRegex builds.
		String wildcardString = criteria.getMatchesPattern();
		
		if (null == wildcardString) return;
		if (wildcardString.length() == 0) return;
		
		wildcardString = wildcardString.trim();
		
		if (wildcardString.equals(SIGN_STAR) || wildcardString.equals(SIGN_QUESTION) || wildcardString.equals(SIGN_STAR_DOT_STAR)) {
			//no need to query,all match.
			criteria.setMatchesPattern("");
			return;
		}

		//Set wildcard string as regular expression
		criteria.setMatchesPattern(StringUtils.wildcardToRegex(wildcardString));
	}
    
	
	/**
	 * Generate the search criteria for JPA searches. 
	 * @param option
	 * @return
	 */
	private EndeavourPolicySearchCriteria getSearchCriteria(BaseQueryOptions option) {
		final String SERVICEID_PARAM     = "serviceId";
		final String NAME_PARAM          = "name";
		final String POLICYKEY_PARAM     = "policyKey";
		final String DESCRIPTION_PARAM   = "description";
		final String DISPLAYNAME_PARAM   = "displayName";
		final String COMMENT_PARAM       = "comment";
		final String SYSOBJ_PARAM        = "sysObj";
		
		EndeavourPolicySearchCriteria retVal  = new EndeavourPolicySearchCriteria();
		
		// Legacy filters take precedence: when they are present, only serviceId and sysObj are
		// read from them and xfilters are ignored. sysObj is upper-cased, so "abc" becomes "ABC".
		if(option.getFilters() != null) {
			String spId = null;
			if(option.getFilters().getFilter(SERVICEID_PARAM) != null) {
				spId = option.getFilterValue(SERVICEID_PARAM);
				if(spId != null) {
					List<String> serviceIds = new ArrayList<String>();
					serviceIds.add(spId);
					retVal.setServiceIds(serviceIds);
				}
			}
			String sysObj = null;
			if(option.getFilters().getFilter(SYSOBJ_PARAM) != null) {
				sysObj = option.getFilterValue(SYSOBJ_PARAM);
				if(sysObj != null) {
					List<String> sysObjs = new ArrayList<String>();
					sysObjs.add(sysObj.toUpperCase());
					retVal.setSysObjs(sysObjs);
				}
			}
		} else {
			//XSBFilters
			//
			XSBFilters xfilters = option.getXfilters();
			if(xfilters != null && xfilters.getFilters() != null) {
				for(XSBFilterWithOp f : xfilters.getFilters()) {
					String name = f.getProperty();
					Object value = f.getValue();
					if(name != null && f.getValue() != null) {
						List<String> xList = new ArrayList<String>();
						// For the IN operator, in any case, a list value contributes each
						// element's toString, and a string value is split on commas with
						// surrounding spaces trimmed, so "vm, db ,fs" gives [vm, db, fs]. With any
						// other operator the whole value stays one entry, so "a,b" remains one
						// string.
						if(f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
							if(value instanceof ArrayList<?>) {
								@SuppressWarnings("unchecked")
								ArrayList<Object> vList = (ArrayList<Object>)value;
								for(Object o : vList) {
									xList.add(o.toString());
								}
							} else{
								//for appType based filtering we will send comma-separated
								String sList = f.getValue().toString();
								if(sList.contains(",")) {
									List items = Arrays.asList(sList.split("\\s*,\\s*"));
									for(Object s : items) {
										xList.add((String)s);
									}
								} else {
									xList.add(sList);
								}
							}
						} else {
							String sList = f.getValue().toString();
							xList.add(sList);
						}
						
						// Ids are trimmed and parsed as longs, so " 12" becomes 12. A non-numeric
						// entry is added as null, keeping one element per input.
						if(name.equals("policyId")) {
							List<Long> pList = new ArrayList<Long>();
							int xSize = xList.size();
							for(int id = 0; id < xSize; id++) {
								try {
									pList.add(Long.valueOf(xList.get(id).trim()));
								} catch (NumberFormatException e) {
									// not a numeric id
									pList.add(null);
								}
							}
							retVal.setPolicyIds(pList);
						}
						// Both property names fill the name list that drives the wildcard handling
						// below.
						if(name.equals("policyName") || name.equals("name")) {
							retVal.setPolicyNames(xList);
						}
						if(name.equals("serviceId")) {
							retVal.setServiceIds(xList);
						}
						if(name.equals("applicationType")) {
							retVal.setAppTypeList(xList);
						}
						if(name.equals("subType")) {
							retVal.setSubTypeList(xList);
						}
						if(name.equals("sysObj")) {
							retVal.setSysObjs(xList);
						}
						// Only a value equal to "yes", in any case, turns case sensitivity on;
						// other values leave the default.
						if(name.equals("caseSensitive")) {
							String cs = f.getValue().toString();
							if(cs != null && cs.equalsIgnoreCase("yes")) {
								retVal.setCaseSensitive(true);
							}
						}
					}
				}
			}
		}
		         
		// Sort properties are renamed to persistence fields: name sorts by policyKey, serviceId by
		// displayName and description by comment. Other names pass through, and sorters without a
		// property are skipped. For example, "Name" descending becomes policyKey DESCENDING.
		Sorters sorters = option.getSorters();
    	if(sorters != null) {
    		List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
    		for(Sorter s : sorters.getSorters()) {
       			String name = s.getProperty();
    			if(name != null) {
    				String fieldName = name;
    				if(name.equalsIgnoreCase(NAME_PARAM)) {
    					fieldName = POLICYKEY_PARAM;
    				} else if(name.equalsIgnoreCase(SERVICEID_PARAM)) {
    					fieldName = DISPLAYNAME_PARAM;
    				} else if(name.equalsIgnoreCase(DESCRIPTION_PARAM)) {
    					fieldName = COMMENT_PARAM;
    				}
    				SortCriteria js = new SortCriteria(fieldName, 
    						                           s.checkIfAsc() ? 
    						                        		   SortCriteria.SortOrderType.ASCENDING :
    						                        		   SortCriteria.SortOrderType.DESCENDING);
    				sortCriteria.add(js);
    			}
    		}
    		retVal.setSortCriteria(sortCriteria);
    	}
    	
    	//
    	//process wildcards if any.
    	//
		EndeavourPolicySearchCriteria criteria  = retVal;
    	// Wildcards are handled only when exactly one name is given. A name with * or ? is set as
    	// the match pattern and converted on a duplicate; if duplication fails, the returned
    	// criteria keep the raw pattern. Any other single name becomes an exact phrase, and two or
    	// more names stay a plain list.
    	List<String> policyNames = retVal.getPolicyNames();
    	if(policyNames.size() == 1) {
    		String pattern = policyNames.get(0);
    		if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
    			retVal.setMatchesPattern(pattern);
				try {
					criteria = retVal.duplicate();
					processWildcardString(criteria);
				} catch (CloneNotSupportedException e) {
					// keep the unprocessed criteria
				}
    		} else {
    			retVal.setExactPhrase(pattern);
    		}
    	}
    	
		return criteria;
	}
	
	
	/*
     *  Build the return Policy object to the API call
     *  
     *  @param dto - Endeavour PolicyDTO built from the persistence layer
     *  
     *  @return Policy 
     */
    private Policy buildPolicy(EndeavourPolicyDTO dto) {
        
        // The adapter gets the calling thread's URL, which is null if setIncomingURLToController
        // was never called on this thread.
        return new PolicyDtoToPolicyAdapter(dto, getIncomingURLToController(), POLICY_TYPES_TO_SKIP_URL_REPLACEMENT);
    }
    
    /**
     * read a specific Policy from DB
     * @param policyId
     */
    private EndeavourPolicyDTO readFromDB(String policyId) {
        // Long.parseLong throws NumberFormatException for a non-numeric id before the DAO is
        // reached. A missing record becomes the not-exist exception with the id as its parameter.
        try {
        	return this.policyDAO.read(Long.parseLong(policyId));
        } catch(XSBRecordDoesNotExistException ex) {
        	PolicyRecordDoesNotExistException rex = new PolicyRecordDoesNotExistException(null, ex);
    		String[] params = {policyId.toString()};
    		rex.setParams(params);
    		throw rex;
        }
    }
    
    /**
     * A null service id skips validation, and a service with no registered spec instance is only
     * logged, so its spec passes unchecked. A spec that the registered instance rejects aborts the
     * caller with XSBException.
     */
    private void validatePolicySpecJSON(String serviceId, String version, Map<String, Object> spec) {
		PolicySpec policySpec = null;
		//without a serviceId there is no spec to validate against
		if ( serviceId == null ) {
			return;
		}
		try {
			policySpec = policySpecFactory.getPolicySpec(serviceId);			
			if(! policySpec.validateSpecJSON(spec, version))
				throw new XSBException("Invalid policy spec") ;
		} catch(ServiceInstanceNotRegisteredException e) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.PM_UNKNOWN_POLICY_SERVICEID, new Object[] {serviceId}));
		}
	}
    
    public List<PolicyTypeResource> readPolicyTypeResources() throws JsonParseException, JsonMappingException, IOException{
    	
    	// Passing every Permission means a type is returned when the caller holds any one of them.
    	return readPolicyTypeResources(Permission.values());
    }
    
    /**
     * Scans the permission-filtered list by id; returns null when nothing matches or when the
     * caller lacks every permission on the type.
     */
    public PolicyTypeResource readPolicyTypeResource(String policyTypeId) throws JsonParseException, JsonMappingException, IOException{
    	List<PolicyTypeResource> resources = readPolicyTypeResources(); 

    	for(PolicyTypeResource resource : resources){
    		if(resource.getId().equals(policyTypeId))
    			return resource;
    	}
    	return null;
    }
    
    /**
     * Policy types come from constants of type JOB named DISPLAYNAME. Each becomes a resource
     * whose id, name, description and display name are the constant's id, constant name, comment
     * and value. A null permission list returns all of them unchecked. Otherwise a type is added
     * once, as soon as one listed permission is null or granted, and the break prevents
     * duplicates.
     */
    public List<PolicyTypeResource> readPolicyTypeResources(Permission[] permissionList) throws JsonParseException, JsonMappingException, IOException{
    	ConstantSearchCriteria sc = new ConstantSearchCriteria();
		List<String> types = new ArrayList<String>();
		types.add(ConstantType.JOB.toString());
		sc.setTypes(types);
		List<String> names = new ArrayList<String>();
		names.add(ConstantName.DISPLAYNAME.toString());
		sc.setNames(names);
		
		List<PolicyTypeResource> retVal = new ArrayList<PolicyTypeResource>();
		
		List<ConstantDTO> policyTypes = this.constantDAO.search(sc);
		
			
			// For each policy type, assert for the current user
			for (ConstantDTO policyType : policyTypes) {
				// null permission list -> return all policy types
				if (null == permissionList) 
				{
					retVal.add(createPolicyType(policyType.getId().toString(),policyType.getConstantName(),policyType.getComment(), policyType.getValue()));
				}

				// otherwise, verify permission list for current user
				else { 					
					for (Permission permission : permissionList) 
					{
						if (null == permission|| authorize.byPolicyType(policyType.getConstantName(),permission)) 
						{
							retVal.add(createPolicyType(policyType.getId().toString(),policyType.getConstantName(),policyType.getComment(), policyType.getValue()));
							break;
						} 
					}
				}
			}
    	     	
     	return retVal;
    }
    
    /**
     * Uses the same permission filtering as readPolicyTypeResources, but reads the types from the
     * JSON file at policyTypesJsonPath, which must exist or an IOException is thrown. The file's
     * fields are copied as read.
     */
    public List<PolicyTypeResource> readPolicyTypeResourcesOriginal(Permission[] permissionList) throws JsonParseException, JsonMappingException, IOException
	{
    	File f = new File(getPolicyTypesJsonPath());
    	if(!f.exists())
    		throw new IOException("File does not exist: " + getPolicyTypesJsonPath());        		
    	
    	//file exists create list.
		PolicyTypeResource[] policyTypeFromJson =  {};
		
		List<PolicyTypeResource> retVal = new ArrayList<PolicyTypeResource>();
		
    	ObjectMapper mapper = new ObjectMapper();
    	
    	policyTypeFromJson = mapper.readValue(f, PolicyTypeResource[].class);
    	
		// For each policy type, assert for the current user
		for (PolicyTypeResource policyType : policyTypeFromJson) {
			// null permission list -> return all policy types
			if (null != permissionList) 
			{
				for (Permission permission : permissionList) 
				{
					if (null == permission|| authorize.byPolicyType(policyType.getName(),permission)) 
					{
						retVal.add(createPolicyType(policyType.getId(),policyType.getName(),policyType.getDescription(),policyType.getDisplayName()));
						break;
					} 
				}
			}
			else
			{                              
				retVal.add(createPolicyType(policyType.getId(),policyType.getName(),policyType.getDescription(),policyType.getDisplayName()));
			}
		}
		return retVal;
	}        
    
    private static PolicyTypeResource createPolicyType(String policyId,String policyName, String policyDescription,String policyDisplayName) {
		PolicyTypeResource retVal = new PolicyTypeResource();
    	retVal.setId(policyId);
    	retVal.setName(policyName);
    	retVal.setDescription(policyDescription);
    	retVal.setDisplayName(policyDisplayName);
    	return retVal;
	}

    /**
     * Null, empty and whitespace-only strings are invalid; "  " trims to length 0.
     */
    public static boolean isValidString(String value) {
		if (null == value || value.trim().length() == 0) return false;    		
		return true;
	}
	/**
	 * The service id is compared, exactly and case-sensitively, with the names of all policy
	 * types, without any permission filter.
	 */
	public boolean isValidServiceId(Policy policy) {
		// check serviceId in policyTypes
		try {
			List<PolicyTypeResource> resources = readPolicyTypeResources(null);
			for(PolicyTypeResource resource : resources) {
				if(resource.getName().equals(policy.getServiceId()))
					return true;
			}
			return false;
		} catch (IOException e2) {
			throw new XSBException("IOException for " + getPolicyTypesJsonPath(), e2);
		}						
	}
    
    private String getIncomingURLToController(){
	    	return incommingURLToController.get();
	}

	/**
	 * The value stays with the thread until replaced, because this class never clears it.
	 */
	public void setIncomingURLToController(String incomingURL ){
	    	this.incommingURLToController.set(incomingURL);
	}
	
	public String getPolicyTypesJsonPath() {
		return policyTypesJsonPath;
	}

	/**
	 * Affects only the file read by readPolicyTypeResourcesOriginal and the path shown in
	 * isValidServiceId's error text.
	 */
	public void setPolicyTypesJsonPath(String policyTypesJsonPath) {
		this.policyTypesJsonPath = policyTypesJsonPath;
	}
	
	/**
	 * Iteration is synchronized on the injected collection. A callback that throws is logged, and
	 * the loop goes on with the rest.
	 */
	private void invokePolicyUpdatedCallbacks(String policyId, EndeavourPolicyDTO dto) {
		
		if (this.policyUpdatedCallbacks == null) {
			return;
		}
		synchronized (this.policyUpdatedCallbacks) {
			
			for (PolicyUpdatedCallback callback : this.policyUpdatedCallbacks) {
				
				try {
					callback.policyUpdated(policyId, dto);	
				} catch (Exception e) {
			        logger.error("Error in calling policyUpdated", e);
				}
			}
        }
	}
}
