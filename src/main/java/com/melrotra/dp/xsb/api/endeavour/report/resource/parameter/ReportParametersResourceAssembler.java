package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportType;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportParametersResourceAssembler {

	@Autowired
	private ReportParameterResourceAssembler reportParameterResourceAssembler;
	@Autowired
	private ReportCascadingParameterGroupResourceAssembler reportCascadingParameterGroupResourceAssembler;
	@Autowired
	private ReportCascadingParameterResourceAssembler reportCascadingParameterResourceAssembler;
	@Autowired
	private ReportCommonHelper reportCommonHelper;

	/**
	 * Parameters whose hidden flag is true are left out, while a null flag is shown. Output
	 * follows the order index. Each cascading parameter is built from the whole sorted cascading
	 * list plus its group and name.
	 */
	public ReportParametersResource toResource(String reportIdStr, ReportType type, List<ReportParameter> reportParameters, String reportName, Locale locale) {
		List<Object> parameterResource = new ArrayList<>();
		List<ReportParameter> sortedCascadingParameters = (reportCascadingParameterResourceAssembler.sort(reportCommonHelper.filterCascadingParameter(reportParameters)));
		// Sorting a copy leaves the caller's list in its original order.
		List<ReportParameter> sortedParameters = ReportCommonHelper.sortParameterByOrderIndex(new ArrayList<ReportParameter>(reportParameters));
		ReportParametersResource resource = new ReportParametersResource();
		for (ReportParameter reportParameter : sortedParameters) {
			
			if((reportParameter.getIsHidden()!=null) && (reportParameter.getIsHidden())) {
				continue;
			}
			else if (reportParameter.isCascadingParameter()) {
				parameterResource.add(reportCascadingParameterResourceAssembler.toResource(reportIdStr, sortedCascadingParameters, reportParameter.getCascadingGroupName(),
						reportParameter.getName(), locale));
			} else {
				parameterResource.add(reportParameterResourceAssembler.toResource(reportIdStr, reportParameter));
			}
		}
		resource.setReportParameters(parameterResource);
		ReportParametersResourceLinks links = new ReportParametersResourceLinks();
		links.buildLinks(reportIdStr);
		resource.setLinks(links);
		return resource;
	}

	public ReportParametersResource toResource(String reportIdStr, Locale locale) {
		ReportDetail reportDetail = reportCommonHelper.getReportDetail(reportIdStr, locale);
		String reportName = reportDetail.getReportName();

		// A derived report takes its parameters from its parent report. Links still use the
		// requested report id.
		if (reportDetail.getReportParentId() != null) {
			reportDetail = reportCommonHelper.getReportDetail(reportDetail.getReportParentId(), locale, false);
		}
		List<ReportParameter> parameters = reportCommonHelper.getAllParameters(reportDetail);
		return toResource(reportIdStr, ReportType.cannedReport, parameters, reportName, locale);
	}
}
