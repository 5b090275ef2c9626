/*
 * Serializes and deserializes JSON only for classes whose fully qualified name matches a regular
 * expression, and on write picks a Jackson ObjectMapper from annotations and an optional view.
 * Both write paths unwrap a ViewAware into its payload and view, then writeWithHandleAnnotations
 * chooses a mapper. That mapper is either a plain one with Jackson's default visibility or a
 * field-only one filtered by the view, with ECMixIn pairs added. Each built mapper is cached in
 * one shared concurrent map. Reading uses the field-only mapper set on the base class at
 * construction.
 */
package com.melrotra.dp.xsb.api.commons.web;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.fasterxml.jackson.databind.ser.SerializerFactory;
import com.melrotra.dp.xsb.commons.annotations.BaseView;
import com.melrotra.dp.xsb.commons.annotations.ECBeanSerializerModifier;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.Assert;

/**
 * Rewrite of spring-mvc MappingJackson2HttpMessageConverter.
 * Deserializes/serializes only specific classes (whose name matches the regular expression in targetPackageRegex variable)
 * as json, otherwise declines the class.
 */
public class EcJsonMessageConverter extends MappingJackson2HttpMessageConverter {
    /**
     * Default regular expression for the class names that are converted as json.
     */
    private static final String DEFAULT_EC_JSON_TARGET_PACKAGE_REGEX = "^(com|test)\\.(syncsort|catalogic)(.*)";

    /**
     * Matched with String.matches against the full class name. The default accepts
     * "com.melrotra.a.Foo" and "test.catalogic.Bar", and also any name that merely starts with
     * those prefixes.
     */
    private final String targetPackageRegex;
    private ObjectMapper defaultObjectMapper = new ObjectMapper();
    /**
     * Shared by getMapper, keyed by class name alone, and getMapperWithView, whose keys always
     * contain a colon that a class name lacks, so the two kinds of entries cannot collide.
     */
    private ConcurrentHashMap<String,ObjectMapper> objectMappers = new ConcurrentHashMap<>();

    /**
     * The base class uses this viewless field-only mapper for reading and for its own canRead and
     * canWrite checks; writes use the mappers chosen in writeWithHandleAnnotations.
     */
    public EcJsonMessageConverter(String targetPackageRegex) {
        setObjectMapper(createObjectMapper());

        this.targetPackageRegex = targetPackageRegex;
    }

    /**
     * The trailing (.*) in the default regex makes it a prefix match on the class name.
     */
    public EcJsonMessageConverter() {
        this(DEFAULT_EC_JSON_TARGET_PACKAGE_REGEX);
    }

