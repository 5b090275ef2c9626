/*
 * Holds one preference's descriptive fields plus a nested PreferenceValue, and records which
 * fields were changed. Plain setters only assign. Each updateX method assigns the same field, or
 * the field inside the current nested value, and also puts the new value into the updates map
 * under a PreferenceUpdatableField key. getUpdates therefore reflects only changes made through
 * the update methods. toJsonString and fromJsonString convert the bean to and from JSON text with
 * json-lib.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.Queueable;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Basic persistence mapping DTO object 
 */
public class PreferenceDTO extends DTOBase implements Queueable{
	public static final String PREFERENCE_NAME_UNKNOWN = "UNKNOWN";
	
	/**
	 * Each constant maps an updatable field to a property path. Paths starting with "value."
	 * address properties of the nested PreferenceValue, while VALUE stands for replacing the whole
	 * nested object, as updateValue records.
	 */
	public static enum PreferenceUpdatableField {
		NAME("name"), 
		NAMEKEY("nameKey"),
		TYPE("type"), 
		TYPEKEY("typeKey"),
		CATEGORY("category"),
		CATEGORYKEY("categoryKey"),
		SUBTYPE("subtype"),
		SUBTYPEKEY("subtypeKey"),
		VERSION("version"),
		UIOPTION("uiOption"),
		VALUETYPE("value.type"), 
		VALUETYPEKEY("value.typeKey"),
		VALUEISARRAY("value.isArray"),
		VALUEDEFAULTVALUE("value.defaultValue"), 
		VALUEVALUE("value.value"), 
		VALUEMINIMUM("value.minimum"),
		VALUEMAXIMUM("value.maximum"),
		VALUEUNIT("value.unit"),
		VALUEUNITKEY("value.unitKey"),
		VALUEFORMAT("value.format"),
		VALUEFORMATKEY("value.formatKey"),
		VALUEREQUIRED("value.required"),
		VALUEREADONLY("value.readonly"),
		VALUE("value");

		private String fieldName;

		PreferenceUpdatableField(String value) {
			this.fieldName = value;
		}

		public String getFieldName() {
			return this.fieldName;
		}
	}
	
	@Override
	public String toString() {
		// Built from getName, so an unnamed preference prints as "Preference (null)".
		return "Preference ("+getName()+")";
	}

	/**
	 * Holds one entry per changed field, and a later update of the same field replaces the earlier
	 * entry. HashMap accepts null values, so a field updated to null is still recorded as changed.
	 * Nothing in this class clears the map.
	 */
	private transient Map<PreferenceUpdatableField, Object> updates = new HashMap<PreferenceUpdatableField, Object>();
	/** 
	 * Returns the DTO id property<br>
	 * 
	 * @return Long the assigned unique ID <br>
	 */
	public Long getPreferenceId() {
		// The preference id is the inherited id, so both accessors read and write the same value.
		return super.getId();
	}
    public void setPreferenceId(Long id) { super.setId(id); }
    
    /** 
	 * Returns the DTO UUID property<br>
	 * 
	 * @return Object the assigned unique UUID. Maybe be null or a canonical string value <br>
	 */
    public Object getPreferenceUUID() { return super.getUUID(); }
    public void setPreferenceUUID(String uuid) { super.setUUID(uuid); }
    
    private String nameKey;
    private String typeKey;
    private String version;
    private String category;
    private String categoryKey;
    private String subtype;
    private String subtypeKey;
    private Boolean uiOption;
    /**
     * Starts as an empty PreferenceValue because the updateValueX methods dereference it without a
     * null check. They need a non-null value in place.
     */
    private PreferenceValue value = new PreferenceValue();
    
    // transient paging properties, not serialized
    private transient Integer page;
    private transient Long total;
	/** 
	 * Returns the DTO name property<br>
	 * 
	 * @return String the name<br>
	 */
    @Override
	public String getName() { return super.getName(); }
    
    @Override
	public void setName(String name) { super.setName(name); }
    
