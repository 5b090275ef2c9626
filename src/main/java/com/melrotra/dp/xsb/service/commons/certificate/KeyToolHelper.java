/*
 * Manages certificates in one Java keystore by building keytool command lines with MessageFormat,
 * running them through ShellUtility and judging each result by its exit code. The keystore path
 * and store password from the constructor go into every command that touches the keystore.
 * addCertificate is the main path. It first runs getCertificateParameters on the new file, so an
 * unreadable certificate fails before anything changes. Then deleteCertificate clears the alias,
 * and only then does the import run. Every command passes the alias through parseAlias, so delete
 * and import see the same converted name.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyToolHelper {

    private static final Logger logger = LoggerFactory.getLogger(KeyToolHelper.class);

    private String keyStoreLocation;

    private String password;

    private static final String PROCESS = "/bin/keytool";

    private static final String KEYSTORE_PATH = "-keystore ";

    private static final String KEYSTORE_ACCESS = "-storepass ";

    /* To delete from keystore */
    private static final String DELETE_PARAM = "-delete -alias";

    /* To add to keystore */
    private static final String ADD_PARAM = "-import --noprompt -alias";

    /* To get cert parameters from the given cert file */
    private static final String GET_PARAM = "-printcert -v";

    private static final String LIST_CMD = "{0} -list  {1} {2} -alias {3}";

    /**
     * Filled as tool, DELETE_PARAM, alias, keystore option, storepass option, e.g. /bin/keytool
     * -delete -alias my-cert -keystore <path> -storepass <password>.
     */
    private static final String DELETE_CMD = "{0} {1} {2} {3} {4}";

    /**
     * Same argument order as DELETE_CMD but with ADD_PARAM, plus the certificate file to import
     * after -file.
     */
    private static final String ADD_CMD = "{0} {1} {2} {3} {4} -file {5}";

    /**
     * Takes no keystore or password, only the file to print, which is why getCertificateParameters
     * can be static.
     */
    private static final String GET_CMD = "{0} {1} -file {2}";

    /**
     * Only stores the two values; nothing is run or checked until a method builds a command from
     * them.
     */
    public KeyToolHelper(String keyStoreLocation, String password) {
        setKeyStoreLocation(keyStoreLocation);
        this.password = password;
    }

    public boolean connect() {
        return true;
    }

    public void disConnect() {

    }

    public String getKeyStoreLocation() {
        return keyStoreLocation;
    }

    private void setKeyStoreLocation(String keyStoreLocation) {
        this.keyStoreLocation = keyStoreLocation;
    }

    public List<String> getCertificateList() {
        return new ArrayList<String>();
    }

    public void deleteCertificate(String alias) {

        // The exit code is only logged, never checked, so deleting an alias that is not there does
        // not stop addCertificate, which deletes before every import.
        String cmdToRun = MessageFormat.format(DELETE_CMD, PROCESS, DELETE_PARAM, parseAlias(alias),
                KEYSTORE_PATH + keyStoreLocation, KEYSTORE_ACCESS + password);

        ShellUtility.ShellCommandResult result = ShellUtility.command(cmdToRun);

        logger.info("Received exit code for " + result.getExitCode() + " in response for  " + "DELETE ");

        return;

    }

    private boolean checkAliasExists(String alias) {

        String cmdToRun = MessageFormat.format(LIST_CMD, PROCESS, KEYSTORE_PATH + keyStoreLocation,
                KEYSTORE_ACCESS + password, parseAlias(alias));

        ShellUtility.ShellCommandResult result = ShellUtility.command(cmdToRun);

        if (result.getExitCode() != 0) {
            logger.info("Received exit code for " + result.getExitCode() + " in response for  " + "CHECKIFEXISTS");
            return true;
        }

        return false;
    }

    public void addCertificate(String alias, String fileName) {

        try {

            // make sure the new cert file is readable before removing the existing one
            getCertificateParameters(alias, fileName);

            // delete the existing cert if already exists
            deleteCertificate(alias);

            String cmdToRun = MessageFormat.format(ADD_CMD, PROCESS, ADD_PARAM, parseAlias(alias),
                    KEYSTORE_PATH + keyStoreLocation, KEYSTORE_ACCESS + password, fileName);

            ShellUtility.ShellCommandResult result = ShellUtility.command(cmdToRun);

            logger.info("Received exit code for " + result.getExitCode() + " in response for  " + "ADD ");

            // A nonzero exit throws with keytool's output as the message; the old entry was
            // already deleted by this point, so the alias is left absent.
            if (result.getExitCode() != 0) {
                throw new XSBException(result.getOutput());
            }

            return;

        } catch (Exception e) {
            e.printStackTrace();
            // Every exception from the try, including the one thrown above and a parsing failure,
            // is rethrown as a new XSBException built from its message alone.
            throw new XSBException(e.getMessage());
        }

    }

    private String parseAlias(String alias) {

        // Replaces each space with a hyphen, e.g. "my cert" becomes "my-cert"; null and empty
        // aliases come back unchanged.
        if (alias != null && alias.length() > 0) {
            return alias.replaceAll(" ", "-");
        }
        return alias;

    }

    /**
     * Runs keytool -printcert -v on the file and returns a map holding at most an owner entry;
     * hostName is used only to tag the failure exception.
     */
    public static Map<String, String> getCertificateParameters(String hostName, String file) {
        Map<String, String> params = new HashMap<String, String>();
        String cmdToRun = MessageFormat.format(GET_CMD, PROCESS, GET_PARAM, file);

        ShellUtility.ShellCommandResult result = ShellUtility.command(cmdToRun);

        // throw exception saying cert is invalid

        if (result.getExitCode() != 0) {
           
            // A nonzero exit means keytool could not read the file; its output becomes the message
            // and hostName the exception's params.
            XSBCertificateParsingFailed exc = new XSBCertificateParsingFailed(result.getOutput());
            
            exc.setParams(new String[]{hostName});
            
            throw exc;
        }

        // parse the resultant output and store it in map

        String[] parsedLines = result.getOutput().split("\\r?\\n");
        for (String line : parsedLines) {
            // Only the first line containing Owner: is used, and the value keeps its leading
            // space, e.g. "Owner: CN=host" stores " CN=host"; with no such line the map comes back
            // empty.
            if (line.contains("Owner:")) {
                params.put("owner", (line.split("Owner:")[1]));
                return params;
            }
        }

        return params;
    }
    
    private  void writeInputStreamtoFile(InputStream in, String file) {

        File targetFile = null;
        OutputStream outStream = null;

        try {

            targetFile = new File(file);
            outStream = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];

            int len;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            outStream.close();
            return;

        } catch (Exception e) {
            e.printStackTrace();
            throw new XSBException(e.getMessage());

        }

    }

    public Certificate getCertificate(String alias) {

        throw new XSBException("Not supported");

    }

   

}
