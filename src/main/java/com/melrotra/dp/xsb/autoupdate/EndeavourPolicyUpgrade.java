/*
 * Runs one-time data migrations over stored policies, started through upgrade(), which calls the
 * steps in a fixed order. Most steps read the global config, test their own flag, change every
 * policy returned by listAll, then set the flag and save the config so later runs skip them. The
 * application-type, Oracle-instance and VMware-datastore steps set their flag only when every
 * policy succeeded, so a failed step runs again on the next upgrade. The service-id step runs
 * first because the display-name step matches policies by serviceId. One step also creates a
 * Maintenance policy, a daily 23:00 schedule and a job that links them.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.helper.PolicySpecHelper;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBFlags;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyType;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose DAOs and services are field-injected, so the methods only work on a
 * container-created instance; with new, every injected field is null.
 */
@Component
public class EndeavourPolicyUpgrade {
	private static final Logger logger = LoggerFactory.getLogger(EndeavourPolicyUpgrade.class);
	
	/**
	 * Ids returned by getServiceId and compared against stored policies by the fix-up steps.
	 */
	private static final String SERVICEID_CATALOG_NETAPP = "com.melrotra.dp.xsb.serviceprovider.catalog.netapp";
	private static final String SERVICEID_CATALOG_VMWARE = "com.melrotra.dp.xsb.serviceprovider.catalog.vmware";
	private static final String SERVICEID_CATALOG_NETAPP_FILE = "com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file";
	private static final String SERVICEID_REPORT = "com.melrotra.dp.xsb.serviceprovider.report";
	private static final String SERVICEID_SCRIPT = "com.melrotra.dp.xsb.serviceprovider.script";
	private static final String SERVICEID_MAINTENANCE = "com.melrotra.dp.xsb.serviceprovider.maintenance";
	/**
	 * Stored serviceIds equal to these two ids are replaced with SERVICEID_REPORT and
	 * SERVICEID_SCRIPT in fixServiceIdForReportAndScriptPolicies.
	 */
	private static final String SERVICEID_REPORT_WRONG = "com.melrotra.dp.xsb.serviceprovider.misc.report";
	private static final String SERVICEID_SCRIPT_WRONG = "com.melrotra.dp.xsb.serviceprovider.misc.script";
	/**
	 * Only policies with one of these two serviceIds have their spec passed to PolicySpecHelper.
	 */
	private static final String SERVICEID_VMWARE_BACKUP = "com.melrotra.dp.xsb.serviceprovider.protection.vmware";
	private static final String SERVICEID_VMWARE_RESTORE = "com.melrotra.dp.xsb.serviceprovider.recovery.vmware";
	
    private static final String MAINTENANCE = "Maintenance";
    /**
     * Used as a regex by replaceAll; the text has no regex metacharacters, so it matches
     * literally.
     */
    private static final String SPEC_ORACLE_HOME = "/api/application/oracle/oraclehome";
    private static final String SPEC_ORACLE_INSTANCE = "/api/application/oracle/instance";
    
    private static final String NETAPP_ONTAP_STORAGE_INVENTORY_DISPLAY_NAME = "NetApp ONTAP Storage Inventory";
    /**
     * Typed Object but compared with equals against a String serviceId, so String equality
     * applies; the text equals SERVICEID_CATALOG_NETAPP.
     */
    private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID =
        "com.melrotra.dp.xsb.serviceprovider.catalog.netapp";
    private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME = "NetApp ONTAP Inventory";
	
    /**
     * Applied with Date.setHours, so it is an hour in the JVM's default time zone.
     */
    private static final int MAINTENANCE_TRIGGER_HOUR = 23;
	
