/*
 * Backs up one vSphere virtual machine into a destination virtual machine, on the same vCenter or
 * another one, and reports progress by passing a single VsphereBackupVmResult to the caller's
 * updater again and again. backupVm checks its inputs, snapshots the source and asks
 * needFullBackup whether to make a full copy or an incremental run. A full copy goes through
 * cloneVm, which runs a vSphere clone task, or copyVm, which creates an empty VM for an external
 * disk-copy process to fill; an incremental run goes through backupVmCbt, which re-registers the
 * previous destination and copies only changed blocks. copyVm and backupVmCbt both hand the
 * transfer to backupVmCbtImpl, which builds a VMDKBackupSpec, starts the copy remotely or as a
 * local process, and follows it over a pair of RabbitMQ queues. The ObjectMapper and UTF-8 charset
 * are created in initize, so backupVm only works after Spring has run it, and the static sequence
 * counter is shared by every instance so that queue names stay distinct.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.amqp.PresetRetryInterval;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.melrotra.dp.xsb.commons.utility.ByteConversionUtil;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult.DatastoreAttr;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult.DatastoreEntry;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereBackupDataNotCleanException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereCBTQueryException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFolderWithoutCorrectChildTypeException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobTerminatedException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereMissingUuidException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereRegisterVmException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMAlreadyExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupExitAbnormallyException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupLaunchException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupServiceNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.HostCpuIdInfo;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ResourcePoolSummary;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualAppSummary;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromRemotePassthroughBackingInfo;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualFloppy;
import com.vmware.vim25.VirtualFloppyRemoteDeviceBackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualKeyboard;
import com.vmware.vim25.VirtualMachineCloneSpec;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineCpuIdInfoSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineFileLayout;
import com.vmware.vim25.VirtualMachineFileLayoutDiskLayout;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineStorageInfo;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;
import com.vmware.vim25.VirtualMachineVMCIDevice;
import com.vmware.vim25.VirtualPCIController;
import com.vmware.vim25.VirtualPS2Controller;
import com.vmware.vim25.VirtualPointingDevice;
import com.vmware.vim25.VirtualSIOController;
import com.vmware.vim25.VmConfigSpec;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.ws.WSClient;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class VsphereProviderProtect {

	@Autowired
	private EnumMessageSource messageSource;

	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderProtect.class);
	/**
	 * In the vSphere changed-block API a change id of "*" asks for every allocated area of a disk.
	 * getDiskUsedSize passes it to get a disk's used size, and getVMDKBackupSpec passes it as the
	 * previous change id of any disk that has to be copied in full.
	 */
	private static final String emptyChangeId = "*";
	/**
	 * Key given to AESSimple.encrypt for both the source and the destination passwords that
	 * getVMDKBackupSpec writes into the spec, so whatever reads the spec must use this same
	 * constant to recover them.
	 */
	private static final String encKey = "REPLACE_WITH_VMDKBACKUP_ENCRYPTION_KEY";
	/**
	 * Key and value of the extraConfig option that cloneVm and createVmConfSpec add to each
	 * destination VM they build, which marks that VM as a backup target.
	 */
	public static final String EXTRA_CONFIG_VM_MODE = "spp.vm.mode";
	public static final String EXTRA_CONFIG_VM_MODE_BACKUP = "vadpTarget";

	/**
	 * Static, so it is shared by every instance and thread. getVMDKBackupSpec appends its next
	 * value to a millisecond timestamp, which keeps queue names distinct even when two specs are
	 * created in the same millisecond.
	 */
	private static AtomicLong sequenceNumber = new AtomicLong();

	@Autowired
	private EncryptedPropertyOverrideConfigurer decryptor;
	
	@Value("${vmdkbackup.log.folder}")
	private String vmdkbackupLogFolder;
	
	@Value("${rabbitmq.server}")
	private String rabbitmqServer;

	@Value("${rabbitmq.usessl}")
	private boolean rabbitmqUseSsl;

	@Value("${rabbitmq.port}")
	private int rabbitmqPort;

	@Value("${rabbitmq.sslport}")
	private int rabbitmqSslPort;
	
	@Value("${rabbitmq.user}")
	private String rabbitmqUser;
	private String rabbitmqPassword;

	/**
	 * When this equals "vadp" (in any case), backupVm sends same-server full backups through
	 * copyVm instead of cloneVm, just as the BACKUP_VM_FULLMODE_VADP option flag does.
	 */
	@Value("${vsphere.vmbackup.fullmode}")
	private String vmbackupFullMode;

	/**
	 * getVMDKBackupSpec parses this and vmbackupRetryInterval as integers. If either one fails to
	 * parse, both retry values in the spec become 0.
	 */
	@Value("${vsphere.vmbackup.retrytimes}")
	private String vmbackupRetryTimes;

	@Value("${vsphere.vmbackup.retryinterval}")
	private String vmbackupRetryInterval;

	/**
	 * When set and not empty, it replaces the concurrent argument of backupVm. A non-numeric value
	 * makes Integer.parseInt throw there, before the first status update is sent.
	 */
	@Value("${vsphere.vmbackup.concurrent}")
	private String vmbackupConcurrent;

	/**
	 * Seconds of silence on the status queue that backupVmCbtImpl allows before sending a
	 * getStatus command. A second period of silence after that makes it send stop. The initializer
	 * only matters if the injected value does not replace it.
	 */
	@Value("${vsphere.vmbackup.status.interval.sec}")
	private int vmbackupStatusIntervalSec = 60;

	/**
	 * Connection and read timeouts, passed unchanged to every datastore file download and upload
	 * in this class.
	 */
	@Value("${vsphere.vmbackup.datastore.connection.timeout}")
	private Integer datastore_connection_timed_out;

	@Value("${vsphere.vmbackup.datastore.read.timeout}")
	private Integer datastore_read_timed_out;

	/**
	 * Wait between retries and number of retries for vmx/vmxf downloads and uploads, passed
	 * unchanged to VsphereProviderUtils.
	 */
	@Value("${vsphere.vmbackup.datastore.file.retry.interval.sec}")
	private int datastore_file_retry_interval_sec = 30;
	
	@Value("${vsphere.vmbackup.datastore.file.retry.count}")
	private int datastore_file_retry_count = 5;
	
	/**
	 * Measured from the last status message whose processedBytes rose, and checked only when a
	 * status message arrives. A process that keeps reporting without progress is therefore
	 * stopped, while total silence is handled by vmbackupStatusIntervalSec.
	 */
	@Value("${vsphere.vmbackup.transfer.timeout.sec}")
	private int vmbackupTransferTimeout = 1200; // seconds, if status does not change during idle time, stop the vmdkbackup process.

	/**
	 * When true, needFullBackup returns true before looking at CBT or the previous backup, so
	 * every run is a full backup.
	 */
	@Value("${vsphere.vmbackup.mode.base}")
	private boolean fullBackup = false;

	/**
	 * When true, the source server name written into the VMDKBackupSpec first goes through
	 * VsphereProviderUtils.getServerForBackup. When false, the vCenter hostname is used as given.
	 */
	@Value("${vsphere.vmbackup.vcenter.resolveip}")
	private boolean isResolveVcenterHost = true;
	
	@Autowired
	private VsphereProviderVm vsphereProviderVm;

	@Autowired
	private VsphereProviderMicroService vsphereProviderMicroService;

	@Autowired
	private VsphereVsphereRestClient vsphereVsphereRestClient;
	
	@Autowired
	VsphereSiteRestClient vsphereSiteRestClient;

	/**
	 * Set up in initize to ignore unknown properties, so status messages carrying extra fields
	 * still map onto VMDKBackupResult. It also serializes the spec to the local task file,
	 * converts the vApp config in createVmConfSpec and renders results for the log.
	 */
	private ObjectMapper mapper;
	
	private Charset utf8;

	/**
	 * Runs after injection. mapper and utf8 are null until it has run, and backupVm,
	 * updateVmxContent and backupVmCbtImpl all use them.
	 */
	@PostConstruct
	public void initize() {
		mapper = new ObjectMapper();
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, 
				false);
		utf8 = Charset.forName("UTF-8");
	}
	
	/**
	 * Setter injection routes the configured value through decryptor, so the field holds the clear
	 * password used for the RabbitMQ connections and the local process environment. This relies on
	 * decryptor already being injected when Spring calls the setter.
	 */
	@Value("${rabbitmq.password}")
	public void setRabbitmqPassword(String rabbitmqPassword) {
		this.rabbitmqPassword = decryptor.decrypt(rabbitmqPassword);	
	}

	/**
	 * Back up VM.
	 * @param timestamp backup server timestamp.
	 * @param vClient vCenter
	 * @param vmId VM Id
	 * @param previousBackup previous backup status, can be null
	 * @param destinationVClient destination vCenter
	 * @param destinationVMFolderMoId destination VM Folder mor Id.
	 * @param destinationResourcePoolMoId destination resource pool mor Id.
	 * @param destinationVMName destination VM name.
	 * @param datastores datastores
	 * @param options
	 *        BackupVMOptions.BACKUP_VM_DEBUG: Debug mode.
	 *        BackupVMOptions.BACKUP_VM_OVERWRITE: Overwrite VM.
	 *        BackupVMOptions.BACKUP_VM_QUIESCE: Quiesce source VM.
	 * @param concurrent
	 * @param snapshotRetries
	 * @param snapshotName
	 * @param updater
	 * @return VsphereBackupVmResult
	 */
	public VsphereBackupVmResult backupVm(String timestamp, VsphereClient vClient, String vmId, 
			VsphereBackupVmResult previousBackup, VsphereClient destinationVClient,
			String destinationVMFolderMoId, String destinationResourcePoolMoId, 
			String destinationVMName, String proxySelection, List<Map<String, Object>> vadpProxies, 
			Map<String, String> datastores, int options, int concurrent, int snapshotRetries, 
			String snapshotName, VsphereBackupVmUpdater updater) {
		// A previous backup is accepted only when its status is "complete", and destinationVClient
		// may be null, which means the destination is the source vCenter. proxySelection,
		// vadpProxies and snapshotName are not checked here; a null snapshotName means the default
		// name built from the timestamp.
		if(timestamp == null || timestamp.isEmpty()
				|| vClient == null || vmId == null || vmId.isEmpty()  
				|| !(previousBackup == null || previousBackup.getStatus().equals("complete"))
				|| destinationVMFolderMoId == null || destinationVMFolderMoId.isEmpty() 
				|| destinationResourcePoolMoId == null || destinationResourcePoolMoId.isEmpty()
				|| destinationVMName == null || destinationVMName.isEmpty() 
				|| datastores == null || datastores.isEmpty() 
				|| updater == null) {
			logger.error(LogUtil.getMessage(null, LogMessages.INPUT_PARAMETERS_PASSED));
			throw new XSBInvalidParameterException("Invalid parameters.");	
		}

		logger.info(LogUtil.getMessage(null, LogMessages.START_BACK));
		logger.info(LogUtil.getMessage(null, LogMessages.TIMESTAMP, timestamp));
		logger.info(LogUtil.getMessage(null, LogMessages.SOURCE, vClient.getVsphereId(), vClient.getHostname()));
		if(destinationVClient == null){
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_SERVER, "null", "null"));
		}else{
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_SERVER, destinationVClient.getVsphereId(), destinationVClient.getHostname()));
		}
		logger.info(LogUtil.getMessage(null, LogMessages.SOURCE_VM, vmId));
		logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_RESOURCEPOOL, 
				destinationResourcePoolMoId));
		logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_VM, destinationVMName));
		logger.info(LogUtil.getMessage(null, LogMessages.BACKUP_RESULT, Integer.toString(options)));
		// The configured concurrency wins over the caller's value, and what is logged next is the
		// value actually used.
		if(vmbackupConcurrent != null && !vmbackupConcurrent.isEmpty()) {
			concurrent = Integer.parseInt(vmbackupConcurrent);
		}
		logger.info(LogUtil.getMessage(null, LogMessages.NUMBER_CONCURRENT_BACKUP,
				Integer.toString(concurrent)));
		
		// The previous backup and the datastore map are serialized only for the log, so a
		// serialization failure is logged and the backup goes on.
		try {
			if(previousBackup == null) {
				logger.info(LogUtil.getMessage(null, LogMessages.PREVIOUS_BACKUP));
			}else {
				logger.info(LogUtil.getMessage(null, LogMessages.PREVIOUS_BACKUP, 
						mapper.writeValueAsString(previousBackup)));
			}
			logger.info(LogUtil.getMessage(null, LogMessages.DATASTORES, mapper.writeValueAsString(datastores)));
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CONVERT_OBJECT_JSON, e.getMessage()));
		} 

		// A null destination client reuses the source client. Otherwise the two count as one
		// server only when the vSphere ids are equal and the hostnames match ignoring case; for
		// example the same id with "vc1" and "VC1" counts as one server. sameServer later allows
		// the clone path, host pinning and the CBT fallback.
		boolean sameServer = false;
		if(destinationVClient == null) {
			sameServer = true;
			destinationVClient = vClient;
		}else if((destinationVClient.getVsphereId().equals(vClient.getVsphereId()))
				&& destinationVClient.getHostname().equalsIgnoreCase(vClient.getHostname())){
			sameServer = true;
		}

		if(sameServer)
			logger.info(LogUtil.getMessage(null, LogMessages.BACK_VM));
		else
			logger.info(LogUtil.getMessage(null, LogMessages.BACK_VM_TWO_DIFFERENT));

		// The result is filled with source and destination identity and pushed to the updater
		// before any vSphere call, so the caller sees a running job in state START even if the
		// first lookup fails.
		VsphereBackupVmResult backResult  = new VsphereBackupVmResult();
		backResult.setStartTime(new Long(System.currentTimeMillis()));
		backResult.setPercentage(0);
		backResult.setStatus("running");
		backResult.setState(VsphereBackupVmResult.State.START);

		backResult.setSource(new VsphereBackupVmResult.Source());
		backResult.getSource().setServer(vClient.getHostname());
		backResult.getSource().setServerId(vClient.getVsphereId());
		backResult.getSource().setVmId(vmId);

		backResult.setDestination(new VsphereBackupVmResult.Destination());
		backResult.getDestination().setVmName(destinationVMName);
		backResult.getDestination().setResourcePoolMoId(destinationResourcePoolMoId);
		backResult.getDestination().setVmFolderMoId(destinationVMFolderMoId);
		backResult.getDestination().setServer(destinationVClient.getHostname());
		backResult.getDestination().setServerId(destinationVClient.getVsphereId());
		updater.updateStatus(backResult);

		// vm and snapshot are declared outside the try so the finally block can remove a source
		// snapshot left behind by any failure.
		VirtualMachine vm = null;
		VirtualMachineSnapshot snapshot = null;
		byte[] vmxData = null;
		byte[] vmxfData = null;

		try {
			vm = vsphereProviderVm.findVmById(vClient, vmId);
			logger.info(LogUtil.getMessage(null, LogMessages.SOURCE_VM, vm.getMOR().getVal()));
			backResult.getSource().setVmMoId(vm.getMOR().getVal());

			// Turning on changed block tracking here returns a result that needFullBackup reads
			// later: CBT_JUST_ENABLED forces a full backup because no earlier change id can be
			// trusted.
			VsphereProvider.enableCBTResult cbt = vsphereProviderVm.enableCbt(vm);
			logger.info(LogUtil.getMessage(null, LogMessages.ENABLE_CBT, cbt.toString()));

			VirtualMachineConfigInfo vmInfo = vm.getConfig();
			logger.info(LogUtil.getMessage(null, LogMessages.SOURCE_VM, vmInfo.getName()));
			backResult.getSource().setVmName(vmInfo.getName());
			backResult.getSource().setConfigVersion(vmInfo.getChangeVersion());

			// Only versions of the form "vmx-N" are checked. For example "vmx-04" parses to 4 and
			// is refused, "vmx-13" passes, and a version string without that prefix is not checked
			// at all.
			String version = vmInfo.getVersion();
			if(version != null && version.startsWith("vmx-")) {
				int ver = Integer.parseInt(version.substring(4));
				if(ver < 7) {
					throw new XSBException("The source virtual machine version is less than vmx-7, does not support CBT.");
				}
			}
			
			Datacenter sourceDatacenter = VsphereProviderUtils.getDatacenter(vm);
			if(sourceDatacenter == null) {
				throw new XSBException("Source datacenter is unknown.");
			}
			backResult.getSource().setDatacenterMoId(sourceDatacenter.getMOR().getVal());
			backResult.getSource().setDatacenterPath(VsphereProviderUtils.getDatacenterPath(vClient, sourceDatacenter));

			VirtualMachineFileInfo vmFiles = vmInfo.getFiles();
			backResult.getSource().setVmx(vmFiles.getVmPathName());
			// The vmxf path is the first layoutEx file of type extendedConfig. If there is none,
			// vmxf stays null and no vmxf is downloaded or uploaded.
			VirtualMachineFileLayoutExFileInfo[] layoutFiles = vm.getLayoutEx().getFile();
			for (VirtualMachineFileLayoutExFileInfo file : layoutFiles) {
				String type = file.getType();
				if (type.equalsIgnoreCase("extendedConfig")) {
					backResult.getSource().setVmxf(file.getName());
					break;
				}
			}

			// Check the destination
			ResourcePool destinationResourcePool = VsphereProviderUtils.getObjEntity(destinationVClient, 
					destinationResourcePoolMoId, ResourcePool.class);
			backResult.getDestination().setResourcePoolName(destinationResourcePool.getName());
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_RESOURCEPOOL, 
					destinationResourcePoolMoId));
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_RESOURCEPOOL, 
					backResult.getDestination().getResourcePoolName()));
			// A destination pool that is a vApp, or that sits inside one, is refused before any
			// snapshot is taken.
			if(isOrUnderVApp(destinationResourcePool)) {
				throw new XSBException("Destination resource pool is or under vApp.");
			}

			Datacenter destinationDatacenter = VsphereProviderUtils.getDatacenter(destinationResourcePool);
			if(destinationDatacenter == null) {
				throw new XSBException("Destination datacenter is unknown.");
			}
			backResult.getDestination().setDatacenterMoId(destinationDatacenter.getMOR().getVal());
			backResult.getDestination().setDatacenterPath(
					VsphereProviderUtils.getDatacenterPath(vClient, destinationDatacenter));

			Folder destinationVMFolder = VsphereProviderUtils.getObjEntity(destinationVClient, 
					destinationVMFolderMoId, Folder.class);
			backResult.getDestination().setVmFolderName(destinationVMFolder.getName());
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_VMFOLDER, 
					destinationVMFolderMoId));
			logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_VMFOLDER, 
					backResult.getDestination().getVmFolderName()));

			// Every entry of the datastore map must resolve in the source and destination
			// datacenters. Running this before the snapshot makes a bad mapping fail without
			// leaving a snapshot to clean up.
			setDatastoreInfos(backResult, datastores, sourceDatacenter, destinationDatacenter);

			// A template gets no snapshot: its disks are read from the VM config, the backup is
			// always full, and it is always cloned.
			boolean notTemplate = true;			
			if(vmInfo.isTemplate()) {
				notTemplate = false;
			}
			
			if(notTemplate) {
				snapshot = takeSnapshot(vClient, vm, options, snapshotRetries, 
						(snapshotName == null) ? ("SPPBackup-"+timestamp) : snapshotName);
				backResult.setState(VsphereBackupVmResult.State.SNAPSHOT_CREATED);
				backResult.setSnapshotTime(new Long(System.currentTimeMillis()));
				setDiskSourceInfo(snapshot, backResult, vmInfo.getName());
			}else {
				setDiskSourceInfo(vm, backResult, vmInfo.getName());
			}
			updater.updateStatus(backResult);
			
			// The device key map is built only when a vmx was downloaded, and updateVmxContent
			// needs it to tie vmx disk entries to backup disks. The file transfers use the host
			// that currently runs the source VM.
			Map<String, Integer> sourceDeviceKeyMap = null;				
			HostSystem curHost = (HostSystem)VsphereProviderUtils.getManagedEntity(vClient, 
					vm.getRuntime().getHost());
			String hostName = curHost.getName();
			backResult.getSource().setHostName(hostName);			
			if(backResult.getSource().getVmx() != null) {
                logger.info(LogUtil.getMessage(null, LogMessages.START_DOWNLOAD_FILE, backResult.getSource().getVmx()));
				
				// A vmx download failure is wrapped with a message naming the VM. A vmxf download
				// failure, a few lines below, propagates as it is thrown.
				try {
					vmxData = VsphereProviderUtils.downloadDatastoreFile(vClient, 
							backResult.getSource().getDatacenterPath(), hostName, 
							backResult.getSource().getVmx(), true, 
							datastore_connection_timed_out, datastore_read_timed_out, 
							datastore_file_retry_interval_sec, datastore_file_retry_count);
				} catch(Exception e) {
					logger.error("Could not download config files of {}. {}", vm.getName(), 
							e.getMessage());
					throw new Exception("Could not download vm config files", e);
				}
				logger.info(LogUtil.getMessage(null, LogMessages.VMX_FILE_DOWNLOADED_FILE, 
						backResult.getSource().getVmx(), Integer.toString(vmxData.length)));
				sourceDeviceKeyMap = getDeviceKeyMap(vm);
			}

			if(backResult.getSource().getVmxf() != null) {
                logger.info(LogUtil.getMessage(null, LogMessages.START_DOWNLOAD_FILE,backResult.getSource().getVmxf()));
				vmxfData = VsphereProviderUtils.downloadDatastoreFile(vClient, 
						backResult.getSource().getDatacenterPath(), hostName, 
						backResult.getSource().getVmxf(), true, datastore_connection_timed_out, 
						datastore_read_timed_out, datastore_file_retry_interval_sec, 
						datastore_file_retry_count);
				logger.info(LogUtil.getMessage(null, LogMessages.VMXF_FILE_DOWNLOADED_FILE, 
						backResult.getSource().getVmxf(), Integer.toString(vmxfData.length)));
			}
			// Only non-templates can be incremental; needFullBackup checks the configuration, CBT
			// and the previous backup record in that order.
			if(notTemplate) {
				if(needFullBackup(vClient, vmId, backResult.getSource().getVmMoId(), backResult.getSource().getVmName(), 
						cbt, previousBackup,
						destinationVClient, destinationVMName)) {
					backResult.setFullBackup(true);
				}else {
					backResult.setFullBackup(false);
				}
			}else {
				backResult.setFullBackup(true);
			}

			// An existing VM with the destination name is refused unless the overwrite flag is
			// set. A powered-on one is powered off, destroyed and forces a full backup; a
			// powered-off one is destroyed only for a full backup. On an incremental run it is
			// kept and handed to backupVmCbt, so it need not be registered again.
			VirtualMachine vmFound = findVmInstance(destinationVMFolder, destinationVMName);
			if(vmFound != null) {
				if((options & VsphereProvider.BackupVMOptions.BACKUP_VM_OVERWRITE.getFlag()) == 0) {
					throw new VsphereVMAlreadyExistException("Destination VM " + destinationVMName + " already exists."); 
				}
			
				VirtualMachineRuntimeInfo runtime = vmFound.getRuntime();
				if(runtime != null && runtime.getPowerState() == VirtualMachinePowerState.poweredOn){
					logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION_VIRTUAL_MACHINE_POWER_DELETE_FULL, 
							destinationVMName));
					vmFound.powerOffVM_Task().waitForTask();
					vmFound.destroy_Task().waitForTask();
					vmFound = null;
					backResult.setFullBackup(true);
				}else {
					if(backResult.isFullBackup()){
						logger.info(LogUtil.getMessage(null, LogMessages.DELETE_DESTINATION_VIRTUAL_MACHINE, 
								destinationVMName));
						vmFound.destroy_Task().waitForTask();
						vmFound = null;
					}
				}
			}

			// A host is chosen only on the same server, when the destination pool belongs to a
			// cluster that also holds the source VM's host. The new VM is then placed on that
			// host; in every other case host stays null and vSphere picks one.
			HostSystem host = null;
			if(sameServer) {
				ComputeResource cr = destinationResourcePool.getOwner();
				if(cr instanceof ClusterComputeResource) {
					ManagedEntity parent = curHost;
					// Walks up from the source host until it reaches a ComputeResource, which is
					// the cluster or standalone resource that owns the host, or runs out of
					// parents.
					do {
						parent = parent.getParent();		
					}while((parent != null) && !(parent instanceof ComputeResource));
					if(parent != null && parent.getMOR().getVal().equals(cr.getMOR().getVal())) {
						// Both source VM and destination VM are under the same cluster compute resource.
						// Choose a runtime host based on the virtual machine host.
						host = curHost;					
					}
				}
			}
			
			// Before a full copy, the folders of the previous backup's destination disks are
			// deleted so the new VM does not collide with old files.
			if(backResult.isFullBackup()) {
				if(previousBackup != null) {
					deleteVmData(destinationVClient, destinationDatacenter, previousBackup.getDisks());
				}
				
				boolean cbtUsable = true;
				// Each disk's changedBytes is the used size reported by a "*" CBT query. If the
				// query fails on the same server, the full capacity is used instead and cbtUsable
				// becomes false, which forces the clone path below. Across servers the failure is
				// rethrown, because copyVm depends on CBT.
				for(VsphereBackupDisk disk : backResult.getDisks()) {
					long changedBytes;
					if(notTemplate) {
						try {
							changedBytes = getDiskUsedSize(vm, snapshot, disk.getSourceDeviceKey(), 
									disk.getTotalBytes());
						} catch (VsphereCBTQueryException e) {
							if(sameServer) {
								logger.info(LogUtil.getMessage(null, LogMessages.QUERY_CHANGED_AREAS_DISK, 
										disk.getSourceDeviceKey()));
								changedBytes = disk.getTotalBytes();
								if(cbtUsable) {
									logger.info(LogUtil.getMessage(null, LogMessages.FULL_BACKUP));
									cbtUsable = false;
								}
							}else {
								throw e;
							}
						}
					}else {
						changedBytes = disk.getTotalBytes();
					}
					disk.setChangedBytes(changedBytes);
				}
				// The job's changedBytes is the committed storage of the VM summed over its
				// datastores, not the sum of the per-disk values set above.
				backResult.setChangedBytes(getVmAllocatedSize(vm));
				logger.info(LogUtil.getMessage(null, LogMessages.START_FULL_BACKUP, vm.getName()));
				if(vmInfo.isTemplate()) {
					cloneVm(snapshot, vClient, vm, destinationDatacenter, destinationVMFolder, destinationResourcePool, 
							host, destinationVMName, datastores, updater, backResult);
				}else {
					// Cloning is chosen when CBT is unusable, or when on the same server neither
					// the option flag nor the configuration asks for VADP full mode. For example,
					// same server, no flag and fullmode "" gives cloneVm; a different server with
					// CBT working gives copyVm.
					if ((!cbtUsable) || (sameServer
							&& ((options & VsphereProvider.BackupVMOptions.BACKUP_VM_FULLMODE_VADP.getFlag()) == 0) 
							&& ((vmbackupFullMode == null) || !vmbackupFullMode.equalsIgnoreCase("vadp")))){
						cloneVm(snapshot, vClient, vm, destinationDatacenter, destinationVMFolder, 
								destinationResourcePool, host, destinationVMName, datastores, 
								updater, backResult);
				
					}else {
						copyVm(snapshot, timestamp, vClient, vm, destinationVClient, destinationDatacenter, 
								destinationVMFolder, 
								destinationResourcePool, host, destinationVMName, proxySelection, vadpProxies, 
								datastores, options, concurrent, snapshotRetries, 
								updater, backResult);
					}
				}
			}else {
				backupVmCbt(snapshot, timestamp, vClient, vm, vmFound, previousBackup, destinationVClient, destinationDatacenter, 
						destinationVMFolder, destinationResourcePool, host, 
						destinationVMName, datastores, options, concurrent, snapshotRetries, 
						updater, backResult, proxySelection, vadpProxies);
			}

			// Backup vmx file
			backupVmx(vmxData, vmxfData, sourceDeviceKeyMap, destinationVClient, backResult);
			
			// The quiesce manifest is read from the source snapshot, so it has to be downloaded
			// before the snapshot is removed on the next steps.
			if(notTemplate) {
				if((options & VsphereProvider.BackupVMOptions.BACKUP_VM_QUIESCE.getFlag()) != 0) {
					String manifestFilePath = VsphereProviderUtils.getBackupManifest(vm, snapshot);
					if(manifestFilePath != null) {
						String destinationPath = 
								VsphereProviderUtils.downloadBackupManifestFile(
										vClient, backResult.getSource().getDatacenterPath(), 
										hostName, manifestFilePath, 
										false, datastore_connection_timed_out, datastore_read_timed_out);
						backResult.getSource().setBackManifestFile(destinationPath);
					}
				}
				
				// Clearing snapshot after removal stops the finally block from trying to remove it
				// a second time.
				removeSnapshot(vm, snapshot, snapshotRetries);
				snapshot = null;
			}
			// On success the job and every disk report processedBytes equal to changedBytes and
			// the percentage is forced to 100, whatever the last progress message said.
			backResult.setEndTime(new Long(System.currentTimeMillis()));
			backResult.setStatus("complete");
			backResult.setProcessedBytes(backResult.getChangedBytes());
			backResult.setPercentage(100);
			backResult.setState(VsphereBackupVmResult.State.END);
			for(VsphereBackupDisk disk : backResult.getDisks()) {
				disk.setStatus("complete");
				disk.setProcessedBytes(disk.getChangedBytes());
			}

			logger.info(LogUtil.getMessage(null, LogMessages.BACKUP_COMPLETED_SUCCESSFULLY, 
					backResult.getSource().getVmMoId()));
			try {
				logger.info(LogUtil.getMessage(null, LogMessages.BACKUP_RESULT, 
						mapper.writeValueAsString(backResult)));
			} catch (Exception e) {
			}
			updater.updateStatus(backResult); 
			return backResult;
		}catch (Exception exception) {
			// Any failure becomes an XSBException. Cancelled and terminated jobs get their own
			// status and a warning; everything else is "failed" and the full exception detail is
			// logged.
			XSBException converted = convertException(exception);
			backResult.setEndTime(new Long(System.currentTimeMillis()));

			String sourceMoId = null;
			if(backResult.getSource() != null 
					&& backResult.getSource().getVmMoId() != null) {
				sourceMoId = backResult.getSource().getVmMoId();
			}
			if(converted instanceof VsphereJobCancelledException) {
				backResult.setStatus("cancelled");
				logger.warn(LogUtil.getMessage(null, LogMessages.BACKUP_CANCELLED, sourceMoId));
			}else if(converted instanceof VsphereJobTerminatedException) {
				backResult.setStatus("terminated");
				logger.warn(LogUtil.getMessage(null, LogMessages.BACKUP_TERMINATED, sourceMoId));
			}else {			
				backResult.setStatus("failed");				
				logger.error(LogUtil.getMessage(null, LogMessages.BACKUP_FAILED, sourceMoId, 
						converted.getMessage()));
				logExceptionDetails(converted);			
			}

			// Disks still running, or with no status, take the job's final status, and disks that
			// never started become "cancelled". Disks already marked complete keep that status.
			if(backResult.getDisks() != null) {
				for(VsphereBackupDisk disk : backResult.getDisks()) {
					if(disk.getStatus() == null || disk.getStatus().equals("running")) {
						disk.setStatus(backResult.getStatus());
					}else if(disk.getStatus().equals("pending")) {
						disk.setStatus("cancelled");
					}
				}
			}
			try {
				logger.info(LogUtil.getMessage(null, LogMessages.BACKUP_RESULT, 
						mapper.writeValueAsString(backResult)));
			} catch (Exception e) {
			}
			updater.updateStatus(backResult); 
			throw converted;
		} finally {
			// Removes the source snapshot on every failure after it was taken. On a template run,
			// or after a successful removal, snapshot is null and nothing happens here.
			if(snapshot != null) {
				removeSnapshot(vm, snapshot, snapshotRetries);
				snapshot = null;
			}
		}
	}
	
	/**
	 * Adds the committed bytes of each per-datastore usage entry. For example 10 GiB on one
	 * datastore and 2 GiB on another give 12 GiB.
	 */
	private long getVmAllocatedSize(VirtualMachine vm) {
		long allocatedSize = 0;
		VirtualMachineStorageInfo storage = vm.getStorage();
		for(VirtualMachineUsageOnDatastore usage : storage.getPerDatastoreUsage()) {
			allocatedSize += usage.getCommitted(); 
		}
		return allocatedSize;
	}

	/**
	 * Create VsphereBackupDisks object for the backResult object. Use Snapshot's vm info.
	 * @param snapshot Snapshot object
	 * @param backResult VsphereBackupVmResult object with source info set.
	 */
	private void setDiskSourceInfo(VirtualMachineSnapshot snapshot, VsphereBackupVmResult backResult, String vmName) {

		// totalBytes starts at 0 and is summed inside the shared helper. getSnapDisks logs each
		// independent disk it skips and throws VsphereMissingUuidException when a disk has no
		// uuid.
		long totalBytes = 0;
		backResult.setDisks(new ArrayList<VsphereBackupDisk>());
		Map<String, vDiskInfo> vDisks = getSnapDisks(snapshot, true, vmName);

		setDiskSourceInfo(backResult, totalBytes, vDisks);
	}

	/**
	 * Create VsphereBackupDisks object for the backResult object. Use Vm info.
	 * @param vm VirtualMachine object
	 * @param backResult VsphereBackupVmResult object with source info set.
	 */
	private void setDiskSourceInfo(VirtualMachine vm, VsphereBackupVmResult backResult, String vmName) {

		long totalBytes = 0;
		backResult.setDisks(new ArrayList<VsphereBackupDisk>());
		Map<String, vDiskInfo> vDisks = getVmDisks(vm, true, vmName);

		setDiskSourceInfo(backResult, totalBytes, vDisks);
	}

	/**
	 * Creates one pending VsphereBackupDisk for each non-independent disk. sourcePath is the
	 * disk's root path, while snapshotPath is the path of the disk as seen in the snapshot or VM
	 * config. The list follows HashMap iteration order, not device order, and the job's totalBytes
	 * becomes the starting value plus every capacity.
	 */
	private void setDiskSourceInfo(VsphereBackupVmResult backResult, long totalBytes, Map<String, vDiskInfo> vDisks) {
		for (Map.Entry<String, vDiskInfo> entry : vDisks.entrySet()) {
			vDiskInfo vDisk = entry.getValue();

			VsphereBackupDisk curDisk = new VsphereBackupDisk();
			curDisk.setLabel(vDisk.getLabel());
			curDisk.setSourceUuid(vDisk.getUuid());
			curDisk.setChangeId(vDisk.getChangeId());
			curDisk.setSourceDeviceKey(vDisk.getKey());
			curDisk.setSourcePath(vDisk.getRootPath());
			curDisk.setSnapshotPath(vDisk.getPath());
			curDisk.setTotalBytes(vDisk.getCapacity());
			totalBytes += vDisk.getCapacity();				
			curDisk.setStatus("pending");
			backResult.getDisks().add(curDisk);
		}
		backResult.setTotalBytes(totalBytes);
	}

	/**
	 * The backup copies sit beside the destination vmx: its last four characters (".vmx") are
	 * replaced. For example "[ds2] vm1/vm1.vmx" gives "[ds2] vm1/vm1-backup.vmx" and "[ds2]
	 * vm1/vm1-backup.vmxf". The destination vmx and host name must already be set by the clone,
	 * copy or incremental path.
	 */
	private void backupVmx(byte[] vmxData, byte[] vmxfData, 
			Map<String, Integer> sourceDeviceKeyMap, VsphereClient destinationVClient, VsphereBackupVmResult backResult) {
		String base = backResult.getDestination().getVmx().substring(0, 
				backResult.getDestination().getVmx().length()-4) + "-backup";

		String vmxBackup = base + ".vmx";
		String vmxfBackup = base + ".vmxf";

		if(vmxData != null) {
			logger.info(LogUtil.getMessage(null, LogMessages.START_UPLOAD_FILE, vmxBackup));
			try {
				// Only the vmx is rewritten, so that its disk paths point at the destination
				// disks; the vmxf is uploaded unchanged. Any upload failure becomes an
				// XSBException that fails the whole backup.
				byte[] vmxUpdated = updateVmxContent(backResult, vmxData, sourceDeviceKeyMap);				
				VsphereProviderUtils.uploadDatastoreFile(destinationVClient, 
						backResult.getDestination().getDatacenterPath(), 
						backResult.getDestination().getHostName(), vmxBackup, 
						vmxUpdated, datastore_connection_timed_out, 
						datastore_read_timed_out, datastore_file_retry_interval_sec, 
						datastore_file_retry_count);
				backResult.getDestination().setVmxBackup(vmxBackup);
			}catch(Exception e) {
				logger.error("Failed to upload file {} to destination datastore.", vmxBackup, e);
				throw new XSBException(e.getMessage(), e);
			}
		}
		if(vmxfData != null) {
			logger.info(LogUtil.getMessage(null, LogMessages.START_UPLOAD_FILE, vmxfBackup));
			try {
				VsphereProviderUtils.uploadDatastoreFile(destinationVClient, 
						backResult.getDestination().getDatacenterPath(), backResult.getDestination().getHostName(), 
						vmxfBackup, vmxfData, datastore_connection_timed_out, 
						datastore_read_timed_out, datastore_file_retry_interval_sec, 
						datastore_file_retry_count);
				backResult.getDestination().setVmxfBackup(vmxfBackup);
			} catch (Exception e) {
				logger.error("Failed to upload file {} to destination datastore. {}", 
						vmxfBackup, e.getMessage());
				throw new XSBException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Works in two passes over the lines. The first pass finds independent disks, and the second
	 * copies each line, dropping the entries of those disks, the swap name and encryption keys,
	 * forcing every ctkEnabled to FALSE and pointing .vmdk fileName entries at the destination
	 * disks.
	 */
	private byte[] updateVmxContent(VsphereBackupVmResult backResult, 
			byte[] vmxData, Map<String, Integer> sourceDeviceKeyMap) {
		logger.info(LogUtil.getMessage(null, LogMessages.START_UPDATE_VMX_FILE));

		Map<String, DatastoreAttr> sourceUuids = new TreeMap<String, DatastoreAttr>();
		Map<String, DatastoreAttr> destinationNames = new TreeMap<String, DatastoreAttr>();
		
		for(DatastoreEntry entry : backResult.getDatastores()) {
			sourceUuids.put(entry.getSource().getUuid(), entry.getSource());
			destinationNames.put(entry.getDestination().getName(), entry.getDestination());
		}
		// [name] abc.vmdk
		// /vmfs/volumes/name/abc.vmdk
		String sourceDefaultDir = getDatastoreRootFolder(backResult.getSource().getVmx());
		// Default folders come from the vmx paths, for example "[ds1] vm1/vm1.vmx" gives "[ds1]
		// vm1/". A relative disk name such as "vm1.vmdk" then becomes "[ds1] vm1/vm1.vmdk" for the
		// device key lookup.
		String destinationDefaultDir = getDatastoreRootFolder(backResult.getDestination().getVmx());

		StringBuilder builder = new StringBuilder(vmxData.length + 200);
		String[] lines = new String(vmxData, utf8).split("\n");

		String vmfsPrefix = "/vmfs/volumes/";

		logger.info(LogUtil.getMessage(null, LogMessages.NUMBER_VMX_FILE, 
				Integer.toString(lines.length)));

		List<String> independentDisks = new ArrayList<String>();
		// A key ending in ".mode" whose value starts with a quoted "independent" marks an
		// independent disk. For example scsi0:1.mode = "independent-persistent" adds the prefix
		// "scsi0:1", and every later key starting with "scsi0:1." is dropped.
		for(String line : lines) {
			int index = line.indexOf('=');
			if((index != -1) && (line.length() > 5)) {
				String key = line.substring(0, index).trim();
				if(key.endsWith(".mode")) {
					String value = line.substring(index+1).trim();
					if(value.startsWith("\"independent")) {
						int endIndex = key.indexOf(".mode");
						independentDisks.add(key.substring(0, endIndex));
					}
				}
			}
		}

		for(String line : lines) {
			int index = line.indexOf('=');
			if((index != -1) && (line.length() > 3)) {
				String key = line.substring(0, index).trim();

				boolean isIndependentDisk = false;
				for(String independentDisk : independentDisks) {
					if(key.startsWith(independentDisk + ".")) {
						isIndependentDisk = true;
						break;
					}
				}
				// Independent disks are not copied, so their vmx entries are left out along with
				// the derived swap name and any encryption keys.
				if(isIndependentDisk) {
					// ignore this line
				}else if(key.equals("sched.swap.derivedName") || key.startsWith("encryption")) {
					// ignore this line
				}else if(key.equals("ctkEnabled") || key.endsWith(".ctkEnabled")) {
					// Change tracking is written as disabled for the VM and for every disk,
					// whatever the source value was.
					builder.append(key);
					builder.append(" = \"FALSE\"\n");
				}else if(key.endsWith(".fileName")) {
					String value = line.substring(index + 1).trim();
					// Surrounding quotes are stripped before the path is examined, and the line is
					// only rebuilt with quotes when a destination path is found. Any non-.vmdk
					// file name, such as an ISO, is copied unchanged.
					if(value.length() >= 2 && value.charAt(0) == '\"'
							&& value.charAt(value.length()-1) == '\"') {
						value = value.substring(1, value.length()-1);
					}
					if(!value.endsWith(".vmdk")) {
						builder.append(line);
						builder.append("\n");
					}else {
						String sourceDisk = null;
						// An absolute path /vmfs/volumes/<uuid>/rest is turned into "[name] rest"
						// through the source datastore whose uuid matches. A path with no folder
						// part, or with an unknown uuid, is copied unchanged.
						if(value.startsWith(vmfsPrefix)) {
							String second = value.substring(vmfsPrefix.length());
							int pos = second.indexOf('/');
							if(pos == 0 || pos == -1) {
								builder.append(line);
								builder.append("\n");
							}else {
								String uuid = second.substring(0, pos);
								DatastoreAttr dsAttr = sourceUuids.get(uuid);
								if(dsAttr == null) {			
									builder.append(line);
									builder.append("\n");
								}else {
									sourceDisk = "[" + dsAttr.getName() + "] " + second.substring(pos+1);
								}
							}
						}else {
							sourceDisk = sourceDefaultDir + value;
						}
						if(sourceDisk != null) {
							// The source path is tied to a device key through the layout map, and
							// the key to the backup disk that records the destination path. If
							// either lookup fails, the original line is kept.
							Integer deviceKey = sourceDeviceKeyMap.get(sourceDisk);
							if(deviceKey == null) {
								builder.append(line);
								builder.append("\n");
							}else {			
								String destinationDisk = null;
								for(VsphereBackupDisk disk : backResult.getDisks()) {
									if(disk.getSourceDeviceKey() == deviceKey.intValue()) {
										destinationDisk = disk.getDestinationPath();
										break;
									}
								}
								if(destinationDisk == null) {
									builder.append(line);
									builder.append("\n");
								}else {
									String updatedPath = null;
									// A destination disk in the same folder as the destination vmx
									// is written as a relative name. Otherwise the datastore name
									// is replaced by its uuid: "[ds3] other/vm1.vmdk" skips
									// 1+3+1+1 characters ("[ds3] ") and becomes
									// "/vmfs/volumes/<uuid of ds3>/other/vm1.vmdk".
									if(destinationDisk.startsWith(destinationDefaultDir)) {
										updatedPath = destinationDisk.substring(
												destinationDefaultDir.length());
									}else {
										String dsName = getDatastoreNameFromPath(destinationDisk);
										DatastoreAttr dsAttr = destinationNames.get(dsName);
										if(dsAttr == null) {
											builder.append(line);
											builder.append("\n");
											// The unchanged line is already appended, so continue
											// moves on to the next vmx line and skips the rewrite
											// below.
											continue;
										}else {
											updatedPath = vmfsPrefix + dsAttr.getUuid() + "/" + 
													destinationDisk.substring(1+dsName.length()+1+1);
										}
									}
									builder.append(key);
									builder.append(" = \"");
									builder.append(updatedPath);
									builder.append("\"\n");
									
									logger.info(LogUtil.getMessage(null, LogMessages.VALUE_TO_PATH, 
											value, updatedPath));
								}
							}
						}
					}
				}else {
					builder.append(line);
					builder.append("\n");
				}
			}else {
				builder.append(line);
				builder.append("\n");
			}
		}
		// Every output line ends in "\n", including a last line that had none in the downloaded
		// file.
		return builder.toString().getBytes(utf8); 
	}

	/**
	 * Returns everything up to and including the first '/'. For example "[ds1] vm1/vm1.vmx" gives
	 * "[ds1] vm1/", and a path with no '/' gives null.
	 */
	private String getDatastoreRootFolder(String path) {
		int index = path.indexOf('/');
		if(index != -1) {
			return path.substring(0, index+1);
		}else {
			return null;
		}
	}

	/**
	 * Every file listed for a disk in the VM's file layout maps to that disk's device key, so a
	 * vmx entry naming any file of a disk's chain resolves to the same disk. Without a layout or
	 * disk list the map is empty, and every vmx disk line is then kept as it is.
	 */
	private Map<String, Integer> getDeviceKeyMap(VirtualMachine vm) {
		Map<String, Integer> map = new TreeMap<String, Integer>();

		VirtualMachineFileLayout layout = vm.getLayout();
		if(layout == null) {
			return map;
		}
		VirtualMachineFileLayoutDiskLayout[] disks = layout.getDisk();
		if(disks == null) {
			return map;
		}

		for(VirtualMachineFileLayoutDiskLayout entry : disks) {
			String[] paths = entry.getDiskFile();
			if(paths != null) {
				Integer deviceKey = new Integer(entry.getKey());
				for(String path : paths) {
					map.put(path, deviceKey);
				}
			}
		}

		return map;
	}

	/**
	 * Returns false only when the previous backup is complete with start and end times, comes from
	 * the same vCenter host (ignoring case), vSphere id, VM id and VM moid, recorded a config
	 * version, and recorded a full destination including non-empty vmx and vmx backup paths. The
	 * configuration switch and a freshly enabled CBT are checked first.
	 */
	private boolean needFullBackup(VsphereClient vClient, String vmId, String vmMoId, String vmName,
			VsphereProvider.enableCBTResult cbt,
			VsphereBackupVmResult previousBackup,
			VsphereClient destinationVClient, String destinationVMName) {

		if(fullBackup) {
			LogUtil.jobLog(logger, String.format("Full backup is set in configuration file, will do full backup for VM (%s)", vmName));
			return true;
		}

		if(cbt == VsphereProvider.enableCBTResult.CBT_JUST_ENABLED) {
			logger.info(LogUtil.getMessage(null, LogMessages.CBT_ENABLED_NEEDS_FULL));
			return true;
		}
		if((previousBackup == null) 
				|| !previousBackup.getStatus().equals("complete")
				|| (previousBackup.getStartTime() == null) 
				|| (previousBackup.getEndTime() == null)) {
			logger.info(LogUtil.getMessage(null, 
					LogMessages.PREVIOUS_BACKUP_NULL_NEEDS_FULL));
			return true;
		}

		if(previousBackup.getSource() == null 
				|| (previousBackup.getSource().getServer() == null)
				|| !previousBackup.getSource().getServer().equalsIgnoreCase(vClient.getHostname()) 
				|| (previousBackup.getSource().getServerId() == null)
				|| !previousBackup.getSource().getServerId().equals(vClient.getVsphereId())
				|| (previousBackup.getSource().getVmId() == null)
				|| !previousBackup.getSource().getVmId().equals(vmId) 
				|| (previousBackup.getSource().getVmMoId() == null)
				|| !previousBackup.getSource().getVmMoId().equals(vmMoId))
		{
			logger.info(LogUtil.getMessage(null, 
					LogMessages.BACKUP_SOURCE_NEEDS_FULL_BACKUP));
			return true;
		}
		if(previousBackup.getSource().getConfigVersion() == null) {
			logger.info(LogUtil.getMessage(null, 
					LogMessages.BACKUP_SOURCE_NEEDS_FULL_BACKUP));
			return true;
		}

		if(previousBackup.getDestination() == null 
				|| (previousBackup.getDestination().getServer() == null)
				|| (previousBackup.getDestination().getServerId() == null)
				|| (previousBackup.getDestination().getVmName() == null)
				|| (previousBackup.getDestination().getVmFolderMoId() == null)
				|| (previousBackup.getDestination().getResourcePoolMoId() == null)
				|| (previousBackup.getDestination().getVmx() == null) 
				|| (previousBackup.getDestination().getVmx().isEmpty())
				|| (previousBackup.getDestination().getVmxBackup() == null) 
				|| (previousBackup.getDestination().getVmxBackup().isEmpty())) {
			logger.info(LogUtil.getMessage(null, 
					LogMessages.BACKUP_DESTINATION_NEEDS_FULL_BACKUP));
			return true;
		}

		return false;
	}

	/**
	 * Full copy through a vSphere clone task, used for templates and same-server full backups. On
	 * any failure a VM with the destination name in the folder is destroyed and the exception is
	 * rethrown. On success the clone is unregistered, which leaves only its files for later
	 * incremental runs.
	 */
	private void cloneVm(VirtualMachineSnapshot snapshot, VsphereClient vClient, VirtualMachine vm,
			Datacenter destinationDatacenter,
			Folder destinationVMFolder, ResourcePool destinationResourcePool, HostSystem host,
			String destinationVMName,
			Map<String, String> datastores,
			VsphereBackupVmUpdater updater, VsphereBackupVmResult backResult) throws Exception {

		String vmSourceName = vm.getName();
		logger.info(LogUtil.getMessage(null,
				LogMessages.START_CLONE_VIRTUAL_MACHINE, vmSourceName));
		VirtualMachineCloneSpec spec = new VirtualMachineCloneSpec();
		VirtualMachineRelocateSpec location = new VirtualMachineRelocateSpec();
		VirtualMachineConfigInfo vmConfig = vm.getConfig();

		String vmPathName = vmConfig.getFiles().getVmPathName();
		String dsName = getDatastoreNameFromPath(vmPathName);
		// The vmx datastore of the source must be in the mapping, because the clone's home
		// datastore is its mapped destination.
		String destDsName = datastores.get(dsName);
		if(destDsName == null) {
			throw new XSBException("Destination datastore for source datastore "
					+ dsName + " does not exist.");
		}
		spec.setLocation(location);				
		location.setPool(destinationResourcePool.getMOR());

		// All disks are marked running together, because a single clone task copies them all at
		// once.
		for(VsphereBackupDisk disk : backResult.getDisks()) {
			disk.setStatus("running");
		}
		updater.updateStatus(backResult);
		long vadpCloneStartTime = Calendar.getInstance().getTimeInMillis();
		
		try {
			// Only datastores that the pool's owning compute resource can see are candidates,
			// matched by name.
			Datastore[] avaliableDatatores = destinationResourcePool.getOwner().getDatastores();
			Map<String, Datastore> ds_map = new HashMap<>();
			for(Datastore ds : avaliableDatatores) {
				ds_map.put(ds.getName(), ds);
			}

			logger.debug(LogUtil.getMessage(null, 
					LogMessages.SET_LOCATION_DESTINATION_VM_DISKS));
			Datastore destDs = ds_map.get(destDsName);
			if(destDs == null) {
				throw new XSBException("Destination datastore " + destDsName + " does not exist.");
			}
			location.setDatastore(destDs.getMOR());
			if(host != null) {
				location.setHost(host.getMOR());
			}

			Map<String, vDiskInfo> vDisks = null;
			if(snapshot != null) {
				vDisks = getSnapDisks(snapshot, false, null);			
			}else {
				vDisks = getVmDisks(vm, false, null);
			}
			List<VirtualMachineRelocateSpecDiskLocator> diskSpecs = 
					new ArrayList<VirtualMachineRelocateSpecDiskLocator>();
			// Each non-independent disk gets a locator that sends it to the destination mapped
			// from its own datastore. A disk on an unmapped datastore aborts the clone.
			for (Map.Entry<String, vDiskInfo> entry : vDisks.entrySet()) {
				vDiskInfo vDisk = entry.getValue();

				VirtualMachineRelocateSpecDiskLocator diskSpec = new VirtualMachineRelocateSpecDiskLocator();				
				diskSpec.setDiskId(vDisk.getKey());
				destDsName = datastores.get(getDatastoreNameFromPath(vDisk.getPath()));
				if(destDsName == null) {
					throw new XSBException("Destination datastore " + getDatastoreNameFromPath(vDisk.getPath()) + " does not exist.");
				}
				diskSpec.setDatastore(ds_map.get(destDsName).getMOR());
				diskSpecs.add(diskSpec);
			}
			location.setDisk(diskSpecs.toArray(new VirtualMachineRelocateSpecDiskLocator[0]));

			VirtualMachineConfigSpec vmSpec = new VirtualMachineConfigSpec();
			vmSpec.setName(destinationVMName);
			// The clone gets CBT off and the backup-target marker, and independent disks are
			// removed from it so that only disks that were backed up exist.
			vmSpec.setChangeTrackingEnabled(Boolean.FALSE);
			
			setExtraConfig(vmSpec, EXTRA_CONFIG_VM_MODE, EXTRA_CONFIG_VM_MODE_BACKUP);

			List<VirtualDeviceConfigSpec> vDeviceSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			VirtualDevice[] vdevs = null;
			if(snapshot != null) {
				vdevs = snapshot.getConfig().getHardware().getDevice();
			}else {				
				vdevs = vmConfig.getHardware().getDevice();
			}
			for(VirtualDevice vdev : vdevs) {
				if(vdev instanceof VirtualDisk) {
					vDiskInfo vdisk = new vDiskInfo((VirtualDisk)vdev);
					if(vdisk.getDiskMode().startsWith("independent")) {
						VirtualDeviceConfigSpec deviceConfig = createRemoveDeviceConfigSpec(vdev);
						vDeviceSpecArray.add(deviceConfig);
					}
				}
			}

			if(vDeviceSpecArray.size() > 0) {
				vmSpec.setDeviceChange(vDeviceSpecArray.toArray(new VirtualDeviceConfigSpec[0]));
			}
			spec.setConfig(vmSpec);

			// A clone from the snapshot copies the snapshot state. A template is cloned as it is
			// and the copy is marked as a template.
			if(snapshot != null) {
				spec.setSnapshot(snapshot.getMOR());
			}else {
				spec.setTemplate(true);
			}

			// A cancel request is checked once more just before the long clone task starts;
			// waitingTask then watches for later ones.
			if(updater.isCancelled()) {
				throw new VsphereJobCancelledException();
			}
			logger.debug(LogUtil.getMessage(null, 
					LogMessages.START_CALL_VMWARE_CLONE));
			Task task = vm.cloneVM_Task(destinationVMFolder, destinationVMName, spec);
			// isClone is true, so the task's progress percentage is turned into processedBytes and
			// sent to the updater while the clone runs.
			waitingTask(task, updater, backResult, true);

			VirtualMachine destVm = 
					(VirtualMachine)VsphereProviderUtils.getManagedEntity(vClient, 
							(ManagedObjectReference)task.getTaskInfo().getResult());
			if(destVm == null) {
				throw new XSBException("Virtual machine " + vmSourceName + "could not be cloned.");
			}
			logger.info(LogUtil.getMessage(null, 
					LogMessages.VIRTUAL_MACHINE_CLONED, vmSourceName));

			VirtualMachineConfigInfo vmConf = destVm.getConfig();
			backResult.getDestination().setVmMor(destVm.getMOR().getVal());
			backResult.getDestination().setVmId(vmConf.getUuid());
			backResult.getDestination().setVmx(vmConf.getFiles().getVmPathName());
			backResult.getDestination().setVmxf(vsphereProviderVm.getVmxf(destVm));
			if(host == null) {
				host = VsphereProviderUtils.getObjEntity(vClient, destVm.getRuntime().getHost().getVal(), HostSystem.class);
			}
			backResult.getDestination().setHostName(host.getName());

			Map<Integer, vDiskInfo> destDisks = getVmDisksWithDeveiceKey(destVm);
			List<VsphereBackupDisk> disks = backResult.getDisks();
			for(VsphereBackupDisk disk : disks) {
				// Destination disks are looked up by the source device key, which ties each backup
				// disk to its cloned copy.
				vDiskInfo destDisk = destDisks.get(disk.getSourceDeviceKey());
				disk.setProcessedBytes(disk.getChangedBytes());
				disk.setDestinationPath(destDisk.getPath());
				disk.setDestinationUuid(destDisk.getUuid());
				disk.setStatus("complete");
			}
			updater.updateStatus(backResult);
			unregisterVm(destVm);
		} catch(Exception e) {
			logger.error(LogUtil.getMessage(null, 
					LogMessages.VIRTUAL_MACHINE_COULD, vmSourceName, e.getMessage()));
			deleteVmInstance(destinationVMFolder, destinationVMName);				
			throw e;
		} finally {
			// Duration is stored in milliseconds here, hence the *1000 in the rate. For example 10
			// GiB in 100000 ms gives 10 GiB*1000/100000, about 102 MiB per second.
			backResult.setTransferDuration(Calendar.getInstance().getTimeInMillis() - vadpCloneStartTime);
			if (backResult.getProcessedBytes() != 0) {
				String vmName= backResult.getSource().getVmName();
				int numOfDisk = 0;
				for(VsphereBackupDisk disk : backResult.getDisks()) {
					if(disk == null || disk.getProcessedBytes() == 0) {
						continue;
					}
					numOfDisk++;
				}
				LogUtil.jobLog(logger, LogMessages.CLONED_DISKS_VIRTUAL_MACHINE_SPEED_PER,
						ByteConversionUtil.byteToSize(backResult.getProcessedBytes(), 2),
						ByteConversionUtil.formatDuration(backResult.getTransferDuration()),
						numOfDisk, vmName,
						ByteConversionUtil.byteToSize(backResult.getProcessedBytes()*1000/backResult.getTransferDuration(), 2));
			}			
		}
	}
	
	/**
	 * Always appends a new option and never replaces one with the same key. For example an array
	 * of two options grows to three with key/value at index 2.
	 */
	public void setExtraConfig(VirtualMachineConfigSpec spec, String key, String value) {
		OptionValue[] extraConfig = spec.getExtraConfig();
		if (extraConfig == null) {
			extraConfig = new OptionValue[1];
			extraConfig[0] = new OptionValue();
			extraConfig[0].setKey(key);
			extraConfig[0].setValue(value);
		}else{
			extraConfig = Arrays.copyOf(extraConfig, extraConfig.length + 1);
			extraConfig[extraConfig.length - 1] = new OptionValue();
			extraConfig[extraConfig.length - 1].setKey(key);
			extraConfig[extraConfig.length - 1].setValue(value);
		}
		spec.setExtraConfig(extraConfig);
	}

	/**
	 * Takes the text between the first character and the first ']', so "[ds1] vm1/vm1.vmx" gives
	 * "ds1". The path must start with a bracketed datastore name.
	 */
	private String getDatastoreNameFromPath(String path) {
		int index = path.indexOf(']');
		return path.substring(1, index);
	}

	/**
	 * Brings the registered destination VM in line with the source snapshot when the source config
	 * version has changed. All changes go into one reconfigure task.
	 */
	private void reconfigDisks(VirtualMachine dstVm, 
			Map<String, String> datastores,
			VirtualMachineSnapshot snapshot, 
			List<VsphereBackupDisk> preDisks) throws Exception {
		Map<Integer, VirtualController> srcControllers = getSnapControllers(snapshot);
		Map<Integer, VirtualController> dstControllers = getVmControllers(dstVm);
		Map<String, vDiskInfo> srcDisks = getSnapDisks(snapshot, false, null);
		Map<String, vDiskInfo> dstDisks = getVmDisks(dstVm, false, null);

		boolean foundMappingInSrc = false;
		List<VirtualDeviceConfigSpec> vDeviceSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
		// Controllers present in the snapshot but missing from the destination, matched by device
		// key, are added first so that disks added later in the same change list can refer to
		// them.
		for (Map.Entry<Integer, VirtualController> entry : srcControllers.entrySet()) {
			if(dstControllers.get(entry.getKey()) == null) {
				VirtualDeviceConfigSpec deviceConfig = createAddDeviceConfigSpec(null, entry.getValue());
				vDeviceSpecArray.add(deviceConfig);
			}
		}

		// A destination disk is kept only when a previous backup disk pairs its uuid with a source
		// uuid that still exists in the snapshot. Every other destination disk is removed with
		// destroy, which also deletes its file.
		for (Map.Entry<String, vDiskInfo> entry : dstDisks.entrySet()) {
			vDiskInfo dstDisk = entry.getValue();
			foundMappingInSrc = false;
			for(VsphereBackupDisk preDisk : preDisks) {
				if((dstDisk.getUuid() != null) && dstDisk.getUuid().equalsIgnoreCase(preDisk.getDestinationUuid())
						&& srcDisks.get(preDisk.getSourceUuid()) != null) {
					foundMappingInSrc = true;
					break;
				}
			}
			if(!foundMappingInSrc) {
				VirtualDeviceConfigSpec deviceConfig = createRemoveDeviceConfigSpec(dstDisk.getvDisk());
				vDeviceSpecArray.add(deviceConfig);
			}
		}
		// Check if every source disk mapped to a destination disk and the destination disk matches (size, controller id, 
		//	unit number. If not found or mismatched, either create or reconfig the disk.		
		for (Map.Entry<String, vDiskInfo> entry : srcDisks.entrySet()) {
			vDiskInfo srcDisk = entry.getValue();
			vDiskInfo dstDisk = null;
			for(VsphereBackupDisk preDisk : preDisks) {
				if((srcDisk.getUuid() != null) && srcDisk.getUuid().equals(preDisk.getSourceUuid())) {
					dstDisk = dstDisks.get(preDisk.getDestinationUuid());
					break;
				}
			}
			if(dstDisk == null) {
				VirtualDeviceConfigSpec deviceConfig = createAddDeviceConfigSpec(datastores, srcDisk.getvDisk());							
				vDeviceSpecArray.add(deviceConfig);
			}else {
				if((dstDisk.getCapacity() != srcDisk.getCapacity())
						|| (dstDisk.getControllerKey() != srcDisk.getControllerKey())
						|| (dstDisk.getUnitNumber() != srcDisk.getUnitNumber())) {
					VirtualDisk vDisk = dstDisk.getvDisk();    				
					vDisk.setCapacityInBytes(srcDisk.getCapacity());
					vDisk.setControllerKey(srcDisk.getControllerKey());
					vDisk.setUnitNumber(srcDisk.getUnitNumber());
					VirtualDeviceConfigSpec deviceConfig = createEditDiskConfigSpec(vDisk);
					vDeviceSpecArray.add(deviceConfig);
				}
			}
		}

		if(vDeviceSpecArray.size() > 0) {
			VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();  
			vmConfigSpec.setDeviceChange(vDeviceSpecArray.toArray(new VirtualDeviceConfigSpec[0]));

			Task task = dstVm.reconfigVM_Task(vmConfigSpec);
			// No updater is passed, so this task reports no progress and cannot be cancelled from
			// the job.
			waitingTask(task, null, null, false);
		}
	}

	/**
	 * Maps each controller's device key to the controller, for the matching in reconfigDisks; the
	 * snapshot version below does the same for a snapshot's config.
	 */
	private Map<Integer, VirtualController> getVmControllers(VirtualMachine vm) {
		Map<Integer, VirtualController> arr_disks = new HashMap<Integer, VirtualController>();
		VirtualDevice vdevs[] = vm.getConfig().getHardware().getDevice();		
		for(VirtualDevice vdev : vdevs) {
			if(vdev instanceof VirtualController) {
				VirtualController vcon = (VirtualController)vdev;
				arr_disks.put(vcon.getKey(), vcon);
			}
		}
		return arr_disks;
	}

	private Map<Integer, VirtualController> getSnapControllers(VirtualMachineSnapshot snapshot) {
		Map<Integer, VirtualController> arr_disks = new HashMap<Integer, VirtualController>();		
		VirtualDevice vdevs[] = snapshot.getConfig().getHardware().getDevice();		
		for(VirtualDevice vdev : vdevs) {
			if(vdev instanceof VirtualController) {
				VirtualController vcon = (VirtualController)vdev;
				arr_disks.put(vcon.getKey(), vcon);
			}
		}
		return arr_disks;
	}	

	/**
	 * Incremental path. It reuses the previous destination VM by registering its vmx if needed,
	 * reconciles disks when the source config changed, and copies only changed blocks. Faults that
	 * suggest stale or unusable destination data switch it to a full copy at the end of the catch
	 * block.
	 */
	private void backupVmCbt(VirtualMachineSnapshot snapshot, String timestamp, VsphereClient vClient, VirtualMachine vm, VirtualMachine destVm,
			VsphereBackupVmResult previousBackup,
			VsphereClient destinationVClient, Datacenter destinationDatacenter,
			Folder destinationVMFolder, ResourcePool destinationResourcePool,
			HostSystem host, String destinationVMName, 
			Map<String, String> datastores,
			int options, int concurrent, int snapshotRetries, VsphereBackupVmUpdater updater, 
			VsphereBackupVmResult backResult, String proxySelection, List<Map<String, Object>> vadpProxies) throws Exception {

        // Destination identity is carried over from the previous backup at the start, because the
        // VM and its files stay the same on an incremental run.
        backResult.getDestination().setVmId(previousBackup.getDestination().getVmId());
		backResult.getDestination().setVmx(previousBackup.getDestination().getVmx());
		backResult.getDestination().setVmxf(previousBackup.getDestination().getVmxf());
		updater.updateStatus(backResult);

		VirtualMachineSnapshot destSnap = null;
		
		try {
			logger.info(LogUtil.getMessage(null, LogMessages.START_PERFORM_INCREMENTAL_BACKUP, 
					vm.getName()));
			if (destVm == null) {
				// A destination VM found in the folder by backupVm is used as it is. Otherwise the
				// previous vmx path is registered, and a registration failure later leads to a
				// full backup.
				destVm = registerVm(destinationVClient, destinationVMFolder, destinationVMName, destinationResourcePool, host, previousBackup.getDestination().getVmx());
			}
			backResult.getDestination().setVmMor(destVm.getMOR().getVal());
			updater.updateStatus(backResult);

			// A destination that already has a snapshot is treated as unclean data, which the
			// catch below turns into a full backup.
			if(destVm.getCurrentSnapShot() != null) {
				throw new VsphereBackupDataNotCleanException(
						"Snapshots of vm " + destVm.getName() + " are not cleaned.");
			}

			if(!backResult.getSource().getConfigVersion().equals(
					previousBackup.getSource().getConfigVersion())) {
				reconfigDisks(destVm, datastores, 
						snapshot, previousBackup.getDisks());
			}

			// The destination snapshot is taken without quiesce and with one attempt. If it fails,
			// the transfer goes ahead without it and nothing is reverted at the end.
			try {
				destSnap = takeSnapshot(destinationVClient, destVm, 0, 1, "SPPBackup-" + timestamp);
			} catch (Exception e) {
                logger.info(LogUtil.getMessage(null, LogMessages.CREATE_SNAPSHOT_DESTINATION_VM, e.getLocalizedMessage()));
			}

			// Changed blocks are copied against the previous disks' change ids. backupVmCbtImpl
			// reverts the destination to destSnap when the copy completes, and removing the
			// snapshot here follows that.
			backupVmCbtImpl(snapshot, timestamp, vClient, destinationVClient, previousBackup, updater, vm, destVm, destSnap, 
					options, concurrent, backResult, proxySelection, vadpProxies);

			if(destSnap != null) {
				removeSnapshot(destVm, destSnap, snapshotRetries);
			}
			unregisterVm(destVm);
		} catch(Exception e) {
			boolean doFullBackup = false;
			if(destSnap != null) {
				removeSnapshot(destVm, destSnap, snapshotRetries);
			}
			// Unregisters by folder and name, because destVm may be null when registration itself
			// failed.
			unregisterVm(destinationVMFolder, destinationVMName);
			if((e instanceof VsphereRegisterVmException)) {
				LogUtil.jobLogWarn(logger, 
						LogUtil.getMessage(null,
								LogMessages.FAILED_REGISTER_VIRTUAL_MACHINE_POSSIBLY_CAUSED_DRS_VMOTION_VIRTUAL_MACHINE_SWITCHING_FULL_ERROR,
								destinationVMName, e.getMessage()));
				doFullBackup = true;
			}

			// Leftover destination snapshots, a failed revert and disks without a uuid all switch
			// the run to a full copy.
			if((e instanceof VsphereBackupDataNotCleanException)
					|| (e instanceof VsphereMissingUuidException)) {
				LogUtil.jobLogWarn(logger, LogUtil.getMessage(null, 
						LogMessages.SWITCHING_FULL_ERROR, e.getMessage()));
				doFullBackup = true;
			}

			// Some CBT query faults are handled by switching to a full backup.
			if(e instanceof VsphereCBTQueryException && e.getCause() != null) {
				Throwable cause = e.getCause();
				if(cause instanceof RemoteException) {
					if(cause.getMessage() != null) {
						String[] messages = new String[]{
								"VI SDK invoke exception:com.vmware.vim25.InvalidArgument", 
								"VI SDK invoke exception:com.vmware.vim25.FileFault",
								"VI SDK invoke exception:com.vmware.vim25.InvalidRequest"};
						for(String message : messages) {
							if(cause.getMessage().startsWith(message)) {
								doFullBackup = true;
								break;
							}
						}
					}		
				}

				if(doFullBackup) {
					LogUtil.jobLogWarn(logger, LogUtil.getMessage(null, 
							LogMessages.FAILED_QUERY_CHANGED_DATA_BLOCKS_VIRTUAL_MACHINE_SWITCHING_FULL_ERROR,
							vm.getName(), e.getMessage()));	
				}else {
					logger.error(LogUtil.getMessage(null, LogMessages.FAILED_QUERY_CHANGED_DATA_ERROR, 
							e.getMessage()));
				}
			}

			if(!doFullBackup) {
				throw e;
			}else {
				logger.info(LogUtil.getMessage(null, LogMessages.INCREMENTAL_BACKUP_COULD_FULL, 
						vm.getName()));
				// Resets the result to a full-backup state: progress goes to zero, changedBytes to
				// totalBytes for now, and the destination VM identity is cleared, since a new VM
				// will be created.
				backResult.setFullBackup(true);
				backResult.setPercentage(0);
				backResult.setProcessedBytes(0);
				backResult.setChangedBytes(backResult.getTotalBytes());
				backResult.getDestination().setVmId(null);
				backResult.getDestination().setVmx(null);
				backResult.getDestination().setVmxf(null);
				if(host == null && destVm != null) {
					host = VsphereProviderUtils.getObjEntity(destinationVClient, destVm.getRuntime().getHost().getVal(), HostSystem.class);
				}
				if(host != null) {
					backResult.getDestination().setHostName(host.getName());
				}

				// sameServer here compares only the vSphere ids. A full copy then uses copyVm when
				// CBT works and either the ids or the hostnames differ; otherwise it clones.
				boolean sameServer = vClient.getVsphereId().equals(destinationVClient.getVsphereId());

				boolean cbtUsable = true;
				for(VsphereBackupDisk disk : backResult.getDisks()) {
					disk.setStatus("pending");
					disk.setProcessedBytes(0);
					long changedBytes;
					try {
						changedBytes = getDiskUsedSize(vm, snapshot, disk.getSourceDeviceKey(), 
								disk.getTotalBytes());
					} catch (VsphereCBTQueryException e1) {
						if(sameServer) {
							logger.info(LogUtil.getMessage(null, 
									LogMessages.QUERY_CHANGED_AREAS_DISK, disk.getSourceDeviceKey()));
							changedBytes = disk.getTotalBytes();
							if(cbtUsable) {
								logger.info(LogUtil.getMessage(null, 
										LogMessages.FULL_BACKUP));
								cbtUsable = false;
							}
						}else {
							throw e1;
						}
					}
					disk.setChangedBytes(changedBytes);
					disk.setDestinationPath(null);
					disk.setDestinationUuid(null);
				}
				backResult.setChangedBytes(getVmAllocatedSize(vm));

				updater.updateStatus(backResult);

				// The previous destination disk folders are deleted before the new full copy, just
				// as backupVm does on its full path.
				deleteVmData(destinationVClient, destinationDatacenter, previousBackup.getDisks());

				if (cbtUsable && (!sameServer || !vClient.getHostname().equalsIgnoreCase(destinationVClient.getHostname())))	{
					copyVm(snapshot, timestamp, vClient, vm, destinationVClient, destinationDatacenter, destinationVMFolder, 
							destinationResourcePool, host, destinationVMName, proxySelection, vadpProxies, 
							datastores, options, concurrent, snapshotRetries, updater, backResult);
				}else {
					cloneVm(snapshot, vClient, vm, destinationDatacenter, destinationVMFolder, 
							destinationResourcePool, host, destinationVMName,
							datastores, updater, backResult);
				}
			}
		}
	}

	/**
	 * Builds the task description for the disk-copy process: unique queue names, retry settings,
	 * encrypted credentials and thumbprints for both vCenters, and one entry per source snapshot
	 * disk with the change id to diff from and the destination disk to write.
	 */
	private VMDKBackupSpec getVMDKBackupSpec(VirtualMachineSnapshot snapshot,
			String timestamp, VsphereClient vClient,
			VsphereClient destinationVClient,
			VsphereBackupVmResult previousBackup, VirtualMachine vm,
			VirtualMachine destVm, VirtualMachineSnapshot destSnapshot, int concurrent) throws Exception {
		logger.info(LogUtil.getMessage(null, LogMessages.CREATE_VMDK_BACKUP));
		VMDKBackupSpec vmSpec = new VMDKBackupSpec();
		vmSpec.setTimestamp(timestamp);

		// Set rabbitmq
		Date cTime = Calendar.getInstance().getTime();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
		String now = dateFormat.format(cTime);
		// Queue names are "vmdkbackup-" + a timestamp down to the millisecond + "-" + the sequence
		// value, for example "vmdkbackup-<time>-7". The ".up" queue carries messages from the
		// process and ".down" carries commands to it.
		String rabbitChannel = "vmdkbackup-" +
				now + "-" + String.valueOf(sequenceNumber.incrementAndGet());
		vmSpec.setRabbitmqUp(rabbitChannel + ".up");
		vmSpec.setRabbitmqDown(rabbitChannel + ".down");

		// Set concurrent number
		vmSpec.setConcurrent(concurrent);

		// Set retries info
		try {
			vmSpec.setRetryInterval(Integer.parseInt(vmbackupRetryInterval)); 
			vmSpec.setRetryTimes(Integer.parseInt(vmbackupRetryTimes));
		}catch(NumberFormatException e) {
			vmSpec.setRetryInterval(0);
			vmSpec.setRetryTimes(0);
		}
		// Set source info
		VMDKBackupSpec.VM source = new VMDKBackupSpec.VM();		
		source.setServer(isResolveVcenterHost ? VsphereProviderUtils.getServerForBackup(vClient.getHostname()) : vClient.getHostname());
		// The thumbprint is read from the live web-service connection of each VM, so the process
		// can check that it reaches the same servers.
		source.setServerThumbPrint(
				((WSClient)(vm.getServerConnection().getVimService().getWsc()))
				.getServerThumbprint());
		source.setUsername(vClient.getUsername());
		String encyptedPassword = AESSimple.encrypt(encKey, 
				vClient.getPassword());
		source.setPassword(encyptedPassword);
		source.setVmMoId(vm.getMOR().getVal());
		source.setVmName(vm.getName());
		source.setSnapshotId(snapshot.getMOR().getVal());

		vmSpec.setSource(source);

		// Set destination info
		VMDKBackupSpec.VM destination = new VMDKBackupSpec.VM();
		destination.setServer(destinationVClient.getHostname());
		destination.setServerThumbPrint(
				((WSClient)(destVm.getServerConnection().getVimService().getWsc()))
				.getServerThumbprint());
		destination.setUsername(destinationVClient.getUsername());
		encyptedPassword = AESSimple.encrypt(encKey, 
				destinationVClient.getPassword());
		destination.setPassword(encyptedPassword);
		destination.setVmMoId(destVm.getMOR().getVal());
		destination.setVmName(destVm.getName());
		// Without a destination snapshot the snapshot id is null, and the destination disks are
		// then read from the VM's current config.
		destination.setSnapshotId(destSnapshot == null ? null : destSnapshot.getMOR().getVal());
		vmSpec.setDestination(destination);

		// Set previous backup info
		Map<String, VsphereBackupDisk> preDisks = new HashMap<String, VsphereBackupDisk>();
		// Previous disks are keyed by source uuid, so each source disk finds the destination it
		// was copied to last time.
		if((previousBackup != null) 
				&& (previousBackup.getDisks() != null)) {
			List<VsphereBackupDisk> preDiskList = previousBackup.getDisks();
			for(VsphereBackupDisk preDisk : preDiskList) {
				preDisks.put(preDisk.getSourceUuid(), preDisk);
			}
		}

		// set source disk info
		Map<String, vDiskInfo> srcDisks = getSnapDisks(snapshot, false, null);

		Map<String, vDiskInfo> dstDisks = null;
		if(destSnapshot == null) {
			dstDisks = getVmDisks(destVm, false, null);
		}else {
			dstDisks = getSnapDisks(destSnapshot, false, null);
		}
		
		Map<Integer, vDiskInfo> dstDisksByKey = new HashMap<Integer, vDiskInfo>();
		for(Map.Entry<String, vDiskInfo> entry : dstDisks.entrySet()) {
			dstDisksByKey.put(entry.getValue().getKey(), entry.getValue());
		}

		List<VMDKBackupSpec.Disk> disks = new ArrayList<VMDKBackupSpec.Disk>();
		for (Map.Entry<String, vDiskInfo> entry : srcDisks.entrySet()) {
			vDiskInfo vdisk = entry.getValue();

			int deviceKey = vdisk.getKey();

			VMDKBackupSpec.Disk disk = null;
			VsphereBackupDisk preDisk = preDisks.get(vdisk.getUuid());
			// A disk is copied in full from change id "*" when there is no previous backup, no
			// previous disk for its uuid, or its previous destination uuid no longer exists. Its
			// destination is then the disk with the same device key. Otherwise the copy diffs from
			// the previous change id into the previous destination path.
			if(previousBackup == null || (preDisk == null) 
					|| (dstDisks.get(preDisk.getDestinationUuid()) == null)) {	
				LogUtil.jobLog(logger, LogUtil.getMessage(null, 
						LogMessages.MAPPING_DISK_DESTINATION_FULL_BACKUP_DISK, vdisk.getPath()));
				disk = getDiskBackupInfo(vm, snapshot, vdisk, deviceKey, emptyChangeId);		
				vDiskInfo info = dstDisksByKey.get(deviceKey);
				disk.setDestinationPath(info.getPath());
				disk.setDestinationUuid(info.getUuid());
			}else {
				disk = getDiskBackupInfo(vm, snapshot, vdisk, deviceKey, preDisk.getChangeId());
				disk.setDestinationPath(preDisk.getDestinationPath());
				disk.setDestinationUuid(preDisk.getDestinationUuid());
			}
			disks.add(disk);
		}

		vmSpec.setDisks(disks);
		return vmSpec;
	}

	/**
	 * Writes the spec as JSON to /tmp/<up queue name>.json and starts the disk-copy program on it,
	 * adding --verbose in debug mode. --autodelete is always passed. The call does not wait for
	 * the process; its progress arrives on the up queue.
	 */
	private void launchLocalVMDKBackup(VMDKBackupSpec spec, int options) throws Exception{
		// Convert VMDKBackupSpec to json
		String jsonPath = "/tmp/" + spec.getRabbitmqUp() + ".json";
		Writer file = null;
		try {
			file = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(jsonPath), utf8));
			mapper.writeValue(file, spec);
		} catch (IOException e) {
			throw new XSBException("Count not create task json file.", e);
		} finally {
			if(file != null) {
				try {
					file.close();
				}catch(IOException ie) {
				}
				file = null;
			}
		}

		String[] cmd = null;
		if((options & VsphereProvider.BackupVMOptions.BACKUP_VM_DEBUG.getFlag()) != 0) {
			cmd = new String[4];
			cmd[0] = "/opt/ECX/bin/vmdkbackup";
			cmd[1] = "--verbose";
			cmd[2] = "--autodelete";			
			cmd[3] = jsonPath;
		}else {
			cmd = new String[3];
			cmd[0] = "/opt/ECX/bin/vmdkbackup";
			cmd[1] = "--autodelete";			
			cmd[2] = jsonPath;
		}
		// This array becomes the whole environment of the child process, so the library paths and
		// RabbitMQ settings here are all it gets. It is always told SSL is off, which matches the
		// plain port used by the local fallback connection.
		String[] envp = new String[] {
				"LD_LIBRARY_PATH=/opt/ECX/vmware-vix-disklib/lib64", 
				"VDDK_HOME=/opt/ECX/vmware-vix-disklib",
				"VDDK_CONFIG_FILE=/opt/ECX/etc/vddk.conf",
				"ECX_VMDKBACKUP_LOG_FOLDER=" + vmdkbackupLogFolder,
				"ECX_RABBITMQ_SERVER=" + rabbitmqServer,
				"ECX_RABBITMQ_USESSL=false",
				"ECX_RABBITMQ_PORT=" + rabbitmqPort,
				"ECX_RABBITMQ_SSLPORT=" + rabbitmqSslPort,
				"ECX_RABBITMQ_USER=" + rabbitmqUser,
				"ECX_RABBITMQ_PASSWORD=" + rabbitmqPassword
		};

		logger.info(LogUtil.getMessage(null, LogMessages.RUN_LOCAL, Arrays.toString(cmd)));
		LogUtil.jobLog(logger, LogUtil.getMessage(null,
				LogMessages.RUN_LOCAL_VMDKBACKUP_VIRTUAL_MACHINE_REMOTE_VMDKBACKUP_SERVICE_COULD, 
				spec.getSource().getVmName()));
		try {
			Runtime.getRuntime().exec(cmd, envp);
		}catch(Exception e) {
			// If the process cannot start, the JSON file is deleted so no task file is left
			// behind, and the original exception is rethrown.
			Path path = Paths.get(jsonPath);
			try {
				Files.deleteIfExists(path);
			}catch(Exception ie) {
			}
			throw e;
		}
	}

	/**
	 * Runs one disk transfer and returns only when the process reports "complete". It tries the
	 * remote service first and falls back to a local process. It watches status messages until the
	 * process finishes, fails, stalls or goes silent, and always closes the RabbitMQ resources at
	 * the end.
	 */
	private void backupVmCbtImpl(VirtualMachineSnapshot snapshot,
			String timestamp, VsphereClient vClient, VsphereClient destinationVClient,
			VsphereBackupVmResult previousBackup, VsphereBackupVmUpdater updater, VirtualMachine vm, VirtualMachine destVm,
			VirtualMachineSnapshot destSnapshot, 
			int options, int concurrent, 
			VsphereBackupVmResult backResult,
			String proxySelection, List<Map<String, Object>> vadpProxies) throws Exception {
		VMDKBackupSpec spec = getVMDKBackupSpec(snapshot, timestamp, vClient, destinationVClient, previousBackup, 
				vm, destVm, destSnapshot, concurrent);
		spec.setVsphereId(vClient.getVsphereId());

		// Progress is reset because backupVmCbt may fall back to a full copy and run this method
		// again on the same result.
		backResult.setPercentage(0);
		backResult.setProcessedBytes(0);
		backResult.setTransferDuration(0);

		JSONObject candidate = null;

		Map<String, VsphereBackupDisk> resultDisks = new HashMap<String, VsphereBackupDisk>();
		// All result disks go back to pending with zero processed bytes. They are indexed by
		// source uuid so spec disks and status messages can update them.
		for(VsphereBackupDisk resultDisk : backResult.getDisks()) {
			resultDisk.setProcessedBytes(0);
			resultDisk.setStatus("pending");

			resultDisks.put(resultDisk.getSourceUuid(), resultDisk);
		}
		long totalChangedBytes = 0;
		// Destination path, uuid and changedBytes are copied from the spec into the matching
		// result disk, and the job total is the sum over spec disks.
		for(VMDKBackupSpec.Disk disk : spec.getDisks()) {
			VsphereBackupDisk resultDisk = resultDisks.get(disk.getSourceUuid());
			resultDisk.setDestinationPath(disk.getDestinationPath());
			resultDisk.setDestinationUuid(disk.getDestinationUuid());
			resultDisk.setChangedBytes(disk.getChangedBytes());
			totalChangedBytes += disk.getChangedBytes();
		}
		backResult.setChangedBytes(totalChangedBytes);
		updater.updateStatus(backResult);

		// Create rabbitmq connection
		logger.debug(LogUtil.getMessage(null, LogMessages.CREATE_RABBITMQ));
		Connection connection = null;
		Channel channelUp = null;
		Channel channelDown = null;
		QueueingConsumer consumer = null;
		
		Map<String, String> sites = vsphereSiteRestClient.getSites(vClient.getSessionId());
		String siteName = vClient.getSiteName();
		if(siteName == null) {
			String siteId = vsphereVsphereRestClient.getVsphereSiteIdById(vClient.getSessionId(), vClient.getVsphereId());
			if(siteId != null && sites != null) {
				siteName = sites.get(siteId);
			}
		}
		long vadpStartTime = Calendar.getInstance().getTimeInMillis();
		try {
			try {
				// The first connection honours the SSL setting and port choice. Automatic recovery
				// with a 10 s interval lets a dropped connection come back during a long transfer.
				ConnectionFactory factory = new ConnectionFactory();
				factory.setHost(rabbitmqServer);
				if(rabbitmqUseSsl) {
					factory.useSslProtocol(SSLContext.getDefault());
					factory.setPort(rabbitmqSslPort);
				}else {
					factory.setPort(rabbitmqPort);
				}
				factory.setUsername(rabbitmqUser);
				factory.setPassword(rabbitmqPassword);
				factory.setAutomaticRecoveryEnabled(true);
				factory.setNetworkRecoveryInterval(10 * 1000);

				logger.info(LogUtil.getMessage(null, LogMessages.RABBITMQ_SERVER, rabbitmqServer, rabbitmqPort));
				logger.info(LogUtil.getMessage(null, LogMessages.REMOTE, rabbitmqUseSsl));		

				connection = factory.newConnection();
				channelUp = connection.createChannel();
				channelDown = connection.createChannel();

				// Both queues are declared non-durable, non-exclusive and auto-delete, so the
				// broker drops them once their last consumer is gone.
				channelUp.queueDeclare(spec.getRabbitmqUp(), false, false, true, null);
				channelDown.queueDeclare(spec.getRabbitmqDown(), false, false, true, null);
			}catch(Exception rabbitmqException) {
				closeRabbitMQ(connection, channelUp, channelDown);
				throw rabbitmqException;
			}

			consumer = new QueueingConsumer(channelUp);
			try {
				// Auto-acknowledge is on, so each status message counts as handled as soon as it
				// is delivered.
				channelUp.basicConsume(spec.getRabbitmqUp(), true, consumer);
			}catch(IOException consumerException){
				closeRabbitMQ(connection, channelUp, channelDown);
				throw consumerException;
			}
			// Asks the remote service to run the spec. Any failure in this block, including a
			// missing service, leads to the local fallback below.
			vsphereProviderMicroService.startTask(candidate, spec, vClient.getSessionId(), null, null);
		} catch(Exception e) {
			if(e instanceof VsphereVMDKBackupServiceNotFoundException) {
				logger.info(e.getMessage());	
			}else{
				LogUtil.jobLogWarn(logger, LogUtil.getMessage(null, LogMessages.VADP_BACKUP_VIRTUAL_MACHINE_MICRO_SERVICE, 
						spec.getSource().getVmName(), e.toString()));
				logger.info(LogUtil.getMessage(null, LogMessages.VADP_BACKUP_MICRO_SERVICE), e);				
			}

			try {
				if(connection != null) {
					if(connection.isOpen()) {
						closeRabbitMQ(connection, channelUp, channelDown);
					}
				}
				// Fall back to the local rabbitmq service and launch a local process
				ConnectionFactory factory = new ConnectionFactory();
				factory.setHost(rabbitmqServer);
				factory.setPort(rabbitmqPort);
				factory.setUsername(rabbitmqUser);
				factory.setPassword(rabbitmqPassword);
				factory.setAutomaticRecoveryEnabled(true);
				factory.setNetworkRecoveryInterval(PresetRetryInterval.DEFAULT.getMilliseconds());

				logger.info(LogUtil.getMessage(null, LogMessages.FALSE_LOCAL_VADP));
				connection = factory.newConnection();
				channelUp = connection.createChannel();
				channelDown = connection.createChannel();

				channelUp.queueDeclare(spec.getRabbitmqUp(), false, false, true, null);
				channelDown.queueDeclare(spec.getRabbitmqDown(), false, false, true, null);
			}catch(Exception rabbitmqException) {
				closeRabbitMQ(connection, channelUp, channelDown);				
				throw rabbitmqException;
			}

			consumer = new QueueingConsumer(channelUp);
			try {
				channelUp.basicConsume(spec.getRabbitmqUp(), true, consumer);
			}catch(IOException consumerException){
				closeRabbitMQ(connection, channelUp, channelDown);
				throw consumerException;
			}
			try {
				launchLocalVMDKBackup(spec, options);
			}catch(IOException ex) {
				closeRabbitMQ(connection, channelUp, channelDown);
				throw new VsphereVMDKBackupLaunchException(ex);
			}
		}

		boolean nullDiskLogged = false;
		// timeOfLastStatus tracks silence and timeOfLastBackupPercentageChange tracks stalls.
		// processedBytesOfLastBackup starts at Long.MIN_VALUE so the first status message always
		// counts as progress.
		long timeOfLastStatus = Calendar.getInstance().getTimeInMillis();
		boolean isGetStatusCommandSent = false;
		boolean isStopCommandSent = false;
		long timeOfLastBackupPercentageChange = Calendar.getInstance().getTimeInMillis();
		long processedBytesOfLastBackup = Long.MIN_VALUE;
		
		JSONObject jcmd;
		try {
			while(true) {
				// Polls every 2000 ms. A null delivery is treated as nothing received in that
				// window, which lets the silence and cancel checks below run.
				QueueingConsumer.Delivery delivery = consumer.nextDelivery(2000);
				if (delivery != null) {
					timeOfLastStatus = Calendar.getInstance().getTimeInMillis();
					isGetStatusCommandSent = false;
					
					String statusData = new String(delivery.getBody(), utf8);
					
					JsonNode logJson = mapper.readTree(statusData);
					// Messages with a "log" field are copied into the job log and carry no status,
					// so they skip the status handling but still reset the silence timer.
					if(!logJson.path("log").isMissingNode()) {
						LogUtil.jobLog(logger, logJson.path("log").textValue());
						continue;
					}

					VMDKBackupResult status = mapper.readValue(statusData, VMDKBackupResult.class);
					backResult.setPercentage(status.getPercentage());
					backResult.setProcessedBytes(status.getProcessedBytes());
					// Example with a 1200 s timeout: processedBytes stuck at 5 GiB since t=0 means
					// a status at t=1201 s makes it send stop and throw
					// VsphereVMDKBackupExitAbnormallyException.
					if(processedBytesOfLastBackup < backResult.getProcessedBytes()) {
						processedBytesOfLastBackup = backResult.getProcessedBytes();
						timeOfLastBackupPercentageChange = Calendar.getInstance().getTimeInMillis();
					}else if(Calendar.getInstance().getTimeInMillis() - timeOfLastBackupPercentageChange > vmbackupTransferTimeout * 1000) {
						logger.info(LogUtil.getMessage(null,
								LogMessages.VMDKBACKUP_PROCESS_DATA_TRANSFER_RESPONSED_LAST, vmbackupStatusIntervalSec * 2));
						
						jcmd = new JSONObject();
						jcmd.put("command", "stop");
						channelDown.basicPublish("", spec.getRabbitmqDown(), null, jcmd.toString().getBytes());
						
						if(candidate != null) {
							String vmId = vsphereProviderMicroService.getVmId(spec.getVsphereId(), spec.getSource().getVmMoId());
							vsphereProviderMicroService.stopTask(candidate, spec.getJobSessionId(), vmId);
						}
						throw new VsphereVMDKBackupExitAbnormallyException();
					}

					// Per-disk progress and transport modes are copied by source uuid. The first
					// result disk missing from a message is logged with the raw message and the
					// current result, and only once per run.
					if(status.getDisks() != null) {
						Map<String, VsphereBackupDisk> rDiskMap = new HashMap<String, VsphereBackupDisk>();
						for(VsphereBackupDisk rDisk : status.getDisks()) {
							rDiskMap.put(rDisk.getSourceUuid(), rDisk);
						}
						for(VsphereBackupDisk disk : backResult.getDisks()) {
							VsphereBackupDisk rDisk = rDiskMap.get(disk.getSourceUuid());
							if(rDisk != null) {
								disk.setProcessedBytes(rDisk.getProcessedBytes());
								disk.setStatus(rDisk.getStatus());								
								disk.setSrcTransportMode(rDisk.getSrcTransportMode());
								disk.setDstTransportMode(rDisk.getDstTransportMode());
							}else {
								if(!nullDiskLogged) {
									nullDiskLogged = true;
									logger.warn(LogUtil.getMessage(null, 
											LogMessages.RABBITMQ, new String(delivery.getBody(), utf8)));
									logger.warn(
											LogUtil.getMessage(null, 
													LogMessages.SHOULD_NOT_BE_HERE_EXCEPTION, 
													mapper.writeValueAsString(backResult)));
								}
							}
						}
					}
					updater.updateStatus(backResult);								
					if(status.getStatus() == null 
							|| status.getStatus().equals("running")){
						// continue
					}else if (status.getStatus().equals("complete")) {
						// On completion the destination is reverted to its snapshot before
						// returning, and the finally block below still logs throughput and closes
						// the queues.
						if(destSnapshot != null) {
							revertToSnapshot(destSnapshot);
						}
						return;
					}else if (status.getStatus().equals("cancelled")) {
						throw new VsphereJobCancelledException();  
					}else if (status.getStatus().equals("terminated")) {
						throw new VsphereJobTerminatedException();  
					}else {
						if(status.getError() != null && status.getError().getCode() != null && status.getError().getDesc() != null) {
							throw new VsphereVMDKBackupException(status.getError().getCode(), status.getError().getDesc());								
						}else{
							throw new XSBException("An unknown error happened in vmdkbackup backup process.");
						}
					}
				}else if(Calendar.getInstance().getTimeInMillis() - timeOfLastStatus > vmbackupStatusIntervalSec * 1000) {
					jcmd = new JSONObject();
					if(isGetStatusCommandSent) {
						logger.info(LogUtil.getMessage(null,
								LogMessages.VMDKBACKUP_PROCESS_STATUS_RESPONSED_LAST, vmbackupStatusIntervalSec * 2));
											
						jcmd.put("command", "stop");
						channelDown.basicPublish("", spec.getRabbitmqDown(), null, jcmd.toString().getBytes());
						if(candidate != null) {
							String vmId = vsphereProviderMicroService.getVmId(spec.getVsphereId(), spec.getSource().getVmMoId());
							vsphereProviderMicroService.stopTaskWithWait(candidate, spec.getJobSessionId(), vmId, vmbackupStatusIntervalSec);
						}
						throw new VsphereVMDKBackupExitAbnormallyException();
					}else {
						jcmd.put("command", "getStatus");
						channelDown.basicPublish("", spec.getRabbitmqDown(), null, jcmd.toString().getBytes());
						timeOfLastStatus = Calendar.getInstance().getTimeInMillis();
						isGetStatusCommandSent = true;
					}
				}

				// A cancel request sends stop only once. The loop then keeps waiting until the
				// process reports "cancelled", which raises VsphereJobCancelledException.
				if(updater.isCancelled() && !isStopCommandSent) {
					logger.info(LogUtil.getMessage(null, LogMessages.JOB_CANCELLED_STOP_VMDKBACKUP));
					jcmd = new JSONObject();
					jcmd.put("command", "stop");
					channelDown.basicPublish("", spec.getRabbitmqDown(), null, jcmd.toString().getBytes());
					isStopCommandSent = true;
				}

			}
		}finally {
			// Duration is stored here in whole seconds, unlike cloneVm, and the rate divides by at
			// least 1 s. For example 6 GiB over 0 s is reported as 6 GiB per second.
			long vadpTimeInSec = (Calendar.getInstance().getTimeInMillis() - vadpStartTime) / 1000;
			backResult.setTransferDuration(vadpTimeInSec);
			if (backResult.getProcessedBytes() != 0) {
				String vmName= backResult.getSource().getVmName();
				int numOfDisk = 0;
				for(VsphereBackupDisk disk : backResult.getDisks()) {
					if(disk == null || disk.getProcessedBytes() == 0) {
						continue;
					}
					numOfDisk++;
					String transportModeMsg = "";
					String srcTransportMode = disk.getSrcTransportMode();
					if(srcTransportMode != null && !srcTransportMode.isEmpty()) {
						String dstTransportMode = disk.getDstTransportMode();
						transportModeMsg = "Transport modes (source, dest): " + srcTransportMode + ", " + dstTransportMode;
					}
					LogUtil.jobLog(logger, LogUtil.getMessage(null, 
							LogMessages.TRANSFERRED_BYTES_DISK_VIRTUAL_MACHINE,
							disk.getProcessedBytes(), disk.getSourcePath(), vmName, transportModeMsg));				
				}
				LogUtil.jobLog(logger, LogUtil.getMessage(null, 
						LogMessages.TRANSFERRED_BYTES_SECONDS_DISKS_VIRTUAL_MACHINE_SPEED_BYTES_PER,
						backResult.getProcessedBytes(), vadpTimeInSec,
						numOfDisk, vmName,
						backResult.getProcessedBytes()/Math.max(vadpTimeInSec, 1L)));
			}
			closeRabbitMQ(connection, channelUp, channelDown);
		}
	}

	/**
	 * Full copy through the disk-copy process, used across servers or when VADP full mode is asked
	 * for. It creates an empty destination VM from the snapshot config and fills it through
	 * backupVmCbtImpl with no previous backup, so every disk is copied from change id "*".
	 */
	private void copyVm(VirtualMachineSnapshot snapshot, String timestamp, VsphereClient vClient, VirtualMachine vm,
			VsphereClient destinationVClient,
			Datacenter destinationDatacenter,
			Folder destinationVMFolder, ResourcePool destinationResourcePool,
			HostSystem host, String destinationVMName, String proxySelection, List<Map<String, Object>> vadpProxies, 
			Map<String, String> datastores,
			int options, int concurrent, int snapshotRetries, VsphereBackupVmUpdater updater, 
			VsphereBackupVmResult backResult) throws Exception {

		String vmSourceName = vm.getName();
		logger.info(LogUtil.getMessage(null, LogMessages.START_COPY_VM, vmSourceName, vClient.getHostname(), destinationVClient.getHostname()));
		boolean hasVirtualMachineType = false;
		// The destination folder must accept virtual machines among its child types, otherwise
		// createVM_Task could not place the new VM and the copy is refused before anything is
		// created.
		String[] childTypes = destinationVMFolder.getChildType();
		if(childTypes != null) {
			for(String childType : childTypes) {
				if(childType.contains("VirtualMachine")) {
					hasVirtualMachineType = true;
					break;
				}
			}
		}
		if(!hasVirtualMachineType) {
			logger.error(LogUtil.getMessage(null, LogMessages.VIRTUAL_MACHINE_COULD_CHILDTYPE_PROPERTY_DESTINAITON_FOLDER, vmSourceName, destinationVMFolder.getName()));
			throw new VsphereFolderWithoutCorrectChildTypeException();
		}
		VirtualMachine destVm = null;
		VirtualMachineSnapshot destSnap = null;
		try {
			logger.debug(LogUtil.getMessage(null, LogMessages.CREATE_VM_CONFIG_SPEC_SOURCE_CONFIG));
			VirtualMachineConfigSpec spec = createVmConfSpec(snapshot.getConfig(), datastores);
			spec.setName(destinationVMName);
		
			logger.info(LogUtil.getMessage(null, LogMessages.CREATE_NEW_VM_DESTINATION_VSPHERE_SERVER));
			// The VM is created on the given host when one was chosen, otherwise on one picked by
			// vSphere. Its new disks sit empty on the mapped datastores until the transfer fills
			// them.
			Task task = destinationVMFolder.createVM_Task(spec, destinationResourcePool, host);
			waitingTask(task, updater, backResult, false);
			ManagedObjectReference mor = (ManagedObjectReference)task.getTaskInfo().getResult();
			destVm = (VirtualMachine)VsphereProviderUtils.getManagedEntity(destinationVClient, mor);
			VirtualMachineConfigInfo vmConf = destVm.getConfig();
			backResult.getDestination().setVmMor(destVm.getMOR().getVal());
			backResult.getDestination().setVmId(vmConf.getUuid());
			backResult.getDestination().setVmx(vmConf.getFiles().getVmPathName());
			backResult.getDestination().setVmxf(vsphereProviderVm.getVmxf(destVm));
			if(host == null) {
				host = VsphereProviderUtils.getObjEntity(destinationVClient, destVm.getRuntime().getHost().getVal(), HostSystem.class);
			}
			backResult.getDestination().setHostName(host.getName());
			updater.updateStatus(backResult);
			logger.info(LogUtil.getMessage(null, LogMessages.CREATED_VM, mor.getVal()));

			try {
				// A failed destination snapshot is logged as a warning and the copy goes on
				// without it.
				destSnap = takeSnapshot(destinationVClient, destVm, 0, snapshotRetries, "SPPBackup-"+ timestamp);
			} catch (Exception e) {
                logger.warn(LogUtil.getMessage(null, LogMessages.CREATE_SNAPSHOT_DEST_VM, e.getLocalizedMessage()));
			}

			backupVmCbtImpl(snapshot, timestamp, vClient, destinationVClient, null, updater, vm, 
					destVm, destSnap, options,
					concurrent, backResult, proxySelection, vadpProxies);

			if(destSnap != null) {
				removeSnapshot(destVm, destSnap, snapshotRetries);
			}
			unregisterVm(destVm);
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, 
					LogMessages.VIRTUAL_MACHINE_COULD, vmSourceName, e.getMessage()));
			if(destSnap != null) {
				removeSnapshot(destVm, destSnap, snapshotRetries);
			}
			// On failure the half-built destination VM is destroyed by name, along with its files,
			// and the exception is rethrown.
			deleteVmInstance(destinationVMFolder, destinationVMName);
			throw e;
		}
	}

	/**
	 * Turns a device from the source config into an "add" entry for a new or reconfigured VM. It
	 * changes the device object in place: its datastore links, parent chain and media backings are
	 * cleared so that nothing points back at source files.
	 */
	private VirtualDeviceConfigSpec createAddDeviceConfigSpec(Map<String, String> datastores, VirtualDevice dev) {
        VirtualDeviceConfigSpec devSpec = new VirtualDeviceConfigSpec();
        devSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
        VirtualDeviceBackingInfo vbkinfo = dev.getBacking();
        
        // A controller is added without its list of attached devices; the devices are added as
        // separate entries.
        if(dev instanceof VirtualController) {
            ((VirtualController)dev).setDevice(null);
        }else if(dev instanceof VirtualCdrom) {
        	// CD-ROM and floppy drives get a remote backing with an empty device name, which
        	// detaches them from any source media or image file.
        	VirtualCdromRemotePassthroughBackingInfo cdBk = new VirtualCdromRemotePassthroughBackingInfo();
        	cdBk.setDeviceName("");
        	dev.setBacking(cdBk);
        }else if(dev instanceof VirtualFloppy) {
        	VirtualFloppyRemoteDeviceBackingInfo flpBk = new VirtualFloppyRemoteDeviceBackingInfo();
        	flpBk.setDeviceName("");
        	dev.setBacking(flpBk);
        }else {
            if(vbkinfo instanceof VirtualDeviceFileBackingInfo) {
                VirtualDeviceFileBackingInfo vfbkinfo = (VirtualDeviceFileBackingInfo)vbkinfo;
                vfbkinfo.setDatastore(null);
                if(dev instanceof VirtualDisk) {
                	if (datastores == null || datastores.size() <= 0) {
                		throw new XSBException("Destination datastore parameter not passed to backupVm function.");
                	}
                	String fileName = vfbkinfo.getFileName();
                	String dsName = getDatastoreNameFromPath(fileName);
                	String destDsName = datastores.get(dsName);
                	if(destDsName == null) {
    					throw new XSBException("Destination datastore for source datastore "
    										+ dsName + " does not exist.");
                	}
                	// The file name becomes only "[destDs]", and the create file operation asks
                	// vSphere to make a new disk file in that datastore. For example "[ds1]
                	// vm1/vm1-000001.vmdk" with ds1 mapped to ds2 becomes "[ds2]".
                	vfbkinfo.setFileName('[' + destDsName + ']');
                	vfbkinfo.setDatastore(null);
                    // Parents are cleared so the new disk is a standalone file rather than a delta
                    // on the source chain. A raw device mapping is replaced by a flat disk with
                    // the same mode.
                    if(vfbkinfo instanceof VirtualDiskFlatVer1BackingInfo) {
                        ((VirtualDiskFlatVer1BackingInfo)vfbkinfo).setParent(null);
                    }else if(vfbkinfo instanceof VirtualDiskFlatVer2BackingInfo) {
                        ((VirtualDiskFlatVer2BackingInfo)vfbkinfo).setParent(null);
                    }else if(vfbkinfo instanceof VirtualDiskSeSparseBackingInfo) {
                        ((VirtualDiskSeSparseBackingInfo)vfbkinfo).setParent(null);
                    }else if(vfbkinfo instanceof VirtualDiskSparseVer1BackingInfo) {
                        ((VirtualDiskSparseVer1BackingInfo)vfbkinfo).setParent(null);
                    }else if(vfbkinfo instanceof VirtualDiskSparseVer2BackingInfo) {
                        ((VirtualDiskSparseVer2BackingInfo)vfbkinfo).setParent(null);
                    }else if(vfbkinfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
                    	VirtualDiskFlatVer2BackingInfo newVbk = new VirtualDiskFlatVer2BackingInfo();
                    	newVbk.setDiskMode(((VirtualDiskRawDiskMappingVer1BackingInfo) vfbkinfo).getDiskMode());
                    	newVbk.setFileName(vfbkinfo.getFileName());                    	
                    	dev.setBacking(newVbk);
                    }
                    devSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);
                }
            }
        }
        devSpec.setDevice(dev);
        return devSpec;
	}

	/**
	 * Returns null for a null disk. Otherwise it is an edit entry that carries the changed device
	 * object.
	 */
	private VirtualDeviceConfigSpec createEditDiskConfigSpec(VirtualDisk disk) {
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		if(disk != null) {
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.edit);
			diskSpec.setDevice(disk);
			return diskSpec;
		}else{
			return null;
		}    
	}

	/**
	 * Returns null for a null device. The destroy file operation deletes the device's backing file
	 * along with the device.
	 */
	private VirtualDeviceConfigSpec createRemoveDeviceConfigSpec(VirtualDevice device) {
		VirtualDeviceConfigSpec deviceSpec = new VirtualDeviceConfigSpec();
		if(device != null) {
			deviceSpec.setOperation(VirtualDeviceConfigSpecOperation.remove);
			deviceSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.destroy);
			deviceSpec.setDevice(device);
			return deviceSpec;
		}else {
			return null;
		}
	}

	/**
	 * Copies the snapshot's VM settings into a config spec for creating the destination. The home
	 * is moved to the mapped datastore, change tracking is turned off, the first encryption.bundle
	 * option is left out, and every non-default device except independent disks becomes an add
	 * entry.
	 */
	private VirtualMachineConfigSpec createVmConfSpec(VirtualMachineConfigInfo config, Map<String, String> datastores) {
		VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
		spec.setChangeVersion(config.getChangeVersion());
		spec.setName(config.getName());
		spec.setVersion(config.getVersion());
		spec.setUuid(config.getUuid());
		spec.setInstanceUuid(config.getInstanceUuid());
		spec.setNpivNodeWorldWideName(config.getNpivNodeWorldWideName());
		spec.setNpivPortWorldWideName(config.getNpivPortWorldWideName());
		spec.setNpivDesiredNodeWwns(config.getNpivDesiredNodeWwns());
		spec.setNpivDesiredPortWwns(config.getNpivDesiredPortWwns());
		spec.setNpivTemporaryDisabled(config.getNpivTemporaryDisabled());
		spec.setNpivOnNonRdmDisks(config.getNpivOnNonRdmDisks());

		spec.setLocationId(config.getLocationId());
		spec.setGuestId(config.getGuestId());
		spec.setAlternateGuestName(config.getAlternateGuestName());
		spec.setAnnotation(config.getAnnotation());
		spec.setFiles(config.getFiles());
		spec.setTools(config.getTools());
		spec.setFlags(config.getFlags());
		spec.setConsolePreferences(config.getConsolePreferences());
		spec.setMemoryHotAddEnabled(config.getMemoryHotAddEnabled());
		spec.setCpuHotAddEnabled(config.getCpuHotAddEnabled());
		spec.setCpuHotRemoveEnabled(config.getCpuHotRemoveEnabled());

		spec.setCpuAllocation(config.getCpuAllocation());
		spec.setMemoryAllocation(config.getMemoryAllocation());
		spec.setLatencySensitivity(config.getLatencySensitivity());
		spec.setCpuAffinity(config.getCpuAffinity());
		spec.setMemoryAffinity(config.getMemoryAffinity());
		spec.setNetworkShaper(config.getNetworkShaper());
		OptionValue[] extraConfig = config.getExtraConfig();
		List<OptionValue> opts = new ArrayList<OptionValue>();
		boolean keyFound = false;
		for(OptionValue opt : extraConfig) {
			// Only the first encryption.bundle option is skipped; any later one with the same key
			// is copied.
			if(!keyFound && opt.key.equals("encryption.bundle")) {
				keyFound = true;
			} else {
				opts.add(opt);
			}
		}
		spec.setExtraConfig(opts.toArray(new OptionValue[0]));
		spec.setSwapPlacement(config.getSwapPlacement());
		spec.setBootOptions(config.getBootOptions());
		// The vApp config is converted field by field through Jackson into the spec type vSphere
		// expects for creation.
		VmConfigSpec configSpec = mapper.convertValue(config.getVAppConfig(), VmConfigSpec.class);
		spec.setVAppConfig(configSpec);
		spec.setFtInfo(config.getFtInfo());
		spec.setVAssertsEnabled(config.getVAssertsEnabled());
		spec.setFirmware(config.getFirmware());
		spec.setMaxMksConnections(config.getMaxMksConnections());
		spec.setGuestAutoLockEnabled(config.getGuestAutoLockEnabled());
		spec.setManagedBy(config.getManagedBy());
		spec.setMemoryReservationLockedToMax(config.getMemoryReservationLockedToMax());
		spec.setNestedHVEnabled(config.getNestedHVEnabled());
		spec.setVPMCEnabled(config.getVPMCEnabled());
		spec.setScheduledHardwareUpgradeInfo(config.getScheduledHardwareUpgradeInfo());
		VirtualHardware hardware = config.getHardware();
		
		setCpuFetureMask(config, spec);
		
		spec.setChangeTrackingEnabled(Boolean.FALSE);
		spec.setMemoryMB(Integer.valueOf(hardware.getMemoryMB()).longValue());
		spec.setNumCoresPerSocket(hardware.getNumCoresPerSocket());
		spec.setNumCPUs(hardware.getNumCPU());
		spec.setVirtualICH7MPresent(hardware.getVirtualICH7MPresent());
		spec.setVirtualSMCPresent(hardware.getVirtualSMCPresent());

		// A node world wide name is only applied when the WWN operation is "set", so it is
		// requested whenever the source has one.
		if(spec.getNpivNodeWorldWideName() != null) {
			spec.setNpivWorldWideNameOp("set");
		}

		spec.setPowerOpInfo(config.getDefaultPowerOps());

		String vmPathName = config.getFiles().getVmPathName();
		String dsName = getDatastoreNameFromPath(vmPathName);
		String destDsName = datastores.get(dsName);
		if(destDsName == null) {
			throw new XSBException("Destination datastore for source datastore "
						+ dsName + " does not exist.");
		}

		VirtualMachineFileInfo vmfi = spec.getFiles();
		// The home becomes only "[destDs]" and the log, suspend and snapshot folders are cleared,
		// so vSphere places them with the new VM's files.
		vmfi.setVmPathName('['+ destDsName + ']');
		vmfi.setLogDirectory(null);
		vmfi.setSuspendDirectory(null);
		vmfi.setSnapshotDirectory(null);

		VirtualDevice[] devs = hardware.getDevice().clone();
		List<VirtualDeviceConfigSpec> devSpecs = new ArrayList<VirtualDeviceConfigSpec>();
		for(VirtualDevice dev : devs) {
			// Default devices are skipped because vSphere creates them with every new VM, and
			// adding them again would duplicate them.
			if(!isDefaultDevice(dev)) {
				if(dev instanceof VirtualDisk) {
					vDiskInfo vdisk = new vDiskInfo((VirtualDisk)dev);
					if(vdisk.getDiskMode().startsWith("independent")) {
						continue;
					}
				}else if(dev instanceof VirtualEthernetCard) {					
					                   
                   VirtualDeviceBackingInfo backing = dev.getBacking();
                   // The distributed-switch port key and connection cookie belong to the source
                   // VM's port, so they are cleared and the new VM can get its own port on the
                   // same switch.
                   if(backing instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
                       DistributedVirtualSwitchPortConnection port = ((VirtualEthernetCardDistributedVirtualPortBackingInfo)backing).getPort();
                       port.setConnectionCookie(null);
                       port.setPortKey(null);					   
                   }					
				}
				VirtualDeviceConfigSpec devSpec = createAddDeviceConfigSpec(datastores, dev);
				devSpecs.add(devSpec);
			}
		}
		spec.setDeviceChange(devSpecs.toArray(new VirtualDeviceConfigSpec[0]));
		setExtraConfig(spec, EXTRA_CONFIG_VM_MODE, EXTRA_CONFIG_VM_MODE_BACKUP);
		return spec;
	}

	/**
	 * Every saved CPU feature mask entry is re-added with an add operation. A config without masks
	 * leaves the spec unchanged.
	 */
	private void setCpuFetureMask(VirtualMachineConfigInfo config, VirtualMachineConfigSpec spec) {
		if(config.getCpuFeatureMask() == null) {
			return;
		}
		HostCpuIdInfo[] hostCpuIdInfos = config.getCpuFeatureMask().clone();
		VirtualMachineCpuIdInfoSpec[] cpuIdSpecs = new VirtualMachineCpuIdInfoSpec[hostCpuIdInfos.length];
		for(int ii=0;ii<hostCpuIdInfos.length;ii++) {
			VirtualMachineCpuIdInfoSpec cpuIdSpec = new VirtualMachineCpuIdInfoSpec();
			cpuIdSpec.setInfo(hostCpuIdInfos[ii]);
			cpuIdSpec.setOperation(ArrayUpdateOperation.add);
			cpuIdSpecs[ii] = cpuIdSpec;
		}
		spec.setCpuFeatureMask(cpuIdSpecs);
	}

	/**
	 * Covers the controllers and input devices that vSphere creates with each new VM on its own,
	 * which createVmConfSpec must not add a second time.
	 */
	private boolean isDefaultDevice(VirtualDevice dev) {
		if (dev instanceof VirtualIDEController
				|| dev instanceof VirtualPS2Controller
				|| dev instanceof VirtualPCIController
				|| dev instanceof VirtualSIOController
				|| dev instanceof VirtualKeyboard
				|| dev instanceof VirtualMachineVMCIDevice
				|| dev instanceof VirtualPointingDevice) {
			return true;
		}
		return false;
	}

	/**
	 * Registers the previous destination vmx as a normal VM, not a template, in the folder and
	 * pool, and waits for the task. Any failure becomes VsphereRegisterVmException, which
	 * backupVmCbt treats as a reason to make a full backup.
	 */
	private VirtualMachine registerVm(VsphereClient destinationVClient, Folder destinationVMFolder, 
			String destinationVMName, ResourcePool pool, HostSystem host, String vmxPath) throws VsphereRegisterVmException {
		try {
			logger.info(LogUtil.getMessage(null, LogMessages.START_REGISTER_VIRTUAL_MACHINE, vmxPath));
			Task task = destinationVMFolder.registerVM_Task(vmxPath, destinationVMName, false, pool, host);
			task.waitForTask();
			TaskInfo taskInfo = task.getTaskInfo();
			if(taskInfo.getState() != TaskInfoState.success) {
				throw new VsphereRegisterVmException(taskInfo.getError().getLocalizedMessage(), taskInfo.getError().getFault());
			}else {
				ManagedObjectReference mor = (ManagedObjectReference) taskInfo.getResult();
				return (VirtualMachine) VsphereProviderUtils.getManagedEntity(destinationVClient, mor);
			}
		} catch (VsphereRegisterVmException e) {
			throw e;
		} catch (Exception e) {
			throw new VsphereRegisterVmException(e.getMessage(), e);
		}
	}

	/**
	 * True when the pool itself is a vApp, or when any ancestor reached while walking up through
	 * resource pools is a vApp. The walk stops at the first ancestor that is not a resource pool,
	 * such as a compute resource.
	 */
	private boolean isOrUnderVApp(ResourcePool pool) {
		ResourcePoolSummary summ = pool.getSummary();
		if(summ instanceof VirtualAppSummary) {
			return true;
		}else {
			ManagedEntity curMe = pool;
			do {
				curMe = curMe.getParent();
				if(curMe instanceof VirtualApp) {
					return true;
				}
			}while(curMe instanceof ResourcePool);

			return false;
		}
	}

	/**
	 * Looks the VM up by name in the folder and removes it from the inventory, keeping its files.
	 * Failures are only logged so cleanup never hides the original error.
	 */
	private void unregisterVm(Folder destinationVMFolder, String destinationVMName) {
		try {
			VirtualMachine vm = findVmInstance(destinationVMFolder, destinationVMName);
			if(vm != null) {
				logger.info(LogUtil.getMessage(null, 
						LogMessages.START_UNREGISTER_VIRTUAL_MACHINE, destinationVMName));
				vm.unregisterVM();
			}
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, 
					LogMessages.FAILED_UNREGISTER_VIRTUAL_MACHINE, destinationVMName, e.getMessage()));
		}
	}

	/**
	 * Removes the VM from the inventory and keeps its files for the next incremental run. Failures
	 * are logged and ignored.
	 */
	private void unregisterVm(VirtualMachine vm) {
		try {
			logger.info(LogUtil.getMessage(null, 
					LogMessages.START_UNREGISTER_VIRTUAL_MACHINE, vm.getName()));
			vm.unregisterVM();
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, 
					LogMessages.FAILED_UNREGISTER_VIRTUAL_MACHINE, vm.getName(), e.getMessage()));
		}
	}

	/**
	 * Keys the snapshot's non-independent disks by uuid. A disk with no uuid cannot be matched
	 * across runs, so it throws VsphereMissingUuidException, which backupVmCbt turns into a full
	 * backup.
	 */
	private Map<String, vDiskInfo> getSnapDisks(VirtualMachineSnapshot snapshot, boolean logIndependentDisk, String vmName) {
		Map<String, vDiskInfo> arr_disks = new HashMap<String, vDiskInfo>();		
		VirtualDevice vdevs[] = snapshot.getConfig().getHardware().getDevice();		
		for(VirtualDevice vdev : vdevs) {
			if(vdev instanceof VirtualDisk) {
				vDiskInfo vdisk = new vDiskInfo((VirtualDisk)vdev);
				if(vdisk.getDiskMode().startsWith("independent")) {
					if(logIndependentDisk) {
						LogUtil.jobLogWarn(logger, LogUtil.getMessage(null, 
								LogMessages.VM_VIRTUAL_DISK_INDEPENDENT_SKIPPED, vmName, vdisk.getKey()));
					}
					continue;
				}

				if(vdisk.getUuid() == null || vdisk.getUuid().isEmpty()) {
					String message = LogUtil.getMessage(null, LogMessages.UUID_DISK, vdisk.getPath());
					LogUtil.jobLogWarn(logger, message);
					throw new VsphereMissingUuidException(message);
				}
				arr_disks.put(vdisk.getUuid(), vdisk);
			}
		}
		return arr_disks;
	}

	/**
	 * Same filtering as getVmDisks, but keyed by device key, so cloneVm can find each cloned disk
	 * through the source device key.
	 */
	private Map<Integer, vDiskInfo> getVmDisksWithDeveiceKey(VirtualMachine vm) {
		Map<Integer, vDiskInfo> arr_disks = new HashMap<Integer, vDiskInfo>();		
		VirtualDevice vdevs[] = vm.getConfig().getHardware().getDevice();		
		for(VirtualDevice vdev : vdevs) {
			if(vdev instanceof VirtualDisk) {
				vDiskInfo vdisk = new vDiskInfo((VirtualDisk)vdev);
				if(vdisk.getDiskMode().startsWith("independent")) {
					continue;
				}
				if(vdisk.getUuid() == null || vdisk.getUuid().isEmpty()) {
					String message = LogUtil.getMessage(null, LogMessages.UUID_DISK, vdisk.getPath());
					LogUtil.jobLogWarn(logger, message);
					throw new VsphereMissingUuidException(message);
				}
				arr_disks.put(vdisk.getKey(), vdisk);
			}
		}
		return arr_disks;
	}

	/**
	 * Reads disks from the VM's current config rather than a snapshot; used for templates, for
	 * destinations without a snapshot and by reconfigDisks.
	 */
	private Map<String, vDiskInfo> getVmDisks(VirtualMachine vm, boolean logIndependentDisk, String vmName) {
		Map<String, vDiskInfo> arr_disks = new HashMap<String, vDiskInfo>();		
		VirtualDevice vdevs[] = vm.getConfig().getHardware().getDevice();
		for(VirtualDevice vdev : vdevs) {
			if(vdev instanceof VirtualDisk) {
				vDiskInfo vdisk = new vDiskInfo((VirtualDisk)vdev);
				if(vdisk.getDiskMode().startsWith("independent")) {
					if(logIndependentDisk) {
						LogUtil.jobLogWarn(logger, 
								LogUtil.getMessage(null, LogMessages.VM_VIRTUAL_DISK_INDEPENDENT_SKIPPED, vmName, vdisk.getKey()));
					}
					continue;
				}

				if(vdisk.getUuid() == null || vdisk.getUuid().isEmpty()) {
					String message = LogUtil.getMessage(null, LogMessages.UUID_DISK, vdisk.getPath());
					LogUtil.jobLogWarn(logger, message);
					throw new VsphereMissingUuidException(message);
				}
				arr_disks.put(vdisk.getUuid(), vdisk);
			}
		}
		return arr_disks;
	}

	/**
	 * Tries up to snapshotRetries times, without memory and with quiesce only when the option flag
	 * is set. Each new snapshot is followed by up to snapshotRetries consolidation attempts whose
	 * failures are ignored. If snapshotRetries is 0 or less, no attempt is made and an
	 * XSBException with a null message is thrown.
	 */
	private VirtualMachineSnapshot takeSnapshot(VsphereClient vClient, VirtualMachine vm, int options,
			int snapshotRetries, String snapshotName) throws Exception {

		String lastError = null;
		logger.info(LogUtil.getMessage(null, LogMessages.START_CREATE_SNAPSHOT, snapshotName));
		for(int i = 0; i < snapshotRetries; i++) {
			try { 
				if(i > 0) {
					LogUtil.jobLog(logger,
							LogUtil.getMessage(null, LogMessages.RETRY_CREATE_SNAPSHOT, snapshotName));
				}
				// Take snapshot.
				boolean quiesce = (options & VsphereProvider.BackupVMOptions.BACKUP_VM_QUIESCE.getFlag()) != 0;
				Task task = vm.createSnapshot_Task(snapshotName, "Created by SPP", false, quiesce);
				waitingTask(task, null, null, false);
				ManagedObjectReference mor = 
						(ManagedObjectReference)task.getTaskInfo().getResult();
				VirtualMachineSnapshot snapshot = (VirtualMachineSnapshot)VsphereProviderUtils.getManagedObject(vClient, mor);

				for(int j = 0; j < snapshotRetries; j++) {
					try {
						task = vm.consolidateVMDisks_Task();
						waitingTask(task, null, null, false);
						break;
					}catch(Exception e) {
					}
				}
				logger.info(LogUtil.getMessage(null, LogMessages.SNAPSHOT_CREATED, snapshotName));
				return snapshot;
			}catch(Exception e) {
				lastError = "Snapshot of " + vm.getName() + " could not be created. Error: " + e.getMessage();
				logger.warn(lastError);
			}
		}
		logger.error(lastError);
		throw new XSBException(lastError);
	}

	// Close rabbitmq
	private void closeRabbitMQ(Connection connection, Channel channelUp, Channel channelDown) {
		if(channelUp != null) {
			try {
				channelUp.close();
			}catch(Exception e) {
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ, e.getMessage()));
			}
		}
		if(channelDown != null) {
			try {
				channelDown.close();
			}catch(Exception e) {
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ, e.getMessage()));
			}
		}
		if(connection != null) {
			try {
				connection.close();
			}catch(Exception e) {
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ, e.getMessage()));
			}
		}
	}

	/**
	 * Removes only this snapshot, not its children, and then consolidates disks. After
	 * snapshotRetries failed attempts it returns quietly with only warnings, so the caller goes on
	 * as if it had been removed.
	 */
	private void removeSnapshot(VirtualMachine vm, VirtualMachineSnapshot snapshot, int snapshotRetries) {
		for(int ii = 0; ii < snapshotRetries; ii++) {
			try {
				logger.info(LogUtil.getMessage(null, LogMessages.START_REMOVE));
				if(ii > 0)
					LogUtil.jobLog(logger,
							LogUtil.getMessage(null, LogMessages.RETRY_REMOVE));
				Task task = snapshot.removeSnapshot_Task(false);
				waitingTask(task, null, null, false);

				for(int jj = 0; jj < snapshotRetries; jj++) {
					try {
						task = vm.consolidateVMDisks_Task();
						waitingTask(task, null, null, false);
						break;
					}catch(Exception e) {
						logger.info("({})Consoidate disk failed. {}", jj, e.toString());
					}
				}
				logger.info(LogUtil.getMessage(null, LogMessages.SNAPSHOT));
				return;
			}catch(Exception e) {
				logger.warn(LogUtil.getMessage(null, LogMessages.FAILED_REMOVE_SNAPSHOT, vm.getName(), e.getMessage()));
			}
		}
	}

	/**
	 * Reverts with no host given and power-on suppressed. A failure means the destination may hold
	 * partly written data, so it is reported as VsphereBackupDataNotCleanException.
	 */
	private void revertToSnapshot(VirtualMachineSnapshot snapshot) throws Exception {
		logger.info(LogUtil.getMessage(null, LogMessages.REVERTING_DEST_VM));
		try {
			Task task = snapshot.revertToSnapshot_Task(null, Boolean.valueOf(true));
			waitingTask(task, null, null, false);
		}catch(Exception e) {
			logger.warn(LogUtil.getMessage(null, LogMessages.REVERT_SNAPSHOT));
			throw new VsphereBackupDataNotCleanException(e.getMessage(), e);
		}
	}

	private long getDiskUsedSize(VirtualMachine vm, VirtualMachineSnapshot snapshot, int deviceKey,
			long capacity) {
		try {
			// Queries from change id "*", so the result counts all allocated bytes. For example
			// [0, 1048576, 4194304, 2097152] sums to 3145728. A FileFault from the query reports
			// the full capacity instead; any other query failure is rethrown.
			List<Long> changedAreas = vsphereProviderVm.queryChangedDiskAreas(vm, snapshot, deviceKey, 
					capacity, emptyChangeId);
			long changedBytes = 0;
			// Areas come in pairs; only the second value of each pair is summed.
			for(Iterator<Long> iter = changedAreas.iterator();iter.hasNext();) {
				iter.next();
				changedBytes += iter.next();			
			}
			return changedBytes;
		}catch(VsphereCBTQueryException e) {
			Throwable cause = e.getCause();
			if(cause.getMessage() != null) {
				if(cause.getMessage().contains("com.vmware.vim25.FileFault")) {
					return capacity;
				}
			}		
			throw e;
		}
	}

	/**
	 * changeId is the disk's current change id, which becomes the baseline for the next run.
	 * prevChangeId is what the copy diffs from, with "*" meaning a full copy. changedBytes starts
	 * at 0 and is filled in by status messages.
	 */
	private VMDKBackupSpec.Disk getDiskBackupInfo(VirtualMachine vm,
			VirtualMachineSnapshot snapshot, vDiskInfo vdisk, int deviceKey, String changeId) {
		VMDKBackupSpec.Disk disk = new VMDKBackupSpec.Disk();
		disk.setLabel(vdisk.getLabel());
		disk.setSourceDeviceKey(deviceKey);
		disk.setChangeId(vdisk.getChangeId());
		disk.setSourceUuid(vdisk.getUuid());
		disk.setSourcePath(vdisk.getRootPath());
		disk.setSnapshotPath(vdisk.getPath());
		Long capacity = vdisk.getCapacity();
		disk.setTotalBytes(capacity);
		disk.setPrevChangeId(changeId);
		disk.setChangedBytes(0);
		return disk;
	}

	/**
	 * Polls the task until it succeeds or fails. Each poll reads the state up to three times, and
	 * the last read error is rethrown if none succeed. Clone progress is passed to the updater,
	 * and a cancel request cancels the task once; the method still waits for the task to end and
	 * then throws VsphereJobCancelledException either way.
	 */
	private void waitingTask(Task task, VsphereBackupVmUpdater updater,
			VsphereBackupVmResult backupResult, boolean isClone) throws Exception {
		int maxTries = 3;
		boolean cancelled = false;
		while(true) {
			int tries = 0;
			TaskInfo taskInfo = null;
			TaskInfoState tState = null;
			Exception getInfoException = null;
            while (tState == null && (++tries) <= maxTries) {
				try {
					taskInfo = task.getTaskInfo();
					tState = taskInfo.getState();
				}catch(Exception e) {
					getInfoException = e;
				}
			}	
            if(tState == null) {
            	if(getInfoException == null) {
            		throw new XSBException("Could not get VMware running task status.");
            	}else {
            		throw getInfoException;
            	}
            }
            
			if(tState.equals(TaskInfoState.success)) {
				if(cancelled) {
					throw new VsphereJobCancelledException();
				}
				return;
			}else if(tState.equals(TaskInfoState.error)) {
				if(cancelled) {
					throw new VsphereJobCancelledException();
				}
                throw convertFault(taskInfo.getError());
			}
			
			if(updater != null) {
				if(isClone && (backupResult != null)) {
					Integer progress = taskInfo.getProgress();
					if(progress != null && progress.intValue() != backupResult.getPercentage()) {
						backupResult.setPercentage(progress.intValue());
						backupResult.setProcessedBytes(backupResult.getChangedBytes()*progress.intValue()/100);
						updater.updateStatus(backupResult);
					}
				}
				if((!cancelled) && updater.isCancelled()) {
					try {
						task.cancelTask();
					} catch (Exception e) {
						logger.error(LogUtil.getMessage(null, 
								LogMessages.ERROR_HAPPENED_CANCELLING_VMWARE, e.getMessage()));
					}
					cancelled = true;
				}
			}

			// Sleeps 500 ms while the task is running and 1000 ms while it is queued. An interrupt
			// is swallowed and does not end the wait.
			try {
				if(tState.equals(TaskInfoState.running)) {
					Thread.sleep(500L);
				}else {
					Thread.sleep(1000L);
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * XSBExceptions pass through unchanged, vSphere method faults are mapped to specific
	 * exceptions by the handler, and anything else is wrapped using its localized message, or its
	 * plain message when that is null.
	 */
	private XSBException convertException(Exception e) {
		if(e instanceof XSBException) {
			return (XSBException) e;
		}else if(e instanceof MethodFault) {
			return VsphereProviderExceptionHandler.createSpecificException(e);
		}else {
			return new XSBException( e.getLocalizedMessage() == null ? 
					e.getMessage() : e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A task error carries a localized message and the underlying fault, and both go to the
	 * handler to pick a specific exception.
	 */
	private XSBException convertFault(LocalizedMethodFault fault) {
	    return VsphereProviderExceptionHandler.createSpecificException(fault.getLocalizedMessage(), fault.getFault());
	}

	/**
	 * Logs class, message, localized message and full stack trace at info level, used only for
	 * failed (not cancelled or terminated) backups.
	 */
	private void logExceptionDetails(Exception exception) {
		logger.info(LogUtil.getMessage(null, LogMessages.LOG_EXCEPTION_CLASS_MSG,
				exception.getClass().getName()));
		logger.info(LogUtil.getMessage(null, LogMessages.LOG_EXCEPTION_MESSAGE, exception.getMessage()));
		logger.info(LogUtil.getMessage(null, LogMessages.LOCALIZED, exception.getLocalizedMessage()));
		Writer stack = new StringWriter();
		exception.printStackTrace(new PrintWriter(stack));
		logger.info(stack.toString());
	}


	/**
	 * Set datastore infos information for back up result.
	 * @param backResult    
	 * @param datastores map. key: source datastore name; value: destination datastore name.
	 * @param sourceDatacenter
	 * @param destinationDatacenter
	 */
	private void setDatastoreInfos(VsphereBackupVmResult backResult,
			Map<String, String> datastores, 
			Datacenter sourceDatacenter,
			Datacenter destinationDatacenter) {
		// Indexes both datacenters' datastores by name, then resolves each map entry on both
		// sides. A name missing from either datacenter aborts the backup, and the list follows the
		// iteration order of the datastores map.
		Map<String, DatastoreAttr> sourceInfo = new TreeMap<String, DatastoreAttr>();
		Map<String, DatastoreAttr> destinationInfo = new TreeMap<String, DatastoreAttr>();
		List<DatastoreEntry> list = new ArrayList<DatastoreEntry>(datastores.size());

		getDatastoreInfos(sourceDatacenter.getDatastores(), sourceInfo);
		getDatastoreInfos(destinationDatacenter.getDatastores(), destinationInfo);

		for(Map.Entry<String, String> entry : datastores.entrySet()) {
			DatastoreAttr source = sourceInfo.get(entry.getKey());
			if(source == null) {
				throw new XSBException("Source datastore " + entry.getKey() + " does not exist.");
			}
			
			DatastoreAttr destination = destinationInfo.get(entry.getValue());
			if(destination == null) {
				throw new XSBException("Destination datastore " + entry.getValue() + " does not exist.");
			}
			
			DatastoreEntry one = new DatastoreEntry();
			one.setSource(source);
			one.setDestination(destination);

			list.add(one);
		}
		backResult.setDatastores(list);
	}

	/**
	 * Collect the name and uuid of each datastore, taking the uuid from the ds url.
	 * @param datastores datastores to read
	 * @param infos map filled with the datastore attributes, keyed by datastore name.
	 *          The uuid is null if the url is not a vmfs volume url.
	 */
	private void getDatastoreInfos(Datastore[] datastores, Map<String, DatastoreAttr> infos) {
		if(datastores == null || (datastores.length == 0)) {
			return;
		}

		final String prefix = "ds:///vmfs/volumes/";
		for(Datastore ds : datastores) {
			DatastoreInfo info = ds.getInfo();
			String url = info.getUrl();

			String uuid = null;
			if(url != null 
					&& (url.length() > prefix.length()+1) 
					&& url.startsWith(prefix)) {
				uuid = url.substring(prefix.length());
				if(uuid.charAt(uuid.length()-1) == '/') {
					uuid = uuid.substring(0, uuid.length()-1);
				}
			}

			DatastoreAttr attr = new DatastoreAttr();
			attr.setName(info.getName());
			attr.setUuid(uuid);
			infos.put(attr.getName(), attr);
		}
		return;
	}

	/**
	 * Destroys the VM with this name in the folder, including its files, and logs any failure
	 * instead of throwing.
	 */
	private void deleteVmInstance(Folder destinationVMFolder, String destinationVMName) {
		try {
			VirtualMachine vm = findVmInstance(destinationVMFolder, destinationVMName);
			if(vm != null) {
				logger.info(LogUtil.getMessage(null, 
						LogMessages.START_DELETE_DESTINATION_VIRTUAL_MACHINE, destinationVMName));
				vm.destroy_Task().waitForTask();
			}
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, 
					LogMessages.FAILED_DELETE_DESTINATION_VIRTUAL_MACHINE, destinationVMName, e.getMessage()));
		}
	}

	/**
	 * Searches only the folder's direct children and returns the first VM whose name matches
	 * exactly. It returns null when the folder has no children or no match.
	 */
	private VirtualMachine findVmInstance(Folder folder, String vmName) throws Exception {
		ManagedEntity[] children = folder.getChildEntity();
		if(children == null)
			return null;

		for(ManagedEntity child : children) {
			if(child instanceof VirtualMachine) {
				VirtualMachine vm = (VirtualMachine)child;
				if(vm.getName().equals(vmName)) {
					return vm;
				}
			}
		}

		return null;
	}
	/**
	 * Deletes each distinct folder that held a previous destination disk. For example "[ds2]
	 * vm1/vm1.vmdk" gives "[ds2] vm1", and two disks in that folder cause one delete. Paths
	 * without '/' are skipped, and delete failures are logged and ignored.
	 */
	private void deleteVmData(VsphereClient destinationVClient, Datacenter destinationDatacenter, List<VsphereBackupDisk> disks) {
		if(disks == null) {
			return;
		}

		Set<String> folders = new TreeSet<String>();
		for(VsphereBackupDisk disk : disks) {
			if(disk.getDestinationPath() == null) {
				continue;
			}
			int index = disk.getDestinationPath().indexOf('/');
			if(index == -1) {
				continue;
			}
			folders.add(disk.getDestinationPath().substring(0, index));
		}

		for(String folder : folders) {
			logger.info(LogUtil.getMessage(null, 
					LogMessages.DELETE_DATASTORE_FOLDER, folder));
			try {
				VsphereProviderUtils.deleteDatastorePath(destinationVClient, destinationDatacenter, folder);
			}catch(Exception e) {
				logger.info(LogUtil.getMessage(null, 
						LogMessages.DELETE_DATASTORE_FOLDER, folder, e.getMessage()));
			}
		}
	}
}
