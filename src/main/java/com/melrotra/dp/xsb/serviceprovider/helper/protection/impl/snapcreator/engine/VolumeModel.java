/*
 * Plain data holder for one volume, used both in VolumeListResultData replies and in
 * StartRestoreVolumes requests. JAXB binds all fifteen fields directly and writes them in
 * propOrder sequence. Every field except isUnrecoverable is a String, so sizes, percentage, state
 * and type are passed through without parsing or validation.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeModel", propOrder = {
                                            "name",
                                            "parentVolume",
                                            "parentSnapshot",
                                            "uuid",
                                            "type",
                                            "state",
                                            "sizeUsed",
                                            "totalSize",
                                            "sizeAvailable",
                                            "percentageUsed",
                                            "storage",
                                            "controllerType",
                                            "relationType",
                                            "isUnrecoverable",
                                            "aggregate"
                                           })
public class VolumeModel {

    protected String name;
    // parentVolume and parentSnapshot are just names held as strings. Nothing in this class checks
    // them against other VolumeModel objects.
    protected String parentVolume;
    protected String parentSnapshot;
    protected String uuid;
    protected String type;
    protected String state;
    // sizeUsed, totalSize, sizeAvailable and percentageUsed are stored as text as received.
    // Callers must parse them before doing any arithmetic or comparison.
    protected String sizeUsed;
    protected String totalSize;
    protected String sizeAvailable;
    protected String percentageUsed;
    protected String storage;
    protected String controllerType;
    protected String relationType;
    // Primitive boolean, so it is false unless set, and it is always marshalled, even when never
    // assigned.
    protected boolean isUnrecoverable;
    protected String aggregate;

   
    public String getName() {
        return name;
    }

    
    public void setName(String value) {
        this.name = value;
    }

   
    public String getParentVolume() {
        return parentVolume;
    }

   
    public void setParentVolume(String value) {
        this.parentVolume = value;
    }

   
    public String getParentSnapshot() {
        return parentSnapshot;
    }

    
    public void setParentSnapshot(String value) {
        this.parentSnapshot = value;
    }

   
    public String getUuid() {
        return uuid;
    }

   
    public void setUuid(String value) {
        this.uuid = value;
    }

    
    public String getType() {
        return type;
    }

    
    public void setType(String value) {
        this.type = value;
    }

   
    public String getState() {
        return state;
    }

   
    public void setState(String value) {
        this.state = value;
    }

   
    public String getSizeUsed() {
        return sizeUsed;
    }

    
    public void setSizeUsed(String value) {
        this.sizeUsed = value;
    }

   
    public String getTotalSize() {
        return totalSize;
    }

    
    public void setTotalSize(String value) {
        this.totalSize = value;
    }

    
    public String getSizeAvailable() {
        return sizeAvailable;
    }

    
    public void setSizeAvailable(String value) {
        this.sizeAvailable = value;
    }

   
    public String getPercentageUsed() {
        return percentageUsed;
    }

   
    public void setPercentageUsed(String value) {
        this.percentageUsed = value;
    }

   
    public String getStorage() {
        return storage;
    }

    
    public void setStorage(String value) {
        this.storage = value;
    }

   
    public String getControllerType() {
        return controllerType;
    }

   
    public void setControllerType(String value) {
        this.controllerType = value;
    }

    
    public String getRelationType() {
        return relationType;
    }

   
    public void setRelationType(String value) {
        this.relationType = value;
    }

    
    // The doubled prefix in isIsUnrecoverable does not affect the XML, because field access takes
    // the element name from the field, isUnrecoverable.
    public boolean isIsUnrecoverable() {
        return isUnrecoverable;
    }

    
    public void setIsUnrecoverable(boolean value) {
        this.isUnrecoverable = value;
    }

   
    public String getAggregate() {
        return aggregate;
    }

    
    public void setAggregate(String value) {
        this.aggregate = value;
    }

}