    @Autowired
    private ProductConfigDAO productConfigDAO;
	@Autowired
	private EndeavourPolicyDAO endeavourPolicyDAO;
    @Autowired
    private EndeavourJobDAO endeavourJobDAO;
    @Autowired
    private EndeavourTriggerJobDAO triggerDAO;
    @Autowired
    private ScheduleDAO scheduleDAO;
    @Autowired
    private ScheduleConfigServiceFactory scheduleConfigSvcFactory;
    @Autowired
    private SecurityHelper securityHelper;
	
    /**
     * type must be non-null because equalsIgnoreCase is called on it; subType may be null because
     * it is the argument. ("catalog","Vmware") gives the VMware catalog id; ("REPORT", anything)
     * gives the report id; ("backup","vm") falls through to "backup.vm".
     */
    public static String getServiceId(String type, String subType) {
        if (type.equalsIgnoreCase("CATALOG") && "NETAPP".equalsIgnoreCase(subType)) {
            return SERVICEID_CATALOG_NETAPP;
        } else if (type.equalsIgnoreCase("CATALOG") && "VMWARE".equalsIgnoreCase(subType)) {
            return SERVICEID_CATALOG_VMWARE;
        } else if (type.equalsIgnoreCase("CATALOG") && "FILE".equalsIgnoreCase(subType)) {
            return SERVICEID_CATALOG_NETAPP_FILE;
        } else if (type.equalsIgnoreCase("REPORT")) {
            return SERVICEID_REPORT;
        } else if (type.equalsIgnoreCase("SCRIPT")) {
            return SERVICEID_SCRIPT;
        } else {
            // A null subType produces "type.null" through string concatenation.
            return type + "." + subType;
        }
    }

	/**
	 * Fills missing serviceIds from type and subType, writes every policy's serviceId back, then
	 * rewrites the misc report and script ids.
	 */
	private void setServiceIdForPolicies() {
		logger.info("Upgrading Endeavour policies to add serviceId");
		
		List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
		for (EndeavourPolicyDTO policy : policies) {
			
			String serviceId = policy.getServiceId();
			// Whitespace-only ids count as missing, like null.
			if (serviceId == null || serviceId.trim().isEmpty()) {
				// This runs outside the try, so a null id throws out of the loop and the caller
				// discards the exception.
				String id = policy.getId().toString();
				String name = policy.getName();
				String type = policy.getType();
				String subType = policy.getSubType();
				String serviceIdnew = getServiceId(type, subType);
				policy.setServiceId(serviceIdnew);
				logger.info("serviceId for policy id/name " + id + "/" + name + " has been set to " + serviceIdnew);
			}
			
			// Only the serviceId is written; update failures are ignored.
			try {
				// Runs for every policy, so serviceIds that were already present are written back
				// unchanged.
				EndeavourPolicyDTO update = new EndeavourPolicyDTO();
				update.updateServiceId(policy.getServiceId());
				endeavourPolicyDAO.update(policy.getId(), update); 
			}
			catch (Exception ex){
			}
		}
		
		// Runs after every serviceId has been derived and lists the policies again, not reusing
		// the list above.
		fixServiceIdForReportAndScriptPolicies();
		
		logger.info("Upgrading Endeavour policies to add serviceId ... done");
	}
	
	/**
	 * Replaces the "com.melrotra.dp.xsb.serviceprovider.misc.report"
	 * and "com.melrotra.dp.xsb.serviceprovider.misc.script" service ids
	 * of report and script policies with the proper ones.
	 */
	private void fixServiceIdForReportAndScriptPolicies() {
		List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
		for (EndeavourPolicyDTO policy : policies) {
			
			String serviceId = policy.getServiceId();
			// Policies with a null id are not renamed but still go through the full update below.
			if (serviceId != null) {
				String id = policy.getId().toString();
				String name = policy.getName();
				if (serviceId.equalsIgnoreCase(SERVICEID_REPORT_WRONG)) {
					policy.setServiceId(SERVICEID_REPORT);
					logger.info("serviceId for policy id/name " + id + "/" + name 
									+ " has been set to " + SERVICEID_REPORT);
				}
				else if (serviceId.equalsIgnoreCase(SERVICEID_SCRIPT_WRONG)) {
					policy.setServiceId(SERVICEID_SCRIPT);
					logger.info("serviceId for policy id/name " + id + "/" + name 
							+ " has been set to " + SERVICEID_SCRIPT);
				}
			}
			
			// Full-DTO update for every policy, changed or not. It sits outside any try, so one
			// failure ends the loop and reaches the catch in upgradePoliciesWithServiceId.
			endeavourPolicyDAO.update(policy);
		}
	}
	
