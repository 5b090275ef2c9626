/*
 * Writes a net.sf.json.JSONObject by emitting the object start and end through Jackson and copying
 * the object's own JSON text between them as raw output, without visiting its entries. The
 * converter's createObjectMapper methods register it through a SimpleModule that uses these name
 * and version constants.
 */
package com.melrotra.dp.xsb.api.commons.web;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContainerSerializer;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;

import java.io.IOException;

import net.sf.json.JSONObject;

/**
 * Jackson serializer module for net.sf.json.JSONObject
 *
 */
@JacksonStdImpl
public class JSONObjectSerializer extends ContainerSerializer<JSONObject> implements ResolvableSerializer {
    public static final String MODULE_NAME = "JSONObjectSerializerModule";
    public static final Version MODULE_VERSION = new Version(1, 0, 0, "RELEASE", "com.melrotra.dp.xsb", "com.melrotra.dp.xsb.api.commons");

    public JSONObjectSerializer() {
        super(JSONObject.class, false);
    }

    @Override
    public void resolve(SerializerProvider provider) throws JsonMappingException {
        // Nothing to do
    }

    @Override
    public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
        // The type serializer is ignored because entries are never serialized one by one.
        return new JSONObjectSerializer();
    }

    @Override
    public void serialize(JSONObject value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonGenerationException {
        jgen.writeStartObject();

        String jsonValue = value.toString();
        // Strips the outer braces from toString: {"a":1} has length 7, so offset 1 and length 5
        // write "a":1, and "{}" gives length 0. Raw text skips Jackson's escaping and field-name
        // tracking.
        jgen.writeRaw(jsonValue, 1, (jsonValue.length() - 2));

        jgen.writeEndObject();
    }

    @Override
    public JavaType getContentType() {
        return null;
    }

    @Override
    public JsonSerializer<?> getContentSerializer() {
        return null;
    }

    @Override
    public boolean hasSingleElement(JSONObject value) {
        // Always false, so Jackson never treats the object as a single element.
        return false;
    }
}
