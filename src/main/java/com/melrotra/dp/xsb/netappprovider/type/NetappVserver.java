/*
 * Maps a vserver record to and from an XML element named vserver-info through JAXB. Because the
 * access type is NONE, only properties whose getters carry an annotation are written or read. The
 * four list properties are never null: each starts as an empty ArrayList, and its setter swaps a
 * null argument for a new empty list. Name and comment live in DTOProviderBase, and this class
 * overrides their accessors to give them XML element names. getName and getUuid return an empty
 * string in place of null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vserver-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappVserver extends DTOProviderBase {
    /**
     * Lists start empty rather than null, so callers can iterate a getter's result without a null
     * check. Both protocol lists and both switch lists follow this rule.
     */
    private List<String> allowedProtocols = new ArrayList<String>();
    private String antivirusOnAccessPolicy;
    private List<String> disallowedProtocols = new ArrayList<String>();
    private Boolean isRepositoryVserver;
    private String language;
    private String ldapDomain;
    /**
     * maxVolumes is kept as text, not a number, so no parsing or range check happens here.
     */
    private String maxVolumes;
    private List<String> nameMappingSwitches = new ArrayList<String>();
    private List<String> nameServerSwitches = new ArrayList<String>();
    private String nisDomain;
    private String qosPolicyGroup;
    private String quotaPolicy;
    private String rootVolume;
    private String rootVolumeAggregate;
    private String rootVolumeSecurityStyle;
    private String snapshotPolicy;
    private String state;
    private String uuid;
    private String vserverType;
    private String vserverSubType;
    
    public NetappVserver() {}
    
    

    /**
     * The wrapper and item names nest each entry, so a list of two values is written as two
     * protocol elements inside one allowed-protocols element.
     */
    @XmlElementWrapper(name="allowed-protocols")
    @XmlElement(name="protocol")
    public List<String> getAllowedProtocols() {
        return allowedProtocols;
    }
    
    /**
     * A null argument becomes a fresh empty list, which keeps the never-null rule; the other three
     * list setters do the same. A non-null list is stored as the same object, so later changes the
     * caller makes to it show up here.
     */
    public void setAllowedProtocols(List<String> allowedProtocols) {
        this.allowedProtocols = (allowedProtocols == null) ? new ArrayList<String>() : allowedProtocols;
    }
    
    @XmlElement(name="antivirus-on-access-policy")
    public String getAntivirusOnAccessPolicy() {
        return antivirusOnAccessPolicy;
    }
    
    public void setAntivirusOnAccessPolicy(String antivirusOnAccessPolicy) {
        this.antivirusOnAccessPolicy = antivirusOnAccessPolicy;
    }
    
    /**
     * Overriding the inherited accessor lets the annotation attach an XML name to a value held in
     * DTOProviderBase; the body only delegates.
     */
    @XmlElement(name="comment") @Override
    public String getComment() {
        return super.getComment();
    }
    
    @Override
    public void setComment(String comment) {
        super.setComment(comment);
    }
    
    /**
     * This property uses the same protocol item name as allowed-protocols, so only the wrapper
     * name tells the two lists apart in the XML.
     */
    @XmlElementWrapper(name="disallowed-protocols")
    @XmlElement(name="protocol")
    public List<String> getDisallowedProtocols() {
        return disallowedProtocols;
    }
    
    public void setDisallowedProtocols(List<String> disallowedProtocols) {
        this.disallowedProtocols = (disallowedProtocols == null) ? new ArrayList<String>() : disallowedProtocols;
    }
    
    /**
     * A Boolean rather than a boolean, so an absent element leaves null, which is distinct from
     * false.
     */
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
    
    @XmlElement(name="ldap-domain")
    public String getLdapDomain() {
        return ldapDomain;
    }
    
    public void setLdapDomain(String ldapDomain) {
        this.ldapDomain = ldapDomain;
    }
    
    @XmlElement(name="max-volumes")
    public String getMaxVolumes() {
        return maxVolumes;
    }
    
    public void setMaxVolumes(String maxVolumes) {
        this.maxVolumes = maxVolumes;
    }
    
    @XmlElementWrapper(name="name-mapping-switch")
    @XmlElement(name="nmswitch")
    public List<String> getNameMappingSwitches() {
        return nameMappingSwitches;
    }
    
    public void setNameMappingSwitches(List<String> nameMappingSwitches) {
        this.nameMappingSwitches = (nameMappingSwitches == null) ? new ArrayList<String>() : nameMappingSwitches;
    }
    
    @XmlElementWrapper(name="name-server-switch")
    @XmlElement(name="nsswitch")
    public List<String> getNameServerSwitches() {
        return nameServerSwitches;
    }
    
    public void setNameServerSwitches(List<String> nameServerSwitches) {
        this.nameServerSwitches = (nameServerSwitches == null) ? new ArrayList<String>() : nameServerSwitches;
    }
    
    @XmlElement(name="nis-domain")
    public String getNisDomain() {
        return nisDomain;
    }
    
    public void setNisDomain(String nisDomain) {
        this.nisDomain = nisDomain;
    }
    
    @XmlElement(name="qos-policy-group")
    public String getQosPolicyGroup() {
        return qosPolicyGroup;
    }
    
    public void setQosPolicyGroup(String qosPolicyGroup) {
        this.qosPolicyGroup = qosPolicyGroup;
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
    
    @XmlElement(name="state")
    public String getState() {
        return state;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    @XmlElement(name="uuid")
    public String getUuid() {
        // An unset uuid reads as an empty string, so callers never get null from here but cannot
        // tell an unset uuid from an empty one. The field itself may still be null.
        return (uuid == null) ? new String() : uuid;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    @XmlElement(name="vserver-name") @Override
    public String getName() {
        // Applies the same null-to-empty rule to the inherited name, which is written as
        // vserver-name. super.getName() is called twice, once for the test and once for the
        // returned value.
        return (super.getName() == null) ? new String() : super.getName();
    }
    
    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @XmlElement(name="vserver-type")
    public String getVserverType() {
        return vserverType;
    }

    public void setVserverType(String vserverType) {
        this.vserverType = vserverType;
    }

    @XmlElement(name="vserver-subtype")
    public String getVserverSubType() {
        return vserverSubType;
    }

    public void setVserverSubType(String vserverSubType) {
        this.vserverSubType = vserverSubType;
    }
}
