/*
 * Keeps per-VM credentials for a vSphere client as VmCredential records in VmCredentialStore, and
 * keeps an association edge between the vSphere id and the credential's identity (user or key) in
 * step with each record. Creation validates first through checkCredentialForCreate: duplicates
 * against stored records, then parameter validity, then the one-SYSTEM-credential rule, then
 * instance-name uniqueness. After validation it stores the records and undoes stored records and
 * edges when an XSBException occurs. Updates remove the old edge, write the merged record and add
 * a fresh edge. test resolves the guest OS type and attempts a login, over SSH with a key or
 * through a WinRM executor or VMware deployer with a user.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.deploy.DeployerFactory;
import com.melrotra.dp.xsb.deploy.vmware.VmwareDeployer;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutor;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorType;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProviderHelper;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.api.vsphere.util.assoc.VsphereAssocUtils;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The four collaborators are injected by Spring field injection, so instances must be obtained
 * from the container for the fields to be set.
 */
public class VmRegistar {

	/**
	 * Identity type for the VM's main credential. Credentials authenticated by key are always
	 * treated as this type in the checks below. Most comparisons ignore case, but
	 * checkCredentialAlreadyExit compares with exact equals.
	 */
	private final static String ID_TYPE_SYSTEM = "SYSTEM";

	@Autowired
	private VmCredentialStore vmCredentialStore;
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	@Autowired
	private VsphereUtils vsphereUtils;
	@Autowired
	private AssocLib assocLib;

	/**
	 * Creates several credentials for one VM. The whole params array is validated before anything
	 * is stored, so a rejected entry stores nothing. When vmId is null or empty the checks still
	 * run, but the method returns an empty list without writing. On an XSBException every record
	 * stored so far is deleted, and the edges collected so far are removed. Other exception types
	 * pass through without this rollback.
	 */
	public List<VmCredential> create(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params)  {
		List<VmCredential> addedList = new ArrayList<VmCredential>();

		// set, get attributes from params and call create.
		checkCredentialForCreate(vsphereId, vmId, params);

		List<Edge> addedEdges = new ArrayList<Edge>();
		
		if ((vmId != null) && (!vmId.isEmpty())) {
			VmCredential credential, created;
			ObjWithHref user;
			
			try {
				for(VsphereVmCredentialCreateParams param : params) {
					credential = new VmCredential();
					
					credential.setVsphereId(vsphereId);
					credential.setVmId(vmId);
					
					user = param.getUser();
					if (user != null) {
						// A user takes precedence over a key. When the user is null,
						// checkCredentialParams has already required a key, so key authentication
						// is chosen.
						credential.setUseKeyAuthentication(false);
						credential.setUser(user);
					}
					else {
						credential.setUseKeyAuthentication(true);
						credential.setKey(param.getKey());
					}
					
					if (param.getUseSystemCredentialsForApps() != null)
						credential.setUseSystemCredentialsForApps(param.getUseSystemCredentialsForApps());
					
					// A missing instance name is stored as the empty string, which matches how
					// checkInstanceName normalises null when it compares names.
					if (param.getInstanceName() == null) {
						credential.setInstanceName("");
					} else {
						credential.setInstanceName(param.getInstanceName());
					}
					credential.setComment(param.getComment());
					
					created = vmCredentialStore.create(credential);
					addedList.add(created);
	
					// Each edge is recorded right after its record is stored, so the rollback
					// below removes exactly the edges that were created.
					addedEdges.add(createAssociation(created));
				}
			} catch (XSBException xe) {
				// roll back the credentials created so far
				for(VmCredential vmcc : addedList)
					vmCredentialStore.delete(vmcc.getId());
				
				removeAssociations(addedEdges); // call anyway during rollback
				
				throw xe;
			}
		}
		return addedList;
	}
	
	/**
	 * Single-credential variant of create. Unlike the array version, it also calls
	 * addUserDomainToKerberosRealm after storing. Its rollback deletes the record only if the
	 * store returned one, and removes the edge only if createAssociation returned one.
	 */
	public VmCredential create(String vsphereId, String vmId, VsphereVmCredentialCreateParams params) {
		// set, get attributes from params and call create.
		checkCredentialForCreate(vsphereId, vmId, new VsphereVmCredentialCreateParams[]{params});

		VmCredential created = null;
		Edge addEdge = null;
		try {
			VmCredential credential = new VmCredential();
			credential.setVsphereId(vsphereId);
			credential.setVmId(vmId);
			
			ObjWithHref user = params.getUser();
			if (user != null) {
				credential.setUseKeyAuthentication(false);
				credential.setUser(user);
			}
			else {
				credential.setUseKeyAuthentication(true);
				credential.setKey(params.getKey());
			}
			
			if (params.getUseSystemCredentialsForApps() != null)
				credential.setUseSystemCredentialsForApps(params.getUseSystemCredentialsForApps());

			if (params.getInstanceName() == null) {
				credential.setInstanceName("");
			} else {
				credential.setInstanceName(params.getInstanceName());
			}
			credential.setComment(params.getComment());

			created = vmCredentialStore.create(credential);
			
			addUserDomainToKerberosRealm(created);

			addEdge = createAssociation(created);
		} catch (XSBException xe) {
			if (created != null)
				vmCredentialStore.delete(created.getId());

			if (addEdge != null)
				removeAssociation(addEdge);
			
			throw xe;
		}

		return created;
	}
	
