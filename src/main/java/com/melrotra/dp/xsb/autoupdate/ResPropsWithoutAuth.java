package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is to enable removing IV, salt, and password tokens from resource properties.
 */
public class ResPropsWithoutAuth {
    private static final String PROP_SALT_NAME = "ENC_SALT";
    private static final String PROP_IV_NAME = "ENC_IV";
    private static final String PROP_PASSWORD_NAME = "ENC_PSSWD";
    @JsonProperty
    private Map<String, Object> properties = new HashMap<String, Object>();
    private static ObjectMapper mapper = new ObjectMapper();   // thread-safe

    /**
     * Removes the salt, IV and password entries; a key that is absent is simply ignored.
     */
    public void RemoveAuthProps()
    {
        properties.remove(PROP_IV_NAME);
        properties.remove(PROP_PASSWORD_NAME);
        properties.remove(PROP_SALT_NAME);
    }

    /**
     * Serialize this object as string. This is used for serialization through POJOs.
     *
     * @return the resultant json string, if properties is empty, return an empty string
     */
    public String serializeAsJSON(){
        // An empty map gives an empty string rather than a JSON document.
        // deserializeFromJSONString maps an empty string back to an empty object, so the two calls
        // round-trip.
        if(properties.isEmpty()){
            return new String();
        }
        try{
            return mapper.writeValueAsString(this);  // ObjectMapper is thread-safe
        }catch(Exception e){
            // Jackson failures are rethrown as XSBException with an empty message and the original
            // cause.
            throw new XSBException("", e);
        }
    }

    /**
     * Deserialize the object from a string. This is used for deserialization through POJOs.
     *
     * @param stream the string containing the json document
     * @return the resulting object. This will be an empty object if the stream was null or empty string
     */
    public static ResPropsWithoutAuth deserializeFromJSONString(String stream){
        if(stream==null || stream.isEmpty())
            return new ResPropsWithoutAuth();

        try{
            // Input is expected to be an object holding a "properties" map. With a default
            // ObjectMapper, any other top-level field makes readValue throw.
            return mapper.readValue(stream, ResPropsWithoutAuth.class);
        }catch(Exception e){
            throw new XSBException("", e);
        }
    }
}
