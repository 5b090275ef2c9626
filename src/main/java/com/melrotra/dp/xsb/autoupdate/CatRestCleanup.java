/*
 * Finds NFS mounts of vsnap catalog-backup clone volumes under /tmp/spp_, force-unmounts each one
 * with sudo, and then deletes the matching volume through the vsnap storage REST API. executeStep
 * drives cleanupAll, which parses the output of the mount command into Mount objects and handles
 * them one at a time. A volume is deleted only after its unmount succeeds, and only if the storage
 * and volume fetched over REST pass a name, type, storage-id and pool check. init must run first,
 * because it builds the REST client and the root URL from schema, server, port and endpoint, and
 * every GET and DELETE uses them.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.restclient.service.RestAdminClient;
import com.melrotra.dp.xsb.restclient.service.RestClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CatRestCleanup extends AbstractAutoUpdateStep {
    private static final Logger logger = LoggerFactory.getLogger(CatRestCleanup.class);

    private static final String TYPE = "type";
    private static final String VSNAP = "vsnap";
    private static final String NAME = "name";
    private static final String STORAGE_TYPE = "storageType";
    private static final String STORAGE_POOL_ID = "storagePoolId";
    private static final String STORAGES = "storages";
    private static final String HOST_ADDRESS = "hostAddress";
    private static final String STORAGE_VOLUME_ID = "storageVolumeId";
    private static final String STORAGE_ID = "storageId";
    private static final String ID = "id";

    // messages
    private static final String FORCE_OPTION = "?force=true";
    private static final String START_COMMAND_MSG_FORMAT = "Shell Script: %s";
    private static final String END_COMMAND_MSG_FORMAT = "Shell Script: %s exitcode = %s";
    private static final String CLEANUP_MSG_FORMAT = "Cleaning up mounted (%s) vsnap volume (serverid = %s volumeid = %s)";
    private static final String ENTRY_MSG_FORMAT = "Found (%s) catalog_backup restore volumes to cleanup.";
    private static final String UMOUNT_FAIL_MSG_FORMAT = "umount command failed. skipping vsnap cleanup of catalog_backup clone volume (server=%s, shareid=%s)";
    private static final String NOT_VALID_FOR_CLEANUP_MSG_FORMAT = "Not Valid for cleanup: %s (serverid=%s, volumeid=%s)";
    private static final String LIST_OF_STORAGES_MSG = "Retrieving list of storages.";
    private static final String GETTING_A_LIST_OF_MOUNTED_MSG = "Getting a list of mounted catalog backup volumes";
    private static final String DELETE_FAILED_MSG_FORMAT = "DELETE: %s/%s, failed %s";
    private static final String DELETE_MSG_FORMAT = "DELETE: %s/%s";
    private static final String GET_FAILED_MSG_FORMAT = "GET: %s/%s, failed %s";
    private static final String GET_MSG_FORMAT = "GET: %s/%s";
    private static final String STDERR_MSG = "Stderr: ";
    private static final String STDOUT_MSG = "Stdout: ";
    private static final String DELETE_ON_VSNAP_MSG_FORMAT = "DELETE on Vsnap: %s";
    private static final String UMOUNT_TIMEOUT_MSG_FORMAT = "umount command timeout: %s";
    private static final String UNKNOWN_HOST_MSG_FORMAT = "UnknownHostException for %s";
    private static final String VOLUME_INFORMATION_MSG_FORMAT = "Retrieving volume information: %s";
    private static final String INVALID_MSG_FORMAT = "Not valid for vsnap catalog_backup volume cleanup (server=%s, share=%s)";

    // Vsnap strings and patterns
    private static final String VSNAP_REGEX = "^(\\S+):\\/vsnap\\/vpool(\\d+)\\/fs(\\d+) on (\\S+) type nfs(.*)$";
    /**
     * Matches a mount line such as vsnap1:/vsnap/vpool3/fs42 on /tmp/spp_x_catalog_backup_clone
     * type nfs (rw). That gives group 1 server vsnap1, group 2 pool 3, group 3 share 42 and group
     * 4 the mount point, which are exactly the groups Mount reads.
     */
    private static final Pattern PATTERN_VSNAP = Pattern.compile(VSNAP_REGEX);
    /**
     * Used with matches(), so the whole volume name must fit, e.g. spp_a1_catalog_backup_SPP_b. A
     * name with extra text before spp_ is rejected.
     */
    private static final String VOLUME_CATREST_NAME = "spp_(\\S+)_catalog_backup_SPP_(.*)$";
    private static final Pattern PATTERN_VOLUME_CATREST_NAME = Pattern.compile(VOLUME_CATREST_NAME);

    /**
     * The storage id fills both the first and second slots, so storage 7 and volume 42 give
     * /7/server/7/volume/42, relative to the endpoint path.
     */
    private static final String VOLUME_ENDPOINT_FORMAT = "/%s/server/%s/volume/%s";

    // Mount commands
    protected static final String MOUNT = "mount";
    protected static final String UMOUNT = "umount";
    protected static final String SUDO = "sudo";
    protected static final String LIST_MOUNTS_COMMAND = MOUNT;
    /**
     * -f forces the unmount and -v makes umount report what it does; %s receives the mount point
     * from the mount line.
     */
    protected static final String UMOUNT_COMMAND = SUDO + " " + UMOUNT + " -v -f %s";


    @Autowired
    private RestClientFactory restClientFactory;

    // Vsnap rest endpoints
    private String schema = "http";
    /**
     * These defaults point at localhost:8082/api/storage. Only init reads them, so changing them
     * through the setters has effect only if init runs afterwards.
     */
    private String server = "localhost";
    private String port = "8082";
    private String endpoint = "/api/storage";
    private RestAdminClient restClient;
    private String rootUrl;

    @Override
    public void executeStep() {
        cleanupAll();
    }

    @PostConstruct
    public void init() {
        // This assignment replaces any client set earlier through setRestClient.
        restClient = restClientFactory.createRestAdminClient(schema, server, port, endpoint);
        rootUrl = String.format("%s://%s:%s%s", schema, server, port, endpoint);
    }

    protected void cleanupAll() {
        List<Mount> mounts = getMounts();
        logger.info(String.format(ENTRY_MSG_FORMAT, mounts.size()));

        for (Mount m : mounts) {
            cleanup(m);
        }
    }

    /**
     * The unmount comes before any REST call, so a still-mounted volume is never deleted. A failed
     * unmount only logs a warning and leaves the volume in place.
     */
    protected void cleanup(Mount mount) {
        logger.info(String.format(CLEANUP_MSG_FORMAT, mount.getMountPoint(), mount.getServer(), mount.getShare()));

        if (umount(mount))
            cleanupVsnap(mount);
        else
            logger.warn(String.format(UMOUNT_FAIL_MSG_FORMAT, mount.getServer(), mount.getShare()));
    }

    protected void cleanupVsnap(Mount mount) {
        // If no vsnap storage matches, getStorage returns null and getVolume then returns null
        // too. isValidCatRestVolume turns the resulting exception into false, so the volume is
        // only logged.
        JSONObject storage = getStorage(mount);
        JSONObject volume = getVolume(mount, storage);

        if (isValidCatRestVolume(mount, volume, storage)) {
            delVsnapVolume(volume);
        } else {
            logger.warn(String.format(INVALID_MSG_FORMAT, mount.getServer(), mount.getShare()));
        }
    }

    protected boolean umount(Mount mount) {
        return umount(mount.getMountPoint());
    }

    protected boolean umount(String mountPoint) {
        String command = String.format(UMOUNT_COMMAND, mountPoint);
        ShellUtility.ShellCommandResult result = runCommand(command);
        // Exit code 0 is success. Code 143 is singled out only for a timeout warning; any other
        // nonzero code returns false with just the output that runCommand logs.
        if (result.getExitCode() == 0) {
            return true;

        } else if (result.getExitCode() == 143) {
            logger.warn(String.format(UMOUNT_TIMEOUT_MSG_FORMAT, mountPoint));
        }

        return false;
    }

    protected JSONObject getVolume(Mount mount, JSONObject storage) {
        JSONObject retVal = null;
        String volumeEndpoint, response;

        // Without a storage id no request is made and null is returned. The share number from the
        // mount path serves as the volume id.
        if (storage != null && storage.containsKey(ID)) {
            volumeEndpoint = getVolumeEndpoint(storage.getString(ID), mount.getShare().toString());
            logger.info(String.format(VOLUME_INFORMATION_MSG_FORMAT, volumeEndpoint));
            response = getRest(volumeEndpoint);

            if (response != null)
                retVal = JSONObject.fromObject(response);
        }

        return retVal;
    }

    protected List<Mount> getMounts() {
        List<Mount> retVal = new ArrayList<Mount>();
        BufferedReader reader = listMounts();
        String line = null;
        Matcher matcher;

        try {
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                matcher = PATTERN_VSNAP.matcher(line);
                // Only vsnap NFS mounts whose mount point contains both /tmp/spp_ and
                // catalog_backup_clone are collected. All other mounts are ignored.
                if (matcher.matches() && matcher.group(4).contains("/tmp/spp_")
                        && matcher.group(4).contains("catalog_backup_clone"))
                    retVal.add(new Mount(matcher));
            }
        } catch (IOException e) {
            // The reader wraps an in-memory string, so this path is reached only if reading it
            // fails. It is rethrown unchecked and ends cleanupAll before any mount is handled.
            throw new XSBException(e.getMessage(), e);
        }

        return retVal;
    }

    protected JSONObject getStorage(Mount mount) {
        return getStorage(mount.getServer());
    }

    protected JSONObject getStorage(String value) {
        // The storage list is fetched again for every mount, which costs one GET per lookup.
        JSONArray storages = listStorages();

        // Simple check to match storage with vsnap
        JSONObject retVal = getStorage(value, storages);
        // If the server string from the mount line matches directly, DNS is never consulted.
        if (retVal != null)
            return retVal;

        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(value);
        } catch (UnknownHostException e) {
            logger.warn(String.format(UNKNOWN_HOST_MSG_FORMAT, value));
            return null;
        }

        // After resolution, the IP, the host name and the canonical host name are tried in that
        // order against hostAddress. The first vsnap match wins, and null is returned if none
        // matches.
        retVal = getStorage(addr.getHostAddress(), storages);
        if (retVal != null)
            return retVal;

        retVal = getStorage(addr.getHostName(), storages);
        if (retVal != null)
            return retVal;

        retVal = getStorage(addr.getCanonicalHostName(), storages);

        return retVal;
    }

    protected void delVsnapVolume(JSONObject volume) {
        // Both ids come from the volume JSON, not from the mount, and ?force=true is appended
        // after the path.
        String volumeEndpoint = getVolumeEndpoint(volume.getString(STORAGE_ID), volume.getString(STORAGE_VOLUME_ID))
                + FORCE_OPTION;
        logger.info(String.format(DELETE_ON_VSNAP_MSG_FORMAT, volumeEndpoint));
        delRest(volumeEndpoint);
    }

    protected ShellUtility.ShellCommandResult runCommand(String command) {
        logger.info(String.format(START_COMMAND_MSG_FORMAT, command));
        // ShellUtility.command is given 120 along with the command. The exit code is logged for
        // every run; stdout and stderr are logged only when it is nonzero.
        ShellUtility.ShellCommandResult result = ShellUtility.command(command, 120);
        logger.info(String.format(END_COMMAND_MSG_FORMAT, command, result.getExitCode()));

        if (result.getExitCode() != 0) {
            logger.warn(STDOUT_MSG);
            logger.warn(result.getOutput());
            logger.warn(STDERR_MSG);
            logger.warn(result.getError());
        }

        return result;
    }

    protected String getRest(String path) {
        String response = "";
        logger.info(String.format(GET_MSG_FORMAT, rootUrl, path));
        try {
            // Any exception from the client is logged and turned into null, which the callers
            // treat as no data.
            response = restClient.getRemote(path, String.class);
            return response;
        } catch (Exception e) {
            logger.error(String.format(GET_FAILED_MSG_FORMAT, rootUrl, path, e.getMessage()));
            return null;
        }
    }

    protected void delRest(String path) {
        logger.info(String.format(DELETE_MSG_FORMAT, rootUrl, path));
        try {
            // A failed DELETE is logged and swallowed, so cleanupAll moves on to the next mount.
            restClient.deleteRemote(path);
        } catch (Exception e) {
            logger.error(String.format(DELETE_FAILED_MSG_FORMAT, rootUrl, path, e.getMessage()));
        }
    }

    private BufferedReader listMounts() {
        logger.info(GETTING_A_LIST_OF_MOUNTED_MSG);
        ShellUtility.ShellCommandResult result = runCommand(LIST_MOUNTS_COMMAND);
        // If the mount command itself fails, an empty reader is returned and getMounts yields an
        // empty list.
        if (result.getExitCode() == 0) {
            return createBufferedReader(result.getOutput());

        } else {
            return createBufferedReader("");
        }
    }

    private static BufferedReader createBufferedReader(String input) {
        Reader reader = new StringReader(input);
        return new BufferedReader(reader);
    }

    private static JSONObject getStorage(String value, JSONArray storages) {
        for (int i = 0; i < storages.size(); i++) {
            JSONObject jsonObj = storages.getJSONObject(i);
            // Both hostAddress and type must be present. Both comparisons ignore case, and the
            // type must be vsnap.
            if (jsonObj.containsKey(HOST_ADDRESS) && jsonObj.getString(HOST_ADDRESS).equalsIgnoreCase(value)
                    && jsonObj.containsKey(TYPE) && jsonObj.getString(TYPE).equalsIgnoreCase(VSNAP)) {
                return jsonObj;
            }
        }

        return null;
    }

    private JSONArray listStorages() {
        logger.info(LIST_OF_STORAGES_MSG);
        String response = getRest("/");
        if (response != null) {
            // A missing or non-array storages value, like a failed GET, yields an empty array,
            // which makes every lookup in getStorage return null.
            JSONObject json = JSONObject.fromObject(response);
            if (json.containsKey(STORAGES) && json.get(STORAGES) instanceof JSONArray)
                return json.getJSONArray(STORAGES);
        }
        return new JSONArray();
    }

    private boolean isValidCatRestVolume(Mount mount, JSONObject volume, JSONObject storage) {
        Matcher matcher;
        try {
            matcher = PATTERN_VOLUME_CATREST_NAME.matcher(volume.getString(NAME));
            // All four checks must hold: storage type vsnap, the name pattern, the volume's
            // storageId equal to the storage's id, and its storagePoolId equal to the mount's pool
            // number as text, such as 3.
            if (volume.getString(STORAGE_TYPE).equalsIgnoreCase(VSNAP) && matcher.matches()
                    && volume.getString(STORAGE_ID).equalsIgnoreCase(storage.getString(ID))
                    && volume.getString(STORAGE_POOL_ID).equalsIgnoreCase(mount.getPool().toString())) {
                return true;
            }
        } catch (Exception e) {
            // A missing key, or a null volume or storage, throws inside the try. The catch logs it
            // and rejects the volume instead of stopping the loop over mounts.
            logger.warn(String.format("Exception: %s could not be cleaned up (serverid=%s, volumeid=%s) %s",
                    mount.getMountPoint(), mount.getServer(), mount.getShare(), e.getMessage()));
            return false;
        }

        logger.warn(String.format(NOT_VALID_FOR_CLEANUP_MSG_FORMAT, mount.getMountPoint(), mount.getServer(),
                mount.getShare()));
        return false;
    }

    private static String getVolumeEndpoint(String storageId, String volumeId) {
        return String.format(VOLUME_ENDPOINT_FORMAT, storageId, storageId, volumeId);
    }

    /**
     * Holds one parsed mount line: server, vsnap pool number, share number and local mount point.
     */
    public class Mount {
        private String server;
        private Long pool;
        private Long share;
        private String mountPoint;

        public Mount(Matcher matcher) {
            this.server = matcher.group(1);
            // The regex allows only digits in these groups, so parsing fails only when a number
            // exceeds the long range.
            this.pool = new Long(matcher.group(2));
            this.share = new Long(matcher.group(3));
            this.mountPoint = matcher.group(4);
        }

        /**
         * Builds a mount without a matcher, from the same four values that the matcher constructor
         * extracts.
         */
        public Mount(String server, Long pool, Long share, String mountPoint) {
            this.server = server;
            this.pool = pool;
            this.share = share;
            this.mountPoint = mountPoint;
        }

        public String getServer() {
            return server;
        }

        public Long getPool() {
            return pool;
        }

        public Long getShare() {
            return share;
        }

        public String getMountPoint() {
            return mountPoint;
        }
    }

    public RestClientFactory getRestClientFactory() {
        return restClientFactory;
    }

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public RestAdminClient getRestClient() {
        return restClient;
    }

    /**
     * init overwrites this field, so a client set here before init is replaced.
     */
    public void setRestClient(RestAdminClient restClient) {
        this.restClient = restClient;
    }
}