	/**
	 * For each VM href in params, updates the credential that matches the given user, key and
	 * instance name, or creates one when the store reports none. Each VM is committed on its own:
	 * when a later href fails, for example because no vmId can be derived from it, the VMs already
	 * handled keep their changes and the exception propagates.
	 */
	public List<VmCredential> bulkVmsCredentialManage(VsphereClient vClient, VsphereBulkVmCredentialCreateParams params) {
		String vsphereId = vClient.getVsphereId();

		List<VmCredential> managed = new ArrayList<VmCredential>();
		
		VsphereVmCredentialCreateParams cred = params.getCredential();

		for(String href : params.getVms()) {
			String vmId = VsphereProviderHelper.getVmIdFromHref(href, vsphereId);
			
			if ((vmId == null) || (vmId.isEmpty())) {
				String msg = "can not find correct vmId from href(" + href + ")";
				VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
				ex.setParams(new String[]{msg});
				throw ex;
			}
			
			try {
				// The store reports a missing match by throwing VmCredentialDoesNotExistException,
				// which the catch below turns into the create path for this VM.
				VmCredential credential = vmCredentialStore.getVmCredential(vsphereId, vmId, cred.getUser(), cred.getKey(), cred.getInstanceName());
				String credId = credential.getId();
				
				checkCredentialForUpdate(credId, cred);

				managed.add(update(credId, cred));	
			}
			catch(VmCredentialDoesNotExistException vmcde) {
				checkCredentialForCreate(vsphereId, vmId, new VsphereVmCredentialCreateParams[]{cred});
				managed.add(create(vsphereId, vmId, cred));
			}
		}
		
		return managed;
	}
	
	public List<VmCredential> listAll() {
		return vmCredentialStore.listAll();
	}
	
	/**
	 * Filters the full credential list in memory on both ids, so the cost grows with the total
	 * number of stored credentials. If either id is null or empty, it returns an immutable empty
	 * list instead of matching everything.
	 */
	public List<VmCredential> list(String vsphereId, String vmId) {
		if ((vsphereId != null) && (!vsphereId.isEmpty()) && (vmId != null) && (!vmId.isEmpty())) {
			List<VmCredential> credentials = new ArrayList<VmCredential>();
			
			for(VmCredential credential : vmCredentialStore.listAll()) {
				if (vsphereId.equals(credential.getVsphereId()) && vmId.equals(credential.getVmId()))
					credentials.add(credential);
			}
			
			return credentials;
		}
		
		return Collections.emptyList();
	}

	/**
	 * Reads by credential id, then enforces scope. A vsphereId or vmId that is given must equal
	 * the stored value, while a null or empty one skips that check. For example, get("v1", "vm9",
	 * id) on a record stored for vm3 throws VmCredentialInvalidParameterException.
	 */
	public VmCredential get(String vsphereId, String vmId, String credentialId) {
		VmCredential credential = vmCredentialStore.read(credentialId);
		
		if ((vsphereId != null) && (!vsphereId.isEmpty())) {
			if (!vsphereId.equals(credential.getVsphereId())) {
				String msg = "the vsphereId(" + vsphereId + ") does not match the DB record that entityId=" + credentialId;
				VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
				ex.setParams(new String[]{msg});
				throw ex;
			}
		}
		
		if ((vmId != null) && (!vmId.isEmpty())) {
			if (!vmId.equals(credential.getVmId())) {
				String msg = "the vmId(" + vmId + ") does not match the DB record that entityId=" + credentialId;
				VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
				ex.setParams(new String[]{msg});
				throw ex;
			}
		}
			
		return credential;
	}
	
	public VmCredential read(String credentialId) {
		return vmCredentialStore.read(credentialId);
	}
	
	/**
	 * Regular update path, with identity-upgrade mode turned off.
	 */
	public VmCredential update(String credentialId, VsphereVmCredentialCreateParams params)  {
		return update(credentialId, params, false);
	}
	
