package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetDefaultGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultGlobalConfig");
    /**
     * Names come in pairs: an operation's request element, and the same name with "Response"
     * appended for its reply. Outgoing calls use the request half and incoming replies use the
     * response half. Dropping only one half breaks only that direction, which makes the loss easy
     * to miss until a reply arrives.
     */
    private final static QName _GetDefaultGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultGlobalConfigResponse");
    private final static QName _UpdateProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateProfileResponse");
    private final static QName _RenameConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "renameConfigResponse");
    /**
     * getTimestampForConfig is declared here and its reply getTimestampForConfigResponse near the
     * end. Position in this list carries no meaning, because lookups go by the name pair.
     */
    private final static QName _GetTimestampForConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getTimestampForConfig");
    private final static QName _GetDefaultMergedConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultMergedConfigResponse");
    private final static QName _ImportGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importGlobalConfigResponse");
    private final static QName _CreateConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createConfigResponse");
    /**
     * getApiVersion follows the same request/response rule as the configuration operations. Its
     * reply name must stay registered for any API version check to unmarshal.
     */
    private final static QName _GetApiVersion_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getApiVersion");
    private final static QName _UpdateGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateGlobalConfig");
    private final static QName _DeleteProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteProfile");
    private final static QName _UpdateProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateProfile");
    private final static QName _DeleteGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteGlobalConfigForProfileResponse");
    private final static QName _GetConfigsForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfigsForProfile");
    private final static QName _GetConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfig");
    private final static QName _ExportGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportGlobalConfig");
    private final static QName _DeleteProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteProfileResponse");
    private final static QName _SetDirectoryForConfigsResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "setDirectoryForConfigsResponse");
    private final static QName _GetDefaultConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultConfig");
    private final static QName _GetDefaultConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultConfigResponse");
    private final static QName _GetConfigDocumentResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfigDocumentResponse");
    private final static QName _CreateGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createGlobalConfigResponse");
    /**
     * Operations that act on one profile carry "ForProfile" in the name. They are separate
     * elements from the unqualified ones, for example createGlobalConfig and
     * createGlobalConfigForProfile. One name must never be reused for the other, since each QName
     * maps to exactly one Java type.
     */
    private final static QName _CreateGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createGlobalConfigForProfile");
    private final static QName _GetDefaultProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultProfileResponse");
    private final static QName _ImportConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importConfig");
    private final static QName _DeleteGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteGlobalConfigForProfile");
    private final static QName _CreateProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createProfileResponse");
    private final static QName _RenameProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "renameProfileResponse");
    private final static QName _RenameConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "renameConfig");
    private final static QName _GetGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getGlobalConfigResponse");
    private final static QName _UpdateGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateGlobalConfigResponse");
    private final static QName _ExportGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportGlobalConfigResponse");
    private final static QName _GetProfilesResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getProfilesResponse");
    private final static QName _ImportGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importGlobalConfig");
    private final static QName _DeleteGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteGlobalConfig");
    private final static QName _UpdateGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateGlobalConfigForProfile");
    private final static QName _ImportGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importGlobalConfigForProfileResponse");
    private final static QName _CreateGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createGlobalConfig");
    private final static QName _GetGlobalConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getGlobalConfig");
    private final static QName _DeleteGlobalConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteGlobalConfigResponse");
    private final static QName _ExportGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportGlobalConfigForProfile");
    private final static QName _GetDefaultProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultProfile");
    private final static QName _GetDefaultMergedConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getDefaultMergedConfig");
    private final static QName _ExportGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportGlobalConfigForProfileResponse");
    private final static QName _DeleteConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteConfigResponse");
    private final static QName _SetDirectoryForConfigs_QNAME = new QName("http://repository.snapcreator.netapp.com/", "setDirectoryForConfigs");
    private final static QName _ImportConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importConfigResponse");
    private final static QName _GetConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfigResponse");
    private final static QName _GetConfigsForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfigsForProfileResponse");
    private final static QName _ExportConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportConfig");
    private final static QName _GetGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getGlobalConfigForProfileResponse");
    private final static QName _CreateProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createProfile");
    private final static QName _GetGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getGlobalConfigForProfile");
    private final static QName _GetTimestampForConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getTimestampForConfigResponse");
    private final static QName _GetConfigDocument_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getConfigDocument");
    private final static QName _DeleteConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "deleteConfig");
    private final static QName _CreateGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createGlobalConfigForProfileResponse");
    private final static QName _GetProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getProfileResponse");
    private final static QName _GetApiVersionResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getApiVersionResponse");
    private final static QName _GetProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getProfile");
    private final static QName _RenameProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "renameProfile");
    private final static QName _UpdateConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateConfig");
    private final static QName _GetProfiles_QNAME = new QName("http://repository.snapcreator.netapp.com/", "getProfiles");
    private final static QName _ImportGlobalConfigForProfile_QNAME = new QName("http://repository.snapcreator.netapp.com/", "importGlobalConfigForProfile");
    private final static QName _UpdateConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateConfigResponse");
    private final static QName _UpdateGlobalConfigForProfileResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "updateGlobalConfigForProfileResponse");
    private final static QName _ExportConfigResponse_QNAME = new QName("http://repository.snapcreator.netapp.com/", "exportConfigResponse");
    private final static QName _CreateConfig_QNAME = new QName("http://repository.snapcreator.netapp.com/", "createConfig");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Filer }
     *
     */
    public Filer createFiler() {
        // Each no-argument factory returns a new object on every call. Nothing is pooled or
        // shared, and the caller owns the result. No fields are set here, so the object starts
        // with whatever its own constructor gives it. The factory itself keeps no per-instance
        // state: the constructor is empty and all fields are static constants. One ObjectFactory
        // can therefore serve any number of callers.
        return new Filer();
    }

    /**
     * Create an instance of {@link Connection }
     *
     */
    public Connection createConnection() {
        // Plain data types with no element declaration of their own are created only through these
        // no-argument methods. They reach the wire as content nested inside one of the declared
        // request or response elements.
        return new Connection();
    }

    /**
     * Create an instance of {@link DeleteGlobalConfigResponse }
     *
     */
    public DeleteGlobalConfigResponse createDeleteGlobalConfigResponse() {
        // This returns the bare bean. The overload further down that takes a
        // DeleteGlobalConfigResponse wraps such a bean under its element name. Both are needed:
        // the bean holds the data, and the wrapper supplies the element name it is written under.
        return new DeleteGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link Snapshot.Retentions }
     *
     */
    public Snapshot.Retentions createSnapshotRetentions() {
        // Nested types are named after both the outer and inner class. Retentions exists under
        // both Snapshot and SnapVault, and two no-argument methods cannot share a name in Java, so
        // the outer name keeps createSnapshotRetentions and createSnapVaultRetentions apart.
        return new Snapshot.Retentions();
    }

    /**
     * Create an instance of {@link UpdateProfileResponse }
     *
     */
    public UpdateProfileResponse createUpdateProfileResponse() {
        return new UpdateProfileResponse();
    }

    /**
     * Create an instance of {@link PostCommand }
     *
     */
    public PostCommand createPostCommand() {
        return new PostCommand();
    }

    /**
     * Create an instance of {@link OperationsManager }
     *
     */
    public OperationsManager createOperationsManager() {
        return new OperationsManager();
    }

    /**
     * Create an instance of {@link Clone }
     *
     */
    public Clone createClone() {
        return new Clone();
    }

    /**
     * Create an instance of {@link Parameter }
     *
     */
    public Parameter createParameter() {
        return new Parameter();
    }

    /**
     * Create an instance of {@link CMode }
     *
     */
    public CMode createCMode() {
        return new CMode();
    }

    /**
     * Create an instance of {@link PreCommand }
     *
     */
    public PreCommand createPreCommand() {
        return new PreCommand();
    }

    /**
     * Create an instance of {@link ImportConfig }
     *
     */
    public ImportConfig createImportConfig() {
        // createImportConfig exists twice. This form takes no argument and returns the bean. The
        // form that takes an ImportConfig returns it wrapped in a JAXBElement. Java tells them
        // apart by parameter list, so neither may be renamed to match the other's signature.
        return new ImportConfig();
    }

    /**
     * Create an instance of {@link CredentialEntry }
     *
     */
    public CredentialEntry createCredentialEntry() {
        return new CredentialEntry();
    }

    /**
     * Create an instance of {@link GetProfilesResponse }
     *
     */
    public GetProfilesResponse createGetProfilesResponse() {
        return new GetProfilesResponse();
    }

    /**
     * Create an instance of {@link CreateGlobalConfigForProfileResponse }
     *
     */
    public CreateGlobalConfigForProfileResponse createCreateGlobalConfigForProfileResponse() {
        return new CreateGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link ExportGlobalConfigResponse }
     *
     */
    public ExportGlobalConfigResponse createExportGlobalConfigResponse() {
        return new ExportGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link CloneAgent }
     *
     */
    public CloneAgent createCloneAgent() {
        // CloneAgent and Agent are distinct types with separate factories. Building one does not
        // build or attach the other.
        return new CloneAgent();
    }

    /**
     * Create an instance of {@link DeleteConfig }
     *
     */
    public DeleteConfig createDeleteConfig() {
        return new DeleteConfig();
    }

    /**
     * Create an instance of {@link GetConfigsForProfile }
     *
     */
    public GetConfigsForProfile createGetConfigsForProfile() {
        return new GetConfigsForProfile();
    }

    /**
     * Create an instance of {@link CreateConfigResponse }
     *
     */
    public CreateConfigResponse createCreateConfigResponse() {
        return new CreateConfigResponse();
    }

    /**
     * Create an instance of {@link UpdateGlobalConfig }
     *
     */
    public UpdateGlobalConfig createUpdateGlobalConfig() {
        return new UpdateGlobalConfig();
    }

    /**
     * Create an instance of {@link DeleteGlobalConfigForProfile }
     *
     */
    public DeleteGlobalConfigForProfile createDeleteGlobalConfigForProfile() {
        return new DeleteGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link Global }
     *
     */
    public Global createGlobal() {
        return new Global();
    }

    /**
     * Create an instance of {@link GetGlobalConfigForProfile }
     *
     */
    public GetGlobalConfigForProfile createGetGlobalConfigForProfile() {
        return new GetGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link ExportConfigResponse }
     *
     */
    public ExportConfigResponse createExportConfigResponse() {
        return new ExportConfigResponse();
    }

    /**
     * Create an instance of {@link GlobalResultData }
     *
     */
    public GlobalResultData createGlobalResultData() {
        // The ...ResultData types carry the payload of replies. Like the other beans, they start
        // empty and are filled either by the caller or by unmarshalling.
        return new GlobalResultData();
    }

    /**
     * Create an instance of {@link UpdateConfig }
     *
     */
    public UpdateConfig createUpdateConfig() {
        return new UpdateConfig();
    }

    /**
     * Create an instance of {@link RenameProfile }
     *
     */
    public RenameProfile createRenameProfile() {
        return new RenameProfile();
    }

    /**
     * Create an instance of {@link DeleteGlobalConfigForProfileResponse }
     *
     */
    public DeleteGlobalConfigForProfileResponse createDeleteGlobalConfigForProfileResponse() {
        return new DeleteGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link MessageItem }
     *
     */
    public MessageItem createMessageItem() {
        return new MessageItem();
    }

    /**
     * Create an instance of {@link PostCommand.UnquiesceCommands }
     *
     */
    public PostCommand.UnquiesceCommands createPostCommandUnquiesceCommands() {
        // UnquiesceCommands is nested in PostCommand, PreCommand and AppCommand. The prefix in the
        // method name selects the type, so callers must pick the factory whose outer class matches
        // the parent they will attach it to.
        return new PostCommand.UnquiesceCommands();
    }

    /**
     * Create an instance of {@link Retention }
     *
     */
    public Retention createRetention() {
        return new Retention();
    }

    /**
     * Create an instance of {@link DeleteGlobalConfig }
     *
     */
    public DeleteGlobalConfig createDeleteGlobalConfig() {
        return new DeleteGlobalConfig();
    }

    /**
     * Create an instance of {@link GetConfigResponse }
     *
     */
    public GetConfigResponse createGetConfigResponse() {
        return new GetConfigResponse();
    }

    /**
     * Create an instance of {@link GetConfigDocumentResponse }
     *
     */
    public GetConfigDocumentResponse createGetConfigDocumentResponse() {
        return new GetConfigDocumentResponse();
    }

    /**
     * Create an instance of {@link Result }
     *
     */
    public Result createResult() {
        return new Result();
    }

    /**
     * Create an instance of {@link GetDefaultGlobalConfig }
     *
     */
    public GetDefaultGlobalConfig createGetDefaultGlobalConfig() {
        return new GetDefaultGlobalConfig();
    }

    /**
     * Create an instance of {@link CreateGlobalConfigForProfile }
     *
     */
    public CreateGlobalConfigForProfile createCreateGlobalConfigForProfile() {
        return new CreateGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link PostCommand.QuiesceCommands }
     *
     */
    public PostCommand.QuiesceCommands createPostCommandQuiesceCommands() {
        // QuiesceCommands also appears under PreCommand and AppCommand. These are unrelated Java
        // types despite the shared inner name, and an instance of one cannot be assigned where
        // another is expected.
        return new PostCommand.QuiesceCommands();
    }

    /**
     * Create an instance of {@link PreCommand.QuiesceCommands }
     *
     */
    public PreCommand.QuiesceCommands createPreCommandQuiesceCommands() {
        return new PreCommand.QuiesceCommands();
    }

    /**
     * Create an instance of {@link GetConfigsForProfileResponse }
     *
     */
    public GetConfigsForProfileResponse createGetConfigsForProfileResponse() {
        return new GetConfigsForProfileResponse();
    }

    /**
     * Create an instance of {@link GetProfileResponse }
     *
     */
    public GetProfileResponse createGetProfileResponse() {
        return new GetProfileResponse();
    }

    /**
     * Create an instance of {@link CreateProfile }
     *
     */
    public CreateProfile createCreateProfile() {
        return new CreateProfile();
    }

    /**
     * Create an instance of {@link Settings.VfilerVolumes }
     *
     */
    public Settings.VfilerVolumes createSettingsVfilerVolumes() {
        // Settings has several nested holders: VfilerVolumes, Volumes, Filers and Parameters. Each
        // has its own factory. Volumes also exists under SnapVault and SnapMirror, which is why
        // this method carries the Settings prefix.
        return new Settings.VfilerVolumes();
    }

    /**
     * Create an instance of {@link Agent }
     *
     */
    public Agent createAgent() {
        return new Agent();
    }

    /**
     * Create an instance of {@link GetDefaultGlobalConfigResponse }
     *
     */
    public GetDefaultGlobalConfigResponse createGetDefaultGlobalConfigResponse() {
        return new GetDefaultGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link ImportGlobalConfigResponse }
     *
     */
    public ImportGlobalConfigResponse createImportGlobalConfigResponse() {
        return new ImportGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link UpdateGlobalConfigForProfileResponse }
     *
     */
    public UpdateGlobalConfigForProfileResponse createUpdateGlobalConfigForProfileResponse() {
        return new UpdateGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link ConfigResultData }
     *
     */
    public ConfigResultData createConfigResultData() {
        return new ConfigResultData();
    }

    /**
     * Create an instance of {@link SetDirectoryForConfigsResponse }
     *
     */
    public SetDirectoryForConfigsResponse createSetDirectoryForConfigsResponse() {
        return new SetDirectoryForConfigsResponse();
    }

    /**
     * Create an instance of {@link Config }
     *
     */
    public Config createConfig() {
        return new Config();
    }

    /**
     * Create an instance of {@link CModeCredentialMap }
     *
     */
    public CModeCredentialMap createCModeCredentialMap() {
        return new CModeCredentialMap();
    }

    /**
     * Create an instance of {@link Application.ValidateVolumes }
     *
     */
    public Application.ValidateVolumes createApplicationValidateVolumes() {
        // Application.ValidateVolumes is the only nested type under Application. The
        // outer-plus-inner naming still applies, so a later sibling type would not clash with it.
        return new Application.ValidateVolumes();
    }

    /**
     * Create an instance of {@link SnapVault.Volumes }
     *
     */
    public SnapVault.Volumes createSnapVaultVolumes() {
        return new SnapVault.Volumes();
    }

    /**
     * Create an instance of {@link CreateGlobalConfig }
     *
     */
    public CreateGlobalConfig createCreateGlobalConfig() {
        return new CreateGlobalConfig();
    }

    /**
     * Create an instance of {@link GetGlobalConfigForProfileResponse }
     *
     */
    public GetGlobalConfigForProfileResponse createGetGlobalConfigForProfileResponse() {
        return new GetGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link Archive }
     *
     */
    public Archive createArchive() {
        return new Archive();
    }

    /**
     * Create an instance of {@link GetConfig }
     *
     */
    public GetConfig createGetConfig() {
        return new GetConfig();
    }

    /**
     * Create an instance of {@link UpdateProfile }
     *
     */
    public UpdateProfile createUpdateProfile() {
        return new UpdateProfile();
    }

    /**
     * Create an instance of {@link Snapshot.SisCloneFiles }
     *
     */
    public Snapshot.SisCloneFiles createSnapshotSisCloneFiles() {
        return new Snapshot.SisCloneFiles();
    }

    /**
     * Create an instance of {@link ExportGlobalConfigForProfileResponse }
     *
     */
    public ExportGlobalConfigForProfileResponse createExportGlobalConfigForProfileResponse() {
        return new ExportGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link Snapshot.MetadataCommands }
     *
     */
    public Snapshot.MetadataCommands createSnapshotMetadataCommands() {
        return new Snapshot.MetadataCommands();
    }

    /**
     * Create an instance of {@link PreCommand.CloneDeleteCommands }
     *
     */
    public PreCommand.CloneDeleteCommands createPreCommandCloneDeleteCommands() {
        return new PreCommand.CloneDeleteCommands();
    }

    /**
     * Create an instance of {@link GetApiVersionResponse }
     *
     */
    public GetApiVersionResponse createGetApiVersionResponse() {
        return new GetApiVersionResponse();
    }

    /**
     * Create an instance of {@link ControllerEntry }
     *
     */
    public ControllerEntry createControllerEntry() {
        return new ControllerEntry();
    }

    /**
     * Create an instance of {@link PostCommand.Commands }
     *
     */
    public PostCommand.Commands createPostCommandCommands() {
        // Commands is nested in PostCommand, PreCommand and Snapshot. The three factories return
        // three unrelated types.
        return new PostCommand.Commands();
    }

    /**
     * Create an instance of {@link SnapMirror.CascadingVolumes }
     *
     */
    public SnapMirror.CascadingVolumes createSnapMirrorCascadingVolumes() {
        return new SnapMirror.CascadingVolumes();
    }

    /**
     * Create an instance of {@link Ossv }
     *
     */
    public Ossv createOssv() {
        return new Ossv();
    }

    /**
     * Create an instance of {@link GetDefaultProfileResponse }
     *
     */
    public GetDefaultProfileResponse createGetDefaultProfileResponse() {
        return new GetDefaultProfileResponse();
    }

    /**
     * Create an instance of {@link GetApiVersion }
     *
     */
    public GetApiVersion createGetApiVersion() {
        return new GetApiVersion();
    }

    /**
     * Create an instance of {@link PreCommand.ExitCommands }
     *
     */
    public PreCommand.ExitCommands createPreCommandExitCommands() {
        return new PreCommand.ExitCommands();
    }

    /**
     * Create an instance of {@link GetDefaultProfile }
     *
     */
    public GetDefaultProfile createGetDefaultProfile() {
        return new GetDefaultProfile();
    }

    /**
     * Create an instance of {@link Snapshot }
     *
     */
    public Snapshot createSnapshot() {
        return new Snapshot();
    }

    /**
     * Create an instance of {@link PreCommand.Commands }
     *
     */
    public PreCommand.Commands createPreCommandCommands() {
        return new PreCommand.Commands();
    }

    /**
     * Create an instance of {@link ExportGlobalConfigForProfile }
     *
     */
    public ExportGlobalConfigForProfile createExportGlobalConfigForProfile() {
        return new ExportGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link GetConfigDocument }
     *
     */
    public GetConfigDocument createGetConfigDocument() {
        return new GetConfigDocument();
    }

    /**
     * Create an instance of {@link Profile }
     *
     */
    public Profile createProfile() {
        return new Profile();
    }

    /**
     * Create an instance of {@link AppCommand }
     *
     */
    public AppCommand createAppCommand() {
        return new AppCommand();
    }

    /**
     * Create an instance of {@link DeleteProfileResponse }
     *
     */
    public DeleteProfileResponse createDeleteProfileResponse() {
        return new DeleteProfileResponse();
    }

    /**
     * Create an instance of {@link GetTimestampForConfigResponse }
     *
     */
    public GetTimestampForConfigResponse createGetTimestampForConfigResponse() {
        return new GetTimestampForConfigResponse();
    }

    /**
     * Create an instance of {@link UpdateGlobalConfigResponse }
     *
     */
    public UpdateGlobalConfigResponse createUpdateGlobalConfigResponse() {
        return new UpdateGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link Credentials }
     *
     */
    public Credentials createCredentials() {
        return new Credentials();
    }

    /**
     * Create an instance of {@link SetDirectoryForConfigs }
     *
     */
    public SetDirectoryForConfigs createSetDirectoryForConfigs() {
        return new SetDirectoryForConfigs();
    }

    /**
     * Create an instance of {@link DeleteConfigResponse }
     *
     */
    public DeleteConfigResponse createDeleteConfigResponse() {
        return new DeleteConfigResponse();
    }

    /**
     * Create an instance of {@link PreCommand.RestoreCommands }
     *
     */
    public PreCommand.RestoreCommands createPreCommandRestoreCommands() {
        // RestoreCommands exists under PreCommand and PostCommand. Keep the prefix when calling so
        // a pre-step list is not built where a post-step list is needed.
        return new PreCommand.RestoreCommands();
    }

    /**
     * Create an instance of {@link GetDefaultConfigResponse }
     *
     */
    public GetDefaultConfigResponse createGetDefaultConfigResponse() {
        return new GetDefaultConfigResponse();
    }

    /**
     * Create an instance of {@link AppCommand.UmountCommands }
     *
     */
    public AppCommand.UmountCommands createAppCommandUmountCommands() {
        return new AppCommand.UmountCommands();
    }

    /**
     * Create an instance of {@link LongResultData }
     *
     */
    public LongResultData createLongResultData() {
        return new LongResultData();
    }

    /**
     * Create an instance of {@link Command }
     *
     */
    public Command createCommand() {
        return new Command();
    }

    /**
     * Create an instance of {@link PostCommand.RestoreCommands }
     *
     */
    public PostCommand.RestoreCommands createPostCommandRestoreCommands() {
        return new PostCommand.RestoreCommands();
    }

    /**
     * Create an instance of {@link AppCommand.QuiesceCommands }
     *
     */
    public AppCommand.QuiesceCommands createAppCommandQuiesceCommands() {
        return new AppCommand.QuiesceCommands();
    }

    /**
     * Create an instance of {@link ProfileListResultData }
     *
     */
    public ProfileListResultData createProfileListResultData() {
        return new ProfileListResultData();
    }

    /**
     * Create an instance of {@link ApiVersionResultData }
     *
     */
    public ApiVersionResultData createApiVersionResultData() {
        return new ApiVersionResultData();
    }

    /**
     * Create an instance of {@link ImportConfigResponse }
     *
     */
    public ImportConfigResponse createImportConfigResponse() {
        return new ImportConfigResponse();
    }

    /**
     * Create an instance of {@link GetGlobalConfigResponse }
     *
     */
    public GetGlobalConfigResponse createGetGlobalConfigResponse() {
        return new GetGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link ProfileListResultData.Profiles }
     *
     */
    public ProfileListResultData.Profiles createProfileListResultDataProfiles() {
        return new ProfileListResultData.Profiles();
    }

    /**
     * Create an instance of {@link SnapVault }
     *
     */
    public SnapVault createSnapVault() {
        return new SnapVault();
    }

    /**
     * Create an instance of {@link AppCommand.MountCommands }
     *
     */
    public AppCommand.MountCommands createAppCommandMountCommands() {
        return new AppCommand.MountCommands();
    }

    /**
     * Create an instance of {@link PreCommand.CloneCreateCommands }
     *
     */
    public PreCommand.CloneCreateCommands createPreCommandCloneCreateCommands() {
        // CloneCreateCommands likewise has a PreCommand and a PostCommand variant, with the
        // matching PostCommand factory just below.
        return new PreCommand.CloneCreateCommands();
    }

    /**
     * Create an instance of {@link PostCommand.CloneCreateCommands }
     *
     */
    public PostCommand.CloneCreateCommands createPostCommandCloneCreateCommands() {
        return new PostCommand.CloneCreateCommands();
    }

    /**
     * Create an instance of {@link Ossv.FsSnapshotCommands }
     *
     */
    public Ossv.FsSnapshotCommands createOssvFsSnapshotCommands() {
        return new Ossv.FsSnapshotCommands();
    }

    /**
     * Create an instance of {@link Settings.Volumes }
     *
     */
    public Settings.Volumes createSettingsVolumes() {
        // Settings.Volumes is separate from SnapVault.Volumes and SnapMirror.Volumes. The outer
        // class in the method name is the only thing that distinguishes the three factories.
        return new Settings.Volumes();
    }

    /**
     * Create an instance of {@link GetProfile }
     *
     */
    public GetProfile createGetProfile() {
        return new GetProfile();
    }

    /**
     * Create an instance of {@link GetDefaultMergedConfig }
     *
     */
    public GetDefaultMergedConfig createGetDefaultMergedConfig() {
        return new GetDefaultMergedConfig();
    }

    /**
     * Create an instance of {@link DeleteProfile }
     *
     */
    public DeleteProfile createDeleteProfile() {
        return new DeleteProfile();
    }

    /**
     * Create an instance of {@link PreCommand.UnquiesceCommands }
     *
     */
    public PreCommand.UnquiesceCommands createPreCommandUnquiesceCommands() {
        return new PreCommand.UnquiesceCommands();
    }

    /**
     * Create an instance of {@link ConfigListResultData }
     *
     */
    public ConfigListResultData createConfigListResultData() {
        return new ConfigListResultData();
    }

    /**
     * Create an instance of {@link ExportGlobalConfig }
     *
     */
    public ExportGlobalConfig createExportGlobalConfig() {
        return new ExportGlobalConfig();
    }

    /**
     * Create an instance of {@link SnapVault.QtreeInclude }
     *
     */
    public SnapVault.QtreeInclude createSnapVaultQtreeInclude() {
        return new SnapVault.QtreeInclude();
    }

    /**
     * Create an instance of {@link Event }
     *
     */
    public Event createEvent() {
        return new Event();
    }

    /**
     * Create an instance of {@link SnapMirror }
     *
     */
    public SnapMirror createSnapMirror() {
        return new SnapMirror();
    }

    /**
     * Create an instance of {@link DocumentResult.Contents }
     *
     */
    public DocumentResult.Contents createDocumentResultContents() {
        // DocumentResult.Contents is created separately from DocumentResult. A new DocumentResult
        // does not come with a Contents attached.
        return new DocumentResult.Contents();
    }

    /**
     * Create an instance of {@link SnapMirror.Volumes }
     *
     */
    public SnapMirror.Volumes createSnapMirrorVolumes() {
        return new SnapMirror.Volumes();
    }

    /**
     * Create an instance of {@link RenameProfileResponse }
     *
     */
    public RenameProfileResponse createRenameProfileResponse() {
        return new RenameProfileResponse();
    }

    /**
     * Create an instance of {@link GetTimestampForConfig }
     *
     */
    public GetTimestampForConfig createGetTimestampForConfig() {
        return new GetTimestampForConfig();
    }

    /**
     * Create an instance of {@link GetProfiles }
     *
     */
    public GetProfiles createGetProfiles() {
        return new GetProfiles();
    }

    /**
     * Create an instance of {@link ProtectionManager }
     *
     */
    public ProtectionManager createProtectionManager() {
        return new ProtectionManager();
    }

    /**
     * Create an instance of {@link AppCommand.ArchiveCommands }
     *
     */
    public AppCommand.ArchiveCommands createAppCommandArchiveCommands() {
        return new AppCommand.ArchiveCommands();
    }

    /**
     * Create an instance of {@link CreateConfig }
     *
     */
    public CreateConfig createCreateConfig() {
        return new CreateConfig();
    }

    /**
     * Create an instance of {@link GetGlobalConfig }
     *
     */
    public GetGlobalConfig createGetGlobalConfig() {
        return new GetGlobalConfig();
    }

    /**
     * Create an instance of {@link UpdateConfigResponse }
     *
     */
    public UpdateConfigResponse createUpdateConfigResponse() {
        return new UpdateConfigResponse();
    }

    /**
     * Create an instance of {@link ConfigListResultData.Configs }
     *
     */
    public ConfigListResultData.Configs createConfigListResultDataConfigs() {
        // ConfigListResultData.Configs and ProfileListResultData.Profiles are list holders nested
        // in their result types. Each must be created and attached by the caller or by
        // unmarshalling.
        return new ConfigListResultData.Configs();
    }

    /**
     * Create an instance of {@link PostCommand.DataTransferCommands }
     *
     */
    public PostCommand.DataTransferCommands createPostCommandDataTransferCommands() {
        return new PostCommand.DataTransferCommands();
    }

    /**
     * Create an instance of {@link ExportConfig }
     *
     */
    public ExportConfig createExportConfig() {
        return new ExportConfig();
    }

    /**
     * Create an instance of {@link ProfileResultData }
     *
     */
    public ProfileResultData createProfileResultData() {
        return new ProfileResultData();
    }

    /**
     * Create an instance of {@link UpdateGlobalConfigForProfile }
     *
     */
    public UpdateGlobalConfigForProfile createUpdateGlobalConfigForProfile() {
        return new UpdateGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link SnapVault.Retentions }
     *
     */
    public SnapVault.Retentions createSnapVaultRetentions() {
        return new SnapVault.Retentions();
    }

    /**
     * Create an instance of {@link Volume }
     *
     */
    public Volume createVolume() {
        return new Volume();
    }

    /**
     * Create an instance of {@link CreateProfileResponse }
     *
     */
    public CreateProfileResponse createCreateProfileResponse() {
        return new CreateProfileResponse();
    }

    /**
     * Create an instance of {@link GetDefaultConfig }
     *
     */
    public GetDefaultConfig createGetDefaultConfig() {
        return new GetDefaultConfig();
    }

    /**
     * Create an instance of {@link Settings.Filers }
     *
     */
    public Settings.Filers createSettingsFilers() {
        return new Settings.Filers();
    }

    /**
     * Create an instance of {@link Snapshot.Commands }
     *
     */
    public Snapshot.Commands createSnapshotCommands() {
        return new Snapshot.Commands();
    }

    /**
     * Create an instance of {@link Clone.SecondaryVolumes }
     *
     */
    public Clone.SecondaryVolumes createCloneSecondaryVolumes() {
        return new Clone.SecondaryVolumes();
    }

    /**
     * Create an instance of {@link RenameConfigResponse }
     *
     */
    public RenameConfigResponse createRenameConfigResponse() {
        return new RenameConfigResponse();
    }

    /**
     * Create an instance of {@link ImportGlobalConfigForProfileResponse }
     *
     */
    public ImportGlobalConfigForProfileResponse createImportGlobalConfigForProfileResponse() {
        return new ImportGlobalConfigForProfileResponse();
    }

    /**
     * Create an instance of {@link Settings.Parameters }
     *
     */
    public Settings.Parameters createSettingsParameters() {
        return new Settings.Parameters();
    }

    /**
     * Create an instance of {@link Application }
     *
     */
    public Application createApplication() {
        return new Application();
    }

    /**
     * Create an instance of {@link RenameConfig }
     *
     */
    public RenameConfig createRenameConfig() {
        return new RenameConfig();
    }

    /**
     * Create an instance of {@link GetDefaultMergedConfigResponse }
     *
     */
    public GetDefaultMergedConfigResponse createGetDefaultMergedConfigResponse() {
        return new GetDefaultMergedConfigResponse();
    }

    /**
     * Create an instance of {@link ImportGlobalConfig }
     *
     */
    public ImportGlobalConfig createImportGlobalConfig() {
        return new ImportGlobalConfig();
    }

    /**
     * Create an instance of {@link ControllerMap }
     *
     */
    public ControllerMap createControllerMap() {
        return new ControllerMap();
    }

    /**
     * Create an instance of {@link AppCommand.UnquiesceCommands }
     *
     */
    public AppCommand.UnquiesceCommands createAppCommandUnquiesceCommands() {
        return new AppCommand.UnquiesceCommands();
    }

    /**
     * Create an instance of {@link ImportGlobalConfigForProfile }
     *
     */
    public ImportGlobalConfigForProfile createImportGlobalConfigForProfile() {
        return new ImportGlobalConfigForProfile();
    }

    /**
     * Create an instance of {@link DocumentResult }
     *
     */
    public DocumentResult createDocumentResult() {
        return new DocumentResult();
    }

    /**
     * Create an instance of {@link CreateGlobalConfigResponse }
     *
     */
    public CreateGlobalConfigResponse createCreateGlobalConfigResponse() {
        return new CreateGlobalConfigResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultGlobalConfig")
    public JAXBElement<GetDefaultGlobalConfig> createGetDefaultGlobalConfig(GetDefaultGlobalConfig value) {
        // Argument order is element name, declared type, scope, value. A null scope makes
        // JAXBElement record the declaration as global. The declared type must be the same class
        // as the type parameter, because it tells JAXB which binding to use for the value. The
        // JAXBElement holds the given object itself, so later changes to the value appear when it
        // is marshalled. A null value is accepted, and isNil() then reports true.
        return new JAXBElement<GetDefaultGlobalConfig>(_GetDefaultGlobalConfig_QNAME, GetDefaultGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultGlobalConfigResponse")
    public JAXBElement<GetDefaultGlobalConfigResponse> createGetDefaultGlobalConfigResponse(GetDefaultGlobalConfigResponse value) {
        // Response elements are what a reply unmarshals into. The result is a JAXBElement whose
        // getValue() is the bean. If this name were not registered, a reply carrying it could not
        // be mapped to GetDefaultGlobalConfigResponse.
        return new JAXBElement<GetDefaultGlobalConfigResponse>(_GetDefaultGlobalConfigResponse_QNAME, GetDefaultGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateProfileResponse")
    public JAXBElement<UpdateProfileResponse> createUpdateProfileResponse(UpdateProfileResponse value) {
        // JAXB finds element declarations by the @XmlElementDecl annotation and return type, not
        // by the method name. The annotation's namespace and name must equal the QName constant
        // passed here. If they differ, the declaration and the wrapper disagree about the element.
        return new JAXBElement<UpdateProfileResponse>(_UpdateProfileResponse_QNAME, UpdateProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RenameConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "renameConfigResponse")
    public JAXBElement<RenameConfigResponse> createRenameConfigResponse(RenameConfigResponse value) {
        return new JAXBElement<RenameConfigResponse>(_RenameConfigResponse_QNAME, RenameConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTimestampForConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getTimestampForConfig")
    public JAXBElement<GetTimestampForConfig> createGetTimestampForConfig(GetTimestampForConfig value) {
        // The request and response for this operation are the two getTimestampForConfig names.
        // Both use the same namespace as every other element in this registry.
        return new JAXBElement<GetTimestampForConfig>(_GetTimestampForConfig_QNAME, GetTimestampForConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultMergedConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultMergedConfigResponse")
    public JAXBElement<GetDefaultMergedConfigResponse> createGetDefaultMergedConfigResponse(GetDefaultMergedConfigResponse value) {
        return new JAXBElement<GetDefaultMergedConfigResponse>(_GetDefaultMergedConfigResponse_QNAME, GetDefaultMergedConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importGlobalConfigResponse")
    public JAXBElement<ImportGlobalConfigResponse> createImportGlobalConfigResponse(ImportGlobalConfigResponse value) {
        return new JAXBElement<ImportGlobalConfigResponse>(_ImportGlobalConfigResponse_QNAME, ImportGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createConfigResponse")
    public JAXBElement<CreateConfigResponse> createCreateConfigResponse(CreateConfigResponse value) {
        return new JAXBElement<CreateConfigResponse>(_CreateConfigResponse_QNAME, CreateConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetApiVersion }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getApiVersion")
    public JAXBElement<GetApiVersion> createGetApiVersion(GetApiVersion value) {
        // The getApiVersion request is wrapped here. Its value may be an empty bean, and the
        // element is still written under the getApiVersion name.
        return new JAXBElement<GetApiVersion>(_GetApiVersion_QNAME, GetApiVersion.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateGlobalConfig")
    public JAXBElement<UpdateGlobalConfig> createUpdateGlobalConfig(UpdateGlobalConfig value) {
        // Global configuration operations come in a plain form, for example updateGlobalConfig,
        // and a per-profile form, for example updateGlobalConfigForProfile. Each has its own
        // element, so wrapping a bean under the other form's factory is not possible: the
        // parameter types differ.
        return new JAXBElement<UpdateGlobalConfig>(_UpdateGlobalConfig_QNAME, UpdateGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteProfile")
    public JAXBElement<DeleteProfile> createDeleteProfile(DeleteProfile value) {
        // Deleting a profile uses this request element. Its reply is the separate
        // deleteProfileResponse element, wrapped by its own factory.
        return new JAXBElement<DeleteProfile>(_DeleteProfile_QNAME, DeleteProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateProfile")
    public JAXBElement<UpdateProfile> createUpdateProfile(UpdateProfile value) {
        return new JAXBElement<UpdateProfile>(_UpdateProfile_QNAME, UpdateProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteGlobalConfigForProfileResponse")
    public JAXBElement<DeleteGlobalConfigForProfileResponse> createDeleteGlobalConfigForProfileResponse(DeleteGlobalConfigForProfileResponse value) {
        return new JAXBElement<DeleteGlobalConfigForProfileResponse>(_DeleteGlobalConfigForProfileResponse_QNAME, DeleteGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigsForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfigsForProfile")
    public JAXBElement<GetConfigsForProfile> createGetConfigsForProfile(GetConfigsForProfile value) {
        return new JAXBElement<GetConfigsForProfile>(_GetConfigsForProfile_QNAME, GetConfigsForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfig")
    public JAXBElement<GetConfig> createGetConfig(GetConfig value) {
        // getConfig and getConfigDocument are separate operations with separate request and
        // response types. Their replies are not interchangeable.
        return new JAXBElement<GetConfig>(_GetConfig_QNAME, GetConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportGlobalConfig")
    public JAXBElement<ExportGlobalConfig> createExportGlobalConfig(ExportGlobalConfig value) {
        return new JAXBElement<ExportGlobalConfig>(_ExportGlobalConfig_QNAME, ExportGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteProfileResponse")
    public JAXBElement<DeleteProfileResponse> createDeleteProfileResponse(DeleteProfileResponse value) {
        return new JAXBElement<DeleteProfileResponse>(_DeleteProfileResponse_QNAME, DeleteProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetDirectoryForConfigsResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "setDirectoryForConfigsResponse")
    public JAXBElement<SetDirectoryForConfigsResponse> createSetDirectoryForConfigsResponse(SetDirectoryForConfigsResponse value) {
        // A response element wrapped here marshals under setDirectoryForConfigsResponse whatever
        // the bean contains, including an empty bean.
        return new JAXBElement<SetDirectoryForConfigsResponse>(_SetDirectoryForConfigsResponse_QNAME, SetDirectoryForConfigsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultConfig")
    public JAXBElement<GetDefaultConfig> createGetDefaultConfig(GetDefaultConfig value) {
        return new JAXBElement<GetDefaultConfig>(_GetDefaultConfig_QNAME, GetDefaultConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultConfigResponse")
    public JAXBElement<GetDefaultConfigResponse> createGetDefaultConfigResponse(GetDefaultConfigResponse value) {
        return new JAXBElement<GetDefaultConfigResponse>(_GetDefaultConfigResponse_QNAME, GetDefaultConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigDocumentResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfigDocumentResponse")
    public JAXBElement<GetConfigDocumentResponse> createGetConfigDocumentResponse(GetConfigDocumentResponse value) {
        return new JAXBElement<GetConfigDocumentResponse>(_GetConfigDocumentResponse_QNAME, GetConfigDocumentResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createGlobalConfigResponse")
    public JAXBElement<CreateGlobalConfigResponse> createCreateGlobalConfigResponse(CreateGlobalConfigResponse value) {
        return new JAXBElement<CreateGlobalConfigResponse>(_CreateGlobalConfigResponse_QNAME, CreateGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createGlobalConfigForProfile")
    public JAXBElement<CreateGlobalConfigForProfile> createCreateGlobalConfigForProfile(CreateGlobalConfigForProfile value) {
        return new JAXBElement<CreateGlobalConfigForProfile>(_CreateGlobalConfigForProfile_QNAME, CreateGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultProfileResponse")
    public JAXBElement<GetDefaultProfileResponse> createGetDefaultProfileResponse(GetDefaultProfileResponse value) {
        return new JAXBElement<GetDefaultProfileResponse>(_GetDefaultProfileResponse_QNAME, GetDefaultProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importConfig")
    public JAXBElement<ImportConfig> createImportConfig(ImportConfig value) {
        // This is the element-wrapping overload of createImportConfig. It takes the bean returned
        // by the no-argument form, or any other ImportConfig, and names it importConfig.
        return new JAXBElement<ImportConfig>(_ImportConfig_QNAME, ImportConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteGlobalConfigForProfile")
    public JAXBElement<DeleteGlobalConfigForProfile> createDeleteGlobalConfigForProfile(DeleteGlobalConfigForProfile value) {
        return new JAXBElement<DeleteGlobalConfigForProfile>(_DeleteGlobalConfigForProfile_QNAME, DeleteGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createProfileResponse")
    public JAXBElement<CreateProfileResponse> createCreateProfileResponse(CreateProfileResponse value) {
        return new JAXBElement<CreateProfileResponse>(_CreateProfileResponse_QNAME, CreateProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RenameProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "renameProfileResponse")
    public JAXBElement<RenameProfileResponse> createRenameProfileResponse(RenameProfileResponse value) {
        return new JAXBElement<RenameProfileResponse>(_RenameProfileResponse_QNAME, RenameProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RenameConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "renameConfig")
    public JAXBElement<RenameConfig> createRenameConfig(RenameConfig value) {
        // rename operations exist separately for configs and profiles: renameConfig here and
        // renameProfile further down. Each has its own request and response type.
        return new JAXBElement<RenameConfig>(_RenameConfig_QNAME, RenameConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getGlobalConfigResponse")
    public JAXBElement<GetGlobalConfigResponse> createGetGlobalConfigResponse(GetGlobalConfigResponse value) {
        return new JAXBElement<GetGlobalConfigResponse>(_GetGlobalConfigResponse_QNAME, GetGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateGlobalConfigResponse")
    public JAXBElement<UpdateGlobalConfigResponse> createUpdateGlobalConfigResponse(UpdateGlobalConfigResponse value) {
        return new JAXBElement<UpdateGlobalConfigResponse>(_UpdateGlobalConfigResponse_QNAME, UpdateGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportGlobalConfigResponse")
    public JAXBElement<ExportGlobalConfigResponse> createExportGlobalConfigResponse(ExportGlobalConfigResponse value) {
        return new JAXBElement<ExportGlobalConfigResponse>(_ExportGlobalConfigResponse_QNAME, ExportGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProfilesResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getProfilesResponse")
    public JAXBElement<GetProfilesResponse> createGetProfilesResponse(GetProfilesResponse value) {
        // getProfilesResponse wraps the reply listing profiles. Unmarshalling it depends on this
        // declaration being present in the registry the context was built from.
        return new JAXBElement<GetProfilesResponse>(_GetProfilesResponse_QNAME, GetProfilesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importGlobalConfig")
    public JAXBElement<ImportGlobalConfig> createImportGlobalConfig(ImportGlobalConfig value) {
        return new JAXBElement<ImportGlobalConfig>(_ImportGlobalConfig_QNAME, ImportGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteGlobalConfig")
    public JAXBElement<DeleteGlobalConfig> createDeleteGlobalConfig(DeleteGlobalConfig value) {
        return new JAXBElement<DeleteGlobalConfig>(_DeleteGlobalConfig_QNAME, DeleteGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateGlobalConfigForProfile")
    public JAXBElement<UpdateGlobalConfigForProfile> createUpdateGlobalConfigForProfile(UpdateGlobalConfigForProfile value) {
        return new JAXBElement<UpdateGlobalConfigForProfile>(_UpdateGlobalConfigForProfile_QNAME, UpdateGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importGlobalConfigForProfileResponse")
    public JAXBElement<ImportGlobalConfigForProfileResponse> createImportGlobalConfigForProfileResponse(ImportGlobalConfigForProfileResponse value) {
        return new JAXBElement<ImportGlobalConfigForProfileResponse>(_ImportGlobalConfigForProfileResponse_QNAME, ImportGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createGlobalConfig")
    public JAXBElement<CreateGlobalConfig> createCreateGlobalConfig(CreateGlobalConfig value) {
        return new JAXBElement<CreateGlobalConfig>(_CreateGlobalConfig_QNAME, CreateGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGlobalConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getGlobalConfig")
    public JAXBElement<GetGlobalConfig> createGetGlobalConfig(GetGlobalConfig value) {
        // getGlobalConfig and getDefaultGlobalConfig are distinct elements. Wrapping a
        // GetGlobalConfig always produces getGlobalConfig, never the default variant.
        return new JAXBElement<GetGlobalConfig>(_GetGlobalConfig_QNAME, GetGlobalConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteGlobalConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteGlobalConfigResponse")
    public JAXBElement<DeleteGlobalConfigResponse> createDeleteGlobalConfigResponse(DeleteGlobalConfigResponse value) {
        return new JAXBElement<DeleteGlobalConfigResponse>(_DeleteGlobalConfigResponse_QNAME, DeleteGlobalConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportGlobalConfigForProfile")
    public JAXBElement<ExportGlobalConfigForProfile> createExportGlobalConfigForProfile(ExportGlobalConfigForProfile value) {
        return new JAXBElement<ExportGlobalConfigForProfile>(_ExportGlobalConfigForProfile_QNAME, ExportGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultProfile")
    public JAXBElement<GetDefaultProfile> createGetDefaultProfile(GetDefaultProfile value) {
        return new JAXBElement<GetDefaultProfile>(_GetDefaultProfile_QNAME, GetDefaultProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDefaultMergedConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getDefaultMergedConfig")
    public JAXBElement<GetDefaultMergedConfig> createGetDefaultMergedConfig(GetDefaultMergedConfig value) {
        // getDefaultMergedConfig is separate from getDefaultConfig, with its own request and
        // response pair.
        return new JAXBElement<GetDefaultMergedConfig>(_GetDefaultMergedConfig_QNAME, GetDefaultMergedConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportGlobalConfigForProfileResponse")
    public JAXBElement<ExportGlobalConfigForProfileResponse> createExportGlobalConfigForProfileResponse(ExportGlobalConfigForProfileResponse value) {
        return new JAXBElement<ExportGlobalConfigForProfileResponse>(_ExportGlobalConfigForProfileResponse_QNAME, ExportGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteConfigResponse")
    public JAXBElement<DeleteConfigResponse> createDeleteConfigResponse(DeleteConfigResponse value) {
        return new JAXBElement<DeleteConfigResponse>(_DeleteConfigResponse_QNAME, DeleteConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetDirectoryForConfigs }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "setDirectoryForConfigs")
    public JAXBElement<SetDirectoryForConfigs> createSetDirectoryForConfigs(SetDirectoryForConfigs value) {
        return new JAXBElement<SetDirectoryForConfigs>(_SetDirectoryForConfigs_QNAME, SetDirectoryForConfigs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importConfigResponse")
    public JAXBElement<ImportConfigResponse> createImportConfigResponse(ImportConfigResponse value) {
        return new JAXBElement<ImportConfigResponse>(_ImportConfigResponse_QNAME, ImportConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfigResponse")
    public JAXBElement<GetConfigResponse> createGetConfigResponse(GetConfigResponse value) {
        return new JAXBElement<GetConfigResponse>(_GetConfigResponse_QNAME, GetConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigsForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfigsForProfileResponse")
    public JAXBElement<GetConfigsForProfileResponse> createGetConfigsForProfileResponse(GetConfigsForProfileResponse value) {
        return new JAXBElement<GetConfigsForProfileResponse>(_GetConfigsForProfileResponse_QNAME, GetConfigsForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportConfig")
    public JAXBElement<ExportConfig> createExportConfig(ExportConfig value) {
        // exportConfig and exportGlobalConfig, and likewise importConfig and importGlobalConfig,
        // are separate elements. A config bean cannot be sent under a global-config name through
        // these factories, because each one accepts only its own type.
        return new JAXBElement<ExportConfig>(_ExportConfig_QNAME, ExportConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getGlobalConfigForProfileResponse")
    public JAXBElement<GetGlobalConfigForProfileResponse> createGetGlobalConfigForProfileResponse(GetGlobalConfigForProfileResponse value) {
        return new JAXBElement<GetGlobalConfigForProfileResponse>(_GetGlobalConfigForProfileResponse_QNAME, GetGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createProfile")
    public JAXBElement<CreateProfile> createCreateProfile(CreateProfile value) {
        return new JAXBElement<CreateProfile>(_CreateProfile_QNAME, CreateProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getGlobalConfigForProfile")
    public JAXBElement<GetGlobalConfigForProfile> createGetGlobalConfigForProfile(GetGlobalConfigForProfile value) {
        return new JAXBElement<GetGlobalConfigForProfile>(_GetGlobalConfigForProfile_QNAME, GetGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTimestampForConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getTimestampForConfigResponse")
    public JAXBElement<GetTimestampForConfigResponse> createGetTimestampForConfigResponse(GetTimestampForConfigResponse value) {
        return new JAXBElement<GetTimestampForConfigResponse>(_GetTimestampForConfigResponse_QNAME, GetTimestampForConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigDocument }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getConfigDocument")
    public JAXBElement<GetConfigDocument> createGetConfigDocument(GetConfigDocument value) {
        return new JAXBElement<GetConfigDocument>(_GetConfigDocument_QNAME, GetConfigDocument.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "deleteConfig")
    public JAXBElement<DeleteConfig> createDeleteConfig(DeleteConfig value) {
        return new JAXBElement<DeleteConfig>(_DeleteConfig_QNAME, DeleteConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createGlobalConfigForProfileResponse")
    public JAXBElement<CreateGlobalConfigForProfileResponse> createCreateGlobalConfigForProfileResponse(CreateGlobalConfigForProfileResponse value) {
        return new JAXBElement<CreateGlobalConfigForProfileResponse>(_CreateGlobalConfigForProfileResponse_QNAME, CreateGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getProfileResponse")
    public JAXBElement<GetProfileResponse> createGetProfileResponse(GetProfileResponse value) {
        // Each response factory returns a new JAXBElement on every call. Nothing here caches
        // wrappers, so two calls with the same bean give two wrappers around the same object.
        return new JAXBElement<GetProfileResponse>(_GetProfileResponse_QNAME, GetProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetApiVersionResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getApiVersionResponse")
    public JAXBElement<GetApiVersionResponse> createGetApiVersionResponse(GetApiVersionResponse value) {
        return new JAXBElement<GetApiVersionResponse>(_GetApiVersionResponse_QNAME, GetApiVersionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getProfile")
    public JAXBElement<GetProfile> createGetProfile(GetProfile value) {
        return new JAXBElement<GetProfile>(_GetProfile_QNAME, GetProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RenameProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "renameProfile")
    public JAXBElement<RenameProfile> createRenameProfile(RenameProfile value) {
        return new JAXBElement<RenameProfile>(_RenameProfile_QNAME, RenameProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateConfig")
    public JAXBElement<UpdateConfig> createUpdateConfig(UpdateConfig value) {
        return new JAXBElement<UpdateConfig>(_UpdateConfig_QNAME, UpdateConfig.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProfiles }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "getProfiles")
    public JAXBElement<GetProfiles> createGetProfiles(GetProfiles value) {
        // getProfiles and getProfile are different elements. The plural one lists profiles and the
        // singular one fetches one. Their beans are separate types.
        return new JAXBElement<GetProfiles>(_GetProfiles_QNAME, GetProfiles.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportGlobalConfigForProfile }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "importGlobalConfigForProfile")
    public JAXBElement<ImportGlobalConfigForProfile> createImportGlobalConfigForProfile(ImportGlobalConfigForProfile value) {
        return new JAXBElement<ImportGlobalConfigForProfile>(_ImportGlobalConfigForProfile_QNAME, ImportGlobalConfigForProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateConfigResponse")
    public JAXBElement<UpdateConfigResponse> createUpdateConfigResponse(UpdateConfigResponse value) {
        return new JAXBElement<UpdateConfigResponse>(_UpdateConfigResponse_QNAME, UpdateConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateGlobalConfigForProfileResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "updateGlobalConfigForProfileResponse")
    public JAXBElement<UpdateGlobalConfigForProfileResponse> createUpdateGlobalConfigForProfileResponse(UpdateGlobalConfigForProfileResponse value) {
        return new JAXBElement<UpdateGlobalConfigForProfileResponse>(_UpdateGlobalConfigForProfileResponse_QNAME, UpdateGlobalConfigForProfileResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExportConfigResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "exportConfigResponse")
    public JAXBElement<ExportConfigResponse> createExportConfigResponse(ExportConfigResponse value) {
        return new JAXBElement<ExportConfigResponse>(_ExportConfigResponse_QNAME, ExportConfigResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateConfig }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://repository.snapcreator.netapp.com/", name = "createConfig")
    public JAXBElement<CreateConfig> createCreateConfig(CreateConfig value) {
        // createConfig is the last declaration, and order has no effect. The create prefix of the
        // factory stacks onto the operation name, which is why the method reads
        // createCreateConfig; it does not create twice.
        return new JAXBElement<CreateConfig>(_CreateConfig_QNAME, CreateConfig.class, null, value);
    }

}
