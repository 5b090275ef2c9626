/*
 * Spring-configured entry point that produces a BIRT report document for a session and returns its
 * file path. Each call builds a new BirtReportDocCreator from the injected engine factory and
 * documents directory, fills in a missing language type from the request locale, and resolves the
 * user name from the session. Any failure becomes an XSBReportCreateException with a localized
 * message.
 */
package com.melrotra.dp.xsb.reports.create.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.create.CreateReport;
import com.melrotra.dp.xsb.reports.create.XSBReportCreateException;
import com.melrotra.dp.xsb.reports.create.birt.impl.messages.Messages;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class CreateReportBirtImpl implements CreateReport{
	private EnumMessageSource messages = null;
	private XSBReportEngineFactory reportEngineFactory;

    /**
     * Root directory for generated documents, read from the reports.adhocDocsDirectory property.
     */
    @Autowired
    @Value("${reports.adhocDocsDirectory}")
    private String reportsAdhocDocsDirectory;

	@Autowired
	private SecurityHelper securityHelper;

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	public void setMessages(EnumMessageSource messages){
		this.messages = messages;
	}

    public void setReportEngineFactory(XSBReportEngineFactory factory)
    {
        this.reportEngineFactory = factory;
    }

	public String create(Locale locale, ReportDetail reportDetail, String sessionId){
		String reportDoc = null;
		try{
		    BirtReportDocCreator birtReportDocumentCreator = new BirtReportDocCreator(locale, reportEngineFactory, reportsAdhocDocsDirectory);

		    if (reportDetail.getLangType() == null && locale != null)
		    {
		        // For example, locale en_US gives "EN_US", which getLocaleFromLangType parses back
		        // to language "en" and country "us". The value is written into the caller's
		        // ReportDetail.
		        reportDetail.setLangType(locale.getLanguage().toUpperCase() + "_" + locale.getCountry().toUpperCase());
		    }

		    reportDoc = birtReportDocumentCreator.createReportDocument(reportDetail, sessionId, securityHelper.getUserContext(sessionId).getName());
			return reportDoc;
		}catch(Exception e){
			// Any exception, including a failing user lookup, is rethrown with the original as its
			// cause.
			String message = messages.getMessage(locale, Messages.MSG_REPORTSCREATE_ERROR_CREATE_DOCUMENT);
            throw new XSBReportCreateException(message, e);
		}
	}

}
