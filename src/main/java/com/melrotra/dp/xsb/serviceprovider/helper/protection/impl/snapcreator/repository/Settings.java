package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for settings complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="settings"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="federatedApplications" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="type" type="{http://repository.snapcreator.netapp.com/}configurationType" minOccurs="0"/&gt;
 *         &lt;element name="numLog" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="tmpDir" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="passwordProtected" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="useProxy" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="snapDriveEnable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="snapdriveDiscovery" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="logTraceEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="allowIpAddr" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="useGlobalConfig" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="controllerTimeout" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="volumes" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="vfilerVolumes" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="ossv" type="{http://repository.snapcreator.netapp.com/}ossv" minOccurs="0"/&gt;
 *         &lt;element name="operationsManager" type="{http://repository.snapcreator.netapp.com/}operationsManager" minOccurs="0"/&gt;
 *         &lt;element name="metadataVolume" type="{http://repository.snapcreator.netapp.com/}volume" minOccurs="0"/&gt;
 *         &lt;element name="protectionManager" type="{http://repository.snapcreator.netapp.com/}protectionManager" minOccurs="0"/&gt;
 *         &lt;element name="snapshot" type="{http://repository.snapcreator.netapp.com/}snapshot" minOccurs="0"/&gt;
 *         &lt;element name="snapVault" type="{http://repository.snapcreator.netapp.com/}snapVault" minOccurs="0"/&gt;
 *         &lt;element name="snapMirror" type="{http://repository.snapcreator.netapp.com/}snapMirror" minOccurs="0"/&gt;
 *         &lt;element name="application" type="{http://repository.snapcreator.netapp.com/}application" minOccurs="0"/&gt;
 *         &lt;element name="event" type="{http://repository.snapcreator.netapp.com/}event" minOccurs="0"/&gt;
 *         &lt;element name="agent" type="{http://repository.snapcreator.netapp.com/}agent" minOccurs="0"/&gt;
 *         &lt;element name="cloneAgent" type="{http://repository.snapcreator.netapp.com/}cloneAgent" minOccurs="0"/&gt;
 *         &lt;element name="parameters" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="parameter" type="{http://repository.snapcreator.netapp.com/}parameter" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="archive" type="{http://repository.snapcreator.netapp.com/}archive" minOccurs="0"/&gt;
 *         &lt;element name="clone" type="{http://repository.snapcreator.netapp.com/}clone" minOccurs="0"/&gt;
 *         &lt;element name="appCommands" type="{http://repository.snapcreator.netapp.com/}appCommand" minOccurs="0"/&gt;
 *         &lt;element name="preCommands" type="{http://repository.snapcreator.netapp.com/}preCommand" minOccurs="0"/&gt;
 *         &lt;element name="postCommands" type="{http://repository.snapcreator.netapp.com/}postCommand" minOccurs="0"/&gt;
 *         &lt;element name="connection" type="{http://repository.snapcreator.netapp.com/}connection" minOccurs="0"/&gt;
 *         &lt;element name="cMode" type="{http://repository.snapcreator.netapp.com/}cMode" minOccurs="0"/&gt;
 *         &lt;element name="filers" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="filer" type="{http://repository.snapcreator.netapp.com/}filer" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "settings", propOrder = {
    "description",
    "name",
    "profileName",
    "federatedApplications",
    "type",
    "numLog",
    "tmpDir",
    "passwordProtected",
    "useProxy",
    "snapDriveEnable",
    "snapdriveDiscovery",
    "logTraceEnabled",
    "allowIpAddr",
    "useGlobalConfig",
    "controllerTimeout",
    "volumes",
    "vfilerVolumes",
    "ossv",
    "operationsManager",
    "metadataVolume",
    "protectionManager",
    "snapshot",
    "snapVault",
    "snapMirror",
    "application",
    "event",
    "agent",
    "cloneAgent",
    "parameters",
    "archive",
    "clone",
    "appCommands",
    "preCommands",
    "postCommands",
    "connection",
    "cMode",
    "filers"
})
@XmlSeeAlso({
    // Settings is abstract, so Config, Global and Profile are the forms actually sent and
    // received. Listing them lets JAXB pick the subclass from the xsi:type on input and write that
    // type on output. A new subclass has to be added here as well.
    Config.class,
    Global.class,
    Profile.class
})
public abstract class Settings {