	/**
	 * With upgradeIdentity true, checkCredentialForUpdate is skipped and only the user or key is
	 * replaced; comment, instance name and the apps flag stay as stored. Otherwise the params are
	 * validated, and each non-null field is merged into the stored record. In both modes the edge
	 * is removed before the write and recreated afterwards, because the edge is keyed on the
	 * identity id, which may change.
	 */
	public VmCredential update(String credentialId, VsphereVmCredentialCreateParams params, Boolean upgradeIdentity) {
		ObjWithHref user = params.getUser();
		KeyWithHref key  = params.getKey();
		
		if ((upgradeIdentity != null) && (upgradeIdentity.booleanValue())) {
			VmCredential credentialOrg = read(credentialId);

			// This must run before the identity is replaced, because getIdentityId derives the
			// edge key from the credential's current user or key.
			removeAssociation(credentialOrg);
			
			if (user != null) {
				credentialOrg.setUseKeyAuthentication(false);
				credentialOrg.setUser(user);
				credentialOrg.setKey(null);
			}
			else {
				if (key != null) {
					credentialOrg.setUseKeyAuthentication(true);
					credentialOrg.setKey(key);
					credentialOrg.setUser(null);
				}
			}
			
			VmCredential updated = vmCredentialStore.update(credentialOrg);
			
			addUserDomainToKerberosRealm(updated);

			createAssociation(updated);
			
			return updated;
		}
		
		checkCredentialForUpdate(credentialId, params);
		
		try {
			VmCredential credentialOrg = read(credentialId);
			
			removeAssociation(credentialOrg);

			// If both user and key are given, the user wins and the key is cleared. If neither is
			// given, the stored identity is kept unchanged.
			if (user != null) {
				credentialOrg.setUseKeyAuthentication(false);
				credentialOrg.setUser(user);
				credentialOrg.setKey(null);
			}
			else {
				if (key != null) {
					credentialOrg.setUseKeyAuthentication(true);
					credentialOrg.setKey(key);
					credentialOrg.setUser(null);
				}
			}
			
			if (params.getComment() != null)
				credentialOrg.setComment(params.getComment());
			
			if (params.getInstanceName() != null) 
				credentialOrg.setInstanceName(params.getInstanceName());

			if (params.getUseSystemCredentialsForApps() != null)
				credentialOrg.setUseSystemCredentialsForApps(params.getUseSystemCredentialsForApps());
			
			// Use the credential object to update (instead of 'params'). This way, we have complete information (including 'id')
			// of the credential. 
			VmCredential updated = vmCredentialStore.update(credentialOrg);

			addUserDomainToKerberosRealm(updated);

			createAssociation(updated);
			
			return updated;
		} catch(XSBException e) {
			throw e;
		}
	}

	/**
	 * Deletes one credential while protecting the SYSTEM rule. For example, with SYSTEM credential
	 * s1 and application credential a1 on the same VM, delete(s1) throws, while delete(a1) and
	 * then delete(s1) both succeed. The record is deleted before its edge is removed.
	 */
	public void delete(String credentialId) {
		VmCredential credential = read(credentialId);

		String vsphereId = credential.getVsphereId();
		String vmId = credential.getVmId();
		
        boolean alreadyHasApp = false;
        List<VmCredential> dtoCredentials;
        boolean toDelSystem = false;

		dtoCredentials = list(vsphereId, vmId);
		
       	for(VmCredential dto : dtoCredentials) {
    		String type = dto.getType();

			if ((type.equalsIgnoreCase(ID_TYPE_SYSTEM)) && (dto.getId().equalsIgnoreCase(credentialId))) {
				toDelSystem = true;
			}
			else if (!type.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
           		alreadyHasApp = true;
           	}
    	}
       	
       	if (alreadyHasApp && toDelSystem) {
			String msg =  "SYSTEM credential can't be deleted while one or more application credentials exist for virtual machine(" + vmId + ")";
			VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
			ex.setParams(new String[]{msg});
			throw ex;
       	}
       	else {
       		vmCredentialStore.delete(credentialId);
       		removeAssociation(credential);
       	}
	}
	
	/**
	 * Removes every credential of the VM together with its edge. The SYSTEM-before-application
	 * rule that the single delete applies is not checked here.
	 */
	public void delete(String vsphereId, String vmId) {
		List<VmCredential> credentials = list(vsphereId, vmId);
		
		for(VmCredential credential : credentials) {
			vmCredentialStore.delete(credential.getId());
			removeAssociation(credential);
		}
	}
	
	/**
	 * Requires a non-empty vsphereId. Each param needs a user, which is checked first, or else a
	 * key. The href must resolve through vsphereUtils, and any exception from that lookup is
	 * reported as "not exist". Each param is also compared with the earlier ones: entries with the
	 * same vmId and instance name (two nulls count as equal) and the same user href or key href
	 * are rejected as duplicates.
	 */
	private void checkCredentialParams(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params) {
		List<VsphereVmCredentialCreateParams> paramList = new ArrayList<VsphereVmCredentialCreateParams>();
		
		if (vsphereId == null || (vsphereId != null && vsphereId.isEmpty())) {
			String msg = "vsphereId is not exist or empty";
			VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
			ex.setParams(new String[]{msg});
			throw ex;
		}

		for(VsphereVmCredentialCreateParams param : params) {
			ObjWithHref user    = param.getUser();
			KeyWithHref key = param.getKey();
			
			String userHref = null;
			String keyHref  = null;

			if (user != null) {
				userHref = user.getHref();
				
				try {
					// validate that it exists
					vsphereUtils.getUserByUserHref(userHref);
				}
				catch(Exception e) {
					String msg = "user is not exist";
					VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
					ex.setParams(new String[]{msg});
					throw ex;
				}
			}
			else if (key !=null) {
				keyHref = key.getHref();
				
				try {
					// validate that it exists
					vsphereUtils.getKeyByHref(keyHref);
				}
				catch(Exception e) {
					String msg = "key is not exist";
					VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
					ex.setParams(new String[]{msg});
					throw ex;
				}
			}
			else {
				String msg = "key or user is empty";
				VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
				ex.setParams(new String[]{msg});
				throw ex;
			}

			for(VsphereVmCredentialCreateParams tmp : paramList) {
				// The user lookup here only feeds the error message, yet it runs for every earlier
				// param whether or not that param matches.
				IdentityUserDTO idUserDTOTmp = tmp.getUser() == null ? null : vsphereUtils.getUserByUserHref(tmp.getUser().getHref());
				if(Objects.equals(tmp.getVmId(), param.getVmId()) && Objects.equals(tmp.getInstanceName(), param.getInstanceName())) {
					ObjWithHref tmpUser = tmp.getUser();
					KeyWithHref tmpKey  = tmp.getKey();
					if ((tmpUser != null && tmpUser.getHref().equals(userHref)) || 
							(tmpKey != null && tmpKey.getHref().equals(keyHref))) {
						// The message takes its name and type from the user DTO when there is one;
						// otherwise it uses the key's username with type SYSTEM.
						String msg = "the parameters contain duplicated credential (name=" + (idUserDTOTmp != null ? idUserDTOTmp.getUsername() : tmpKey.getUsername()) + " type=" + (idUserDTOTmp != null ? idUserDTOTmp.getType() : ID_TYPE_SYSTEM) + " instanceName=" + tmp.getInstanceName() + 
								") for virtualMachine (" + (vmId != null && !vmId.isEmpty() ? vmId + ")" : tmp.getVmId());
						VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
						ex.setParams(new String[]{msg});
						throw ex;
					}
				}
			}
			paramList.add(param);
		}
	}

