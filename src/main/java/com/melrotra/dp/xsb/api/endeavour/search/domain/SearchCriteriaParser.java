/*
 * Converts an array of operator, property and value filters into one logic query that joins the
 * resulting field terms with the caller's operator. After Spring runs init through @PostConstruct,
 * fieldTypeMap holds each indexed field's declared type, read from a JSON index config file if one
 * exists. toQuery offers each filter to the try methods in a fixed order, and the first method
 * whose operator matches adds or updates a term. All four comparison operators share one range
 * term per property, so their bounds combine. Numeric field types turn filter values into numbers,
 * and all other values stay strings.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.lucene.FieldSelector;
import com.melrotra.dp.xsb.lucene.FieldType;
import com.melrotra.dp.xsb.lucene.XSBFieldQuery;
import com.melrotra.dp.xsb.lucene.XSBLogicQuery;
import com.melrotra.dp.xsb.lucene.XSBQuery;
import com.melrotra.dp.xsb.lucene.XSBRange;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class SearchCriteriaParser {

	/**
	 * A relative path, so it is resolved against the process working directory; if the file is
	 * absent, the type map stays empty and every filter value stays a string.
	 */
	private static final String CONFIG_FILE = "repository/usr/com.melrotra.dp.xsb.index.config.json";

	/**
	 * Maps each field name to its indexed type; filled only by init and read by every try method,
	 * where a field missing from the map yields a null type.
	 */
	private Map<String, FieldType> fieldTypeMap = new HashMap<String, FieldType>();

	@PostConstruct
	public void init() throws Exception {
		File f = new File(CONFIG_FILE);
		if (f.exists()) {
			ObjectMapper mapper = new ObjectMapper();
			// Read the configuration file
			CatalogIndexConfig[] indexConfigs = mapper.readValue(f, CatalogIndexConfig[].class);
			for (CatalogIndexConfig config : indexConfigs) {
				for (CatalogIndexConfig.IndexEntry entry : config.getIndex()) {
					for (FieldSelector fs : entry.getMapping()) {
						// The first config entry that names a field decides its type; later
						// entries with the same name are ignored.
						if (!fieldTypeMap.containsKey(fs.getName())) {
							fieldTypeMap.put(fs.getName(), fs.getType());
						}
					}
				}
			}
		}
	}

	/**
	 * Always returns a logic query; an empty filters array gives one with an empty terms list.
	 */
	public XSBQuery toQuery(FilterWithOp[] filters, XSBLogicQuery.LogicOperator logicalOperator) {
		List<XSBQuery> terms = new ArrayList<XSBQuery>();
		for (FilterWithOp filter : filters) {
			// The && chain stops at the first try method that returns true; a filter whose
			// operator matches none of the five adds no term.
			if (!tryEqual(filter, terms) && !tryGreater(filter, terms) && !tryLess(filter, terms)
					&& !tryGreaterEqual(filter, terms)) {
				tryLessEqual(filter, terms);
			}
		}
		XSBLogicQuery query = new XSBLogicQuery();
		query.setOp(logicalOperator);
		query.setTerms(terms);
		return query;
	}

	@SuppressWarnings("unchecked")
	private boolean tryEqual(FilterWithOp filter, List<XSBQuery> terms) {
		// Equality always adds a fresh term, so two equal filters on one field give two separate
		// terms.
		if (FilterOperator.EQUAL.equalsName(filter.getOp())) {
			FieldType type = fieldTypeMap.get(filter.getProperty());
			XSBFieldQuery fq = new XSBFieldQuery();
			fq.setOp(XSBFieldQuery.FieldOperator.EQUAL);
			fq.setField(filter.getProperty());
			fq.setValue(parseValue(filter.getValue(), type));
			fq.setType(type);
			terms.add(fq);
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean tryGreater(FilterWithOp filter, List<XSBQuery> terms) {
		if (FilterOperator.LARGER_THAN.equalsName(filter.getOp())) {
			FieldType type = fieldTypeMap.get(filter.getProperty());
			Object value = parseValue(filter.getValue(), type);
			// Reusing an existing range term merges bounds: on an INT field, "size > 10" then
			// "size <= 20" yield one term with lower 10 exclusive and upper 20 inclusive, while a
			// second lower-bound filter overwrites the first.
			XSBFieldQuery fq = findRangeQuery(terms, filter.getProperty());

			if (fq == null) {
				fq = new XSBFieldQuery();
				fq.setOp(XSBFieldQuery.FieldOperator.RANGE);
				fq.setField(filter.getProperty());
				fq.setType(type);
				fq.setValue(new XSBRange<>());
				terms.add(fq);
			}
			// The cast holds because findRangeQuery returns only RANGE terms, and every RANGE term
			// made in these methods holds an XSBRange.
			XSBRange<Object> range = (XSBRange<Object>) fq.getValue();
			range.setLowerBound((Comparable)value);
			range.setLowerInclusive(false);
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean tryLess(FilterWithOp filter, List<XSBQuery> terms) {
		if (FilterOperator.LESS_THAN.equalsName(filter.getOp())) {
			FieldType type = fieldTypeMap.get(filter.getProperty());
			Object value = parseValue(filter.getValue(), type);
			XSBFieldQuery fq = findRangeQuery(terms, filter.getProperty());

			if (fq == null) {
				fq = new XSBFieldQuery();
				fq.setOp(XSBFieldQuery.FieldOperator.RANGE);
				fq.setField(filter.getProperty());
				fq.setType(type);
				fq.setValue(new XSBRange<>());
				terms.add(fq);
			}
			XSBRange<Object> range = (XSBRange<Object>) fq.getValue();
			range.setUpperBound((Comparable)value);
			range.setUpperInclusive(false);
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean tryGreaterEqual(FilterWithOp filter, List<XSBQuery> terms) {
		if (FilterOperator.LARGER_OR_EQUAL.equalsName(filter.getOp())) {
			FieldType type = fieldTypeMap.get(filter.getProperty());
			Object value = parseValue(filter.getValue(), type);
			XSBFieldQuery fq = findRangeQuery(terms, filter.getProperty());

			if (fq == null) {
				fq = new XSBFieldQuery();
				fq.setOp(XSBFieldQuery.FieldOperator.RANGE);
				fq.setField(filter.getProperty());
				fq.setType(type);
				fq.setValue(new XSBRange<>());
				terms.add(fq);
			}
			XSBRange<Object> range = (XSBRange<Object>) fq.getValue();
			range.setLowerBound((Comparable)value);
			range.setLowerInclusive(true);
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean tryLessEqual(FilterWithOp filter, List<XSBQuery> terms) {
		if (FilterOperator.LESS_OR_EQUAL.equalsName(filter.getOp())) {
			FieldType type = fieldTypeMap.get(filter.getProperty());
			Object value = parseValue(filter.getValue(), type);
			XSBFieldQuery fq = findRangeQuery(terms, filter.getProperty());

			if (fq == null) {
				fq = new XSBFieldQuery();
				fq.setOp(XSBFieldQuery.FieldOperator.RANGE);
				fq.setField(filter.getProperty());
				fq.setType(type);
				fq.setValue(new XSBRange<>());
				terms.add(fq);
			}
			XSBRange<Object> range = (XSBRange<Object>) fq.getValue();
			range.setUpperBound((Comparable)value);
			range.setUpperInclusive(true);
			return true;
		}
		return false;
	}

	/**
	 * Returns the first RANGE term for the field, skipping equality terms, or null so the caller
	 * creates one.
	 */
	private XSBFieldQuery findRangeQuery(List<XSBQuery> terms, String field) {
		for (XSBQuery q : terms) {
			if (q instanceof XSBFieldQuery) {
				XSBFieldQuery fq = (XSBFieldQuery) q;
				if (fq.getOp() == XSBFieldQuery.FieldOperator.RANGE && fq.getField().equals(field)) {
					return fq;
				}
			}
		}
		return null;
	}

	/**
	 * INT, LONG, DOUBLE and FLOAT values are parsed, so non-numeric text such as "abc" throws
	 * NumberFormatException out of toQuery; a null type or any other type keeps the raw string.
	 */
	private Object parseValue(String value, FieldType type) {
		if (type == null) {
			return value;
		} else {
			switch(type) {
				case INT:
					return Integer.parseInt(value);
				case LONG:
					return Long.parseLong(value);
				case DOUBLE:
					return Double.parseDouble(value);
				case FLOAT:
					return Float.parseFloat(value);
				default:
					return value;
			}
		}
	}
}