    /**
     * Order matters: the policy id and the schedule id must both exist before the job that
     * references them is built.
     */
    private void createMaintenancePolicy() {
    	EndeavourPolicyDTO policy = generateMaintenancePolicy();
    	Long policyId = persistPolicy(policy);
    	Long triggerId = createMaintenanceSchedule();
    	createMaintenanceJob(policyId, policy, triggerId);
    }

    private Long persistPolicy(EndeavourPolicyDTO policy) {
		return this.endeavourPolicyDAO.create(policy);
	}


	/**
	 * Returns the schedule id that the DTO holds after add; createMaintenanceJob stores it as the
	 * job's only trigger id.
	 */
	private Long createMaintenanceSchedule() {
		ScheduleDTO schedule = generateMaintenanceTrigger();
		ScheduleConfigService scheduleService = getScheduleConfigService();
    	scheduleService.add(schedule);
    	return schedule.getScheduleId();
	}

	/**
	 * serviceId is set directly because getServiceId("maintenance","maintenance") would return
	 * "maintenance.maintenance". The name "Maintenance" and this serviceId are what
	 * setSystemPolicyFlag searches for later.
	 */
	private EndeavourPolicyDTO generateMaintenancePolicy() {
		EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
		policy.setName(MAINTENANCE);
		policy.setType("maintenance");
		policy.setSubType("maintenance");
		policy.setServiceId("com.melrotra.dp.xsb.serviceprovider.maintenance");
		policy.setComment("Auto generated");
		policy.setVersion("2.0");
		policy.setSpec(null);
		policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
		return policy;
	}
	
	/**
	 * Type WEEKLY with frequency 1 and all seven day flags set makes the trigger fire every day at
	 * 23:00:00.
	 */
	private ScheduleDTO generateMaintenanceTrigger(){
		ScheduleDTO dto = new ScheduleDTO();
		dto.setFrequency(1);
		dto.setName(MAINTENANCE);
		dto.setType("WEEKLY");
		dto.setFlags(XSBFlags.TRIGGER_FLAGS_MONGO);
		dto.setCategory(XSBCategory.SCHEDULE.name());
		Date dt = new Date();
		// Only hours, minutes and seconds are reset, so the activation date is today at 23:00:00
		// and keeps the current milliseconds.
		dt.setHours(MAINTENANCE_TRIGGER_HOUR);
		dt.setMinutes(0);
		dt.setSeconds(0);
		dto.setActivateDate(dt);
		// Read back from dt, so the time-of-day fields are always 23, 0 and 0.
		dto.setTodHour(dt.getHours());
		dto.setTodMinute(dt.getMinutes());
		dto.setTodSecond(dt.getSeconds());
		//every day
		dto.setDowMON(true);
		dto.setDowTUE(true);
		dto.setDowWED(true);
		dto.setDowTHU(true);
		dto.setDowFRI(true);
		dto.setDowSAT(true);
		dto.setDowSUN(true);
		return dto;
	}

