/*
 * Holds one global preference on top of DTOBase, which supplies the id, UUID, name and type. It
 * adds category, subtype, their key fields, a version, a UI flag and a nested
 * GlobalPreferenceValue, and converts the whole bean to JSON text and back with json-lib. Plain
 * setters change a field silently. Each update* method changes the same field and also records the
 * new value in the updates map under a GlobalPreferenceUpdatableField constant, so getUpdates()
 * later shows which fields changed and to what. Sub-field update methods write into whichever
 * GlobalPreferenceValue is current, so updateValue changes the target of every later sub-field
 * update.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class GlobalPreferenceDTO extends DTOBase {

    /**
     * Each constant carries a field name string. Dotted names such as "value.unit" address one
     * property of the nested value object, while VALUE stands for the whole object.
     */
    public static enum GlobalPreferenceUpdatableField {

        CATEGORY("category"),
        CATEGORYKEY("categoryKey"),
        NAME("name"),
        NAMEKEY("nameKey"),
        TYPE("type"),
        TYPEKEY("typeKey"),
        SUBTYPE("subtype"),
        SUBTYPEKEY("subtypeKey"),
        UIOPTION("uiOption"),
        VERSION("version"),
        VALUEDEFAULTVALUE("value.defaultValue"),
        VALUEFORMAT("value.format"),
        VALUEFORMATKEY("value.formatKey"),
        VALUEISARRAY("value.isArray"),
        VALUEMAXIMUM("value.maximum"),
        VALUEMINIMUM("value.minimum"),
        VALUEREADONLY("value.readonly"),
        VALUEREQUIRED("value.required"),
        VALUETYPE("value.type"),
        VALUETYPEKEY("value.typeKey"),
        VALUEUNIT("value.unit"),
        VALUEUNITKEY("value.unitKey"),
        VALUEVALUE("value.value"),
        VALUE("value"),
        ;


        private String fieldName;

        GlobalPreferenceUpdatableField(String value) { fieldName = value; }
        public String getFieldName() { return fieldName; }
    }


    /**
     * Holds one entry per field changed through an update* method. Updating the same field again
     * overwrites its entry, and a null argument is still stored as an entry with a null value.
     * Transient, so Java serialization skips it.
     */
    private transient Map<GlobalPreferenceUpdatableField, Object> updates = new HashMap<GlobalPreferenceUpdatableField, Object>();

    private String nameKey;
    private String typeKey;
    private String version;
    private String category;
    private String categoryKey;
    private String subtype;
    private String subtypeKey;
    private Boolean uiOption;
    /**
     * Starts as an empty instance so the updateValue* methods have an object to write into before
     * any setValue call.
     */
    private GlobalPreferenceValue value = new GlobalPreferenceValue();

    /**
     * Transient like updates, and only the setters below assign them.
     */
    private transient Integer page;
    private transient Long total;

    /**
     * Maps null to "object": setType(null) leaves the inherited type as "object", while
     * setType("int") stores "int". Both paths go through setPrefType.
     */
    public void setType(String type) {
        if (type == null)
            setPrefType("object");
        else
            setPrefType(type);
    }

    public Long getPreferenceId() {
        return super.getId();
    }

    public void setPreferenceId(Long id) {
        super.setId(id);
    }

    public Object getPreferenceUUID() {
        return super.getUUID();
    }

    public void setPreferenceUUID(String uuid) {
        super.setUUID(uuid);
    }

    public String getName() {
        return super.getName();
    }

    @Override
    public void setName(String name) { super.setName(name); }

    public String getNameKey() { return nameKey; }

    public void setNameKey(String nameKey) { this.nameKey = nameKey; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public String getCategoryKey() { return categoryKey; }

    public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }

    /**
     * Reads the type through DTOBase's getter, but setPrefType assigns the inherited field
     * directly.
     */
    public String getPrefType() { return super.getType(); }

    public void setPrefType(String type) {
        this.type = type;
    }

    public String getPrefTypeKey() { return typeKey; }

    public void setPrefTypeKey(String typeKey) { this.typeKey = typeKey; }

    public String getSubtype() { return subtype; }

    public void setSubtype(String subtype) { this.subtype = subtype; }

    public String getSubtypeKey() { return subtypeKey; }

    public void setSubtypeKey(String subtypeKey) { this.subtypeKey = subtypeKey; }

    public Boolean getUiOption() { return uiOption; }

    public void setUiOption(Boolean uiOption) { this.uiOption = uiOption; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public GlobalPreferenceValue getValue() { return value; }

    public void setValue(GlobalPreferenceValue value) { this.value = value; }

    public String toJsonString() {
        // json-lib builds the JSON object by reading the bean's getter properties, and the cast
        // relies on a bean converting to an object rather than an array.
        JSONObject jo = (JSONObject) JSONSerializer.toJSON(this);
        return jo.toString();
    }

    public static GlobalPreferenceDTO fromJsonString(String jsStr) {
        // The input must be JSON object text, because a JSON array would come back as a JSONArray
        // and the cast would throw ClassCastException. toBean then fills a new instance through
        // its plain setters, so the returned object's updates map starts empty.
        JSONObject jo = (JSONObject) JSONSerializer.toJSON(jsStr);
        return (GlobalPreferenceDTO) JSONObject.toBean(jo, GlobalPreferenceDTO.class);
    }

    /**
     * Returns the live map rather than a copy, so a caller that clears it also clears the record
     * of changes.
     */
    public Map<GlobalPreferenceUpdatableField, Object> getUpdates() { return updates; }

    public void updateName(String name) {
        super.setName(name);
        updates.put(GlobalPreferenceUpdatableField.NAME, name);
    }

    public void updateCategory(String category) {
        setCategory(category);
        updates.put(GlobalPreferenceUpdatableField.CATEGORY, category);
    }

    public void updateCategoryKey(String categoryKey) {
        setCategoryKey(categoryKey);
        updates.put(GlobalPreferenceUpdatableField.CATEGORYKEY, categoryKey);
    }

    /**
     * Records the raw argument, not the stored type: updateType(null) leaves the type as "object"
     * while the map holds TYPE=null.
     */
    public void updateType(String type) {
        setType(type);
        updates.put(GlobalPreferenceUpdatableField.TYPE, type);
    }

    public void updateTypeKey(String typeKey) {
        // Assigns the field directly, which has the same effect as setPrefTypeKey.
        this.typeKey = typeKey;
        updates.put(GlobalPreferenceUpdatableField.TYPEKEY, typeKey);
    }

    public void updateSubtype(String subtype) {
        setSubtype(subtype);
        updates.put(GlobalPreferenceUpdatableField.SUBTYPE, subtype);
    }

    public void updateSubtypeKey(String subtypeKey) {
        this.subtypeKey = subtypeKey;
        updates.put(GlobalPreferenceUpdatableField.SUBTYPEKEY, subtypeKey);
    }

    public void updateVersion(String version) {
        setVersion(version);
        updates.put(GlobalPreferenceUpdatableField.VERSION, version);
    }

    public void updateUiOption(Boolean uiOption) {
        setUiOption(uiOption);
        updates.put(GlobalPreferenceUpdatableField.UIOPTION, uiOption);
    }

    /**
     * Replaces the whole nested object and records it under VALUE. Entries such as VALUEUNIT
     * recorded earlier stay in the map even though they described the old object.
     */
    public void updateValue(GlobalPreferenceValue value) {
        setValue(value);
        updates.put(GlobalPreferenceUpdatableField.VALUE, value);
    }

    /**
     * Each updateValue* method writes one property of the current nested object and records it
     * under its dotted key. For example, updateValueUnit("ms") sets value.unit to "ms" and puts
     * VALUEUNIT="ms" into updates.
     */
    public void updateValueType(String type) {
        value.setType(type);
        updates.put(GlobalPreferenceUpdatableField.VALUETYPE, type);
    }

    public void updateValueTypeKey(String key) {
        value.setTypeKey(key);
        updates.put(GlobalPreferenceUpdatableField.VALUETYPEKEY, key);
    }

    public void updateValueIsArray(Boolean isArray) {
        value.setIsArray(isArray);
        updates.put(GlobalPreferenceUpdatableField.VALUEISARRAY, isArray);
    }

    public void updateValueIsRequired(Boolean required) {
        value.setRequired(required);
        updates.put(GlobalPreferenceUpdatableField.VALUEREQUIRED, required);
    }

    public void updateValueIsReadOnly(Boolean readOnly) {
        value.setReadOnly(readOnly);
        updates.put(GlobalPreferenceUpdatableField.VALUEREADONLY, readOnly);
    }

    /**
     * The parameter shadows the field, hence this.value for the nested object.
     */
    public void updateValueValue(Object value) {
        this.value.setValue(value);
        updates.put(GlobalPreferenceUpdatableField.VALUEVALUE, value);
    }

    public void updateValueDefaultValue(Object value) {
        this.value.setDefaultValue(value);
        updates.put(GlobalPreferenceUpdatableField.VALUEDEFAULTVALUE, value);
    }

    public void updateValueMinimum(Object value) {
        this.value.setMinimum(value);
        updates.put(GlobalPreferenceUpdatableField.VALUEMINIMUM, value);
    }

    public void updateValueMaximum(Object value) {
        this.value.setMaximum(value);
        updates.put(GlobalPreferenceUpdatableField.VALUEMAXIMUM, value);
    }

    public void updateValueUnit(String unit) {
        value.setUnit(unit);
        updates.put(GlobalPreferenceUpdatableField.VALUEUNIT, unit);
    }

    public void updateValueUnitKey(String key) {
        value.setUnitKey(key);
        updates.put(GlobalPreferenceUpdatableField.VALUEUNITKEY, key);
    }

    public void updateValueFormat(String fmt) {
        value.setFormat(fmt);
        updates.put(GlobalPreferenceUpdatableField.VALUEFORMAT, fmt);
    }

    public void updateValueFormatKey(String key) {
        value.setFormatKey(key);
        updates.put(GlobalPreferenceUpdatableField.VALUEFORMATKEY, key);
    }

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
