package com.melrotra.dp.xsb.logcollect;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one zip of log files, system info and optional job or proxy logs. Every entry sits under
 * a single root folder named after the archive. Failures of single items are recorded and reported
 * after the archive is closed.
 */
public class LogCollector {

    /** An instance of slf4j Logger */
    private static final Logger logger = LoggerFactory.getLogger(LogCollector.class);

    // @formatter:off
    /** Default size for buffered read/write */
    public static final int BUFSIZE = 64 * 1024;

    /** Code used for Virgo and all products logged into Virgo */
    public static final String APP_VIRGO = "virgo";

    /** Code used for Virgo console logs */
    public static final String APP_VIRGO_CONSOLE = "virgo.console";

    /** Code used for MongoDB */
    public static final String APP_MONGO = "mongo";

    /** Code used for Postgres */
    public static final String APP_POSTGRES = "postgres";

    /** Code used for RabbitMQ */
    public static final String APP_RABBITMQ = "rabbitmq";

    /** Code used for ODA */
    public static final String APP_ODA = "oda";

    /** Code used for VAMI */
    private static final String APP_VAMI = "vami";

    /** Code used for Release Information */
    private static final String APP_RELEASE = "release";

    /** Code used for Jobs */
    public static final String JOB = "job";

    /** Code used for VmdkBackup */
    public static final String APP_VMDKBACKUP = "vmdkbackup";

    /** Code used for VmdkBackupProxy */
    public static final String VMDKBACKUPPROXY = "vmdkbackupproxy";

    /** Code used for ECX deployer */
    public static final String APP_ECXDEPLOYER = "ecxdeployer";

    /** Code used for rest storage plugin logs */
    private static final String REST_STORAGE_PLUGIN = "reststorageplugin";

    /** extension used for text files */
    public static final String TEXT_FILE_EXTENSION = ".txt";

    /** The bash shell */
    public static final String BASH_SHELL = "/bin/bash";

    public static final String SPACE = " ";

    public static final String LINUX_PIPE = "|";

    /** grep is used to filter results */
    public static final String GREP = "/bin/grep";

    /** command for query rpm packages */
    public static final String RPM = "/bin/rpm";

    public static final String RPM_QUERY_ARGUMENTS = "-qa";

    /** name of the main ECX rpm package */
    public static final String RPM_PACKAGE_ECX = "ecx";

    /** command for querying all installed rpm packages */
    public static final String RPM_QUERY_ECX_PACKAGES = RPM + SPACE + RPM_QUERY_ARGUMENTS;

    /** output of rpm command is temporarily stored into this file */
    public static final String RPM_OUTPUT_TEMP_FILE = "rpminfo";

    /** output of rpm command goes to this file in the zip archive */
    public static final String RPM_OUTPUT_ARCHIVE_FILE = "system/rpminfo" + TEXT_FILE_EXTENSION;

    /** code used for devlopment builds */
    public static final String PROFILE_DEV = "dev";

    /** code used for production builds */
    public static final String PROFILE_PRODUCTION = "production";

    /**
     * Base URL for the session and job-log REST calls. It is public and not final, so it can be
     * changed before a run.
     */
    public static String TOP_ENDEAVOUR_URL = "http://localhost:8082/api/endeavour";

    // @formatter:on
    /** The name (with path) of the output file to be created */
    private String destFile;

    /** The directory where the output file is to be created */
    private String destDir;

    /** ECX Install directory */
    private String installDir;

    /** The environment profile used for this run (dev/production) */
    private String profile = PROFILE_PRODUCTION;

    /** JobId to specify that we need to fetch the job logs of this job */
    private String jobId;

    /** Configuration file */
    private String optCfgFile;

    /** Configuration data */
    private Properties logConfig = new Properties();

    /** Specifies whether to print help information */
    private boolean help = false;

    /** Specify whether to archive for specific apps */
    private String optApps;

    /** items (apps) for which logs are to be collected */
    private List<String> items = new ArrayList<String>();

    /** Denotes whether logcollect itself encountered some problem */
    private boolean someItemsFailed = false;

