package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervRequest;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;
import intel.management.wsman.WsmanReference;
import intel.management.wsman.WsmanUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class HypervProviderUtils is used for wrapping operations for WSMan.
 * 
 */
public final class HypervProviderUtils {

	/** The Constant HYPERV_SCHEMA_NAMESPACE_V1. */
	public static final String HYPERV_SCHEMA_NAMESPACE_V1 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/";

	/** The Constant HYPERV_SCHEMA_NAMESPACE_V2. */
	public static final String HYPERV_SCHEMA_NAMESPACE_V2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";

	/**
	 * Instantiates a new hyperv provider utils.
	 */
	private HypervProviderUtils() {
	}

	/** The Constant GUID_STRING_LENGTH. */
	private static final int GUID_STRING_LENGTH = 36;

	/** The Constant GUID_FIRST_DASH_OFFSET. */
	private static final int GUID_FIRST_DASH_OFFSET = 8;

	/** The Constant GUID_SECOND_DASH_OFFSET. */
	private static final int GUID_SECOND_DASH_OFFSET = 13;

	/** The Constant GUID_THIRD_DASH_OFFSET. */
	private static final int GUID_THIRD_DASH_OFFSET = 18;

	/** The Constant GUID_FOURTH_DASH_OFFSET. */
	private static final int GUID_FOURTH_DASH_OFFSET = 23;

	/** The XML loader. */
	private static WsmanUtils xmlLoader = null;

	// static block to perform one off initialisation operations for the class
	// for performance.
	static {
		// One WsmanUtils is shared by buildEnumRequest and verifyEnumResult for loading and saving
		// XML. Pretty formatting makes the serialized requests indented.
		xmlLoader = new WsmanUtils();
		xmlLoader.enablePrettyFormatting(true);
	}

	/**
	 * Gets the hyperv schema namespace. Default is for the version 2.
	 * 
	 * @return the hyperv schema namespace
	 */
	public static String getHypervSchemaNamespace() {
		return HYPERV_SCHEMA_NAMESPACE_V2;
	}

	/**
	 * Gets the hyperv schema namespace.
	 * 
	 * @param version
	 *            the version
	 * @return the hyperv schema namespace
	 */
	public static String getHypervSchemaNamespace(String version) {
		String namespace;
		// Only "1" and "2" are accepted; null or any other string raises XSBException. The
		// no-argument overload always gives v2.
		if (version == null) {
			throw new XSBException("");
		} else if (version.equals("1")) {
			namespace = HYPERV_SCHEMA_NAMESPACE_V1;
		} else if (version.equals("2")) {
			namespace = HYPERV_SCHEMA_NAMESPACE_V2;
		} else {
			throw new XSBException("");
		}
		return namespace;
	}