	/*
	 * Validates the SYSTEM/application credential rules when an existing credential is updated.
	 * If user is SYSTEM, its useSystemCredentialsForApps flag is honored.
	 */
	private void checkSystemCredential(String credentialId, VsphereVmCredentialCreateParams param) {
		// Checks the update-time SYSTEM rules by counting the SYSTEM credentials the VM would have
		// after the change. Other stored SYSTEM credentials count once each. If this credential is
		// SYSTEM and its new identity is not, the update is refused. A new SYSTEM identity adds
		// one. Example: with SYSTEM s1 and application a1, giving a1 a key makes the count 2 and
		// fails, while giving s1 a new key keeps the count at 1.
		VmCredential credential = read(credentialId);
		String vsphereId = credential.getVsphereId();
		String vmId = credential.getVmId();

		int systemCount = 0;
		int appCount = 0;
		boolean useSystemCredentialsForApp = false;
		
		boolean alreadyHasApp = false;
		List<VmCredential> dtoCredentials;
		
		String idType = null;
		IdentityUserDTO idUserParam = null;
		
		ObjWithHref user = param.getUser();

		if (user != null) {
			idUserParam = vsphereUtils.getUserByUserHref(user.getHref());
			idType = idUserParam.getType();
		}
		else {
			idType = ID_TYPE_SYSTEM;
		}
		
		dtoCredentials = list(vsphereId, vmId);
		
	    for(VmCredential dto : dtoCredentials) {
	    	if (dto.getType().equalsIgnoreCase(ID_TYPE_SYSTEM)) {
	    		if (!dto.getId().equalsIgnoreCase(credential.getId())) {
	    			systemCount++;
	    		}
	    		else if (!idType.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
	        		String msg =  "SYSTEM credential can't be modified to application credential for virtual machine(" + vmId + ")";
	        		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
            		ex.setParams(new String[]{msg});
            		throw ex;
	    		}
	    		// Takes the apps flag from the SYSTEM record, including this credential's own
	    		// record when it is SYSTEM, so a change to the flag can be checked against the
	    		// stored value below.
	    		useSystemCredentialsForApp = dto.isUseSystemCredentialsForApps();
	    	}
	    	else {
                alreadyHasApp = true;
	    	}
	    }
	    
	    if (idType.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
	    	systemCount++;
	    	
	    	if (param.getUseSystemCredentialsForApps() != null) {
		    	// the flag can't be switched on while application credentials exist for the vm
		    	if (useSystemCredentialsForApp) {
		    		// nothing
		    	}
		    	else {
		    		// The flag may move from false to true only when the VM has no application
		    		// credentials; a value that is already true may be kept or cleared freely.
		    		if (param.getUseSystemCredentialsForApps() && alreadyHasApp) {
		        		String msg = "flag of use system credential for apps is not allowed to set while one or more application credentials exist for virtual machine(" + vmId + ")";
		        		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
	            		ex.setParams(new String[]{msg});
	            		throw ex;
		    		}
		    	}
				useSystemCredentialsForApp = param.getUseSystemCredentialsForApps();
	    	}
		}
	    else {
	    	// appCount is 1 only when the new identity is an application identity, which is then
	    	// refused below if the VM's SYSTEM credential has the apps flag set.
	    	appCount++;
	    }
	    
	    if (systemCount == 0) {
    		String msg =  "SYSTEM credential has to be created first for virtual machine(" + vmId + ")";
    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
    		ex.setParams(new String[]{msg});
    		throw ex;
	    }
    	else if (systemCount >= 2) {
    		String msg =  "only one SYSTEM credential is allowed for virtual machine(" + vmId + ")";
    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
    		ex.setParams(new String[]{msg});
    		throw ex;
		}
		else {
	    	if (useSystemCredentialsForApp && appCount > 0) {
	    		String msg =  "no application credential is allowed to update, please use system credential for virtual machine(" + vmId + ")";
	    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
	    		ex.setParams(new String[]{msg});
	    		throw ex;
	    	}
		}
	}

