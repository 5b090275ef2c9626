/*
 * JAX-WS service endpoint interface for a remote SOAP service that runs backup, restore, clone,
 * snapshot, file, status and agent operations. A JAX-WS runtime builds a client proxy from these
 * annotations. Each call copies its arguments into the request wrapper bean named in
 * @RequestWrapper, sends it, unmarshals the response wrapper bean from @ResponseWrapper, and
 * returns that bean's result object. Most operations take a profileName, a configName and a
 * List<ParamItem> of extra parameters. Operations that begin work return WorkflowStartResultData.
 * getWorkflowStatus and stopWorkflow take a primitive int workflowId, so a null id cannot be
 * passed to them.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "Engine", targetNamespace = "http://engine.snapcreator.netapp.com/")
@XmlSeeAlso({
    // Listing ObjectFactory makes JAXB load every type that the factory creates into the same
    // context as the wrapper beans. This lets the runtime bind response types that no method
    // signature refers to directly. If the entry is removed, responses that contain such types may
    // fail to unmarshal.
    ObjectFactory.class
})
public interface Engine {


    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppRestorePreOperation", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePreOperation")
    @ResponseWrapper(localName = "startAppRestorePreOperationResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePreOperationResponse")
    public Result startAppRestorePreOperation(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SCDumpResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startSCDump", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartSCDump")
    @ResponseWrapper(localName = "startSCDumpResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartSCDumpResponse")
    public SCDumpResultData startSCDump(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppQuiesce", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppQuiesce")
    @ResponseWrapper(localName = "startAppQuiesceResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppQuiesceResponse")
    public WorkflowStartResultData startAppQuiesce(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppRestorePreCommands", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePreCommands")
    @ResponseWrapper(localName = "startAppRestorePreCommandsResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePreCommandsResponse")
    public Result startAppRestorePreCommands(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startArchiveLogDelete", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartArchiveLogDelete")
    @ResponseWrapper(localName = "startArchiveLogDeleteResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartArchiveLogDeleteResponse")
    public WorkflowStartResultData startArchiveLogDelete(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param snapshotName
     * @param primaryPath
     * @param configName
     * @param secondaryPath
     * @param secondaryControllerName
     * @param profileName
     * @param primaryControllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "restoreSnapVault", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreSnapVault")
    @ResponseWrapper(localName = "restoreSnapVaultResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreSnapVaultResponse")
    public WorkflowStartResultData restoreSnapVault(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "primaryControllerName", targetNamespace = "")
        String primaryControllerName,
        @WebParam(name = "secondaryControllerName", targetNamespace = "")
        String secondaryControllerName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "primaryPath", targetNamespace = "")
        String primaryPath,
        @WebParam(name = "secondaryPath", targetNamespace = "")
        String secondaryPath,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.VolumeListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getVolumes", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetVolumes")
    @ResponseWrapper(localName = "getVolumesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetVolumesResponse")
    public VolumeListResultData getVolumes(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppDefinedClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDefinedClone")
    @ResponseWrapper(localName = "startAppDefinedCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDefinedCloneResponse")
    public WorkflowStartResultData startAppDefinedClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppRestorePostOperation", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePostOperation")
    @ResponseWrapper(localName = "startAppRestorePostOperationResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePostOperationResponse")
    public Result startAppRestorePostOperation(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppRestorePostCommands", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePostCommands")
    @ResponseWrapper(localName = "startAppRestorePostCommandsResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppRestorePostCommandsResponse")
    public Result startAppRestorePostCommands(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startClonesDelete", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartClonesDelete")
    @ResponseWrapper(localName = "startClonesDeleteResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartClonesDeleteResponse")
    public WorkflowStartResultData startClonesDelete(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param workflowId
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.BooleanResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "stopWorkflow", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StopWorkflow")
    @ResponseWrapper(localName = "stopWorkflowResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StopWorkflowResponse")
    public BooleanResultData stopWorkflow(
        @WebParam(name = "workflowId", targetNamespace = "")
        int workflowId);

    /**
     * 
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStatusListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getStatusOfRecentWorkflows", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetStatusOfRecentWorkflows")
    @ResponseWrapper(localName = "getStatusOfRecentWorkflowsResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetStatusOfRecentWorkflowsResponse")
    public WorkflowStatusListResultData getStatusOfRecentWorkflows();

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startBackupWithOSSV", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithOSSV")
    @ResponseWrapper(localName = "startBackupWithOSSVResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithOSSVResponse")
    public WorkflowStartResultData startBackupWithOSSV(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param snapshotName
     * @param configName
     * @param profileName
     * @param volumes
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startRestoreVolumes", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartRestoreVolumes")
    @ResponseWrapper(localName = "startRestoreVolumesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartRestoreVolumesResponse")
    public WorkflowStartResultData startRestoreVolumes(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "volumes", targetNamespace = "")
        List<VolumeModel> volumes,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param sourceFiles
     * @param destinationPath
     * @param snapshotName
     * @param configName
     * @param controllerName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "restoreFiles", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreFiles")
    @ResponseWrapper(localName = "restoreFilesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreFilesResponse")
    public WorkflowStartResultData restoreFiles(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "sourceFiles", targetNamespace = "")
        List<String> sourceFiles,
        @WebParam(name = "destinationPath", targetNamespace = "")
        String destinationPath,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param policyName
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startBackupWithVolumeClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithVolumeClone")
    @ResponseWrapper(localName = "startBackupWithVolumeCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithVolumeCloneResponse")
    public WorkflowStartResultData startBackupWithVolumeClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.VolumeCloneListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getVolumeClones", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetVolumeClones")
    @ResponseWrapper(localName = "getVolumeClonesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetVolumeClonesResponse")
    public VolumeCloneListResultData getVolumeClones(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param workflowId
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStatusResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getWorkflowStatus", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetWorkflowStatus")
    @ResponseWrapper(localName = "getWorkflowStatusResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetWorkflowStatusResponse")
    public WorkflowStatusResultData getWorkflowStatus(
        @WebParam(name = "workflowId", targetNamespace = "")
        int workflowId);

    /**
     * 
     * @param snapshotName
     * @param cloneName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppUnmount", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppUnmount")
    @ResponseWrapper(localName = "startAppUnmountResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppUnmountResponse")
    public WorkflowStartResultData startAppUnmount(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "cloneName", targetNamespace = "")
        String cloneName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param actionName
     * @param parameters
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startWorkflow", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartWorkflow")
    @ResponseWrapper(localName = "startWorkflowResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartWorkflowResponse")
    public WorkflowStartResultData startWorkflow(
        @WebParam(name = "actionName", targetNamespace = "")
        String actionName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SISCloneResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSisClones", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSisClones")
    @ResponseWrapper(localName = "getSisClonesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSisClonesResponse")
    public SISCloneResultData getSisClones(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppDiscovery", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDiscovery")
    @ResponseWrapper(localName = "startAppDiscoveryResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDiscoveryResponse")
    public WorkflowStartResultData startAppDiscovery(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param path
     * @param parameters
     * @param configName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.FileListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getFiles", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetFiles")
    @ResponseWrapper(localName = "getFilesResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetFilesResponse")
    public FileListResultData getFiles(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "path", targetNamespace = "")
        String path,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param snapshotName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppDefinedRestore", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDefinedRestore")
    @ResponseWrapper(localName = "startAppDefinedRestoreResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppDefinedRestoreResponse")
    public WorkflowStartResultData startAppDefinedRestore(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @param cloneName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteVolumeClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteVolumeClone")
    @ResponseWrapper(localName = "deleteVolumeCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteVolumeCloneResponse")
    public Result deleteVolumeClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "cloneName", targetNamespace = "")
        String cloneName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startBackupWithLunClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithLunClone")
    @ResponseWrapper(localName = "startBackupWithLunCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupWithLunCloneResponse")
    public WorkflowStartResultData startBackupWithLunClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param snapshotName
     * @param volumeName
     * @param parameters
     * @param configName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteSnapshot", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteSnapshot")
    @ResponseWrapper(localName = "deleteSnapshotResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteSnapshotResponse")
    public Result deleteSnapshot(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "volumeName", targetNamespace = "")
        String volumeName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param pattern
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SnapshotListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSnapshotsBasedOnPattern", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapshotsBasedOnPattern")
    @ResponseWrapper(localName = "getSnapshotsBasedOnPatternResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapshotsBasedOnPatternResponse")
    public SnapshotListResultData getSnapshotsBasedOnPattern(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "pattern", targetNamespace = "")
        String pattern,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startHelloWorld", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartHelloWorld")
    @ResponseWrapper(localName = "startHelloWorldResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartHelloWorldResponse")
    public WorkflowStartResultData startHelloWorld(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startCustomPluginOperation", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartCustomPluginOperation")
    @ResponseWrapper(localName = "startCustomPluginOperationResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartCustomPluginOperationResponse")
    public WorkflowStartResultData startCustomPluginOperation(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SnapVaultStatusListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSnapVaultStatus", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapVaultStatus")
    @ResponseWrapper(localName = "getSnapVaultStatusResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapVaultStatusResponse")
    public SnapVaultStatusListResultData getSnapVaultStatus(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param hostName
     * @param port
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.AgentPingResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "pingAgent", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.PingAgent")
    @ResponseWrapper(localName = "pingAgentResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.PingAgentResponse")
    public AgentPingResultData pingAgent(
        @WebParam(name = "hostName", targetNamespace = "")
        String hostName,
        @WebParam(name = "port", targetNamespace = "")
        String port);

    /**
     * 
     * @param parameters
     * @param backupPath
     * @param configName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteSisClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteSisClone")
    @ResponseWrapper(localName = "deleteSisCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.DeleteSisCloneResponse")
    public Result deleteSisClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "backupPath", targetNamespace = "")
        String backupPath,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startBackup", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackup")
    @ResponseWrapper(localName = "startBackupResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartBackupResponse")
    public WorkflowStartResultData startBackup(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SnapMirrorStatusListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSnapMirrorStatus", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapMirrorStatus")
    @ResponseWrapper(localName = "getSnapMirrorStatusResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapMirrorStatusResponse")
    public SnapMirrorStatusListResultData getSnapMirrorStatus(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppUnquiesce", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppUnquiesce")
    @ResponseWrapper(localName = "startAppUnquiesceResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppUnquiesceResponse")
    public WorkflowStartResultData startAppUnquiesce(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param destinationPath
     * @param sourceFile
     * @param snapshotName
     * @param configName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "restoreFile", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreFile")
    @ResponseWrapper(localName = "restoreFileResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreFileResponse")
    public WorkflowStartResultData restoreFile(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "sourceFile", targetNamespace = "")
        String sourceFile,
        @WebParam(name = "destinationPath", targetNamespace = "")
        String destinationPath,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createPmDataset", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.CreatePmDataset")
    @ResponseWrapper(localName = "createPmDatasetResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.CreatePmDatasetResponse")
    public WorkflowStartResultData createPmDataset(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param snapshotName
     * @param volumeName
     * @param parameters
     * @param configName
     * @param policyName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.Result
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "restoreVolume", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreVolume")
    @ResponseWrapper(localName = "restoreVolumeResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreVolumeResponse")
    public Result restoreVolume(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "volumeName", targetNamespace = "")
        String volumeName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param volumeName
     * @param snapshotName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "startAppMount", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppMount")
    @ResponseWrapper(localName = "startAppMountResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.StartAppMountResponse")
    public WorkflowStartResultData startAppMount(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "snapshotName", targetNamespace = "")
        String snapshotName,
        @WebParam(name = "volumeName", targetNamespace = "")
        String volumeName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.AgentPingListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getAgentStatus", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetAgentStatus")
    @ResponseWrapper(localName = "getAgentStatusResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetAgentStatusResponse")
    public AgentPingListResultData getAgentStatus();

    /**
     * 
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.ApiVersionResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getApiVersion", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetApiVersion")
    @ResponseWrapper(localName = "getApiVersionResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetApiVersionResponse")
    public ApiVersionResultData getApiVersion();

    /**
     * 
     * @param policyName
     * @param parameters
     * @param configName
     * @param profileName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.SnapshotListResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSnapshots", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapshots")
    @ResponseWrapper(localName = "getSnapshotsResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.GetSnapshotsResponse")
    public SnapshotListResultData getSnapshots(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "policyName", targetNamespace = "")
        String policyName,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

    /**
     * 
     * @param parameters
     * @param destinationPath
     * @param sourcePath
     * @param configName
     * @param profileName
     * @param controllerName
     * @return
     *     returns com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.WorkflowStartResultData
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "restoreSisClone", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreSisClone")
    @ResponseWrapper(localName = "restoreSisCloneResponse", targetNamespace = "http://engine.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.RestoreSisCloneResponse")
    public WorkflowStartResultData restoreSisClone(
        @WebParam(name = "profileName", targetNamespace = "")
        String profileName,
        @WebParam(name = "configName", targetNamespace = "")
        String configName,
        @WebParam(name = "controllerName", targetNamespace = "")
        String controllerName,
        @WebParam(name = "sourcePath", targetNamespace = "")
        String sourcePath,
        @WebParam(name = "destinationPath", targetNamespace = "")
        String destinationPath,
        @WebParam(name = "parameters", targetNamespace = "")
        List<ParamItem> parameters);

}
