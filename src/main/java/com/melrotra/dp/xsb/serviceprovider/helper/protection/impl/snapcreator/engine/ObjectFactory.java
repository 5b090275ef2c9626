package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class  ObjectFactory {

    private final static QName _GetSnapshotsResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapshotsResponse");
    private final static QName _StartBackupResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupResponse");
    /**
     * These constants are static final and QName is immutable. One instance per element name is
     * shared by every call and every thread, so building a JAXBElement never allocates a new name.
     */
    private final static QName _DeleteSisClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteSisClone");
    private final static QName _GetSnapshotsBasedOnPattern_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapshotsBasedOnPattern");
    private final static QName _StartWorkflow_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startWorkflow");
    private final static QName _StartAppDefinedRestore_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDefinedRestore");
    private final static QName _GetStatusOfRecentWorkflowsResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getStatusOfRecentWorkflowsResponse");
    private final static QName _StartAppRestorePreCommandsResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePreCommandsResponse");
    private final static QName _GetSisClonesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSisClonesResponse");
    /**
     * The upper-case run in startSCDump is part of the name. A tidier spelling such as startScDump
     * would be a different local part and would match nothing here.
     */
    private final static QName _StartSCDump_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startSCDump");
    private final static QName _PingAgentResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "pingAgentResponse");
    private final static QName _GetVolumes_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getVolumes");
    private final static QName _StartAppDefinedCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDefinedCloneResponse");
    private final static QName _StopWorkflow_QNAME = new QName("http://engine.snapcreator.netapp.com/", "stopWorkflow");
    private final static QName _GetAgentStatus_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getAgentStatus");
    private final static QName _StartAppMount_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppMount");
    private final static QName _GetStatusOfRecentWorkflows_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getStatusOfRecentWorkflows");
    /**
     * Like startSCDump, the trailing capitals in startBackupWithOSSV are significant. The
     * constant, the annotation and the XML must all use this exact spelling.
     */
    private final static QName _StartBackupWithOSSV_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithOSSV");
    private final static QName _GetWorkflowStatus_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getWorkflowStatus");
    private final static QName _StartAppDefinedClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDefinedClone");
    private final static QName _GetSnapVaultStatusResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapVaultStatusResponse");
    private final static QName _GetSnapVaultStatus_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapVaultStatus");
    private final static QName _DeleteVolumeCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteVolumeCloneResponse");
    private final static QName _GetApiVersionResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getApiVersionResponse");
    private final static QName _StartSCDumpResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startSCDumpResponse");
    private final static QName _RestoreSisClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreSisClone");
    private final static QName _CreatePmDataset_QNAME = new QName("http://engine.snapcreator.netapp.com/", "createPmDataset");
    private final static QName _RestoreSnapVault_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreSnapVault");
    private final static QName _StartRestoreVolumes_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startRestoreVolumes");
    private final static QName _StartAppRestorePreOperationResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePreOperationResponse");
    private final static QName _StartArchiveLogDelete_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startArchiveLogDelete");
    private final static QName _GetVolumeClonesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getVolumeClonesResponse");
    private final static QName _StartClonesDelete_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startClonesDelete");
    private final static QName _StartAppUnmount_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppUnmount");
    private final static QName _StartHelloWorld_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startHelloWorld");
    private final static QName _StartBackupWithOSSVResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithOSSVResponse");
    private final static QName _StartAppRestorePostOperationResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePostOperationResponse");
    private final static QName _StartBackupWithLunClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithLunClone");
    private final static QName _StartBackupWithVolumeClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithVolumeClone");
    private final static QName _GetFiles_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getFiles");
    private final static QName _RestoreFileResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreFileResponse");
    private final static QName _GetSnapshotsBasedOnPatternResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapshotsBasedOnPatternResponse");
    private final static QName _GetVolumeClones_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getVolumeClones");
    private final static QName _GetAgentStatusResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getAgentStatusResponse");
    private final static QName _RestoreFiles_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreFiles");
    private final static QName _StartAppDiscoveryResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDiscoveryResponse");
    private final static QName _GetSisClones_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSisClones");
    private final static QName _RestoreFilesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreFilesResponse");
    private final static QName _StartAppDefinedRestoreResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDefinedRestoreResponse");
    private final static QName _StartAppUnquiesceResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppUnquiesceResponse");
    private final static QName _StartAppUnmountResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppUnmountResponse");
    private final static QName _GetSnapshots_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapshots");
    private final static QName _StartAppRestorePostCommandsResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePostCommandsResponse");
    private final static QName _DeleteSnapshot_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteSnapshot");
    private final static QName _StartAppDiscovery_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppDiscovery");
    private final static QName _GetSnapMirrorStatusResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapMirrorStatusResponse");
    private final static QName _StartAppQuiesce_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppQuiesce");
    private final static QName _StopWorkflowResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "stopWorkflowResponse");
    private final static QName _StartCustomPluginOperation_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startCustomPluginOperation");
    private final static QName _StartCustomPluginOperationResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startCustomPluginOperationResponse");
    private final static QName _RestoreSisCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreSisCloneResponse");
    private final static QName _RestoreSnapVaultResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreSnapVaultResponse");
    private final static QName _StartBackupWithVolumeCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithVolumeCloneResponse");
    private final static QName _StartBackup_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackup");
    private final static QName _StartAppUnquiesce_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppUnquiesce");
    private final static QName _GetSnapMirrorStatus_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getSnapMirrorStatus");
    private final static QName _StartAppRestorePostCommands_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePostCommands");
    private final static QName _StartAppRestorePreOperation_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePreOperation");
    private final static QName _CreatePmDatasetResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "createPmDatasetResponse");
    private final static QName _DeleteSnapshotResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteSnapshotResponse");
    private final static QName _DeleteSisCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteSisCloneResponse");
    private final static QName _GetVolumesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getVolumesResponse");
    private final static QName _RestoreVolumeResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreVolumeResponse");
    private final static QName _StartWorkflowResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startWorkflowResponse");
    private final static QName _StartAppMountResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppMountResponse");
    private final static QName _StartBackupWithLunCloneResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startBackupWithLunCloneResponse");
    private final static QName _RestoreVolume_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreVolume");
    private final static QName _StartAppRestorePostOperation_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePostOperation");
    private final static QName _GetApiVersion_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getApiVersion");
    private final static QName _StartHelloWorldResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startHelloWorldResponse");
    private final static QName _StartAppRestorePreCommands_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppRestorePreCommands");
    private final static QName _RestoreFile_QNAME = new QName("http://engine.snapcreator.netapp.com/", "restoreFile");
    private final static QName _StartClonesDeleteResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startClonesDeleteResponse");
    private final static QName _DeleteVolumeClone_QNAME = new QName("http://engine.snapcreator.netapp.com/", "deleteVolumeClone");
    private final static QName _GetWorkflowStatusResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getWorkflowStatusResponse");
    private final static QName _GetFilesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "getFilesResponse");
    private final static QName _StartArchiveLogDeleteResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startArchiveLogDeleteResponse");
    private final static QName _StartRestoreVolumesResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startRestoreVolumesResponse");
    private final static QName _StartAppQuiesceResponse_QNAME = new QName("http://engine.snapcreator.netapp.com/", "startAppQuiesceResponse");
    /**
     * Each constant in this block is used by exactly one element factory method below. Adding an
     * element takes both a constant and an annotated method with the same namespace and local
     * part. A constant with no method declares nothing, and a method whose annotation disagrees
     * with its constant names the element one way when reading and another when writing.
     */
    private final static QName _PingAgent_QNAME = new QName("http://engine.snapcreator.netapp.com/", "pingAgent");
    

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine
     *
     */
    public  ObjectFactory() {
    }

    /**
     * Create an instance of {@link StartAppDiscovery }
     *
     */
    public StartAppDiscovery createStartAppDiscovery() {
        // Returns a new, empty instance on every call. Nothing is cached or shared, so the caller
        // owns the object and may fill it freely. A bare instance carries no element name. To
        // write it as a top-level element under startAppDiscovery, pass it to the one-argument
        // overload of this method.
        return new StartAppDiscovery();
    }

    /**
     * Create an instance of {@link AgentPingListResultData }
     *
     */
    public AgentPingListResultData createAgentPingListResultData() {
        // This registry declares no element name for AgentPingListResultData. It has only this
        // plain factory and can appear only as content inside other elements, never as a top-level
        // element declared here.
        return new AgentPingListResultData();
    }

    /**
     * Create an instance of {@link SISCloneResultData.SisCloneList }
     *
     */
    public SISCloneResultData.SisCloneList createSISCloneResultDataSisCloneList() {
        // The method name joins the outer and nested class names, SISCloneResultData plus
        // SisCloneList. That keeps it unique among the factory methods of this class. The nested
        // type has no element declaration of its own here.
        return new SISCloneResultData.SisCloneList();
    }

    /**
     * Create an instance of {@link GetSnapVaultStatusResponse }
     *
     */
    public GetSnapVaultStatusResponse createGetSnapVaultStatusResponse() {
        // A fresh response object is returned on each call. Its element name,
        // getSnapVaultStatusResponse, is attached only when it is wrapped by the matching
        // one-argument overload.
        return new GetSnapVaultStatusResponse();
    }

    /**
     * Create an instance of {@link RestoreFilesResponse }
     *
     */
    public RestoreFilesResponse createRestoreFilesResponse() {
        return new RestoreFilesResponse();
    }

    /**
     * Create an instance of {@link StartBackupResponse }
     *
     */
    public StartBackupResponse createStartBackupResponse() {
        // The same class name is used twice in this factory: this no-arg method returns the bare
        // object, and the one-argument overload wraps one. Overload resolution picks between them
        // by argument count, so renaming one without the other splits the pair.
        return new StartBackupResponse();
    }

    /**
     * Create an instance of {@link StartAppRestorePostCommandsResponse }
     *
     */
    public StartAppRestorePostCommandsResponse createStartAppRestorePostCommandsResponse() {
        return new StartAppRestorePostCommandsResponse();
    }

    /**
     * Create an instance of {@link StartAppMount }
     *
     */
    public StartAppMount createStartAppMount() {
        return new StartAppMount();
    }

    /**
     * Create an instance of {@link GetAgentStatus }
     *
     */
    public GetAgentStatus createGetAgentStatus() {
        return new GetAgentStatus();
    }

    /**
     * Create an instance of {@link StartAppRestorePreCommands }
     *
     */
    public StartAppRestorePreCommands createStartAppRestorePreCommands() {
        return new StartAppRestorePreCommands();
    }

    /**
     * Create an instance of {@link MessageItem }
     *
     */
    public MessageItem createMessageItem() {
        // MessageItem has no QName constant and no element declaration here. It is available only
        // as nested content of other types.
        return new MessageItem();
    }

    /**
     * Create an instance of {@link StartAppUnmount }
     *
     */
    public StartAppUnmount createStartAppUnmount() {
        return new StartAppUnmount();
    }

    /**
     * Create an instance of {@link GetSnapMirrorStatusResponse }
     *
     */
    public GetSnapMirrorStatusResponse createGetSnapMirrorStatusResponse() {
        return new GetSnapMirrorStatusResponse();
    }

    /**
     * Create an instance of {@link StartAppRestorePostCommands }
     *
     */
    public StartAppRestorePostCommands createStartAppRestorePostCommands() {
        return new StartAppRestorePostCommands();
    }

    /**
     * Create an instance of {@link StartAppRestorePreOperation }
     *
     */
    public StartAppRestorePreOperation createStartAppRestorePreOperation() {
        return new StartAppRestorePreOperation();
    }

    /**
     * Create an instance of {@link StartClonesDeleteResponse }
     *
     */
    public StartClonesDeleteResponse createStartClonesDeleteResponse() {
        return new StartClonesDeleteResponse();
    }

    /**
     * Create an instance of {@link PingAgent }
     *
     */
    public PingAgent createPingAgent() {
        return new PingAgent();
    }

    /**
     * Create an instance of {@link StartSCDump }
     *
     */
    public StartSCDump createStartSCDump() {
        return new StartSCDump();
    }

    /**
     * Create an instance of {@link StartAppUnquiesceResponse }
     *
     */
    public StartAppUnquiesceResponse createStartAppUnquiesceResponse() {
        return new StartAppUnquiesceResponse();
    }

    /**
     * Create an instance of {@link StopWorkflowResponse }
     *
     */
    public StopWorkflowResponse createStopWorkflowResponse() {
        return new StopWorkflowResponse();
    }

    /**
     * Create an instance of {@link BooleanResultData }
     *
     */
    public BooleanResultData createBooleanResultData() {
        // BooleanResultData has only this plain factory. No top-level element in this registry
        // carries it directly.
        return new BooleanResultData();
    }

    /**
     * Create an instance of {@link Result }
     *
     */
    public Result createResult() {
        // Result has no element declaration in this registry. Any instance created here must be
        // placed inside an enclosing object before it can be marshalled as part of a document.
        return new Result();
    }

    /**
     * Create an instance of {@link VolumeModel }
     *
     */
    public VolumeModel createVolumeModel() {
        // VolumeModel has no element name here. It is built only for use as content within other
        // types.
        return new VolumeModel();
    }

    /**
     * Create an instance of {@link GetVolumes }
     *
     */
    public GetVolumes createGetVolumes() {
        return new GetVolumes();
    }

    /**
     * Create an instance of {@link RestoreVolumeResponse }
     *
     */
    public RestoreVolumeResponse createRestoreVolumeResponse() {
        return new RestoreVolumeResponse();
    }

    /**
     * Create an instance of {@link GetFilesResponse }
     *
     */
    public GetFilesResponse createGetFilesResponse() {
        return new GetFilesResponse();
    }

    /**
     * Create an instance of {@link StartHelloWorldResponse }
     *
     */
    public StartHelloWorldResponse createStartHelloWorldResponse() {
        return new StartHelloWorldResponse();
    }

    /**
     * Create an instance of {@link RestoreSisClone }
     *
     */
    public RestoreSisClone createRestoreSisClone() {
        return new RestoreSisClone();
    }

    /**
     * Create an instance of {@link DeleteSisCloneResponse }
     *
     */
    public DeleteSisCloneResponse createDeleteSisCloneResponse() {
        return new DeleteSisCloneResponse();
    }

    /**
     * Create an instance of {@link StartAppRestorePreCommandsResponse }
     *
     */
    public StartAppRestorePreCommandsResponse createStartAppRestorePreCommandsResponse() {
        return new StartAppRestorePreCommandsResponse();
    }

    /**
     * Create an instance of {@link RestoreFiles }
     *
     */
    public RestoreFiles createRestoreFiles() {
        return new RestoreFiles();
    }

    /**
     * Create an instance of {@link StartWorkflowResponse }
     *
     */
    public StartWorkflowResponse createStartWorkflowResponse() {
        return new StartWorkflowResponse();
    }

    /**
     * Create an instance of {@link VolumeListResultData }
     *
     */
    public VolumeListResultData createVolumeListResultData() {
        // VolumeListResultData has only this plain factory and no QName, so it cannot be wrapped
        // by any method of this class.
        return new VolumeListResultData();
    }

    /**
     * Create an instance of {@link GetApiVersionResponse }
     *
     */
    public GetApiVersionResponse createGetApiVersionResponse() {
        return new GetApiVersionResponse();
    }

    /**
     * Create an instance of {@link GetApiVersion }
     *
     */
    public GetApiVersion createGetApiVersion() {
        return new GetApiVersion();
    }

    /**
     * Create an instance of {@link StopWorkflow }
     *
     */
    public StopWorkflow createStopWorkflow() {
        return new StopWorkflow();
    }

    /**
     * Create an instance of {@link SCDumpResultData }
     *
     */
    public SCDumpResultData createSCDumpResultData() {
        // SCDumpResultData keeps the same upper-case run as startSCDump. It has no element
        // declaration of its own here.
        return new SCDumpResultData();
    }

    /**
     * Create an instance of {@link StartBackupWithLunClone }
     *
     */
    public StartBackupWithLunClone createStartBackupWithLunClone() {
        return new StartBackupWithLunClone();
    }

    /**
     * Create an instance of {@link CreatePmDatasetResponse }
     *
     */
    public CreatePmDatasetResponse createCreatePmDatasetResponse() {
        return new CreatePmDatasetResponse();
    }

    /**
     * Create an instance of {@link StartRestoreVolumes }
     *
     */
    public StartRestoreVolumes createStartRestoreVolumes() {
        return new StartRestoreVolumes();
    }

    /**
     * Create an instance of {@link StartWorkflow }
     *
     */
    public StartWorkflow createStartWorkflow() {
        return new StartWorkflow();
    }

    /**
     * Create an instance of {@link ApiVersionResultData }
     *
     */
    public ApiVersionResultData createApiVersionResultData() {
        // ApiVersionResultData has only this plain factory. No element name in this registry wraps
        // it directly.
        return new ApiVersionResultData();
    }

    /**
     * Create an instance of {@link StartAppDefinedCloneResponse }
     *
     */
    public StartAppDefinedCloneResponse createStartAppDefinedCloneResponse() {
        return new StartAppDefinedCloneResponse();
    }

    /**
     * Create an instance of {@link GetSnapshotsBasedOnPatternResponse }
     *
     */
    public GetSnapshotsBasedOnPatternResponse createGetSnapshotsBasedOnPatternResponse() {
        return new GetSnapshotsBasedOnPatternResponse();
    }

    /**
     * Create an instance of {@link SnapshotListResultData }
     *
     */
    public SnapshotListResultData createSnapshotListResultData() {
        // SnapshotListResultData has a nested type, Snapshots, with its own factory below.
        // Creating the outer object here does not create the nested one.
        return new SnapshotListResultData();
    }

    /**
     * Create an instance of {@link DeleteSnapshot }
     *
     */
    public DeleteSnapshot createDeleteSnapshot() {
        return new DeleteSnapshot();
    }

    /**
     * Create an instance of {@link StartAppRestorePostOperationResponse }
     *
     */
    public StartAppRestorePostOperationResponse createStartAppRestorePostOperationResponse() {
        return new StartAppRestorePostOperationResponse();
    }

    /**
     * Create an instance of {@link StartAppUnmountResponse }
     *
     */
    public StartAppUnmountResponse createStartAppUnmountResponse() {
        return new StartAppUnmountResponse();
    }

    /**
     * Create an instance of {@link StartBackupWithVolumeClone }
     *
     */
    public StartBackupWithVolumeClone createStartBackupWithVolumeClone() {
        return new StartBackupWithVolumeClone();
    }

    /**
     * Create an instance of {@link StartBackupWithVolumeCloneResponse }
     *
     */
    public StartBackupWithVolumeCloneResponse createStartBackupWithVolumeCloneResponse() {
        return new StartBackupWithVolumeCloneResponse();
    }

    /**
     * Create an instance of {@link SnapshotModel }
     *
     */
    public SnapshotModel createSnapshotModel() {
        // SnapshotModel has no element declaration in this registry. It is created for use as
        // content only.
        return new SnapshotModel();
    }

    /**
     * Create an instance of {@link SISCloneResultData }
     *
     */
    public SISCloneResultData createSISCloneResultData() {
        return new SISCloneResultData();
    }

    /**
     * Create an instance of {@link StartBackup }
     *
     */
    public StartBackup createStartBackup() {
        return new StartBackup();
    }

    /**
     * Create an instance of {@link StartAppUnquiesce }
     *
     */
    public StartAppUnquiesce createStartAppUnquiesce() {
        return new StartAppUnquiesce();
    }

    /**
     * Create an instance of {@link StartCustomPluginOperationResponse }
     *
     */
    public StartCustomPluginOperationResponse createStartCustomPluginOperationResponse() {
        return new StartCustomPluginOperationResponse();
    }

    /**
     * Create an instance of {@link StartBackupWithOSSVResponse }
     *
     */
    public StartBackupWithOSSVResponse createStartBackupWithOSSVResponse() {
        return new StartBackupWithOSSVResponse();
    }

    /**
     * Create an instance of {@link WorkflowStatus }
     *
     */
    public WorkflowStatus createWorkflowStatus() {
        // WorkflowStatus has only this plain factory. Every call yields a separate instance.
        return new WorkflowStatus();
    }

    /**
     * Create an instance of {@link DeleteVolumeClone }
     *
     */
    public DeleteVolumeClone createDeleteVolumeClone() {
        return new DeleteVolumeClone();
    }

    /**
     * Create an instance of {@link StartClonesDelete }
     *
     */
    public StartClonesDelete createStartClonesDelete() {
        return new StartClonesDelete();
    }

    /**
     * Create an instance of {@link StartHelloWorld }
     *
     */
    public StartHelloWorld createStartHelloWorld() {
        return new StartHelloWorld();
    }

    /**
     * Create an instance of {@link VolumeCloneModel }
     *
     */
    public VolumeCloneModel createVolumeCloneModel() {
        // VolumeCloneModel has no QName here and appears only as content within other types.
        return new VolumeCloneModel();
    }

    /**
     * Create an instance of {@link RestoreFileResponse }
     *
     */
    public RestoreFileResponse createRestoreFileResponse() {
        return new RestoreFileResponse();
    }

    /**
     * Create an instance of {@link StartAppRestorePreOperationResponse }
     *
     */
    public StartAppRestorePreOperationResponse createStartAppRestorePreOperationResponse() {
        return new StartAppRestorePreOperationResponse();
    }

    /**
     * Create an instance of {@link DeleteSnapshotResponse }
     *
     */
    public DeleteSnapshotResponse createDeleteSnapshotResponse() {
        return new DeleteSnapshotResponse();
    }

    /**
     * Create an instance of {@link GetWorkflowStatus }
     *
     */
    public GetWorkflowStatus createGetWorkflowStatus() {
        return new GetWorkflowStatus();
    }

    /**
     * Create an instance of {@link StartSCDumpResponse }
     *
     */
    public StartSCDumpResponse createStartSCDumpResponse() {
        return new StartSCDumpResponse();
    }

    /**
     * Create an instance of {@link DeleteVolumeCloneResponse }
     *
     */
    public DeleteVolumeCloneResponse createDeleteVolumeCloneResponse() {
        return new DeleteVolumeCloneResponse();
    }

    /**
     * Create an instance of {@link StartAppMountResponse }
     *
     */
    public StartAppMountResponse createStartAppMountResponse() {
        return new StartAppMountResponse();
    }

    /**
     * Create an instance of {@link CreatePmDataset }
     *
     */
    public CreatePmDataset createCreatePmDataset() {
        return new CreatePmDataset();
    }

    /**
     * Create an instance of {@link StartAppDiscoveryResponse }
     *
     */
    public StartAppDiscoveryResponse createStartAppDiscoveryResponse() {
        return new StartAppDiscoveryResponse();
    }

    /**
     * Create an instance of {@link SnapVaultModel }
     *
     */
    public SnapVaultModel createSnapVaultModel() {
        // SnapVaultModel has only this plain factory and no element name in this registry.
        return new SnapVaultModel();
    }

    /**
     * Create an instance of {@link AgentPingResultData }
     *
     */
    public AgentPingResultData createAgentPingResultData() {
        // AgentPingResultData has no element declaration here. It is distinct from
        // AgentPingListResultData and AgentPingModelData, each of which has its own factory.
        return new AgentPingResultData();
    }

    /**
     * Create an instance of {@link GetSnapMirrorStatus }
     *
     */
    public GetSnapMirrorStatus createGetSnapMirrorStatus() {
        return new GetSnapMirrorStatus();
    }

    /**
     * Create an instance of {@link GetVolumeClonesResponse }
     *
     */
    public GetVolumeClonesResponse createGetVolumeClonesResponse() {
        return new GetVolumeClonesResponse();
    }

    /**
     * Create an instance of {@link StartArchiveLogDelete }
     *
     */
    public StartArchiveLogDelete createStartArchiveLogDelete() {
        return new StartArchiveLogDelete();
    }

    /**
     * Create an instance of {@link StartRestoreVolumesResponse }
     *
     */
    public StartRestoreVolumesResponse createStartRestoreVolumesResponse() {
        return new StartRestoreVolumesResponse();
    }

    /**
     * Create an instance of {@link SisCloneModel }
     *
     */
    public SisCloneModel createSisCloneModel() {
        // SisCloneModel is spelled with lower-case "is", unlike SISCloneResultData. The two are
        // separate types with separate factories.
        return new SisCloneModel();
    }

    /**
     * Create an instance of {@link SnapMirrorStatusListResultData }
     *
     */
    public SnapMirrorStatusListResultData createSnapMirrorStatusListResultData() {
        // SnapMirrorStatusListResultData has only this plain factory. No element in this registry
        // wraps it directly.
        return new SnapMirrorStatusListResultData();
    }

    /**
     * Create an instance of {@link StartAppQuiesceResponse }
     *
     */
    public StartAppQuiesceResponse createStartAppQuiesceResponse() {
        return new StartAppQuiesceResponse();
    }

    /**
     * Create an instance of {@link GetSnapVaultStatus }
     *
     */
    public GetSnapVaultStatus createGetSnapVaultStatus() {
        return new GetSnapVaultStatus();
    }

    /**
     * Create an instance of {@link GetSisClones }
     *
     */
    public GetSisClones createGetSisClones() {
        return new GetSisClones();
    }

    /**
     * Create an instance of {@link SnapshotListResultData.Snapshots }
     *
     */
    public SnapshotListResultData.Snapshots createSnapshotListResultDataSnapshots() {
        // The method name joins SnapshotListResultData and Snapshots, keeping it unique within
        // this class. The nested object is created on its own and is not attached to any outer
        // instance.
        return new SnapshotListResultData.Snapshots();
    }

    /**
     * Create an instance of {@link GetWorkflowStatusResponse }
     *
     */
    public GetWorkflowStatusResponse createGetWorkflowStatusResponse() {
        return new GetWorkflowStatusResponse();
    }

    /**
     * Create an instance of {@link PingAgentResponse }
     *
     */
    public PingAgentResponse createPingAgentResponse() {
        return new PingAgentResponse();
    }

    /**
     * Create an instance of {@link GetStatusOfRecentWorkflowsResponse }
     *
     */
    public GetStatusOfRecentWorkflowsResponse createGetStatusOfRecentWorkflowsResponse() {
        return new GetStatusOfRecentWorkflowsResponse();
    }

    /**
     * Create an instance of {@link StringArray }
     *
     */
    public StringArray createStringArray() {
        // StringArray has no element declaration here and is created for use as content only.
        return new StringArray();
    }

    /**
     * Create an instance of {@link GetAgentStatusResponse }
     *
     */
    public GetAgentStatusResponse createGetAgentStatusResponse() {
        return new GetAgentStatusResponse();
    }

    /**
     * Create an instance of {@link GetVolumesResponse }
     *
     */
    public GetVolumesResponse createGetVolumesResponse() {
        return new GetVolumesResponse();
    }

    /**
     * Create an instance of {@link GetFiles }
     *
     */
    public GetFiles createGetFiles() {
        return new GetFiles();
    }

    /**
     * Create an instance of {@link SnapMirrorModel }
     *
     */
    public SnapMirrorModel createSnapMirrorModel() {
        // SnapMirrorModel has only this plain factory and no QName in this registry.
        return new SnapMirrorModel();
    }

    /**
     * Create an instance of {@link RestoreFile }
     *
     */
    public RestoreFile createRestoreFile() {
        return new RestoreFile();
    }

    /**
     * Create an instance of {@link FileModel }
     *
     */
    public FileModel createFileModel() {
        // FileModel has no element name here. Each call returns a separate empty instance.
        return new FileModel();
    }

    /**
     * Create an instance of {@link RestoreSisCloneResponse }
     *
     */
    public RestoreSisCloneResponse createRestoreSisCloneResponse() {
        return new RestoreSisCloneResponse();
    }

    /**
     * Create an instance of {@link SnapVaultStatusListResultData }
     *
     */
    public SnapVaultStatusListResultData createSnapVaultStatusListResultData() {
        // SnapVaultStatusListResultData has only this plain factory. No element in this registry
        // wraps it.
        return new SnapVaultStatusListResultData();
    }

    /**
     * Create an instance of {@link StartBackupWithOSSV }
     *
     */
    public StartBackupWithOSSV createStartBackupWithOSSV() {
        return new StartBackupWithOSSV();
    }

    /**
     * Create an instance of {@link GetSisClonesResponse }
     *
     */
    public GetSisClonesResponse createGetSisClonesResponse() {
        return new GetSisClonesResponse();
    }

    /**
     * Create an instance of {@link ParamItem }
     *
     */
    public ParamItem createParamItem() {
        // ParamItem has no element declaration here and is created for use as content only.
        return new ParamItem();
    }

    /**
     * Create an instance of {@link RestoreVolume }
     *
     */
    public RestoreVolume createRestoreVolume() {
        return new RestoreVolume();
    }

    /**
     * Create an instance of {@link StartAppDefinedClone }
     *
     */
    public StartAppDefinedClone createStartAppDefinedClone() {
        return new StartAppDefinedClone();
    }

    /**
     * Create an instance of {@link VolumeCloneListResultData }
     *
     */
    public VolumeCloneListResultData createVolumeCloneListResultData() {
        // VolumeCloneListResultData has only this plain factory and no QName in this registry.
        return new VolumeCloneListResultData();
    }

    /**
     * Create an instance of {@link StartAppQuiesce }
     *
     */
    public StartAppQuiesce createStartAppQuiesce() {
        return new StartAppQuiesce();
    }

    /**
     * Create an instance of {@link GetStatusOfRecentWorkflows }
     *
     */
    public GetStatusOfRecentWorkflows createGetStatusOfRecentWorkflows() {
        return new GetStatusOfRecentWorkflows();
    }

    /**
     * Create an instance of {@link StartAppDefinedRestoreResponse }
     *
     */
    public StartAppDefinedRestoreResponse createStartAppDefinedRestoreResponse() {
        return new StartAppDefinedRestoreResponse();
    }

    /**
     * Create an instance of {@link FileListResultData }
     *
     */
    public FileListResultData createFileListResultData() {
        // FileListResultData has no element declaration here. It is available only as content
        // within other types.
        return new FileListResultData();
    }

    /**
     * Create an instance of {@link DeleteSisClone }
     *
     */
    public DeleteSisClone createDeleteSisClone() {
        return new DeleteSisClone();
    }

    /**
     * Create an instance of {@link GetSnapshotsBasedOnPattern }
     *
     */
    public GetSnapshotsBasedOnPattern createGetSnapshotsBasedOnPattern() {
        return new GetSnapshotsBasedOnPattern();
    }

    /**
     * Create an instance of {@link GetSnapshots }
     *
     */
    public GetSnapshots createGetSnapshots() {
        return new GetSnapshots();
    }

    /**
     * Create an instance of {@link AgentPingModelData }
     *
     */
    public AgentPingModelData createAgentPingModelData() {
        // AgentPingModelData has only this plain factory and no element name in this registry.
        return new AgentPingModelData();
    }

    /**
     * Create an instance of {@link StartBackupWithLunCloneResponse }
     *
     */
    public StartBackupWithLunCloneResponse createStartBackupWithLunCloneResponse() {
        return new StartBackupWithLunCloneResponse();
    }

    /**
     * Create an instance of {@link StartCustomPluginOperation }
     *
     */
    public StartCustomPluginOperation createStartCustomPluginOperation() {
        return new StartCustomPluginOperation();
    }

    /**
     * Create an instance of {@link RestoreSnapVault }
     *
     */
    public RestoreSnapVault createRestoreSnapVault() {
        return new RestoreSnapVault();
    }

    /**
     * Create an instance of {@link GetSnapshotsResponse }
     *
     */
    public GetSnapshotsResponse createGetSnapshotsResponse() {
        return new GetSnapshotsResponse();
    }

    /**
     * Create an instance of {@link WorkflowStatusResultData }
     *
     */
    public WorkflowStatusResultData createWorkflowStatusResultData() {
        // WorkflowStatusResultData has no element declaration here. It is a separate type from
        // WorkflowStatusListResultData, which has its own factory below.
        return new WorkflowStatusResultData();
    }

    /**
     * Create an instance of {@link WorkflowStatusListResultData }
     *
     */
    public WorkflowStatusListResultData createWorkflowStatusListResultData() {
        // WorkflowStatusListResultData has a nested type, StatusList, with its own factory.
        // Creating the outer object does not create the nested one.
        return new WorkflowStatusListResultData();
    }

    /**
     * Create an instance of {@link WorkflowStartResultData }
     *
     */
    public WorkflowStartResultData createWorkflowStartResultData() {
        // WorkflowStartResultData has only this plain factory and no QName in this registry.
        return new WorkflowStartResultData();
    }

    /**
     * Create an instance of {@link StartArchiveLogDeleteResponse }
     *
     */
    public StartArchiveLogDeleteResponse createStartArchiveLogDeleteResponse() {
        return new StartArchiveLogDeleteResponse();
    }

    /**
     * Create an instance of {@link WorkflowStatusListResultData.StatusList }
     *
     */
    public WorkflowStatusListResultData.StatusList createWorkflowStatusListResultDataStatusList() {
        // The method name joins WorkflowStatusListResultData and StatusList, keeping it unique
        // within this class. The nested instance is independent of any outer object.
        return new WorkflowStatusListResultData.StatusList();
    }

    /**
     * Create an instance of {@link StartAppRestorePostOperation }
     *
     */
    public StartAppRestorePostOperation createStartAppRestorePostOperation() {
        return new StartAppRestorePostOperation();
    }

    /**
     * Create an instance of {@link GetVolumeClones }
     *
     */
    public GetVolumeClones createGetVolumeClones() {
        return new GetVolumeClones();
    }

    /**
     * Create an instance of {@link StartAppDefinedRestore }
     *
     */
    public StartAppDefinedRestore createStartAppDefinedRestore() {
        return new StartAppDefinedRestore();
    }

    /**
     * Create an instance of {@link RestoreSnapVaultResponse }
     *
     */
    public RestoreSnapVaultResponse createRestoreSnapVaultResponse() {
        return new RestoreSnapVaultResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapshotsResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapshotsResponse")
    public JAXBElement<GetSnapshotsResponse> createGetSnapshotsResponse(GetSnapshotsResponse value) {
        // The QName passed here must name the same element as the @XmlElementDecl above it. A null
        // scope makes JAXBElement record the global scope, which marks this as a top-level element
        // rather than one local to some enclosing type. The declared type is the exact class, so a
        // value of that class is written without an xsi:type attribute. A null value is accepted
        // and gives an element whose isNil() is true, not an empty object.
        return new JAXBElement<GetSnapshotsResponse>(_GetSnapshotsResponse_QNAME, GetSnapshotsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupResponse")
    public JAXBElement<StartBackupResponse> createStartBackupResponse(StartBackupResponse value) {
        // Calling this with a null argument resolves to this overload, not the no-arg one. It
        // yields a nil startBackupResponse element rather than an empty StartBackupResponse.
        return new JAXBElement<StartBackupResponse>(_StartBackupResponse_QNAME, StartBackupResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteSisClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteSisClone")
    public JAXBElement<DeleteSisClone> createDeleteSisClone(DeleteSisClone value) {
        // The element name is deleteSisClone with the same mixed case as the class. The constant,
        // the annotation and the class must change together.
        return new JAXBElement<DeleteSisClone>(_DeleteSisClone_QNAME, DeleteSisClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapshotsBasedOnPattern }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapshotsBasedOnPattern")
    public JAXBElement<GetSnapshotsBasedOnPattern> createGetSnapshotsBasedOnPattern(GetSnapshotsBasedOnPattern value) {
        // The scope is null here as elsewhere, so getSnapshotsBasedOnPattern is a global element.
        // Its name is distinct from getSnapshots, and each has its own constant and declared type.
        return new JAXBElement<GetSnapshotsBasedOnPattern>(_GetSnapshotsBasedOnPattern_QNAME, GetSnapshotsBasedOnPattern.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartWorkflow }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startWorkflow")
    public JAXBElement<StartWorkflow> createStartWorkflow(StartWorkflow value) {
        // The declared type StartWorkflow fixes what class the value must have. A subclass value
        // would be written with an xsi:type attribute.
        return new JAXBElement<StartWorkflow>(_StartWorkflow_QNAME, StartWorkflow.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDefinedRestore }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDefinedRestore")
    public JAXBElement<StartAppDefinedRestore> createStartAppDefinedRestore(StartAppDefinedRestore value) {
        return new JAXBElement<StartAppDefinedRestore>(_StartAppDefinedRestore_QNAME, StartAppDefinedRestore.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetStatusOfRecentWorkflowsResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getStatusOfRecentWorkflowsResponse")
    public JAXBElement<GetStatusOfRecentWorkflowsResponse> createGetStatusOfRecentWorkflowsResponse(GetStatusOfRecentWorkflowsResponse value) {
        return new JAXBElement<GetStatusOfRecentWorkflowsResponse>(_GetStatusOfRecentWorkflowsResponse_QNAME, GetStatusOfRecentWorkflowsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePreCommandsResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePreCommandsResponse")
    public JAXBElement<StartAppRestorePreCommandsResponse> createStartAppRestorePreCommandsResponse(StartAppRestorePreCommandsResponse value) {
        return new JAXBElement<StartAppRestorePreCommandsResponse>(_StartAppRestorePreCommandsResponse_QNAME, StartAppRestorePreCommandsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSisClonesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSisClonesResponse")
    public JAXBElement<GetSisClonesResponse> createGetSisClonesResponse(GetSisClonesResponse value) {
        return new JAXBElement<GetSisClonesResponse>(_GetSisClonesResponse_QNAME, GetSisClonesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartSCDump }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startSCDump")
    public JAXBElement<StartSCDump> createStartSCDump(StartSCDump value) {
        // The local part comes from _StartSCDump_QNAME, whose capitals must stay as written to
        // match the annotation name startSCDump.
        return new JAXBElement<StartSCDump>(_StartSCDump_QNAME, StartSCDump.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingAgentResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "pingAgentResponse")
    public JAXBElement<PingAgentResponse> createPingAgentResponse(PingAgentResponse value) {
        return new JAXBElement<PingAgentResponse>(_PingAgentResponse_QNAME, PingAgentResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumes }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getVolumes")
    public JAXBElement<GetVolumes> createGetVolumes(GetVolumes value) {
        // getVolumes and getVolumesResponse are separate elements with separate constants.
        // Wrapping a GetVolumes with the response constant would not compile, because the declared
        // types differ.
        return new JAXBElement<GetVolumes>(_GetVolumes_QNAME, GetVolumes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDefinedCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDefinedCloneResponse")
    public JAXBElement<StartAppDefinedCloneResponse> createStartAppDefinedCloneResponse(StartAppDefinedCloneResponse value) {
        return new JAXBElement<StartAppDefinedCloneResponse>(_StartAppDefinedCloneResponse_QNAME, StartAppDefinedCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StopWorkflow }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "stopWorkflow")
    public JAXBElement<StopWorkflow> createStopWorkflow(StopWorkflow value) {
        return new JAXBElement<StopWorkflow>(_StopWorkflow_QNAME, StopWorkflow.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAgentStatus }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getAgentStatus")
    public JAXBElement<GetAgentStatus> createGetAgentStatus(GetAgentStatus value) {
        return new JAXBElement<GetAgentStatus>(_GetAgentStatus_QNAME, GetAgentStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppMount }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppMount")
    public JAXBElement<StartAppMount> createStartAppMount(StartAppMount value) {
        return new JAXBElement<StartAppMount>(_StartAppMount_QNAME, StartAppMount.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetStatusOfRecentWorkflows }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getStatusOfRecentWorkflows")
    public JAXBElement<GetStatusOfRecentWorkflows> createGetStatusOfRecentWorkflows(GetStatusOfRecentWorkflows value) {
        return new JAXBElement<GetStatusOfRecentWorkflows>(_GetStatusOfRecentWorkflows_QNAME, GetStatusOfRecentWorkflows.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithOSSV }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithOSSV")
    public JAXBElement<StartBackupWithOSSV> createStartBackupWithOSSV(StartBackupWithOSSV value) {
        // The OSSV capitals appear in the class, the constant and the annotation. All three must
        // stay in step.
        return new JAXBElement<StartBackupWithOSSV>(_StartBackupWithOSSV_QNAME, StartBackupWithOSSV.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetWorkflowStatus }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getWorkflowStatus")
    public JAXBElement<GetWorkflowStatus> createGetWorkflowStatus(GetWorkflowStatus value) {
        return new JAXBElement<GetWorkflowStatus>(_GetWorkflowStatus_QNAME, GetWorkflowStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDefinedClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDefinedClone")
    public JAXBElement<StartAppDefinedClone> createStartAppDefinedClone(StartAppDefinedClone value) {
        return new JAXBElement<StartAppDefinedClone>(_StartAppDefinedClone_QNAME, StartAppDefinedClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapVaultStatusResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapVaultStatusResponse")
    public JAXBElement<GetSnapVaultStatusResponse> createGetSnapVaultStatusResponse(GetSnapVaultStatusResponse value) {
        return new JAXBElement<GetSnapVaultStatusResponse>(_GetSnapVaultStatusResponse_QNAME, GetSnapVaultStatusResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapVaultStatus }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapVaultStatus")
    public JAXBElement<GetSnapVaultStatus> createGetSnapVaultStatus(GetSnapVaultStatus value) {
        return new JAXBElement<GetSnapVaultStatus>(_GetSnapVaultStatus_QNAME, GetSnapVaultStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteVolumeCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteVolumeCloneResponse")
    public JAXBElement<DeleteVolumeCloneResponse> createDeleteVolumeCloneResponse(DeleteVolumeCloneResponse value) {
        // deleteVolumeCloneResponse is a global element because the scope is null. The value is
        // stored in the returned JAXBElement as given.
        return new JAXBElement<DeleteVolumeCloneResponse>(_DeleteVolumeCloneResponse_QNAME, DeleteVolumeCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetApiVersionResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getApiVersionResponse")
    public JAXBElement<GetApiVersionResponse> createGetApiVersionResponse(GetApiVersionResponse value) {
        return new JAXBElement<GetApiVersionResponse>(_GetApiVersionResponse_QNAME, GetApiVersionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartSCDumpResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startSCDumpResponse")
    public JAXBElement<StartSCDumpResponse> createStartSCDumpResponse(StartSCDumpResponse value) {
        return new JAXBElement<StartSCDumpResponse>(_StartSCDumpResponse_QNAME, StartSCDumpResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreSisClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreSisClone")
    public JAXBElement<RestoreSisClone> createRestoreSisClone(RestoreSisClone value) {
        // The QName is shared with no other method. Reusing _RestoreSisClone_QNAME for another
        // type would give one element name two declared types.
        return new JAXBElement<RestoreSisClone>(_RestoreSisClone_QNAME, RestoreSisClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreatePmDataset }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "createPmDataset")
    public JAXBElement<CreatePmDataset> createCreatePmDataset(CreatePmDataset value) {
        return new JAXBElement<CreatePmDataset>(_CreatePmDataset_QNAME, CreatePmDataset.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreSnapVault }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreSnapVault")
    public JAXBElement<RestoreSnapVault> createRestoreSnapVault(RestoreSnapVault value) {
        return new JAXBElement<RestoreSnapVault>(_RestoreSnapVault_QNAME, RestoreSnapVault.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartRestoreVolumes }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startRestoreVolumes")
    public JAXBElement<StartRestoreVolumes> createStartRestoreVolumes(StartRestoreVolumes value) {
        // startRestoreVolumes uses the plural, unlike restoreVolume further down. The two are
        // separate elements with separate types and constants.
        return new JAXBElement<StartRestoreVolumes>(_StartRestoreVolumes_QNAME, StartRestoreVolumes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePreOperationResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePreOperationResponse")
    public JAXBElement<StartAppRestorePreOperationResponse> createStartAppRestorePreOperationResponse(StartAppRestorePreOperationResponse value) {
        return new JAXBElement<StartAppRestorePreOperationResponse>(_StartAppRestorePreOperationResponse_QNAME, StartAppRestorePreOperationResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartArchiveLogDelete }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startArchiveLogDelete")
    public JAXBElement<StartArchiveLogDelete> createStartArchiveLogDelete(StartArchiveLogDelete value) {
        return new JAXBElement<StartArchiveLogDelete>(_StartArchiveLogDelete_QNAME, StartArchiveLogDelete.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeClonesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getVolumeClonesResponse")
    public JAXBElement<GetVolumeClonesResponse> createGetVolumeClonesResponse(GetVolumeClonesResponse value) {
        return new JAXBElement<GetVolumeClonesResponse>(_GetVolumeClonesResponse_QNAME, GetVolumeClonesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartClonesDelete }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startClonesDelete")
    public JAXBElement<StartClonesDelete> createStartClonesDelete(StartClonesDelete value) {
        return new JAXBElement<StartClonesDelete>(_StartClonesDelete_QNAME, StartClonesDelete.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppUnmount }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppUnmount")
    public JAXBElement<StartAppUnmount> createStartAppUnmount(StartAppUnmount value) {
        return new JAXBElement<StartAppUnmount>(_StartAppUnmount_QNAME, StartAppUnmount.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartHelloWorld }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startHelloWorld")
    public JAXBElement<StartHelloWorld> createStartHelloWorld(StartHelloWorld value) {
        // startHelloWorld has the same wrapping rules as every other element here: global scope,
        // exact declared type, and a nil element when the value is null.
        return new JAXBElement<StartHelloWorld>(_StartHelloWorld_QNAME, StartHelloWorld.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithOSSVResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithOSSVResponse")
    public JAXBElement<StartBackupWithOSSVResponse> createStartBackupWithOSSVResponse(StartBackupWithOSSVResponse value) {
        return new JAXBElement<StartBackupWithOSSVResponse>(_StartBackupWithOSSVResponse_QNAME, StartBackupWithOSSVResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePostOperationResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePostOperationResponse")
    public JAXBElement<StartAppRestorePostOperationResponse> createStartAppRestorePostOperationResponse(StartAppRestorePostOperationResponse value) {
        return new JAXBElement<StartAppRestorePostOperationResponse>(_StartAppRestorePostOperationResponse_QNAME, StartAppRestorePostOperationResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithLunClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithLunClone")
    public JAXBElement<StartBackupWithLunClone> createStartBackupWithLunClone(StartBackupWithLunClone value) {
        return new JAXBElement<StartBackupWithLunClone>(_StartBackupWithLunClone_QNAME, StartBackupWithLunClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithVolumeClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithVolumeClone")
    public JAXBElement<StartBackupWithVolumeClone> createStartBackupWithVolumeClone(StartBackupWithVolumeClone value) {
        return new JAXBElement<StartBackupWithVolumeClone>(_StartBackupWithVolumeClone_QNAME, StartBackupWithVolumeClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFiles }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getFiles")
    public JAXBElement<GetFiles> createGetFiles(GetFiles value) {
        return new JAXBElement<GetFiles>(_GetFiles_QNAME, GetFiles.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreFileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreFileResponse")
    public JAXBElement<RestoreFileResponse> createRestoreFileResponse(RestoreFileResponse value) {
        return new JAXBElement<RestoreFileResponse>(_RestoreFileResponse_QNAME, RestoreFileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapshotsBasedOnPatternResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapshotsBasedOnPatternResponse")
    public JAXBElement<GetSnapshotsBasedOnPatternResponse> createGetSnapshotsBasedOnPatternResponse(GetSnapshotsBasedOnPatternResponse value) {
        return new JAXBElement<GetSnapshotsBasedOnPatternResponse>(_GetSnapshotsBasedOnPatternResponse_QNAME, GetSnapshotsBasedOnPatternResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeClones }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getVolumeClones")
    public JAXBElement<GetVolumeClones> createGetVolumeClones(GetVolumeClones value) {
        // getVolumeClones and getSisClones are distinct elements with distinct declared types. The
        // constant must match this method's annotation, not the other.
        return new JAXBElement<GetVolumeClones>(_GetVolumeClones_QNAME, GetVolumeClones.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAgentStatusResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getAgentStatusResponse")
    public JAXBElement<GetAgentStatusResponse> createGetAgentStatusResponse(GetAgentStatusResponse value) {
        return new JAXBElement<GetAgentStatusResponse>(_GetAgentStatusResponse_QNAME, GetAgentStatusResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreFiles }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreFiles")
    public JAXBElement<RestoreFiles> createRestoreFiles(RestoreFiles value) {
        // restoreFiles is plural and restoreFile singular. Each has its own constant, class and
        // factory, and mixing them would bind one element name to the wrong type.
        return new JAXBElement<RestoreFiles>(_RestoreFiles_QNAME, RestoreFiles.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDiscoveryResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDiscoveryResponse")
    public JAXBElement<StartAppDiscoveryResponse> createStartAppDiscoveryResponse(StartAppDiscoveryResponse value) {
        return new JAXBElement<StartAppDiscoveryResponse>(_StartAppDiscoveryResponse_QNAME, StartAppDiscoveryResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSisClones }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSisClones")
    public JAXBElement<GetSisClones> createGetSisClones(GetSisClones value) {
        return new JAXBElement<GetSisClones>(_GetSisClones_QNAME, GetSisClones.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreFilesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreFilesResponse")
    public JAXBElement<RestoreFilesResponse> createRestoreFilesResponse(RestoreFilesResponse value) {
        return new JAXBElement<RestoreFilesResponse>(_RestoreFilesResponse_QNAME, RestoreFilesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDefinedRestoreResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDefinedRestoreResponse")
    public JAXBElement<StartAppDefinedRestoreResponse> createStartAppDefinedRestoreResponse(StartAppDefinedRestoreResponse value) {
        return new JAXBElement<StartAppDefinedRestoreResponse>(_StartAppDefinedRestoreResponse_QNAME, StartAppDefinedRestoreResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppUnquiesceResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppUnquiesceResponse")
    public JAXBElement<StartAppUnquiesceResponse> createStartAppUnquiesceResponse(StartAppUnquiesceResponse value) {
        return new JAXBElement<StartAppUnquiesceResponse>(_StartAppUnquiesceResponse_QNAME, StartAppUnquiesceResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppUnmountResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppUnmountResponse")
    public JAXBElement<StartAppUnmountResponse> createStartAppUnmountResponse(StartAppUnmountResponse value) {
        return new JAXBElement<StartAppUnmountResponse>(_StartAppUnmountResponse_QNAME, StartAppUnmountResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapshots }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapshots")
    public JAXBElement<GetSnapshots> createGetSnapshots(GetSnapshots value) {
        // getSnapshots has no pattern argument in its name, unlike getSnapshotsBasedOnPattern. The
        // two constants must not be swapped.
        return new JAXBElement<GetSnapshots>(_GetSnapshots_QNAME, GetSnapshots.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePostCommandsResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePostCommandsResponse")
    public JAXBElement<StartAppRestorePostCommandsResponse> createStartAppRestorePostCommandsResponse(StartAppRestorePostCommandsResponse value) {
        return new JAXBElement<StartAppRestorePostCommandsResponse>(_StartAppRestorePostCommandsResponse_QNAME, StartAppRestorePostCommandsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteSnapshot }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteSnapshot")
    public JAXBElement<DeleteSnapshot> createDeleteSnapshot(DeleteSnapshot value) {
        return new JAXBElement<DeleteSnapshot>(_DeleteSnapshot_QNAME, DeleteSnapshot.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppDiscovery }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppDiscovery")
    public JAXBElement<StartAppDiscovery> createStartAppDiscovery(StartAppDiscovery value) {
        // This overload shares its name with the no-arg createStartAppDiscovery. Only this one
        // carries @XmlElementDecl, so JAXB uses this method for the element declaration.
        return new JAXBElement<StartAppDiscovery>(_StartAppDiscovery_QNAME, StartAppDiscovery.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapMirrorStatusResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapMirrorStatusResponse")
    public JAXBElement<GetSnapMirrorStatusResponse> createGetSnapMirrorStatusResponse(GetSnapMirrorStatusResponse value) {
        return new JAXBElement<GetSnapMirrorStatusResponse>(_GetSnapMirrorStatusResponse_QNAME, GetSnapMirrorStatusResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppQuiesce }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppQuiesce")
    public JAXBElement<StartAppQuiesce> createStartAppQuiesce(StartAppQuiesce value) {
        return new JAXBElement<StartAppQuiesce>(_StartAppQuiesce_QNAME, StartAppQuiesce.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StopWorkflowResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "stopWorkflowResponse")
    public JAXBElement<StopWorkflowResponse> createStopWorkflowResponse(StopWorkflowResponse value) {
        return new JAXBElement<StopWorkflowResponse>(_StopWorkflowResponse_QNAME, StopWorkflowResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartCustomPluginOperation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startCustomPluginOperation")
    public JAXBElement<StartCustomPluginOperation> createStartCustomPluginOperation(StartCustomPluginOperation value) {
        // startCustomPluginOperation is a global element like the others. The value is wrapped as
        // given, and a null value produces a nil element.
        return new JAXBElement<StartCustomPluginOperation>(_StartCustomPluginOperation_QNAME, StartCustomPluginOperation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartCustomPluginOperationResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startCustomPluginOperationResponse")
    public JAXBElement<StartCustomPluginOperationResponse> createStartCustomPluginOperationResponse(StartCustomPluginOperationResponse value) {
        return new JAXBElement<StartCustomPluginOperationResponse>(_StartCustomPluginOperationResponse_QNAME, StartCustomPluginOperationResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreSisCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreSisCloneResponse")
    public JAXBElement<RestoreSisCloneResponse> createRestoreSisCloneResponse(RestoreSisCloneResponse value) {
        return new JAXBElement<RestoreSisCloneResponse>(_RestoreSisCloneResponse_QNAME, RestoreSisCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreSnapVaultResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreSnapVaultResponse")
    public JAXBElement<RestoreSnapVaultResponse> createRestoreSnapVaultResponse(RestoreSnapVaultResponse value) {
        return new JAXBElement<RestoreSnapVaultResponse>(_RestoreSnapVaultResponse_QNAME, RestoreSnapVaultResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithVolumeCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithVolumeCloneResponse")
    public JAXBElement<StartBackupWithVolumeCloneResponse> createStartBackupWithVolumeCloneResponse(StartBackupWithVolumeCloneResponse value) {
        return new JAXBElement<StartBackupWithVolumeCloneResponse>(_StartBackupWithVolumeCloneResponse_QNAME, StartBackupWithVolumeCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackup }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackup")
    public JAXBElement<StartBackup> createStartBackup(StartBackup value) {
        // startBackup is a shorter name than startBackupWithLunClone, startBackupWithVolumeClone
        // and startBackupWithOSSV. Each is a separate element and must keep its own constant.
        return new JAXBElement<StartBackup>(_StartBackup_QNAME, StartBackup.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppUnquiesce }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppUnquiesce")
    public JAXBElement<StartAppUnquiesce> createStartAppUnquiesce(StartAppUnquiesce value) {
        return new JAXBElement<StartAppUnquiesce>(_StartAppUnquiesce_QNAME, StartAppUnquiesce.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSnapMirrorStatus }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getSnapMirrorStatus")
    public JAXBElement<GetSnapMirrorStatus> createGetSnapMirrorStatus(GetSnapMirrorStatus value) {
        return new JAXBElement<GetSnapMirrorStatus>(_GetSnapMirrorStatus_QNAME, GetSnapMirrorStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePostCommands }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePostCommands")
    public JAXBElement<StartAppRestorePostCommands> createStartAppRestorePostCommands(StartAppRestorePostCommands value) {
        return new JAXBElement<StartAppRestorePostCommands>(_StartAppRestorePostCommands_QNAME, StartAppRestorePostCommands.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePreOperation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePreOperation")
    public JAXBElement<StartAppRestorePreOperation> createStartAppRestorePreOperation(StartAppRestorePreOperation value) {
        return new JAXBElement<StartAppRestorePreOperation>(_StartAppRestorePreOperation_QNAME, StartAppRestorePreOperation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreatePmDatasetResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "createPmDatasetResponse")
    public JAXBElement<CreatePmDatasetResponse> createCreatePmDatasetResponse(CreatePmDatasetResponse value) {
        return new JAXBElement<CreatePmDatasetResponse>(_CreatePmDatasetResponse_QNAME, CreatePmDatasetResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteSnapshotResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteSnapshotResponse")
    public JAXBElement<DeleteSnapshotResponse> createDeleteSnapshotResponse(DeleteSnapshotResponse value) {
        return new JAXBElement<DeleteSnapshotResponse>(_DeleteSnapshotResponse_QNAME, DeleteSnapshotResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteSisCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteSisCloneResponse")
    public JAXBElement<DeleteSisCloneResponse> createDeleteSisCloneResponse(DeleteSisCloneResponse value) {
        return new JAXBElement<DeleteSisCloneResponse>(_DeleteSisCloneResponse_QNAME, DeleteSisCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getVolumesResponse")
    public JAXBElement<GetVolumesResponse> createGetVolumesResponse(GetVolumesResponse value) {
        return new JAXBElement<GetVolumesResponse>(_GetVolumesResponse_QNAME, GetVolumesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreVolumeResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreVolumeResponse")
    public JAXBElement<RestoreVolumeResponse> createRestoreVolumeResponse(RestoreVolumeResponse value) {
        return new JAXBElement<RestoreVolumeResponse>(_RestoreVolumeResponse_QNAME, RestoreVolumeResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartWorkflowResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startWorkflowResponse")
    public JAXBElement<StartWorkflowResponse> createStartWorkflowResponse(StartWorkflowResponse value) {
        return new JAXBElement<StartWorkflowResponse>(_StartWorkflowResponse_QNAME, StartWorkflowResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppMountResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppMountResponse")
    public JAXBElement<StartAppMountResponse> createStartAppMountResponse(StartAppMountResponse value) {
        return new JAXBElement<StartAppMountResponse>(_StartAppMountResponse_QNAME, StartAppMountResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartBackupWithLunCloneResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startBackupWithLunCloneResponse")
    public JAXBElement<StartBackupWithLunCloneResponse> createStartBackupWithLunCloneResponse(StartBackupWithLunCloneResponse value) {
        return new JAXBElement<StartBackupWithLunCloneResponse>(_StartBackupWithLunCloneResponse_QNAME, StartBackupWithLunCloneResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreVolume }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreVolume")
    public JAXBElement<RestoreVolume> createRestoreVolume(RestoreVolume value) {
        // restoreVolume is singular and distinct from startRestoreVolumes. The declared type
        // RestoreVolume must match the class the value really has.
        return new JAXBElement<RestoreVolume>(_RestoreVolume_QNAME, RestoreVolume.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePostOperation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePostOperation")
    public JAXBElement<StartAppRestorePostOperation> createStartAppRestorePostOperation(StartAppRestorePostOperation value) {
        return new JAXBElement<StartAppRestorePostOperation>(_StartAppRestorePostOperation_QNAME, StartAppRestorePostOperation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetApiVersion }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getApiVersion")
    public JAXBElement<GetApiVersion> createGetApiVersion(GetApiVersion value) {
        // getApiVersion is the request-side element, and getApiVersionResponse is a separate
        // element with its own class.
        return new JAXBElement<GetApiVersion>(_GetApiVersion_QNAME, GetApiVersion.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartHelloWorldResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startHelloWorldResponse")
    public JAXBElement<StartHelloWorldResponse> createStartHelloWorldResponse(StartHelloWorldResponse value) {
        return new JAXBElement<StartHelloWorldResponse>(_StartHelloWorldResponse_QNAME, StartHelloWorldResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppRestorePreCommands }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppRestorePreCommands")
    public JAXBElement<StartAppRestorePreCommands> createStartAppRestorePreCommands(StartAppRestorePreCommands value) {
        return new JAXBElement<StartAppRestorePreCommands>(_StartAppRestorePreCommands_QNAME, StartAppRestorePreCommands.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RestoreFile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "restoreFile")
    public JAXBElement<RestoreFile> createRestoreFile(RestoreFile value) {
        // restoreFile is singular. Its constant, annotation and declared type must agree, or
        // reading and writing will name the element differently.
        return new JAXBElement<RestoreFile>(_RestoreFile_QNAME, RestoreFile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartClonesDeleteResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startClonesDeleteResponse")
    public JAXBElement<StartClonesDeleteResponse> createStartClonesDeleteResponse(StartClonesDeleteResponse value) {
        return new JAXBElement<StartClonesDeleteResponse>(_StartClonesDeleteResponse_QNAME, StartClonesDeleteResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteVolumeClone }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "deleteVolumeClone")
    public JAXBElement<DeleteVolumeClone> createDeleteVolumeClone(DeleteVolumeClone value) {
        return new JAXBElement<DeleteVolumeClone>(_DeleteVolumeClone_QNAME, DeleteVolumeClone.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetWorkflowStatusResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getWorkflowStatusResponse")
    public JAXBElement<GetWorkflowStatusResponse> createGetWorkflowStatusResponse(GetWorkflowStatusResponse value) {
        return new JAXBElement<GetWorkflowStatusResponse>(_GetWorkflowStatusResponse_QNAME, GetWorkflowStatusResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFilesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "getFilesResponse")
    public JAXBElement<GetFilesResponse> createGetFilesResponse(GetFilesResponse value) {
        return new JAXBElement<GetFilesResponse>(_GetFilesResponse_QNAME, GetFilesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartArchiveLogDeleteResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startArchiveLogDeleteResponse")
    public JAXBElement<StartArchiveLogDeleteResponse> createStartArchiveLogDeleteResponse(StartArchiveLogDeleteResponse value) {
        return new JAXBElement<StartArchiveLogDeleteResponse>(_StartArchiveLogDeleteResponse_QNAME, StartArchiveLogDeleteResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartRestoreVolumesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startRestoreVolumesResponse")
    public JAXBElement<StartRestoreVolumesResponse> createStartRestoreVolumesResponse(StartRestoreVolumesResponse value) {
        return new JAXBElement<StartRestoreVolumesResponse>(_StartRestoreVolumesResponse_QNAME, StartRestoreVolumesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartAppQuiesceResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "startAppQuiesceResponse")
    public JAXBElement<StartAppQuiesceResponse> createStartAppQuiesceResponse(StartAppQuiesceResponse value) {
        return new JAXBElement<StartAppQuiesceResponse>(_StartAppQuiesceResponse_QNAME, StartAppQuiesceResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingAgent }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://engine.snapcreator.netapp.com/", name = "pingAgent")
    public JAXBElement<PingAgent> createPingAgent(PingAgent value) {
        // This is the last element declaration in the registry. The order of methods is not
        // significant, because JAXB finds them by their annotations, not by their position in the
        // class.
        return new JAXBElement<PingAgent>(_PingAgent_QNAME, PingAgent.class, null, value);
    }

}
