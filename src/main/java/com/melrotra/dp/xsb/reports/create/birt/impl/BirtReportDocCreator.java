/*
 * Runs a BIRT report design into a report document file in a per-category, per-name subfolder of a
 * configured directory, and returns that file's path. createReportDocument builds a hidden file
 * name, gets an engine from the factory, and opens the design. It then sets locale, data source
 * credentials and parameters on a run task, runs the task to the file, and strips the leading dot
 * so the finished document becomes visible. The engine and task live in fields shared between
 * these steps and are released in finally blocks, so an instance handles one document at a time.
 */
package com.melrotra.dp.xsb.reports.create.birt.impl;

import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>
 * Generate a report document using a {@link ReportDetail} object.
 * </P>
 */
public class BirtReportDocCreator
{
    private static final Logger logger = LoggerFactory.getLogger(BirtReportDocCreator.class);

    /**
     * Supplies both the engine and the data source credential setup for the opened design.
     */
    private XSBReportEngineFactory  engineFactory;
    /**
     * Set by createReportEngine and runDocumentCreateTask, then read by setParameters and cleanup,
     * so these steps must run in that order on the same instance.
     */
    private IReportEngine engine = null;
    private IRunTask task = null;
    private String reportsAdhocDocsDirectory;
    /**
     * Replaced during each run by the locale parsed from the report's langType, so the constructor
     * value is not the one the task uses.
     */
    private Locale locale = Locale.US;

    /**
     * Prefix that keeps the document hidden on Unix-like systems while the engine writes it;
     * renameReportDocumentFileName removes it afterwards.
     */
    private static String LINUX_HIDDEN_FILE_SIGN = ".";
    private static int    LINUX_HIDDEN_FILE_INDEX = 1;

    public BirtReportDocCreator(Locale locale, XSBReportEngineFactory factory, String reportDir)

    {
        this.engineFactory = factory;
        this.reportsAdhocDocsDirectory = reportDir;
        this.locale = locale;
    }

    /**
     * Returns the visible file name after renaming, or the hidden name if renaming fails. The name
     * and its directory check are computed before the try, so a name that resolves outside the
     * directory throws before any engine is created.
     */
    public String createReportDocument(ReportDetail reportDetail, String sessionId, String userName) throws EngineException, IOException
    {
        String reportDocFileName = createReportDocumentFileName(reportDetail);

       try
	   {
           createReportEngine();

    	   runDocumentCreateTask(reportDetail, reportDocFileName, sessionId, userName);

    	   // rename report document file name
    	   reportDocFileName = renameReportDocumentFileName(reportDocFileName);
	   }
	   finally
	   {
		   // Releases the task and engine whether the run succeeded or threw.
		   cleanup();
	   }

       return reportDocFileName;
    }

    /**
     * Builds the report document file name.
     *
     * @param reportDetail
     *            used to retrieve meta data
     * @return Report document full file name
     */

    private String createReportDocumentFileName(ReportDetail reportDetail)
    {
        String fileName = reportsAdhocDocsDirectory;

		// Example: directory "/data/docs", category "Sales" and name "Monthly" give
		// "/data/docs/Sales/Monthly/.<uuid>.rptdoc"; the random UUID keeps separate runs from
		// writing the same file.
		fileName = fileName + File.separator + reportDetail.getReportCategory() + File.separator + reportDetail.getReportName() + File.separator;  // The Report category/name should already exist here
		fileName = fileName + LINUX_HIDDEN_FILE_SIGN + UUID.randomUUID().toString() + ".rptdoc";                // Hidden file

        // Both paths are made absolute and normalized, so ".." segments are resolved before the
        // comparison; for example, category "../etc" normalizes to a path beside baseDir and is
        // rejected.
        Path baseDir = Paths.get(String.valueOf(reportsAdhocDocsDirectory) + File.separator).toAbsolutePath().normalize();
        Path docPath = Paths.get(fileName).toAbsolutePath().normalize();
        if (!docPath.startsWith(baseDir))
        {
            throw new IllegalArgumentException("Report category or name resolves outside the reports directory");
        }

        return fileName;
    }

    private void createReportEngine()
    {
    	// A fresh engine is created for each document; cleanup destroys it.
    	engine = this.engineFactory.createReportEngine();
    }