	private void createMaintenanceJob(Long policyID, EndeavourPolicyDTO policy, Long triggerId){
		EndeavourJobDTO job = new EndeavourJobDTO();
		job.setName(MAINTENANCE);
		job.setDisplayName(MAINTENANCE);
		job.setComment("Auto-generated job for maintenance");
		// String.valueOf on a Long gives "null" for a null id instead of throwing.
		job.setPolicyId(String.valueOf(policyID));
		job.setRunAsUser(1000L);
        job.setType(policy.getType());
        job.setSubType(policy.getSubType());
        job.setServiceId(policy.getServiceId());
        job.setPolicyName(policy.getName());
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
		
		// Long.toString unboxes triggerId, so a null schedule id throws here and
		// createMaintenancePolicy fails.
		job.setTriggerIds(Arrays.asList(new String[] { Long.toString(triggerId) }));
		
		Long jobId = endeavourJobDAO.create(job);
        // The stored job is read back so updateNextFireTime works on the persisted record rather
        // than the local DTO.
        EndeavourJobDTO createdJob = endeavourJobDAO.read(jobId);
        
        //store trigger/jobs relationships
        EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
        // Stores the same job-to-trigger link that triggerIds holds, as a separate record with
        // category SCHEDULE.
        triggerDTO.setJobId(String.valueOf(jobId));
        triggerDTO.setTriggerId(String.valueOf(triggerId));
        triggerDTO.setCategory(XSBCategory.SCHEDULE.name());
        triggerDAO.create(triggerDTO);
        
        // Runs last, after the job and its trigger link both exist.
        updateNextFireTime(createdJob);
	}

    private void updateNextFireTime(EndeavourJobDTO job) {
        ScheduleConfigService scheduleService = getScheduleConfigService();

        scheduleService.updateNextFireTime(job);
    }
    
    /**
     * Asks the factory each time instead of caching a service.
     */
    private ScheduleConfigService getScheduleConfigService() {
        return scheduleConfigSvcFactory.getService();
    }

    /**
     * The flag is saved only after creation succeeds. A failure is logged at info level, and the
     * flag stays false, so the next upgrade tries to create the policy again.
     */
    private void checkMaintenancePolicyUpgrade(GlobalConfigDTO globalConfig) {
    	if (globalConfig.maintenancePolicyUpgraded()) {
        logger.info("Maintenance policy is already available");
    	} else {
        try {
          createMaintenancePolicy();
          globalConfig.setMaintenancePolicyUpgraded(true);
          this.productConfigDAO.updateGlobalConfig(globalConfig);
        } catch (Exception e) {
          logger.info("Maintenance policy creation failed.", e);
        }
    	}
    }

	/**
	 * A single GlobalConfigDTO is shared by three steps; each one changes it and saves it, so
	 * later saves include the earlier flags.
	 */
	private void upgradePoliciesWithServiceId() {
		logger.info("Checking if Endeavour policies need to be upgraded to contain serviceId...");
		
		GlobalConfigDTO globalConfig = this.productConfigDAO.getGlobalConfig();
		
		checkMaintenancePolicyUpgrade(globalConfig);
		
    // Runs after maintenance creation, so a Maintenance policy created in this run can be found
    // and marked as a system policy in the same run.
    checkAndSetSystemPolicyFlag(globalConfig);
    
		//Set the serviceId for the pre-canned policies.
		if (globalConfig.policiesServiceIdUpgraded()) {
			logger.info("Endeavour policies are already upgraded to contain serviceId");
		} else {
			try{
				setServiceIdForPolicies();
			}
			catch (Exception ex){
			}
			// Set and saved even if setServiceIdForPolicies threw, so this migration is never
			// retried.
			globalConfig.setPoliciesServiceIdUpgraded(true);
			this.productConfigDAO.updateGlobalConfig(globalConfig);
		}
	}

	private void upgradePoliciesWithDisplayName() {
		logger.info("Checking if Endeavour policies update display name...");
		
		GlobalConfigDTO globalConfig = this.productConfigDAO.getGlobalConfig();
		
		if (globalConfig.policiesDisplayNameUpgraded()) {
			logger.info("Endeavour policies are already updated the display name");
		} else {
			setDisplayNameForPolicies();
			globalConfig.setPoliciesDisplayNameUpgraded(true);
		}
		// Saved in both branches, including when nothing changed.
		this.productConfigDAO.updateGlobalConfig(globalConfig);

	} 
	
