/*
 * Holds a customer's name, organization, email and location as mutable string properties, and
 * builds one from an X500Principal by splitting its distinguished name on commas and matching
 * attribute prefixes. The static factory sets city, state, country, organization, unit and both
 * name parts; the rest is getters, setters and a shallow clone.
 */
package com.melrotra.dp.xsb.service.license;

import java.io.Serializable;

import javax.security.auth.x500.X500Principal;

public class CustomerInfo implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Separator and attribute prefixes used by getCustomerInfo; a matched field keeps only the
	 * text after its prefix, found by skipping that prefix's length.
	 */
	private static final String COMMA = ",";
	private static final String CITY = "L=";
	private static final String STATE = "ST=";
	private static final String ORG = "O=";
	private static final String ORG_UNIT = "OU=";
	private static final String COUNTRY = "C=";
	private static final String NAME = "CN=";
	private static final String SPACE = " ";
	private String firstName;
	private String lastName;
    private String organizationUnitName;
    private String organizationName;
    private String emailAddress;
    private String city;
    private String state;
    private String country;
    
    public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	@Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    public String getOrganizationName() {
        return organizationName;
    }
    public void setOrganizationName(String orgnizationName) {
        this.organizationName = orgnizationName;
    }
    public String getOrganizationUnitName() {
        return organizationUnitName;
    }
    public void setOrganizationUnitName(String organizationUnitName) {
        this.organizationUnitName = organizationUnitName;
    }
    public String getEmailAddress() {
        return emailAddress;
    }
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    
    /**
     * Assumes each comma-separated field starts with its prefix, as in the RFC 2253 form getName()
     * returns. For example, "CN=Ann Lee,O=Example,C=US" yields firstName "Ann", lastName "Lee",
     * organizationName "Example" and country "US". Fields are tested with contains and the first
     * matching branch wins, so branch order decides which prefix claims a field. Unmatched fields
     * are ignored, and attributes absent from the name leave their properties null.
     */
    public static CustomerInfo getCustomerInfo(X500Principal principal) {
    	CustomerInfo customerInfo = new CustomerInfo();
    	String distinguishedName = principal.getName();
    	String[] fields = distinguishedName.split(COMMA);
    	for(String field: fields) {
    		if(field.contains(CITY)) {
    			customerInfo.setCity(field.substring(CITY.length()));
    		}else if(field.contains(STATE)) {
    			customerInfo.setState(field.substring(STATE.length()));
    		}else if(field.contains(COUNTRY)) {
				customerInfo.setCountry(field.substring(COUNTRY.length()));
    		}else if(field.contains(ORG)) {
    			customerInfo.setOrganizationName(field.substring(ORG.length()));
    		}else if(field.contains(ORG_UNIT)) {
    			customerInfo.setOrganizationUnitName(field.substring(ORG_UNIT.length()));
    		}else if(field.contains(STATE)) {
    			customerInfo.setState(field.substring(STATE.length()));
    		}else if(field.contains(NAME)) {
    			customerInfo.setLastName(field.substring(field.lastIndexOf(SPACE)+1));
    			customerInfo.setFirstName(field.substring(NAME.length(), field.lastIndexOf(SPACE)));			
    		}
    	}
    	return customerInfo;
    }

}