    // Every field maps to an optional element and is null when that element was absent. With field
    // access, JAXB reads and writes these fields directly rather than through the accessors below,
    // so logic added to a getter or setter is skipped during marshalling. The propOrder above must
    // name each field exactly once and fixes the element order; a field added or renamed without
    // updating it makes building the JAXB context fail.
    protected String description;
    protected String name;
    protected String profileName;
    // Unlike volumes or filers, this list has no wrapper element: each entry becomes its own
    // federatedApplications element directly inside settings.
    protected List<String> federatedApplications;
    // Null leaves the type element out, so callers that branch on the type must handle that case.
    protected ConfigurationType type;
    // numLog and controllerTimeout are boxed, so a missing value reads as null; unboxing either
    // without a check throws NullPointerException. No range is enforced here.
    protected Integer numLog;
    // tmpDir is carried as an unchecked string. Null omits it, and an empty string writes an empty
    // element.
    protected String tmpDir;
    // The Boolean flags from here down are three-valued: null means the element was absent, which
    // is not the same as false. Guard against null before using one in a condition, since unboxing
    // null throws.
    protected Boolean passwordProtected;
    protected Boolean useProxy;
    protected Boolean snapDriveEnable;
    protected Boolean snapdriveDiscovery;
    protected Boolean logTraceEnabled;
    protected Boolean allowIpAddr;
    protected Boolean useGlobalConfig;
    protected Integer controllerTimeout;
    // volumes and vfilerVolumes are wrapper objects. Null omits the wrapper element entirely,
    // while a wrapper holding an empty list still writes an empty element. Settings.Volumes is a
    // different class from SnapMirror.Volumes and SnapVault.Volumes, so one cannot be assigned to
    // another.
    protected Volumes volumes;
    protected VfilerVolumes vfilerVolumes;
    // ossv through cloneAgent are single nested objects, each null when its element was absent. A
    // call on the result of getSnapshot() or a similar getter therefore needs a null check first.
    protected Ossv ossv;
    protected OperationsManager operationsManager;
    // This is a single Volume, unlike the wrapped lists above, so it maps to one metadataVolume
    // element with no wrapper.
    protected Volume metadataVolume;
    protected ProtectionManager protectionManager;
    protected Snapshot snapshot;
    protected SnapVault snapVault;
    protected SnapMirror snapMirror;
    protected Application application;
    protected Event event;
    protected Agent agent;
    protected CloneAgent cloneAgent;
    // Wrapper for the repeated parameter elements; it follows the same null-versus-empty rule as
    // volumes.
    protected Parameters parameters;
    // archive and clone are also single objects; null omits their elements.
    protected Archive archive;
    protected Clone clone;
    // These three fields are single objects even though their element names are plural; each maps
    // to one element of its own type.
    protected AppCommand appCommands;
    protected PreCommand preCommands;
    protected PostCommand postCommands;
    protected Connection connection;
    protected CMode cMode;
    // Wrapper for the repeated filer elements; it follows the same null-versus-empty rule as
    // volumes.
    protected Filers filers;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // name is optional in the schema, so a Settings that has been read back may have a null
        // name.
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the profileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileName() {
        // profileName may be null whether or not name is set.
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileName(String value) {
        this.profileName = value;
    }

    /**
     * Gets the value of the federatedApplications property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the federatedApplications property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFederatedApplications().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     * @return
     *     The value of the federatedApplications property.
     */
    public List<String> getFederatedApplications() {
        // Created on first access, so this getter never returns null. There is no setter, so
        // callers add entries through the returned list. An empty list writes no elements, the
        // same as an absent one.
        if (federatedApplications == null) {
            federatedApplications = new ArrayList<String>();
        }
        return this.federatedApplications;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link ConfigurationType }
     *     
     */
    public ConfigurationType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConfigurationType }
     *     
     */
    public void setType(ConfigurationType value) {
        this.type = value;
    }

