/*
 * Carries the changes to apply to an existing vserver identified by name, with an XML element name
 * for each property. isValid checks that the target name is present, and isModified checks that at
 * least one change field is set. A null field means that value is left unchanged. Unlike the
 * create and info types, this class declares no root element and no accessor type.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class NetappVserverModify {
    /**
     * Every field starts null, and null marks "no change"; unlike NetappVserver, there are no
     * empty-list defaults.
     */
    private List<String> aggrNames;
    private List<String> allowedProtocols;
    private String antivirusOnAccessPolicy;
    private List<String> disallowedProtocols;
    private String language;
    private String maxVolumes;
    private List<String> nameMappingSwitches;
    private List<String> nameServerSwitches;
    private String qosPolicyGroup;
    private String quotaPolicy;
    private String snapshotPolicy;
    private String comment;
    private String state;
    private String name;
    
    /**
     * Only name is required: null or empty fails. Any combination of change fields passes,
     * including none at all, so this says nothing about whether a change is present.
     */
    public boolean isValid() {
        if(name == null || name.isEmpty()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true when any field other than name is non-null. Name is left out, so a request
     * holding only the name "svm1" returns false. An empty string or an empty list still counts as
     * set, so name "svm1" with language "" returns true.
     */
    public boolean isModified() {
        return (aggrNames != null ||
                allowedProtocols != null ||
                antivirusOnAccessPolicy != null ||
                comment != null ||
                disallowedProtocols != null ||
                language != null ||
                maxVolumes != null ||
                nameMappingSwitches != null ||
                nameServerSwitches != null ||
                qosPolicyGroup != null ||
                quotaPolicy != null ||
                snapshotPolicy != null ||
                state != null) ? true : false;
    }

    public NetappVserverModify() {}
    
    /**
     * Aggregate names are written as aggr-name items inside aggr-list. This list appears in
     * neither the create nor the info type.
     */
    @XmlElementWrapper(name="aggr-list")
    @XmlElement(name="aggr-name")
    public List<String> getAggrNames() {
        return aggrNames;
    }
    
    public void setAggrNames(List<String> aggrNames) {
        this.aggrNames = aggrNames;
    }
    
    @XmlElementWrapper(name="allowed-protocols")
    @XmlElement(name="protocol")
    public List<String> getAllowedProtocols() {
        return allowedProtocols;
    }
    
    public void setAllowedProtocols(List<String> allowedProtocols) {
        this.allowedProtocols = allowedProtocols;
    }
    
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

    @XmlElementWrapper(name="disallowed-protocols")
    @XmlElement(name="protocol")
    public List<String> getDisallowedProtocols() {
        return disallowedProtocols;
    }
    
    public void setDisallowedProtocols(List<String> disallowedProtocols) {
        this.disallowedProtocols = disallowedProtocols;
    }

    @XmlElement(name="language")
    public String getLanguage() {
        return language;
    }
    
    public void setLanguage(String language) {
        this.language = language;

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
    
    /**
     * The name is written as vserver-name, as in the other vserver types, and it is the only field
     * isValid checks.
     */
    @XmlElement(name="vserver-name")
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
}