    /** Root directory within the archive under which all entries are added */
    private String archiveRootDir;

    /**
     * Whether this is an interactive run. In this case we also collect the log
     * for this run of logcollect and the output of the appinfo script. This
     * variable is set to false when LogCollector is invoked through
     * collectLogsForOtherConsumers without the logcollect.scriptDir property
     */
    private boolean interactiveRun = true;

    /**
     * Contains IPs and names of the remote mongod machines (mongo1 and mongo2)
     */
    private Map<String, String> remoteMongoIps = new HashMap<String, String>();

    public LogCollector() {
    }

    /**
     * Reads the command line options. -h, or an option that cannot be read, prints the usage and
     * sets help.
     */
    public LogCollector(String[] args) {
        Options options = new Options();
        options.addOption("h", "help", false, "print this help and exit");
        options.addOption("a", "apps", true, "comma-separated apps whose logs are collected (default: all)");
        options.addOption("c", "config", true, "configuration file (default: <installdir>/<profile>.logs.properties)");
        options.addOption("d", "destdir", true, "folder of the archive (default: <installdir>/archives or /tmp)");
        options.addOption("f", "file", true, "name of the archive (default: <host>_<time>)");
        options.addOption("i", "installdir", true, "install folder of the program");
        options.addOption("p", "profile", true, "environment profile: " + PROFILE_PRODUCTION + " (default) or " + PROFILE_DEV);
        options.addOption("j", "jobid", true, "also collect the job log of this job id");
        try {
            CommandLine cmd = new DefaultParser().parse(options, args);
            help = cmd.hasOption("h");
            optApps = cmd.getOptionValue("a");
            optCfgFile = cmd.getOptionValue("c");
            destDir = cmd.getOptionValue("d");
            destFile = cmd.getOptionValue("f");
            installDir = cmd.getOptionValue("i");
            profile = cmd.getOptionValue("p", PROFILE_PRODUCTION);
            jobId = cmd.getOptionValue("j");
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            help = true;
        }
        if (help) {
            new HelpFormatter().printHelp("logcollect", options, true);
        }
    }

    /**
     * Retrieves the variable help. (Indicates whether we need to print help
     * information)
     * 
     * @return true if help was requested
     */
    public boolean getHelp() {
        return help;
    }

    /**
     * Recursively adds files/directories into a zip output stream.
     * 
     * @param srcName
     *            the name (with path info) of a file/directory that is to be
     *            archived
     * @param arcName
     *            the path under which the file/directory has to appear within
     *            the archive
     * @param zipOut
     *            an instance of class ZipOutputStream where files/directories
     *            are added
     * @throws Exception
     *             in case of any problem while creating entries within the zip
     *             output stream
     */
    private void createZipEntries(String srcName, String arcName,
            ZipOutputStream zipOut) throws Exception {
        byte buffer[] = new byte[BUFSIZE];
        int bytes = 0;

        File src = new File(srcName);
        // A missing source is skipped silently and does not count as a failure.
        if (!src.exists()) {
            return;
        }
        logger.debug("Archiving (" + srcName + ") to (" + arcName + ")");

        if (src.isDirectory()) {
            String[] files = src.list();
            // Only files get entries, so empty directories do not appear in the archive. For
            // example, dir "d" holding "a.log" with arcName "mongo" gives the entry
            // "<root>/mongo/a.log".
            for (String file : files) {
                createZipEntries(srcName + "/" + file, arcName + "/" + file,
                        zipOut);
            }
        } else {

            // The root prefix comes from formatOutputFile, which must run first.
            ZipEntry currEntry = new ZipEntry(archiveRootDir + "/" + arcName);

            zipOut.putNextEntry(currEntry);

            FileInputStream in = new FileInputStream(srcName);
            try {
                while ((bytes = in.read(buffer)) != -1)
                    zipOut.write(buffer, 0, bytes);
            } finally {
                in.close();
            }
        }

    }