    @Override
    protected void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        // Only the ViewAware payload is serialized, and its view selects the serializer setup; any
        // other object is written as is with no view.
        if(object instanceof ViewAware) {
            Class<? extends BaseView> viewClass = ((ViewAware)object).getView();
            Object data = ((ViewAware)object).getObject();
            writeWithHandleAnnotations(data, outputMessage, viewClass);
        } else {
            writeWithHandleAnnotations(object, outputMessage, null);
        }
    }

    @Override
    protected void writeInternal(Object object, Type type, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        // The declared generic type is ignored; output depends only on the runtime class.
        writeInternal(object, outputMessage);
    }

    protected void writeWithHandleAnnotations(Object object, HttpOutputMessage outputMessage, Class<? extends BaseView> viewClass)
            throws IOException, HttpMessageNotWritableException {

        JsonEncoding encoding;

        encoding = getJsonEncoding(outputMessage.getHeaders().getContentType());

        ObjectMapper mapper;
        JsonGenerator jsonGenerator;

        //object class has @ECDefaultVisibility annotation, then use a mapper with Jackson's default visibility
        if(object.getClass().isAnnotationPresent(ECDefaultVisibility.class)){
            // With @ECDefaultVisibility the view is ignored.
            mapper = getMapper(object);
        }else {
            //reuse the cached mapper for this view and class, otherwise create a new objectMapper
            mapper = getMapperWithView(object, viewClass);
        }
        // The generator is created outside the try, so an IOException from opening the body
        // propagates as is; only failures in writeValue are wrapped.
        jsonGenerator = mapper.getFactory().createGenerator(outputMessage.getBody(), encoding);

        try {
            mapper.writeValue(jsonGenerator, object);
        } catch (IOException ex) {
            throw new HttpMessageNotWritableException("Could not write JSON: " + ex.getMessage(), ex);
        }
    }

    /**
     * Add ECMixIn support in mapper With default case
     * @param object
     * @return
     */
    private ObjectMapper getMapper(Object object){
        // Without ECMixIn, every class shares the one plain mapper.
        if(!object.getClass().isAnnotationPresent(ECMixIn.class)) {
            return defaultObjectMapper;
        }

        ECMixIn ecMixIn = object.getClass().getAnnotation(ECMixIn.class);
        if(ecMixIn == null || ecMixIn.classes() == null) {
            return defaultObjectMapper;
        }

        String className = object.getClass().getName();
        ObjectMapper mapper = objectMappers.get(className);
        if(mapper != null) {
            return mapper;
        }

        mapper = new ObjectMapper();

        // classes() is read as (target, mix-in) pairs, and an odd count fails with
        // IllegalArgumentException before anything is cached. With four classes the loop runs i=1
        // and i=3, pairing [0] with [1] and [2] with [3].
        Assert.isTrue(ecMixIn.classes().length % 2 == 0 , "The size of mixIn classes must be even number.");
        for(int i=1; i< ecMixIn.classes().length; i=i+2) {
            mapper.addMixIn(ecMixIn.classes()[i-1],ecMixIn.classes()[i]);
        }

        objectMappers.put(className,mapper);
        return mapper;
    }

    private ObjectMapper getMapperWithView(Object object,Class<? extends BaseView> viewClass) {
        // The class part is blanked when there is no ECMixIn, so such classes share one mapper per
        // view. For example, no view and no mix-in gives ":", and view com.a.V with mix-in class
        // com.b.Foo gives "com.a.V:com.b.Foo".
        String viewClassName = viewClass == null ? "":viewClass.getName();
        String className = object.getClass().getName();

        ECMixIn ecMixIn = object.getClass().getAnnotation(ECMixIn.class);
        if(ecMixIn == null || ecMixIn.classes() == null) {
            className = "";
        }
        String key = viewClassName + ":" + className;
        ObjectMapper mapper = objectMappers.get(key);
        if(mapper != null) {
            return mapper;
        }

        // Mix-ins are added before the mapper is cached and first used.
        mapper = createObjectMapper(viewClass);
        if(ecMixIn != null && ecMixIn.classes() != null) {
            Assert.isTrue(ecMixIn.classes().length % 2 == 0, "The size of mixIn classes must be even number.");
            for (int i = 1; i < ecMixIn.classes().length; i = i + 2) {
                mapper.addMixIn(ecMixIn.classes()[i - 1], ecMixIn.classes()[i]);
            }
        }

        objectMappers.put(key,mapper);
        return mapper;
    }

    /**
     * Same unwrapping as writeInternal, but this does not go through the base class's write
     * method, so no default headers are added here.
     */
    public void writeTo(Object object, EcHttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        if(object instanceof ViewAware) {
            Class<? extends BaseView> viewClass = ((ViewAware)object).getView();
            Object data = ((ViewAware)object).getObject();
            writeWithHandleAnnotations(data, outputMessage, viewClass);
        } else {
            writeWithHandleAnnotations(object, outputMessage, null);
        }
    }

    /**
     * Only fields, of any visibility, are auto-detected, so the JSON mirrors declared fields.
     * withSerializerModifier returns a new factory carrying the view modifier (the view may be
     * null) and leaves the shared instance unchanged.
     */
    public static ObjectMapper createObjectMapper(Class<? extends BaseView> view) {
        ECBeanSerializerModifier modifier = new ECBeanSerializerModifier(view);
        SerializerFactory serializerFactory = BeanSerializerFactory.instance.withSerializerModifier(modifier);

        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setSerializerFactory(serializerFactory);

        // Dynamically register JSONObjectSerializer to ObjectMapper
        SimpleModule module = new SimpleModule(JSONObjectSerializer.MODULE_NAME, JSONObjectSerializer.MODULE_VERSION);
        module.addSerializer(new JSONObjectSerializer());
        mapper.registerModule(module);

        // Dynamically register JSONArrayObjectSerializer to ObjectMapper
        SimpleModule arrayModule = new SimpleModule(JSONArrayObjectSerializer.MODULE_NAME, JSONArrayObjectSerializer.MODULE_VERSION);
        arrayModule.addSerializer(new JSONArrayObjectSerializer());
        mapper.registerModule(arrayModule);

        return mapper;
    }

    /**
     * Same as the view variant but without a serializer modifier.
     */
    public static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        // Dynamically register JSONObjectSerializer to ObjectMapper
        SimpleModule module = new SimpleModule(JSONObjectSerializer.MODULE_NAME, JSONObjectSerializer.MODULE_VERSION);
        module.addSerializer(new JSONObjectSerializer());
        mapper.registerModule(module);

        // Dynamically register JSONArrayObjectSerializer to ObjectMapper
        SimpleModule arrayModule = new SimpleModule(JSONArrayObjectSerializer.MODULE_NAME, JSONArrayObjectSerializer.MODULE_VERSION);
        arrayModule.addSerializer(new JSONArrayObjectSerializer());
        mapper.registerModule(arrayModule);

        return mapper;
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // delegate to SUPER for deserialization check
        boolean canDeserialize = super.canRead(clazz, mediaType);
        // Both checks must pass: java.lang.String, for example, is declined even for
        // application/json and left to later converters.
        if (canDeserialize && isEcJsonObject(clazz)) {
            // return deserializable, if the target clazz name matches the target package regex
            return true;
        }
        // for other OUT of SCOPE packages, not 'aware' this media type.
        return false;
    }

    boolean isEcJsonObject(Class<?> clazz) {
        return clazz.getName().matches(getTargetPackageRegex());
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // delegate to SUPER for serialization check
        boolean canSerialize = super.canWrite(clazz, mediaType);
        // Same name test as isEcJsonObject; changing only one would make reading and writing
        // accept different classes.
        if (canSerialize && clazz.getName().matches(getTargetPackageRegex())) {
            // return serializable, if the target clazz name matches the target package regex
            return true;
        }
        // for other OUT of SCOPE packages, not 'aware' this media type.
        return false;
    }

    /**
     * Both canRead and canWrite call this, so an override changes what both accept.
     */
    public String getTargetPackageRegex() {
        return this.targetPackageRegex;
    }
}
