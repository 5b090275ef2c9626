/*
 * Wraps an array of XSBSorter, usually parsed from JSON, and offers a lookup by key plus a copy
 * into a fresh array.
 */
package com.melrotra.dp.xsb.commons;

public class XSBSorters {

    protected XSBSorter[] sorters;
    
    public XSBSorters(XSBSorter[] sorters) {
        this.sorters = sorters;
    }
    
    /**
     * Parse failures surface as the XSBException thrown by deSerialize.
     */
    public static XSBSorters fromString(String jsonStr) {
        return new XSBSorters(XSBSorter.deSerialize(jsonStr));
    }
    
    public XSBSorter[] getSorters() {
        return this.sorters;
    }
    
    /**
     * Returns the first entry whose key equals the name, or null. An entry with a null key reached
     * before a match throws NullPointerException.
     */
    public XSBSorter getSorter(String propertyName) {
        for (XSBSorter sorter : this.sorters) {
            if (sorter.getKey().equals(propertyName)) {
                return sorter;
            }
        }
        return null;
    }

    /**
     * A null wrapper gives an empty array. Otherwise each entry is rebuilt as a new XSBSorter with
     * the same key and direction, so later setter calls on the copies don't reach the wrapped
     * entries.
     */
    public static XSBSorter[] convertToXSBSorter(XSBSorters sorters) {
        if (sorters == null) {
            return new XSBSorter[0];
        }

        XSBSorter[] sorterArr = sorters.getSorters();
        XSBSorter[] xsbSorter = new XSBSorter[sorterArr.length];

        for (int i = 0; i < sorterArr.length; i++) {
            xsbSorter[i] = new XSBSorter(sorterArr[i].getKey(), sorterArr[i].getDirection());
        }
        return xsbSorter;
    }

}
