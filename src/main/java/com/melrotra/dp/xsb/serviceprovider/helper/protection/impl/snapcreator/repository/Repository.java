package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * This interface defines the Repository API of Snap Creator. Every
 * implementation of a Repository has to implement these methods.
 */
@WebService(targetNamespace = "http://repository.snapcreator.netapp.com/", name = "Repository")
@XmlSeeAlso({ ObjectFactory.class })
public interface Repository {

    /**
     * This method returns a list of all configured profiles.
     * 
     * @return A list containing all configured profiles.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getProfiles", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetProfiles")
    @ResponseWrapper(localName = "getProfilesResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetProfilesResponse")
    public ProfileListResultData getProfiles();

    /**
     * Creates a new profile.
     * 
     * @param profile
     *            the profile to create
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateProfile")
    @ResponseWrapper(localName = "createProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateProfileResponse")
    public Result createProfile(@WebParam(name = "profile") Profile profile);

    /**
     * This method returns a <code>ProfileResultData</code> for the given profile name.
     * 
     * @param profilName
     *            the name of the profile to return
     * @return a <code>ProfileResultData</code> for the given profil name
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetProfile")
    @ResponseWrapper(localName = "getProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetProfileResponse")
    public ProfileResultData getProfile(@WebParam(name = "profileName") String profilName);

    /**
     * This method returns a <code>ProfileResultData</code> containing the default
     * <code>Profile</code>.
     * 
     * @return a <code>ProfileResultData</code> for the default profile
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDefaultProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultProfile")
    @ResponseWrapper(localName = "getDefaultProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultProfileResponse")
    public ProfileResultData getDefaultProfile();

    /**
     * This method removes a <code>Profile</code> for the given name.
     * 
     * @param profilName
     *            the name of the profile to delete
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteProfile")
    @ResponseWrapper(localName = "deleteProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteProfileResponse")
    public Result deleteProfile(@WebParam(name = "profileName") String profilName);

    /**
     * This method updates a <code>Profile</code>.
     * 
     * @param profileName
     *            the profile to update
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "updateProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateProfile")
    @ResponseWrapper(localName = "updateProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateProfileResponse")
    public Result updateProfile(@WebParam(name = "profileName") Profile profileName);

    /**
     * This method changes the name of a <code>Profile</code>.
     * 
     * @param oldName
     *            the current name of the profile
     * @param newName
     *            the new name of the profile
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "renameProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.RenameProfile")
    @ResponseWrapper(localName = "renameProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.RenameProfileResponse")
    public Result renameProfile(@WebParam(name = "profileName") String oldName,
        @WebParam(name = "newProfileName") String newName);

    /**
     * This method returns a <code>GlobalResultData</code> object for the given profile
     * name.
     * 
     * @param profileName
     *            the name of the profile
     * @return a <code>GlobalResultData</code> for the given profile name
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetGlobalConfigForProfile")
    @ResponseWrapper(localName = "getGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetGlobalConfigForProfileResponse")
    public GlobalResultData getGlobalConfigForProfile(@WebParam(name = "profileName") String profileName);

    /**
     * This method returns a <code>GlobalResultData</code> object for the default global
     * configuration.
     * 
     * @return a <code>GlobalResultData</code> for the default global configuration
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDefaultGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultGlobalConfig")
    @ResponseWrapper(localName = "getDefaultGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultGlobalConfigResponse")
    public GlobalResultData getDefaultGlobalConfig();

    /**
     * This method returns a <code>GlobalResultData</code> object for the global configuration.
     * 
     * @return a <code>GlobalResultData</code> for the global configuration
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetGlobalConfig")
    @ResponseWrapper(localName = "getGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetGlobalConfigResponse")
    public GlobalResultData getGlobalConfig();

    /**
     * Imports a global configuration that is specified by the <code>settings</code> list.
     * 
     * @param settings the list of the global settings
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "importGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportGlobalConfig")
    @ResponseWrapper(localName = "importGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportGlobalConfigResponse")
    public Result importGlobalConfig(@WebParam(name = "settings") List<String> settings);

    /**
     * Imports a global configuration to a specific profile that is specified by the <code>settings</code> list.
     * 
     * @param profileName the name of the profile
     * @param settings the list of the global settings
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "importGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportGlobalConfigForProfile")
    @ResponseWrapper(localName = "importGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportGlobalConfigForProfileResponse")
    public Result importGlobalConfigForProfile(@WebParam(name = "profileName") String profileName, @WebParam(name = "settings") List<String> settings);

    /**
     * Exports the global configuration into a <code>DocumentResult</code>.
     * 
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "exportGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportGlobalConfig")
    @ResponseWrapper(localName = "exportGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportGlobalConfigResponse")
    public DocumentResult exportGlobalConfig();

    /**
     * Exports the global configuration of the specified profile into a <code>DocumentResult</code>.
     * 
     * @param profileName the name of the profile
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "exportGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportGlobalConfigForProfile")
    @ResponseWrapper(localName = "exportGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportGlobalConfigForProfileResponse")
    public DocumentResult exportGlobalConfigForProfile(@WebParam(name = "profileName") String profileName);

    /**
     * Updates the global configuration with the given <code>Global</code> object.
     * 
     * @param global the global configuration to update
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "updateGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateGlobalConfig")
    @ResponseWrapper(localName = "updateGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateGlobalConfigResponse")
    public Result updateGlobalConfig(@WebParam(name = "global") Global global);

    /**
     * Updates the global configuration of the specified profile with the given <code>Global</code> object.
     * 
     * @param profileName the name of the profile
     * @param global the global configuration to update
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "updateGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateGlobalConfigForProfile")
    @ResponseWrapper(localName = "updateGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateGlobalConfigForProfileResponse")
    public Result updateGlobalConfigForProfile(@WebParam(name = "profileName") String profileName,@WebParam(name = "global") Global global);

    /**
     * Deletes the global configuration of the specified profile.
     * 
     * @param profileName the name of the profile
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteGlobalConfigForProfile")
    @ResponseWrapper(localName = "deleteGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteGlobalConfigForProfileResponse")
    public Result deleteGlobalConfigForProfile(@WebParam(name = "profileName") String profileName);

    /**
     * Deletes the global configuration.
     * 
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteGlobalConfig")
    @ResponseWrapper(localName = "deleteGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteGlobalConfigResponse")
    public Result deleteGlobalConfig();

    /**
     * This method returns a <code>ConfigListResultData</code> for the given profile name.
     * 
     * @param profileName
     *            the name of the profile
     * @return a <code>ConfigListResultData</code> for the given profil
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getConfigsForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfigsForProfile")
    @ResponseWrapper(localName = "getConfigsForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfigsForProfileResponse")
    public ConfigListResultData getConfigsForProfile(@WebParam(name = "profileName") String profileName);

    /**
     * This method returns a <code>ConfigResultData</code> for the given profile name and config
     * name.
     * 
     * @param profileName
     *            the name of the profile
     * @param configName
     *            the name of the configuration
     * @return a <code>ConfigResultData</code> for the given profil and config
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfig")
    @ResponseWrapper(localName = "getConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfigResponse")
    public ConfigResultData getConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName);

    /**
     * This method returns a <code>ConfigResultData</code> object for the given profile name and
     * config name, merged with the default configuration.
     * 
     * @param profileName
     *            the name of the profile
     * @param configName
     *            the name of the configuration
     * @return a <code>ConfigResultData</code> for the given profile and configuration
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDefaultMergedConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultMergedConfig")
    @ResponseWrapper(localName = "getDefaultMergedConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultMergedConfigResponse")
    public ConfigResultData getDefaultMergedConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName);

    /**
     * Creates a new global configuration from the given <code>Global</code> object.
     * 
     * @param global the global object to add
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createGlobalConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateGlobalConfig")
    @ResponseWrapper(localName = "createGlobalConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateGlobalConfigResponse")
    public Result createGlobalConfig(@WebParam(name = "global") Global global);

    /**
     * Creates a new <code>Global</code> object for the specified profile.
     * 
     * @param profileName the name of the profile
     * @param global the global object to add
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createGlobalConfigForProfile", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateGlobalConfigForProfile")
    @ResponseWrapper(localName = "createGlobalConfigForProfileResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateGlobalConfigForProfileResponse")
    public Result createGlobalConfigForProfile(@WebParam(name = "profileName") String profileName, @WebParam(name = "global") Global global);

    /**
     * Imports a configuration for the given profile and config name that is specified by the
     * <code>settings</code> list.
     * 
     * @param profileName the name of the profile
     * @param configName the name of the configuration
     * @param settings the list of the configuration settings
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "importConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportConfig")
    @ResponseWrapper(localName = "importConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ImportConfigResponse")
    public Result importConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName, @WebParam(name = "settings") List<String> settings);

    /**
     * This method provides a rename function for configurations.
     * 
     * @param oldProfileName name of the profile
     * @param oldConfigName name of the current configuration
     * @param newConfigName new name of the configuration
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "renameConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.RenameConfig")
    @ResponseWrapper(localName = "renameConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.RenameConfigResponse")
    public Result renameConfig(@WebParam(name = "profileName") String oldProfileName, @WebParam(name = "configName") String oldConfigName,  @WebParam(name = "newConfigName") String newConfigName);

    /**
     * This method creates a <code>Config</code> for the given profile.
     * 
     * @param profileName
     *            the name of the profile
     * @param config
     *            the configuration to create
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateConfig")
    @ResponseWrapper(localName = "createConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.CreateConfigResponse")
    public Result createConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "config") Config config);

    /**
     * This method updates a <code>Config</code> for the given profile.
     * 
     * @param profileName
     *            the name of the profile
     * @param config
     *            the configuration to update
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "updateConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateConfig")
    @ResponseWrapper(localName = "updateConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.UpdateConfigResponse")
    public Result updateConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") Config config);

    /**
     * Exports the configuration of the specified profile and config name into a <code>DocumentResult</code>.
     * 
     * @param profileName the name of the profile
     * @param configName the name of the configuration
     * @return the result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "exportConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportConfig")
    @ResponseWrapper(localName = "exportConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.ExportConfigResponse")
    public DocumentResult exportConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName);

    /**
     * This method removes a <code>Config</code> for the given profile and config name.
     * 
     * @param profileName
     *            the name of the profile
     * @param configName
     *            the name of the configuration to delete
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "deleteConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteConfig")
    @ResponseWrapper(localName = "deleteConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.DeleteConfigResponse")
    public Result deleteConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName);

    /**
     * This method returns a <code>DocumentResult</code> object for the given template
     * <code>Object</code>.
     * 
     * @param template
     *            the template object
     * @return a <code>DocumentResult</code> for the given config template
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getConfigDocument", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfigDocument")
    @ResponseWrapper(localName = "getConfigDocumentResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetConfigDocumentResponse")
    public DocumentResult getConfigDocument(@WebParam(name = "object") Object template);

    /**
     * This method returns the timestamp corresponding to a <code>Config</code> for the given
     * profile and config name.
     * 
     * @param profileName
     *            the name of the profile
     * @param configName
     *            the name of the configuration to return the timestamp
     * @return a <code>LongResultData</code> containing the timestamp for the given profile and
     *         config name
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getTimestampForConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetTimestampForConfig")
    @ResponseWrapper(localName = "getTimestampForConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetTimestampForConfigResponse")
    public LongResultData getTimestampForConfig(@WebParam(name = "profileName") String profileName, @WebParam(name = "configName") String configName);

    /**
     * This method returns the API version of this implementation.
     * 
     * @return the API version of this implementation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getApiVersion", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetApiVersion")
    @ResponseWrapper(localName = "getApiVersionResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetApiVersionResponse")
    public ApiVersionResultData getApiVersion();

    /**
     * This method is used to set the directory path containing the <code>Config</code> files
     * that are managed by this repository.
     * 
     * @param configsDir
     *            the path to the used <code>Config</code> files
     * @return the Result of this operation
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "setDirectoryForConfigs", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.SetDirectoryForConfigs")
    @ResponseWrapper(localName = "setDirectoryForConfigsResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.SetDirectoryForConfigsResponse")
    public Result setDirectoryForConfigs(@WebParam(name = "configsDir") String configsDir);

    /**
     * This method returns the default configuration.
     * 
     * @return the default configuration
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDefaultConfig", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultConfig")
    @ResponseWrapper(localName = "getDefaultConfigResponse", targetNamespace = "http://repository.snapcreator.netapp.com/", className = "com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository.GetDefaultConfigResponse")
    public ConfigResultData getDefaultConfig();
}
