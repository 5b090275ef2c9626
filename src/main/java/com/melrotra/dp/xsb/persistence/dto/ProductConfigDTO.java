package com.melrotra.dp.xsb.persistence.dto;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Basic persistence mapping DTO object 
 */
public class ProductConfigDTO extends LdapDTO {

    public static enum ProductConfigType {UNKNOWN, GENERIC, LDAP, SQLDB, NOSQLDB, GLOBAL};
    
    /**
     * Starting at UNKNOWN lets getProductConfigType work before any type is set.
     */
    public ProductConfigDTO() {
        this.type = ProductConfigType.UNKNOWN.name();
    }

    private JSONObject configs;

    /** 
     * Returns the DTO id property<br>
     * 
     * @return Long the assigned unique ID <br>
     */
    public Long getProductConfigId() { return super.getId(); }
    public void setProductConfigId(Long id) { super.setId(id); }
    
    /** 
     * Returns the DTO name property<br>
     * 
     * @return String the name<br>
     */
    public String getProductConfigName() { return super.getName(); }
    public void setProductConfigName (String name) { super.setName(name); }
    
    /** 
     * Sets the DTO type property; null means UNKNOWN<br>
     * 
     * @param type the name of a ProductConfigType<br>
     */
    @Override
    public void setType(String type) {
        // Null maps to UNKNOWN rather than being stored.
        if(type == null) setProductConfigType(ProductConfigType.UNKNOWN);
        else {
            // Names must match a constant exactly and case-sensitively. "ldap" throws
            // IllegalArgumentException, while "LDAP" is accepted.
            ProductConfigType x = ProductConfigType.valueOf(type);
            setProductConfigType(x);
        }
    }
    
    public ProductConfigType getProductConfigType() {
        // Throws NullPointerException if the stored type is null and IllegalArgumentException if
        // it is not a constant name.
        return ProductConfigType.valueOf(super.getType());
    }
    
    public void setProductConfigType(ProductConfigType type) {
        // A null type throws NullPointerException.
        this.type = type.name();
    }
    
    public JSONObject getConfiguration() { return configs; }
    public void setConfiguration(JSONObject conf) { configs = conf; }
    
    /**
     * Return a json text serialization of the pcfg configuration tree
     * @return JSON format text of pcfg configuration tree
     */
    public String getCfgProps() { 
        // Returns null when no configuration exists, not an empty JSON object.
        if(configs == null) return null;
        return configs.toString();
    }
    
    /**
     * Initialize the pcfg configuration tree from JSON formatted text
     * @param jsonTxt
     */
    public void setCfgProps(String jsonTxt) {
        if(jsonTxt == null) configs = null;
        else configs = (JSONObject)JSONSerializer.toJSON(jsonTxt);
    }
    
    /**
     * Retrieve the current value of the config with the key given
     * @param key  The pcfg option to return
     * @return Object  The value of that option, if it is present
     */
    public Object getProperty(String key) {
        // Null covers both a missing configuration and an absent key; callers cannot tell them
        // apart.
        if( (configs != null) && configs.containsKey(key) ) {
            return configs.get(key);
        }
        return null;
    }
    
    /**
     * Add a value to this pcfg property list for a given key.
     *  Overwrites if key is already present!
     * @param key   The property key to write
     * @param value The object value to associate with the given key
     */
    public void setProperty(String key, Object value) {
        // Created on first write, so getConfiguration may stay null until then.
        if(configs == null) configs = new JSONObject();
        configs.put(key, value);
    }

    /**
     * Copy from this to a target ProductConfigDTO; the configuration object is shared
     * @param target  the ProductConfigDTO to copy properties to from this one
     */
    public void copyTo(ProductConfigDTO target) {
        super.copyTo(target);
        // The target receives the same JSONObject reference, so a setProperty on either DTO
        // changes both.
        target.setConfiguration(getConfiguration());
    }
}
