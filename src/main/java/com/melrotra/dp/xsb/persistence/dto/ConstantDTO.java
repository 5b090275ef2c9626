/*
 * Holds one named constant with a value and a lowercase lookup key, and records which fields were
 * changed through its update methods so a caller can apply only those changes.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

public class ConstantDTO extends DTOBase {
	
	private String constName;
    private String constKey;
    private String value;
    
    public static enum ConstantUpdatableField {
		CONSTKEY ("constKey"),
		CONSTNAME ("constName"),
		VALUE ("value");
		
		private String fieldName;
		ConstantUpdatableField(String value) {
			fieldName = value;
		}
		public String getFieldName() {
			return fieldName;
		}
	};
	
	/**
	 * Marked transient, so Java serialization leaves it out; each update method puts its field and
	 * new value here, and a later update to the same field replaces the earlier entry.
	 */
	private transient Map<ConstantUpdatableField, Object> updates = new HashMap<>(); 
	
    public ConstantDTO() {
		super();
	}
    
    @Override
	public String toString() {
		return "Constant (" + getConstantName() + ":" + getType() + ":" + getName() + ")";
	}
    
    @Override
	public void setType(String type) {
		this.type = type;
	}

    @Override
	public String getName() {
		return super.getName();
	}

    public String getConstantName() {
		return constName;
	}

	/**
	 * Also sets the key to the lowercased name, so "DisplayName" gives the key "displayname"; a
	 * null name leaves the key as it was.
	 */
	public void setConstantName(String constName) {
		this.constName = constName;
		if (constName != null) {
			setConstantKey(constName.toLowerCase());
		}
	}

	public String getConstantKey() {
		return constKey;
	}

	public void setConstantKey(String name) {
		this.constKey = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public Map<ConstantUpdatableField, Object> getUpdates() {
		return updates;
	}
	
	public void updateValue(String value) {
		setValue(value);
		updates.put(ConstantUpdatableField.VALUE, value);
	}
	
	public void updateConstantName(String constantName) {
		setConstantName(constantName);
		updates.put(ConstantUpdatableField.CONSTNAME, constantName);
	}
	
	public void updateConstantKey(String constantKey) {
		setConstantKey(constantKey);
		updates.put(ConstantUpdatableField.CONSTKEY, constantKey);
	}
}
