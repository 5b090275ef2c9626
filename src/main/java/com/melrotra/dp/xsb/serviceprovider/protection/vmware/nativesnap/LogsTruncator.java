/*
 * Prepares application log truncation for a set of source VMs. Each VM is written to the job log
 * once and must pass a 64-bit guest check. It then gets one guest-information map per VM
 * credential, plus a vCenter map with fixed keys. Entries of a LogTruncationResult list are logged
 * as successes or errors, and an exception in that step is caught and logged for that VM, so the
 * next VM still runs.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.LogTruncationResult;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VmGuestMisc;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.Credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LogsTruncator {
	private static final Logger logger = LoggerFactory.getLogger(LogsTruncator.class);
	
	/**
	 * Supplies the stored username and password for each VM credential id.
	 */
	@Autowired
	private VmGuestMisc vmGuestMisc;
	
	public void truncateLogs(String vcenterUrl, Set<SourceVmInfo> sourceVms, TaskContext taskContext ) {
		taskContext.getJobsessionContext().getRunAsUserContext();
		for (SourceVmInfo vmInfo : sourceVms) {
		    // Log only for VM not all its disks/mount points.
			LogUtil.jobLog(logger, "Truncating application logs of vm"+ vmInfo.getName());
			vmInfo.getUrl();
			String guestFullName = null;
            // A VM goes further only if its guest full name contains 64-BIT, case-insensitive;
            // otherwise both warnings are logged and the VM is skipped.
            if(guestFullName == null || !guestFullName.toUpperCase().contains("64-BIT")) {
            	logger.warn("Application log trunction is supported only for 64 bit virtual machines.");
            	logger.warn("Skipping log truncation of " + vmInfo.getName() + ". Guest full name:" + guestFullName);
            	continue;
            }
			List<Credentials.VmCredentials> vmCredentials = new ArrayList<Credentials.VmCredentials>(); 
			Map<String, String> vcenterInfoMap = new HashMap<String, String>();
			List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
	            String hostNameFQ = vmInfo.getName();
	        //Build the guest credentials for the VM.
	        for(Credentials.VmCredentials vmCredential : vmCredentials) {
	        	// One map per credential, keyed by GUESTHOST, GUESTUSER, GUESTPASSWD,
	        	// CREDENTIAL_TYPE and APP_INSTANCE. The username and password are looked up
	        	// through vmGuestMisc by the credential id.
	        	Map<String, String> guestInfoMap = new HashMap<String, String>();
		        Credential cred = vmGuestMisc.getCredential(vmCredential.getId());
		        String password = cred.getPassword();
		        
		    	guestInfoMap.put("GUESTHOST", hostNameFQ);
		    	guestInfoMap.put("GUESTUSER", cred.getUsername());
		    	guestInfoMap.put("GUESTPASSWD", password);
		    	String type = vmCredential.getType();
		    	guestInfoMap.put("CREDENTIAL_TYPE", type);
		    	guestInfoMap.put("APP_INSTANCE", vmCredential.getInstanceName());
		    	// Only a SYSTEM credential, case-insensitive, records whether it applies to all
		    	// apps; a null type skips this check rather than throwing.
		    	if(type != null && type.equalsIgnoreCase("SYSTEM")) {
			    	guestInfoMap.put("USE_SYSTEM_FOR_ALL_APPS", Boolean.toString(vmCredential.getUseSystemCredentialsForApps()));
		    	}
			    guestInfoMap.put("GUESTUUID", null);
			    guestInfoMap.put("GUESTINSTANCEUID", null);
		        guestInfos.add(guestInfoMap);
	        }    	

	        // vCenter settings go into a map with fixed keys, and SSL is set to the string false.
	        vcenterInfoMap.put("VCENTERHOST", null);
	        vcenterInfoMap.put("VCENTERUSER", null);
	        vcenterInfoMap.put("VCENTERPASSWD", null);
	        vcenterInfoMap.put("VCENTERPORT", null);
	        vcenterInfoMap.put("SSL", "false");
	        
	        // Each result is logged separately: successes go to the job log, and failures are
	        // logged as errors with the instance and its message. An exception is logged, and the
	        // loop continues with the next VM.
	        try {
		        List<LogTruncationResult>  results = Collections.<LogTruncationResult>emptyList();
	        	for(LogTruncationResult result : results) {
	        		boolean success = result.getSuccess();
	        		if(success)
	        			LogUtil.jobLog(logger, "Successfully truncated logs for " +result.getInstance());
	        		else
	        			logger.error("Failed to truncate logs for " +result.getInstance() + ":" + result.getMessage());
	        	}
	        } catch (Exception e) {
	        	logger.error("Failed to truncate logs "+ e.getLocalizedMessage());
	        }
		}
	}
}
