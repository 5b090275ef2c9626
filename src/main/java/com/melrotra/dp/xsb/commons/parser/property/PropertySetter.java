package com.melrotra.dp.xsb.commons.parser.property;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides capabilities to set any property using Java reflection of
 * the instance. if there is a field named in the instance of the object that
 * will be set with corresponding string value with property value.
 *
 * This class is intended to be extended by other classes for different kind of
 * property setter logic for different field types that can be added to the
 * instance object.
 *
 */
public abstract class PropertySetter {

    /**
     * Set the property named by {@link #getPropertyName()} on specified instance.
     *
     * @param instance
     *            Object instance that will hold the field value.
     * @param propertyValue
     *            Property value to stored field.
     */
    protected void set(Object instance, String propertyValue) {
    	this.set(instance, this.getPropertyName(), propertyValue);
    }
	
	/**
	 * The instance must be non-null. The first field with this name wins. Subclass fields are
	 * listed before superclass fields, so a subclass field hides a superclass field of the same
	 * name.
	 */
	protected void set(Object instance, String propertyName, String propertyValue) {
	
	    if (propertyName == null) {
	        throw new XSBParserException("Property name is null");
	    }
	
	    Class clazz = instance.getClass();
		
		List<Field> fields = getAllFields(new ArrayList<Field>(), clazz);
		for(Field field : fields) {
	        if (field.getName().equals(propertyName)) {
	            // Lets private and protected fields be written, not only public ones.
	            field.setAccessible(true);
	            try {
	                // Conversion runs only after a field matches. Its own exceptions, such as
	                // NumberFormatException, pass through unwrapped; only reflection failures,
	                // such as a type mismatch, become XSBException.
	                field.set(instance, this.processStringValue(propertyValue));
	            } catch (IllegalArgumentException | IllegalAccessException e) {
	                throw new XSBException(e.getMessage(), e);
	            }
				return;
	        }			
		}
	
	    // Reached only when no class in the hierarchy declares a field with this name.
	    throw new XSBParserException("Unknown property: " + propertyName);
	}
	
    /**
     * Appends to the given list and returns it: the type's own declared fields first, then each
     * superclass in turn, up to Object.
     */
    protected static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Called to convert property string value to the desired value. This method
     * should be overriden by the derived class to implement the desired
     * conversion logic.
     *
     * @param propertyValue
     *            Property value as a string
     *
     * @return Converted property value
     */
    abstract protected Object processStringValue(String propertyValue);

    /**
     * This method should return the name of the property that will be set.
     *
     * @return Property name that will be set to the object field.
     */
    abstract protected String getPropertyName();
}