    /**
     * Gets the value of the numLog property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getNumLog() {
        return numLog;
    }

    /**
     * Sets the value of the numLog property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setNumLog(Integer value) {
        // Null removes the numLog element. No lower or upper bound is applied here.
        this.numLog = value;
    }

    /**
     * Gets the value of the tmpDir property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTmpDir() {
        return tmpDir;
    }

    /**
     * Sets the value of the tmpDir property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTmpDir(String value) {
        this.tmpDir = value;
    }

    /**
     * Gets the value of the passwordProtected property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPasswordProtected() {
        // Returns null when passwordProtected was absent;
        // Boolean.TRUE.equals(isPasswordProtected()) avoids the unboxing exception.
        return passwordProtected;
    }

    /**
     * Sets the value of the passwordProtected property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPasswordProtected(Boolean value) {
        // Accepts null, which removes the passwordProtected element rather than writing false.
        this.passwordProtected = value;
    }

    /**
     * Gets the value of the useProxy property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseProxy() {
        return useProxy;
    }

    /**
     * Sets the value of the useProxy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseProxy(Boolean value) {
        this.useProxy = value;
    }

    /**
     * Gets the value of the snapDriveEnable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapDriveEnable() {
        return snapDriveEnable;
    }

    /**
     * Sets the value of the snapDriveEnable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapDriveEnable(Boolean value) {
        this.snapDriveEnable = value;
    }

    /**
     * Gets the value of the snapdriveDiscovery property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapdriveDiscovery() {
        return snapdriveDiscovery;
    }

    /**
     * Sets the value of the snapdriveDiscovery property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapdriveDiscovery(Boolean value) {
        this.snapdriveDiscovery = value;
    }

    /**
     * Gets the value of the logTraceEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isLogTraceEnabled() {
        return logTraceEnabled;
    }

    /**
     * Sets the value of the logTraceEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLogTraceEnabled(Boolean value) {
        this.logTraceEnabled = value;
    }

    /**
     * Gets the value of the allowIpAddr property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowIpAddr() {
        return allowIpAddr;
    }

    /**
     * Sets the value of the allowIpAddr property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowIpAddr(Boolean value) {
        this.allowIpAddr = value;
    }

    /**
     * Gets the value of the useGlobalConfig property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseGlobalConfig() {
        // Null means useGlobalConfig was absent, which differs from an explicit false.
        return useGlobalConfig;
    }

    /**
     * Sets the value of the useGlobalConfig property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseGlobalConfig(Boolean value) {
        this.useGlobalConfig = value;
    }

    /**
     * Gets the value of the controllerTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getControllerTimeout() {
        return controllerTimeout;
    }

    /**
     * Sets the value of the controllerTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setControllerTimeout(Integer value) {
        // Null removes controllerTimeout. No range check is applied, so zero or negative values
        // are sent as given.
        this.controllerTimeout = value;
    }

    /**
     * Gets the value of the volumes property.
     * 
     * @return
     *     possible object is
     *     {@link Volumes }
     *     
     */
    public Volumes getVolumes() {
        // May return null. Reach the list through getVolumes().getVolume() only after a null
        // check, or after calling setVolumes with a new Volumes.
        return volumes;
    }

    /**
     * Sets the value of the volumes property.
     * 
     * @param value
     *     allowed object is
     *     {@link Volumes }
     *     
     */
    public void setVolumes(Volumes value) {
        // Passing null removes the volumes element from the output; passing an empty Volumes keeps
        // an empty one.
        this.volumes = value;
    }

    /**
     * Gets the value of the vfilerVolumes property.
     * 
     * @return
     *     possible object is
     *     {@link VfilerVolumes }
     *     
     */
    public VfilerVolumes getVfilerVolumes() {
        return vfilerVolumes;
    }

    /**
     * Sets the value of the vfilerVolumes property.
     * 
     * @param value
     *     allowed object is
     *     {@link VfilerVolumes }
     *     
     */
    public void setVfilerVolumes(VfilerVolumes value) {
        // Null removes the vfilerVolumes element; an empty VfilerVolumes keeps an empty wrapper.
        this.vfilerVolumes = value;
    }

    /**
     * Gets the value of the ossv property.
     * 
     * @return
     *     possible object is
     *     {@link Ossv }
     *     
     */
    public Ossv getOssv() {
        return ossv;
    }

    /**
     * Sets the value of the ossv property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ossv }
     *     
     */
    public void setOssv(Ossv value) {
        this.ossv = value;
    }

    /**
     * Gets the value of the operationsManager property.
     * 
     * @return
     *     possible object is
     *     {@link OperationsManager }
     *     
     */
    public OperationsManager getOperationsManager() {
        return operationsManager;
    }

    /**
     * Sets the value of the operationsManager property.
     * 
     * @param value
     *     allowed object is
     *     {@link OperationsManager }
     *     
     */
    public void setOperationsManager(OperationsManager value) {
        this.operationsManager = value;
    }

    /**
     * Gets the value of the metadataVolume property.
     * 
     * @return
     *     possible object is
     *     {@link Volume }
     *     
     */
    public Volume getMetadataVolume() {
        return metadataVolume;
    }

    /**
     * Sets the value of the metadataVolume property.
     * 
     * @param value
     *     allowed object is
     *     {@link Volume }
     *     
     */
    public void setMetadataVolume(Volume value) {
        // Stores the reference as given, so later changes to that Volume show up in this Settings
        // too.
        this.metadataVolume = value;
    }

    /**
     * Gets the value of the protectionManager property.
     * 
     * @return
     *     possible object is
     *     {@link ProtectionManager }
     *     
     */
    public ProtectionManager getProtectionManager() {
        return protectionManager;
    }

