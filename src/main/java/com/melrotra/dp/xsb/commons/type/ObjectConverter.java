/*
 * Maps Java classes, both primitive and wrapper, to ClassType constants that describe each type
 * for a JSON-style schema and convert values to and from strings. A caller can reduce a reflected
 * Field to its element class with getFieldType and look up the constant with getClassType. It then
 * uses that constant's jsonType, allowDecimals and min/max bounds, or its toStringValue/toObject
 * pair. Lookup is by exact class equality, so an unlisted class yields null rather than a
 * fallback. Apart from its fixed class, each constant holds no state, so calls share nothing.
 */
package com.melrotra.dp.xsb.commons.type;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjectConverter {
	/**
	 * Only static members are used, so instances are blocked.
	 */
	private ObjectConverter() { }

	/**
	 * Array fields report their element class, so an int[] field yields int.class and a String
	 * field yields String.class; only one level is unwrapped, so int[][] yields int[].class.
	 */
	public static Class getFieldType(Field field) {
		return  field.getType().isArray() ?  field.getType().getComponentType() : field.getType() ;
	}

	/**
	 * Scans constants in declaration order and returns the first whose class equals the argument,
	 * e.g. Integer.class gives INTEGER and int.class gives P_INTEGER; a subclass, an interface or
	 * any unlisted class such as java.util.List gives null, which callers must handle.
	 */
	public static ClassType getClassType(Class clazz) {
		for (ClassType classType : ClassType.values()) {
			if(classType.isEqual(clazz)) {
				return classType;
			}
		}
		return null;
	}

	/**
	 * Each constant pairs one class with a schema type name, a flag for whether fractions are
	 * allowed, textual bounds (empty where none apply) and a string conversion in each direction.
	 */
	public enum ClassType {
		STRING(String.class) {
			@Override
			public String jsonType() { return "string"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			@Override
			public String toStringValue(Object object) { return String.valueOf(object); }

			// Returns a new String equal to the input; a null input throws NullPointerException.
			@Override
			public Object toObject(String stringValue) { return new String(stringValue); }
		},
		P_CHAR(char.class) {
			@Override
			public String jsonType() { return "string"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			// Casts to Character, so callers pass the boxed value that autoboxing or reflection
			// produces.
			@Override
			public String toStringValue(Object object) { return Character.toString(((Character)object)); }

			// Keeps only the first character, so "xyz" gives 'x' and an empty string throws
			// StringIndexOutOfBoundsException; the char is boxed again because the return type is
			// Object.
			@Override
			public Object toObject(String stringValue) { return new Character( stringValue.charAt(0)).charValue(); }
		},
		CHAR(Character.class) {
			@Override
			public String jsonType() { return "string"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			@Override
			public String toStringValue(Object object) { return Character.toString(((Character)object)); }

			@Override
			public Object toObject(String stringValue) { return new Character( stringValue.charAt(0)); }
		},
		/**
		 * Bytes are labelled byte rather than number and carry no bounds, unlike the other integer
		 * types.
		 */
		BYTE(Byte.class) {
			@Override
			public String jsonType() { return "byte"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			@Override
			public String toStringValue(Object object) { return Byte.toString(((Byte)object)); }

			// Parses decimal text in -128..127; "128" or "1.0" throws NumberFormatException.
			@Override
			public Object toObject(String stringValue) { return new Byte(stringValue); }
		},
		P_BYTE(byte.class) {
			@Override
			public String jsonType() { return "byte"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			@Override
			public String toStringValue(Object object) { return Byte.toString(((Byte)object)); }

			// Unboxing with byteValue, as in the other primitive constants, changes nothing for
			// callers, since returning Object boxes the result again, so wrapper and primitive
			// constants return equal objects.
			@Override
			public Object toObject(String stringValue) { return new Byte(stringValue).byteValue(); }
		},
		SHORT(Short.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			// Yields "-32768"; maxValue yields "32767".
			@Override
			public String minValue() { return String.valueOf(Short.MIN_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Short.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Short.toString((Short)object); }

			@Override
			public Object toObject(String stringValue) { return new Short(stringValue);	}
		},
		P_SHORT(short.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return String.valueOf(Short.MIN_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Short.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Short.toString((Short)object);	}

			@Override
			public Object toObject(String stringValue) { return new Short(stringValue).shortValue();	}
		},
		FLOAT(Float.class) {
			@Override
			public String jsonType() { return "number";}

			@Override
			public boolean allowDecimals() { return true; }

			// Uses -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not
			// the most negative one; DOUBLE follows the same rule.
			@Override
			public String minValue() { return String.valueOf(-Float.MAX_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Float.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Float.toString(((Float)object)); }

			// Accepts text such as "1.5" or "2e3"; unparseable text throws NumberFormatException.
			@Override
			public Object toObject(String stringValue) { return new Float(stringValue); }
		},
		P_FLOAT(float.class) {
			@Override
			public String jsonType() { return "number";}

			@Override
			public boolean allowDecimals() { return true; }

			@Override
			public String minValue() { return String.valueOf(-Float.MAX_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Float.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Float.toString(((Float)object)); }

			@Override
			public Object toObject(String stringValue) { return new Float(stringValue).floatValue(); }
		},
		DOUBLE(Double.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return true; }

			@Override
			public String minValue() { return String.valueOf(-Double.MAX_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Double.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Double.toString(((Double)object)); }

			@Override
			public Object toObject(String stringValue) { return new Double(stringValue); }
		},
		P_DOUBLE(double.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return true; }

			@Override
			public String minValue() { return String.valueOf(-Double.MAX_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Double.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Double.toString(((Double)object)); }

			@Override
			public Object toObject(String stringValue) { return new Double(stringValue).doubleValue(); }
		},
		LONG(Long.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return String.valueOf(Long.MIN_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Long.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Long.toString(((Long)object)); }

			// Integer text only; anything outside Long.MIN_VALUE..Long.MAX_VALUE, or with a
			// decimal point, throws NumberFormatException.
			@Override
			public Object toObject(String stringValue) { return new Long(stringValue); }
		},
		P_LONG(long.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return String.valueOf(Long.MIN_VALUE); }

			@Override
			public String maxValue() { return String.valueOf(Long.MAX_VALUE); }

			@Override
			public String toStringValue(Object object) { return Long.toString(((Long)object)); }

			@Override
			public Object toObject(String stringValue) { return new Long(stringValue).longValue(); }
		},
		INTEGER(Integer.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return String.valueOf(Integer.MIN_VALUE);  }

			@Override
			public String maxValue() { return String.valueOf(Integer.MAX_VALUE);  }

			@Override
			public String toStringValue(Object object) { return Integer.toString(((Integer)object)); }

			// "42" gives 42, while " 42" or "4.2" throws NumberFormatException because no trimming
			// or rounding is done.
			@Override
			public Object toObject(String stringValue) { return new Integer(stringValue); }
		},
		P_INTEGER(int.class) {
			@Override
			public String jsonType() { return "number"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return String.valueOf(Integer.MIN_VALUE);  }

			@Override
			public String maxValue() { return String.valueOf(Integer.MAX_VALUE);  }

			@Override
			public String toStringValue(Object object) { return Integer.toString(((Integer)object)); }

			@Override
			public Object toObject(String stringValue) { return new Integer(stringValue).intValue(); }
		},
		BOOLEAN(Boolean.class) {
			@Override
			public String jsonType() {return "boolean"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() {return "false";  }

			@Override
			public String maxValue() {return "true";  }

			@Override
			public String toStringValue(Object object) { return  Boolean.toString(((Boolean)object)); }

			// Yields true only for "true" in any letter case; every other string, including null,
			// yields false rather than throwing.
			@Override
			public Object toObject(String stringValue) { return new Boolean(stringValue); }
		},
		P_BOOLEAN(boolean.class) {
			@Override
			public String jsonType() {return "boolean"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() {return "false";  }

			@Override
			public String maxValue() {return "true";  }

			@Override
			public String toStringValue(Object object) { return  Boolean.toString(((Boolean)object)); }

			@Override
			public Object toObject(String stringValue) { return new Boolean(stringValue).booleanValue(); }
		},
		DATE(Date.class) {
			@Override
			public String jsonType() { return "date"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return "";  }

			@Override
			public String maxValue() { return "";  }

			@Override
			public String toStringValue(Object object) {
				// A new formatter per call avoids sharing SimpleDateFormat, which is not
				// thread-safe; output uses the default time zone, two-digit month and day and a
				// 24-hour clock.
				DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				return df.format((Date) object);
			}

			@Override
			public Object toObject(String stringValue) {
				try {
					// Lenient by default, so an out-of-range month such as 13 rolls into the next
					// year; parsing stops once the pattern is matched, so trailing text is
					// ignored.
					return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(stringValue);
				} catch (ParseException e) {
					// Text that does not fit the pattern yields null, so callers cannot tell bad
					// input from a missing date.
					return null;
				}
			}
		},
		/**
		 * Matched only for exactly Object.class; its toObject returns the text as a String, not
		 * the original object type.
		 */
		OBJECT(Object.class) {
			@Override
			public String jsonType() { return "object"; }

			@Override
			public boolean allowDecimals() { return false; }

			@Override
			public String minValue() { return ""; }

			@Override
			public String maxValue() { return "";  }

			// A null argument throws NullPointerException here, whereas STRING's String.valueOf
			// gives "null".
			@Override
			public String toStringValue(Object object) { return object.toString(); }

			@Override
			public Object toObject(String stringValue) { return new String(stringValue); }
		};

		/**
		 * For a non-null value, toStringValue followed by toObject gives an equal value for the
		 * numeric, character, boolean and string constants; OBJECT comes back as a String and DATE
		 * loses milliseconds.
		 */
		abstract public String jsonType();
		abstract public boolean allowDecimals();
		abstract public String minValue();
		abstract public String maxValue();
		abstract public String toStringValue(Object object);
		abstract public Object toObject(String stringValue);

		private final Class clazz;

		ClassType(Class clazz){
			this.clazz = clazz;
		}

		/**
		 * Uses equals, not isAssignableFrom, so int.class and Integer.class are distinct and each
		 * needs its own constant.
		 */
		public boolean isEqual(Class clazz) {
			return this.clazz.equals(clazz);
		}
	}
}
