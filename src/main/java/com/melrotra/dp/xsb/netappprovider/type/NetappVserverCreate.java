/*
 * Carries the parameters for creating a vserver and maps them to an XML element named
 * vserver-create through JAXB. Because the access type is NONE, only the annotated getters take
 * part. isValid reports whether the required values are present, while the setters accept
 * anything, including null. Unlike NetappVserver, the two list fields start null and their setters
 * keep a null as given, and comment and name are plain fields here rather than inherited.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vserver-create")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappVserverCreate {
    private String antivirusOnAccessPolicy;
    private Boolean isRepositoryVserver;
    private String language;
    /**
     * Both switch lists start null. isValid requires only nameServerSwitches to be set, so
     * nameMappingSwitches may stay null.
     */
    private List<String> nameMappingSwitches;
    private List<String> nameServerSwitches;
    private String quotaPolicy;
    private String rootVolume;
    private String rootVolumeAggregate;
    private String rootVolumeSecurityStyle;
    private String snapshotPolicy;
    private String comment;
    private String name;
    
    /**
     * Requires a non-null name-server switch list, where an empty list passes, plus non-empty
     * rootVolume, rootVolumeAggregate, rootVolumeSecurityStyle and name; every other field may be
     * null. For example, name "svm1" with aggregate and style set but rootVolume "" returns false.
     * A whitespace-only string passes, since only isEmpty is checked.
     */
    public boolean isValid() {
        if(nameServerSwitches == null ||
           rootVolume == null || rootVolume.isEmpty() ||
           rootVolumeAggregate == null || rootVolumeAggregate.isEmpty() ||
           rootVolumeSecurityStyle == null || rootVolumeSecurityStyle.isEmpty() ||
           name == null || name.isEmpty()) {
            return false;
        }
        
        return true;
    }
    
    public NetappVserverCreate() {}
    
    @XmlElement(name="antivirus-on-access-policy")
    public String getAntivirusOnAccessPolicy() {
        return antivirusOnAccessPolicy;
    }
    
    public void setAntivirusOnAccessPolicy(String antivirusOnAccessPolicy) {
        this.antivirusOnAccessPolicy = antivirusOnAccessPolicy;
    }
    
    @XmlElement(name="comment")
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    @XmlElement(name="is-repository-vserver")
    public Boolean getIsRepositoryVserver() {
        return isRepositoryVserver;
    }
    
    public void setIsRepositoryVserver(Boolean isRepositoryVserver) {
        this.isRepositoryVserver = isRepositoryVserver;
    }
    
    @XmlElement(name="language")
    public String getLanguage() {
        return language;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    
    @XmlElementWrapper(name="name-mapping-switch")
    @XmlElement(name="nmswitch")
    public List<String> getNameMappingSwitches() {
        return nameMappingSwitches;
    }
    
    public void setNameMappingSwitches(List<String> nameMappingSwitches) {
        this.nameMappingSwitches = nameMappingSwitches;
    }
    
    @XmlElementWrapper(name="name-server-switch")
    @XmlElement(name="nsswitch")
    public List<String> getNameServerSwitches() {
        return nameServerSwitches;
    }
    
    public void setNameServerSwitches(List<String> nameServerSwitches) {
        this.nameServerSwitches = nameServerSwitches;
    }
    
    @XmlElement(name="quota-policy")
    public String getQuotaPolicy() {
        return quotaPolicy;
    }
    
    public void setQuotaPolicy(String quotaPolicy) {
        this.quotaPolicy = quotaPolicy;
    }
    
    @XmlElement(name="root-volume")
    public String getRootVolume() {
        return rootVolume;
    }
    
    public void setRootVolume(String rootVolume) {
        this.rootVolume = rootVolume;
    }
    
    @XmlElement(name="root-volume-aggregate")
    public String getRootVolumeAggregate() {
        return rootVolumeAggregate;
    }
    
    public void setRootVolumeAggregate(String rootVolumeAggregate) {
        this.rootVolumeAggregate = rootVolumeAggregate;
    }
    
    @XmlElement(name="root-volume-security-style")
    public String getRootVolumeSecurityStyle() {
        return rootVolumeSecurityStyle;
    }
    
    public void setRootVolumeSecurityStyle(String rootVolumeSecurityStyle) {
        this.rootVolumeSecurityStyle = rootVolumeSecurityStyle;
    }
    
    @XmlElement(name="snapshot-policy")
    public String getSnapshotPolicy() {
        return snapshotPolicy;
    }
    
    public void setSnapshotPolicy(String snapshotPolicy) {
        this.snapshotPolicy = snapshotPolicy;
    }
    
    /**
     * The name is written as vserver-name, the same element NetappVserver uses for its name.
     */
    @XmlElement(name="vserver-name")
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
}
