/*
 * Represents one sort entry as a key and a direction string, and offers static helpers over arrays
 * of entries. deSerialize reads a JSON array into XSBSorter objects through a shared Jackson
 * ObjectMapper, and toString(XSBSorter[]) writes them back in the same key/direction shape. The
 * lookup helpers scan an array for entries whose key matches. The direction is a free-form string:
 * checkIfAsc and checkIfDesc compare it with ASC and DESC, while isPropertyTrue reads it as a
 * true/false flag through XSBSorterBooleanType.
 */
package com.melrotra.dp.xsb.commons;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class XSBSorter {

    public static final String ASC = "ASC";
    
    public static final String DESC = "DESC";
    
    public static final String SORT = "sort";
    
    public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
    
    /**
     * Property is an alias for key: both accessor pairs read and write the same field, so JSON
     * input may name it either way.
     */
    public String getProperty() {
		return key;
	}

	public void setProperty(String property) {
		this.key = property;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	/**
	 * Case-sensitive match: "asc" or a null direction gives false for both checks.
	 */
	public boolean checkIfAsc() {
       return ASC.equals(this.direction);
    }
    
    public boolean checkIfDesc() {
        return DESC.equals(this.direction);
    }

	private String key;

    private String direction;

    // Constructors
    public XSBSorter(){
        
    }
    
    public XSBSorter (String key, String direction) {
        this.key = key;
        this.direction = direction;
    }

    /**
     * Shared by every deSerialize call.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Any Jackson failure, including a null or malformed string, is wrapped in XSBException with
     * the original as its cause. For example, [{"key":"name","direction":"ASC"}] yields one sorter
     * with key name and direction ASC.
     */
    public static XSBSorter[] deSerialize(String sorterString) throws XSBException {

        XSBSorter sorters[] = null;
        try {
            sorters = mapper.readValue(sorterString, XSBSorter[].class);
        } catch (Exception e) {
            throw new XSBException("Sorter deSerailization", e);

        }

        return sorters;
    }
    
    public static final String SORTER_FORMAT = "{\"key\":\"%s\",\"direction\":\"%s\"}";

    /**
     * Returns from the first entry whose key equals the given key: TRUE when its direction is
     * exactly "true", FALSE for any other direction including null, and NULL when no key matches.
     * For example, a "hidden" entry with direction "true" gives TRUE for "hidden" and NULL for
     * "size". A null array, or an entry with a null key reached before a match, throws
     * NullPointerException.
     */
    public static XSBSorterBooleanType isPropertyTrue(XSBSorter sorters[], String key) {

        for (XSBSorter sorter : sorters) {
            if (sorter.getKey().equals(key)) {
                if (XSBSorterBooleanType.isTrue(sorter.getDirection())) {
                    return XSBSorterBooleanType.TRUE;
                } else {
                    return XSBSorterBooleanType.FALSE;
                }
            }
        }

        return XSBSorterBooleanType.NULL;
    }

    /**
     * Returns the first matching entry's direction, which may itself be null. With no match it
     * returns the text "null", so a missing key and an entry whose direction is the text null look
     * the same to the caller.
     */
    public static String getSorterDirection(XSBSorter sorters[], String sorterStr) {

        for (XSBSorter sorter : sorters) {
            if (sorter.getKey().equals(sorterStr)) {
                return sorter.getDirection();
            }
        }

        return XSBSorterBooleanType.NULL.toString();
    }
    
    /**
     * An instance method that ignores its own fields. It collects every matching entry in array
     * order and returns an empty list when none match.
     */
    public List<XSBSorter> getSorterList(XSBSorter sorters[], String sorterStr) {
        
        List<XSBSorter> matches = new ArrayList<XSBSorter>(); 
        
        for (XSBSorter sorter : sorters) {
            if (sorter.getKey().equals(sorterStr)) {
                matches.add(sorter);
            }
        }

        return matches;
    }
    
    /**
     * Builds JSON array text. For example, (a, ASC) and (b, DESC) give
     * [{"key":"a","direction":"ASC"},{"key":"b","direction":"DESC"}]. A null key or direction is
     * written as null inside quotes.
     */
    public final static String toString(XSBSorter sorters[]) {

        StringBuffer sb = new StringBuffer();
        
        sb.append("[");
        
        int counter = 0;
        
 
        for (XSBSorter sorter : sorters) {
            // Puts a comma before every entry except the first. An empty array gives [].
            if (counter > 0) {
                sb.append(",");
            }
            sb.append(String.format(SORTER_FORMAT, sorter.getKey(), sorter.getDirection()));
            counter++;
        }
        
        sb.append("]");
        
        return sb.toString();
    }
    
}
