/*
 * Holds a property/value pair plus static helpers for arrays of them, sharing one Jackson
 * ObjectMapper. deSerialize parses a JSON array such as [{"property":"a","value":"b"}] into Filter
 * objects. toURIString serializes an array back to JSON and expands it into a URI template rooted
 * at a controller's link. The lookup helpers scan an array in order and stop at the first matching
 * property, while getFilterList collects every match. Parse and serialization failures are
 * rethrown as XSBException.
 */
package com.melrotra.dp.xsb.api.commons.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.filter.FilterBooleanType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class Filter {

	private String property;
	private String value;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Filter() {

	}

	public Filter(String property, String value) {
		this.property = property;
		this.value = value;
	}

	/**
	 * Jackson builds instances through the no-argument constructor and the setters.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public static Filter[] deSerialize(String filterString) throws XSBException {
		Filter[] filters = null;
		try {
			filters = mapper.readValue(filterString, Filter[].class);
		} catch (Exception e) {
			throw new XSBException("Filter deSerailization", e);
		}
		return filters;
	}

	public static String toURIString(Class<?> className, String filterTypeString, Filter[] filters)
			throws XSBException {
		String controllerURL = WebMvcLinkBuilder.linkTo(className).toUri().toString();
		UriComponents comp = null;
		try {
			if (filterTypeString != null) {
				// The appended text should hold a URI template variable such as {filter}; the JSON
				// of the filters fills the first variable, and with none it is left out of the
				// URI.
				comp = UriComponentsBuilder
						.fromUriString(controllerURL + filterTypeString)
						.buildAndExpand(new Object[] { mapper.writeValueAsString(filters) });
			} else {
				comp = UriComponentsBuilder.fromUriString(controllerURL).buildAndExpand(
						new Object[] { mapper.writeValueAsString(filters) });
			}
		} catch (Exception e) {
			throw new XSBException(className.getName() + ":toURIString", e);
		}
		return comp.toString();
	}

	public static FilterBooleanType isPropertyTrue(Filter[] filters, String property) {
		for (Filter filter : filters) {
			// The first filter with this property decides; later duplicates are ignored.
			if (filter.getProperty().equals(property)) {
				if (FilterBooleanType.isTrue(filter.getValue())) {
					return FilterBooleanType.TRUE;
				} else {
					return FilterBooleanType.FALSE;
				}
			}
		}
		return FilterBooleanType.NULL;
	}

	public static String getFilterValue(Filter[] filters, String filterStr) {

		for (Filter filter : filters) {
			if (filter.getProperty().equals(filterStr)) {
				return filter.getValue();
			}
		}

		// A missing property yields the string form of FilterBooleanType.NULL, not Java null.
		return FilterBooleanType.NULL.toString();
	}

	/**
	 * Instance method, though it reads only its arguments and returns an empty list when nothing
	 * matches.
	 */
	public List<Filter> getFilterList(Filter[] filters, String filterStr) {
		List<Filter> mutchFillerStr = new ArrayList<Filter>();
		for (Filter filter : filters) {
			if (filter.getProperty().equals(filterStr)) {
				mutchFillerStr.add(filter);
			}
		}
		return mutchFillerStr;
	}
}
