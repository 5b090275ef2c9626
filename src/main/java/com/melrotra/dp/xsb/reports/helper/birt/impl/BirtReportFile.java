/*
 * Lists, filters and deletes generated report files under a root directory laid out as category
 * folders, then display folders, then report files. getGeneratedReports walks that root, keeps
 * files that pass a date window and builds a tree of ReportCategoryDir, ReportDisplayDir and
 * ReportFile objects, taking friendly names from ReportDAO and a locale-specific properties file
 * under reportsAdhocDesignHome. The delete methods remove one file, a display folder or a whole
 * category, and deleteGeneratedReports prunes old .rptdoc files. The message source must be set
 * before any path that logs through it, and the shared SimpleDateFormat and construction-time date
 * make an instance unsuited to concurrent use.
 */
package com.melrotra.dp.xsb.reports.helper.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.reports.helper.birt.impl.messages.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.birt.report.engine.api.EngineException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirtReportFile {
	private static final Logger		logger					= LoggerFactory
																	.getLogger(BirtReportFile.class);

	private Locale					locale				    = Locale.US;

	private EnumMessageSource		messages        = null;

	private static final String		REPORTS_PROPERTY		= "reports";
	private static final String		REPORTS_PROPERTY_EXT	= ".properties";
	private static final String		UNDERSCORE				= "_";

	private static final String		RPTDOC					= ".rptdoc";
	/**
	 * Evaluates to 604,800,000 ms, which still fits in int arithmetic before widening to long.
	 */
	private static final long		SEVEN_DAYS				= 7 * 24 * 60 * 60 * 1000;

	/**
	 * Captured once at construction, so the "modified today" check compares against the day this
	 * object was created, not the current day.
	 */
	private Date					today					= new Date();
	private String					reportDir				= null;
	/**
	 * Used both to build file names and to compare dates at one-second precision in
	 * filerReportFile.
	 */
	private DateFormat				df						= new SimpleDateFormat(
																	"MM-dd-yyyy_HH-mm-ss");

	private ReportDAO				reportDAO				= null;
	private String                  reportsAdhocDocsDirectory;
	private String                  reportsAdhocDesignHome;

	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		logger.debug("Locale passed to BirtReportFile is :("
				+ locale.getDisplayName() + ")");
	}

	public BirtReportFile(ReportDAO reportDAO, String reportsAdhocDocsDirectory) {
		this.reportDAO = reportDAO;
		this.reportsAdhocDocsDirectory = reportsAdhocDocsDirectory;
	}

	/**
	 * A reportDir set through setReportDir overrides the directory passed to the constructor.
	 */
	private File getReportDirectory() {
		File reportDirectory;
		if (reportDir == null) {
			reportDirectory = new File(this.reportsAdhocDocsDirectory);
		} else {
			reportDirectory = new File(reportDir);
		}
		return reportDirectory;
	}

	/**
	 * Spaces become underscores and the formatted last-modified time is appended, so "Sales
	 * Summary" becomes "Sales_Summary_" followed by that timestamp; the absolute path is kept for
	 * later deletion.
	 */
	private ReportFile createReportFile(File file, String displayName) {
		String name = displayName;
		char[] charArray = name.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] == ' ')
				charArray[i] = '_';
		}
		name = new String(charArray);

		ReportFile rFile = new ReportFile(name + "_"
				+ df.format(new Date(file.lastModified())),
				file.lastModified());
		rFile.setFilePath(file.getAbsolutePath());
		return rFile;
	}

	/**
	 * A file is added in one of three cases. It is added when from and to differ at second
	 * precision, from is not epoch 0, and the modification time lies inclusively between them. It
	 * is added when both are epoch 0 and the file was modified on the same calendar day as the
	 * today field. It is added when from and to format to the same second and the file was
	 * modified in that second. A window starting at epoch 0 with a later end matches none of
	 * these.
	 */
	private void filerReportFile(Date from, Date to, List<ReportFile> reportList,
			File file, String displayName) {
		long lastModified = file.lastModified();
		Date lastMod = new Date(lastModified);
		ReportFile rFile = null;
		if (!(df.format(from).equals(df.format(to)))
				&& from.getTime() != Long.valueOf(0)
				&& (lastModified <= to.getTime() && lastModified >= from
						.getTime())) {
			rFile = createReportFile(file, displayName);
			reportList.add(rFile);
		} else if (from.getTime() == to.getTime()
				&& from.getTime() == Long.valueOf(0)
				&& new SimpleDateFormat("MM-dd-yyyy").format(today).equals(
						new SimpleDateFormat("MM-dd-yyyy").format(lastMod))) {
			rFile = createReportFile(file, displayName);
			reportList.add(rFile);
		} else if (df.format(from).equals(df.format(to))
				&& df.format(from).equals(df.format(lastMod))) {
			rFile = createReportFile(file, displayName);
			reportList.add(rFile);
		}
	}

	/**
	 * Hidden files are never listed; those older than seven days are deleted instead. A visible
	 * file is listed unfiltered when both dates are null, filtered when both are set, and skipped
	 * when only one is null.
	 */
	private void filterReportFileDisplayDir(File[] reports, List<ReportFile> reportList,
			Date from, Date to, String displayName) {
		long lastModified;
		for (File file : reports) {
			if (file.isHidden()) {
				lastModified = file.lastModified();
				// This local shadows the field and uses the current time, unlike the check in
				// filerReportFile.
				long today = new Date().getTime();
				if ((today - lastModified) > SEVEN_DAYS) {
					try {
						// File.delete reports failure by returning false, so the catch only sees
						// runtime exceptions such as a SecurityException.
						file.delete();
					} catch (Exception ex) {
						logger.debug("Cleaning up file:" + file.getName()
								+ " failed.");
					}
				}
			} else {
				ReportFile rFile = null;
				if (from == null && to == null) {
					rFile = createReportFile(file, displayName);
					reportList.add(rFile);
				} else if (from != null && to != null) {
					filerReportFile(from, to, reportList, file, displayName);
				}
			}
		}
	}

	/**
	 * A reversed window or a root that is not a directory makes the caller return an empty list;
	 * equal dates pass.
	 */
	private boolean validate(Date from, Date to, File reportDirectory) {
		if (from != null && to != null && from.getTime() > to.getTime()) {
			return false;
		}
		if (!reportDirectory.isDirectory()) {
			return false;
		}
		return true;
	}

	/**
	 * Each subfolder's shown name defaults to its folder name. If the DAO finds a report by that
	 * folder name, the report's display name is taken, or its plain name when it has a parent
	 * report. That name is then used as a key into the properties, whose value replaces the shown
	 * name. Display folders with no matching files are left out, and plain files in the category
	 * folder are ignored.
	 */
	private List<ReportDisplayDir> getReportDisplayDir(File categoryDir, Date from, Date to) {
		File[] displayDirs;
		String fileName;
		Properties prop = getReportProperties();
		List<ReportDisplayDir> displayList = new ArrayList<ReportDisplayDir>();

		displayDirs = categoryDir.listFiles();
		for (File displayDir : displayDirs) {
			if (displayDir.isDirectory()) {
				List<ReportFile> reportList = new ArrayList<ReportFile>();
				File[] reports = displayDir.listFiles();
				fileName = displayDir.getName();
				String displayFileName = displayDir.getName();
				if (reportDAO != null) {
					ReportDTO report = reportDAO.getByName(fileName);
					if (report != null) {
						String displayName = report.getDisplayName();
						if (report.getParentReportId() != null)
							displayName = report.getName();
						if (!displayName.equals(fileName)
								&& !prop.isEmpty()) {
							String key = displayName;
							if (prop.containsKey(key))
								displayFileName = prop.getProperty(key);
						}
					}
				}

				filterReportFileDisplayDir(reports, reportList, from, to,
						displayFileName);
				if (!reportList.isEmpty()) {
					ReportDisplayDir localDisplayDir = new ReportDisplayDir();
					localDisplayDir.setName(fileName);
					localDisplayDir.setDisplayName(displayFileName);
					localDisplayDir.setReportFiles(reportList);
					displayList.add(localDisplayDir);
				}
			}
		}
		return displayList;
	}

	/**
	 * Tries reports_<language>_<country>.properties, then the same name with both parts
	 * upper-cased, then reports.properties, loading the first that exists as UTF-8. For fr_CA that
	 * is reports_fr_CA, then reports_FR_CA, then reports. If none exist, or loading fails, the
	 * result is empty or partly loaded, and callers check isEmpty before lookups.
	 */
	private Properties getReportProperties() {

		Properties prop = new Properties();
		FileInputStream fi = null;
		try {
            String propFile = reportsAdhocDesignHome + File.separator
                    + REPORTS_PROPERTY + UNDERSCORE + locale.getLanguage()
                    + UNDERSCORE + locale.getCountry() + REPORTS_PROPERTY_EXT;

			if ((new File(propFile)).exists()) {
				fi = new FileInputStream(propFile);
				prop.load(new InputStreamReader(fi, "UTF-8"));
			} else {
	            propFile = reportsAdhocDesignHome + File.separator
	                    + REPORTS_PROPERTY + UNDERSCORE + locale.getLanguage().toUpperCase()   //fr to FR
	                    + UNDERSCORE + locale.getCountry().toUpperCase() + REPORTS_PROPERTY_EXT; //ca to CA

	            if ((new File(propFile)).exists()) {
	                fi = new FileInputStream(propFile);
	                prop.load(new InputStreamReader(fi, "UTF-8"));
	            } else {
	                propFile = reportsAdhocDesignHome + File.separator
	                        + REPORTS_PROPERTY + REPORTS_PROPERTY_EXT;

	                if ((new File(propFile)).exists()) {
    	                fi = new FileInputStream(propFile);
                        prop.load(new InputStreamReader(fi, "UTF-8"));
	                } else {
                         logger.info(messages.getMessage(locale, LogMessages.LOG_REPORTSHELPER_REPORT_GET_PROPERTIES, new Object[] { propFile }));
	                }
	            }
			}
		} catch (Exception e) {
			logger.error(messages.getMessage(locale, LogMessages.LOG_REPORTSHELPER_REPORT_GET_PROPERTIES, new Object[] { reportsAdhocDocsDirectory }));
		} finally {
			try {
				// Closing the underlying stream is enough; the InputStreamReader holds no other
				// resource.
				if (fi != null)
					fi.close();
			} catch (IOException e) {
				logger.debug("Failed to close the reports properties file");
			}
		}
		return prop;
	}

	/**
	 * A null categoryName selects every category; otherwise folder names match ignoring case. A
	 * category gets a display name only when the properties contain its folder name as a key, and
	 * categories with no matching reports are omitted.
	 */
	public List<ReportCategoryDir> getGeneratedReports(String categoryName, Date from, Date to)
			throws EngineException {

		File[] catDirs;
		List<ReportCategoryDir> categoryDirs = new ArrayList<ReportCategoryDir>();
		Properties prop = getReportProperties();
		File reportDirectory = getReportDirectory();

		if (!validate(from, to, reportDirectory))
			return categoryDirs;

		catDirs = reportDirectory.listFiles();
		for (File categoryDir : catDirs) {
			if (categoryDir.isDirectory()
					&& ((categoryName != null && categoryName
							.equalsIgnoreCase(categoryDir.getName())) || (categoryName == null))) {
				List<ReportDisplayDir> reportDisplayList = getReportDisplayDir(
						categoryDir, from, to);
				if (!reportDisplayList.isEmpty()) {
					ReportCategoryDir localCatDir = new ReportCategoryDir();
					localCatDir.setCategoryName(categoryDir.getName());
					if (!prop.isEmpty()) {
						String key = categoryDir.getName();
						if (prop.containsKey(key))
							localCatDir.setCategoryDisplayName(prop.getProperty(key));
					}
					localCatDir.setReportDisplay(reportDisplayList);
					categoryDirs.add(localCatDir);
				}
			}
		}
		return categoryDirs;
	}

	/**
	 * Deletes only an existing file whose canonical path lies under the report root, and returns
	 * false in every other case.
	 */
	public boolean deleteGeneratedReport(ReportFile fileToBeDeleted)
			throws EngineException {
		boolean bDeleted = false;
		File file = new File(fileToBeDeleted.getFilePath());
		if (file.exists() && isInReportDirectory(file)) {
			bDeleted = file.delete();
		}
		return bDeleted;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The appended
	 * separator stops a sibling such as /data/reports2 from matching the root /data/reports. An
	 * I/O error counts as outside.
	 */
	private boolean isInReportDirectory(File file) {
		try {
			String base = getReportDirectory().getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks in every category for a display folder with the given name, deletes the files directly
	 * inside it and then the folder. A nested non-empty subfolder makes the folder delete fail.
	 * The result reflects only the last folder attempted.
	 */
	public boolean deleteDisplayReportDir(ReportDisplayDir displayDir)
			throws EngineException {
		boolean bDeleted = false;
		File dir;
		File reportDirectory = getReportDirectory();

		if (!reportDirectory.isDirectory())
			return bDeleted;

		for (File cateDir : reportDirectory.listFiles()) {
			if (cateDir.isDirectory()) {
				for (File disDir : cateDir.listFiles()) {
					if (disDir.getName().equals(displayDir.getName())) {
						dir = new File(disDir.getAbsolutePath());
						if (dir.isDirectory()) {
							for (File f : dir.listFiles()) {
								try {
									f.delete();
								} catch (Exception ex) {
									logger.error(
													messages.getMessage(
															locale,
															LogMessages.LOG_REPORTSHELPER_REPORT_FAIL_DELETE_DISPLAY_FILE),
															f.getAbsolutePath());
									logger.debug(ex.toString());
								}
							}
						}
						try {
							bDeleted = dir.delete();
						} catch (Exception ex) {
							logger.error(
									messages.getMessage(
											locale,
											LogMessages.LOG_REPORTSHELPER_REPORT_FAIL_DELETE_DISPLAY_DIR),
											dir.getAbsolutePath());
							logger.debug(ex.toString());
						}
						// Exits only the inner loop, so a folder with the same name in other
						// categories is removed too.
						break;
					}
				}
			}
		}
		return bDeleted;
	}

	public void setReportsAdhocDesignHome(String reportsAdhocDesignHome) {
		this.reportsAdhocDesignHome = reportsAdhocDesignHome;
	}

	/**
	 * Matches the category name exactly and case-sensitively, unlike getGeneratedReports. It
	 * empties and removes each display folder, and removes plain files through the same delete
	 * call. The result reports only whether the category folder itself was removed.
	 */
	public boolean deleteCategoryReportDir(ReportCategoryDir categoryDir)
			throws EngineException {
		boolean bDeleted = false;
		File dir;
		File reportDirectory = getReportDirectory();

		if (!reportDirectory.isDirectory())
			return bDeleted;

		for (File cateDir : reportDirectory.listFiles()) {
			if (cateDir.isDirectory()
					&& cateDir.getName().equals(categoryDir.getCategoryName())) {
				for (File disDir : cateDir.listFiles()) {
					dir = new File(disDir.getAbsolutePath());
					if (dir.isDirectory()) {
						for (File f : dir.listFiles()) {
							try {
								f.delete();
							} catch (Exception ex) {
								logger.error(
												messages.getMessage(
														locale,
														LogMessages.LOG_REPORTSHELPER_REPORT_FAIL_DELETE_CATEGORY_FILE),
														f.getAbsolutePath());
								logger.debug(ex.toString());
							}
						}
					}
					try {
						dir.delete();
					} catch (Exception ex) {
						logger.error(
								messages.getMessage(
										locale,
										LogMessages.LOG_REPORTSHELPER_REPORT_FAIL_DELETE_CATEGORY_DIR),
										dir.getAbsolutePath());
						logger.debug(ex.toString());
					}
				}
				bDeleted = cateDir.delete();
				break;
			}
		}
		return bDeleted;
	}

	public String getReportDir() {
		return reportDir;
	}

	public void setReportDir(String dir) {
		this.reportDir = dir;
	}

	/**
	 * retentionDay is counted in calendar days from each file's last modification, against one
	 * instant taken here for the whole walk.
	 */
	public void deleteGeneratedReports(int retentionDay) throws EngineException {
		File reportDirectory = getReportDirectory();

		Date now = new Date();
		if (reportDirectory == null || !reportDirectory.exists()
				|| !reportDirectory.isDirectory()) {
			return;
		}
		deleteGeneratedReports(reportDirectory, retentionDay, now);
	}

	/**
	 * Recurses into subfolders first and then removes any that end up empty, including ones that
	 * were already empty. Only .rptdoc files are deleted, and only when their modification time
	 * plus retentionDay days is strictly before now. With retentionDay 30, a file modified 31 days
	 * ago is removed, while one modified exactly 30 days earlier to the millisecond is kept.
	 */
	private void deleteGeneratedReports(File reportDirectory, int retentionDay,
			Date now) {
		for (File file : reportDirectory.listFiles()) {
			if (file.isDirectory()) {
				deleteGeneratedReports(file, retentionDay, now);
				if (file.list().length == 0)
					file.delete();
			} else {
				Date lastMod = new Date(file.lastModified());

				Calendar retentionEndDate = Calendar.getInstance();
				retentionEndDate.setTime(lastMod);
				Calendar toDay = Calendar.getInstance();
				toDay.setTime(now);

				// Calendar.DATE advances by calendar days, so a daylight-saving change does not
				// shift the cutoff by an hour; a negative value moves the cutoff earlier.
				retentionEndDate.add(Calendar.DATE, retentionDay);
				String fileName = file.getName();
				if (toDay.after(retentionEndDate)) {
					if (fileName.endsWith(RPTDOC)) {
						if (!file.delete()) {
							logger.error(messages.getMessage(
									locale,
									LogMessages.LOG_REPORTSHELPER_REPORT_FAIL_DELETE_FILE,
									new Object[] { file.getAbsolutePath() }));
						}
					}
				}
			}
		}
	}
}
