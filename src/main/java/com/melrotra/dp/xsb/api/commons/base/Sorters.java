/*
 * Wraps an array of Sorter for query options: builds it from JSON, looks up the first sorter for a
 * property, copies it element by element, and converts it into XSBSorter objects carrying the same
 * property and direction.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBSorter;
import com.wordnik.swagger.annotations.ApiModel;

import java.util.Arrays;

@ApiModel(value = "Sorters", description = "A list of sorters that sorts the list of response objects by property and direction")
public class Sorters {

    private Sorter[] sorters;

    public Sorters(Sorter[] sorters){
        this.sorters = sorters;
    }

    public static Sorters fromString(String jsonStr){
        return new Sorters(Sorter.deSerialize(jsonStr));
    }

    public Sorter[] getSorters() {
        return sorters;
    }

    public Sorters copy(){
        Sorter[] copiedSorters = Arrays.stream(this.sorters).map(Sorter::copy).toArray(Sorter[]::new);
        return new Sorters(copiedSorters);
    }

    /**
     * The first match in array order wins; null when none matches.
     */
    public Sorter getSorter(String propertyName) {
        for (Sorter sorter : this.sorters)
            if (sorter.getProperty().equals(propertyName))
                return sorter;
        return null;
    }

    /**
     * A null Sorters gives an empty array; otherwise the result has the same length and order as
     * the wrapped array.
     */
    public static XSBSorter[] convertToXSBSorter(Sorters sorters) {
    	if(sorters == null) return new XSBSorter[0];
    	Sorter[] sorterArr = sorters.getSorters();
    	XSBSorter[] xsbSorter = new XSBSorter[sorterArr.length];
    	for(int i=0; i<sorterArr.length; i++) {
    		xsbSorter[i] = new XSBSorter(sorterArr[i].getProperty(),  sorterArr[i].getDirection());
    	}
    	return xsbSorter;
    }
}
