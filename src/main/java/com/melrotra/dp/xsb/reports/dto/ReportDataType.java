package com.melrotra.dp.xsb.reports.dto;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * <code>ReportDataType</code> are set of enumerations that defines
 * all the data types supported for Reports.
 *
 */
public enum ReportDataType {
	BOOLEAN(5) {
		@Override
		Object toObject(String value) {
			// Never throws: only "true", in any case, gives true; null and any other text give
			// false.
			return Boolean.valueOf(value);
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Boolean;
		}

		@Override
		String toString(Object object) {
			// The cast throws ClassCastException when the object is not of this type;
			// convertToString wraps it.
			return ((Boolean) object).toString();
		}

	},
	DATE(7) {
		@Override
		Object toObject(String value) throws ParseException {
			// provide a common behavior for our date parsing, and not entirely based on what is "local".
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			// A new formatter per call because SimpleDateFormat is not thread-safe. It is lenient
			// by default, so out-of-range fields roll over instead of failing, and parsing uses
			// the JVM default time zone.
			return new java.sql.Date(fmt.parse(value).getTime());
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Date;
		}

		@Override
		String toString(Object object) {
			return (((java.sql.Date) object).toString());
		}
	},
	DATE_TIME(4) {
		@Override
		Object toObject(String value) throws ParseException {
			// provide a common behavior for our date parsing, and not entirely based on what is "local".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			return new Timestamp(format.parse(value).getTime());
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Timestamp;
		}

		@Override
		String toString(Object object) {
			return (((Timestamp) object).toString());
		}
	},
	DECIMAL(3) {
		@Override
		Object toObject(String value) throws NumberFormatException {
			// Throws NumberFormatException on malformed text and NullPointerException on null;
			// callers wrap both.
			return Double.valueOf(value);
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Double;
		}

		@Override
		String toString(Object object) {
			return ((Double) object).toString();
		}
	},
	FLOAT(2) {
		@Override
		Object toObject(String value) throws NumberFormatException {
			return Float.valueOf(value);
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Float;
		}

		@Override
		String toString(Object object) {
			return ((Float) object).toString();
		}
	},
	INTEGER(6) {
		@Override
		Object toObject(String value) throws NumberFormatException {
			return Integer.valueOf(value);
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Integer;
		}

		@Override
		String toString(Object object) {
			return ((Integer) object).toString();
		}
	},
	STRING(1) {
		@Override
		Object toObject(String value) {
			return value;
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof String;
		}

		@Override
		String toString(Object object) {
			// Returns null for a null object instead of throwing.
			return (String) object;
		}
	},
	TIME(8) {
		@Override
		Object toObject(String value) throws Exception {
			// Expects hh:mm:ss and throws IllegalArgumentException otherwise.
			return Time.valueOf(value);
		}

		@Override
		boolean instanceOf(Object object) {
			return object instanceof Time;
		}

		@Override
		String toString(Object object) {
			return ((Time) object).toString();
		}
	};

	/**
	 * Numeric code for this type; it matches the TYPE_* constants in ReportDetail and is the only
	 * key getType looks up by.
	 */
	private int value;

	ReportDataType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear scan over the eight members; returns null for an unknown code, and callers treat that
	 * as untyped.
	 */
	public static ReportDataType getType(int value) {
		for (ReportDataType type : values()) {
			if (type.getValue() == value) {
				return type;

			}
		}
		return null;
	}

	/**
	 * Converts the string content to the requested datatype.
	 * @param value the string content to convert from.
	 * @return the object that is the Report data type equivalent of the passed in string value. Exception during a failure of conversion.
	 */
	abstract Object toObject(String value) throws Exception;

	/**
	 * Converts the ReportDataType object into a string
	 * @param object the object that will be parsed and then converted into.
	 * @return the string representation of the object based on the report datatype.
	 */
	abstract String toString(Object object) throws Exception;

	/**
	 *
	 * @param object the object that needs to be tested for "conformance to the datatype".
	 * @return a flag indicating whether the object is actually representative of the data type that this enumeration member represents.
	 */
	abstract boolean instanceOf(Object object);

}