	/**
	 * Applies only when the new identity is an application identity. Its instance name, with null
	 * read as empty, is compared case-insensitively with every other application credential on the
	 * same VM. For example, "DB1" clashes with a stored "db1".
	 */
	private void checkInstanceName(String credentiaId, VsphereVmCredentialCreateParams param) {
		VmCredential credential = read(credentiaId);
		List<VmCredential> dtoCredentials;
		String instanceName = null;
		String dtoInstanceName = null;
		String idType;

		
		ObjWithHref user = param.getUser();
		if (user != null) {
			IdentityUserDTO idUserDTOParam = vsphereUtils.getUserByUserHref(user.getHref());
			idType = idUserDTOParam.getType();
		}
		else {
			idType = ID_TYPE_SYSTEM;
		}

		if (!idType.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
			instanceName = param.getInstanceName() == null ? "" : param.getInstanceName();
			dtoCredentials = list(credential.getVsphereId(), credential.getVmId());

			for(VmCredential dto : dtoCredentials) {
				if (!dto.getType().equalsIgnoreCase(ID_TYPE_SYSTEM)) {
					if (!dto.getId().equalsIgnoreCase(credentiaId)) {
						dtoInstanceName = dto.getInstanceName() == null ? "" : dto.getInstanceName();

						if (dtoInstanceName.equalsIgnoreCase(instanceName)) {
							throwInstanceNameException(instanceName, credential.getVmId());
						}
					}
				}
			}
		}
	}

	/**
	 * Create-time SYSTEM rule. It counts the SYSTEM params and remembers the last SYSTEM user or
	 * key id and any apps flag. It then looks only at the first stored SYSTEM credential (see the
	 * break), which adds to the count unless its id equals the remembered id. Example: stored
	 * SYSTEM key 7 with new param key 7 gives 1 and passes; new key 9 gives 2 and throws;
	 * application params alone give 1 and take the stored flag.
	 */
	private void checkSystemCredential(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params) {
		int systemCount = 0;
		int appCount = 0;
		Long systemUserId = null;
		Long systemKeyId = null;
		boolean useSystemCredentialsForApp = false;
		
		for(VsphereVmCredentialCreateParams param : params) {
			ObjWithHref user = param.getUser();
			KeyWithHref key  = param.getKey();

			Long userId = null;
			Long keyId  = null;
			
			String idType;
			if (user != null) {
				IdentityUserDTO idUserDTO = vsphereUtils.getUserByUserHref(user.getHref());
				idType = idUserDTO.getType();
				userId = idUserDTO.getId();
			}
			else {
				// the key was checked previously so it cannot be null.
				idType = ID_TYPE_SYSTEM;
				keyId  = getKeyId(key);
			}
			
			if (idType.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
				systemCount++;
				
				if (userId != null)
					systemUserId = userId;
				else
					systemKeyId = keyId;
				
				if (param.getUseSystemCredentialsForApps() != null)
					useSystemCredentialsForApp = param.getUseSystemCredentialsForApps();
			}
			else {
				appCount++;
			}
		}
		
		List<VmCredential> dtoCredentials = list(vsphereId, vmId);
		
	    for(VmCredential credential : dtoCredentials) {
	    	Long userId = null;
	    	Long keyId  = null;

	    	if (credential.getUser() != null)
	    		userId = getUserId(credential.getUser());
	    	else
	    		keyId  = getKeyId(credential.getKey());
	    	
	    	if (credential.getType().equalsIgnoreCase(ID_TYPE_SYSTEM)) {
	    		if (userId != null) {
	    			if (!userId.equals(systemUserId)) {
	    				systemCount++;
	    				useSystemCredentialsForApp = credential.isUseSystemCredentialsForApps();
	    			}
	    		}
	    		else if (keyId != null && !keyId.equals(systemKeyId)) {
    				systemCount++;
    				useSystemCredentialsForApp = credential.isUseSystemCredentialsForApps();
	    		}
	    		
	    		break;
	    	}
	    }
	    
	    if (systemCount == 0) {
    		String msg =  "SYSTEM credential has to be created first for virtual machine(" + vmId + ")";
    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
    		ex.setParams(new String[]{msg});
    		throw ex;
	    }
    	else if (systemCount >= 2) {
    		String msg =  "only one SYSTEM credential is allowed for virtual machine(" + vmId + ")";
    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
    		ex.setParams(new String[]{msg});
    		throw ex;
		}
		else {
	    	if (useSystemCredentialsForApp && appCount > 0) {
	    		String msg =  "no application credential is allowed to add, please use system credential for virtual machine(" + vmId + ")";
	    		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
	    		ex.setParams(new String[]{msg});
	    		throw ex;
	    	}
		}
	}
	
