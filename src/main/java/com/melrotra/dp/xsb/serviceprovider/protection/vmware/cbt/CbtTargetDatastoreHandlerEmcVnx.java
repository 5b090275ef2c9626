/*
 * Supplies, for each source datastore of a VM, a VMFS datastore backed by an EMC VNX LUN to
 * receive changed-block (VADP) copies. setTargetAndMappingInfo must run first: it loads the
 * policy, job helper and known source-to-target mappings. getTargetDatastore then either remounts
 * a LUN that is already recorded in those mappings, or creates one. To create one it checks
 * quotas, opens a storage connection, picks a pool, creates and if needed grows the LUN, maps it
 * to the ESX host, rescans and formats it as VMFS. Per-call state lives in instance fields filled
 * step by step, so the order of the private calls matters. Subclasses supply the initiators, the
 * initiator-to-host map and the storage provider.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.exception.EMCVNXConnectionException;
import com.melrotra.dp.xsb.emcvnxprovider.exception.EMCVNXLunResizeException;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClientParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHost;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXPool;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.emcvnxprovider.type.LunParameters;
import com.melrotra.dp.xsb.emcvnxprovider.type.ObjectReferenceWithId;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.EMCMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.EMCVNXVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.vmware.vim25.ScsiLun;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Subclasses decide how the ESX host's initiators are found and matched to storage hosts;
 * everything else, including the connection lifecycle, is handled here.
 */
public abstract class CbtTargetDatastoreHandlerEmcVnx implements CbtTargetDatastoreHandler
{
  @Autowired private EMCMisc emcMisc;
  @Autowired protected VsphereClient vsphereHelperClient;
  @Autowired protected EMCVNXProvider emcProvider;
  @Autowired private EMCVNXVolumeHelperFactory emcVolumeHelperFactory;
  @Autowired private VmwareNetappProtectionProviderUtils utils;

  /**
   * Set on every getTargetDatastore call and used by all later vSphere calls in that call.
   */
  protected VsphereProvCtx vSpehereContext;
  /**
   * Open only inside the create or reuse paths; each path destroys it and nulls it in its finally
   * block.
   */
  protected EMCVNXClient dstClient;
  /**
   * Managed object reference of the ESX host running the source VM; rescans, LUN listing and
   * datastore creation all target this host.
   */
  protected String hostMor;
  private Map<String, Object> destinationTarget;
  private List<Object> destinationResource;
  private List<VadpBackupInfo.DatastoreDestination> cbtDatastores;
  /**
   * Keyed by source datastore primary key, built once in init from cbtDatastores; a later entry
   * with the same key overwrites an earlier one.
   */
  private Map<String, VadpBackupInfo.DatastoreDestination> cbtDatastoreMappings = new HashMap<String, VadpBackupInfo.DatastoreDestination>();
  private TaskContext taskContext;
  private String subPolicyName;
  private String subPolicyId;
  private ProtectionJobHelper jobHelper;

  private SourceVmInfo.DatastoreInfo sourceDatastore;
  private SourceVmInfo sourceVm;
  private EMCVNXProviderNode dstNode;
  private EMCVNXPool dstSGPool;
  private EMCVNXHost emcVnxHost;
  private EMCVNXSystemInfo dstNodeSystemInfo;
  private EMCVNXLun dstLun;
  private ScsiLun lunForVolume;
  private String destinationHref;
  private String targetDatastoreName;
  private EMCVNXClientParam emcVnxClientParam;
  private String selectedInitiator;
  private SWFPolicyInfo swfPolicyInfo;
  private VadpBackupInfo.DatastoreDestination vadpDestDatastore;

  /**
   * Upper bound applied to generated LUN names in getTargetVolumeName.
   */
  private static final int VOLUME_NAME_MAX_LENGTH = 63;
  private String vmCopyVolumePrefix;