    /**
     * Creates entries into a zip output stream for a given product/app
     * 
     * @param itemName
     *            the code that identifies the product/app
     * @param zipOut
     *            an instance of class ZipOutputStream
     * @throws Exception
     *             in case of any problem while archiving
     */
    private void collectLogsFor(String itemName, ZipOutputStream zipOut)
            throws Exception {
        // When a remote mongod host is configured, mongo logs come only from /tmp/mongo1 and
        // /tmp/mongo2. The configured log location is ignored.
        if (remoteMongoIps.size() > 0 && itemName.equals(APP_MONGO)) {
            for (String mongoName : remoteMongoIps.keySet()) {
                String srcDir = findMongoLogMountPoints(mongoName,
                        remoteMongoIps.get(mongoName));
                if (srcDir == null) {
                    logger.warn("Log collection failed to find mount point /tmp/"
                            + mongoName);
                    continue;
                }
                // The archive path is the bare name, e.g. "mongo1".
                createZipEntries(srcDir, mongoName, zipOut);
            }
        } else {
            // Keys are built from the item code, e.g. "mongo.log_location". A missing or empty key
            // throws, and collectLogs counts the item as failed.
            String srcName = getPropertyValue(itemName + ".log_location");
            String arcName = getPropertyValue(itemName + ".arc_location");
            createZipEntries(srcName, arcName, zipOut);
        }
    }

    /**
     * extracts the IP addresses of the mongo1 and mongo2 machines from
     * managedb.config script
     */
    private void getRemoteMongoIps() {
        // MULTILINE lets ^ match at each line start. At least one whitespace character, such as
        // the line break, must follow the value. "MONGO_HOST=localhost\n" yields "localhost".
        Pattern mongo1IpPat = Pattern.compile("^\\s*MONGO_HOST\\=(.*)\\s+",
                Pattern.MULTILINE);
        Pattern mongo2IpPat = Pattern.compile("^\\s*MONGO2_HOST\\=(.*)\\s+",
                Pattern.MULTILINE);

        try {
            byte[] content = Files.readAllBytes(Paths
                    .get("/opt/ECX/tools/scripts/managedb.config"));
            String config = new String(content);
            Matcher matcher = mongo1IpPat.matcher(config);
            String mongo1Ip = null, mongo2Ip = null;

            if (matcher.find()) {
                mongo1Ip = matcher.group(1);
            }

            matcher = mongo2IpPat.matcher(config);
            if (matcher.find()) {
                mongo2Ip = matcher.group(1);
            }

            // Both hosts must be present. Otherwise the map stays empty and mongo is collected
            // from the local log location.
            if (mongo1Ip == null || mongo2Ip == null) {
                return;
            }

            // if "localhost" then mongod runs on the same machine as ECX
            if (!mongo1Ip.equals("localhost")) {
                // The key doubles as the /tmp mount directory name and the archive folder.
                remoteMongoIps.put("mongo1", mongo1Ip);
            }

            if (!mongo2Ip.equals("localhost")) {
                remoteMongoIps.put("mongo2", mongo2Ip);
            }

            return;
        } catch (Exception e) {
            // Any read or parse failure leaves the map empty, so mongo is treated as local.
            logger.warn("Failed to process managedb.config; assuming collocated MongoDB");
        }
    }

    /**
     * Returns the path only if /tmp/<mongoName> exists as a directory. Null tells the caller to
     * skip that host. The IP is not used in the lookup.
     */
    private String findMongoLogMountPoints(String mongoName, String mongoIp) {
        File dir = new File("/tmp/" + mongoName);
        if (dir.exists() && dir.isDirectory()) {
            return dir.getPath();
        }

        return null;
    }

    /**
     * Copies logcollect's log file into the archive
     * 
     * @param zipOut
     *            an instance of class ZipOutputStream
     */
    private void archiveSelfLogFile(ZipOutputStream zipOut) throws Exception {
        try {
            logger.info("Archiving the log file for logcollect");

            String logFileName = getLogFileName();
            String logFileArchiveDest = "logcollect/"
                    + new File(logFileName).getName();

            createZipEntries(logFileName, logFileArchiveDest, zipOut);
        } catch (Exception e) {
            // Errors are recorded instead of thrown so the remaining sections still get archived.
            someItemsFailed = true;
            logger.error(
                    "There has been some problem in collecting logcollect's logfile",
                    e);
        }
    }

