/*
 * Plain data holder describing one volume clone: its name, its parent volume and snapshot, storage
 * and aggregate, state, and four size figures. JAXB binds all twelve fields directly in propOrder
 * order. The sizes and the percentage are kept as strings exactly as received, so nothing here
 * parses or checks them.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeCloneModel", propOrder = {
                                                 "timestamp",
                                                 "cloneName",
                                                 "parentSnaphost",
                                                 "parentVolName",
                                                 "storage",
                                                 "isUnrecoverable",
                                                 "aggregate",
                                                 "state",
                                                 "sizeUsed",
                                                 "totalSize",
                                                 "sizeAvailable",
                                                 "percentageUsed"
                                                })
public class VolumeCloneModel {

    // timestamp is a plain String, not a date type, so JAXB copies its text as is and does no date
    // parsing.
    protected String timestamp;
    protected String cloneName;
    // Spelled parentSnaphost, and the propOrder entry and the XML element name both follow this
    // spelling. Renaming the field would change the element name and break the binding.
    protected String parentSnaphost;
    protected String parentVolName;
    protected String storage;
    // A primitive boolean: it defaults to false when the element is absent, and it is always
    // written on output.
    protected boolean isUnrecoverable;
    protected String aggregate;
    protected String state;
    // The four size fields are free text. Any arithmetic on them, such as comparing sizeUsed with
    // totalSize, needs the caller to parse them first.
    protected String sizeUsed;
    protected String totalSize;
    protected String sizeAvailable;
    protected String percentageUsed;

   
    public String getTimestamp() {
        return timestamp;
    }

   
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

   
    public String getCloneName() {
        return cloneName;
    }

  
    public void setCloneName(String value) {
        this.cloneName = value;
    }

    
    public String getParentSnaphost() {
        return parentSnaphost;
    }

   
    public void setParentSnaphost(String value) {
        this.parentSnaphost = value;
    }

  
    public String getParentVolName() {
        return parentVolName;
    }

    
    public void setParentVolName(String value) {
        this.parentVolName = value;
    }

   
    public String getStorage() {
        return storage;
    }

    
    public void setStorage(String value) {
        this.storage = value;
    }

  
    // The getter is named isIsUnrecoverable, but with field access JAXB uses the field name, so
    // the element is still isUnrecoverable.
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

}
