/*
 * Keeps a string-keyed map of arbitrary values and converts it to and from JSON through one shared
 * Jackson mapper. The JSON form is an object whose only field is properties, which holds the map.
 * An empty map serializes to an empty string, and an empty or null string deserializes to an empty
 * instance, so the two methods round-trip. Failures in either direction surface as an unchecked
 * XSBException with an empty message.
 */
package com.melrotra.dp.xsb.commons;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class ResourceProperties {  
	public static final String ADDITIONAL_INFO = "additional_info";
	public static final String REPORT_RENDER_OPTIONS = "render_options";
	public static final String POLICY_NOTIFY_OPTIONS = "notify_options";
	public static final String VMLUN_INFO = "lun_info";
	public static final String SMTP_INFO = "smtp_info";
	public static final String POLICY_SEND_EMAIL = "send_email";
	public static final String POLICY_EMAIL_ADDRESSES = "email_addresses";
	public static final String EMAIL_FROM_ADDR = "email_from_addr";
	public static final String EMAIL_SUB_PREFIX = "email_sub_prefix";
	public static final String EMAIL_PROTOCOL = "email_protocol";
	public static final String EMAIL_TIMEOUT = "email_timeout";
	public static final String EMAIL_TLS = "email_tls";
	public static final String VMGUEST_INFO = "node_info";
	public static final String HOST_INFO = "host_info";
	public static final String LOCK_SNAPSHOT = "lock_snapshot";
	public static final String POLICY_SCRIPTS = "policy_scripts";

    /**
     * The field is private, so this annotation is what lets Jackson write and read it; nested
     * values come back as Jackson's generic maps and lists, not their original types.
     */
    @JsonProperty private Map<String, Object> properties = new HashMap<String, Object>();
    
    public Object getProperty(String key){    	
    	return properties.get(key);
    	
    }
    
    public void setProperty(String key, Object value){
    	// Null keys and null values are dropped without error, so setting a key to null neither
    	// stores a value nor removes the key.
    	if ((key==null) || (value==null)) {
    		
    		return;
    	}
    	
    	properties.put(key, value);
    	
    }
    
    /**
     * Method to check if property exists.
     * @param key Key of the property to look for
     * @return - True if property exists else false
     */
    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    private static ObjectMapper mapper = new ObjectMapper();

    public String serializeAsJSON() {
        if (properties.isEmpty()) {
            return new String();
        }

        try {
            return mapper.writeValueAsString(this);
        } catch (Exception e) {
            throw new XSBException("", e);
        }
    }

    public static ResourceProperties deserializeFromJSONString(String stream) {
        if (stream == null || stream.isEmpty()) {
            return new ResourceProperties();
        }

        try {
            return mapper.readValue(stream, ResourceProperties.class);
        } catch (Exception e) {
            throw new XSBException("", e);
        }
    }


}
