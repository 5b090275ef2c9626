/*
 * Converts request text into an object of type E by reflectively calling a static
 * fromString(String) method on that type, acting as a java.beans property editor. A missing method
 * and a failed conversion are reported as two distinct XSB exceptions.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.api.commons.exception.ControllerInvalidEditorTypeException;
import com.melrotra.dp.xsb.api.commons.exception.ControllerParameterMalformatException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.beans.PropertyEditorSupport;

public class CommonPropertyEditor<E> extends PropertyEditorSupport {
	
	private static final String REQUIRED_METHOD = "fromString";
	private Class<E> type;
	
	public CommonPropertyEditor(Class<E> type) {
		this.type = type;
	}
	
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		Object value = null;
		try {
			// Passing null as the target requires fromString to be static; an instance method
			// throws here and is reported as malformed text.
			value = type.getMethod(REQUIRED_METHOD, String.class).invoke(null, text);
		} catch (NoSuchMethodException nsme) {
			XSBException ecx = new ControllerInvalidEditorTypeException(type.getName(), nsme);
			ecx.setParams(new Object[]{type.getName()});
			throw ecx;
		} catch (Exception e) {
			XSBException ecx =new ControllerParameterMalformatException(text, e);
			ecx.setParams(new Object[]{text});
			throw ecx;
		}		
		setValue(value);
	}
}