	/**
	 * Loads policy types from a path relative to the working directory; if the file is missing, no
	 * policy changes. If parsing fails, the stack trace is printed, the list stays empty and
	 * nothing matches, yet the caller still sets its flag.
	 */
	private void setDisplayNameForPolicies() {
		logger.info("Updating Endeavour policy display name");
		
	    File f;
	    String policyTypesJsonPath = "repository/ecx-usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
	    f = new File(policyTypesJsonPath);
	    if (f.exists()){
	    	PolicyType[] policyTypeFromJson = new PolicyType[0];
	    	List<PolicyType> policyTypes = new ArrayList<PolicyType>();
	        ObjectMapper mapper = new ObjectMapper();
			try {
				policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
		    	for (PolicyType policyType : policyTypeFromJson){
		    		policyTypes.add(policyType);
		    	}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	List<EndeavourPolicyDTO> policyList = this.endeavourPolicyDAO.listAll();
	    	for (EndeavourPolicyDTO policy : policyList) {
	    		if (policy.getServiceId() != null){
	    			String serviceId = policy.getServiceId();
	    			for (PolicyType policyType : policyTypes){
	    				// A policy type's name is matched against the serviceId, ignoring case;
	    				// the loop breaks after the first match whether the update succeeds or
	    				// fails.
	    				if (serviceId.equalsIgnoreCase(policyType.getName())){
	    					policy.setDisplayName(policyType.getDisplayName());
	    					try {
	    		    		    EndeavourPolicyDTO update = new EndeavourPolicyDTO();
	    		    		    update.updateDisplayName(policy.getDisplayName());
	    		                
	    		    			this.endeavourPolicyDAO.update(policy.getId(), update); 
	    		    			break;
	    		    		}
	    		    		catch (Exception ex){
	    		    			break;
	    		    		}
	    				}
	    			}    			
	    		}
	    	}
	    }
	}

	/**
	 * The key is the lowercased policy name, so "Gold" becomes "gold". The loop checks getName
	 * first but takes the key from getPolicyName, so both must be non-null.
	 */
	private void setPolicyKeyInfoForPolicies() {
		logger.info("Upgrading policy key information");
		
		List<EndeavourPolicyDTO> policyList = this.endeavourPolicyDAO.listAll();
		for (EndeavourPolicyDTO policy : policyList) {
			if (policy.getName() != null){
				try{
					String policyName = policy.getPolicyName();
					if (policyName != null){
					    EndeavourPolicyDTO update = new EndeavourPolicyDTO();
			            update.updatePolicyKey(policyName.toLowerCase());

					    this.endeavourPolicyDAO.update(policy.getId(), update);
					}
					
				}
				catch (Exception e){
					// A failure is logged and the loop goes on; the caller sets the flag either
					// way.
					logger.info("Fail to update policy key for policy " + policy.getName());
				}
			}
		}			
	}

	private void upgradePoliciesWithPolicyKey() {
	    logger.info("Checking if policies need to be upgraded to contain policy key information...");

	    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
	    if (globalConfig.policiesUpgradedWithPolicyKey()) {
	    	logger.info("Policies are already upgraded to contain policy key information");
		} else {
			setPolicyKeyInfoForPolicies();
			globalConfig.setPoliciesUpgradedWithPolicyKey(true);
		}
		
	    // Saved in both branches, as in the display-name step.
	    productConfigDAO.updateGlobalConfig(globalConfig);
	}

	/*
	 * Renames NetApp ONTAP inventory policies that still carry the old display name.
	 */
	private void upgradeNetAppOntapInventoryDisplayName() {
		// Has no flag and runs on every upgrade; renamed policies no longer carry the old name, so
		// they are not matched again.
		logger.info("Checking for updates to NetApp ONTAP Inventory display name updates...");

		List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();

		for (EndeavourPolicyDTO policy : policies) {
		    if (netappOntapInventoryDisplayNameNeedsToBeUpdated(policy)) {
		        EndeavourPolicyDTO update = new EndeavourPolicyDTO();
				update.updateDisplayName(NETAPP_ONTAP_STORAGE_INVENTORY_DISPLAY_NAME);
		        endeavourPolicyDAO.update(policy.getId(), update);

				logger.info("Updated NetApp ONTAP Inventory policy (ID: " + policy.getId() + ")" +
				    " with new display name of \"" + update.getDisplayName() + "\"");
		    }
		}
		logger.info("Completed check for updates to NetApp ONTAP Inventory display name updates");
	}

	/**
	 * Both comparisons are exact and case-sensitive; a null serviceId or display name gives false.
	 */
	private boolean netappOntapInventoryDisplayNameNeedsToBeUpdated(EndeavourPolicyDTO policy) {
	    return NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID.equals(policy.getServiceId())
	        && NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME.equals(policy.getDisplayName());
	}

	/**
	 * Call order: serviceIds, display names, the NetApp rename, policy keys, application type, the
	 * Oracle spec rewrite, then VMware datastore ids.
	 */
	public void upgrade() {
		upgradePoliciesWithServiceId();
		upgradePoliciesWithDisplayName();
		upgradeNetAppOntapInventoryDisplayName();
		upgradePoliciesWithPolicyKey();
		upgradePoliciesWithApplicationType();
		upgradePoliciesWithSpecOracleInstance();
		upgradePoliciesWithVmwareObjects();
	}

    /**
     * For each policy, parses specStr as a JSON map and reads "applicationtype", or
     * "applicationType" if the first is absent. Only the exact value "oracle" has the home path
     * rewritten, so ".../oracle/oraclehome/5" becomes ".../oracle/instance/5". Returns false if
     * any policy threw.
     */
    private boolean setSpecOracleInstanceForPolicies() {
    	boolean okay = true;
        logger.info("Updating policy Spec Oracle Home to Oracle Instance");

        List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
        for (EndeavourPolicyDTO policy : policyList) {
            try {
            	Map<String, Object> spec = null;
            	String applicationType = null;
            	if( policy.getSpecStr() != null )
            	{
	            	spec = new ObjectMapper().readValue(policy.getSpecStr(), Map.class);		            	
	            	if(spec != null) {
			                Object appType = spec.get("applicationtype");
			                if (appType != null){
			                        // A non-string value throws ClassCastException here, which
			                        // marks the run as failed.
			                        applicationType = (String) appType;
			                }
			                else {
			                        appType = spec.get("applicationType");
			                        if (appType != null){
			                                applicationType = (String) appType;
			                        }
			                }
	            	}
	            	if (applicationType != null && applicationType.equals("oracle")){
	                    // use spec string to find and replace
	                    String specStr = policy.getSpecStr();
	                    // Policies without the home path are left unwritten, so a repeat run does
	                    // not rewrite policies that were already converted.
	                    if (specStr != null && specStr.contains(SPEC_ORACLE_HOME)) {
	                        String specStrConverted = specStr.replaceAll(SPEC_ORACLE_HOME, SPEC_ORACLE_INSTANCE);
	                        policy.setSpecStr(specStrConverted);
		            		EndeavourPolicyDTO update = new EndeavourPolicyDTO();
		            		update.updateSpecStr(specStrConverted);
		            		endeavourPolicyDAO.update(policy.getId(), update);
	                    }
		           	}
            	}
            }
            catch (Exception e){
              	// A single failure keeps the flag unset, so the whole pass runs again on the next
              	// upgrade.
              	okay = false;
                logger.error("Fail to update Spec Oracle Instance for policy " + policy.getName() + ". Reason: " + e);
                if( policy.getSpec() != null ) {
                    logger.error(".....spec:" + policy.getSpec().toString());
                }
                if( policy.getSpecStr() != null ) {
                    logger.error(".....specStr:" + policy.getSpecStr().toString());
                }
            }
        }
        return okay;
    }

	/**
	 * The flag is set only when every policy succeeded; the config is saved either way.
	 */
	private void upgradePoliciesWithSpecOracleInstance() {
	    boolean okay = true;
	    logger.info("Checking if policies need to update Spec Oracle Home to Oracle Instance ...");

	    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
	    if (globalConfig.policiesUpgradedWithSpecOracleInstance()) {
	    	logger.info("Policies are already updated to Oracle Instance");
		} else {
			okay = setSpecOracleInstanceForPolicies();
			if( okay )
			{
				globalConfig.setPoliciesUpgradedWithSpecOracleInstance(true);
			}
		}
		
	    productConfigDAO.updateGlobalConfig(globalConfig);
	}
	
	/**
	 * Looks for the application type in specStr first and then in the spec map, with the same two
	 * key spellings. Every policy is written, including a null type when neither source has it.
	 */
	private boolean setApplicationTypeForPolicies() {
	    boolean okay = true;
	    logger.info("Upgrading policy application type");

	    List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
	    for (EndeavourPolicyDTO policy : policyList) {
	        try {
	        	Map<String, Object> spec = null;	            
	            String applicationType = null;
	            if( policy.getSpecStr() != null )
	            {
	            	spec = new ObjectMapper().readValue(policy.getSpecStr(), Map.class);		            	
		            if(spec != null) {	            		
		                Object appType = spec.get("applicationtype");
		                if (appType != null){
		                        applicationType = (String) appType;
		                }
		                else {
		                        appType = spec.get("applicationType");
		                        if (appType != null){
		                                applicationType = (String) appType;
		                        }
		                }
		            }
		        }
	            
	            // Falls back to the spec map only when the string gave no type.
	            if (applicationType == null && policy.getSpec() != null) {
	                spec = policy.getSpec();
	                Object appType = spec.get("applicationtype");
	                if (appType != null) {
	                    applicationType = (String) appType;
	                } else {
	                    appType = spec.get("applicationType");
	                    if (appType != null) {
	                        applicationType = (String) appType;
	                    }
	                }
	            }
	            
	            policy.setApplicationType(applicationType);
	    		EndeavourPolicyDTO update = new EndeavourPolicyDTO();
	    		update.updateApplicationType(applicationType);
	    		endeavourPolicyDAO.update(policy.getId(), update);        
	        }
	        catch (Exception e) {
	        	okay = false;
	            logger.error("Fail to update application type for policy " + policy.getName() + ". Reason: " + e);
	            if( policy.getSpec() != null ) {
	                logger.error(".....spec:" + policy.getSpec().toString());
	            }
	            if( policy.getSpecStr() != null ) {
	                logger.error(".....specStr:" + policy.getSpecStr().toString());
	            }
	        }
	    }
		return okay;

	}
	
	/**
	 * The flag is set only if no policy failed, so a partly failed pass is repeated on the next
	 * upgrade.
	 */
	private void upgradePoliciesWithApplicationType() {
		boolean okay = true;
	    logger.info("Checking if policies need to be upgraded to contain application type...");

	    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
	    if (globalConfig.policiesUpgradedWithApplicationType()) {
	    	logger.info("Policies are already upgraded to contain application type");
		} else {
			okay = setApplicationTypeForPolicies();
			if( okay )
			{
				globalConfig.setPoliciesUpgradedWithApplicationType(true);
			}
		}
	    productConfigDAO.updateGlobalConfig(globalConfig);
	}
	
	/**
	 * Searches by serviceId, then marks as a system policy only the first result whose name equals
	 * name exactly and stores it with a full update. A result with a null name throws, and the
	 * caller catches it.
	 */
	private void setSystemPolicyFlag(String name, String serviceID) {
		EndeavourPolicySearchCriteria criteria = new EndeavourPolicySearchCriteria();
		List<String> serviceIds = new ArrayList<String>();
		serviceIds.add(serviceID);
		criteria.setServiceIds(serviceIds);
	    List<EndeavourPolicyDTO> dtoList = endeavourPolicyDAO.search(criteria);
	    for (EndeavourPolicyDTO dto : dtoList) {
	        logger.info(serviceID + " Name : " + dto.getName());
	    	if (dto.getName().equals(name)){
	            logger.info(serviceID + " Name : " + dto.getName() + "  setting .....................  ");
	    		dto.setSystemPolicy(true);
				endeavourPolicyDAO.update(dto);
				break;
	    	}
	    }
	}
	
  /**
   * The flag is saved when no exception occurs, including when no matching Maintenance policy was
   * found.
   */
  private void checkAndSetSystemPolicyFlag(GlobalConfigDTO globalConfig) {
    if (globalConfig.policiesSetSystemFlag()) {
      logger.info("System flag is already set for the pre-canned policies. ");
      return;
    }

    try {
      setSystemPolicyFlag("Maintenance", SERVICEID_MAINTENANCE);
      
      globalConfig.setPoliciesSetSystemFlag(true);
      productConfigDAO.updateGlobalConfig(globalConfig);
    } catch (Exception e) {
      logger.info("Failed to set system flag for the policies.", e);
    }
  }

  /**
   * Any exception from the update leaves result false, so the flag stays unset and the pass runs
   * again on the next upgrade.
   */
  private void upgradePoliciesWithVmwareObjects() {
    logger.info("Checking if Endeavour policies need to be updated with " + "new VMware datastore ID...");

    GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

    if (globalConfig.policiesVmwareDatastoreIdUpgraded()) {
      logger.info("Endeavour policies are already updated with new VMware datastore ID");
      return;
    }

    boolean result = false;
    try {
      result = updatePolicyVmwareDatastoreIds();

    } catch (Exception ex) {
    }

    if (result) {
      globalConfig.setPoliciesVmwareDatastoreIdUpgraded(true);
      productConfigDAO.updateGlobalConfig(globalConfig);
    }
  }
	
  private boolean updatePolicyVmwareDatastoreIds() {
    logger.info("Upgrading Endeavour policies to update VMware datastore ID");

    boolean hasErrors = false;
    List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
    for (EndeavourPolicyDTO policy : policies) {
      try {
        String serviceId = policy.getServiceId();
        // Skips every policy that is not a VMware backup or restore policy.
        if (!SERVICEID_VMWARE_BACKUP.equals(serviceId) && !SERVICEID_VMWARE_RESTORE.equals(serviceId)) {
          continue;
        }
  
        String policySpecStr = policy.getSpecStr();
        if (policySpecStr != null && !policySpecStr.isEmpty()) {
          // Let the helper rewrite the VMware datastore IDs in the spec.
          PolicySpecHelper helper = new PolicySpecHelper(policySpecStr);

          String newSpec = helper.processPolicySpec();
          // A null result from the helper leaves the stored spec unchanged.
          if (newSpec != null) {
            EndeavourPolicyDTO update = new EndeavourPolicyDTO();
            update.updateSpecStr(newSpec);
            endeavourPolicyDAO.update(policy.getId(), update);
            
            logger.info("Spec for policy " + policy.getId() + " updated.");
          }
        }

      } catch (Exception e) {
        // Records the failure and goes on to the remaining policies; the method then returns false
        // so the caller keeps its flag unset.
        hasErrors = true;
        logger.info("Failed to update spec for policy " + policy.getId() + ": " + e.getMessage());
        logger.info("", e);
      }
    }
    if (hasErrors) {
      logger.warn("Upgrading Endeavour policies to update VMware datastore ID ... some error happened");
      return false;
    }

    logger.info("Upgrading Endeavour policies to update VMware datastore ID ... done");
    return true;
  }
}
