/*
 * Wraps a json-lib JSONObject holding property, op and value keys, which the getters and setters
 * read and write directly. A value is stored as a nested JSON object when its text parses as one,
 * as a JSON array for lists, and as a plain string otherwise. toString renders each case as one
 * JSON object string. deSerialize builds instances through the Object constructor, which defaults
 * op to EQUAL and rejects a missing property, or a missing value unless op names EXISTS, IS_NULL
 * or IS_NOT_NULL. The static toString overloads and FiltersBuilder join instances into a bracketed
 * JSON array.
 */
package com.melrotra.dp.xsb.api.commons.filter;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

public class JsonFilterWithOp {

	private JSONObject filter = new JSONObject();

	public static final String OP_KEY = "op";
	public static final String PROPERTY_KEY = "property";
	public static final String VALUE_KEY = "value";
	public static final String FILTER_STRING = "filter";

	public static final String FILTER_PATTERN_STRING_VALUE = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":\"%s\"}";
	/**
	 * The value slot is unquoted, so it must receive JSON text: an array, an object, or a string
	 * already quoted by JSONUtils.quote.
	 */
	public static final String FILTER_PATTERN_OBJECT_VALUE = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":%s}";

	public String getProperty() {
		return filter.getString(PROPERTY_KEY);
	}

	public void setProperty(String property) {
		filter.put(PROPERTY_KEY, property);
	}

	public String getOp() {
		return filter.getString(OP_KEY);
	}

	public void setOp(String op) {
		filter.put(OP_KEY, op);
	}

	public String getValue() {
		return filter.getString(VALUE_KEY);
	}

	public List<String> getValueList() {
		List<String> retVal = new ArrayList<>();
		// Throws JSONException when the value is not an array, so callers check valueIsList first.
		JSONArray jsonArray = filter.getJSONArray(VALUE_KEY);
		for (int i = 0; i < jsonArray.size(); i++) {
			retVal.add(jsonArray.getString(i));
		}
		return retVal;

	}

	public void setValue(String value) {
		// Like the three-argument constructor, text that is not a JSON object is stored as a
		// plain string.
		try {
			filter.put(VALUE_KEY, JSONObject.fromObject(value));
		} catch (JSONException e) {
			filter.put(VALUE_KEY, value);
		}
	}

	public void setValue(List<String> values) {
		filter.put(VALUE_KEY, JSONArray.fromObject(values));
	}