    /**
     * Copies system logs files into the archive
     * 
     * @param zipOut
     *            an instance of class ZipOutputStream
     */
    private void archiveSystemLogs(ZipOutputStream zipOut) throws Exception {
        try {
            logger.info("Archiving /var/log/messages");
            createZipEntries("/var/log/messages", "system/var/log/messages",
                    zipOut);
        } catch (Exception e) {
            someItemsFailed = true;
            logger.error("There has been some problem in collecting system logs",
                    e);
        }
    }

    /**
     * Invokes the appinfo script and writes its output to the archive.
     * 
     * @param zipOut
     *            the zip output stream into which the output of appinfo script
     *            is written
     */
    private void collectAppInfo(ZipOutputStream zipOut) throws Exception {
        try {
            // The script writes its output to a temp file, which is then copied into the archive
            // as system/appinfo.txt.
            String appInfoFile = File.createTempFile("appinfo",
                    TEXT_FILE_EXTENSION).getAbsolutePath();
            String[] command = { System.getProperty("logcollect.scriptDir")
                    + "/appinfo" };
            new CommandExecutor(command, appInfoFile).run();
            logger.info("Archiving " + appInfoFile);
            createZipEntries(appInfoFile, "system/appinfo" + TEXT_FILE_EXTENSION, zipOut);
        } catch (Exception e) {
            someItemsFailed = true;
            logger.error(
                    "There has been some problem in collecting appinfo's output",
                    e);
        }
    }

    /**
     * Makes a note of all rpms installed on this machine. Invokes the rpm -qa
     * command to write the output of this command to the zip output stream
     * 
     * @param zipOut
     *            the zip output stream into which the output of rpm -qa command
     *            is written
     * @throws Exception
     *             in case there is problem with file i/o
     */
    private void collectProductRpmInfo(ZipOutputStream zipOut) throws Exception {
        try {
            String rpmInfoFile = File.createTempFile(RPM_OUTPUT_TEMP_FILE,
                    TEXT_FILE_EXTENSION).getAbsolutePath();
            // The command runs through bash -c, so the shell splits "/bin/rpm -qa" and the full
            // installed package list is captured.
            String[] command = { BASH_SHELL, "-c", RPM_QUERY_ECX_PACKAGES };
            new CommandExecutor(command, rpmInfoFile).run();
            logger.info("Archiving " + rpmInfoFile);
            createZipEntries(rpmInfoFile, RPM_OUTPUT_ARCHIVE_FILE, zipOut);
        } catch (Exception e) {
            someItemsFailed = true;
            logger.error(
                    "There has been some problem in collecting rpminfo's output",
                    e);
        }
    }

    /**
     * Collects logs for all the items in the list and also additional info
     * about system and other data
     * 
     * @param zipOut
     *            an instance of class ZipOutputStream
     */
    private void collectLogs(ZipOutputStream zipOut) throws Exception {

        // Prints a progress line such as "Collecting logs of virgo, mongo". Flushing shows each
        // name before its possibly slow collection starts.
        System.out.print("Collecting logs of ");
        System.out.flush();

        boolean first = true;
        for (String item : items) {
            logger.info("Collecting logs of " + item + "...");
            System.out.print((first ? "" : ", ") + item);
            System.out.flush();
            first = false;
            // A failing item is logged and flagged, and the loop moves on to the next item.
            try {
                collectLogsFor(item, zipOut);
            } catch (Exception e) {
                logger.error("There has been some problem in collecting logs for "
                        + item, e);
                someItemsFailed = true;
            }
        }
        System.out.println("");

        // system logs and rpm info are always written to the archive;
        // logcollect's own log file and appinfo only for interactive runs
        if (interactiveRun) {
            archiveSelfLogFile(zipOut);
        }
        archiveSystemLogs(zipOut);
        collectProductRpmInfo(zipOut);
        if (interactiveRun) {
            collectAppInfo(zipOut);
        }
    }