    /**
     * Executes a task to generate a report document.
     *
     * @param reportDetail
     *            report design and parameters
     * @param designDocFile
     *            report document file name with absolute file path
     * @param sessionId
     *            session id
     * @param userName
     *            name of the user running the report
     *
     * @throws EngineException
     * @throws IOException
     */
    private void runDocumentCreateTask(ReportDetail reportDetail, String designDocFile, String sessionId, String userName) throws EngineException, IOException
    {
    	try
    	{
    		IReportRunnable design;
        	// A design handle attached to the detail takes precedence over the design document
        	// path.
        	if(reportDetail.getReport() != null){
        		ReportDesignHandle reportResource = (ReportDesignHandle)reportDetail.getReport().getData();
        		design = engine.openReportDesign(reportResource);
        	}else{
        		String reportDesignDocument = reportDetail.getReportDesignDocument();
        		design = engine.openReportDesign(reportDesignDocument);
        	}
	        // The task field must be set here, before setParameters writes parameter values into
	        // it.
	        task = engine.createRunTask(design);

			if (null == reportDetail.getLangType())
			{
			}

			logger.debug("Create report task: langtype=" + reportDetail.getLangType());

			// set locale based on langType
			this.locale = getLocaleFromLangType(reportDetail.getLangType());
			// The locale is computed before the credentials step because the factory call receives
			// this.locale.
			task.setLocale(this.locale);

	        // Set datasource credentials
	        this.engineFactory.setReportDataSourceCredentials(design, sessionId, this.locale);

	        // set input parameters
            setParameters(reportDetail, userName, sessionId);

	        // Run task
	        task.run(designDocFile);
    	}
    	finally
    	{
    		// Closes the task and engine once the run ends, before the caller renames the file.
    		cleanup();
    	}
    }