	/**
	 * Wrapper to handle creation of a new ManagedReference
	 * 
	 * @param connection
	 *            the connection
	 * @param resourceURI
	 *            The resourceURI
	 * @return the new ManagedReference
	 * 
	 */
	public static ManagedReference wsmanNewReference(WsmanConnection connection, String resourceURI) {
		try {
			return connection.newReference(resourceURI);
		} catch (Exception e) {
			// Every wrapper in this class routes any exception, checked or runtime, through
			// HypervProviderExceptionHandler.createSpecificException, so callers deal with one
			// exception family.
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle enumeration of objects for a particular resource type.
	 * 
	 * @param ref
	 *            the reference to use
	 * @return an enumeration object
	 * 
	 */
	public static WsmanEnumeration wsmanEnumerate(ManagedReference ref) {
		try {
			return ref.enumerate();
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle enumeration for a particular resource type.
	 * 
	 * @param ref
	 *            the reference to use
	 * @param filter
	 *            the filter to use
	 * @param dialect
	 *            the dialect to use
	 * @return an enumeration object
	 * 
	 */
	public static WsmanEnumeration wsmanEnumerate(ManagedReference ref, ManagedInstance filter, String dialect) {
		try {
			return ref.enumerate(filter, dialect);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle obtaining the next item from an enumeration.
	 * 
	 * @param wsEnum
	 *            The enumeration of objects for a particular resource
	 * @return The next item for the particular resource
	 */
	public static ManagedInstance wsmanGetNextInstance(WsmanEnumeration wsEnum) {
		try {
			Object o = wsEnum.next();
			// An item that is not a ManagedInstance is returned as null rather than raising
			// ClassCastException.
			if (!(o instanceof ManagedInstance)) {
				return null;
			}
			return (ManagedInstance) o;
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle creating a WSMan Method Input.
	 * 
	 * @param ref
	 *            the reference to use
	 * @param methodName
	 *            the method name
	 * @return the WSMan Method Input object
	 * 
	 */
	public static ManagedInstance wsmanCreateMethodInput(ManagedReference ref, String methodName) {
		try {
			return ref.createMethodInput(methodName);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle adding of a String property to a WSMan instance
	 * object.
	 * 
	 * @param inst
	 *            the WSMan instance object
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * 
	 */
	public static void wsmanAddProperty(ManagedInstance inst, String name, String value) {
		try {
			inst.addProperty(name, value);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle adding of an EPR property to a WSMan instance
	 * object.
	 * 
	 * @param inst
	 *            the WSMan instance object
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * 
	 */
	public static void wsmanAddProperty(ManagedInstance inst, String name, ManagedReference value) {
		try {
			inst.addProperty(name, value);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle adding of a WSMan instance object to a WSMan instance
	 * object.
	 * 
	 * @param inst
	 *            the WSMan instance object
	 * @param name
	 *            The name
	 * @param value
	 *            The value
	 * 
	 */
	public static void wsmanAddProperty(ManagedInstance inst, String name, ManagedInstance value) {
		try {
			inst.addProperty(name, value);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle setting a property on a WSMan object.
	 * 
	 * @param inst
	 *            the WSMan object
	 * @param name
	 *            The property name
	 * @param value
	 *            The property value
	 * 
	 */
	public static void wsmanSetProperty(ManagedInstance inst, String name, String value) {
		try {
			inst.setProperty(name, value);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle invoking a WSMan operation.
	 * 
	 * @param ref
	 *            the reference to use
	 * @param input
	 *            the input parameters
	 * @return the resulting WSMan object
	 * 
	 */
	public static ManagedInstance wsmanInvoke(ManagedReference ref, ManagedInstance input) {
		try {
			return ref.invoke(input);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Wrapper to handle adding a selector to a WSMan reference.
	 * 
	 * @param ref
	 *            the reference to use
	 * @param name
	 *            the name of the selector
	 * @param value
	 *            the new value for the selector
	 * 
	 */
	public static void wsmanAddSelector(ManagedReference ref, String name, String value) {
		try {
			ref.addSelector(name, value);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Gets a date property from a given instance WSMan object. The date and
	 * time up to seconds are parsed; if extraction fails null is returned.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return Date property value
	 */
	public static Date getHypervDateProperty(ManagedInstance inst, String name) {

		Date hypervDate = null;
		Object o = getHypervProperty(inst, name);
		// The date arrives as a nested element whose text holds the timestamp, not as a plain
		// String property. Any other shape gives null.
		if (o instanceof ManagedInstance) {
			ManagedInstance dataInst = (ManagedInstance) o;
			String hypervDateVal = dataInst.getText();
			// Only the first 19 characters, the "yyyy-MM-ddTHH:mm:ss" part, are parsed. Any
			// fraction or offset after them is dropped, so the Date is read in the JVM default
			// time zone. The check is strictly greater than 19, so a value of exactly 19
			// characters yields null.
			if (hypervDateVal != null && hypervDateVal.length() > 19) {
				try {
					// SimpleDateFormat is not thread-safe, so a new one is built on each call
					// rather than shared.
					DateFormat hypervTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					hypervDate = hypervTimeFormat.parse(hypervDateVal.substring(0, 19));
				} catch (ParseException e) {
					// conversion failed - use null
				}
			}
		}
		return hypervDate;
	}

	/**
	 * Gets a property from a given instance WSMan object.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            The property name
	 * @return The property value
	 */
	public static Object getHypervProperty(ManagedInstance inst, String name) {
		try {
			return inst.getProperty(name);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Gets a property array from a given instance WSMan object.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            The property name
	 * @return The property array
	 */
	public static Object[] getHypervPropertyArray(ManagedInstance inst, String name) {
		try {
			return inst.getPropertyArray(name);
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to a String.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static String getHypervStringProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		String s = null;
		// A property that is present but not a String, such as a nested instance or a reference,
		// gives null.
		if (o instanceof String) {
			s = (String) o;
		}
		return s;
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to an
	 * int.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static Integer getHypervIntProperty(ManagedInstance inst, String name) {
		// The numeric getters return null when the property is missing, not a String, not a
		// number, or out of range for the type, e.g. "300" read as a Byte.
		Object o = getHypervProperty(inst, name);
		Integer i = null;
		if (o instanceof String) {
			try {
				String s = (String) o;
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// missing or invalid value - use null
			}
		}
		return i;
	}

	/**
	 * Gets a boolean property from a given WSMan object and casts it to a
	 * Boolean.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static Boolean getHypervBooleanProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		Boolean result = null;
		if (o instanceof String) {
			String s = (String) o;
			// Only "true" or "false", in any letter case, map to a value. Anything else, including
			// "1" or "0", gives null.
			if (s.equalsIgnoreCase("true")) {
				result = true;
			} else if (s.equalsIgnoreCase("false")) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to a long.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static Long getHypervLongProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		Long i = null;
		if (o instanceof String) {
			try {
				String s = (String) o;
				i = Long.parseLong(s);
			} catch (NumberFormatException e) {
				// missing or invalid value - use null
			}
		}
		return i;
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to a short.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static Short getHypervShortProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		Short i = null;
		if (o instanceof String) {
			try {
				String s = (String) o;
				i = Short.parseShort(s);
			} catch (NumberFormatException e) {
				// missing or invalid value - use null
			}
		}
		return i;
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to a byte.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static Byte getHypervByteProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		Byte i = null;
		if (o instanceof String) {
			try {
				String s = (String) o;
				i = Byte.parseByte(s);
			} catch (NumberFormatException e) {
				// missing or invalid value - use null
			}
		}
		return i;
	}

	/**
	 * Gets a property array from a given instance WSMan object and casts it to a Byte array.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value array
	 */
	public static Byte[] getHypervByteArrayProperty(ManagedInstance inst, String name) {
		// An empty array gives a new empty result. Positions whose element is not a parsable
		// String are left null, so the result keeps the same length and indexes as the source.
		Object[] o = getHypervPropertyArray(inst, name);
		if (o.length == 0) {
			return new Byte[] {};
		}
		Byte[] b = new Byte[o.length];
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof String) {
				try {
					String s = (String) o[i];
					b[i] = Byte.parseByte(s);
				} catch (NumberFormatException e) {
				}
			}
		}
		return b;
	}

	/**
	 * Gets a property array from a given instance WSMan object and casts it to a Short array.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value array
	 */
	public static Short[] getHypervShortArrayProperty(ManagedInstance inst, String name) {
		Object[] o = getHypervPropertyArray(inst, name);
		if (o.length == 0) {
			return new Short[] {};
		}
		Short[] s = new Short[o.length];
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof String) {
				try {
					String l = (String) o[i];
					s[i] = Short.parseShort(l);
				} catch (NumberFormatException e) {
				}
			}
		}
		return s;
	}

	/**
	 * Gets a property array from a given instance WSMan object and casts it to a Integer array.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value array
	 */
	public static Integer[] getHypervIntArrayProperty(ManagedInstance inst, String name) {
		Object[] o = getHypervPropertyArray(inst, name);
		if(o.length == 0){
			return new Integer[] {};
		}
		Integer[] s = new Integer[o.length];
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof String) {
				try {
					String l = (String) o[i];
					s[i] = Integer.parseInt(l);
				} catch (NumberFormatException e) {
				}
			}
		}
		return s;
	}

	/**
	 * Gets a property from a given instance WSMan object and casts it to a ManagedReference.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value
	 */
	public static ManagedReference getHypervReferenceProperty(ManagedInstance inst, String name) {
		Object o = getHypervProperty(inst, name);
		ManagedReference ref = null;
		if (o instanceof ManagedReference) {
			ref = (ManagedReference) o;
		}
		return ref;
	}

	/**
	 * Gets a property array from a given instance WSMan object and casts it to a String array.
	 * 
	 * @param inst
	 *            the instance containing the property to retrieve
	 * @param name
	 *            the property name to retrieve
	 * @return The property value array
	 */
	public static String[] getHypervStringArrayProperty(ManagedInstance inst, String name) {
		Object[] o = getHypervPropertyArray(inst, name);
		if (o.length == 0) {
			return new String[] {};
		}
		String[] result = new String[o.length];
		for (int i = 0; i < o.length; i++) {
			if (o[i] instanceof String) {
				String s = (String) o[i];
				result[i] = s;
			}
		}
		return result;
	}

	/**
	 * Verify GUID. Checks the length and dash positions, then that each
	 * section is hexadecimal.
	 * 
	 * @param guid
	 *            the guid to verify
	 * @return true, if is GUID
	 */
	public static boolean verifyGuid(String guid) {
		if (guid == null) {
			return false;
		}
		if (guid.length() != GUID_STRING_LENGTH) {
			return false;
		}
		// The layout is 8-4-4-4-12: dashes at 8, 13, 18 and 23 in a 36-character string, e.g.
		// "0123abcd-0123-4567-89ab-0123456789AB". Braces are not accepted, and both letter cases
		// pass.
		if (guid.charAt(GUID_FIRST_DASH_OFFSET) != '-' || guid.charAt(GUID_SECOND_DASH_OFFSET) != '-'
				|| guid.charAt(GUID_THIRD_DASH_OFFSET) != '-' || guid.charAt(GUID_FOURTH_DASH_OFFSET) != '-') {
			return false;
		}
		// Each substring lies between two dash offsets, so after the length and dash checks every
		// group is non-empty and fixed in size.
		if (!verifyHexString(guid.substring(0, GUID_FIRST_DASH_OFFSET))
				|| !verifyHexString(guid.substring(GUID_FIRST_DASH_OFFSET + 1, GUID_SECOND_DASH_OFFSET))
				|| !verifyHexString(guid.substring(GUID_SECOND_DASH_OFFSET + 1, GUID_THIRD_DASH_OFFSET))
				|| !verifyHexString(guid.substring(GUID_THIRD_DASH_OFFSET + 1, GUID_FOURTH_DASH_OFFSET))
				|| !verifyHexString(guid.substring(GUID_FOURTH_DASH_OFFSET + 1, guid.length()))) {
			return false;
		}
		return true;
	}

	/**
	 * Verify string contains a hexadecimal string.
	 * 
	 * @param s
	 *            the string to check
	 * @return true, if string is a hexadecimal string
	 */
	private static boolean verifyHexString(String s) {
		if (s == null) {
			return false;
		}
		// At least one character is required. The pattern must match the whole string, so any
		// non-hex character fails it.
		return s.matches("[\\da-fA-F]+");
	}

	/**
	 * Handle a method that may return a value immediately or be associated with
	 * a job. The logic assumes that non-zero returns are failures.
	 * 
	 * @param <T>
	 * @param output
	 *            the output returned by the method
	 * @param exType
	 *            This is the exception that is to be thrown if the method
	 *            fails
	 * @param exParams
	 *            the exception parameters to use when throwing an exception
	 * @return the hyper v task object
	 */
	public static <T extends XSBException> HypervTask handleHypervJob(ManagedInstance output, Class<T> exType,
			String... exParams) {

		return handleHypervJob(output, null, exType, exParams);
	}

	/**
	 * Handle a method that may return a value immediately or be associated with
	 * a job. The logic assumes that non-zero returns are failures.
	 * 
	 * @param <T>
	 * @param output
	 *            the output returned by the method
	 * @param resultRefName
	 *            The name of the reference that indicates the created object ID
	 * @param exType
	 *            This is the exception that is to be thrown if the method fails
	 * @param exParams
	 *            the exception parameters to use when throwing an exception
	 * @return the hyper v task object
	 */
	public static <T extends XSBException> HypervTask handleHypervJob(ManagedInstance output, String resultRefName,
			Class<T> exType, String... exParams) {
		// A missing or non-numeric ReturnValue is a failure and raises exType with exParams.
		// Values other than 0 and 4096 are not rejected here; they are returned in the HypervTask,
		// and the caller decides what they mean.
		Integer result = getHypervIntProperty(output, "ReturnValue");
		if (result == null) {
			throw createHypervException(exType, exParams);
		}
		ManagedReference job = null;
		ManagedReference resultRef = null;
		// For 4096 the output must carry a Job reference, and the task keeps it so the caller can
		// follow the job. If the reference is missing, exType is thrown.
		if (result == 4096) {
			job = getHypervReferenceProperty(output, "Job");
			if (job == null) {
				throw createHypervException(exType, exParams);
			}
		} else if ((result == 0) && resultRefName != null && !resultRefName.isEmpty()) {
			resultRef = getHypervReferenceProperty(output, resultRefName);
			if (resultRef == null) {
				throw createHypervException(exType, exParams);
			}
		}
		return new HypervTask(result, job, resultRef);
	}

	/**
	 * Creates the hyperv exception.
	 *
	 * @param <T>
	 *            The type of exception
	 * @param exType
	 *            The XSBException class to create
	 * @param exParams
	 *            The array of exception parameters
	 * @return An instance of the exception
	 * @throws XSBException
	 *             the xSB exception
	 */
	public static <T extends XSBException> T createHypervException(Class<T> exType, String... exParams) {

		T ex;
		try {
			// exType needs an accessible no-argument constructor. A reflection failure is
			// translated by HypervProviderExceptionHandler instead of producing an exception of
			// the requested type.
			ex = exType.newInstance();
		} catch (Exception e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
		// The exception is returned, not thrown, so callers write "throw
		// createHypervException(...)". exParams may be empty.
		ex.setParams(exParams);
		return ex;
	}

	/**
	 * Builds the enum request.
	 * 
	 * @param server
	 *            the server name to request information for
	 * @param version
	 *            The version of the root of the namespace
	 * @param resourceName
	 *            The resource name
	 * @return the hyper v request object
	 */
	public static HypervRequest buildEnumRequest(String server, String version, String resourceName) {
		// The endpoint is fixed: plain http, port 5985, path /wsman on the given server.
		String url = "http://" + server + ":5985/wsman";
		String namespace;
		// Unlike getHypervSchemaNamespace(String), any version other than "1" selects the v2
		// namespace instead of failing. A null version throws NullPointerException.
		if (version.equals("1")) {
			namespace = HYPERV_SCHEMA_NAMESPACE_V1;
		} else {
			namespace = HYPERV_SCHEMA_NAMESPACE_V2;
		}
		// resourceName is appended as it is. Both namespace constants end in "/", so it must not
		// start with one.
		String resourceURI = namespace + resourceName;
		WsmanReference ref = null;
		try {
			ref = new WsmanReference(xmlLoader);
		} catch (WsmanException e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
		ref.setResourceURI(resourceURI);
		Document request = null;
		try {
			request = ref.buildEnumRequest(url);
		} catch (WsmanException e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}

		// get request as a byte array
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			xmlLoader.saveDocument(request, outputStream);
		} catch (WsmanException e) {
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
		return new HypervRequest(url, outputStream.toByteArray());
	}

	/**
	 * Verify enum result to check for valid EnumerationContext
	 * 
	 * @param is
	 *            input steam containing response
	 * @return true, if response is valid
	 */
	public static boolean verifyEnumResult(InputStream is) {
		Document response;
		try {
			// A response that cannot be parsed counts as invalid and yields false rather than an
			// exception.
			response = xmlLoader.loadDocument(is);
		} catch (WsmanException e) {
			return false;
		}
		// The path checked is the SOAP 1.2 Envelope Body, then the WS-Enumeration
		// EnumerateResponse, then EnumerationContext. Only presence is tested, not the context
		// value.
		Element bodyElt = WsmanUtils.findChild(response.getDocumentElement(),
				"http://www.w3.org/2003/05/soap-envelope", "Body");
		if (bodyElt == null) {
			return false;
		}
		Element enumElt = WsmanUtils.findChild(bodyElt, "http://schemas.xmlsoap.org/ws/2004/09/enumeration",
				"EnumerateResponse");
		if (enumElt == null) {
			return false;
		}
		Element ctxElt = WsmanUtils.findChild(enumElt, "http://schemas.xmlsoap.org/ws/2004/09/enumeration",
				"EnumerationContext");
		if (ctxElt == null) {
			return false;
		}
		return true;
	}

}