	/**
	 * Create-time instance-name rule for application identities. It maps each param's username to
	 * its instance name, with null read as empty, and rejects a repeated name among the params. It
	 * then rejects any stored application credential whose name is in the map, unless that stored
	 * credential's username is also a key of the map. Matching here is exact, whereas the
	 * update-time check ignores case.
	 */
	private void checkInstanceName(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params) {
		Map<String, String> userInstanceNameMap = new HashMap<String, String>();
		List<VmCredential> dtoCredentials;
		String instanceName = null;
		String idType, userName;

		for(VsphereVmCredentialCreateParams param : params) {
			
			ObjWithHref user = param.getUser();
			if (user != null) {
				IdentityUserDTO idUserDTOParam = vsphereUtils.getUserByUserHref(user.getHref());
				idType = idUserDTOParam.getType();
				userName = idUserDTOParam.getUsername();
			}
			else {
				KeyWithHref key = param.getKey();
				idType = ID_TYPE_SYSTEM;
				userName = key.getUsername();
			}

			if (!idType.equalsIgnoreCase(ID_TYPE_SYSTEM)) {
				instanceName = param.getInstanceName() == null ? "" : param.getInstanceName();
				
				if (userInstanceNameMap.containsValue(instanceName)) {
					throwInstanceNameException(instanceName, vmId);
				}
				userInstanceNameMap.put(userName, instanceName);
			}
		}

	    dtoCredentials = list(vsphereId, vmId);

	    for(VmCredential credential : dtoCredentials) {
			instanceName = credential.getInstanceName() == null ? "" : credential.getInstanceName();
			
			if (!credential.getType().equalsIgnoreCase(ID_TYPE_SYSTEM)) {
				if (userInstanceNameMap.containsValue(instanceName)) {
					// a stored credential of the same user may keep its instance name
					if (!userInstanceNameMap.containsKey(credential.getUsername())) {
						throwInstanceNameException(instanceName, vmId);
					}
				}
			}
	    }
	}

	/**
	 * Throws VmCredentialAlreadyExistException when a param uses the same identity as a stored
	 * credential. A stored user is compared by user id and a stored key by key id, both parsed
	 * from the href. A match counts as existing when the stored credential is SYSTEM, when the
	 * param has no instance name, or when the instance names are equal.
	 */
	private void checkCredentialAlreadyExit(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params) {
		List<VmCredential> dtoCredentials = list(vsphereId, vmId);
		
		for(VsphereVmCredentialCreateParams param : params) {
			Long userId = getUserId(param.getUser());
			Long keyId  = getKeyId(param.getKey());
			String instanceName = param.getInstanceName();
	    	for(VmCredential credential : dtoCredentials) {
	    		boolean same = false;
	    		String idType = credential.getType();
	    		String userName = credential.getUsername();

				ObjWithHref user = credential.getUser();
	    		if (user != null) {
					same = getUserId(user).equals(userId);
	    		}
	    		else {
					same = getKeyId(credential.getKey()).equals(keyId);
	    		}
	    		
	    		if (same) {
	    			if (idType.equals(ID_TYPE_SYSTEM) || 
	    					instanceName == null  || 
	    					instanceName.equals(credential.getInstanceName())) {
			    		String msg =  "(username=" + userName + " type=" + idType + " vmId=" + credential.getVmId() + ")";
			    		VmCredentialAlreadyExistException ex = new VmCredentialAlreadyExistException(msg);
			    		ex.setParams(new String[]{msg});
			    		throw ex;
	    			}
	    		}
	    	}
		}
	}
	
	/**
	 * The order matters. checkSystemCredential and checkInstanceName read the user or key without
	 * null checks, and rely on checkCredentialParams having rejected params that have neither or
	 * whose href does not resolve.
	 */
	private void checkCredentialForCreate(String vsphereId, String vmId, VsphereVmCredentialCreateParams[] params) {
		checkCredentialAlreadyExit(vsphereId, vmId, params);
		checkCredentialParams(vsphereId, vmId, params);
		checkSystemCredential(vsphereId, vmId, params);
		checkInstanceName(vsphereId, vmId, params);
	}
	
	/**
	 * Parses the text after the last '/' of the href as a Long; for example ".../users/42" gives
	 * 42. An href without '/' is parsed whole, since lastIndexOf returns -1, and a non-numeric
	 * tail throws NumberFormatException.
	 */
	private Long getUserId(ObjWithHref user) {
		if (user == null) {
			return null;
		}
		
		String href = user.getHref();
		int idx = href.lastIndexOf('/') + 1;
		
		return Long.parseLong(href.substring(idx));
	}
	
	/**
	 * Same href parsing as getUserId, applied to a key href.
	 */
	private Long getKeyId(KeyWithHref key) {
		if (key == null) {
			return null;
		}
		
		String href = key.getHref();
		int idx = href.lastIndexOf('/') + 1;
		
		return Long.parseLong(href.substring(idx));
	}
	
	/**
	 * Rejects a request that changes none of user, key, a non-empty comment or instance name; a
	 * request that sets only useSystemCredentialsForApps is rejected as well. The SYSTEM and
	 * instance-name rules run only when the identity changes.
	 */
	private void checkCredentialForUpdate(String credentialId, VsphereVmCredentialCreateParams params) {
		if (params.getUser() == null && 
			params.getKey() == null &&
			(params.getComment() == null || params.getComment().isEmpty()) && 
			params.getInstanceName() == null) {
			String msg = "none of user, key, comment, instanceName or type exists";
			VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
    		ex.setParams(new String[]{msg});
    		throw ex;
		}
		else {
			if (params.getUser() != null || params.getKey() != null) {
				checkSystemCredential(credentialId, params);
	            checkInstanceName(credentialId, params);
			}
		}
	}