  private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerEmcVnx.class);

  @Override
  public SourceVmInfo.DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm, SourceVmInfo.DatastoreInfo sourceDatastore, VsphereProvCtx vSpehereContext)
  {
    // Locks on the class, not the instance, so only one handler of this type at a time runs the
    // create-or-reuse sequence, which also shares the instance fields set below.
    synchronized (CbtTargetDatastoreHandlerEmcVnx.class)
    {
      this.sourceVm = sourceVm;
      this.sourceDatastore = sourceDatastore;
      this.vSpehereContext = vSpehereContext;
      // return already computed target
      SourceVmInfo.DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();

      // A source datastore that already has a target keeps it, so repeated calls for disks on the
      // same datastore reuse one LUN and datastore.
      if (destDatastore != null)
        return destDatastore;

      // The flag is still true only if an earlier attempt threw between setting and clearing it,
      // so a failed datastore is not retried within the job.
      if (sourceDatastore.isCbtMappingFailed())
        throw new XSBException("Destination datastore creation failed");

      hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
      // Set before the work and cleared only on success; any exception below leaves it set, which
      // the check above turns into an immediate failure next time.
      sourceDatastore.setCbtMappingFailed(true);

      if (isVolumeAlreadyCreated())
        destDatastore = createDatastoreFromExistingVolume();
      else
        destDatastore = createDestinationVolumeAndDatastore();

      sourceDatastore.setCbtMappingFailed(false);
      destDatastore.setHostMor(hostMor);
      // The abstract storage provider is stamped on the result so callers know which array type
      // backs it.
      destDatastore.setStorageProvider(getStorageProvider());

      return destDatastore;
    }
  }

  @Override
  public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource,
      List<VadpBackupInfo.DatastoreDestination> cbtDatastoreMapping, TaskContext taskContext)
  {
    // These references are kept as given; autoProvisionStorage appends to the same mapping list,
    // so the caller sees new entries through it.
    this.destinationTarget = destinationTarget;
    this.destinationResource = destinationResource;
    this.cbtDatastores = cbtDatastoreMapping;
    this.taskContext = taskContext;

    // init depends on taskContext and cbtDatastores being assigned first.
    init();
  }

  @Override
  public List<VadpBackupInfo.DatastoreDestination> getDatastoreMapping()
  {
    return this.cbtDatastores;
  }

  @Override
  public Map<String, Object> getDestinationTarget()
  {
    return destinationTarget;
  }

  @Override
  public List<Object> getDestinationResource()
  {
    return this.destinationResource;
  }

  private void init()
  {
    // Storage-workflow policies name their VM copy sub-policy in the SWF policy info; other
    // policies take the snapshot policy name and id straight from the task context.
    if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
    {
      swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty(
          "JOB_CONTEXT_SWF_POLICY_INFO");
      subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
      subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);

    } else
    {
      subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
      subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
    }

    jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty(
        "JOB_HELPER");

    Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
    // The prefix is later placed at the front of generated LUN names.
    vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);

    // Duplicates by source key keep the last entry; isVolumeAlreadyCreated and
    // createDatastoreFromExistingVolume read this map.
    for (VadpBackupInfo.DatastoreDestination ds : cbtDatastores)
      cbtDatastoreMappings.put(ds.getSourcePk(), ds);
  }

  private boolean isVolumeAlreadyCreated()
  {
    // A mapping for the source datastore's primary key means a LUN was made for it before, so the
    // reuse path is taken.
    VadpBackupInfo.DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());

    if (ds != null)
      return true;

    return false;
  }

  private SourceVmInfo.DatastoreInfo createDestinationVolumeAndDatastore()
  {
    VsphereDatastore vsphereDestDatastore;
    SourceVmInfo.DatastoreInfo destDatastoreInfo;

    try
    {
      // If volume is not created yet get the destination
      getDestinationInformation();

      // Uses destinationTarget, so it must follow getDestinationInformation.
      checkStorageQuotasNumber();

      createEmcVnxSession();

      // Pick the target pool with the most free space
      getTargetStoragePoolInfo();

      // Creates the LUN and records the new mapping; mapVolumeToHost needs vadpDestDatastore,
      // which is set here.
      autoProvisionStorage();

      // Growing runs before the host mapping and VMFS creation, so the datastore is formatted on
      // the resized LUN.
      boolean isAutogrow = checkAndResizeDestinationVolume();

      // The LUN must be mapped before rescanning, or rescanHbas will not find it and throws after
      // three tries.
      mapVolumeToHost();
      rescanHbas();
      vsphereDestDatastore = createVmfsDatastore();

      // Only a grow of more than 1 GiB reports true; then the VMFS datastore is expanded onto the
      // larger LUN.
      if (isAutogrow)
      {
        checkAndAutoGrow(sourceDatastore, vsphereDestDatastore);
      }

      destDatastoreInfo = getDestinationDatastoreInfo(vsphereDestDatastore);

      return destDatastoreInfo;

    } finally
    {
      // Runs on success and failure alike, so no storage connection outlives the call.
      if (dstClient != null)
      {
        emcProvider.destroyConnection(dstClient);
        dstClient = null;
      }
    }
  }

  private boolean checkAndResizeDestinationVolume()
  {
    boolean isAutogrow = false;

    // dstLun is null when no LUN was created or loaded; then nothing is grown.
    if (dstLun == null)
    {
      logger.info("No Dst storage volume for autogrow :::");
      return isAutogrow;
    }

    LogUtil.jobLog(logger, "Increasing the size of the target volume");

    VsphereDatastore vsphereDatastore = null;
    long autoGrowSize = 0;
    long sourceCapacity = sourceDatastore.getVsphereDatastore().getSummary().getCapacity();
    long expectedVadpTargetSize = sourceDatastore.getSizeForVadpTarget();
    // For example, an expected size of 10 GiB gives 11 GiB.
    long finalVadpTargetSize = (long) (expectedVadpTargetSize * 1.1d);// 10% as buffer
    long destVolSize = dstLun.getSizeTotal();

    // A LUN already at least the expected size is left alone and no expansion follows.
    if (destVolSize >= expectedVadpTargetSize)
    {
      return isAutogrow;
    }

    // This grows the LUN by 1 GiB, which is 1,073,741,824 bytes.
    autoGrowSize = destVolSize + 1024 * 1024 * 1024l;
    // The gap decides the size: with a 10 GiB LUN and 10.5 GiB expected, the 0.5 GiB gap keeps the
    // 11 GiB size set just above and autogrow stays false; with 20 GiB expected, the 10 GiB gap
    // switches to 22 GiB rounded up to 512 bytes and autogrow becomes true.
    long diffVolSize = expectedVadpTargetSize - destVolSize;

    if (diffVolSize > 1024 * 1024 * 1024l)
    {
      autoGrowSize = finalVadpTargetSize;
      autoGrowSize = getMultipleOf512(autoGrowSize);
      isAutogrow = true;

    }

    try
    {

      emcProvider.resize(dstClient, dstLun.getPrimaryKey(), autoGrowSize);
      // Reloads the LUN so later steps see the new size and attributes.
      getTargetVolume(dstLun.getPrimaryKey());
      return isAutogrow;
    }

    catch (EMCVNXConnectionException e)
    {
      logger.error("Connection to storage " + dstLun.getHost() + " failed .");
    } catch (EMCVNXLunResizeException e1)
    {
      logger.error("Lun resize failed reason: " + e1.getMessage());
    }

    // Connection or resize failures are logged and swallowed; false means the datastore is not
    // expanded and creation continues.
    return false;
  }

  /**
   * Rounds a byte count up to the next multiple of 512: 1000 gives 1024, 300 gives 512, and 512 or
   * 1024 come back unchanged.
   */
  private long getMultipleOf512(long autoGrowSize)
  {
    long temp = autoGrowSize % 512;
    if (temp != 0)
    {
      if (autoGrowSize < 512)
      {
        return 512;
      } else if (autoGrowSize > 512)
      {
        return autoGrowSize + (512 - temp);
      }
    }

    return autoGrowSize;
  }

  /**
   * Needs a datastore that already exists on the host; it rethrows any expansion failure after
   * logging it, which aborts the create path.
   */
  private VsphereDatastore checkAndAutoGrow(SourceVmInfo.DatastoreInfo sourceDatastore,
      VsphereDatastore vsphereDestDatastore)
  {
    if (vsphereDestDatastore == null)
    {
      logger.info("No vpshere destination datastore for autogrow ::::");
      return null;
    }

    VsphereDatastore vsphereDatastore = null;

    try
    {
      vsphereDatastore = vsphereHelperClient.ExpandVmfsDatastore(vSpehereContext, hostMor, vsphereDestDatastore);

      return vsphereDatastore;
    } catch (Exception e)
    {
      logger.error("Failed to expand the datastore reason (" + e.getMessage() + ")");
      throw e;
    }

  }

  private SourceVmInfo.DatastoreInfo createDatastoreFromExistingVolume()
  {
    VsphereDatastore vsphereDestDatastore;

    try
    {
      // Looked up again, not taken from isVolumeAlreadyCreated, so a missing mapping here fails
      // with an explicit error.
      vadpDestDatastore = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
      if (vadpDestDatastore == null)
        throw new XSBException("Mapping not found");

      targetDatastoreName = vadpDestDatastore.getDatastoreName();
      // The mapped host stored with the mapping is reused as the initiator reported in the volume
      // info.
      selectedInitiator = vadpDestDatastore.getMappedHost();

      // Null here means the datastore is absent or inaccessible, and the LUN is remapped and
      // rescanned below.
      vsphereDestDatastore = getDatastoreIfExists(targetDatastoreName);
      destinationHref = vadpDestDatastore.getNodeHref();

      checkStorageQuotasSize(0/* this does the quota number check */);

      createEmcVnxSession();
      // Loads the recorded LUN; mapVolumeToHost and getDatastoreStorageInfo below both read
      // dstLun.
      getTargetVolume(vadpDestDatastore.getVolumePrimaryKey());

      if (vsphereDestDatastore != null)
      {
        // An accessible datastore with the mapped name is used as is, with no remap or rescan.
        LogUtil.jobLogWarn(logger, "Target datastore " + vadpDestDatastore.getDatastoreName()
            + " already exists. Using it as target");
      }

      else
      {

        LogUtil.jobLog(logger, "Mounting datastore from existing lun " + targetDatastoreName);
        // The LUN is presented to the host again and rescanned so the VMFS volume on it is found
        // by name; no new VMFS is created here.
        mapVolumeToHost();
        rescanHbas();
        logger.info("Getting destination datastore:" + vadpDestDatastore.getDatastoreName());
        vsphereDestDatastore = getDestinationDatastore(targetDatastoreName);
      }

      return getDestinationDatastoreInfo(vsphereDestDatastore);

    } finally
    {
      if (dstClient != null)
      {
        emcProvider.destroyConnection(dstClient);
        dstClient = null;
      }
    }

  }

  /**
   * Returns the datastore only when vSphere reports it accessible; an inaccessible one gives null
   * after a warning. On an exception it returns whatever was assigned so far, which is null when
   * the lookup itself failed or returned null.
   */
  private VsphereDatastore getDatastoreIfExists(String datastoreName)
  {
    VsphereDatastore vsphereDatastore = null;
    try
    {
      vsphereDatastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);

      if (vsphereDatastore.getSummary().isAccessible())
        return vsphereDatastore;
      else
      {
        logger.warn("Datastore " + datastoreName + "already exists in inaccessible state. Trying to make it accessible");
      }

    } catch (Exception e)
    {
      return vsphereDatastore;
    }

    return null;
  }

  /**
   * Besides building the result, it stores it on the source datastore, which is what lets
   * getTargetDatastore return early on later calls.
   */
  private SourceVmInfo.DatastoreInfo getDestinationDatastoreInfo(VsphereDatastore vsphereDestDatastore)
  {
    // Create destination DatastoreInfo
    SourceVmInfo.DatastoreInfo destDatastoreInfo = new SourceVmInfo.DatastoreInfo(vsphereDestDatastore.getName(), vsphereDestDatastore.getMor());
    destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
    DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(vsphereDestDatastore);
    destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
    sourceDatastore.setDestinationDatastore(destDatastoreInfo);
    // mark newly created datastore as CBT target
    destDatastoreInfo.setCbtTarget(true);
    return destDatastoreInfo;
  }

  /**
   * Reads dstLun, dstNode and selectedInitiator, so it must run after the LUN is loaded, the
   * session opened and the host mapped.
   */
  private DatastoreStorageInfo getDatastoreStorageInfo(VsphereDatastore vsphereDatastore)
  {
    String dsName = vsphereDatastore.getName();
    String dsMor = vsphereDatastore.getMor();

    VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
    datastoreStorage.setDatastoreName(dsName);
    datastoreStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.VMFS);

    // Create DatastoreStorageInfo
    DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(dsName, dsMor, datastoreStorage);
    // Create volume info
    VolumeInfo volumeInfo = new VolumeInfo(dstLun.getName());
    volumeInfo.setVadpTargetVolume(true);
    volumeInfo.setEmcVnxLun(dstLun);
    volumeInfo.setMappedHostName(selectedInitiator);
    // The volume info is flagged as a VADP target and tied to the storage node it lives on.
    datastoreStorageInfo.addControllerAndVolume(dstNode, volumeInfo);

    datastoreStorageInfo.setProtectableBySnapshot(true);
    return datastoreStorageInfo;
  }

  @SuppressWarnings("unchecked")
  private void getDestinationInformation()
  {
    // Both values are resolved by the sub-policy name chosen in init.
    destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
    destinationResource = jobHelper.getDestinationResources(subPolicyName);
    String destinationResType = jobHelper.getResourceType(destinationTarget);

    destinationHref = jobHelper.getHref(destinationTarget);

    // Only the exact resource type string "emcvnx" is accepted; any other target type stops the
    // create path.
    if (!destinationResType.equals("emcvnx"))
      throw new XSBException("Target is not EMCVNX");

  }

  private void createEmcVnxSession()
  {
    // Create client
    dstNode = getNodeInfoFromController(destinationHref);
    dstClient = createEmcVnxSession(dstNode);

    dstNodeSystemInfo = emcProvider.getSystemInfo(dstClient);

  }

  private void getTargetVolume(String volumePk)
  {
    // Replaces dstLun with the LUN the array returns for that key.
    dstLun = emcProvider.getLun(dstClient, volumePk);
  }

  /**
   * Unlike getDatastoreIfExists, a missing datastore is an error here.
   */
  VsphereDatastore getDestinationDatastore(String datastoreName)
  {
    VsphereDatastore datastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);

    if (datastore == null)
      throw new XSBException("Target datstore not found...");

    return datastore;
  }

  private void getTargetStoragePoolInfo()
  {
    // An existing LUN fixes the pool to the one it lives in.
    if (dstLun != null)
    {
      dstSGPool = emcProvider.getPool(dstClient, dstLun.getPool().getId());
      return;
    }
    EMCVNXPool[] sgPools = emcProvider.getPools(dstClient);
    List<String> targSGPools = getTargetSGPoolIDs();
    // Only pools named among the destination resources compete; the one with the most free space
    // wins and ties keep the first seen. With no storage-pool resources nothing is chosen here and
    // autoProvisionStorage picks from all pools.
    if (targSGPools.size() > 0)
    {
      for (EMCVNXPool sg : sgPools)
      {
        if (targSGPools.contains(sg.getPrimaryKey()))
        {
          double currFreeSpace = sg.getSizeFree().longValue();
          if (dstSGPool == null)
          {
            dstSGPool = sg;
          } else
          {
            double selectedOne = dstSGPool.getSizeFree().longValue();
            if (selectedOne < currFreeSpace)
            {
              dstSGPool = sg;
            }
          }
        }
      }
    }
  }

  /**
   * Adds 10% and rounds up to 512 bytes: a capacity of 1000 gives 1100, then 1536.
   */
  private long getTargetVolumeSize(SourceVmInfo.DatastoreInfo sourceDatastore)
  {
    long capacity = sourceDatastore.getSizeForVadpTarget();
    long volumeSize = capacity + (capacity * 10) / 100;

    if (volumeSize % 512 != 0)
    {
      volumeSize = ((volumeSize / 512) + 1) * 512;
    }
    return volumeSize;
  }

  @SuppressWarnings("unchecked")
  private List<String> getTargetSGPoolIDs()
  {
    List<String> SGs = new ArrayList<String>();
    if (destinationResource != null)
    {
      for (Object destRes : destinationResource)
      {
        // Only resources of the storage-pool type count; their ids are compared with pool primary
        // keys in getTargetStoragePoolInfo.
        String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
        if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
        {
          SGs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
        }
      }
    }
    return SGs;
  }

  private EMCVNXClient createEmcVnxSession(EMCVNXProviderNode node)
  {
    // The parameters are kept in a field as well as used for the connection.
    emcVnxClientParam = new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
    return emcProvider.createConnection(emcVnxClientParam);
  }

  private EMCVNXProviderNode getNodeInfoFromController(String nodeURL)
  {
    // The user session id from the job context authorizes the controller request for the node
    // record.
    SessionIdentifier sessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    ResponseEntity<EMCVNXProviderNode> response = new CustomRestTemplate().exchange(getURI(nodeURL), HttpMethod.GET,
        request, EMCVNXProviderNode.class);
    EMCVNXProviderNode nodeInfo = response.getBody();
    // Credentials are not taken from the REST response but looked up by node id and copied onto
    // the node.
    Credential credential = emcMisc.getCredential(nodeInfo.getId());
    nodeInfo.setUsername(credential.getUsername());
    nodeInfo.setPassword(credential.getPassword());

    return nodeInfo;
  }

  private URI getURI(String url)
  {
    URI uri = null;
    try
    {
      // The URL is rewritten from https to http before parsing; a malformed URL becomes
      // URLCreationFailedException.
      uri = new URI(HttpUtil.replaceHttpsWithHttp(url));
    } catch (URISyntaxException e)
    {
      throw new URLCreationFailedException(e.getMessage());
    }
    return uri;
  }

  private void autoProvisionStorage()
  {
    // Create target lun and record the datastore mapping
    String dstVolName = getTargetVolumeName(sourceDatastore);

    if (dstSGPool == null)
    {
      // Falls back to every pool on the array; an array reporting no pools leaves dstSGPool null
      // and the error below is thrown.
      autoPickTargetSGPool();

      if (dstSGPool == null)
      {
        long srcVolumeSize = getTargetVolumeSize(sourceDatastore);
        String msg = "No resouce pools found with enough free space of " + srcVolumeSize;
        throw new AggregateFreeSpaceError(msg);
      }

      LogUtil.jobLog(logger, "No resource pools are given for target. " + "Selecting " + dstSGPool.getName()
          + " for creating VADP target data store");
    }

    LogUtil.jobLog(logger, "Creating target lun " + dstVolName + " for VADP copies");

    dstLun = createTargetLun(dstVolName);

    // The datastore name must be set before the mapping record is built, since that record copies
    // it.
    targetDatastoreName = getTargetDatastoreName(sourceDatastore);

    vadpDestDatastore = getVadpDatastoreDestinationInfo(dstLun);

    // Appending to the shared mapping list makes the new LUN visible to getDatastoreMapping for
    // reuse.
    cbtDatastores.add(vadpDestDatastore);

  }

  // Name is <prefix>_ecx_<unique id>_<source datastore name>, cut to 63 characters
  private String getTargetVolumeName(SourceVmInfo.DatastoreInfo sourceDatastore)
  {
    Calendar datetime = Calendar.getInstance();
    StringBuilder sb = new StringBuilder();
    Formatter fm = new Formatter(sb);

    // Reloads the job helper and prefix from the job session, as init does; a null prefix leaves
    // the name starting with "_ecx_".
    jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
        .getProperty("JOB_HELPER");
    Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
    vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);

    String prefix = vmCopyVolumePrefix == null ? "" : vmCopyVolumePrefix;

    sb.append(prefix).append("_").append("ecx")
        .append("_");

    String targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.emcvnx);
    sb.append(targetVolumeUniqueId).append("_");
    sb.append(sourceDatastore.getDatastoreName());

    String s = sb.toString();
    // Names longer than the limit lose their tail, so the end of the source datastore name may be
    // cut off.
    return s.substring(0, Math.min(s.length(), VOLUME_NAME_MAX_LENGTH));
  }

  private void autoPickTargetSGPool()
  {
    EMCVNXPool[] sgPools = emcProvider.getPools(dstClient);

    for (EMCVNXPool sg : sgPools)
    {
      double currFreeSpace = sg.getSizeFree().longValue();

      if (dstSGPool == null)
      {
        dstSGPool = sg;
      } else
      {
        double selectedOne = dstSGPool.getSizeFree().longValue();

        if (selectedOne < currFreeSpace)
        {
          dstSGPool = sg;
        }
      }
    }
  }

  private EMCVNXLun createTargetLun(String dstVolName)
  {
    EMCVNXLunCreateParam lunCreateParam = new EMCVNXLunCreateParam();
    lunCreateParam.setDescription("Lun created by ECX as VADP target");
    lunCreateParam.setName(dstVolName);
    LunParameters lunParameters = new LunParameters();
    lunParameters.setIsThinEnabled(true);
    ObjectReferenceWithId oId = new ObjectReferenceWithId();
    oId.setId(dstSGPool.getPoolId());
    lunParameters.setPool(oId);
    lunParameters.setSize(getTargetVolumeSize(sourceDatastore));

    lunCreateParam.setLunParameters(lunParameters);

    return emcProvider.createLun(dstClient, lunCreateParam);
  }

  private String getTargetDatastoreName(SourceVmInfo.DatastoreInfo sourceDatastore)
  {
    Calendar datetime = Calendar.getInstance();
    StringBuilder sb = new StringBuilder();
    Formatter fm = new Formatter(sb);

    String sourseDatastoreName = sourceDatastore.getDatastoreName();

    // first 22 character from source datastore
    if (sourseDatastoreName.length() > 22)
      sourseDatastoreName = sourseDatastoreName.substring(0, 22);

    sb.append(sourseDatastoreName).append("_").append("ecx").append("_");

    String targetDatastoreNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.emcvnx);
    // Unique id to avoid name collisions
    sb.append(targetDatastoreNameUniqueId);

    String s = sb.toString().replaceAll("\\W", "_");
    // The result is capped at 42 characters after the replacement.
    s = s.substring(0, Math.min(s.length(), 42));

    return s;
  }

  /**
   * With a known host id the name is "ecx_" plus that id; otherwise "ecx" plus a four-digit year
   * and two-digit month, day, hour, minute and second, where the month is shifted by one because
   * Calendar months start at zero.
   */
  private String getHostName()
  {
    String hostId = sourceVm.getHostId();
    if (hostId != null)
    {
      return "ecx_" + hostId;
    }

    Calendar cal = Calendar.getInstance();
    StringBuilder sb = new StringBuilder();
    Formatter formatter = new Formatter(sb);
    formatter.format("%s%04d%02d%02d%02d%02d%02d", "ecx", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
        cal.get(Calendar.SECOND));
    formatter.close();
    String s = sb.toString();
    return s.substring(0, Math.min(s.length(), 255));
  }

  void mapVolumeToHost()
  {
    // Initiators come from the subclass; none configured is a hard failure.
    String[] initiators = getInitiators();
    if (initiators == null || initiators.length == 0)
    {
      logger.error("There no no initiators configured...");
      throw new XSBException("There no no initiators configured...");
    }

    Map<String, EMCVNXHost> hostMaps = getInitiatorHostMap();
    selectedInitiator = null;
    String hostName = null;
    String hostId = null;

    // Initiators are tried in the order given and the first one the host map knows wins.
    for (String initiator : initiators)
    {
      emcVnxHost = hostMaps.get(initiator);
      if (emcVnxHost != null)
      {
        hostId = emcVnxHost.getPrimaryKey();
        selectedInitiator = emcVnxHost.getHostId();
        hostName = emcVnxHost.getName();
        break;
      }
    }

    // No host is created on the array; if no initiator maps to an existing host, mapping fails.
    if (hostId == null)
    {
      logger.error("There are no host configured for the esx host " + sourceVm.getHostId()
          + " on the storage controller");
      throw new XSBException("Creating host configuration is not supported...");
    }

    // Remember the mapped host
    vadpDestDatastore.setMappedHost(selectedInitiator);

    // Map the host to lun
    EMCVNXLunModifyParam lunModifyParam = new EMCVNXLunModifyParam();
    List<LunParameters.BlockHostAccessParam> hostAccessParams = new ArrayList<LunParameters.BlockHostAccessParam>();
    LunParameters.BlockHostAccessParam hostAccessParam = new LunParameters.BlockHostAccessParam();
    // Access mask 3 is passed to the array as given; the grant is applied through a LUN modify
    // call keyed by the LUN id.
    hostAccessParam.setAccessMask(3);
    ObjectReferenceWithId host = new ObjectReferenceWithId();
    host.setId(emcVnxHost.getHostId());
    hostAccessParam.setHost(host);
    hostAccessParams.add(hostAccessParam);
    LunParameters lunParameters = new LunParameters();
    lunParameters.setHostAccess(hostAccessParams);
    lunModifyParam.setLunParameters(lunParameters);
    emcProvider.modifyLun(dstClient, dstLun.getLunId(), lunModifyParam);
    LogUtil.jobLog(logger, "Mapped LUN " + dstLun.getName() + " to host " + emcVnxHost.getName());

  }

  private ScsiLun getScsiLunForNewVolume()
  {
    ScsiLun[] scsiLuns = vsphereHelperClient.getScsiLuns(vSpehereContext, hostMor);
    // The WWN is stripped of colons and lowercased, then matched as a substring of each SCSI LUN's
    // lowercased canonical name; for example "AB:CD" is sought as "abcd". Null means the host does
    // not see it yet.
    String wwn = dstLun.getWwn();
    wwn = wwn.replaceAll(":", "").toLowerCase();

    for (ScsiLun scsiLun : scsiLuns)
    {
      if (scsiLun.getCanonicalName().toLowerCase().contains(wwn))
        return scsiLun;
    }
    return null;
  }

  // Prefix names that don't start with a letter or underscore with "_"
  private static String getValidHostName(String name)
  {
    // Null or empty gives "host"; a name such as "1esx" becomes "_1esx", while "esx1" or "_esx"
    // are returned unchanged.
    if (name == null || name.isEmpty())
      return "host";
    char ch = name.charAt(0);
    if (Character.isLetter(ch) || '_' == ch)
      return name;
    return "_" + name;
  }

  private void rescanHbas()
  {
    LogUtil.jobLog(logger, "Rescanning all HBAs on esx " + sourceVm.getHostId());

    // Up to three rescans, stopping as soon as the new LUN is visible; a rescan that throws is
    // logged and rethrown at once without further tries.
    for (int i = 0; i < 3; i++)
    {
      try
      {
        {
          vsphereHelperClient.rescanStorage(vSpehereContext, hostMor, false);
        }
      } catch (Exception e)
      {
        String message = e.getLocalizedMessage();
        if (message == null || message.isEmpty())
          message = "Please refer vcenter logs for details";
        LogUtil.jobLogError(logger, "Failed to rescan hbas. " + message);
        throw e;
      }

      lunForVolume = getScsiLunForNewVolume();
      if (lunForVolume != null)
        break;
    }

    // createVmfsDatastore reads lunForVolume, so reaching it without a found LUN is prevented
    // here.
    if (lunForVolume == null)
      throw new XSBException("No LUN found for the newly created volume....");

  }

  private VsphereDatastore createVmfsDatastore()
  {
    VsphereDatastore vsphereDestDatastore = null;

    LogUtil.jobLog(logger, "Creating VMFS datastore: " + targetDatastoreName);

    try
    {
      // The datastore is created on the device found by rescanHbas, under the name built by
      // getTargetDatastoreName.
      vsphereDestDatastore = vsphereHelperClient.createVmfsDatastore(vSpehereContext, hostMor,
          lunForVolume.getDeviceName(), targetDatastoreName);

    } catch (Exception e)
    {
      String message = e.getLocalizedMessage();
      if (message == null || message.isEmpty())
        message = "Please refer vcenter logs for details";
      LogUtil.jobLogError(logger, "Failed to create vmfs datastore. " + message);
      throw e;
    }

    return vsphereDestDatastore;
  }

  /**
   * Initiator names of the ESX host, tried in order by mapVolumeToHost.
   */
  abstract String[] getInitiators();

  /**
   * Keyed by initiator name; mapVolumeToHost only looks up hosts already present on the array.
   */
  abstract Map<String, EMCVNXHost> getInitiatorHostMap();

  abstract EMCVNXHostCreateParam getHostCreateParam(String hostName, String initiator);

  /**
   * Stamped on returned datastores and on new mapping records.
   */
  abstract VadpBackupInfo.StorageProvider getStorageProvider();

  private VadpBackupInfo.DatastoreDestination getVadpDatastoreDestinationInfo(EMCVNXLun destLun)
  {
    VadpBackupInfo.DatastoreDestination destDatastore = new VadpBackupInfo.DatastoreDestination();
    // The source primary key is the lookup key init uses to find this mapping on a later run.
    destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore().getPrimaryKey());
    destDatastore.setDatastoreName(targetDatastoreName);
    destDatastore.setVolumeName(destLun.getName());
    destDatastore.setVolumePrimaryKey(destLun.getPrimaryKey());
    destDatastore.setNodeHref(destinationHref);
    destDatastore.setStorageProvider(getStorageProvider());

    return destDatastore;
  }

  @Override
  public void checkStorageQuotasNumber()
  {
    // The quota check is scoped by storage workflow name and sub-policy, on the node behind the
    // current destination target.
    String swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");

    String destinationHref = jobHelper.getHref(destinationTarget);
    EMCVNXProviderNode emcVnxProviderNode = utils.getEmcVnxNode(destinationHref,
        taskContext.getJobsessionContext().getRunAsUserContext());
    EMCVNXVolumeHelper emcVolumeHelper = emcVolumeHelperFactory.getVolumeHelper(emcVnxProviderNode, null);

    emcVolumeHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
  }

  @Override
  public void checkStorageQuotasSize(long srcVolumeSize)
  {
    String swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");

    String destinationHref = jobHelper.getHref(destinationTarget);
    EMCVNXProviderNode emcVnxProviderNode = utils.getEmcVnxNode(destinationHref,
        taskContext.getJobsessionContext().getRunAsUserContext());
    EMCVNXVolumeHelper emcVolumeHelper = emcVolumeHelperFactory.getVolumeHelper(emcVnxProviderNode, null);

    // Called with zero by the reuse path; the create path calls checkStorageQuotasNumber instead.
    emcVolumeHelper.ensureQuotaSize(swfName, subPolicyName, srcVolumeSize, true, jobHelper);
  }
}