    /**
     * Parses five-character tags such as "EN_US": characters 0-1 become the language and 3-4 the
     * country, both lowercased, giving Locale("en", "us"). The character at index 2 is not
     * checked. A null tag yields Locale.US, and any other length yields null.
     */
    public Locale getLocaleFromLangType(String langType)
    {
        if (langType == null)
            return Locale.US;

        Locale locale = null;
        try
        {
            if (langType.length() == 5)
            {
                String language = langType.substring(0, 2);
                String country = langType.substring(3);
                locale = new Locale (language.toLowerCase(), country.toLowerCase());
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        return locale;
    }

    private void setParameters(ReportDetail reportDetail, String userName, String sessionId)
    {
        if(reportDetail.getReportParameters() != null)
        {
            List<ReportParameter> reportParameters = reportDetail.getReportParameters();
            for(ReportParameter param : reportParameters)
            {
                // Regular parameters are routed by their allowMultipleValue flag, and a null flag
                // counts as single-valued.
                if (param.getAllowMultipleValue() != null && param.getAllowMultipleValue())
                {
                    // Input parameter with multiple values
                    setSelectedValues(task, param, reportParameters);
                }
                else
                {
                    // Input parameter with a single value
                    setSelectedValue(task, param, reportParameters);
                }
            }
        }

        // Add default parameters: user name and session id
        task.setParameterValue("run_by", userName);
        // These two are set after the report parameters, so they overwrite any report parameter of
        // the same name with the caller's user and session.
        task.setParameterValue("esessionid", sessionId);

        // Add cascading parameters
        if (reportDetail.getReportSelectedCascadingParameters() != null)
        {
            // Cascading parameters take their values from getValues, and their display names are
            // looked up among the report's cascading parameter definitions instead of the regular
            // list.
            for (ReportParameter param : reportDetail.getReportSelectedCascadingParameters())
            {
                if (param.getAllowMultipleValue() != null && param.getAllowMultipleValue())
                {
                    // Cascading parameter with multiple values
                    setSelectedCascadingValues(task, param, reportDetail);
                }
                else
                {
                   // Cascading parameter with a single value
                   setSelectedCascadingValue(task, param, reportDetail);
                }
            }
        }
    }

    /**
     * Sends every key of the selected-values map as the parameter value and the map's values as
     * display text. keySet and values iterate in the same order, so the i-th key pairs with the
     * i-th display value. A null or empty selection sets nothing.
     */
    private static void setSelectedValues(IRunTask task, ReportParameter param, List<ReportParameter> reportParameters)
    {
        if(param.getSelectedValues() != null && param.getSelectedValues().size() > 0)
        {
            // Get the keys for the selected Hashmap
            Object[] parameterValues = (param.getSelectedValues().keySet()).toArray();

            // Get values from the selected Hashmap
            Object[] parameterDisplayValues = (param.getSelectedValues().values()).toArray();

            task.setParameterValue(param.getName(), parameterValues);
            setDisplayTextParameter(task, reportParameters, "display_" + param.getName(), parameterDisplayValues);
        }
    }

    /**
     * Uses only the first key of the selected-values map and its mapped display text; any further
     * entries are ignored.
     */
    private static void setSelectedValue(IRunTask task, ReportParameter param, List<ReportParameter> reportParameters)
    {
        if(param.getSelectedValues() != null && param.getSelectedValues().size() > 0)
        {
            // Get the keys for the selected Hashmap
            Object parameterValue = (param.getSelectedValues().keySet()).toArray()[0];

            task.setParameterValue(param.getName(), parameterValue);
            setDisplayTextParameter(task, reportParameters, "display_" + param.getName(), (Object) param.getSelectedValues().get(parameterValue));
        }
    }

    private static void setSelectedCascadingValue(IRunTask task, ReportParameter selectedCascadingParam, ReportDetail reportDetail)
    {
        // Takes the first key of the values map as the single cascading value.
        Object parameterValue = (selectedCascadingParam.getValues().keySet()).toArray()[0];
        task.setParameterValue(selectedCascadingParam.getName(), parameterValue);
        setDisplayTextParameter(task, (List) reportDetail.getReportCascadingParameters(), "display_" + selectedCascadingParam.getName(), (Object) selectedCascadingParam.getValues().get(parameterValue));
    }

    private static void setSelectedCascadingValues(IRunTask task, ReportParameter selectedCascadingParam, ReportDetail reportDetail)
    {
        Object[] parameterValue = (selectedCascadingParam.getValues().keySet()).toArray();
        Object[] parameterDisplayValues = (selectedCascadingParam.getValues().values()).toArray();

        task.setParameterValue(selectedCascadingParam.getName(), parameterValue);
        setDisplayTextParameter(task, reportDetail.getReportCascadingParameters(), "display_" + selectedCascadingParam.getName(), parameterDisplayValues);
    }

    /**
     * Sets the display text only when the list declares a parameter named exactly
     * "display_<name>"; otherwise the text is dropped. A null list sets nothing.
     */
    private static void setDisplayTextParameter(IRunTask task, List<ReportParameter> reportParameters,String parameterName, Object displayValue)
    {
        if (null == reportParameters)
            return;

        for(ReportParameter param : reportParameters)
        {
            if(param.getName().equals(parameterName))
            {
                task.setParameterValue(parameterName, displayValue);
            }
        }
    }

    /**
     * Array form used for multi-value parameters; it follows the same name-matching rule.
     */
    private static void setDisplayTextParameter(IRunTask task, List<ReportParameter> reportParameters,String parameterName, Object[] displayValues)
    {
        if (null == reportParameters)
            return;

        for(ReportParameter param : reportParameters)
        {
            if(param.getName().equals(parameterName))
            {
                task.setParameterValue(parameterName, displayValues);
            }
        }
    }

    /*
     * Remove the first dot char '.' in the report document file name
     */

    private String renameReportDocumentFileName(String reportDocFileName)
    {
    	// Example "/d/Sales/Monthly/.abc.rptdoc": the prefix keeps "/d/Sales/Monthly/", and
    	// substring(index + 2) skips the dot, giving "/d/Sales/Monthly/abc.rptdoc". This relies on
    	// the dot added by createReportDocumentFileName.
    	int index = reportDocFileName.lastIndexOf(File.separator);
    	String newReportDocFileName = reportDocFileName.substring(0, index + 1);
    	newReportDocFileName = newReportDocFileName + reportDocFileName.substring(index + 2);

    	try
		{
            File file = new File(reportDocFileName);
    		// If the rename fails or throws, the hidden name is returned so the caller still gets
    		// a path to the existing file.
    		if (!file.renameTo(new File(newReportDocFileName)))
    		{
    			newReportDocFileName = reportDocFileName;
    		}
		}
		catch (Exception ex)
		{
	    	newReportDocFileName = reportDocFileName;
		}

    	return newReportDocFileName;
    }


    /**
     * The null checks cover failures that happen before the engine or task exists.
     */
    private void cleanup()
    {
        if (task != null)
        {
            task.close(); // Release all resources held by the task
        }

        if (engine != null)
        {
            engine.destroy();
        }

    }

}
