/*
 * Represents one node in a tree of selections: a type key with a value, plus child selections and
 * a flag for whether the children are inclusive. Outside code can change the children and the flag
 * only together, through the public two-argument setSubselections, because the one-argument setter
 * and the flag setter are private.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

/**
 * The Selection
 *
 * Holds the type and value of a selection
 * together with optional subselections
 * 
 */
public class Selection {

    // Possible types
    public static final String TYPE_OBJECT_ID = "_id";
    /**
     * These constants are key strings to use as the selection type; the constructor and
     * setSelectType accept any string.
     */
    public static final String TYPE_NODE = "nodeId";
    public static final String TYPE_VOLUME = "volumeId";
    public static final String TYPE_SNAPSHOT = "snapshotId";
    public static final String TYPE_REPORT = "Report";
    public static final String TYPE_VMGUEST = "virtualMachineID";
    public static final String TYPE_DATASTORE = "dataStoreId";
    public static final String TYPE_VIRTUALSERVER = "virtualServerId";

    private String type;
    private Object value;
    /**
     * Starts as an immutable empty list, so hasSubselections is false until children are set.
     */
    private List<Selection> subSelections = Collections.emptyList();
    /**
     * Children count as inclusive unless a caller passes false.
     */
    private boolean subInclusive = true;

    /**
     * Private, so outside code must supply a type and value through the public constructor.
     */
    @SuppressWarnings("unused")
    private Selection () {
        // just to prevent instantiation except through the public constructor
    }

    public Selection(String type, Object  value) {
        this.type       = type;
        this.value = value;
    }

    public void setSelectType(String type) { this.type = type;  }
    public String getSelectType() { return this.type; }

    public void setSelectValue(Object item ) {
        this.value = item;
    }
    public Object getSelectValue() { return this.value; }


    public boolean isSubselectionInclusive() { return subInclusive; }

    private void setSubselectionInclusive(boolean incl) { this.subInclusive = incl; }


    public List<Selection> getSubselections() { return subSelections; }


    /**
     * Sets the flag and the list in one call, which is the only way for outside code to change
     * either.
     */
    public void setSubselections(List<Selection> selects, boolean inclusive) {
        this.setSubselectionInclusive(inclusive);
        this.setSubselections(selects);
    }
    private void setSubselections(List<Selection> selects) {
        this.subSelections = selects;
    }

    public boolean hasSubselections() {
        // The null check is needed because setSubselections stores whatever list it is given, null
        // included.
        return (subSelections != null)  &&  (! subSelections.isEmpty());
    }

}
