package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for snapshot complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="snapshot">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="sname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="timestampOnly" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="noDelete" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="waflSync" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="deleteByAgeOnly" type="{http://repository.snapcreator.netapp.com/}snapshotDeleteByAge" minOccurs="0"/>
 *         &lt;element name="ignoreDependencies" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="restoreAutoDetect" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="useExternalSnapshot" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="externalSnapshotPattern" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sisCloneChecksEnable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="snapshotClenup" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="sisCloneBackup" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="maxNumSisCloneOps" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="sisClonePath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sisCloneFiles" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="sisCloneFiles" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="consistencyGroupTimeout" type="{http://repository.snapcreator.netapp.com/}consistencyGroupTimeout" minOccurs="0"/>
 *         &lt;element name="cgSnapshot" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="cgSnapshotWAFLSync" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="disabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="commands" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="command" type="{http://repository.snapcreator.netapp.com/}command" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="metadataCommands" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="metadataCommands" type="{http://repository.snapcreator.netapp.com/}command" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="retentions" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="retention" type="{http://repository.snapcreator.netapp.com/}retention" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="retentionAge" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snapshot", propOrder = {
    "sname",
    "timestampOnly",
    "noDelete",
    "waflSync",
    "deleteByAgeOnly",
    "ignoreDependencies",
    "restoreAutoDetect",
    "useExternalSnapshot",
    "externalSnapshotPattern",
    "sisCloneChecksEnable",
    "snapshotClenup",
    "sisCloneBackup",
    "maxNumSisCloneOps",
    "sisClonePath",
    "sisCloneFiles",
    "consistencyGroupTimeout",
    "cgSnapshot",
    "cgSnapshotWAFLSync",
    "disabled",
    "commands",
    "metadataCommands",
    "retentions",
    "retentionAge"
})
public class Snapshot {

    // With field access JAXB binds each field below directly, and the field name becomes the child
    // element name. Every mapped field must also be listed in propOrder above. Renaming or adding
    // a field without updating that list makes creating the JAXB context fail.
    protected String sname;
    // Boolean rather than boolean, so an absent element stays null. Null fields are left out when
    // marshalling, so null means "not sent" and is distinct from false. The same holds for every
    // Boolean field here.
    protected Boolean timestampOnly;
    protected Boolean noDelete;
    protected Boolean waflSync;
    // Null when the element is absent. Otherwise one of the SnapshotDeleteByAge constants, written
    // as its name.
    protected SnapshotDeleteByAge deleteByAgeOnly;
    protected Boolean ignoreDependencies;
    protected Boolean restoreAutoDetect;
    protected Boolean useExternalSnapshot;
    protected String externalSnapshotPattern;
    protected Boolean sisCloneChecksEnable;
    // The name stands as the XML element name, so it must not be changed without changing the
    // schema.
    protected Boolean snapshotClenup;
    protected Boolean sisCloneBackup;
    // Integer, so an absent element stays null instead of reading as zero. No range is checked
    // here, so zero or negative values pass through unchanged.
    protected Integer maxNumSisCloneOps;
    protected String sisClonePath;
    // The wrapper element's items use the same element name, so the XML nests sisCloneFiles inside
    // sisCloneFiles.
    protected SisCloneFiles sisCloneFiles;
    protected ConsistencyGroupTimeout consistencyGroupTimeout;
    protected Boolean cgSnapshot;
    protected Boolean cgSnapshotWAFLSync;
    protected Boolean disabled;
    // Null leaves the commands element out entirely. A Commands holding an empty list still writes
    // an empty commands element. metadataCommands and retentions behave the same way.
    protected Commands commands;
    protected MetadataCommands metadataCommands;
    protected Retentions retentions;
    // Kept as free text, and nothing here checks its format.
    protected String retentionAge;

    /**
     * Gets the value of the sname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSname() {
        // Null when the element was absent or never set.
        return sname;
    }

    /**
     * Sets the value of the sname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSname(String value) {
        // Null clears the value and drops the element on the next marshal.
        this.sname = value;
    }

    /**
     * Gets the value of the timestampOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isTimestampOnly() {
        // Returns the stored wrapper, which is null when the element was absent. Unboxing it
        // directly, as in an if condition, throws NullPointerException. JavaBeans introspection
        // treats an is-prefix as a getter only for primitive boolean, so such tools may miss this
        // property. JAXB binding is unaffected because it reads the field.
        return timestampOnly;
    }

    /**
     * Sets the value of the timestampOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setTimestampOnly(Boolean value) {
        this.timestampOnly = value;
    }

    /**
     * Gets the value of the noDelete property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isNoDelete() {
        // Same null rule as isTimestampOnly: absent means null, not false.
        return noDelete;
    }

    /**
     * Sets the value of the noDelete property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setNoDelete(Boolean value) {
        this.noDelete = value;
    }

    /**
     * Gets the value of the waflSync property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isWaflSync() {
        return waflSync;
    }

    /**
     * Sets the value of the waflSync property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setWaflSync(Boolean value) {
        this.waflSync = value;
    }

    /**
     * Gets the value of the deleteByAgeOnly property.
     * 
     * @return
     *     possible object is
     *     {@link SnapshotDeleteByAge }
     *     
     */
    public SnapshotDeleteByAge getDeleteByAgeOnly() {
        return deleteByAgeOnly;
    }