    /**
     * Sets the value of the protectionManager property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProtectionManager }
     *     
     */
    public void setProtectionManager(ProtectionManager value) {
        this.protectionManager = value;
    }

    /**
     * Gets the value of the snapshot property.
     * 
     * @return
     *     possible object is
     *     {@link Snapshot }
     *     
     */
    public Snapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Sets the value of the snapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Snapshot }
     *     
     */
    public void setSnapshot(Snapshot value) {
        this.snapshot = value;
    }

    /**
     * Gets the value of the snapVault property.
     * 
     * @return
     *     possible object is
     *     {@link SnapVault }
     *     
     */
    public SnapVault getSnapVault() {
        // Returns null when snapVault was absent; the retentions and volumes inside it are
        // wrappers that may be null as well.
        return snapVault;
    }

    /**
     * Sets the value of the snapVault property.
     * 
     * @param value
     *     allowed object is
     *     {@link SnapVault }
     *     
     */
    public void setSnapVault(SnapVault value) {
        this.snapVault = value;
    }

    /**
     * Gets the value of the snapMirror property.
     * 
     * @return
     *     possible object is
     *     {@link SnapMirror }
     *     
     */
    public SnapMirror getSnapMirror() {
        // Returns null when snapMirror was absent; SnapMirror carries its own Volumes type.
        return snapMirror;
    }

    /**
     * Sets the value of the snapMirror property.
     * 
     * @param value
     *     allowed object is
     *     {@link SnapMirror }
     *     
     */
    public void setSnapMirror(SnapMirror value) {
        this.snapMirror = value;
    }

    /**
     * Gets the value of the application property.
     * 
     * @return
     *     possible object is
     *     {@link Application }
     *     
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Sets the value of the application property.
     * 
     * @param value
     *     allowed object is
     *     {@link Application }
     *     
     */
    public void setApplication(Application value) {
        this.application = value;
    }

    /**
     * Gets the value of the event property.
     * 
     * @return
     *     possible object is
     *     {@link Event }
     *     
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Sets the value of the event property.
     * 
     * @param value
     *     allowed object is
     *     {@link Event }
     *     
     */
    public void setEvent(Event value) {
        this.event = value;
    }

    /**
     * Gets the value of the agent property.
     * 
     * @return
     *     possible object is
     *     {@link Agent }
     *     
     */
    public Agent getAgent() {
        return agent;
    }

    /**
     * Sets the value of the agent property.
     * 
     * @param value
     *     allowed object is
     *     {@link Agent }
     *     
     */
    public void setAgent(Agent value) {
        this.agent = value;
    }

    /**
     * Gets the value of the cloneAgent property.
     * 
     * @return
     *     possible object is
     *     {@link CloneAgent }
     *     
     */
    public CloneAgent getCloneAgent() {
        return cloneAgent;
    }

    /**
     * Sets the value of the cloneAgent property.
     * 
     * @param value
     *     allowed object is
     *     {@link CloneAgent }
     *     
     */
    public void setCloneAgent(CloneAgent value) {
        this.cloneAgent = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link Parameters }
     *     
     */
    public Parameters getParameters() {
        // May return null; create a Parameters and set it before adding parameter entries.
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link Parameters }
     *     
     */
    public void setParameters(Parameters value) {
        // Null removes the parameters element; an empty Parameters keeps an empty wrapper.
        this.parameters = value;
    }

    /**
     * Gets the value of the archive property.
     * 
     * @return
     *     possible object is
     *     {@link Archive }
     *     
     */
    public Archive getArchive() {
        return archive;
    }

    /**
     * Sets the value of the archive property.
     * 
     * @param value
     *     allowed object is
     *     {@link Archive }
     *     
     */
    public void setArchive(Archive value) {
        this.archive = value;
    }

    /**
     * Gets the value of the clone property.
     * 
     * @return
     *     possible object is
     *     {@link Clone }
     *     
     */
    public Clone getClone() {
        return clone;
    }

    /**
     * Sets the value of the clone property.
     * 
     * @param value
     *     allowed object is
     *     {@link Clone }
     *     
     */
    public void setClone(Clone value) {
        this.clone = value;
    }

    /**
     * Gets the value of the appCommands property.
     * 
     * @return
     *     possible object is
     *     {@link AppCommand }
     *     
     */
    public AppCommand getAppCommands() {
        return appCommands;
    }

    /**
     * Sets the value of the appCommands property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppCommand }
     *     
     */
    public void setAppCommands(AppCommand value) {
        this.appCommands = value;
    }

    /**
     * Gets the value of the preCommands property.
     * 
     * @return
     *     possible object is
     *     {@link PreCommand }
     *     
     */
    public PreCommand getPreCommands() {
        return preCommands;
    }

    /**
     * Sets the value of the preCommands property.
     * 
     * @param value
     *     allowed object is
     *     {@link PreCommand }
     *     
     */
    public void setPreCommands(PreCommand value) {
        this.preCommands = value;
    }

    /**
     * Gets the value of the postCommands property.
     * 
     * @return
     *     possible object is
     *     {@link PostCommand }
     *     
     */
    public PostCommand getPostCommands() {
        return postCommands;
    }

    /**
     * Sets the value of the postCommands property.
     * 
     * @param value
     *     allowed object is
     *     {@link PostCommand }
     *     
     */
    public void setPostCommands(PostCommand value) {
        this.postCommands = value;
    }

    /**
     * Gets the value of the connection property.
     * 
     * @return
     *     possible object is
     *     {@link Connection }
     *     
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Sets the value of the connection property.
     * 
     * @param value
     *     allowed object is
     *     {@link Connection }
     *     
     */
    public void setConnection(Connection value) {
        this.connection = value;
    }

    /**
     * Gets the value of the cMode property.
     * 
     * @return
     *     possible object is
     *     {@link CMode }
     *     
     */
    public CMode getCMode() {
        // Named getCMode for the field cMode. Under field access, the accessor name has no effect
        // on the element name.
        return cMode;
    }

    /**
     * Sets the value of the cMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link CMode }
     *     
     */
    public void setCMode(CMode value) {
        this.cMode = value;
    }

    /**
     * Gets the value of the filers property.
     * 
     * @return
     *     possible object is
     *     {@link Filers }
     *     
     */
    public Filers getFilers() {
        // May return null; create a Filers and set it before adding filer entries.
        return filers;
    }

    /**
     * Sets the value of the filers property.
     * 
     * @param value
     *     allowed object is
     *     {@link Filers }
     *     
     */
    public void setFilers(Filers value) {
        // Null removes the filers element; an empty Filers keeps an empty wrapper.
        this.filers = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="filer" type="{http://repository.snapcreator.netapp.com/}filer" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "filer"
    })
    public static class Filers {

        // Holds the filer entries inside the filers wrapper element. The empty type name marks
        // this as an anonymous schema type, so it does not clash with the other wrapper classes.
        protected List<Filer> filer;

        /**
         * Gets the value of the filer property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the filer property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFiler().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Filer }
         * 
         * 
         * @return
         *     The value of the filer property.
         */
        public List<Filer> getFiler() {
            // Created on first access, so this getter never returns null. The returned list is the
            // one that gets marshalled, so add, remove and clear act on the message directly.
            if (filer == null) {
                filer = new ArrayList<Filer>();
            }
            return this.filer;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="parameter" type="{http://repository.snapcreator.netapp.com/}parameter" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "parameter"
    })
    public static class Parameters {

        // Holds the parameter entries inside the parameters wrapper element; the order of the list
        // is the order written.
        protected List<Parameter> parameter;

        /**
         * Gets the value of the parameter property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the parameter property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getParameter().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Parameter }
         * 
         * 
         * @return
         *     The value of the parameter property.
         */
        public List<Parameter> getParameter() {
            // Created on first access and never null. An empty list still leaves an empty
            // parameters wrapper in the output, as long as the wrapper itself is set.
            if (parameter == null) {
                parameter = new ArrayList<Parameter>();
            }
            return this.parameter;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "volume"
    })
    public static class VfilerVolumes {

        // Same shape as Volumes, but written under the vfilerVolumes element; the two are separate
        // classes and cannot be swapped.
        protected List<Volume> volume;

        /**
         * Gets the value of the volume property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the volume property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getVolume().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Volume }
         * 
         * 
         * @return
         *     The value of the volume property.
         */
        public List<Volume> getVolume() {
            // Created on first access and never null; the returned list is live.
            if (volume == null) {
                volume = new ArrayList<Volume>();
            }
            return this.volume;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "volume"
    })
    public static class Volumes {

        // Holds the volume entries inside the volumes wrapper of Settings. It shares its simple
        // name with the Volumes classes nested in SnapMirror and SnapVault, so imports must name
        // the outer class.
        protected List<Volume> volume;

        /**
         * Gets the value of the volume property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the volume property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getVolume().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Volume }
         * 
         * 
         * @return
         *     The value of the volume property.
         */
        public List<Volume> getVolume() {
            // Created on first access and never null; the returned list is live.
            if (volume == null) {
                volume = new ArrayList<Volume>();
            }
            return this.volume;
        }

    }

}
