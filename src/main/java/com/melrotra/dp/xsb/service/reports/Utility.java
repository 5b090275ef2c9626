/*
 * Turns a caller's map of raw report parameter values into labelled selections stored on a
 * ReportDetail. convertAndSetParameters gets the report's parameter definitions from the
 * ReportsService once, splits them into plain and cascading parameters, and converts the plain
 * ones first, then the cascading ones, using the same map. Plain values are converted by their
 * declared data type and paired with labels from the parameter's own value map. Cascading values
 * are keyed as "group-parameter" strings and handled parents before children. A root parameter
 * takes its label from its own values, and a child takes its label from the child values the
 * service returns for the parents already chosen in its group. Both passes remove each key they
 * use from the caller's map.
 */
package com.melrotra.dp.xsb.service.reports;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidValueException;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class Utility {
	
	private static final Logger logger = LoggerFactory.getLogger(Utility.class);
    /**
     * Parameter name that getActualValue sends to valueOfPercentage before it checks any data
     * type.
     */
    private static final String PERCENTAGE_FREE = "PercentageFree";
	private static final String MULTI_SELECTION_ERROR_MSG = "Multi-selection parameter {0} must specify list value for parameter.";
	private static final String VALUE_ERROR_MSG = "Parameter {0} has an invalid value.";
	private static final String HYPHEN = "-";
	/**
	 * Joins group and parameter with a hyphen, e.g. "Region" and "City" give "Region-City"; the
	 * parsing helpers split at the first hyphen, so a round trip needs a group name without
	 * hyphens.
	 */
	private static final String GROUP_PARAM_FORMAT = "%s" + HYPHEN + "%s";
	
	private Utility() {}
	
	public static void convertAndSetParameters(ReportDetail reportDetail,
			Map<String, Object> paramValues, ReportsService reportsService,
			String sessionId) {
		logger.debug("Report service parameters langtype=" + 
    		reportDetail.getLangType());
        // One service call returns both kinds of parameter, and both filters below share that
        // list.
        List<ReportParameter> reportParameters = reportsService.getReportParameters(reportDetail, sessionId);
        reportDetail.setReportParameters(convertReportParameters(reportDetail, paramValues, 
        		filterReportParameter(reportParameters)));
        // Runs after the plain pass, so the map it gets no longer holds the keys the plain pass
        // used.
        reportDetail.setReportSelectedCascadingParameters(convertCascadingParameters(reportDetail, paramValues, 
        		filterCascadingParameter(reportParameters), reportsService, sessionId));
	}
	
	/**
	 * Keeps the input order; together with filterCascadingParameter it places each parameter in
	 * exactly one of the two lists.
	 */
	public static List<ReportParameter> filterReportParameter(List<ReportParameter> reportParameters) {
		List<ReportParameter> retVal = new ArrayList<ReportParameter>();
		for (ReportParameter parameter : reportParameters) {
			if (!parameter.isCascadingParameter()) {
				retVal.add(parameter);
			}
		}
		return retVal;
	}
	
	public static List<ReportParameter> filterCascadingParameter(List<ReportParameter> reportParameters) {
		List<ReportParameter> retVal = new ArrayList<ReportParameter>();
		for (ReportParameter parameter : reportParameters) {
			if (parameter.isCascadingParameter()) {
				retVal.add(parameter);
			}
		}
		return retVal;
	}
	
	/**
	 * Sorts a copy, so the caller's list keeps its order: by group name, then by cascading index,
	 * so in each group index 0 comes before higher indexes.
	 */
	public static List<ReportParameter> sortCascadingParameters(
			List<ReportParameter> cascadingParameters) {
        List<ReportParameter> retVal = new ArrayList<ReportParameter>(cascadingParameters);
		Collections.sort(retVal, new Comparator<ReportParameter>() {
			@Override
			public int compare(ReportParameter o1, ReportParameter o2) {
				String o1groupName = o1.getCascadingGroupName();
				String o2groupName = o2.getCascadingGroupName();
				// Only the sign of compareTo is used; it is reduced to 1 or -1 so group order
				// decides first.
				int compare = o1groupName.compareTo(o2groupName);
				if (compare > 0) {
					return 1;
				} else if (compare < 0) {
					return -1;
				} else {
					if (o1.getCasacdingParameterIndex() < o2.getCasacdingParameterIndex()) {
						return -1;
					} else {
						return 1;
					}
				}
			}
		});
		return retVal;
	}
	
	public final static String getCascadingParameterForOutput(String groupName, String parameterName) {
		return String.format(GROUP_PARAM_FORMAT, groupName, parameterName);
	}
	
	public static String createGroupParamFromReportCascadingParameter(ReportParameter parameter) {
		return getCascadingParameterForOutput(parameter.getCascadingGroupName(), 
			parameter.getName());
	}
	
	/**
	 * Returns the text after the first hyphen: "Region-City" gives "City" and "a-b-c" gives "b-c";
	 * with no hyphen indexOf gives -1, so the whole string comes back.
	 */
	public static String getCascadingParameterNameFromInput(String groupCascadingparameter) {
		int dotIndex = groupCascadingparameter.indexOf(HYPHEN);
		return groupCascadingparameter.substring(dotIndex + 1, groupCascadingparameter.length());
	}
	
	/**
	 * Returns the text before the first hyphen, e.g. "Region-City" gives "Region", or null when
	 * there is no hyphen.
	 */
	public static String getGroupNameFromInput(String groupCascadingparameter) {
		int dotIndex = groupCascadingparameter.indexOf(HYPHEN);
        if (dotIndex == -1) {
        	return null;
        }
		return groupCascadingparameter.substring(0, dotIndex);
	}
	
	/**
	 * The name check comes first, so a parameter named PercentageFree never takes the decimal or
	 * date path; other types come back unchanged. The result is used as a lookup key into the
	 * parameter's value map, so its type must match that map's keys.
	 */
	public static Object getActualValue(String name, String dataType, Object value) {
		ReportDataType type = ReportDataType.getType(dataType);
		if (name.equals(Utility.PERCENTAGE_FREE)) {
			return valueOfPercentage(value, type);
		} else if (type.equals(ReportDataType.TYPE_DECIMAL)) {
			return Utility.valueOfDecimal(value);
        } else if (type.equals(ReportDataType.TYPE_DATE)) {
            return Utility.valueOfDate(value);
		} else {
			return value;
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd" text into a java.sql.Date; a ParseException is wrapped in XSBException,
	 * and a value that is not a String fails the cast. A new SimpleDateFormat is made per call
	 * because that class is not thread-safe.
	 */
	public static Object valueOfDate(Object value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return new Date(format.parse((String) value).getTime());
        } catch (ParseException e) {
            throw new XSBException(e.getMessage(), e);
        }
	}
	
	/**
	 * Integer 5 goes through longValue to BigDecimal 5. Double 0.1 becomes 0.1 through the
	 * double's string form. String "12.50" is parsed exactly and keeps scale 2. Types not matched
	 * come back unchanged.
	 */
	public static Object valueOfDecimal(Object value) {
		if (value instanceof Integer) {
			return BigDecimal.valueOf(((Integer)value).longValue());
		} else if (value instanceof Double) {
			return BigDecimal.valueOf((Double)value);
		} else if (value instanceof Float) {
			return BigDecimal.valueOf((Float)value).doubleValue();
		} else if (value instanceof Float) {
			return BigDecimal.valueOf((Float)value).doubleValue();
		}  else if (value instanceof String) {
			return new BigDecimal((String)value);
		}
        return value;
	}
	
	/**
	 * Reads the value as an Integer percentage: 25 gives Double 0.25 for a float type or
	 * BigDecimal 0.25 for a decimal type. Any other value type fails the cast for these two types.
	 */
	public static Object valueOfPercentage(Object value, ReportDataType type) {
		if (type.equals(ReportDataType.TYPE_FLOAT)) {
			return ((Integer)value).doubleValue() / 100;
		} else if (type.equals(ReportDataType.TYPE_DECIMAL)) {
			return BigDecimal.valueOf(((Integer)value).doubleValue() / 100);
		} else {
			return value;
		}
	}
	
	private static List<ReportParameter> convertReportParameters(
			ReportDetail reportDetail, Map<String, Object> inParams,
			List<ReportParameter> reportParameters) {
        Map<String, Object> params;
        
		// When the caller gives a map it is used directly, so the defaults added and the keys
		// removed below show in the caller's map.
		if (inParams == null) {
			params = new HashMap<String, Object>();
		} else {
			params = inParams;
		}

		List<ReportParameter> selectedReportParameters = ReportDetail
				.getSelectedReportParameters(reportDetail);
		if (selectedReportParameters != null) {
			// A parameter already selected on the report with no value from the caller keeps its
			// earlier choice: all keys for multi-select, otherwise one key.
			for (ReportParameter parameter : selectedReportParameters) {
				if (!params.containsKey(parameter.getName())) {
					Map<Object, String> selectedValueMap = parameter.getSelectedValues();
					if (selectedValueMap != null && selectedValueMap.size() > 0) {
						if (parameter.getAllowMultipleValue() != null
								&& parameter.getAllowMultipleValue()) {
							params.put(parameter.getName(), new ArrayList<Object>(selectedValueMap.keySet()));
						} else {
							// Each pass overwrites the same name, so the last entry iterated
							// stays; for a one-entry map that is its only key.
							for (Map.Entry<Object, String> entry : selectedValueMap.entrySet()) {
								params.put(parameter.getName(), entry.getKey());
							}
						}
					}
				}
			}
		}

		if (reportParameters != null) {
			for (ReportParameter parameter : reportParameters) {
				if (params.containsKey(parameter.getName())) {
					Object value = params.get(parameter.getName());
					// A null value stores no selection, but its key is still removed at the end.
					if (value != null) {
						Map<Object, String> map = new HashMap<Object, String>();
                        Map<Object, String> valueMap = parameter
								.getValues();
						// Without a value map no label can be found, so any non-null value for
						// this parameter is rejected.
						if (valueMap == null) {
							throw new XSBInvalidValueException(
                                    MessageFormat
                                            .format(
                                                    VALUE_ERROR_MSG,
                                                    parameter.getName()));
						}
						if (parameter.getAllowMultipleValue() != null
								&& parameter.getAllowMultipleValue()) {
							if (!(value instanceof List)) {
								throw new XSBInvalidValueException(
										MessageFormat
												.format(
														MULTI_SELECTION_ERROR_MSG,
														parameter.getName()));
							}
							// Each element is converted on its own; an element missing from
							// valueMap is still stored, with a null label.
							for (Object v : (List<?>) value) {
                                Object key = Utility
                                        .getActualValue(parameter.getName(),
                                                parameter.getDataType(),
                                                v);
								map.put(key, valueMap.get(key));
							}
						} else {
                            Object key  = Utility
									.getActualValue(parameter.getName(),
											parameter.getDataType(),
											value);
							map.put(key, valueMap.get(key));
						}
						// Replaces this parameter's selections; parameters without a key in params
						// keep the selections they had.
						parameter.setSelectedValues(map);
					}
					params.remove(parameter.getName());
				}
			}
		}
		return reportParameters;
	}
    
    private static List<ReportParameter> convertCascadingParameters(
			ReportDetail reportDetail, Map<String, Object> groupParams,
			List<ReportParameter> cascadingParameters,
			ReportsService reportsService, String sessionId) {
		List<ReportParameter> newSelectedParameters = new ArrayList<ReportParameter>();
		// With no map nothing is converted, not even earlier selections, and the result is an
		// empty list.
		if (null == groupParams) {
			return newSelectedParameters;
		}
		
		List<ReportParameter> selectedCascadingParameters = ReportDetail
				.getSelectedCascadingParameters(reportDetail);
		
        // Copied so that defaults added below stay out of the caller's map; removals at the end
        // still act on the caller's map.
        Map<String, Object> parameterValuesMap = new HashMap<String, Object>(groupParams);
		
		if (selectedCascadingParameters != null) {
			for (ReportParameter selectedCascadingParameter : selectedCascadingParameters) {
                String groupParam = Utility.createGroupParamFromReportCascadingParameter(selectedCascadingParameter);
                if (!parameterValuesMap.containsKey(groupParam)) {
                    // Defaults here come from the selected parameter's getValues, not from
                    // getSelectedValues as in the plain pass.
                    Map<Object, String> valueMap = selectedCascadingParameter.getValues();
                    if (valueMap != null && valueMap.size() > 0)  {
                        if (selectedCascadingParameter.getAllowMultipleValue() != null
                                && selectedCascadingParameter.getAllowMultipleValue()) {
                            parameterValuesMap.put(groupParam, new ArrayList<Object>(valueMap.keySet()));
                        } else {
                            for (Map.Entry<Object, String> entry : valueMap.entrySet()) {
                            	parameterValuesMap.put(groupParam, entry.getKey());
                            }
                        }
                    }
                }
			}
		}
		
		// With parents first, each child's lookup below sees the parents already added to
		// newSelectedParameters.
		List<ReportParameter> sortedCascadingParameters = Utility.sortCascadingParameters(cascadingParameters);
		
		for (ReportParameter cascadingParameter : sortedCascadingParameters) {
			// Keys are unique, so at most one entry matches; the break ends the scan for this
			// parameter.
			for (Map.Entry<String, Object> groupEntry : parameterValuesMap.entrySet()) {
				String groupParamName = groupEntry.getKey();
				Object selectedValue = groupEntry.getValue();
				if (groupParamName.equals(createGroupParamFromReportCascadingParameter(cascadingParameter))) {
					if (cascadingParameter.getAllowMultipleValue() != null
							&& cascadingParameter.getAllowMultipleValue()) {
						if (!(selectedValue instanceof List)) {
							// The plain pass rejects this case with XSBInvalidValueException,
							// while this pass throws XSBException.
							throw new XSBException(
									MessageFormat.format(
											MULTI_SELECTION_ERROR_MSG,
											cascadingParameter.getName()));
						}
						List<Object> selectedValues = (List<Object>) groupEntry
								.getValue();
						addNewSelectedParameter(selectedValues, reportDetail,
								cascadingParameter, newSelectedParameters,
								reportsService, sessionId);
					} else {
						addNewSelectedParameter(selectedValue, reportDetail,
								cascadingParameter, newSelectedParameters,
								reportsService, sessionId);
					}
					if (groupParams != null) {
						groupParams.remove(getCascadingParameterForOutput( 
								cascadingParameter.getCascadingGroupName(),
								cascadingParameter.getName()));
					}
					break;
				}
			}
		}
		return newSelectedParameters;
	}
	
	/**
	 * A null value adds nothing, so later children in the group find no parent for it. The copy
	 * keeps the definition, and its values become a single value-to-label pair.
	 */
	private static void addNewSelectedParameter(Object selectedValue,
			ReportDetail reportDetail, ReportParameter cascadingParameter,
			List<ReportParameter> newSelectedParameters,
			ReportsService reportsService, String sessionId) {
		if (selectedValue == null) {
			return;
		}
        String label = getCascadingParameterValue(cascadingParameter,
				selectedValue, reportDetail, filterReportParameterListByGroup(
                        newSelectedParameters,
                        cascadingParameter.getCascadingGroupName()),
				reportsService, sessionId);
		if (null == label) {
			throw new XSBInvalidValueException(
					"Invalid Parameter Value.");
		}
		
		ReportParameter newSelectedParameter = new ReportParameter(
				cascadingParameter);
		Map<Object, String> values = new HashMap<Object, String>();
        values.put(selectedValue, label);
        newSelectedParameter.setValues(values);
        newSelectedParameters.add(newSelectedParameter);
	}
	
	/**
	 * The list of parents is built once for all values. One value without a label rejects the
	 * whole list and adds nothing; an empty list adds a parameter with empty values.
	 */
	private static void addNewSelectedParameter(List<Object> selectedValues,
			ReportDetail reportDetail, ReportParameter cascadingParameter,
			List<ReportParameter> newSelectedParameters,
			ReportsService reportsService, String sessionId) {
		if (null == selectedValues) {
			return;
		}
		
        Map<Object, String> newValues = new HashMap<Object, String>();
        List<ReportParameter> filteredReportParameterList = filterReportParameterListByGroup(newSelectedParameters, cascadingParameter.getCascadingGroupName());
		String label = null;
        for (Object value : selectedValues) {
			label = getCascadingParameterValue(cascadingParameter, value,
					reportDetail, filteredReportParameterList, reportsService,
					sessionId);
            if (null == label) {
                throw new XSBInvalidValueException();
            }
            newValues.put(value, label);
		}
	
		ReportParameter newSelectedParameter = new ReportParameter(
				cascadingParameter);
        newSelectedParameter.setValues(newValues);
        newSelectedParameters.add(newSelectedParameter);
	}
	
    
	/**
	 * Keeps order; the group name is compared with equals, so a null group throws.
	 */
	private static List<ReportParameter> filterReportParameterListByGroup(
			List<ReportParameter> inputReportParameterList, String group) {
        List<ReportParameter> retVal = new ArrayList<ReportParameter>();
        for (ReportParameter reportParameter : inputReportParameterList) {
            if (group.equals(reportParameter.getCascadingGroupName())) {
                retVal.add(reportParameter);
            }
		}
		return retVal;
	}
	
	private static String getCascadingParameterValue(
			ReportParameter cascadingParameter, Object selectedValue,
			ReportDetail reportDetail,
			List<ReportParameter> newSelectedParameters,
			ReportsService reportsService, String sessionId) {
		// Index 0 is the root of a group and is labelled from its own values. E.g. Country "FR" at
		// index 0 is labelled from its map, and City "PAR" at index 1 is labelled from the
		// service's child values for the parents [Country=FR].
		if (cascadingParameter.getCasacdingParameterIndex() == 0) {
            return cascadingParameter.getValues().get(selectedValue);
		} else {
			return getNextCascadingParameterValue(reportDetail,
					newSelectedParameters, selectedValue, reportsService,
					sessionId);
		}
	}

	private static String getNextCascadingParameterValue(
			ReportDetail reportDetail,
			List<ReportParameter> parentParameters, Object selectedValue,
            ReportsService reportsService,
			String sessionId) {
        // One service call per value, so a multi-select child calls the service once for each
        // element.
        Map<Object, String> selectedValues = getChildParameters(reportDetail,
				parentParameters, reportsService, sessionId);
        return selectedValues.get(selectedValue);
	}
	
	private static Map<Object, String> getChildParameters(
			ReportDetail reportDetail,
			List<ReportParameter> parentParameters,
			ReportsService reportsService,
            String sessionId) {
		// Only the value map of the ReportParameter the service returns is used.
		return reportsService.getChildParameters(reportDetail,
				parentParameters, sessionId).getValues();
	}
	
}
