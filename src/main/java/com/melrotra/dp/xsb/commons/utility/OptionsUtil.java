/*
 * Reads typed options from a string-keyed map and sends every failure (null map, absent key, wrong
 * value type, unparsable number) to one catch block per method. There, checkRequiredOption either
 * returns null, which lets the method fall back to its default, or, for a required option, throws
 * XSBException naming the key and the caught exception. The String-based readers expect text and
 * parse it, the ObjectPassedAs readers expect values that are already typed, and the FromString
 * variants reuse the String readers on a Map<String,String>.
 */
package com.melrotra.dp.xsb.commons.utility;

import com.melrotra.dp.xsb.commons.XSBException;

import java.text.MessageFormat;
import java.util.Map;

/**
*
* Utility functions to extract option values from generic properties maps of the
* form (String, Object) for common types e.g. String, boolean and integer etc
* 
*/

public class OptionsUtil {
	private static final String REQUIRED_OPTION_NOT_AVAILABLE_FMT  				= "Required option({0}) not available. Reason({1})";//$NON-NLS-N$
	private static final String KEY_NOT_PRESENT  								= "Key not present"; //$NON-NLS-N$
	private static final String NULL_MAP  										= "Map is null"; //$NON-NLS-N$
	
	/**
	 * Returns null only for an optional key; each caller casts that null to its own wrapper type
	 * and replaces it with the default. For a required key the message joins the key with the
	 * caught exception's toString, e.g. "Required option(port) not available. Reason(...Key not
	 * present)".
	 */
	private static Object checkRequiredOption(String key, boolean isOptional, Exception e) {
		if (isOptional) {
			return null;
		} 
		
		String msg =  MessageFormat.format(REQUIRED_OPTION_NOT_AVAILABLE_FMT, key, e.toString());
		throw new XSBException(msg);
	}
	
	public static String getOption(Map<String, Object> xOpts, String key, boolean isOptional, String defaultValue) {
		try {
			// These throws land in the catch below, which turns them into the default or into the
			// required-option error.
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			// A value that is not a String fails this cast with ClassCastException and is handled
			// like a missing key.
			String val = (String)xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				return val;
			}
		}
		catch (Exception e) {
			String x =  (String)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = defaultValue;
			}
				
			return x;
		}
	}
	/**
	 * Follows the same flow as getOption without the cast, so any non-null value is returned as
	 * stored.
	 */
	public static Object getOptionX(Map<String, Object> xOpts, String key, boolean isOptional, Object defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			Object val = xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				return val;
			}
		}
		catch (Exception e) {
			Object x =  checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = defaultValue;
			}
				
			return x;
		}
	}
	/**
	 * Passes a null default, so a missing optional key returns null.
	 */
	public static String getOption(Map<String, Object> xOpts, String key, boolean isOptional) {
		return getOption(xOpts,  key, isOptional, null);
	}
	
	public static int getIntOption(Map<String, Object> xOpts, String key, boolean isOptional, int defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			// The value must be text: "42" gives 42, while "4x" or an Integer object stored in the
			// map fails and goes to the default, or to the error if the option is required.
			String val = (String)xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				return Integer.valueOf(Integer.parseInt(val));
			}
		}
		catch (Exception e) {
			Integer x =  (Integer)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = defaultValue;				
			}
			
			return x.intValue();
		}
	}
	
	public static long getLongOption(Map<String, Object> xOpts, String key, boolean isOptional, long defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			String val = (String)xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				// Parsed the same way as getIntOption, so text past the long range also counts as
				// a failure.
				return Long.valueOf(Long.parseLong(val)); 
			}
		}
		catch (Exception e) {
			Long x =  (Long)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = defaultValue;				
			}
			
			return x.longValue();
		}
	}
	
	public static boolean getBooleanOption(Map<String, Object> xOpts, String key, boolean isOptional, boolean defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			String val = (String)xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				
				// Only "true" in any letter case gives true; any other text, e.g. "yes" or "1",
				// gives false rather than the default.
				return new Boolean(val.equalsIgnoreCase("TRUE")); //$NON-NLS-N$
			}
		}
		catch (Exception e) {
			Boolean x =  (Boolean)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = new Boolean(defaultValue);
			}
				
			return x.booleanValue();
		}
	}

	public static Object getMapObject(Map<String, Object> xOpts, String outerMapkey, String innerMapKey, boolean isOptional, Object defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			// Two-level lookup: the outer key must hold a nested map, and a missing inner key is
			// reported under the outer key's name in the error message.
			Map<String, Object> val = (Map<String, Object>)xOpts.get(outerMapkey);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				Object innerVal =  val.get(innerMapKey);
				if (innerVal == null) {
					throw new XSBException(KEY_NOT_PRESENT);
				} else {
					return innerVal;
				}
			}
		}
		catch (Exception e) {
			Object x =  checkRequiredOption(outerMapkey, isOptional, e);
			
			if (x == null) {
				x = defaultValue;				
			}
			
			return x;
		}		
	}
	public static Boolean getBooleanObjectPassedAsBoolean(Map<String, Object> xOpts, String key, boolean isOptional, boolean defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			// Expects a Boolean object: the text "true" fails the cast and falls back, whereas
			// getBooleanOption reads string values.
			Boolean val = (Boolean)xOpts.get(key);
			if (val == null) {
				throw new XSBException(KEY_NOT_PRESENT);
			}
			else 
			{
				
				return val; //$NON-NLS-N$
			}
		}
		catch (Exception e) {
			Boolean x =  (Boolean)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = new Boolean(defaultValue);
			}
				
			return x;
		}
	}
	
	public static int getIntOptionObjectPassedAsInt(Map<String, Object> xOpts, String key, boolean isOptional, int defaultValue) {
		try {
			if (xOpts == null) 
				throw new XSBException(NULL_MAP);
			
			// A missing value makes the unboxing throw NullPointerException and a String value
			// throws ClassCastException; the catch handles both like an absent key.
			int val = (Integer)xOpts.get(key);
			return val; //$NON-NLS-N$
		}
		catch (Exception e) {
			Integer x =  (Integer)checkRequiredOption(key, isOptional, e);
			
			if (x == null) {
				x = defaultValue;
			}
				
			return x.intValue();
		}
	}

	public static boolean getBooleanOptionFromString(Map<String, String> xOpts, String key, boolean isOptional, boolean defaultValue) {
		// The raw Map cast lets a Map<String,String> reach the String-reading method; its values
		// are already Strings, so that method's casts succeed.
		return getBooleanOption((Map) xOpts, key, isOptional, defaultValue);
	}

	public static int getIntOptionFromString(Map<String, String> xOpts, String key, boolean isOptional, int defaultValue) {
		return getIntOption((Map) xOpts, key, isOptional, defaultValue);
	}

}
