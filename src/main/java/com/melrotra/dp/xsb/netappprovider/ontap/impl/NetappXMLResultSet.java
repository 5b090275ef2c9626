package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import netapp.manage.NaElement;

/**
 * Wrapper class for the NaElement. 
 *
 */
public class NetappXMLResultSet {
	/**
	 * Converts epoch seconds to milliseconds; for example, 60 s becomes 60000 ms.
	 */
	private static final long MILL_FACTOR= 1000L;
	
	private NaElement naElement = null;

	
	/**
	 * Constructor
	 * @param naElement NaElement child.  Required.
	 */
	public NetappXMLResultSet(NaElement naElement){
		this.naElement = naElement;
	}
	
	/**
	 * Get a string value
	 * @param xName that value to retrieve
	 * @return String value of xName
	 */
	public String getValueAsString(String xName){
		return naElement.getChildContent(xName);
	}

	/**
	 * Returns null when the element is missing or its text is not a number.
	 */
	public Double getValueAsDouble(String xName){
		String ds = naElement.getChildContent(xName);
		if (ds == null) return null;
		double d;
		try {
			d = Double.parseDouble(ds);
		} catch (NumberFormatException e) {
			return null;
		}
		return d;
	}

	
	/**
	 * Get the long value for the element name
	 * @param xName Name of the element to retreive the data for.
	 * @return Long 
	 */
	public Long getValueAsLong(String xName){
		// -1 marks a missing value, so an element that really holds -1 also comes back as null.
		long l = naElement.getChildLongValue(xName, -1);
		if (l == -1){
			return null;
		}
		return new Long(l);
	}

	/**
	 * Get the integer value for the element name
	 * @param xName Name of the element to retreive the data for.
	 * @return Integer 
	 */
	public Integer getValueAsInt(String xName){
		// -1 marks a missing value, so a real -1 is indistinguishable from absent and returns
		// null.
		int i = naElement.getChildIntValue(xName, -1);
		if (i == -1){
			return null;
		}
		return new Integer(i);
	}
	
	/**
	 * Get the INT value for the element name
	 * @param xName Name of the element to retreive the data for.
	 * @param defaultValue the value to return if the value is not there
	 * @return Integer.  Will return defaultValue if the XML is missing the value
	 */
	public Integer getValueAsIntWithDefault(String xName, int defaultValue){
		int i = naElement.getChildIntValue(xName, defaultValue);	
		return new Integer(i);
	}

	/**
	 * Retrieve the date value from the element name.  Sourced result 
	 * is in seconds from the epoch.  Take that seconds value and multiple 
	 * by 1000 to get milliseconds and create the date object.
	 * 
	 * @param xName Name of the element to retrieve the value for.
	 * @return Date
	 */
	public Date getValueAsDate(String xName){
		// A missing element reads as 0 and yields the epoch Date, not null.
		return new Date(naElement.getChildLongValue(xName, 0) * MILL_FACTOR);
	}

	/**
	 * Retrieve the boolean value from the element name
	 * @param xName Name of the element to retrieve the value for.
	 * @return Boolean 
	 */
	public Boolean getValueAsBoolean(String xName){
		String bString = naElement.getChildContent(xName);
		if (bString == null){
			return null;
		}
		// Only "true", in any case, is true. Any other text, such as "1" or "yes", gives false.
		if (bString.equalsIgnoreCase("true")){
    		return new Boolean(true);
    	}
		return new Boolean(false);
	}

	
	/**
	 * Retrieve the boolean value from the element name
	 * @param xName Name of the element to retrieve the value for.
	 * @param defaultValue the default value to return
	 * @return Boolean 
	 */
	public Boolean getValueAsBoolean(String xName, boolean defaultValue){
		Boolean value =	getValueAsBoolean(xName);
		if (value == null){
			// The default applies only when the element is absent, not when its text is
			// unrecognised.
			return defaultValue;
		}
		return value;
	}

	
	/**
	 * Get the number of children for this XML Name
	 * @param xName Parent element to search Children for.
	 * @return int 
	 */
	public int getChildrenCount(String xName){
		NaElement element = naElement.getChildByName(xName);
		if (element != null){
			// Counts the children of the named child element, not of this element. Returns 0 when
			// that child is absent.
			return element.getChildren().size();
		}
		return 0;
	}

	/**
	 * Get the children for this XML Name
	 * @param xName Parent element to search Children for.
	 * @return List of NetappXMLResultSet children
	 */
	public List<NetappXMLResultSet> getChildren(String xName){
		NaElement element = naElement.getChildByName(xName);
		// Never returns null; an absent element gives an empty list.
		List<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		if (element != null){
			List<NaElement> childList = element.getChildren();
			for (NaElement child : childList){
				xList.add(new NetappXMLResultSet(child));
			}
		}
		return xList;
	}

	/**
	 * Retrieve the Parent element object
	 * @param xName Name of the element to retrieve
	 * @return NetappXMLResultSet or Null if not found
	 */
	public NetappXMLResultSet getObject(String xName){
		NetappXMLResultSet result = null;
		NaElement child = naElement.getChildByName(xName);
		if (child!=null){
			result = new NetappXMLResultSet(child);
		}
		return result;
	}
	
	/**
	 * Get the content from this NAElement object.
	 * @return
	 */
	public String getContent(){
		return naElement.getContent();
	}
	
	public NaElement getNaElement(){
		return naElement;
	}
}
