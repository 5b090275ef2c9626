package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBJsonSerializationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Policy definition DTO.
 */
public abstract class PolicyDefinition {

    /** Selection key. */
    private static final String KEY_SELECTION = "Selection";

    /** Map that holds all properties stored in properties string. */
    private Map<String, Object> properties = new HashMap<>();


    /**
     * Gets the definition.
     *
     * @return the definition
     */
    public abstract DTOBase getDefinition();


    /**
     * Sets the definition.
     *
     * @param definition the new definition
     */
    public abstract void setDefinition(DTOBase definition);


    /**
     * Gets the definition ID.
     *
     * @return the definition ID
     */
    public abstract Long getDefinitionId();


    /**
     * Sets the definition ID.
     *
     * @param definitionId the definition id
     */
    public abstract void setDefinitionId(Long definitionId);


    /**
     * Gets the list of Selections.
     *
     * @return the definition's list of selection
     */
    public List<Selection> getSelections() {

        // The cast holds because setSelections and setPropertiesFromString only ever store a
        // Selection under this key.
        if (properties.containsKey(KEY_SELECTION)) {
            return (((Selection)properties.get(KEY_SELECTION)).getSubselections());
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Are selections inclusive or not.
     *
     * @return true, if the selection are inclusive
     */
    public boolean areSelectionsInclusive() {

        // With no Selection stored, selections count as inclusive.
        if (properties.containsKey(KEY_SELECTION)) {
            return (((Selection)properties.get(KEY_SELECTION)).isSubselectionInclusive());
        } else {
            return true;
        }
    }


    /**
     * Sets the selections.
     *
     * @param selects the selections
     * @param selectionType the selection type
     * @param inclusive the inclusive indicator
     */
    public void setSelections(List<Selection> selects, String selectionType, boolean inclusive) {
        // Replaces any previously stored Selection. The outer Selection only wraps the
        // sub-selections and their inclusive flag.
        Selection selection = new Selection(selectionType, null);
        selection.setSubselections(selects,inclusive);
        properties.put(KEY_SELECTION, selection);
    }

    /** mapper. */
    private static ObjectMapper mapper = new ObjectMapper();


    /**
     * Gets the properties as string.
     *
     * @return the properties as string
     * @throws XSBJsonSerializationException if the properties cannot be serialized
     */
    @JsonIgnore
    public String getPropertiesAsString() {
        String json = null;

        try {
            // Any failure is rethrown as XSBJsonSerializationException, which must be unchecked
            // because this method declares no throws clause.
            json = mapper.writeValueAsString(properties);
        }
        catch (Exception e)
        {
            throw new XSBJsonSerializationException(e.getMessage(),e);
        }

        return json;
    }


    /**
     * Sets the properties from string.
     *
     * @param propertiesStr properties in string format
     * @throws XSBJsonSerializationException if the properties cannot be parsed
     */
    @JsonIgnore
    public void setPropertiesFromString(String propertiesStr) {
        // Cleared first, so a null string leaves no properties. A string that fails to parse also
        // leaves properties empty when the exception is thrown.
        properties.clear();
        if (propertiesStr != null) {
            try {
                // Only the Selection entry is kept from the parsed map. Any other keys in the
                // string are dropped.
                Map<String, Object> map = mapper.readValue(propertiesStr, mapper.getTypeFactory().constructMapType(HashMap.class,
                                                                                                                   String.class,
                                                                                                                   Object.class));

                // The mapper reads the properties into a HashMap as Selection type is not known. There for we need to have as String first
                // and then reconstruct it as Selection Object.
                if (map.containsKey(KEY_SELECTION)) {
                    Selection nodeSelection = mapper.readValue(mapper.writeValueAsString(map.get(KEY_SELECTION)), Selection.class);

                    properties.put(KEY_SELECTION, nodeSelection);
                }
            }
            catch (Exception e)
            {
                throw new XSBJsonSerializationException(e.getMessage(),e);
            }
        }
    }
}