    /**
     * Copies all files/directories to a zip output stream
     * 
     * @param outputStream
     *            the output stream; if this is null then logs are written to
     *            the local destination file
     * @throws Exception
     *             in case of any problem while doing file I/O
     */
    private void collectLogs(OutputStream outputStream) throws Exception {
        ZipOutputStream zipOut = null;

        // A caller-supplied stream is wrapped here. Closing zipOut in the finally also closes that
        // stream.
        if (outputStream != null) {
            zipOut = new ZipOutputStream(outputStream);
        } else {
            zipOut = new ZipOutputStream(new FileOutputStream(destFile));
        }

        try {
            // destFile is printed even when the zip goes to a caller's stream, so it must already
            // be set by formatOutputFile.
            System.out
                    .println("\nThe archive file containing logs would be created at:\n    "
                            + new File(destFile).getCanonicalPath() + "\n");

            collectLogs(zipOut);
        } finally {
            zipOut.close();
        }

    }

    /**
     * Retrieves the value of a property from the loaded configuration
     * 
     * @return value of the property
     * @throws Exception
     *             in case the property has no valid value in the configuration
     */
    private String getPropertyValue(String key) throws Exception {
        String propVal = logConfig.getProperty(key);
        // An empty value is rejected the same way as a missing key.
        if (!validString(propVal)) {
            throw new Exception("Could not find valid value for the property "
                    + key);
        }

        return propVal;
    }

    /**
     * Returns true in case string is not null and length is not zero
     * 
     * @param s
     *            the input string
     * @return whether the input string is valid
     */
    private boolean validString(String s) {
        if ((s == null) || (s.length() == 0)) {
            return false;
        }

        return true;
    }

    /**
     * Retrieves the name of the configuration file to be used by this script.
     * 
     * @return the name of the properties file
     */
    private String getPropertiesFileName() {
        // For example, profile "production" gives "production.logs.properties".
        return profile + ".logs.properties";
    }

    /**
     * The path name of the configuration file inside this jar file
     * 
     * @return path name of the properties file
     */
    private String getPropertiesFileClassPath() {
        return "com/melrotra/dp/xsb/logcollect/" + getPropertiesFileName();
    }

    /**
     * reads in the configuration file. Uses the configured file if given,
     * otherwise the one in the install directory; if neither is available,
     * loads the default configuration file from this jar
     */
    private void loadConfig() throws Exception {
        String cfgFile = optCfgFile;

        // Precedence is the explicit file first, then <installDir>/<profile>.logs.properties, then
        // the classpath copy. A named file that cannot be opened throws; it does not fall back.
        if (!validString(optCfgFile) && validString(installDir)) {
            cfgFile = installDir + "/" + getPropertiesFileName();
        }

        if (validString(cfgFile)) {
            FileReader reader = new FileReader(cfgFile);
            try {
                logConfig.load(reader);
            } finally {
                reader.close();
            }
        } else {
            InputStream propStream = getClass().getClassLoader()
                    .getResourceAsStream(getPropertiesFileClassPath());
            logConfig.load(propStream);
        }
    }

    /**
     * Retrieve the platform's host name. If for some reason, it wasn't possible
     * to get it from the platform, we just return "UNKNOWN"
     * 
     * @return the name of this machine
     */
    private String getHostName() {
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            hostName = "UNKNOWN";
        }

