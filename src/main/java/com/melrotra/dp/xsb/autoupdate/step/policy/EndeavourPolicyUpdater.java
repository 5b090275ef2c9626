/*
 * Runs a series of upgrades over the stored policies and records each completed upgrade as a flag
 * in the global config. executeStep calls the upgrades in a fixed order, and most of them follow
 * one pattern: read the global config, check the upgrade's flag, rewrite every policy that needs
 * it through the policy DAO, then set the flag and save the config. upgradePoliciesWithServiceId
 * is the exception in shape: it passes one config instance through several checks, and each check
 * saves that same instance. The NetApp display-name fix has no flag and runs on every call.
 * upgradeFor10_1_4 is a separate entry point that executeStep does not call.
 */
package com.melrotra.dp.xsb.autoupdate.step.policy;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyType;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose collaborators are injected into fields. executeStep is the routine entry
 * point, and upgradeFor10_1_4 adds maxtasks to inventory policies on its own.
 */
@Component
public class EndeavourPolicyUpdater extends AbstractAutoUpdateStep{

    private static final Logger logger = LoggerFactory.getLogger(EndeavourPolicyUpdater.class);

    
    /**
     * Ids with the full "com.melrotra.dp.xsb." prefix are what getServiceId returns.
     * setServiceIdForPolicies strips that prefix before storing, so stored ids take the short
     * form, like the constants below that lack it.
     */
    private static final String SERVICEID_CATALOG_NETAPP = 
            "com.melrotra.dp.xsb.serviceprovider.catalog.netapp";
    private static final String SERVICEID_CATALOG_VMWARE = 
            "com.melrotra.dp.xsb.serviceprovider.catalog.vmware";
    private static final String SERVICEID_CATALOG_NETAPP_FILE = 
            "com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file";
    private static final String SERVICEID_REPORT = "serviceprovider.report";
    private static final String SERVICEID_SCRIPT = "serviceprovider.script";
    
    private static final String SERVICEID_CATALOG_APPLICATION = 
            "serviceprovider.catalog.application";
    private static final String SERVICEID_PROTECTION_APPLICATION = 
            "serviceprovider.protection.application";
    
    private static final String SERVICEID_CATALOG_HYPERVISOR = 
            "serviceprovider.catalog.hypervisor";
    private static final String SERVICEID_PROTECTION_HYPERVISOR = 
            "serviceprovider.protection.hypervisor";
    private static final String SERVICEID_RECOVERY_HYPERVISOR = 
            "serviceprovider.recovery.hypervisor";
    private static final String SERVICEID_CATALOG_STORAGE = 
            "serviceprovider.catalog.storage";
    private static final String SERVICEID_RECOVERY_FILE = 
            "serviceprovider.recovery.file";
    private static final String SERVICEID_MAINTENANCE = 
            "com.melrotra.dp.xsb.serviceprovider.maintenance";
    
    // Wrong values
    private static final String SERVICEID_REPORT_WRONG = 
            "com.melrotra.dp.xsb.serviceprovider.misc.report";
    private static final String SERVICEID_SCRIPT_WRONG = 
            "com.melrotra.dp.xsb.serviceprovider.misc.script";
    
    
    /**
     * Matched exactly against a policy name in setSystemPolicyFlag.
     * updateMaintenancePolicySchedule looks up its schedule by the same text written as a literal.
     */
    private static final String MAINTENANCE = "Maintenance";
    
    /**
     * Used as a regular expression by String.replaceAll. The path contains no regex
     * metacharacters, so it matches literally.
     */
    private static final String SPEC_ORACLE_HOME = "/api/application/oracle/oraclehome";
    private static final String SPEC_ORACLE_INSTANCE = "/api/application/oracle/instance";
    
    private static final String NETAPP_ONTAP_STORAGE_INVENTORY_DISPLAY_NAME = "NetApp ONTAP Storage Inventory";
    /**
     * Compared with equals against a stored serviceId in both its full form and its trimmed form,
     * with the prefix added back to the trimmed one.
     */
    private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID = SERVICEID_CATALOG_NETAPP;
    /**
     * Compared case-sensitively with the policy's current display name. Only policies that still
     * carry this exact name are renamed.
     */
    private static final Object NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME = "NetApp ONTAP Inventory";
    
    /**
     * The global config read and saved through this DAO holds the flags that keep each upgrade
     * from repeating once it has succeeded.
     */
    @Autowired
    private ProductConfigDAO productConfigDAO;
    