	public boolean valueIsList() {
		try {
			// getJSONArray throws for a non-array value, which is caught and reported as false.
			return filter.getJSONArray(VALUE_KEY).isArray();
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		if (valueIsList()) {
			// Example: property "id", op "in", values [1, 2] gives
			// {"property":"id","op":"in","value":["1","2"]}.
			return String.format(FILTER_PATTERN_OBJECT_VALUE, getProperty(), getOp(), toString(getValueList()));
		} else if (filter.get(VALUE_KEY) instanceof JSONObject) {
			return String.format(FILTER_PATTERN_OBJECT_VALUE, getProperty(), getOp(), filter.get(VALUE_KEY));
		} else {
			// Plain strings are quoted and escaped, so the value x"y is written as "x\"y".
			return String.format(FILTER_PATTERN_OBJECT_VALUE, getProperty(), getOp(), JSONUtils.quote(getValue()));
		}

	}

	public JsonFilterWithOp() {
	}

	public static JsonFilterWithOp newInstance(JsonFilterWithOp filter) {
		// Copies by rendering to JSON and parsing it back through the Object constructor, so the
		// copy holds its own JSONObject.
		return new JsonFilterWithOp(filter.toString());

	}

	public JsonFilterWithOp(String property, String operator, String value) {
		filter.put(PROPERTY_KEY, property);
		filter.put(OP_KEY, operator);
		try {
			// Only text that is a JSON object, such as {"a":1}, is stored as a nested object; text
			// such as abc throws and is stored as a string.
			filter.put(VALUE_KEY, JSONObject.fromObject(value));
		} catch (JSONException e) {
			filter.put(VALUE_KEY, value);
		}
	}

	public JsonFilterWithOp(String property, String operator, List<String> values) {
		filter.put(PROPERTY_KEY, property);
		filter.put(OP_KEY, operator);
		try {
			filter.put(VALUE_KEY, JSONArray.fromObject(values));
		} catch (JSONException e) {
			filter.put(VALUE_KEY, values);
		}
	}

	/**
	 * Accepts anything JSONObject.fromObject converts, such as an element of a parsed array or
	 * JSON object text.
	 */
	public JsonFilterWithOp(Object jsonObject) {
		JSONObject f = JSONObject.fromObject(jsonObject);
		if (!f.containsKey(OP_KEY)) {
			f.put(OP_KEY, FilterOperator.EQUAL.toString());
		}

		if (!f.containsKey(PROPERTY_KEY)) {
			throw new XSBException("Invalid filter.  Missing property specification.");
		}

		if (!f.containsKey(VALUE_KEY)) {
			String op = f.getString(OP_KEY);
			if (op.equalsIgnoreCase(FilterOperator.EXISTS.toString())
					|| op.equalsIgnoreCase(FilterOperator.IS_NULL.toString())
					|| op.equalsIgnoreCase(FilterOperator.IS_NOT_NULL.toString())) {
				// Operators without an operand get an empty-string value so getValue and toString
				// still find the key.
				f.put(VALUE_KEY, "");
			} else {
				throw new XSBException("Invalid filter.  Missing value specification.");
			}
		}
		this.filter = f;
	}

	public static JsonFilterWithOp[] deSerialize(String filterString) {
		List<JsonFilterWithOp> retVal = new ArrayList<>();
		// Each element is checked by the constructor; the first invalid one throws XSBException
		// and no array is returned.
		JSONArray array = JSONArray.fromObject(filterString);
		for (Object jsonObject : array) {
			retVal.add(new JsonFilterWithOp(jsonObject));
		}

		return retVal.toArray(new JsonFilterWithOp[0]);
	}

	public static final String toString(JsonFilterWithOp jsonFilterWithOp) {
		return toString(new JsonFilterWithOp[]{jsonFilterWithOp});
	}

	public static final String toString(JsonFilterWithOp[] jsonFilterWithOps) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int counter = 0;

		for (JsonFilterWithOp jsonFilterWithOp : jsonFilterWithOps) {

			// A comma goes before every element but the first; an empty array gives "[]".
			if (counter > 0) {
				sb.append(",");
			}
			sb.append(jsonFilterWithOp.toString());
			counter++;
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Each string is quoted as a JSON string, e.g. [a, b] gives ["a","b"].
	 */
	private static final String toString(List<String> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int counter = 0;
		for (String str : list) {

			if (counter > 0) {
				sb.append(",");
			}
			sb.append(JSONUtils.quote(str));
			counter++;
		}
		sb.append("]");
		return sb.toString();
	}

	public static FiltersBuilder buildList() {
		return new FiltersBuilder();
	}

	public static class FiltersBuilder {

		private final List<JsonFilterWithOp> filters = new ArrayList<>();

		public FiltersBuilder() {

		}

		public FiltersBuilder add(String property, String op, String value) {
			filters.add(new JsonFilterWithOp(property, op, value));
			return this;
		}

		public FiltersBuilder add(String property, String op, List<String> values) {
			filters.add(new JsonFilterWithOp(property, op, values));
			return this;
		}
		public List<JsonFilterWithOp> build() {
			// Returns the builder's own list, so later add calls also change it.
			return filters;
		}

		public String buildFilterString() {
			return JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0]));
		}

		public Map<String, String> buildFilterParameters() {
			Map<String, String> params = new HashMap<>();
			// The single entry maps "filter" to the JSON array string of every added filter.
			params.put(FILTER_STRING, buildFilterString());
			return params;
		}
	}
}
