package com.melrotra.dp.xsb.reports.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains following fields:
 * 
 * <li>Report category.</li> <li>Report name.</li> <li>Report design
 * document.</li> <li>Report parameters. This is the collection of report
 * parameter objects.</li> <li>Report comment.</li>
 * 
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class ReportDetail implements Cloneable {

	private Locale reportLocale;

	/**
	 * Gets the report locale.
	 * 
	 * @return the report locale
	 */
	public Locale getReportLocale() {
		return reportLocale;
	}

	/**
	 * Sets the report locale.
	 * 
	 * @param reportLocale
	 *            the report locale
	 * 
	 */
	public void setReportLocale(Locale reportLocale) {
		this.reportLocale = reportLocale;
	}

	/** The Constant TYPE_STRING. */
	public static final int TYPE_STRING = 1;

	/** The Constant TYPE_FLOAT. */
	public static final int TYPE_FLOAT = 2;

	/** The Constant TYPE_DECIMAL. */
	public static final int TYPE_DECIMAL = 3;

	/** The Constant TYPE_DATE_TIME. */
	public static final int TYPE_DATE_TIME = 4;

	/** The Constant TYPE_BOOLEAN. */
	public static final int TYPE_BOOLEAN = 5;

	/** The Constant TYPE_INTEGER. */
	public static final int TYPE_INTEGER = 6;

	/** The Constant TYPE_DATE. */
	public static final int TYPE_DATE = 7;

	/** The Constant TYPE_TIME. */
	public static final int TYPE_TIME = 8;

	/**
	 * Convert to data type.
	 * 
	 * @param dataType
	 *            the data type
	 * @param value
	 *            the value
	 * @return the object
	 */
	public static Object convertToDataType(int dataType, String value) {
		// If getType gives null for this code, the raw string is returned unchanged instead of
		// failing.
		ReportDataType type = ReportDataType.getType(dataType);
		if (type == null) {
			return value;
		} else {
			try {
				return type.toObject(value);
			} catch (Exception e) {
				// The original exception is not kept as the cause; only the value and the type
				// code reach the message.
				throw new XSBInvalidParameterException(
						String.format(
								"Failure  value (%s) to convert to dataType (%s).",
								value, dataType));
			}
		}
	}

	/**
	 * Convert to string.
	 * 
	 * @param dataType
	 *            the data type
	 * @param object
	 *            the object
	 * @return the string
	 */
	public static String convertToString(int dataType, Object object) {
		// The object must not be null. If no type matches, toString() is called on it, and the
		// error message calls getClass() on it.
		ReportDataType type = ReportDataType.getType(dataType);
		if (type == null) {
			return object.toString();
		} else {
			try {
				return type.toString(object);
			} catch (Exception e) {
				throw new XSBInvalidParameterException(
						String.format(
								"Failure to convert object (%s) to data type (%s) string ",
								object.getClass().getSimpleName(), dataType));

			}
		}

	}

	/**
	 * Determines the type of report action to perform.
	 */
	public static enum ActionType {
		/** The unknown. */
		UNKNOWN,
		/** The Quick View report action. */
		QUICK,
		/** The Batch report action. */
		BATCH
	};

	/** The report cascading parameters. */
	private List<ReportParameter> reportCascadingParameters;

	/**
	 * Gets the report cascading parameters.
	 * 
	 * @return the report cascading parameters
	 */
	public List<ReportParameter> getReportCascadingParameters() {
		return reportCascadingParameters;
	}

	/**
	 * Sets the report cascading parameters.
	 * 
	 * @param reportCascadingParameters
	 *            the new report cascading parameters
	 */
	public void setReportCascadingParameters(
			List<ReportParameter> reportCascadingParameters) {
		this.reportCascadingParameters = reportCascadingParameters;
	}

	/** The report category. */
	@JsonProperty
	private String reportCategory;

	/**
	 * Gets the report category.
	 * 
	 * @return the report category
	 */
	public String getReportCategory() {
		return reportCategory;
	}

	/**
	 * Sets the report category.
	 * 
	 * @param reportCategory
	 *            the new report category
	 */
	public void setReportCategory(String reportCategory) {
		this.reportCategory = reportCategory;
	}

	/**
	 * The display name is serialized, but the category name and description name fields below are
	 * not.
	 */
	@JsonProperty
	private String reportDisplayName;

	public String getReportDisplayName() {
		return reportDisplayName;
	}

	/** The category display name. */
	@JsonProperty
	private String reportCategoryDisplayName;

	/** The category description. */
	@JsonProperty
	private String reportCategoryDescription;

	/**
	 * Gets the report category description.
	 * 
	 * @return the report category description
	 */
	public String getReportCategoryDescription() {
		return reportCategoryDescription;
	}

	/**
	 * Sets the report category description.
	 * 
	 * @param reportCategoryDescription
	 *            the new report category description
	 */
	public void setReportCategoryDescription(String reportCategoryDescription) {
		this.reportCategoryDescription = reportCategoryDescription;
	}

	/**
	 * Gets the report description.
	 * 
	 * @return the report description
	 */
	public String getReportDescription() {
		return reportDescription;
	}

	/**
	 * Sets the report description.
	 * 
	 * @param reportDescription
	 *            the new report description
	 */
	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	/** The report description. */
	@JsonProperty
	private String reportDescription;
	
	/**
	 * The id is not part of the JSON, so customizeProperties copies it across by hand.
	 */
	private Long id;
	
	/**
	 * The DTO is not serialized, and customizeProperties carries it over from the input.
	 */
	private ReportDTO reportDTO;
	
	/**
	 * The BIRT report is not serialized, and customizeProperties carries it over from the input.
	 */
	private BirtReport report;
	
	public void setReportDisplayName(String reportDisplayName) {
		this.reportDisplayName = reportDisplayName;
	}

	/**
	 * Report design document. Not exposed to JSON.
	 */
	private String reportDesignDocument;

	/**
	 * Gets the report design document.
	 * 
	 * @return the report design document
	 */
	public String getReportDesignDocument() {
		return reportDesignDocument;
	}

	/**
	 * Sets the report design document.
	 * 
	 * @param reportDesignDocument
	 *            the new report design document
	 */
	public void setReportDesignDocument(String reportDesignDocument) {
		this.reportDesignDocument = reportDesignDocument;
	}

	/** The report parent id. */
	@JsonProperty
	private Long reportParentId;

	@JsonProperty
	private String reportParentName;
	/**
	 * Unlike reportParentName, the display name is not annotated and is left out of the JSON.
	 */
	private String reportParentDisplayName;

	private String reportCategoryName;
	private String reportDescriptionName;
	private ActionType action;
	
	/**
	 * After deserialization, the keys of each parameter's selected values are typed objects, not
	 * strings.
	 */
	@JsonProperty
	private List<ReportParameter> reportParameters;

	/**
	 * For these parameters, the keys of the values map are converted to typed objects on read.
	 */
	@JsonProperty
	private List<ReportParameter> reportSelectedCascadingParameters;

	@JsonProperty
	private String reportName;

	@JsonProperty
	private String reportComment;

	private Date reportCreationTime;

	private String helpURL;
	
    /**
     * This holds JSON that deserializefromJSONString reads for customizeProperties and the
     * getSelected methods. It is itself left out of serialization.
     */
    private String reportProperties;

    /**
     * The language type is not serialized, so customizeProperties copies it from the input.
     */
    private String langType;

    private Boolean hasChildren;


    /**
	 * Gets the report parameters.
	 * 
	 * @return the report parameters
	 */
	public List<ReportParameter> getReportParameters() {
		return reportParameters;
	}

	/**
	 * Sets the report parameters.
	 * 
	 * @param reportParameters
	 *            the new report parameters
	 */
	public void setReportParameters(List<ReportParameter> reportParameters) {

		this.reportParameters = reportParameters;
	}

	public List<ReportParameter> getReportSelectedCascadingParameters() {
		return reportSelectedCascadingParameters;
	}

	public void setReportSelectedCascadingParameters(
			List<ReportParameter> reportSelectedCascadingParameters) {
		this.reportSelectedCascadingParameters = reportSelectedCascadingParameters;
	}

	/**
	 * Gets the report language type
	 *  
	 */
	public String getLangType() {
		return langType;
	}

	/**
	 * Sets the report language type
	 * 
	 * @param langType
	 *            the report language type
	 */
	public void setLangType(String langType) {
		this.langType = langType;
	}

    /**
     * Gets the status if the folder or report has any children
     *
     * @return Whether the folder or report has any children
     */
    public Boolean getHasChildren() {
        return hasChildren;
    }

    /**
     * Sets the status if the folder or report has any children
     *
     * @param hasChildren
     *            Whether the folder or report has any children
     */
    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

	/**
	 * Gets the UID of the report
	 * 
	 * @return the UID of the report
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the UID of the report
	 * 
	 * @param id
	 *            the UID of the report
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Obtains the whether to run report in Quick view or batch
	 * 
	 * @return batch or quick view
	 */
	public ActionType getAction() {
		return action;
	}

	/**
	 * 
	 * Sets the whether to run report in Quick view or batch
	 * 
	 * @param action the action
	 */
	public void setAction(ActionType action) {
		this.action = action;
	}

	/**
	 * Gets the dto
	 * 
	 * @return DTO
	 */
	public ReportDTO getReportDTO() {
		return reportDTO;
	}

	/**
	 * Set the reportDTO to the report object
	 * 
	 * @param reportDTO
	 *            the reportDTO to set
	 */
	public void setReportDTO(ReportDTO reportDTO) {
		this.reportDTO = reportDTO;
	}

	/**
	 * 
	 * Set the reportName to the report object
	 * 
	 * @param reportName
	 *            the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Gets the report name.
	 * 
	 * @return the report name
	 */
	public String getReportName() {
		return reportName;
	}

    /**
     * A new ObjectMapper is made on each call. Any failure is wrapped in XSBException with an
     * empty message.
     */
    public String serializetoJSONString() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (Exception e) {
            throw new XSBException("", e);
        }
    }

    public static ReportDetail customizeProperties(ReportDetail reportDetail) {
        if (reportDetail.getReportParentId() != null) {
            String reportDesignDoc = reportDetail.getReportDesignDocument();
            ReportDetail retVal = deserializefromJSONString(reportDetail
                    .getReportProperties());
            retVal.setReportDesignDocument(reportDesignDoc);
            retVal.setReport(reportDetail.getReport());
            retVal.setReportDTO(reportDetail.getReportDTO());
            retVal.setId(reportDetail.getId());
            retVal.setLangType(reportDetail.getLangType());
            return retVal;
        } else {
            try {
                // This is a shallow copy, so the parameter lists, DTO and BIRT report stay shared
                // with the input.
                return (ReportDetail)reportDetail.clone();
            } catch(CloneNotSupportedException clone) {
                // This class implements Cloneable, so this branch should not run. If it did, the
                // caller would get the same instance back, not a copy.
                return reportDetail;
            }
        }
    }

    /**
     * This re-parses the stored JSON on every call. It never returns null, giving an empty list
     * when no parameters were saved. A null reportProperties also yields an empty list.
     */
    public static List<ReportParameter> getSelectedReportParameters(ReportDetail reportDetail) {
        ReportDetail reportDetail1 = deserializefromJSONString(reportDetail.getReportProperties());
        if (reportDetail1.getReportParameters() != null) {
            return reportDetail1.getReportParameters();
        } else {
            return new ArrayList<ReportParameter>(0);
        }
    }
    /**
     * This works the same way as getSelectedReportParameters, but reads the selected cascading
     * parameters.
     */
    public static List<ReportParameter> getSelectedCascadingParameters(ReportDetail reportDetail) {
        ReportDetail reportDetail1 = deserializefromJSONString(reportDetail.getReportProperties());
        if (reportDetail1.getReportSelectedCascadingParameters() != null) {
            return reportDetail1.getReportSelectedCascadingParameters();
        } else {
            return new ArrayList<ReportParameter>(0);
        }
    }

    /**
     * Rebuilds a ReportDetail from JSON. A null stream gives an empty ReportDetail rather than
     * null. JSON map keys arrive as strings, so the keys of each parameter's selected values, and
     * of each selected cascading parameter's values, are converted back to the parameter's data
     * type. Every failure surfaces as XSBException with an empty message.
     */
    public static ReportDetail deserializefromJSONString(String stream) {
        try {
            if (stream == null) {
                return new ReportDetail();
            }
            ReportDetail reportDetail = new ObjectMapper().readValue(stream,
                    ReportDetail.class);

            // JSON keys arrive as strings; convert them back to the parameter's data type
            if (reportDetail.getReportParameters() != null) {
                for (ReportParameter param : reportDetail.getReportParameters()) {
                    if (param.getSelectedValues() != null
                            && param.getSelectedValues().size() > 0) {
                        Map<Object, String> selectedValues = new HashMap<Object, String>();
                        for (int i = 0; i < param.getSelectedValues().size();
                             i++) {
                            // The map is not changed inside this loop, so every fresh toArray()
                            // lists the keys in the same order and index i reaches each key
                            // exactly once. The array is rebuilt on every pass, so a map of n keys
                            // costs about n squared steps.
                            String key = (String)param.getSelectedValues().keySet().toArray()[i];
                            String value = param.getSelectedValues().get(key);
                            // Two string keys that convert to equal objects become one entry here,
                            // and the value met later in iteration order wins. A conversion
                            // failure raises XSBInvalidParameterException, which the outer catch
                            // rewraps as XSBException.
                            Object obj = ReportDetail.convertToDataType(
                                    Integer.valueOf(param.getDataType()), key);
                            selectedValues.put(obj, value);
                        }
                        param.setSelectedValues(selectedValues);
                    }
                }
            }

            if (reportDetail.getReportSelectedCascadingParameters() != null) {
                for (ReportParameter param :
                        reportDetail.getReportSelectedCascadingParameters()) {
                    if (param.getValues() != null
                            && param.getValues().size() > 0) {
                        Map<Object, String> values = new HashMap<Object, String>();
                        for (int i = 0; i < param.getValues().size(); i++) {
                            // Here it is the values map that is converted, not the selected values
                            // as in the block above.
                            String key = (String)param.getValues().keySet().toArray()[i];
                            String value = param.getValues().get(key);
                            Object obj = ReportDetail.convertToDataType(Integer.valueOf(param.getDataType()), key);
                            values.put(obj, value);
                        }
                        param.setValues(values);
                    }
                }
            }

            return reportDetail;

        } catch (Exception e) {
            throw new XSBException("", e);
        }
    }

	/**
	 * Gets a parent report ID.
	 * 
	 * @return A Long that contains the parent report ID
	 */
	public Long getReportParentId() {
		return reportParentId;
	}

	/**
	 * Sets a parent report ID.
	 * 
	 * @param reportParentId
	 *            A Long that contains the parent report ID
	 */
	public void setReportParentId(Long reportParentId) {
		this.reportParentId = reportParentId;
	}

	/**
	 * Gets a report comment.
	 * 
	 * @return A String that contains the report comment
	 */
	public String getReportComment() {
		return reportComment;
	}

	/**
	 * Sets a report comment.
	 * 
	 * @param reportComment
	 *            A String that contains the report comment
	 */
	public void setReportComment(String reportComment) {
		this.reportComment = reportComment;
	}

	/**
	 * Gets the report creation time.
	 * 
	 * @return A Date that contains the report creation time
	 */
	public Date getReportCreationTime() {
		return reportCreationTime;
	}

	/**
	 * Sets the report creation time.
	 * 
	 * @param reportCreationTime
	 *            A Date that contains the report creation time
	 */
	public void setReportCreationTime(Date reportCreationTime) {
		this.reportCreationTime = reportCreationTime;
	}

	/**
	 * Used to clone objects.
	 */
	@Override
	public Object clone() throws
			CloneNotSupportedException {
		// This is a shallow copy: lists, DTO and BIRT report references are shared with the
		// original.
		return (ReportDetail) super.clone();
	}

    public ReportDTO convertToDTO() {
        ReportDTO reportDTO = new ReportDTO();
        reportDTO.setId(getId());
        reportDTO.setCategory(getReportCategory());
        reportDTO.setReportName(getReportName());
        reportDTO.setName(getReportName());
        reportDTO.setDescription(getReportDescription());
        reportDTO.setParentReportId(getReportParentId());
        reportDTO.setReportType(ReportDTO.ReportType.BIRT);
        reportDTO.setProperties(serializetoJSONString());
        reportDTO.setComment(getReportComment());
        reportDTO.setCreationTime(getReportCreationTime());
        reportDTO.setLangType(getLangType());
        reportDTO.setLangType(getLangType());
        return reportDTO;
    }


	/**
	 * Gets reportParentName
	 * @return reportParentName
	 */
	public String getReportParentName() {
		return reportParentName;
	}

	/**
	 * Sets reportParentName
	 * @param reportParentName the reportParentName to set
	 */
	public void setReportParentName(String reportParentName) {
		this.reportParentName = reportParentName;
	}

	/**
	 * Gets reportParentDisplayName
	 * @return reportParentDisplayName
	 */
	public String getReportParentDisplayName() {
		return reportParentDisplayName;
	}

	/**
	 * Sets reportParentDisplayName
	 * @param reportParentDisplayName the reportParentDisplayName to set
	 */
	public void setReportParentDisplayName(String reportParentDisplayName) {
		this.reportParentDisplayName = reportParentDisplayName;
	}

	/**
	 * Gets reportCategoryDisplayName
	 * @return reportCategoryDisplayName
	 */
	public String getReportCategoryDisplayName() {
		return reportCategoryDisplayName;
	}

	/**
	 * Sets reportCategoryDisplayName
	 * @param reportCategoryDisplayName the reportCategoryDisplayName to set
	 */
	public void setReportCategoryDisplayName(String reportCategoryDisplayName) {
		this.reportCategoryDisplayName = reportCategoryDisplayName;
	}

	/**
	 * Gets reportCategoryName
	 * @return reportCategoryName
	 */
	public String getReportCategoryName() {
		return reportCategoryName;
	}

	/**
	 * Sets reportCategoryName
	 * @param reportCategoryName the reportCategoryName to set
	 */
	public void setReportCategoryName(String reportCategoryName) {
		this.reportCategoryName = reportCategoryName;
	}

	/**
	 * Gets reportDescriptionName
	 * @return reportDescriptionName
	 */
	public String getReportDescriptionName() {
		return reportDescriptionName;
	}

	/**
	 * Sets reportDescriptionName
	 * @param reportDescriptionName the reportDescriptionName to set
	 */
	public void setReportDescriptionName(String reportDescriptionName) {
		this.reportDescriptionName = reportDescriptionName;
	}

	/**
	 * Gets report
	 * @return report
	 */
	public BirtReport getReport() {
		return report;
	}

	/**
	 * Sets report
	 * @param report the report to set
	 */
	public void setReport(BirtReport report) {
		this.report = report;
	}

	/**
	 * Gets reportProperties
	 * @return reportProperties
	 */
	public String getReportProperties() {
		return reportProperties;
	}

	/**
	 * Sets reportProperties
	 * @param reportProperties the reportProperties to set
	 */
	public void setReportProperties(String reportProperties) {
		this.reportProperties = reportProperties;
	}


	/**
	 * Gets help URL
	 * @return  helpURL
	 */
	public String getHelpURL() {
		return helpURL;
	}

	/**
	 * Sets helpURL
	 * @param helpURL as the URL to set.
	 */
	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

}