    /**
     * Sets the value of the deleteByAgeOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link SnapshotDeleteByAge }
     *     
     */
    public void setDeleteByAgeOnly(SnapshotDeleteByAge value) {
        this.deleteByAgeOnly = value;
    }

    /**
     * Gets the value of the ignoreDependencies property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIgnoreDependencies() {
        return ignoreDependencies;
    }

    /**
     * Sets the value of the ignoreDependencies property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIgnoreDependencies(Boolean value) {
        this.ignoreDependencies = value;
    }

    /**
     * Gets the value of the restoreAutoDetect property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRestoreAutoDetect() {
        return restoreAutoDetect;
    }

    /**
     * Sets the value of the restoreAutoDetect property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRestoreAutoDetect(Boolean value) {
        this.restoreAutoDetect = value;
    }

    /**
     * Gets the value of the useExternalSnapshot property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseExternalSnapshot() {
        return useExternalSnapshot;
    }

    /**
     * Sets the value of the useExternalSnapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseExternalSnapshot(Boolean value) {
        this.useExternalSnapshot = value;
    }

    /**
     * Gets the value of the externalSnapshotPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalSnapshotPattern() {
        return externalSnapshotPattern;
    }

    /**
     * Sets the value of the externalSnapshotPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalSnapshotPattern(String value) {
        this.externalSnapshotPattern = value;
    }

    /**
     * Gets the value of the sisCloneChecksEnable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSisCloneChecksEnable() {
        return sisCloneChecksEnable;
    }

    /**
     * Sets the value of the sisCloneChecksEnable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSisCloneChecksEnable(Boolean value) {
        this.sisCloneChecksEnable = value;
    }

    /**
     * Gets the value of the snapshotClenup property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapshotClenup() {
        return snapshotClenup;
    }

    /**
     * Sets the value of the snapshotClenup property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapshotClenup(Boolean value) {
        this.snapshotClenup = value;
    }

    /**
     * Gets the value of the sisCloneBackup property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSisCloneBackup() {
        return sisCloneBackup;
    }

    /**
     * Sets the value of the sisCloneBackup property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSisCloneBackup(Boolean value) {
        this.sisCloneBackup = value;
    }

    /**
     * Gets the value of the maxNumSisCloneOps property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxNumSisCloneOps() {
        // May be null; check before unboxing to int.
        return maxNumSisCloneOps;
    }

    /**
     * Sets the value of the maxNumSisCloneOps property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxNumSisCloneOps(Integer value) {
        this.maxNumSisCloneOps = value;
    }

    /**
     * Gets the value of the sisClonePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSisClonePath() {
        return sisClonePath;
    }

    /**
     * Sets the value of the sisClonePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSisClonePath(String value) {
        this.sisClonePath = value;
    }

    /**
     * Gets the value of the sisCloneFiles property.
     * 
     * @return
     *     possible object is
     *     {@link SisCloneFiles }
     *     
     */
    public SisCloneFiles getSisCloneFiles() {
        // Null when the element was absent, which is different from a present wrapper with an
        // empty list.
        return sisCloneFiles;
    }

    /**
     * Sets the value of the sisCloneFiles property.
     * 
     * @param value
     *     allowed object is
     *     {@link SisCloneFiles }
     *     
     */
    public void setSisCloneFiles(SisCloneFiles value) {
        // Stores the caller's object itself, not a copy. Later edits to its list show up in this
        // snapshot.
        this.sisCloneFiles = value;
    }

    /**
     * Gets the value of the consistencyGroupTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link ConsistencyGroupTimeout }
     *     
     */
    public ConsistencyGroupTimeout getConsistencyGroupTimeout() {
        return consistencyGroupTimeout;
    }

    /**
     * Sets the value of the consistencyGroupTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConsistencyGroupTimeout }
     *     
     */
    public void setConsistencyGroupTimeout(ConsistencyGroupTimeout value) {
        this.consistencyGroupTimeout = value;
    }

