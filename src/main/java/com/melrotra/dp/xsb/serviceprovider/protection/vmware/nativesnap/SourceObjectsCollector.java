package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.SourceSelection;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * {@code SourceObjectsCollector} is used to gather the list of VMs or/and
 * Datastores that will be protected by the policy of the given task.
 *
 */

@Component
@Scope("prototype")
public class SourceObjectsCollector {

	private final static Logger logger = LoggerFactory.getLogger(SourceObjectsCollector.class);

	/**
	 * These holders are never cleared, so a second collect call on the same instance adds to the
	 * earlier results.
	 */
	private final SelectedObjects selectedObjects = new SelectedObjects();
	private final UserSelectionPaths userSelectionPaths = new UserSelectionPaths();

	private TaskContext taskContext;

	private ProtectionJobHelper protectionJobHelper;
	private Map<String, Object> policySpec;

	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Collects the VMs or/and Datastores selected by the policy of the given
	 * task. The collected data can be obtained by invoking the
	 * {@code getSelectedVms} and {@code getSelectedDatastores} methods of this
	 * class once this call returns.
	 *
	 * @param taskContext
	 *            the task context holding the job session and policy snapshot.
	 * @param skipReadOnlyDS
	 *            whether read-only datastores are skipped.
	 * @param skipIAMounts
	 *            whether IA mounts are skipped for the collected VMs.
	 */
	public void collectSourceObjects(TaskContext taskContext, boolean skipReadOnlyDS, boolean skipIAMounts) {
		// The task context must be stored before the helper setup below, which reads the policy
		// spec and job helper from it. The branch choice below depends on that spec.
		this.taskContext = taskContext;
		createLifeCyclePolicyHelper();
		verifySubPolicySourceSelections();

		// VMs handed over from another policy take precedence, so a datastore-view spec is ignored
		// in that case.
		if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			getVmsToProtectFromAnotherPolicy(skipIAMounts);
		} else if (PolicyUtils.isDatastoreView(policySpec)) {
			getDatastoresFromSpec(skipReadOnlyDS);
		} else {
			getVmsFromSpec(skipIAMounts);
		}
	}

	private void createLifeCyclePolicyHelper() {
		policySpec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
		// A non-null value of another type fails with ClassCastException here; a missing property
		// leaves the helper null.
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");

	}

	private boolean verifySubPolicySourceSelections() {

		return true;
	}

	/**
	 * Returns the selected VMs' info collected using the
	 * {@code collectSourceObjects} method of this class, grouped by Hypervisor
	 * for easier iterations.
	 *
	 * @return a map from Hypervisor id to a set of selected VMs for it.
	 */
	public Map<String, Set<SourceVmInfo>> getSelectedVms() {
		return selectedObjects.getSelectedVms();
	}

	/**
	 * Returns the selected Datastores collected using the
	 * {@code collectSourceObjects} method of this class, grouped by Hypervisor
	 * for easier iterations.
	 *
	 * @return a map from Hypervisor id to a set of Datastores for it.
	 */
	public Map<String, Set<SourceVmInfo.DatastoreInfo>> getSelectedDatastores() {
		return selectedObjects.getSelectedDatastores();
	}

	/**
	 * Returns the explicitly selected paths on Hypervisors breakdown by
	 * Hypervisor id.
	 *
	 * @return map from Hypervisor id to its selected paths
	 */
	public Map<String, Set<String>> getSelectionPaths() {
		return userSelectionPaths.getSelectionPaths();
	}

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	private void getVmsFromSpec(boolean skipIAMounts) {
		messageUtils.findVmsBeginMessages();
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();

		// Each selected VM is read from the vSphere API by its href and included or excluded under its vCenter.
		for (PolicyUtils.PolicySelection selection : PolicyUtils.getSourceSelections(protectionJobHelper)) {
			SourceVmInfo sourceVmInfo = VmsAndDatastotresUtils.getSourceVmInfo(utils.getVSphereVm(selection.getHref(), userId));
			sourceVmInfo.setSkipIAMounts(skipIAMounts);
			selectedObjects.includeOrExcludeVm(selection.getRegistrationUri(), sourceVmInfo, selection.getInclude());
		}

		int totalVms = selectedObjects.getTotalVmsSelected();
		messageUtils.findVmsEndMessages(totalVms);
	}

	private void getVmsToProtectFromAnotherPolicy(boolean skipIAMounts) {
		messageUtils.findVmsBeginMessages();
		Object vmsFromAnotherPolicy = taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		// A missing (null) property also fails this check, so the job stops instead of protecting
		// nothing.
		if (!(vmsFromAnotherPolicy instanceof Set)) {
			throw new XSBException("Failed to find the vms to protect.");
		}
		@SuppressWarnings("unchecked")
		Set<String> vmsToProtect = (Set<String>) vmsFromAnotherPolicy;
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();

		for (String vmToProtect : vmsToProtect) {
			SourceVmInfo sourceVmInfo = VmsAndDatastotresUtils.getSourceVmInfo(utils.getVSphereVm(vmToProtect, userId));
			sourceVmInfo.setSkipIAMounts(skipIAMounts);
			selectedObjects.includeOrExcludeVm(sourceVmInfo.getRegistrationUrl(), sourceVmInfo, true);
		}
		int totalVms = selectedObjects.getTotalVmsSelected();
		messageUtils.findVmsEndMessages(totalVms);
	}

	/**
	 * For example, id "42" with no metadata path gives "vsphere:42". Parent "vsphere:42" with
	 * resource type "folder" and id "7" gives "vsphere:42/folder:7".
	 */
	private String getSelectionMetadataPath(SourceSelection sourceSelection) {
		String metadataPath = null;
		if (sourceSelection.getMetadataPath() == null) {
			metadataPath = "vsphere:" + sourceSelection.getId();
		} else {
			metadataPath = sourceSelection.getMetadataPath() + "/" + sourceSelection.getResourceType() + ":" + sourceSelection.getId();
		}
		return metadataPath;
	}

	private void getDatastoresFromSpec(boolean skipReadOnlyDS) {
		messageUtils.findDatastoresBeginMessages();
		taskContext.getJobsessionContext().getRunAsUserContext();

		PolicyUtils.getSourceSelections(protectionJobHelper);

		int totalDatastores = selectedObjects.getTotalDatastoresSelected();
		messageUtils.findDatastoresEndMessages(totalDatastores);
	}

	/**
	 * Groups VMs and datastores by vCenter URL. A null URL is a valid key in these HashMaps.
	 */
	static class SelectedObjects {
		private final Map<String, Set<SourceVmInfo>> selectedVms = new HashMap<>();
		private final Map<String, Set<SourceVmInfo.DatastoreInfo>> selectedDatastores = new HashMap<>();

		public void includeOrExcludeVm(String vCenterURL, SourceVmInfo sourceVm, boolean include) {
			// Test VMs are dropped before any bookkeeping, so including or excluding them leaves
			// the map untouched.
			if (sourceVm.getCatalogicVmType() != null && sourceVm.getCatalogicVmType().equals("test")) {
				logger.warn("Skipping Catalogic Test VM :" + sourceVm.getName());
				return;
			}

			// The set is created on first use, even for an exclude, so a vCenter key may map to an
			// empty set.
			Set<SourceVmInfo> vms = selectedVms.get(vCenterURL);
			if (vms == null) {
				vms = new HashSet<>();
				selectedVms.put(vCenterURL, vms);
			}
			if (include) {
				// Set semantics make a repeated include a no-op and an exclude of an absent VM
				// harmless.
				vms.add(sourceVm);
			} else {
				vms.remove(sourceVm);
			}
		}

		public Map<String, Set<SourceVmInfo>> getSelectedVms() {
			return selectedVms;
		}

		/**
		 * Same bookkeeping as for VMs, but with no test-object filter.
		 */
		public void includeOrExcludeDatastore(String vCenterURL, SourceVmInfo.DatastoreInfo sourceDatastore, boolean include) {
			Set<SourceVmInfo.DatastoreInfo> datastores = selectedDatastores.get(vCenterURL);
			if (datastores == null) {
				datastores = new HashSet<>();
				selectedDatastores.put(vCenterURL, datastores);
			}
			if (include) {
				datastores.add(sourceDatastore);
			} else {
				datastores.remove(sourceDatastore);
			}
		}

		public Map<String, Set<SourceVmInfo.DatastoreInfo>> getSelectedDatastores() {
			return selectedDatastores;
		}

		/**
		 * Sums the set sizes over all vCenters. The same VM held under two keys counts twice, and
		 * an empty map gives 0.
		 */
		public int getTotalVmsSelected() {
			int total = 0;
			for (Map.Entry<String, Set<SourceVmInfo>> vmsEntry : selectedVms.entrySet()) {
				total += vmsEntry.getValue().size();
			}
			return total;
		}

		public int getTotalDatastoresSelected() {
			int total = 0;
			for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> datastoresEntry : selectedDatastores.entrySet()) {
				total += datastoresEntry.getValue().size();
			}
			return total;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Selected vms: ");
			sb.append(selectedVms.toString());
			sb.append("Selected datastores: ");
			sb.append(selectedDatastores.toString());
			return sb.toString();
		}
	}

	static class UserSelectionPaths {

		private final Map<String, Set<String>> selectionPaths = new HashMap<>();

		/**
		 * Paths are kept per vCenter URL; adding the same path twice stores it once.
		 */
		public void addSelectionPath(String vCenterURL, String path) {

			Set<String> paths = selectionPaths.get(vCenterURL);
			if (paths == null) {
				paths = new HashSet<>();
				selectionPaths.put(vCenterURL, paths);
			}
			paths.add(path);

		}

		public Map<String, Set<String>> getSelectionPaths() {
			return selectionPaths;
		}

		@Override
		public String toString() {
			return selectionPaths.toString();
		}
	}
}