    @Autowired
    private EndeavourPolicyDAO endeavourPolicyDAO;
    
    @Autowired
    private ScheduleDAO scheduleDAO;
    
    @Autowired 
    private MaintenancePolicyCreator maintenancePolicyCreator;
    
    @Autowired
    private DefaultStoragePolicyCreator defaultStoragePolicyCreator;
    
    /**
     * Supplies the ScheduleConfigService that applies the maintenance schedule change.
     * getScheduleConfigService asks it again on each call.
     */
    @Autowired
    private ScheduleConfigServiceFactory scheduleConfigServiceFactory;
    
    /**
     * Maps a policy type and subType to a serviceId, ignoring case, and the first matching branch
     * wins. Example: ("protection","vmware") gives serviceprovider.protection.hypervisor, while
     * ("CATALOG","VMWARE") gives the prefixed catalog.vmware id. REPORT and SCRIPT ignore subType.
     * Any other pair falls through to type + "." + subType, so ("BACKUP","X") gives "BACKUP.X" and
     * a null subType gives "BACKUP.null". The type is dereferenced first, so it must not be null.
     */
    public static String getServiceId(String type, String subType){
        if(type.equalsIgnoreCase("CATALOG") && "NETAPP".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_NETAPP;
        }else if(type.equalsIgnoreCase("CATALOG") && "VMWARE".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_VMWARE;
        }else if(type.equalsIgnoreCase("CATALOG") && "FILE".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_NETAPP_FILE;
        }else if(type.equalsIgnoreCase("CATALOG") && "APPLICATION".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_APPLICATION;
        }else if(type.equalsIgnoreCase("PROTECTION") && ("ORACLE".equalsIgnoreCase(subType)||"SQL".equalsIgnoreCase(subType))){
            return SERVICEID_PROTECTION_APPLICATION;
        }else if(type.equalsIgnoreCase("CATALOG") && "HYPERVISOR".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_HYPERVISOR;
        }else if(type.equalsIgnoreCase("PROTECTION") && ("HYPERV".equalsIgnoreCase(subType)||"VMWARE".equalsIgnoreCase(subType))){
            return SERVICEID_PROTECTION_HYPERVISOR;
        }else if(type.equalsIgnoreCase("RECOVERY") && ("HYPERV".equalsIgnoreCase(subType)||"VMWARE".equalsIgnoreCase(subType))){
            return SERVICEID_RECOVERY_HYPERVISOR;
        }else if(type.equalsIgnoreCase("CATALOG") && "STORAGE".equalsIgnoreCase(subType)){
            return SERVICEID_CATALOG_STORAGE;
        }else if(type.equalsIgnoreCase("RECOVERY") && "FILE".equalsIgnoreCase(subType)){
            return SERVICEID_RECOVERY_FILE;
        }
        else if(type.equalsIgnoreCase("REPORT")){
            return SERVICEID_REPORT;
        }
        else if(type.equalsIgnoreCase("SCRIPT")){
            return SERVICEID_SCRIPT;
        }
        else{
            // The fallback applies no prefix, so the stripping step in setServiceIdForPolicies
            // leaves such ids unchanged.
            return type+"."+subType;
        }
    }
    
    
    /**
     * Fills in missing serviceIds from each policy's type and subType, then writes every policy's
     * serviceId back one by one, including ids that did not change. It finishes with the report
     * and script correction. Example: type CATALOG, subType NETAPP maps to
     * com.melrotra.dp.xsb.serviceprovider.catalog.netapp, which is stored as
     * serviceprovider.catalog.netapp.
     */
    private void setServiceIdForPolicies(){
        logger.info("Upgrading Endeavour policies to add serviceId");
        List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy:policies){
            String serviceId = policy.getServiceId();
            if(serviceId==null||serviceId.trim().isEmpty()){
                //detect proper serviceId and set it
                String id = policy.getId().toString();
                String name = policy.getName();
                String type = policy.getType();
                String subType = policy.getSubType();
                String serviceIdnew = getServiceId(type,subType);
                // Stripping the prefix here keeps newly filled ids in the same short form that
                // trimServiceIdForPolicies gives existing ids. Without it, a fresh install would
                // hold a mix of both forms.
                if(serviceIdnew.startsWith("com.melrotra.dp.xsb.")) {
                    serviceIdnew = serviceIdnew.substring("com.melrotra.dp.xsb.".length());
                }
                policy.setServiceId(serviceIdnew);                
                logger.info("serviceId for policy id/name "+id+"/"+name+" has been set to "+serviceIdnew);
            }
            // Each policy gets its own try, so a failed write for one policy does not stop the
            // loop. Such failures are dropped without logging.
            try{
                // A new DTO carries only the serviceId change, and it is passed with the policy id
                // to the partial update call.
                EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                update.updateServiceId(policy.getServiceId());
                endeavourPolicyDAO.update(policy.getId(), update);
            }catch(Exception e){
                //force continue even update for one policy failed.
            }
        }
        // This runs after the loop, and fixServiceIdForReportAndScriptPolicies lists the policies
        // again, so it sees the ids just written.
        fixServiceIdForReportAndScriptPolicies();
        logger.info("Upgrading Endeavour policies to add serviceId ... done");
    }
    
    /**
     * Fix serviceId for report and script type policies
     * @Description:  Report and script policies carrying the wrong serviceIds
     * <pre>
     *   com.melrotra.dp.xsb.serviceprovider.misc.report
     *   com.melrotra.dp.xsb.serviceprovider.misc.script
     * </pre>  
     * are switched to serviceprovider.report and serviceprovider.script
     */
    private void fixServiceIdForReportAndScriptPolicies(){
        // The wrong ids are matched with or without their prefix, ignoring case. The full update at 186 is
        // issued for every policy, whether or not its id changed.
        List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
        String serviceId = "";
        for(EndeavourPolicyDTO policy:policies){
            serviceId = policy.getServiceId();
            if(serviceId!=null){
                String id = policy.getId().toString();
                String name = policy.getName();
                
                // The second test matches ids already trimmed. Example: a stored
                // "serviceprovider.misc.report" becomes
                // "com.melrotra.dp.xsb.serviceprovider.misc.report" once the prefix is added,
                // which equals the wrong value, so the id is switched to serviceprovider.report.
                if (serviceId.equalsIgnoreCase(SERVICEID_REPORT_WRONG) || SERVICEID_REPORT_WRONG.equalsIgnoreCase("com.melrotra.dp.xsb." + serviceId)){
                    policy.setServiceId(SERVICEID_REPORT);
                    logger.info("serviceId for policy id/name "+id+"/"+name+" has been set to "+SERVICEID_REPORT);
                }else if(serviceId.equalsIgnoreCase(SERVICEID_SCRIPT_WRONG) || SERVICEID_SCRIPT_WRONG.equalsIgnoreCase("com.melrotra.dp.xsb." + serviceId)){
                    policy.setServiceId(SERVICEID_SCRIPT);
                    logger.info("serviceId for policy id/name "+id+"/"+name+" has been set to "+SERVICEID_SCRIPT);
                }
            }
            endeavourPolicyDAO.update(policy);
        }

    }

    /**
     * Decides by an exact, case-sensitive name match and stops at the first hit. It does not look
     * at serviceId or type.
     */
    private boolean isDefaultStoragePolicyExists() {
        List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy:policies){
        	if(policy.getName().equals("Storage Server Inventory"))
                    return true;
        }
        return false;
    }

    /**
     * Creates the default storage policy only when no policy has its name. The flag is set even
     * when the policy already existed. Any exception skips the save, so the check runs again on
     * the next call.
     */
    private void checkDefaultStorageCatalogPolicyUpgrade(GlobalConfigDTO globalConfig) {
                
        if(globalConfig.isDefaultStoragePolicyUpgraded()){
            logger.info("Default storage catalog policy is already available");
            return;
        }
        try {
              if(!isDefaultStoragePolicyExists()){
                logger.info("Default storage catalog policy not exits");
                defaultStoragePolicyCreator.createPolicy();
            }
            // default storage catalog policy is created
            globalConfig.setDefaultStoragePolicyUpgraded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
            
        } catch (Exception e) {            
            logger.info("Default storage catalog policy creation failed", e);
        }
    }

    /**
     * A successful creation also sets the schedule-upgraded flag. That makes
     * updateMaintenancePolicySchedule skip a maintenance policy just created here. On failure
     * neither flag is saved.
     */
    private void checkMaintenancePolicyUpgrade(GlobalConfigDTO globalConfig) {
        
        if(globalConfig.maintenancePolicyUpgraded()){
            logger.info("Maintenance policy is already available");
            return;
        }
        try {
            maintenancePolicyCreator.createPolicy();
            globalConfig.setMaintenancePolicyUpgraded(true);
            globalConfig.setMaintenancePolicyScheduleUpgraded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        } catch (Exception e) {
            logger.info("Maintenance policy creation failed.", e);
        }
    }
    
    /**
     * Switches the schedule named Maintenance to DAILY through the schedule service. Only a run
     * with no exception sets and saves the flag; any failure is logged, and the update is tried
     * again on the next call.
     */
    private void updateMaintenancePolicySchedule(GlobalConfigDTO globalConfig) {
        
        if(globalConfig.maintenancePolicyScheduleUpgraded()){
            logger.info("Maintenance policy is already updated");
            return;
        }
        try {
            ScheduleDTO schedule = scheduleDAO.readByName("Maintenance");
            schedule.setType("DAILY");
            getScheduleConfigService().update(schedule);
            globalConfig.setMaintenancePolicyScheduleUpgraded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        } catch (Exception e) {
            logger.info("Maintenance policy schedule update failed.", e);
        }
    }
    
    private ScheduleConfigService getScheduleConfigService() {
        return scheduleConfigServiceFactory.getService();
    }

    /**
     * The order of these checks matters. The maintenance policy is created before its schedule
     * check, and that creation also marks the schedule as upgraded. The system flag is then set
     * before any serviceId is trimmed. Each check saves this same config object, so a flag set by
     * an earlier check is saved again with every later save.
     */
    private void upgradePoliciesWithServiceId(){
        logger.info("Checking if Endeavour policies need to be upgraded to contain serviceId...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        
        checkMaintenancePolicyUpgrade(globalConfig);//checking for maintenance policy upgrade
        
        updateMaintenancePolicySchedule(globalConfig);//checking for maintenance policy schedule update
        
        // This runs before trimming at 272. setSystemPolicyFlag searches for the full
        // "com.melrotra.dp.xsb." form of the maintenance serviceId, and once that prefix is
        // trimmed the search finds nothing.
        checkAndSetSystemPolicyFlag(globalConfig);//checking for pre-canned policies marked as system policy

        checkDefaultStorageCatalogPolicyUpgrade(globalConfig);// checking for default storage catalog policy creation

        // The trim runs before setServiceIdForPolicies, so ids that already existed are shortened
        // first. Ids filled in afterwards are shortened inside setServiceIdForPolicies itself.
        if(globalConfig.isSPPPolicyServiceIdTrim()==false) {
            
            try{
                trimServiceIdForPolicies();
                // This flag is set only in memory, with no save right after it. It is stored only
                // if a later updateGlobalConfig call on this same instance runs.
                globalConfig.setSPPPolicyServiceIdTrim(true);
                
            }catch(Exception e){
                //continue even failed for some policies
            }
            
        }else { // Do nothing if already trimmed servide Id
            
            logger.info("Endeavour policies are already upgraded to match new serviceId format");
        
        }

        
        if(globalConfig.policiesServiceIdUpgraded()){
            logger.info("Endeavour policies are already upgraded to contain serviceId");
            return;
        }
                
        // The flag below is set after this attempt whether or not it threw, so this upgrade runs
        // at most once once the save succeeds.
        try{
            setServiceIdForPolicies();
        }catch(Exception e){
            //continue even failed for some policies
        }
        globalConfig.setPoliciesServiceIdUpgraded(true);
        productConfigDAO.updateGlobalConfig(globalConfig);
    }

    /**
     * Adds a maxtasks option to inventory catalog policies: those whose name ends with "Inventory"
     * and whose serviceId contains ".catalog.". The value is 50 when subType equals "application"
     * exactly and 10 otherwise, so subType "vmware" gets 10. No try surrounds the loop, so an
     * exception ends the method before the flag is set, and the next call repeats every policy.
     */
    private void upgradeInventoryPoliciesWithMaxTasks(){
        logger.info("Checking if Endeavour inventory policies need to be upgraded to contain maxtasks...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();


        if(globalConfig.isInventoryMaxTasksAdded() == true) {
            logger.info("Endeavour inventory policies are contain the maxtask property");
        }else {
            logger.info("Adding maxtasks to Endeavour inventory policies ...");

            List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
            for(EndeavourPolicyDTO policy:policies){
                if (policy.getName().endsWith("Inventory") && policy.getServiceId().contains(".catalog."))
                {

                    // The "option" map from getSpec is changed in place. That is why writing
                    // getSpec out as JSON below includes the new maxtasks entry.
                    Map<String, Object> policyOptions = (Map<String, Object>) policy.getSpec().get("option");

                    if (policy.getSubType().equals("application")){
                        policyOptions.put("maxtasks", 50);
                    }
                    else
                    {
                        policyOptions.put("maxtasks", 10);
                    }

                    EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                    // Starts from the current specStr, so if JSON writing fails, the unchanged
                    // spec is written back.
                    String specStr = policy.getSpecStr();

                    try{
                        specStr=new ObjectMapper().writeValueAsString(policy.getSpec());
                    }catch(JsonProcessingException e){
                        e.printStackTrace();
                    }

                    update.updateSpecStr(specStr);
                    endeavourPolicyDAO.update(policy.getId(), update);


                }

            }
            globalConfig.setInventoryMaxTasksAdded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);

        }
    }


    /**
     * Removes the 20-character "com.melrotra.dp.xsb." prefix from stored serviceIds. Example:
     * com.melrotra.dp.xsb.serviceprovider.maintenance becomes serviceprovider.maintenance. Every
     * policy's serviceId is written back, including null or blank ones that were left as they
     * were.
     */
    private void trimServiceIdForPolicies() {
        logger.info("Upgrading Endeavour policies to add serviceId");
        List<EndeavourPolicyDTO> policies = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy:policies){
            String serviceId = policy.getServiceId();
            if(serviceId!=null && !serviceId.trim().isEmpty()) {
                //removing "com.melrotra.dp.xsb." from serviceId
                if(serviceId.indexOf("com.melrotra.dp.xsb.")>-1) {
                    serviceId = serviceId.substring("com.melrotra.dp.xsb.".length());
                    
                }
                //removing "com.melrotra.dp.xsb." from serviceId
                else if(serviceId.indexOf("com.melrotra.dp.xsb.")>-1) {
                    serviceId = serviceId.substring("com.melrotra.dp.xsb.".length());
                }
                //replace the old Service Id with new Service Id
                policy.setServiceId(serviceId);
                logger.info("serviceId for policy id/name "+policy.getId()+"/"+policy.getName()+" has been set to "+serviceId);
            }
            try{
                EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                update.updateServiceId(policy.getServiceId());
                endeavourPolicyDAO.update(policy.getId(), update);
            }catch(Exception e){
                //force continue even update for one policy failed.
            }
        }
        // After trimming, the misc.report and misc.script ids no longer start with
        // "com.melrotra.dp.xsb.", so they are matched against the wrong-value constants with
        // that prefix added back.
        fixServiceIdForReportAndScriptPolicies();
        logger.info("Upgrading Endeavour policies to add serviceId ... done");
        
    }
    
    /**
     * The config is saved in both branches. On a rerun with the flag already set, it is stored
     * again unchanged.
     */
    private void upgradePoliciesWithDisplayName() {
    	logger.info("Checking if Endeavour policies update display name...");
    	GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
    	if(globalConfig.policiesDisplayNameUpgraded()) {
    		logger.info("Endeavour policies are already updated the display name");
    	}
    	else {
    		setDisplayNameForPolicies();
    		globalConfig.setPoliciesDisplayNameUpgraded(true);
    	}
    	productConfigDAO.updateGlobalConfig(globalConfig);
    }
    
    /**
     * Reads policy types from a JSON header file and gives each policy the display name of the
     * first type whose name equals its serviceId, ignoring case. If the file is missing, nothing
     * happens. If parsing fails, the error is printed and the type list stays empty, so no policy
     * changes.
     */
    private void setDisplayNameForPolicies() {
    	logger.info("Updating Endeavour policy display name");
    	// A relative path, so java.io.File resolves it against the process working directory.
    	String policyTypesJsonPath = "repository/usr/com.melrotra.dp.xsb.serviceprovider.common.storage.factory.CatalogerImpl\\$CatNode.policyheader.json";
        File f = new File(policyTypesJsonPath);
        if(f.exists()) {
	    	PolicyType[] policyTypeFromJson = new PolicyType[0];
	       	List<PolicyType> policyTypes =  new ArrayList<PolicyType>();
	       	ObjectMapper mapper = new ObjectMapper();
            try {
				policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
			    for(PolicyType policyType : policyTypeFromJson) {
			       	policyTypes.add(policyType);
			    }
	        } catch (JsonParseException e) {
				e.printStackTrace();
			}
	        catch (JsonMappingException e) {
				e.printStackTrace();
			}
	        catch (IOException e) {
				e.printStackTrace();
			}
            
            List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
	    	for(EndeavourPolicyDTO policy : policyList) {
	    		if(policy.getServiceId()!=null) {
	    			String serviceId = policy.getServiceId();
	    			for(PolicyType policyType : policyTypes) {
	    				if(serviceId.equalsIgnoreCase(policyType.getName())) {
	    					policy.setDisplayName(policyType.getDisplayName());
	    		    		try {
	    		    			EndeavourPolicyDTO update = new EndeavourPolicyDTO();
	    		    			// Only policies whose type is exactly "catalog" are written, and
	    		    			// both displayName and policyName are set to the header's name.
	    		    			// Other matching policies change only in memory, and the search
	    		    			// stops at their first match.
	    		    			if(policy.getType().equals("catalog")) {
		    		    			update.updateDisplayName(policy.getDisplayName());
		    		    			update.updatePolicyName(policy.getDisplayName());
		    		    			endeavourPolicyDAO.update(policy.getId(), update);
	    		    			}
	    		    			break;
	    		    		}catch(Exception e){
	    		    			//continue with the next policy even if the update for this one failed.
	    		    			break;
	    		    		}
	    				}
	    			}
	    		}
	    	}
        } 
    }
    
    
    /**
     * Stores a policy key equal to the lower-cased policyName. Example: "Oracle Backup" becomes
     * "oracle backup". The null check is on getName, while the key comes from getPolicyName, which
     * is checked separately. A failure is logged for that policy and the loop goes on.
     */
    private void setPolicyKeyInfoForPolicies() {
        logger.info("Upgrading policy key information");
        List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy : policyList) {
            if(policy.getName()!=null) {
                try{
                    String policyName = policy.getPolicyName();
                    if (policyName != null) {
                        EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                        update.updatePolicyKey(policyName.toLowerCase());
                        endeavourPolicyDAO.update(policy.getId(), update);
                    }
                }catch(Exception e){
                    logger.info("Fail to update policy key for policy " + policy.getName());
                }
            }
        }


    }
    
    /**
     * @Description:  This is method is used to update policy with policyKey
     */
    private void upgradePoliciesWithPolicyKey() {
        // The flag is set whether or not some policies failed. The config is saved in both
        // branches.
        logger.info("Checking if policies need to be upgraded to contain policy key information...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if(globalConfig.policiesUpgradedWithPolicyKey()) {
            logger.info("Policies are already upgraded to contain policy key information");
        }
        else {
            setPolicyKeyInfoForPolicies();
            globalConfig.setPoliciesUpgradedWithPolicyKey(true);
        }
        productConfigDAO.updateGlobalConfig(globalConfig);
    }

    private void upgradeNetAppOntapInventoryDisplayName() {
    	logger.info("Checking for updates to NetApp ONTAP Inventory display name updates...");
    	List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
    	for(EndeavourPolicyDTO policy : policyList) {
    		// No flag guards this step; it runs on every executeStep. It changes only policies
    		// still carrying the old name, so repeated runs do nothing. A null serviceId or
    		// display name does not match.
    		if (this.netappOntapInventoryDisplayNameNeedsToBeUpdated(policy)) {
    			EndeavourPolicyDTO update = new EndeavourPolicyDTO();
    			update.updateDisplayName("NetApp ONTAP Storage Inventory");
    			endeavourPolicyDAO.update(policy.getId(), update);
    			logger.info("Updated NetApp ONTAP Inventory policy (ID: " + policy.getId() + ") with new display name of \"" + update.getDisplayName() + "\"");
    		}
    	}
    	logger.info("Completed check for updates to NetApp ONTAP Inventory display name updates");
    }
    
    /**
     * True when the serviceId is the NetApp catalog id in either form and the display name is
     * exactly the old one. Example: serviceId serviceprovider.catalog.netapp with display name
     * "NetApp ONTAP Inventory" matches. The catalog.netapp.file id does not, because equals is
     * exact.
     */
    private boolean netappOntapInventoryDisplayNameNeedsToBeUpdated(EndeavourPolicyDTO policy) {
    	return (NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID.equals(policy.getServiceId()) ||
    			NETAPP_ONTAP_STORAGE_INVENTORY_SERVICE_ID.equals("com.melrotra.dp.xsb." + policy.getServiceId())) &&
    			NETAPP_ONTAP_STORAGE_INVENTORY_OLD_DISPLAY_NAME.equals(policy.getDisplayName());
    }
    
    
    /**
     * serviceIds are settled first because the display-name step matches on them. The display-name
     * step runs before the policy-key step because keys are built from policyName, which that step
     * can rewrite for catalog policies. Except inside upgradePoliciesWithServiceId, each step
     * reads the global config again.
     */
    @Override
    public void executeStep(){
        upgradePoliciesWithServiceId();
        upgradePoliciesWithDisplayName();
        upgradeNetAppOntapInventoryDisplayName();
        upgradePoliciesWithPolicyKey();
        upgradePoliciesWithApplicationType();
        upgradePoliciesWithSpecOracleInstance();
        upgradeJobNamesRemovingDefault();

    }
    
    public void upgradeFor10_1_4()
    {
        // Not part of executeStep. It must be called on its own, and its flag prevents repeats
        // once it has finished.
        upgradeInventoryPoliciesWithMaxTasks();
    }

    
    /**
     * Job names of the pre-canned jobs follow the display names of their policies, which are read from the policy header file
     * @repository/usr/com.melrotra.dp.xsb.serviceprovider.common.storage.factory.CatalogerImpl\$CatNode.policyheader.json
     * @Description: This method is used to update job displayName from the policy header file once.
     * 
     */
    private void upgradeJobNamesRemovingDefault() {
        // Reuses setDisplayNameForPolicies under a separate flag. When both flags are unset, the
        // header file is applied twice in one executeStep: once before the policy-key step and
        // once after it.
        logger.info("Checking if Endeavour jobs have display name without default...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if(globalConfig.policiesRemovedFromDisplayNameDefault()) {
            logger.info("Endeavour jobs are already been updated to display name without default");
        }
        else {
            setDisplayNameForPolicies();
            globalConfig.setPoliciesRemovedFromDisplayNameDefault(true);
        }
        productConfigDAO.updateGlobalConfig(globalConfig);
    }
    
    
    /**
     * Only oracle application policies will be updated here with this change
     * @return true if no policy failed to be processed
     */
    private boolean setSpecOracleInstanceForPolicies() {
        // Parses each specStr as a JSON map and reads the application type from "applicationtype",
        // or from "applicationType" if the first is absent. For type exactly "oracle", it rewrites
        // the Oracle Home path in the raw string. The result is false if any policy threw,
        // including a non-string type that fails its cast. A policy already converted no longer
        // holds the old path, so a rerun skips it.
        boolean okay = true;
        logger.info("Updating policy Spec Oracle Home to Oracle Instance");
        List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy : policyList) {
            try{
                Map<String,Object> spec = null;
                String applicationType = null;
                if (policy.getSpecStr() != null) {
                    spec = (Map<String,Object>) new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
                    if (spec != null) {
                        Object appType = spec.get("applicationtype");
                        if (appType != null)
                            applicationType = (String)appType;
                        else {
                            appType = spec.get("applicationType");
                            if (appType != null)
                                applicationType = (String)appType;
                        }
                    }
                    // Applicable to oracle only
                    if ( applicationType != null && applicationType.equals("oracle")) {
                        String specStr = policy.getSpecStr();
                        if (specStr != null && specStr.contains(SPEC_ORACLE_HOME)) {
                            // The replacement works on the raw JSON text, not the parsed map.
                            // Every occurrence changes, including where the path begins a longer
                            // one. Example: .../oracle/oraclehome/7 becomes .../oracle/instance/7.
                            String specStrConverted = specStr.replaceAll(SPEC_ORACLE_HOME, SPEC_ORACLE_INSTANCE);
                            policy.setSpecStr(specStrConverted);
                            EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                            update.updateSpecStr(specStrConverted);
                            endeavourPolicyDAO.update(policy.getId(), update);
                        }

                    }
                }
            }catch(Exception e){
                okay = false;
                logger.error("Fail to update Spec Oracle Instance for policy " + policy.getName() + ". Reason: " + e);
                if (policy.getSpec() != null)
                    logger.error(".....spec:" + policy.getSpec().toString());
                if (policy.getSpecStr() != null)
                    logger.error(".....specStr:" + policy.getSpecStr().toString());
            }
        }
        return okay;
    }
    
    /**
     * Oracle application policies referencing the Oracle Home value /api/application/oracle/oraclehome are changed to
     * /api/application/oracle/instance
     */
    private void upgradePoliciesWithSpecOracleInstance(){
        // The flag is set only when every policy was processed without an exception, so any
        // failure reruns the whole pass next time. The config is saved in both cases.
        boolean okay = true;
        logger.info("Checking if policies need to update Spec Oracle Home to Oracle Instance ...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if(globalConfig.policiesUpgradedWithSpecOracleInstance()) {
            logger.info("Policies are already updated to Oracle Instance");
            }
        else {
            okay = setSpecOracleInstanceForPolicies();
            if ( okay )
                globalConfig.setPoliciesUpgradedWithSpecOracleInstance(true);

        }
        productConfigDAO.updateGlobalConfig(globalConfig);
    }
    
    /**
     * Takes the application type from the parsed specStr, then from the spec map if still unknown.
     * A lower-case "applicationtype" wins over "applicationType". Example:
     * {"applicationType":"sql"} gives "sql". The value is written for every policy, including a
     * null when neither source has it. It returns false if any policy threw.
     */
    private boolean setApplicationTypeForPolicies() {
        boolean okay = true;
        logger.info("Upgrading policy application type");
        List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
        for(EndeavourPolicyDTO policy : policyList) {
            try{
                Map<String,Object> spec = null;
                String applicationType = null;
                if (policy.getSpecStr() != null) {
                    spec = (Map<String,Object>) new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
                    if (spec != null) {
                        Object appType = spec.get("applicationtype");
                        if (appType != null)
                            applicationType = (String)appType;
                        else {
                            appType = spec.get("applicationType");
                            if (appType != null)
                                applicationType = (String)appType;
                        }
                    }
                }
                    // Covers policies with no specStr, and specStr values that hold neither key.
                    if (applicationType == null && policy.getSpec() != null) {
                        spec = policy.getSpec();
                        Object appType = spec.get("applicationtype");
                        if (appType != null)
                            applicationType = (String)appType;
                        else {
                            appType = spec.get("applicationType");
                            if (appType != null)
                                applicationType = (String)appType;
                        }
                    }
                    policy.setApplicationType(applicationType);
                    EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                    update.updateApplicationType(applicationType);
                    endeavourPolicyDAO.update(policy.getId(), update);
            }catch(Exception e){
                okay = false;
                logger.error("Fail to update application type for policy " + policy.getName() + ". Reason: " + e);
                if (policy.getSpec() != null)
                    logger.error(".....spec:" + policy.getSpec().toString());
                if (policy.getSpecStr() != null)
                    logger.error(".....specStr:" + policy.getSpecStr().toString());
            }
        }
        return okay;
    }
    
    /**
     * This is method is used to update policy with applicationType
     */
    private void upgradePoliciesWithApplicationType() {
        // As with the Oracle step, the flag is set only when no policy failed. The config is saved
        // whether or not it was set.
        boolean okay = true;
        logger.info("Checking if policies need to be upgraded to contain application type...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if(globalConfig.policiesUpgradedWithApplicationType()) {
            logger.info("Policies are already upgraded to contain application type");
        }
        else {
            okay = setApplicationTypeForPolicies();
            if ( okay ) 
                globalConfig.setPoliciesUpgradedWithApplicationType(true);

        }
        productConfigDAO.updateGlobalConfig(globalConfig);
    }
    
    /**
     * Searches for policies by a single serviceId and marks the first one whose name matches
     * exactly as a system policy, using a full update. If none match, nothing changes and no error
     * is raised.
     */
    private void setSystemPolicyFlag(String name, String serviceID) {
        EndeavourPolicySearchCriteria criteria = new EndeavourPolicySearchCriteria();
        List<String> serviceIds = new ArrayList<String>();
        serviceIds.add(serviceID);
        criteria.setServiceIds(serviceIds);
        List<EndeavourPolicyDTO> dtoList =  endeavourPolicyDAO.search(criteria);
    	for(EndeavourPolicyDTO dto : dtoList) {
			logger.info(serviceID +" Name : " +dto.getName());
    	    if(dto.getName().equals(name)) {
    			logger.info(serviceID +" Name : " +dto.getName()+"  setting .....................  ");
    	    	dto.setSystemPolicy(true);
    	    	endeavourPolicyDAO.update(dto);
    	    	break;
    	    	
    	    }
    	}
    	
    	
    }
    
    
    /**
     * The flag is set once setSystemPolicyFlag returns, even if no policy matched, so the search
     * is not tried again. Only an exception leaves the flag unset.
     */
    private void checkAndSetSystemPolicyFlag(GlobalConfigDTO globalConfig) {
        
        if(globalConfig.policiesSetSystemFlag()){
            logger.info("System flag is already set for the pre-canned policies. ");
            return;
        }
        try {
        	 setSystemPolicyFlag(MAINTENANCE,SERVICEID_MAINTENANCE);
             globalConfig.setPoliciesSetSystemFlag(true);
             productConfigDAO.updateGlobalConfig(globalConfig);
        	
        }
        catch (Exception e) {            
            logger.info("Failed to set system flag for the policies.", e);
        }
    }

}