    public String getNameKey() { return nameKey; }
    public void setNameKey(String nameKey) { this.nameKey = nameKey;}
    
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    
    public String getCategoryKey() { return categoryKey; }
    public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }
    
    @Override
	public void setType(String type) { 
    	// A null type is stored as "object", so setType(null) followed by getPrefType() gives
    	// "object". setPrefType, by contrast, stores whatever it is given, null included.
    	if(type == null) setPrefType("object");
    	else setPrefType(type);
    }
	public String getPrefType() { return super.getType(); }
    public void setPrefType(String type) { this.type = type; }
    
	public String getPrefTypeKey() { return typeKey; }
    public void setPrefTypeKey(String typeKey) { this.typeKey = typeKey; }
    
	public String getSubtype() { return subtype; }
    public void setSubtype(String subtype) { this.subtype = subtype; }
    
    public String getSubtypeKey() { return subtypeKey; }
    public void setSubtypeKey(String subtypeKey) { this.subtypeKey = subtypeKey; }
    
    public Boolean getUiOption() { return uiOption; } 
    public void setUiOption(Boolean uiOption) { this.uiOption = uiOption; }
   
	public String getVersion() { return version; }
    public void setVersion(String version) {this.version = version; }
   
    public PreferenceValue getValue() { return value; }
    public void setValue(PreferenceValue value) { this.value = value; }

    /**
     * Produce a JSON String for this object
     * @return JSON String representation of this object
     */
    public String toJsonString() {
    	// json-lib reads the bean through its getter properties. The cast relies on a bean
    	// converting to a JSON object rather than an array.
    	JSONObject jo = (JSONObject)JSONSerializer.toJSON(this);
    	return jo.toString();
    }
    
    /**
     * Create a PreferenceDTO from JSON format text
     * @param jsStr PreferenceDTO in JSON format
     * @return PreferenceDTO filled from JSON text
     */
    public static PreferenceDTO fromJsonString(String jsStr) {
    	// The text must be a JSON object. Array text would produce a JSONArray and make this cast
    	// fail with ClassCastException. toBean fills the new instance through its setters, not the
    	// updateX methods, so the result starts with an empty updates map.
    	JSONObject jo = (JSONObject)JSONSerializer.toJSON(jsStr);
    	return ((PreferenceDTO)JSONObject.toBean(jo, PreferenceDTO.class));
    }
    
    /**
     * Returns the live map, not a copy, so changes made by a caller show up in this object.
     */
    public Map<PreferenceUpdatableField, Object> getUpdates() {
		return this.updates;
	}
    
    public void updateName(String name) {
		// Calls the inherited setter directly, which has the same effect as setName because the
		// override only delegates.
		super.setName(name);
		this.updates.put(PreferenceUpdatableField.NAME, name);
	}
    
    public void updateCategory(String category) {
		this.setCategory(category);
		this.updates.put(PreferenceUpdatableField.CATEGORY, category);
	}
    
    public void updateCategoryKey(String categoryKey) {
		this.setCategoryKey(categoryKey);
		this.updates.put(PreferenceUpdatableField.CATEGORYKEY, categoryKey);
	}
    
    public void updateType(String type) {
		// Goes through setType, so the stored type and the recorded update can differ. For
		// example, updateType(null) stores "object" on the object but records null under TYPE.
		this.setType(type);
		this.updates.put(PreferenceUpdatableField.TYPE, type);
    }
    
    public void updateTypeKey(String typeKey) {
		// Assigns the field directly, which has the same effect as setPrefTypeKey.
		this.typeKey = typeKey;
		this.updates.put(PreferenceUpdatableField.TYPEKEY, typeKey);
    }
    
    public void updateSubtype(String subtype) {
		this.setSubtype(subtype);
		this.updates.put(PreferenceUpdatableField.SUBTYPE, subtype);
	}
    
    public void updateSubtypeKey(String subtypeKey) {
		this.subtypeKey = subtypeKey;
		this.updates.put(PreferenceUpdatableField.SUBTYPEKEY, subtypeKey);
	}
    
    public void updateVersion(String version) {
		this.setVersion(version);
		this.updates.put(PreferenceUpdatableField.VERSION, version);
	}
    
    public void updateUiOption(Boolean uiOption) {
		this.setUiOption(uiOption);
		this.updates.put(PreferenceUpdatableField.UIOPTION, uiOption);
	}
    public void updateValue(PreferenceValue value) {
		// Replaces the whole nested object and records it under VALUE. Entries recorded earlier
		// under "value." keys stay in the map, and later updateValueX calls write into this new
		// object.
		this.setValue(value);
		this.updates.put(PreferenceUpdatableField.VALUE, value);
    }
    
    public void updateValueType(String type) {
    	// Sets the type of the nested value, not the preference's own type, and records it under
    	// the "value.type" path.
    	this.value.setType(type);
    	this.updates.put(PreferenceUpdatableField.VALUETYPE, type);
    }
    
    public void updateValueTypeKey(String key) {
    	this.value.setTypeKey(key);
    	this.updates.put(PreferenceUpdatableField.VALUETYPEKEY, key);
    }
    
    public void updateValueIsArray(Boolean isArray) {
    	this.value.setIsArray(isArray);
    	this.updates.put(PreferenceUpdatableField.VALUEISARRAY, isArray);
    }
    
    public void updateValueIsRequired(Boolean required) {
    	this.value.setRequired(required);
    	this.updates.put(PreferenceUpdatableField.VALUEREQUIRED, required);
    }
    
    public void updateValueIsReadOnly(Boolean readOnly) {
    	this.value.setReadOnly(readOnly);
    	this.updates.put(PreferenceUpdatableField.VALUEREADONLY, readOnly);
    }
    
    public void updateValueValue(Object value) {
    	// Stores and records the raw Object as given, with no check against the value's type,
    	// minimum or maximum.
    	this.value.setValue(value);
    	this.updates.put(PreferenceUpdatableField.VALUEVALUE, value);
    }
    
    public void updateValueDefaultValue(Object value) {
    	this.value.setDefaultValue(value);
    	this.updates.put(PreferenceUpdatableField.VALUEDEFAULTVALUE, value);
    }
    
    public void updateValueMinimum(Object value) {
    	this.value.setMinimum(value);
    	this.updates.put(PreferenceUpdatableField.VALUEMINIMUM, value);
    }
    
    public void updateValueMaximum(Object value) {
    	this.value.setMaximum(value);
    	this.updates.put(PreferenceUpdatableField.VALUEMAXIMUM, value);
    }
    
    public void updateValueUnit(String unit) {
    	this.value.setUnit(unit);
    	this.updates.put(PreferenceUpdatableField.VALUEUNIT, unit);
    }
    
    public void updateValueUnitKey(String key) {
    	this.value.setUnitKey(key);
    	this.updates.put(PreferenceUpdatableField.VALUEUNITKEY, key);
    }
    
    public void updateValueFormat(String fmt) {
    	this.value.setFormat(fmt);
    	this.updates.put(PreferenceUpdatableField.VALUEFORMAT, fmt);
    }
    
    public void updateValueFormatKey(String key) {
    	this.value.setFormatKey(key);
    	this.updates.put(PreferenceUpdatableField.VALUEFORMATKEY, key);
    }
    
	/**
	 * The paging fields only hold values for callers and take no part in the update tracking.
	 */
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public Long getTotal() {
		return total;
	}
	public void setTotal(Long total) {
		this.total = total;
	}
}
