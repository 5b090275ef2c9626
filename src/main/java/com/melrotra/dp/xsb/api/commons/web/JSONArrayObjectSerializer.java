/*
 * Writes a net.sf.json.JSONArray by emitting the array start and end through Jackson and copying
 * the array's own JSON text between them as raw output, without visiting its elements. The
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

import net.sf.json.JSONArray;

/**
 * Jackson serializer module for net.sf.json.JSONArray
 *
 */
@JacksonStdImpl
public class JSONArrayObjectSerializer extends ContainerSerializer<JSONArray> implements ResolvableSerializer {

    public static final String MODULE_NAME = "JSONArraySerializerModule";
    public static final Version MODULE_VERSION = new Version(1, 0, 0, "RELEASE", "com.melrotra.dp.xsb", "com.melrotra.dp.xsb.api.commons");

    public JSONArrayObjectSerializer() {
        super(JSONArray.class, false);
    }

    @Override
    public void resolve(SerializerProvider provider) throws JsonMappingException {
        // Nothing to do
    }

    @Override
    public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
        // The type serializer is ignored because elements are never serialized one by one.
        return new JSONArrayObjectSerializer();
    }

    @Override
    public void serialize(JSONArray value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonGenerationException {
        jgen.writeStartArray();
        String jsonValue = value.toString();
        // Strips the outer brackets from toString: "[1,2]" gives offset 1 and length 3, so 1,2 is
        // written, and "[]" gives length 0. Raw text skips Jackson's escaping and separator
        // tracking.
        jgen.writeRaw(jsonValue, 1, (jsonValue.length() - 2));
        jgen.writeEndArray();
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
    public boolean hasSingleElement(JSONArray value) {
        // Always false, so Jackson never unwraps a one-element array.
        return false;
    }
}