	/**
	 * Always throws, so callers can treat a call to it as the end of their check.
	 */
	private void throwInstanceNameException(String instanceName, String vmId) {
		String msg = "multiple credentials with duplicated instanceName(" + instanceName + ") are not allowed for virtual machine(" + vmId + ")";
		VmCredentialInvalidParameterException ex = new VmCredentialInvalidParameterException(msg);
		ex.setParams(new String[]{msg});
		throw ex;
	}

	/**
	 * Only reads the credential with the given id; any exception from the store propagates to the
	 * caller. The three methods below do the same.
	 */
	public void verifyDeletePermission(String vmId) {
		read(vmId);
	}
	
	public void verifyReadPermission(String vmId) {
		read(vmId);
	}
	
	public void verifyWritePermission(String vmId) {
		read(vmId);
	}

	
	public void verifyAdminPermission(String vmId) {
		read(vmId);
	}

	private void addUserDomainToKerberosRealm(VmCredential cred) {
	}
	
	/**
	 * Tests a credential against a live VM. The OS type comes from guestInfo, with the config
	 * guestId as a fallback. Credentials are chosen in this order: the explicit user, then the
	 * explicit key, then the VM's first stored SYSTEM credential. Any failure inside the try,
	 * including a VmTestException thrown there, is rewrapped as a VmTestException carrying the VM
	 * name. An unsupported OS fails before the try and is not rewrapped.
	 */
	public void test(VsphereClient vClient, VsphereVm vm, VsphereVmCredentialCreateParams credentialParams) {
		String vmName = vm.getName();
		Map<String, Object> guestInfo = vm.getGuestInfo();
		
		String guestFamily = (String)guestInfo.get("guestFamily");
		
		DeployerFactory.OSType osType;

		if (guestFamily == null || (guestFamily != null && guestFamily.isEmpty())) {
			Map<String, Object> vmConfig = vm.getConfig();
			String guestId = (String)vmConfig.get("guestId");
			osType = getOsTypeFromGuestId(vmName, guestId);
		}
		else {
			char firstChar = guestFamily.charAt(0);

			// Only the first character is examined; for example, "linuxGuest" maps to LINUX and
			// "windowsGuest" to WINDOWS.
			switch(firstChar) {
			    case 'l':
			    	osType = DeployerFactory.OSType.LINUX;
			    	break;
			    case 'w':
			    	osType = DeployerFactory.OSType.WINDOWS;
			    	break;
			    default:
					throw new VmTestException(vmName, "Not supported OS");
			}
		}
		
		try {
			boolean useKey = false;
			ObjWithHref user = credentialParams.getUser();
			KeyWithHref key  = credentialParams.getKey();

			if (user == null) {
				if (key == null) {
					List<VmCredential> vmCreds;
					vmCreds = list(vClient.getVsphereId(), vm.getId());
					VmCredential vmCred = null;

					for(VmCredential cred : vmCreds) {
						if (cred.getType().equalsIgnoreCase(ID_TYPE_SYSTEM)) {
							vmCred = cred;
							break;
						}
					}
										
					if (vmCred == null)
						throw new Exception("No vm credential found.");
					
					user = vmCred.getUser();
					
					if (user == null) {
						useKey = true;
						key = vmCred.getKey();
					}
				}
				else {
					useKey = true;
				}
			}
			
			String userName = null;
			String password = null;
			String keyName = null;
			String privKey = null;
			
			// Key path: SSH to the guest's ipAddress. The stored private key is encrypted and is
			// decrypted with the key record's own resource properties before use.
			if (useKey) {
				String guestIp = (String)guestInfo.get("ipAddress");

				IdentityKeyDTO keyDto = vsphereUtils.getKeyByHref(key.getHref());
				userName = key.getUsername();
				keyName = keyDto.getName();
				privKey = keyDto.getPrivatekey();
				ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(keyDto.getProperties());
				privKey = PasswordUtils.decryptPassword(privKey, resProps);
				
				testVmByKey(guestIp, userName, keyName, privKey);
			}
			else {
				IdentityUserDTO userDto = vsphereUtils.getUserByUserHref(user.getHref());
				userName = userDto.getUsername();
				password = vsphereUtils.decryptPassword(userDto);
				String scheme = (vClient.isSsl()) ? "https" : "http";
				String hostAddress = vClient.getHostname();
				String vsphereUrl = scheme + "://" + hostAddress + ':' + vClient.getPort() + "/sdk";
				
				DeployerFactory.DeployerType deployerType = DeployerFactory.DeployerType.VMWARE;
				VmwareDeployer dep = null;
				Map<String, String> xOpts = new HashMap<String, String>();

				String guestHostName = (String)guestInfo.get("hostName");

				xOpts.put("vCenterURL", vsphereUrl);
				xOpts.put("vCenterUsername", vClient.getUsername());
				xOpts.put("vCenterPassword", vClient.getPassword());
				Map<String, Object> vmConfig = vm.getConfig();
				xOpts.put("uuid", (String)vmConfig.get("uuid"));
				xOpts.put("instanceUuid", (String)vmConfig.get("instanceUuid"));
				xOpts.put("GUEST_HOST", guestHostName);
				xOpts.put("GUEST_USER", userName);
				xOpts.put("GUEST_PASSWORD", password);
				// Make sure to set this one, so errors are thrown as exceptions
				xOpts.put("EXCEPTION_ON_ERROR", "true");

				// Windows guests are probed over the WinRM executor by running ecxagent -h. The
				// session is removed in finally whether the command fails or not.
				if(osType == DeployerFactory.OSType.WINDOWS) {
					RemoteExecutor executor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);
					
					executor.createSession(xOpts);

					try {
						executor.exec("ecxagent", "-h");
					} 
					catch(Exception e) {
						// A failure whose message contains this text counts as success, because
						// the remote command was reached and answered; any other failure fails the
						// test.
						if (e.getMessage().contains("Please provide valid options")) {
							;
						}
						else {
							throw new VmTestException(hostAddress, e.getMessage());
						}
					}
					finally {
						executor.removeSession();
					}
				} else {
					// Other guests are probed by listing guest processes through the VMware
					// deployer, which is closed once the probe returns.
					dep = (VmwareDeployer) DeployerFactory.getDeployer(deployerType.toString(), osType, guestHostName, 0, userName, password, xOpts);
					
					dep.getVm().getGuestProcesses();
				}
						
				if (dep != null) {
					dep.close();
				}
			}	
		}
		catch(Exception e) {
			throw new VmTestException(vmName, e.getMessage());
		}
	}
	
	/**
	 * Uses a 5000 ms connect timeout and a 3000 ms channel timeout. A JSchException is converted
	 * to a plain Exception carrying the same message. The session is disconnected in finally if it
	 * is still connected.
	 */
	private void testVmByKey(String hostAddress, String userName, String keyName, String privateKey) throws Exception {
		Session session = null;
		Channel channel = null;
		// Connects over ssh with the key and opens a shell to verify the credential.
		try {
			JSch jsch = new JSch();
		    JSch.setConfig("StrictHostKeyChecking", "no");
		    
		    //Configure JSCH
	        session = jsch.getSession(userName, hostAddress);
	        jsch.addIdentity(keyName, privateKey.getBytes(), null, null);
	        session.connect(5000);

	        if (session.isConnected()) {
		        channel = session.openChannel("shell"); 
		        channel.connect(3000);
		        
		        if(!channel.isConnected()) {
		           throw new Exception("Could not open SHELL");
		        }
		        
		        channel.disconnect();
	        }
	        else {
	        	throw new Exception("Could not connect to server");
	        }
		}
		catch(JSchException jsche) {
			throw new Exception(jsche.getMessage());
		}
		finally {
			if (session != null) {
				if (session.isConnected()) {
					session.disconnect();
				}
			}
		}
	}

	/**
	 * Windows is matched by the "win" prefix; otherwise the guestId is checked against each Linux
	 * prefix with a case-sensitive startsWith. For example, "ubuntu64Guest" gives LINUX, and an
	 * unmatched id throws VmTestException.
	 */
	private DeployerFactory.OSType getOsTypeFromGuestId(String vmName, String guestId) {
		String[] linuxPrefix = {
		    "rhel",
		    "centos",
		    "debian",
		    "sles",
		    "suse",
		    "ubuntu",
		    "asianux",
		    "fedora",
		    "genericLinux",
		    "mandr",
		    "nld",
		    "opensuse",
		    "oracleLinux",
		    "other24xLinux",
		    "other26xLinux",
		    "other3xLinux",
		    "otherLinux",
		    "turboLinux",
		};
		
		if (guestId.startsWith("win")) {
			return DeployerFactory.OSType.WINDOWS;
		}
		
		for(String os : linuxPrefix) {
			if (guestId.startsWith(os)) {
				return DeployerFactory.OSType.LINUX;
			}
		}
		
		throw new VmTestException(vmName, "Not supported OS");
	}
	
	/**
	 * Links the vSphere id to the credential's identity id; the returned Edge lets create roll the
	 * link back.
	 */
	private Edge createAssociation(VmCredential credential) {
		return VsphereAssocUtils.createAssociation(credential.getVsphereId(), getIdentityId(credential), assocLib);
	}
	
    private void removeAssociations(List<Edge> edges) {
    	for(Edge e : edges) {
    		removeAssociation(e);
    	}
    }
    
    private void removeAssociation(VmCredential credential) {
    	VsphereAssocUtils.removeAssociation(credential.getVsphereId(), getIdentityId(credential), assocLib);
    }

    /**
     * Used when only the Edge is known, as in rollback; it removes the link using the edge's out
     * and in vertex ids.
     */
    private void removeAssociation(Edge e) {
    	VsphereAssocUtils.removeAssociation(e.getOutVertex().getId(), e.getInVertex().getId(), assocLib);
    }
    
	/**
	 * Uses the user href when a user is present and the key href otherwise, so the credential must
	 * carry one of the two.
	 */
	private static String getIdentityId(VmCredential credential) {
		ObjWithHref user = credential.getUser();
		return user == null ? VsphereAssocUtils.getIdentityId(credential.getKey().getHref()) : VsphereAssocUtils.getIdentityId(credential.getUser().getHref());
	}
}