        return hostName;
    }

    /**
     * Generates the name of the output file (and complete path) where the
     * archive is to be created
     */
    private void formatOutputFile() throws Exception {
        // The default destination is <installDir>/archives, or /tmp without an install directory.
        if (!validString(destDir)) {
            if (validString(installDir)) {
                destDir = installDir + "/archives";
            } else {
                destDir = "/tmp";
            }
        }

        if (!validString(destFile)) {
            // The configured format is applied to the current time and prefixed with the host
            // name, giving "<host>_<formatted time>".
            String archiveFileFormat = getPropertyValue("default.archive_file_format");
            destFile = getHostName()
                    + "_"
                    + new Formatter().format(archiveFileFormat,
                            new GregorianCalendar()).toString();
        }

        // A relative name is placed under destDir. An absolute name is used as is, and destDir is
        // ignored.
        if (!new File(destFile).isAbsolute()) {
            destFile = destDir + "/" + destFile;
        }

        // get the name of the file without any path information and remove the
        // extension (.zip). this is used as the root directory while creating
        // the zip file
        archiveRootDir = new File(destFile).getName();
        // For example, "/tmp/host1_x.zip" gives the root folder "host1_x". A name without ".zip"
        // is used whole.
        if (archiveRootDir.endsWith(".zip")) {
            int size = archiveRootDir.length() - 4;
            archiveRootDir = archiveRootDir.substring(0, size);
        }
    }

    private String getSessionIdForECX() throws IOException {
        String sessionURL = TOP_ENDEAVOUR_URL + "/session";
        char pwdForJobLogAccess[] = System.console().readPassword(
                "\nProvide ECX admin password: ");
        // The prompt repeats until a non-empty password is entered.
        while (pwdForJobLogAccess.length == 0) {
            System.out.println("\nNo password was entered");
            pwdForJobLogAccess = System.console().readPassword(
                    "\nProvide ECX admin password: ");
        }
        URL url = new URL(sessionURL);
        HttpURLConnection conn = createHttpConnection(url, "POST");
        String pwd = new String(pwdForJobLogAccess);
        // Basic authentication always uses the user "admin".
        byte[] encoded = Base64.encodeBase64(("admin:" + pwd).getBytes());
        String encodedStr = new String(encoded);
        conn.setRequestProperty("Authorization", "Basic " + encodedStr);
        ObjectMapper om = new ObjectMapper();
        @SuppressWarnings("unchecked")
        Map<String, Object> result = om.readValue(conn.getInputStream(),
                Map.class);
        // Returns null when the response has no "sessionid" field.
        return ((String) result.get("sessionid"));
    }

    private static HttpURLConnection createHttpConnection(URL url,
            String requestMethod) throws IOException {
        HttpURLConnection conn = null;

        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(requestMethod);
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json");
        return conn;
    }

    /**
     * Order matters. The config must load first because every later step reads properties, and
     * formatOutputFile sets archiveRootDir before any entry is written.
     */
    public void processOptions() throws Exception {
        loadConfig();
        updateListForItems();
        formatOutputFile();
        getRemoteMongoIps();
    }

    /**
     * Either marker file counts as a Docker environment. VAMI logs are then left out of the
     * default list.
     */
    private boolean isDockerEnv() {
        return new File("/.dockerenv").exists()
                || new File("/.dockerinit").exists();
    }

    /**
     * Generates the list of items for which the archive should be generated.
     * 
     * @throws Exception
     *             in case of any error
     */
    private void updateListForItems() throws Exception {
        if (validString(optApps)) {
            // For example, " Mongo, Postgres" gives "mongo" and "postgres". An empty entry such as
            // in "a,,b" becomes an item with no properties and is counted as failed.
            String[] apps = optApps.split(",");
            for (String app : apps) {
                items.add(app.trim().toLowerCase());
            }
        } else {
            items.add(APP_VIRGO);
            items.add(APP_VIRGO_CONSOLE);
            items.add(APP_MONGO);
            items.add(APP_POSTGRES);
            items.add(APP_RABBITMQ);
            items.add(APP_ODA);
            items.add(APP_VMDKBACKUP);
            items.add(VMDKBACKUPPROXY);
            items.add(APP_ECXDEPLOYER);
            items.add(APP_RELEASE);
            items.add(REST_STORAGE_PLUGIN);
            if (!isDockerEnv()) {
                items.add(APP_VAMI);
            }
        }
        // Proxy logs are downloaded before archiving so they are on disk under
        // vmdkbackupproxy.log_location when that item is collected.
        if (items.contains("vmdkbackupproxy")) {
            downloadProxyVmdkbackupLogs();
        }
        // A job id triggers a password prompt and a CSV download. The "job" item is then added so
        // job.log_location gets archived.
        if (validString(jobId)) {
            jobId = jobId.trim();
            String sessionId = getSessionIdForECX();
            if (sessionId == null) {
                System.out
                        .println("\nUnable to retrieve sessionId with the password you provided");
            }
            downloadJobLog(sessionId);
            items.add(JOB.trim());
        }
    }

    private void downloadProxyVmdkbackupLog(String downloadUrl, String ipAddr)
            throws Exception {
        File dirMicroServiceLog = new File(
                getPropertyValue("vmdkbackupproxy.log_location"));
        // mkdir creates only the last path level.
        if (!dirMicroServiceLog.exists()) {
            dirMicroServiceLog.mkdir();
            logger.info("Created Directory for Micro Service Logs Under - "
                    + getPropertyValue("vmdkbackupproxy.log_location"));
        }
        HttpURLConnection conn = null;
        FileOutputStream outputStream = null;
        try {
            URI uri = getURI(downloadUrl, null);
            URL url = uri.toURL();
            conn = createHttpConnection(url, "GET");
            // Writes one zip per proxy, named by its IP address, e.g. "<ip>.zip".
            outputStream = new FileOutputStream(
                    dirMicroServiceLog.getAbsolutePath() + "/" + ipAddr
                            + ".zip");
            IOUtils.copy(conn.getInputStream(), outputStream);
            outputStream.flush();
        } catch (Exception e) {
            // A failed proxy marks the run as failed, but the other proxies are still tried.
            someItemsFailed = true;
            logger.info("Failed to get log from Micro Service " + ipAddr
                    + ". " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private void downloadProxyVmdkbackupLogs() throws Exception {
        List<MicroServiceLogs.MicroService> microServices;
        try {
            microServices = MicroServiceLogs.getAllRunningMicroServices(
                    getPropertyValue("eureka.server"),
                    getPropertyValue("eureka.port"),
                    getPropertyValue("eureka.user"),
                    getPropertyValue("eureka.password"));
            for (MicroServiceLogs.MicroService microServ : microServices) {
                downloadProxyVmdkbackupLog(microServ.getUrl() + "/logcollect",
                        microServ.getIpAddr());
            }
        } catch (Exception e) {
            // Any discovery failure, including a missing eureka property, is logged only and does
            // not mark the run as failed.
            logger.info("No Micro Service is found.");
        }
    }

    private void downloadJobLog(String sessionId) throws Exception {
        String jobLogURI = TOP_ENDEAVOUR_URL + "/log/job/download/csv";
        // The job id goes into the filter unquoted. For example, 1234 gives
        // filter=[{"property":"jobsessionId","value":1234}].
        String queryStr = "filter=[{\"property\":\"jobsessionId\",\"value\":"
                + jobId + "}]";

        File dirJobLogs = new File(getPropertyValue("job.log_location"));
        if (!dirJobLogs.exists()) {
            dirJobLogs.mkdir();
            logger.info("Created Directory for Job Logs Under - "
                    + getPropertyValue("job.log_location"));
        }

        URI uri = getURI(jobLogURI, queryStr);
        URL url = uri.toURL();
        HttpURLConnection conn = createHttpConnection(url, "GET");
        conn.setRequestProperty("x-endeavour-sessionid", sessionId);
        BufferedReader br = new BufferedReader(new InputStreamReader(
                conn.getInputStream()));

        String line = "";
        BufferedWriter bw = new BufferedWriter(new FileWriter(
                dirJobLogs.getAbsolutePath() + "/" + jobId + ".csv"));
        while ((line = br.readLine()) != null) {
            bw.write(line);
            bw.newLine();
            // Each line is flushed as it is written, so all lines read so far are on disk.
            bw.flush();
        }
    }

    private static URI getURI(String url, String queryStr)
            throws URISyntaxException {
        URI uri = new URI(url);
        if (queryStr != null) {
            if (uri.getQuery() != null) {
                queryStr = uri.getQuery() + "&" + queryStr;
            }
        }
        return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(),
                uri.getPort(), uri.getPath(), queryStr, uri.getFragment());
    }

    /**
     * Finds the log file used by logcollect from the logback configuration.
     * 
     * @return the canonical path of the log file
     */
    private static String getLogFileName() throws Exception {
        LoggerContext context = (LoggerContext) LoggerFactory
                .getILoggerFactory();

        // Loggers are scanned in context order, and the first matching appender wins.
        for (ch.qos.logback.classic.Logger logger : context.getLoggerList()) {
            Iterator<Appender<ILoggingEvent>> index = logger
                    .iteratorForAppenders();

            while (index.hasNext()) {
                Appender<ILoggingEvent> appender = index.next();

                if (appender instanceof FileAppender) {
                    @SuppressWarnings("unchecked")
                    FileAppender<ILoggingEvent> fileAppender = (FileAppender<ILoggingEvent>) appender;

                    // Only a file appender named "FILE" is accepted. Other file appenders are
                    // passed over.
                    if (fileAppender.getName().equals("FILE")) {
                        String fileName = fileAppender.getFile();
                        return new File(fileName).getCanonicalPath();
                    }
                }

                // For a console appender, the path is built from the appender's name, resolved
                // against the working directory.
                if (appender instanceof ConsoleAppender) {
                    @SuppressWarnings("unchecked")
                    ConsoleAppender<ILoggingEvent> consoleAppender = (ConsoleAppender<ILoggingEvent>) appender;
                    String fileName = consoleAppender.getName();
                    return new File(fileName).getCanonicalPath();
                }
            }
        }

        throw new Exception("Could not find the name of log file being used");
    }

    public void startCollectingLogs(OutputStream outputStream) throws Exception {
        processOptions();
        collectLogs(outputStream);
        // Item failures do not stop the run. They surface here, after the archive has been closed.
        if (someItemsFailed) {
            throw new Exception(
                    "Some errors were encountered while archiving logs for one or more apps");
        }
    }

    /**
     * Writes a zipped stream of logs to the given output stream.
     * 
     * @param outputStream
     *            the output stream
     * @throws Exception
     *             in case of some problem
     */
    public void collectLogsForOtherConsumers(OutputStream outputStream)
            throws Exception {
        String getPathOfLogCollect = System.getProperty("logcollect.scriptDir");
        // Without the script directory property, the self log file and appinfo output are left
        // out.
        if (getPathOfLogCollect == null) {
            interactiveRun = false;
        }
        startCollectingLogs(outputStream);
    }

    /**
     * Writes the logs into an archive the caller owns, which stays open for further entries.
     */
    public void collectLogsInto(ZipOutputStream zipOut) throws Exception {
        if (System.getProperty("logcollect.scriptDir") == null) {
            interactiveRun = false;
        }
        processOptions();
        collectLogs(zipOut);
    }

    /**
     * The entry point of this class. Creates the archive, adds (log) files and
     * directories to the archive.
     * 
     * @param args
     *            the command line arguments when the jar file is executed
     * @throws Exception
     *             in case of any error
     */
    public static void main(String[] args) throws Exception {
        int exitStatus = 0;
        LogCollector logCollector = new LogCollector(args);

        if (logCollector.getHelp()) {
            return;
        } else {
            // This throws before any collection starts when no suitable appender is configured.
            System.out.println("\nA log file for this run is created at: \n    "
                    + getLogFileName());
        }

        try {
            logCollector.startCollectingLogs(null);
        } catch (Exception e) {
            exitStatus = 1;
            logger.error("", e);
            System.out
                    .println("    There has been some problem while collecting logs. ");
            System.out
                    .println("    Reason ("
                            + e.getMessage()
                            + "). Please see the log file for more details.");
        }

        System.out.println("");
        // Exit status is 1 on any failure, including partial ones reported by startCollectingLogs.
        System.exit(exitStatus);
    }
}
