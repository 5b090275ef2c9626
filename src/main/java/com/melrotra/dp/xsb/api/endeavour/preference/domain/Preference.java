/*
 * Holds one preference as a plain bean: each raw key sits beside its display text, along with a
 * version string, an optional UI-option flag and the value object. It has no logic, so subclasses
 * such as the list-option entry inherit these fields unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;

/**
 * One preference as shown to the client: the raw keys and their localized texts, and its value.
 */
public class Preference {

	private String id;
	/**
	 * The setters never check that a text matches its key field, so a caller can set the two
	 * independently or leave either null.
	 */
	private String name;
	private String nameKey;
	private String category;
	private String categoryKey;
	private String type;
	private String typeKey;
	private String subtype;
	private String subtypeKey;
	private String version;
	/**
	 * Boxed, so an unset flag stays null rather than defaulting to false as a primitive would.
	 */
	@ECJsonIgnoreNullValue
	private Boolean uiOption;
	private PreferenceValue value;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getNameKey() { return nameKey; }
	public void setNameKey(String nameKey) { this.nameKey = nameKey; }

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public String getCategoryKey() { return categoryKey; }
	public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getTypeKey() { return typeKey; }
	public void setTypeKey(String typeKey) { this.typeKey = typeKey; }

	public String getSubtype() { return subtype; }
	public void setSubtype(String subtype) { this.subtype = subtype; }

	public String getSubtypeKey() { return subtypeKey; }
	public void setSubtypeKey(String subtypeKey) { this.subtypeKey = subtypeKey; }

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }

	public Boolean getUiOption() { return uiOption; }
	public void setUiOption(Boolean uiOption) { this.uiOption = uiOption; }

	public PreferenceValue getValue() { return value; }
	public void setValue(PreferenceValue value) { this.value = value; }
}