    /**
     * Gets the value of the cgSnapshot property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCgSnapshot() {
        return cgSnapshot;
    }

    /**
     * Sets the value of the cgSnapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCgSnapshot(Boolean value) {
        this.cgSnapshot = value;
    }

    /**
     * Gets the value of the cgSnapshotWAFLSync property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCgSnapshotWAFLSync() {
        return cgSnapshotWAFLSync;
    }

    /**
     * Sets the value of the cgSnapshotWAFLSync property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCgSnapshotWAFLSync(Boolean value) {
        this.cgSnapshotWAFLSync = value;
    }

    /**
     * Gets the value of the disabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDisabled() {
        return disabled;
    }

    /**
     * Sets the value of the disabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisabled(Boolean value) {
        this.disabled = value;
    }

    /**
     * Gets the value of the commands property.
     * 
     * @return
     *     possible object is
     *     {@link Commands }
     *     
     */
    public Commands getCommands() {
        return commands;
    }

    /**
     * Sets the value of the commands property.
     * 
     * @param value
     *     allowed object is
     *     {@link Commands }
     *     
     */
    public void setCommands(Commands value) {
        // Keeps the given reference. Edits through the caller's Commands are seen here, and null
        // removes the element.
        this.commands = value;
    }

    /**
     * Gets the value of the metadataCommands property.
     * 
     * @return
     *     possible object is
     *     {@link MetadataCommands }
     *     
     */
    public MetadataCommands getMetadataCommands() {
        return metadataCommands;
    }

    /**
     * Sets the value of the metadataCommands property.
     * 
     * @param value
     *     allowed object is
     *     {@link MetadataCommands }
     *     
     */
    public void setMetadataCommands(MetadataCommands value) {
        // Keeps the given reference, as setCommands does.
        this.metadataCommands = value;
    }

    /**
     * Gets the value of the retentions property.
     * 
     * @return
     *     possible object is
     *     {@link Retentions }
     *     
     */
    public Retentions getRetentions() {
        return retentions;
    }

    /**
     * Sets the value of the retentions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Retentions }
     *     
     */
    public void setRetentions(Retentions value) {
        // Keeps the given reference, as setCommands does.
        this.retentions = value;
    }

    /**
     * Gets the value of the retentionAge property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRetentionAge() {
        return retentionAge;
    }

    /**
     * Sets the value of the retentionAge property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRetentionAge(String value) {
        this.retentionAge = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="command" type="{http://repository.snapcreator.netapp.com/}command" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "command"
    })
    public static class Commands {

        // Null until the first getCommand call or until unmarshalling fills it. Code in this class
        // should go through getCommand, not the field.
        protected List<Command> command;

        /**
         * Gets the value of the command property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the command property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Command }
         * 
         * 
         */
        public List<Command> getCommand() {
            // Created on first access, so callers never get null and can add items directly. There
            // is no setter, so this list is the only way to change the contents.
            if (command == null) {
                command = new ArrayList<>();
            }
            // Returns the stored list itself, and changes to it are marshalled with this wrapper.
            return this.command;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="metadataCommands" type="{http://repository.snapcreator.netapp.com/}command" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "metadataCommands"
    })
    public static class MetadataCommands {

        // Same lazy rule as Commands.command: null until first read or until unmarshalling fills
        // it.
        protected List<Command> metadataCommands;

        /**
         * Gets the value of the metadataCommands property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the metadataCommands property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMetadataCommands().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Command }
         * 
         * 
         */
        public List<Command> getMetadataCommands() {
            // Created on demand so callers always get a list to add to.
            if (metadataCommands == null) {
                metadataCommands = new ArrayList<>();
            }
            return this.metadataCommands;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="retention" type="{http://repository.snapcreator.netapp.com/}retention" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "retention"
    })
    public static class Retentions {

        // Null until first read or until unmarshalling fills it.
        protected List<Retention> retention;

        /**
         * Gets the value of the retention property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the retention property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRetention().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Retention }
         * 
         * 
         */
        public List<Retention> getRetention() {
            // Created on demand. An empty list marshals as an empty retentions element.
            if (retention == null) {
                retention = new ArrayList<>();
            }
            return this.retention;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="sisCloneFiles" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sisCloneFiles"
    })
    public static class SisCloneFiles {

        // Null until first read or until unmarshalling fills it.
        protected List<Volume> sisCloneFiles;

        /**
         * Gets the value of the sisCloneFiles property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sisCloneFiles property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSisCloneFiles().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Volume }
         * 
         * 
         */
        public List<Volume> getSisCloneFiles() {
            // Created on demand, so callers never receive null.
            if (sisCloneFiles == null) {
                sisCloneFiles = new ArrayList<>();
            }
            return this.sisCloneFiles;
        }

    }

}
