package com.melrotra.dp.xsb.reports.common.birt.impl;

import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * XSBReportUtils
 */
public final class XSBReportUtils {

	private static final String JAVA_TMP_DIR = "java.io.tmpdir";

	/**
	 * Private constructor
	 *
	 */
	private XSBReportUtils() {
		// no need to instantiate this class
	}


	/**
	 * Creates a file name used by report service.
	 *
	 * @return a unique path in the temporary directory
	 */
	public static String createFileName() {
		// The trailing '/' is added only when missing. The length > 1 guard keeps a bare "/" as
		// is, e.g. "/tmp" becomes "/tmp/<uuid>".
		String fileName = System.getProperty(JAVA_TMP_DIR);
		if (fileName.length() > 1 && fileName.charAt(fileName
				.length() - 1) != '/') {
			fileName = fileName + "/";
		}
		fileName += UUID.randomUUID().toString();
		return fileName;
	}

	/**
	 * Sets the Selected values of prompt Texts (parameter) of the cascading parameters in Report.
	 * @param properties as Map<String, Object>
	 *
	 */
    public List<ReportParameter> setCustomizedReportSelectedCascadingParameters(Map<String, Object> properties, List<ReportParameter> reportCascadingParameters) {

    	Map<String, Object>propMap = properties;
    	List<ReportParameter> reportSelectedCascadingParameters = new ArrayList<ReportParameter>();
    	// Null properties give an empty list, unlike the non-cascading variant, which returns
    	// null.
    	if(propMap == null)
    		return reportSelectedCascadingParameters;

    	// Expects properties → cascadingParameters → group → {promptText, value}. A missing level
    	// throws NullPointerException.
    	Map<String, Object> paramMap = (Map<String, Object>)propMap.get("properties");
    	Map<String, Object> cascadingGrpParams  = (Map<String, Object>)paramMap.get("cascadingParameters");

    	Object[] paramKey = cascadingGrpParams.keySet().toArray() ;
    	for (Object pK : paramKey) {
    		Map<String, Object> value = (Map<String, Object>) cascadingGrpParams.get(pK);
    		Object[] group = value.keySet().toArray();
    		for (Object grp: group ) {
    			Map<String, Object>casParam =  (Map<String, Object>) value.get(grp);
    			Object prompText = casParam.get("promptText");

    			// Every report parameter holding the prompt text adds its own copy. That copy's
    			// values hold only the selected value → prompt pair, so one prompt can add several
    			// entries.
    			for( ReportParameter rp   : reportCascadingParameters) {
    				Map<Object, String> v = rp.getValues();
    				String[] rpV = v.values().toArray(new String[v.size()]);

    				for ( String n : rpV) {
    					if( n.equals((String)prompText)) {
    						Map<Object, String> selectedValue = new HashMap<Object, String>();
    						selectedValue.put(casParam.get("value"), (String)prompText);
    						ReportParameter selectedRP = new ReportParameter(rp);
    						selectedRP.setValues(selectedValue);
    						reportSelectedCascadingParameters.add(selectedRP);
    						break;
    					}
    				}
    			}
    		}
    	}
    	return reportSelectedCascadingParameters;
    }

	/**
	 * Sets the Selected values of prompt Texts (parameter) in Report.
	 * @param properties as Map<String, Object>
	 *
	 */
    public Map<Object,String> setCustomizedReportSelectedParameters(Map<String, Object> properties, List<ReportParameter> reportParameters) {

    	Map<String, Object>propMap = properties;
    	// Null properties return null rather than an empty map.
    	if(propMap == null)
    		return null;
    	Map<Object, String> selectedValue = new HashMap<Object, String>();

    	Map<String, Object>paramMap = (Map<String, Object>)propMap.get("properties");
    	Map<String, Object> parameters  = (Map<String, Object>)paramMap.get("parameters");

    	Object[] paramKey = parameters.keySet().toArray() ;
    	for (Object pK : paramKey) {

    		Map<String, Object> value = (Map<String, Object>) parameters.get(pK);
    		Object prompText = value.get("promptText");

			for( ReportParameter rp   : reportParameters) {
				Map<Object, String> v = rp.getValues();
				String[] rpV = v.values().toArray(new String[v.size()]);

				for ( String n : rpV) {
					if(n.equals((String)prompText)) {
						// Each match adds its selected value to the one map, so every matching
						// prompt across all parameters is kept. With no match the result is an
						// empty map.
						selectedValue.put(value.get("value"), (String)prompText);
						break;
					}
				}
			}
    	}
    	return selectedValue;
    }

}
