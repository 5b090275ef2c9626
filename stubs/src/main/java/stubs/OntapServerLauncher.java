/*
 * Serves a storage system's XML management API over HTTP from an in-memory model that the calls
 * both read and change. start builds one instance, whose constructor seeds a node, aggregates,
 * vservers, volumes, files, snapshots, a share, an export rule, interfaces and policies. It
 * registers handle, which checks basic authentication, turns the posted XML into NaElement and
 * runs invoke under the instance's lock, so calls never interleave. invoke lets sevenMode answer
 * first when that mode is on, answers list calls from the store by kind through select, and
 * dispatches the rest by API name: snapmirror- calls go to snapmirror, and 7-Mode snapvault- calls
 * go to snapvault and vaultSchedule. Objects live in store by kind and files in a sorted map keyed
 * by vserver and path, with snapshots held as copies under .snapshot; ApiFailure turns a rejected
 * call into a failed result.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import netapp.manage.NaElement;

/**
 * Stands in for a NetApp ONTAP storage cluster, which cannot be had here: an HTTP endpoint that
 * answers the ONTAPI calls (XML posted to the ONTAPI servlet with basic authentication) from a small
 * clustered system it holds in memory and changes: one node, aggregates, vservers, volumes,
 * snapshots, CIFS shares, NFS export rules, data interfaces, snapmirror (and vault) relations and
 * policies, vserver peers, jobs, and the files of each volume (which a snapshot copies; snapdiff sessions
 * list the changes between two snapshots of a volume, or all files of one). A wrong user or password is refused (HTTP 401); an unknown API or object fails as
 * ONTAP answers it (status="failed" with errno and reason). Address and account are settings:
 * ontap.host, ontap.port, ontap.user, ontap.password (system properties for main). With ontap.mode=7 it
 * is a 7-Mode system instead (system-get-version says it is not clustered): its volumes are listed by the
 * 7-Mode volume-list-info calls, and it answers the SnapVault API (relations, their configurations and
 * transfers, which copy the primary path's files under the secondary qtree, and snapshot schedules).
 */
public class OntapServerLauncher {

    static final String SERVLET = "/servlets/netapp.servlets.admin.XMLrequest_filer";
    static final String XMLNS = "http://www.netapp.com/filer/admin";

    static final int EAPINOTFOUND = 13005;
    static final int EOBJECTNOTFOUND = 15661;
    static final int EINVALIDINPUT = 13115;
    static final int EVOLUMENOTFOUND = 13040;
    static final int ESNAPSHOTNOTFOUND = 13021;
    static final int EDUPLICATE = 13130;

    /** One failed ONTAPI call. */
    static class ApiFailure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int errno;

        ApiFailure(int errno, String reason) {
            super(reason);
            this.errno = errno;
        }
    }

    private final String user;
    private final String password;
    private final String clusterName;
    private final String clusterUuid = UUID.randomUUID().toString();
    private final String nodeName;
    /** The cluster's objects by kind: node, vserver, aggr, volume, snapshot, ... */
    private final Map<String, List<NaElement>> store = new LinkedHashMap<>();
    /** The files of the volumes and their snapshots, by "vserver:/vol/volume/path": a directory holds null. */
    private final Map<String, String> files = new TreeMap<>();
    /** The snapdiff sessions by id: the changes not yet listed, how many a call lists at most, and its snapshots. */
    private final Map<String, Snapdiff> snapdiffs = new LinkedHashMap<>();
    private record Snapdiff(int max, ArrayDeque<NaElement> changes, String vserver, String volume, List<String> snapshots) {
    }
    private final AtomicInteger jobIds = new AtomicInteger(100);
    private final AtomicInteger relationIds = new AtomicInteger();

    /** A 7-Mode system (ontap.mode=7) instead of a cluster: it answers the SnapVault API. */
    private final boolean sevenMode;

    public OntapServerLauncher(String user, String password, String clusterName) {
        this(user, password, clusterName, false);
    }

    public OntapServerLauncher(String user, String password, String clusterName, boolean sevenMode) {
        this.sevenMode = sevenMode;
        this.user = user;
        this.password = password;
        this.clusterName = clusterName;
        this.nodeName = clusterName + "-01";
        seed();
        if (sevenMode) {
            addVserver("vfiler0", "aggr0");
        }
    }

    public static Properties settings() {
        Properties p = new Properties();
        p.setProperty("ontap.host", System.getProperty("ontap.host", "127.0.0.1"));
        p.setProperty("ontap.port", System.getProperty("ontap.port", "8443"));
        p.setProperty("ontap.user", System.getProperty("ontap.user", "admin"));
        p.setProperty("ontap.password", System.getProperty("ontap.password", "netapp1!"));
        p.setProperty("ontap.cluster", System.getProperty("ontap.cluster", "cluster1"));
        p.setProperty("ontap.mode", System.getProperty("ontap.mode", "cluster"));
        return p;
    }

    /** Starts the stand-in on ontap.host:ontap.port. */
    public static HttpServer start(Properties settings) throws IOException {
        OntapServerLauncher cluster = new OntapServerLauncher(settings.getProperty("ontap.user"),
                settings.getProperty("ontap.password"), settings.getProperty("ontap.cluster", "cluster1"),
                "7".equals(settings.getProperty("ontap.mode")));
        HttpServer server = HttpServer.create(new InetSocketAddress(settings.getProperty("ontap.host"),
                Integer.parseInt(settings.getProperty("ontap.port"))), 0);
        server.createContext(SERVLET, cluster::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = settings();
        start(settings);
        System.out.println("ONTAP stand-in listening on " + settings.getProperty("ontap.host") + ":"
                + settings.getProperty("ontap.port") + " (user " + settings.getProperty("ontap.user") + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ontapi\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Element netapp = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            String vserver = netapp.getAttribute("vfiler");
            NaElement request = null;
            NodeList nodes = netapp.getChildNodes();
            // Only the first element inside netapp is run as the call; when there is none, request
            // stays null and invoke then fails with HTTP 500.
            for (int i = 0; i < nodes.getLength() && request == null; i++) {
                if (nodes.item(i) instanceof Element) {
                    request = toNa((Element) nodes.item(i));
                }
            }
            NaElement results = new NaElement("results");
            try {
                synchronized (this) {
                    invoke(request, vserver.isEmpty() ? null : vserver, results);
                }
                results.setAttr("status", "passed");
            } catch (ApiFailure f) {
                results = new NaElement("results");
                results.setAttr("status", "failed");
                results.setAttr("errno", String.valueOf(f.errno));
                results.setAttr("reason", f.getMessage());
            }
            String xml = "<?xml version='1.0' encoding='UTF-8'?><netapp version='" + netapp.getAttribute("version")
                    + "' xmlns='" + XMLNS + "'>" + results.toEncodedString() + "</netapp>";
            byte[] out = xml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            // Any exception other than ApiFailure gives HTTP 500 with no body, not a failed result
            // in XML. This includes a request that lacks an element read without need.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        return pair.equals(user + ":" + password);
    }

    private static NaElement toNa(Element e) {
        NaElement na = new NaElement(e.getLocalName() != null ? e.getLocalName() : e.getTagName());
        StringBuilder text = new StringBuilder();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                na.addChildElem(toNa((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (!na.hasChildren()) {
            na.setContent(text.toString());
        }
        return na;
    }

    // ---------------------------------------------------------------- the cluster

    private List<NaElement> all(String kind) {
        return store.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private static NaElement el(String name, Object... childrenAndValues) {
        NaElement e = new NaElement(name);
        for (int i = 0; i < childrenAndValues.length; i++) {
            Object o = childrenAndValues[i];
            if (o instanceof NaElement) {
                e.addChildElem((NaElement) o);
            } else {
                Object v = childrenAndValues[++i];
                if (v != null) {
                    e.addNewChild((String) o, String.valueOf(v));
                }
            }
        }
        return e;
    }

    /** The text at a path of child names, or null. */
    static String at(NaElement e, String... path) {
        NaElement cur = e;
        for (String p : path) {
            if (cur == null) {
                return null;
            }
            cur = cur.getChildByName(p);
        }
        return cur == null ? null : cur.getContent();
    }

    /** Sets the text at a path of child names, making the elements on the way. */
    static void set(NaElement e, String value, String... path) {
        NaElement cur = e;
        for (int i = 0; i < path.length; i++) {
            NaElement next = cur.getChildByName(path[i]);
            if (next == null) {
                next = new NaElement(path[i]);
                cur.addChildElem(next);
            }
            cur = next;
        }
        cur.setContent(value);
    }

    private static String arg(NaElement req, String name) {
        String v = req.getChildContent(name);
        return v == null || v.isEmpty() ? null : v;
    }

    private static String need(NaElement req, String name) {
        String v = arg(req, name);
        if (v == null) {
            throw new ApiFailure(EINVALIDINPUT, "Missing input: " + name);
        }
        return v;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void seed() {
        all("node").add(el("node-details-info", "node", nodeName, "node-uuid", UUID.randomUUID(), "node-model", "FAS8040",
                "node-serial-number", "4711000001", "node-system-id", "536870912", "node-vendor", "NetApp",
                "is-node-healthy", "true", "node-uptime", "86400"));
        all("system").add(el("system-info", "system-name", nodeName, "system-id", "536870912", "system-model", "FAS8040",
                "system-machine-type", "FAS8040", "system-serial-number", "4711000001", "vendor-id", "NetApp",
                "number-of-processors", "8", "memory-size", "32768", "supports-raid-array", "true",
                "cpu-firmware-release", "10.2", "maximum-flexible-volume-count", "1000"));
        addAggr("aggr0", 900L << 30, true);
        addAggr("aggr1", 4000L << 30, false);
        addAggr("aggr2", 4000L << 30, false);
        addVserver("vs1", "aggr1", "nfs", "cifs");
        addVserver("vs2", "aggr2", "nfs");
        addVolume("vol1", "vs1", "aggr1", 100L << 30, "/vol1");
        addVolume("vol2", "vs1", "aggr1", 50L << 30, "/vol2");
        addVolume("vol3", "vs2", "aggr2", 80L << 30, "/vol3");
        files.put("vs1:/vol/vol1/docs", null);
        files.put("vs1:/vol/vol1/docs/readme.txt", "Lab volume one.\n");
        files.put("vs1:/vol/vol1/notes.txt", "first notes\n");
        addSnapshot("vol1", "vs1", "daily.2024-01-01_0010", null);
        files.put("vs1:/vol/vol1/notes.txt", "second notes\n");
        addSnapshot("vol1", "vs1", "hourly.2024-01-01_1205", null);
        addSnapshot("vol2", "vs1", "cecx_job7_20240101_120000", null);
        addVolume("cecx_sm_20240101_120000_vol2copy", "vs2", "aggr2", 50L << 30, null);
        all("cifs-share").add(el("cifs-share", "share-name", "share1", "path", "/vol1", "vserver", "vs1", "volume", "vol1",
                "comment", "first share", el("share-properties", "cifs-share-properties", "browsable")));
        all("export").add(exportRule("/vol/vol1", "vs1", "10.0.0.0/8", true));
        addInterface("vs1_data1", "vs1", "192.168.10.11", "nfs", "cifs");
        addInterface("vs2_data1", "vs2", "192.168.10.12", "nfs");
        all("snapmirror-policy").add(el("snapmirror-policy-info", "policy-name", "DPDefault", "vserver-name", clusterName,
                "policy-type", "async_mirror", "owner", "cluster_admin", "comment", "Default policy", "tries", "8",
                "transfer-priority", "normal", "restart", "always", "ignore-atime", "false", "total-rules", "1",
                el("snapmirror-policy-rules", el("snapmirror-policy-rule-info", "snapmirror-label", "sm_created",
                        "keep", "1", "preserve", "false", "warn", "0"))));
        all("snapmirror-policy").add(el("snapmirror-policy-info", "policy-name", "XDPDefault", "vserver-name", clusterName,
                "policy-type", "vault", "owner", "cluster_admin", "comment", "Vault policy", "tries", "8",
                "transfer-priority", "normal", "restart", "always", "ignore-atime", "false", "total-rules", "2",
                el("snapmirror-policy-rules",
                        el("snapmirror-policy-rule-info", "snapmirror-label", "daily", "keep", "7", "preserve", "false", "warn", "0"),
                        el("snapmirror-policy-rule-info", "snapmirror-label", "weekly", "keep", "52", "preserve", "false", "warn", "0"))));
    }

    private void addAggr(String name, long size, boolean root) {
        all("aggr").add(el("aggr-attributes", "aggregate-name", name, "aggregate-uuid", UUID.randomUUID(),
                el("aggr-raid-attributes", "state", "online", "raid-status", "raid_dp, normal", "raid-type", "raid_dp",
                        "disk-count", "12", "checksum-style", "block", "mirror-status", "unmirrored",
                        "has-local-root", String.valueOf(root), "is-root-aggregate", String.valueOf(root),
                        "aggregate-type", "aggr", "plex-count", "1"),
                el("aggr-space-attributes", "size-total", size, "size-used", size / 10, "size-available", size - size / 10,
                        "percent-used-capacity", "10"),
                el("aggr-volume-count-attributes", "flexvol-count", "0"),
                el("aggr-ownership-attributes", "owner-name", nodeName, "home-name", nodeName),
                el("aggr-fs-attributes", "block-type", "64_bit", "fsid", String.valueOf(size % 100000)),
                el("aggr-inode-attributes", "files-total", "31142", "files-used", "96")));
    }

    private NaElement addVserver(String name, String aggr, String... protocols) {
        NaElement allowed = new NaElement("allowed-protocols");
        for (String p : protocols) {
            allowed.addNewChild("protocol", p);
        }
        NaElement aggrs = new NaElement("vserver-aggr-info-list");
        aggrs.addChildElem(el("vserver-aggr-info", "aggr-name", aggr));
        NaElement vs = el("vserver-info", "vserver-name", name, "uuid", UUID.randomUUID(), "vserver-type", "data",
                "vserver-subtype", "default", "state", "running", "operational-state", "running",
                "root-volume", name + "_root", "root-volume-aggregate", aggr, "root-volume-security-style", "unix",
                "language", "c.utf_8", "snapshot-policy", "default", "comment", "", "ipspace", "Default", allowed, aggrs);
        all("vserver").add(vs);
        addVolume(name + "_root", name, aggr, 1L << 30, "/");
        return vs;
    }

    private NaElement vserver(String name) {
        for (NaElement v : all("vserver")) {
            if (name.equals(at(v, "vserver-name")) || name.equals(at(v, "uuid"))) {
                return v;
            }
        }
        throw new ApiFailure(15698, "Vserver \"" + name + "\" not found");
    }

    private NaElement aggr(String name) {
        for (NaElement a : all("aggr")) {
            if (name.equals(at(a, "aggregate-name")) || name.equals(at(a, "aggregate-uuid"))) {
                return a;
            }
        }
        throw new ApiFailure(EOBJECTNOTFOUND, "Aggregate \"" + name + "\" not found");
    }

    private NaElement addVolume(String name, String vserver, String aggr, long size, String junction) {
        NaElement a = aggr(aggr);
        String uuid = UUID.randomUUID().toString();
        NaElement vol = el("volume-attributes",
                el("volume-id-attributes", "name", name, "uuid", uuid, "instance-uuid", uuid, "owning-vserver-name", vserver,
                        "owning-vserver-uuid", at(vserver(vserver), "uuid"), "containing-aggregate-name", at(a, "aggregate-name"),
                        "containing-aggregate-uuid", at(a, "aggregate-uuid"), "type", "rw", "style", "flex",
                        "style-extended", "flexvol", "junction-path", junction, "creation-time", now(),
                        "fsid", String.valueOf(Math.abs(uuid.hashCode())), "node", nodeName),
                el("volume-state-attributes", "state", "online", "is-cluster-volume", "true", "is-vserver-root", String.valueOf("/".equals(junction))),
                el("volume-space-attributes", "size", size, "size-total", size * 95 / 100, "size-used", size / 20,
                        "size-available", size * 95 / 100 - size / 20, "percentage-size-used", "5",
                        "percentage-snapshot-reserve", "5", "snapshot-reserve-size", size / 20, "space-guarantee", "volume"),
                el("volume-inode-attributes", "files-total", "3112959", "files-used", "101"),
                el("volume-snapshot-attributes", "snapshot-policy", "default", "snapdir-access-enabled", "true"),
                el("volume-language-attributes", "language", "c.utf_8", "language-code", "c.utf_8",
                        "is-convert-ucode-enabled", "true", "is-create-ucode-enabled", "true"),
                el("volume-security-attributes", "style", "unix"),
                el("volume-sis-attributes", "is-sis-volume", "false", "percentage-deduplication-space-saved", "0",
                        "deduplication-space-saved", "0"),
                el("volume-export-attributes", "policy", "default"));
        all("volume").add(vol);
        files.put(vserver + ":/vol/" + name, null);
        NaElement count = a.getChildByName("aggr-volume-count-attributes");
        set(count, String.valueOf(Integer.parseInt(at(count, "flexvol-count")) + 1), "flexvol-count");
        return vol;
    }

    /** The volume of a name (or uuid) in the vserver of the call, or in any vserver without one. */
    private NaElement volume(String name, String vserver) {
        for (NaElement v : all("volume")) {
            NaElement id = v.getChildByName("volume-id-attributes");
            if ((name.equals(at(id, "name")) || name.equals(at(id, "uuid")))
                    && (vserver == null || vserver.equals(at(id, "owning-vserver-name")))) {
                return v;
            }
        }
        throw new ApiFailure(EVOLUMENOTFOUND, "Volume \"" + name + "\" does not exist");
    }

    /** The files of a volume's snapshot, their paths put under the prefix "to"; the snapshot must exist. */
    private Map<String, String> snapshotFiles(String vserver, String volume, String snapshot, String to) {
        if (all("snapshot").stream().noneMatch(n -> volume.equals(at(n, "volume")) && vserver.equals(at(n, "vserver")) && snapshot.equals(at(n, "name")))) {
            throw new ApiFailure(ESNAPSHOTNOTFOUND, "Snapshot \"" + snapshot + "\" does not exist");
        }
        String from = vserver + ":/vol/" + volume + "/.snapshot/" + snapshot + "/";
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            if (f.getKey().startsWith(from)) {
                copy.put(to + f.getKey().substring(from.length()), f.getValue());
            }
        }
        return copy;
    }

    private NaElement addSnapshot(String volume, String vserver, String name, String label) {
        String uuid = UUID.randomUUID().toString();
        NaElement snap = el("snapshot-info", "name", name, "volume", volume, "vserver", vserver, "access-time", now(),
                "busy", "false", "total", "2048", "cumulative-total", "4096", "percentage-of-total-blocks", "0",
                "percentage-of-used-blocks", "0", "cumulative-percentage-of-total-blocks", "0",
                "cumulative-percentage-of-used-blocks", "0", "snapshot-instance-uuid", uuid, "snapshot-version-uuid", uuid,
                "snapmirror-label", label, "dependency", "", "state", "valid");
        all("snapshot").add(snap);
        String root = vserver + ":/vol/" + volume;
        Map<String, String> copy = new LinkedHashMap<>();
        copy.put(root + "/.snapshot", null);
        for (Map.Entry<String, String> f : files.entrySet()) {
            if ((f.getKey().equals(root) || f.getKey().startsWith(root + "/")) && !f.getKey().startsWith(root + "/.snapshot")) {
                copy.put(root + "/.snapshot/" + name + f.getKey().substring(root.length()), f.getValue());
            }
        }
        files.putAll(copy);
        return snap;
    }

    /** The key of a path of the call's vserver, without "//" or a trailing "/". */
    private static String path(String vserver, String path) {
        String p = path.replaceAll("/+", "/");
        return vserver + ":" + (p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p);
    }

    /** The key of an existing file or directory. */
    private String file(String vserver, String path) {
        String key = path(vserver, path);
        if (!files.containsKey(key)) {
            throw new ApiFailure(13113, "No such file or directory: " + path);
        }
        return key;
    }

    private NaElement fileInfo(String key) {
        String content = files.get(key);
        boolean empty = content == null && files.keySet().stream().noneMatch(k -> k.startsWith(key + "/"));
        return el("file-info", "name", key.substring(key.lastIndexOf('/') + 1), "file-type", content == null ? "directory" : "file",
                "file-size", content == null ? 4096 : content.getBytes(StandardCharsets.UTF_8).length,
                "perm", content == null ? "755" : "644", "owner-id", "0", "group-id", "0", "hard-links-count", "1",
                "inode-number", String.valueOf(Math.abs(key.hashCode())), "is-empty", String.valueOf(empty),
                "is-junction", "false", "acl-type", "unix", "creation-timestamp", now(), "modified-timestamp", now(),
                "accessed-timestamp", now(), "changed-timestamp", now());
    }

    private Snapdiff snapdiff(String id) {
        Snapdiff session = snapdiffs.get(id);
        if (session == null) {
            throw new ApiFailure(14508, "Invalid snapdiff session: " + id);
        }
        return session;
    }

    /** A change of a snapdiff session: the file (of that snapshot root) at a path in the volume. */
    private NaElement snapshotChange(String type, String snapshotRoot, String path) {
        NaElement f = fileInfo(snapshotRoot + path);
        return el("snapshot-changes-info", "change-type", type, "filename", path,
                "ftype", "directory".equals(at(f, "file-type")) ? "2" : "1", "crtime", at(f, "creation-timestamp"),
                "mtime", at(f, "modified-timestamp"), "ctime", at(f, "changed-timestamp"), "owner", at(f, "owner-id"),
                "group", at(f, "group-id"), "links", at(f, "hard-links-count"), "inode", at(f, "inode-number"),
                "size", at(f, "file-size"), "fattr", "0", "dos-bits", "0");
    }

    private void addInterface(String name, String vserver, String address, String... protocols) {
        NaElement data = new NaElement("data-protocols");
        for (String p : protocols) {
            data.addNewChild("data-protocol", p);
        }
        all("net-interface").add(el("net-interface-info", "interface-name", name, "vserver", vserver, "address", address,
                "address-family", "ipv4", "netmask", "255.255.255.0", "netmask-length", "24", "role", "data",
                "administrative-status", "up", "operational-status", "up", "home-node", nodeName, "current-node", nodeName,
                "home-port", "e0c", "current-port", "e0c", "is-home", "true", "lif-uuid", UUID.randomUUID(), data));
    }

    private static NaElement exportRule(String path, String vserver, String host, boolean readWrite) {
        NaElement hosts = el("exports-hostname-info", "name", host);
        NaElement rule = el("security-rule-info", el("sec-flavor", el("sec-flavor-info", "flavor", "sys")),
                el(readWrite ? "read-write" : "read-only", hosts), el("root", el("exports-hostname-info", "name", host)));
        return el("exports-rule-info-2", "pathname", path, "vserver", vserver, el("security-rules", rule));
    }

    private NaElement newJob(String name, String vserver) {
        NaElement job = el("job-info", "job-id", jobIds.incrementAndGet(), "job-name", name, "job-vserver", vserver,
                "job-node", nodeName, "job-state", "success", "job-status-code", "0", "job-completion", "Complete",
                "job-start-time", now(), "job-end-time", now(), "job-progress", "100%");
        all("job").add(job);
        return job;
    }

    // ---------------------------------------------------------------- the API

    /** Matches an object against a query element: every leaf of the query must equal (or glob) the object's. */
    static boolean matches(NaElement obj, NaElement query) {
        for (NaElement q : query.getChildren()) {
            NaElement o = obj == null ? null : obj.getChildByName(q.getName());
            if (q.hasChildren()) {
                if (o == null) {
                    return false;
                }
                if (!matches(o, q) && !anyItem(o, q)) {
                    return false;
                }
            } else if (q.getContent() != null && !q.getContent().isEmpty()) {
                if (o == null || !glob(o.getContent(), q.getContent())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A query of one child against a list: one of the list's items of that name matches it. */
    private static boolean anyItem(NaElement list, NaElement query) {
        if (query.getChildren().size() != 1) {
            return false;
        }
        NaElement q = query.getChildren().get(0);
        for (NaElement item : list.getChildren()) {
            if (item.getName().equals(q.getName())
                    && (q.hasChildren() ? matches(item, q) : glob(item.getContent(), q.getContent()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean glob(String value, String pattern) {
        if (value == null) {
            return false;
        }
        // Only *, | and a leading ! are understood; range operators such as > or .. are compared
        // as literal text, while the storage system evaluates them.
        for (String alt : pattern.split("\\|")) {
            String regex = ("\\Q" + alt + "\\E").replace("*", "\\E.*\\Q");
            if (alt.startsWith("!") ? !value.matches(("\\Q" + alt.substring(1) + "\\E").replace("*", "\\E.*\\Q"))
                    : value.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /** The path of the vserver name in each kind's objects, for calls made in a vserver's context. */
    private static final Map<String, String[]> VSERVER_OF = Map.of(
            "vserver", new String[] { "vserver-name" },
            "volume", new String[] { "volume-id-attributes", "owning-vserver-name" },
            "snapshot", new String[] { "vserver" },
            "cifs-share", new String[] { "vserver" },
            "export", new String[] { "vserver" },
            "snapmirror", new String[] { "destination-vserver" },
            "vserver-peer", new String[] { "vserver" },
            "net-interface", new String[] { "vserver" },
            "job", new String[] { "job-vserver" });

    private static final Map<String, String> ITER_KINDS = Map.ofEntries(
            Map.entry("system-get-node-info-iter", "system"), Map.entry("system-node-get-iter", "node"),
            Map.entry("vserver-get-iter", "vserver"), Map.entry("aggr-get-iter", "aggr"),
            Map.entry("volume-get-iter", "volume"), Map.entry("snapshot-get-iter", "snapshot"),
            Map.entry("cifs-share-get-iter", "cifs-share"), Map.entry("snapmirror-get-iter", "snapmirror"),
            Map.entry("snapmirror-get-destination-iter", "snapmirror"),
            Map.entry("snapmirror-policy-get-iter", "snapmirror-policy"), Map.entry("vserver-peer-get-iter", "vserver-peer"),
            Map.entry("job-get-iter", "job"), Map.entry("net-interface-get-iter", "net-interface"), Map.entry("cluster-peer-get-iter", "cluster-peer"));

    private List<NaElement> select(String kind, NaElement query, String vserver) {
        List<NaElement> out = new ArrayList<>();
        String[] vsPath = VSERVER_OF.get(kind);
        for (NaElement o : all(kind)) {
            if (vserver != null && vsPath != null && !vserver.equals(at(o, vsPath))) {
                continue;
            }
            // Only the first child of query is matched, so a query holds one object template.
            if (query == null || query.getChildren().isEmpty() || matches(o, query.getChildren().get(0))) {
                out.add(o);
            }
        }
        return out;
    }

    private void invoke(NaElement req, String vserver, NaElement results) {
        String api = req.getName();
        if (sevenMode && sevenMode(api, req, results)) {
            return;
        }
        String kind = ITER_KINDS.get(api);
        if (kind != null) {
            // Every matching record comes back in one answer, with no next-tag paging and no
            // max-records limit, unlike the storage system, which pages long lists.
            List<NaElement> found = select(kind, req.getChildByName("query"), vserver);
            NaElement list = new NaElement("attributes-list");
            found.forEach(list::addChildElem);
            results.addChildElem(list);
            results.addNewChild("num-records", String.valueOf(found.size()));
            return;
        }
        switch (api) {
        // The versions reported here are fixed and do not follow any setting.
        case "system-get-ontapi-version":
            results.addNewChild("major-version", "1");
            results.addNewChild("minor-version", "31");
            return;
        case "system-get-version":
            results.addNewChild("version", "NetApp Release 8.3.1: Mon Aug 31 2015");
            results.addNewChild("is-clustered", "true");
            results.addChildElem(el("version-tuple", el("system-version-tuple", "generation", "8", "major", "3", "minor", "1")));
            return;
        case "system-get-info":
            results.addChildElem(all("system").get(0));
            return;
        case "cluster-identity-get":
            results.addChildElem(el("attributes", el("cluster-identity-info", "cluster-name", clusterName, "cluster-uuid",
                    clusterUuid, "cluster-serial-number", "1-80-000011", "cluster-location", "lab", "cluster-contact", "ops",
                    "rdb-uuid", clusterUuid)));
            return;
        case "system-node-get":
            results.addChildElem(el("attributes", all("node").get(0)));
            return;
        case "clock-get-timezone":
            results.addNewChild("timezone", "UTC");
            results.addNewChild("timezone-UTC", "+0000");
            return;
        case "clock-get-clock":
            // Both times are the same epoch seconds, in line with the fixed UTC zone above.
            results.addNewChild("local-time", String.valueOf(now()));
            results.addNewChild("utc-time", String.valueOf(now()));
            return;
        case "snapshot-create": {
            String volume = need(req, "volume");
            String name = need(req, "snapshot");
            String vs = at(volume(volume, vserver), "volume-id-attributes", "owning-vserver-name");
            for (NaElement s : all("snapshot")) {
                if (volume.equals(at(s, "volume")) && vs.equals(at(s, "vserver")) && name.equals(at(s, "name"))) {
                    throw new ApiFailure(EDUPLICATE, "Snapshot \"" + name + "\" already exists");
                }
            }
            addSnapshot(volume, vs, name, arg(req, "snapmirror-label"));
            return;
        }
        case "snapshot-delete": {
            String volume = need(req, "volume");
            String name = need(req, "snapshot");
            String vs = at(volume(volume, vserver), "volume-id-attributes", "owning-vserver-name");
            if (!all("snapshot").removeIf(s -> volume.equals(at(s, "volume")) && vs.equals(at(s, "vserver"))
                    && name.equals(at(s, "name")))) {
                throw new ApiFailure(ESNAPSHOTNOTFOUND, "Snapshot \"" + name + "\" does not exist");
            }
            return;
        }
        case "snapshot-list-info": {
            String volume = need(req, "volume");
            String vs = at(volume(volume, vserver), "volume-id-attributes", "owning-vserver-name");
            NaElement snapshots = new NaElement("snapshots");
            for (NaElement snap : all("snapshot")) {
                if (volume.equals(at(snap, "volume")) && vs.equals(at(snap, "vserver"))) {
                    snapshots.addChildElem(snap);
                }
            }
            results.addChildElem(snapshots);
            return;
        }
        case "snapshot-reclaimable-info": {
            // the space (kB) that deleting these snapshots frees: the sum of their own blocks
            String volume = need(req, "volume");
            String vs = at(volume(volume, vserver), "volume-id-attributes", "owning-vserver-name");
            String names = req.getChildByName("snapshots").toString();
            long size = 0;
            for (NaElement snap : all("snapshot")) {
                if (volume.equals(at(snap, "volume")) && vs.equals(at(snap, "vserver"))
                        && names.contains("<snapshot-name>" + at(snap, "name") + "<")) {
                    // Each snapshot's total is fixed at 2048 by addSnapshot, so naming two
                    // existing snapshots gives 4096, whatever their files hold.
                    size += Long.parseLong(at(snap, "total"));
                }
            }
            results.addNewChild("reclaimable-size", String.valueOf(size));
            return;
        }
        case "snapshot-restore-volume": {
            // The volume's files become those of the snapshot again; its snapshots stay.
            NaElement vol = volume(need(req, "volume"), vserver);
            String vs = at(vol, "volume-id-attributes", "owning-vserver-name");
            String name = at(vol, "volume-id-attributes", "name");
            String live = vs + ":/vol/" + name + "/";
            Map<String, String> copy = snapshotFiles(vs, name, need(req, "snapshot"), live);
            files.keySet().removeIf(k -> k.startsWith(live) && !k.startsWith(live + ".snapshot/"));
            files.putAll(copy);
            return;
        }
        case "volume-create": {
            String vs = vserver != null ? vserver : need(req, "vserver");
            String name = need(req, "volume");
            for (NaElement v : all("volume")) {
                if (name.equals(at(v, "volume-id-attributes", "name")) && vs.equals(at(v, "volume-id-attributes", "owning-vserver-name"))) {
                    throw new ApiFailure(17, "Volume \"" + name + "\" already exists");
                }
            }
            long size = parseSize(need(req, "size"));
            NaElement vol = addVolume(name, vs, need(req, "containing-aggr-name"), size, arg(req, "junction-path"));
            if (arg(req, "percentage-snapshot-reserve") != null) {
                set(vol, arg(req, "percentage-snapshot-reserve"), "volume-space-attributes", "percentage-snapshot-reserve");
            }
            return;
        }
        case "volume-clone-create": {
            // A volume of the parent's aggregate and size that holds the files of the parent snapshot.
            NaElement parent = volume(need(req, "parent-volume"), vserver);
            String vs = at(parent, "volume-id-attributes", "owning-vserver-name");
            String parentName = at(parent, "volume-id-attributes", "name");
            String name = need(req, "volume");
            Map<String, String> copy = snapshotFiles(vs, parentName, need(req, "parent-snapshot"), vs + ":/vol/" + name + "/");
            NaElement clone = addVolume(name, vs, at(parent, "volume-id-attributes", "containing-aggregate-name"),
                    Long.parseLong(at(parent, "volume-space-attributes", "size")), arg(req, "junction-path"));
            set(clone, parentName, "volume-clone-attributes", "volume-clone-parent-attributes", "name");
            files.putAll(copy);
            return;
        }
        case "volume-destroy": {
            NaElement vol = volume(need(req, "name"), vserver);
            if ("online".equals(at(vol, "volume-state-attributes", "state"))) {
                throw new ApiFailure(13042, "Volume must be offline to be destroyed");
            }
            all("volume").remove(vol);
            String name = at(vol, "volume-id-attributes", "name");
            all("snapshot").removeIf(s -> name.equals(at(s, "volume")));
            String root = at(vol, "volume-id-attributes", "owning-vserver-name") + ":/vol/" + name;
            files.keySet().removeIf(k -> k.equals(root) || k.startsWith(root + "/"));
            return;
        }
        case "volume-offline":
        case "volume-online":
        case "volume-restrict":
            set(volume(need(req, "name"), vserver), api.substring(7).replace("restrict", "restricted"),
                    "volume-state-attributes", "state");
            return;
        case "volume-unmount":
            set(volume(need(req, "volume-name"), vserver), "", "volume-id-attributes", "junction-path");
            return;
        case "volume-mount":
            set(volume(need(req, "volume-name"), vserver), need(req, "junction-path"), "volume-id-attributes", "junction-path");
            return;
        case "volume-rename":
            set(volume(need(req, "volume"), vserver), need(req, "new-volume-name"), "volume-id-attributes", "name");
            return;
        case "volume-size": {
            NaElement vol = volume(need(req, "volume"), vserver);
            String newSize = arg(req, "new-size");
            if (newSize != null) {
                // A leading + or - is dropped, so "+10g" sets the size to 10 GiB. On the storage
                // system these signs grow or shrink the volume by that amount.
                long size = parseSize(newSize.replace("+", "").replace("-", ""));
                set(vol, String.valueOf(size), "volume-space-attributes", "size");
                set(vol, String.valueOf(size * 95 / 100), "volume-space-attributes", "size-total");
            }
            results.addNewChild("volume-size", at(vol, "volume-space-attributes", "size"));
            return;
        }
        case "snapshot-set-reserve":
            set(volume(need(req, "volume"), vserver), need(req, "percentage"), "volume-space-attributes", "percentage-snapshot-reserve");
            return;
        case "vserver-create": {
            String name = need(req, "vserver-name");
            for (NaElement v : all("vserver")) {
                if (name.equals(at(v, "vserver-name"))) {
                    throw new ApiFailure(14922, "Vserver name \"" + name + "\" already exists");
                }
            }
            NaElement vs = addVserver(name, need(req, "root-volume-aggregate"));
            for (String k : new String[] { "root-volume-security-style", "language", "snapshot-policy", "comment" }) {
                if (arg(req, k) != null) {
                    set(vs, arg(req, k), k);
                }
            }
            results.addChildElem(el("result", vs));
            return;
        }
        case "vserver-destroy": {
            NaElement vs = vserver(need(req, "vserver-name"));
            String name = at(vs, "vserver-name");
            all("volume").removeIf(v -> name.equals(at(v, "volume-id-attributes", "owning-vserver-name")));
            all("vserver").remove(vs);
            return;
        }
        case "vserver-start":
        case "vserver-stop": {
            NaElement vs = vserver(need(req, "vserver-name"));
            String state = api.endsWith("start") ? "running" : "stopped";
            set(vs, state, "state");
            set(vs, state, "operational-state");
            return;
        }
        case "vserver-rename":
            set(vserver(need(req, "vserver-name")), need(req, "new-name"), "vserver-name");
            return;
        case "vserver-modify": {
            NaElement vs = vserver(need(req, "vserver-name"));
            for (NaElement c : req.getChildren()) {
                if (!c.getName().equals("vserver-name") && !c.hasChildren() && vs.getChildByName(c.getName()) != null) {
                    set(vs, c.getContent(), c.getName());
                }
            }
            return;
        }
        case "aggr-rename":
            set(aggr(need(req, "aggregate")), need(req, "new-aggregate-name"), "aggregate-name");
            return;
        case "aggr-online":
        case "aggr-offline":
            set(aggr(need(req, "aggregate")), api.substring(5), "aggr-raid-attributes", "state");
            return;
        case "aggr-destroy": {
            NaElement a = aggr(need(req, "aggregate"));
            if (!"offline".equals(at(a, "aggr-raid-attributes", "state"))) {
                throw new ApiFailure(13042, "Aggregate must be offline to be destroyed");
            }
            all("aggr").remove(a);
            return;
        }
        case "aggr-create":
            // The disk arguments are ignored: each new aggregate is 4000 GiB, 10% used, and not a
            // root aggregate.
            addAggr(need(req, "aggregate"), 4000L << 30, false);
            return;
        case "cifs-share-create":
        case "cifs-share-modify": {
            String vs = vserver != null ? vserver : need(req, "vserver");
            String name = need(req, "share-name");
            NaElement share = null;
            for (NaElement s : all("cifs-share")) {
                if (name.equals(at(s, "share-name")) && vs.equals(at(s, "vserver"))) {
                    share = s;
                }
            }
            if (api.endsWith("create")) {
                if (share != null) {
                    throw new ApiFailure(EDUPLICATE, "Share \"" + name + "\" already exists");
                }
                String path = need(req, "path");
                share = el("cifs-share", "share-name", name, "vserver", vs, "path", path);
                for (NaElement v : all("volume")) {
                    if (path.equals(at(v, "volume-id-attributes", "junction-path")) && vs.equals(at(v, "volume-id-attributes", "owning-vserver-name"))) {
                        set(share, at(v, "volume-id-attributes", "name"), "volume");
                    }
                }
                all("cifs-share").add(share);
            } else if (share == null) {
                throw new ApiFailure(EOBJECTNOTFOUND, "Share \"" + name + "\" does not exist");
            }
            for (NaElement c : req.getChildren()) {
                if (c.getName().equals("return-record")) {
                    continue;
                }
                if (!c.hasChildren() && !c.getName().equals("share-name") && c.getContent() != null) {
                    set(share, c.getContent(), c.getName());
                } else if (c.hasChildren() && share.getChildByName(c.getName()) == null) {
                    share.addChildElem(c);
                }
            }
            if ("true".equals(arg(req, "return-record"))) {
                results.addChildElem(el("result", share));
            }
            return;
        }
        case "cifs-share-delete": {
            String vs = vserver != null ? vserver : need(req, "vserver");
            String name = need(req, "share-name");
            if (!all("cifs-share").removeIf(s -> name.equals(at(s, "share-name")) && vs.equals(at(s, "vserver")))) {
                throw new ApiFailure(EOBJECTNOTFOUND, "Share \"" + name + "\" does not exist");
            }
            return;
        }
        case "nfs-exportfs-list-rules-2": {
            NaElement rules = new NaElement("rules");
            String path = arg(req, "pathname");
            for (NaElement r : select("export", null, vserver)) {
                if (path == null || path.equals(at(r, "pathname"))) {
                    rules.addChildElem(r);
                }
            }
            results.addChildElem(rules);
            return;
        }
        case "nfs-exportfs-append-rules-2":
        case "nfs-exportfs-modify-rule-2": {
            String vs = vserver;
            NaElement rules = req.getChildByName("rules");
            if (rules == null) {
                rules = new NaElement("rules");
                if (req.getChildByName("rule") != null) {
                    rules.addChildElem(req.getChildByName("rule").getChildren().get(0));
                }
            }
            for (NaElement r : rules.getChildren()) {
                String path = at(r, "pathname");
                all("export").removeIf(e -> path.equals(at(e, "pathname")) && (vs == null || vs.equals(at(e, "vserver"))));
                if (vs != null) {
                    set(r, vs, "vserver");
                }
                all("export").add(r);
            }
            return;
        }
        case "nfs-exportfs-delete-rules": {
            NaElement paths = req.getChildByName("pathnames");
            List<String> gone = new ArrayList<>();
            for (NaElement p : paths == null ? List.<NaElement>of() : paths.getChildren()) {
                gone.add(at(p, "name"));
            }
            all("export").removeIf(e -> gone.contains(at(e, "pathname")) && (vserver == null || vserver.equals(at(e, "vserver"))));
            return;
        }
        case "snapdiff-iter-start": {
            // The changes from the base snapshot (without one: from an empty volume) to the diff snapshot, by path in the volume.
            NaElement vol = volume(need(req, "volume"), vserver);
            String vs = at(vol, "volume-id-attributes", "owning-vserver-name");
            String name = at(vol, "volume-id-attributes", "name");
            String base = arg(req, "base-snapshot");
            String diff = need(req, "diff-snapshot");
            Map<String, String> before = base == null ? Map.of() : snapshotFiles(vs, name, base, "/");
            Map<String, String> after = snapshotFiles(vs, name, diff, "/");
            ArrayDeque<NaElement> changes = new ArrayDeque<>();
            before.keySet().stream().filter(p -> !after.containsKey(p))
                    .forEach(p -> changes.add(snapshotChange("file_deletion", vs + ":/vol/" + name + "/.snapshot/" + base, p)));
            after.forEach((p, content) -> {
                if (!before.containsKey(p) || !Objects.equals(content, before.get(p))) {
                    changes.add(snapshotChange(before.containsKey(p) ? "inode_modification" : "file_creation",
                            vs + ":/vol/" + name + "/.snapshot/" + diff, p));
                }
            });
            String id = UUID.randomUUID().toString();
            snapdiffs.put(id, new Snapdiff(Integer.parseInt(need(req, "max-diffs")), changes, vs, name,
                    base == null ? List.of(diff) : List.of(base, diff)));
            results.addNewChild("session-id", id);
            return;
        }
        case "snapdiff-iter-next": {
            Snapdiff session = snapdiff(need(req, "session-id"));
            // A snapshot of the session deleted since its start fails the call, as on a storage system.
            if (session.snapshots().stream().anyMatch(snap -> all("snapshot").stream().noneMatch(n -> session.volume().equals(at(n, "volume"))
                    && session.vserver().equals(at(n, "vserver")) && snap.equals(at(n, "name"))))) {
                throw new ApiFailure(14478, "Snapshot being scanned was deleted or recycled");
            }
            NaElement list = new NaElement("snapshot-changes");
            // The deleted-snapshot check above runs on every next call, so deleting a session's
            // snapshot midway fails the following call. Here at most max-diffs changes are taken
            // from the front of the queue each time.
            while (!session.changes().isEmpty() && list.getChildren().size() < session.max()) {
                list.addChildElem(session.changes().poll());
            }
            results.addChildElem(list);
            results.addNewChild("num-changes", String.valueOf(list.getChildren().size()));
            return;
        }
        case "snapdiff-iter-status":
            snapdiff(need(req, "session-id"));
            // The status is always active for a known session, since all its changes are computed
            // at start.
            results.addNewChild("session-status", "snapdiff_status_active");
            return;
        case "snapdiff-iter-end":
            snapdiff(need(req, "session-id"));
            snapdiffs.remove(need(req, "session-id"));
            return;
        case "file-get-file-info":
            results.addChildElem(fileInfo(file(vserver, need(req, "path"))));
            return;
        case "file-read-file": {
            String key = file(vserver, need(req, "path"));
            if (files.get(key) == null) {
                throw new ApiFailure(21, "Is a directory");
            }
            byte[] data = files.get(key).getBytes(StandardCharsets.UTF_8);
            int from = (int) Math.min(data.length, Long.parseLong(need(req, "offset")));
            int to = (int) Math.min(data.length, from + Long.parseLong(need(req, "length")));
            StringBuilder hex = new StringBuilder();
            for (int i = from; i < to; i++) {
                hex.append(String.format("%02x", data[i]));
            }
            results.addNewChild("length", String.valueOf(to - from));
            results.addNewChild("data", hex.toString());
            return;
        }
        case "file-list-directory-iter": {
            String dir = file(vserver, need(req, "path"));
            if (files.get(dir) != null) {
                throw new ApiFailure(20, "Not a directory");
            }
            NaElement list = new NaElement("attributes-list");
            for (String key : files.keySet()) {
                if (key.startsWith(dir + "/") && key.indexOf('/', dir.length() + 1) < 0) {
                    list.addChildElem(fileInfo(key));
                }
            }
            results.addChildElem(list);
            results.addNewChild("num-records", String.valueOf(list.getChildren().size()));
            return;
        }
        case "file-create-directory": {
            String key = path(vserver, need(req, "path"));
            if (files.containsKey(key)) {
                throw new ApiFailure(17, "File exists");
            }
            file(vserver, key.substring(key.indexOf(':') + 1, key.lastIndexOf('/')));
            files.put(key, null);
            return;
        }
        case "file-delete-directory": {
            String key = file(vserver, need(req, "path"));
            if (files.get(key) != null) {
                throw new ApiFailure(20, "Not a directory");
            }
            if (files.keySet().stream().anyMatch(k -> k.startsWith(key + "/"))) {
                throw new ApiFailure(39, "Directory not empty");
            }
            files.remove(key);
            return;
        }
        case "vserver-peer-create": {
            String vs = need(req, "vserver");
            String peer = need(req, "peer-vserver");
            String peerCluster = arg(req, "peer-cluster");
            for (NaElement p : all("vserver-peer")) {
                if (vs.equals(at(p, "vserver")) && peer.equals(at(p, "peer-vserver"))) {
                    throw new ApiFailure(EDUPLICATE, "Vserver peer relationship already exists");
                }
            }
            NaElement apps = new NaElement("applications");
            NaElement reqApps = req.getChildByName("applications");
            if (reqApps != null) {
                for (NaElement a : reqApps.getChildren()) {
                    apps.addNewChild("vserver-peer-application", a.getContent());
                }
            }
            // A peer on another cluster stays pending, because no call here accepts it.
            String local = peerCluster == null || peerCluster.equals(clusterName) ? "peered" : "pending";
            all("vserver-peer").add(el("vserver-peer-info", "vserver", vs, "peer-vserver", peer, "remote-vserver-name", peer,
                    "peer-cluster", peerCluster == null ? clusterName : peerCluster, "peer-state", local,
                    "vserver-uuid", at(vserver(vs), "uuid"), "peer-vserver-uuid", UUID.randomUUID(), apps));
            if (peerCluster == null || peerCluster.equals(clusterName)) {
                all("vserver-peer").add(el("vserver-peer-info", "vserver", peer, "peer-vserver", vs, "remote-vserver-name", vs,
                        "peer-cluster", clusterName, "peer-state", "peered", "vserver-uuid", at(vserver(peer), "uuid"),
                        "peer-vserver-uuid", at(vserver(vs), "uuid"), apps));
            }
            return;
        }
        case "vserver-peer-delete": {
            String vs = need(req, "vserver");
            String peer = need(req, "peer-vserver");
            if (!all("vserver-peer").removeIf(p -> (vs.equals(at(p, "vserver")) && peer.equals(at(p, "peer-vserver")))
                    || (peer.equals(at(p, "vserver")) && vs.equals(at(p, "peer-vserver"))))) {
                throw new ApiFailure(18165, "Vserver peer relationship does not exist");
            }
            return;
        }
        case "snapmirror-policy-get": {
            results.addChildElem(el("attributes", policy(need(req, "policy-name"))));
            return;
        }
        case "snapmirror-policy-create": {
            String name = need(req, "policy-name");
            NaElement policy = el("snapmirror-policy-info", "policy-name", name,
                    "vserver-name", vserver == null ? clusterName : vserver, "policy-type", arg(req, "type") == null ? "async_mirror" : arg(req, "type"),
                    "owner", vserver == null ? "cluster_admin" : "vserver_admin", "comment", arg(req, "comment"), "tries", arg(req, "tries") == null ? "8" : arg(req, "tries"),
                    "transfer-priority", arg(req, "transfer-priority") == null ? "normal" : arg(req, "transfer-priority"),
                    "restart", "always", "ignore-atime", "false", "total-rules", "0", new NaElement("snapmirror-policy-rules"));
            all("snapmirror-policy").add(policy);
            if ("true".equals(arg(req, "return-record"))) {
                results.addChildElem(el("result", policy));
            }
            return;
        }
        case "snapmirror-policy-modify": {
            NaElement p = policy(need(req, "policy-name"));
            for (String k : new String[] { "comment", "tries", "transfer-priority", "restart", "ignore-atime" }) {
                if (arg(req, k) != null) {
                    set(p, arg(req, k), k);
                }
            }
            return;
        }
        case "snapmirror-policy-delete":
            all("snapmirror-policy").remove(policy(need(req, "policy-name")));
            return;
        case "snapmirror-policy-add-rule":
        case "snapmirror-policy-modify-rule":
        case "snapmirror-policy-remove-rule": {
            NaElement rules = policy(need(req, "policy-name")).getChildByName("snapmirror-policy-rules");
            String label = need(req, "snapmirror-label");
            rules.getChildren().removeIf(r -> label.equals(at(r, "snapmirror-label")));
            if (!api.endsWith("remove-rule")) {
                rules.addChildElem(el("snapmirror-policy-rule-info", "snapmirror-label", label,
                        "keep", arg(req, "keep"), "preserve", arg(req, "preserve") == null ? "false" : arg(req, "preserve"),
                        "warn", arg(req, "warn") == null ? "0" : arg(req, "warn")));
            }
            return;
        }
        default:
            if (api.startsWith("snapmirror-")) {
                snapmirror(api, req, vserver, results);
                return;
            }
            throw new ApiFailure(EAPINOTFOUND, "Unable to find API: " + api);
        }
    }

    private NaElement policy(String name) {
        for (NaElement p : all("snapmirror-policy")) {
            if (name.equals(at(p, "policy-name"))) {
                return p;
            }
        }
        throw new ApiFailure(EOBJECTNOTFOUND, "Policy \"" + name + "\" does not exist");
    }

    private static long parseSize(String size) {
        String s = size.trim().toLowerCase();
        long unit = 1;
        if (s.endsWith("k")) {
            unit = 1L << 10;
        } else if (s.endsWith("m")) {
            unit = 1L << 20;
        } else if (s.endsWith("g")) {
            unit = 1L << 30;
        } else if (s.endsWith("t")) {
            unit = 1L << 40;
        }
        if (unit > 1) {
            s = s.substring(0, s.length() - 1);
        }
        return Long.parseLong(s) * unit;
    }

    /** "vserver:volume" or the request's vserver and volume fields. */
    private String[] location(NaElement req, String side) {
        String loc = arg(req, side + "-location");
        if (loc != null && loc.contains(":")) {
            return loc.split(":", 2);
        }
        return new String[] { arg(req, side + "-vserver"), arg(req, side + "-volume") };
    }

    private NaElement relation(NaElement req) {
        String uuid = arg(req, "relationship-id");
        String[] dst = location(req, "destination");
        for (NaElement r : all("snapmirror")) {
            if ((uuid != null && uuid.equals(at(r, "relationship-id")))
                    || (dst[1] != null && dst[1].equals(at(r, "destination-volume"))
                            && (dst[0] == null || dst[0].equals(at(r, "destination-vserver"))))) {
                return r;
            }
        }
        NaElement query = req.getChildByName("query");
        if (query != null && query.hasChildren()) {
            for (NaElement r : all("snapmirror")) {
                if (matches(r, query.getChildren().get(0))) {
                    return r;
                }
            }
        }
        throw new ApiFailure(13102, "No such snapmirror relationship");
    }

    /** The snapmirror calls that ONTAP runs as a job, answering with its status and id. */
    private static final List<String> JOB_ACTIONS = List.of("initialize", "update", "resync", "check", "destroy", "promote");

    private void snapmirror(String api, NaElement req, String vserver, NaElement results) {
        String action = api.substring("snapmirror-".length()).replace("-iter", "").replace("-async", "");
        NaElement query = req.getChildByName("query");
        if (api.endsWith("-iter") && query != null && query.hasChildren()) {
            List<NaElement> matching = new ArrayList<>();
            for (NaElement r : all("snapmirror")) {
                if (matches(r, query.getChildren().get(0))) {
                    matching.add(r);
                }
            }
            for (NaElement r : matching) {
                NaElement one = el(api.replace("-iter", ""), "relationship-id", at(r, "relationship-id"));
                snapmirror(api.replace("-iter", ""), one, vserver, new NaElement("results"));
            }
            results.addNewChild("num-succeeded", String.valueOf(matching.size()));
            results.addNewChild("num-failed", "0");
            return;
        }
        switch (action) {
        case "create": {
            String[] src = location(req, "source");
            String[] dst = location(req, "destination");
            volume(src[1], src[0]);
            NaElement dstVol = volume(dst[1], dst[0]);
            for (NaElement r : all("snapmirror")) {
                if (dst[1].equals(at(r, "destination-volume")) && dst[0].equals(at(r, "destination-vserver"))) {
                    throw new ApiFailure(EDUPLICATE, "Relationship with destination " + dst[0] + ":" + dst[1] + " already exists");
                }
            }
            String type = arg(req, "relationship-type") == null ? "data_protection" : arg(req, "relationship-type");
            set(dstVol, "dp", "volume-id-attributes", "type");
            all("snapmirror").add(el("snapmirror-info", "source-location", src[0] + ":" + src[1], "source-vserver", src[0],
                    "source-volume", src[1], "destination-location", dst[0] + ":" + dst[1], "destination-vserver", dst[0],
                    "destination-volume", dst[1], "relationship-type", type, "relationship-id", UUID.randomUUID(),
                    "mirror-state", "uninitialized", "relationship-status", "idle", "is-healthy", "true",
                    "policy", arg(req, "policy") == null ? ("vault".equals(type) ? "XDPDefault" : "DPDefault") : arg(req, "policy"),
                    "schedule", arg(req, "schedule"), "max-transfer-rate", arg(req, "max-transfer-rate"),
                    "relationship-control-plane", "v2", "destination-volume-node", nodeName,
                    "source-volume-node", nodeName, "lag-time", "0", "current-transfer-type", "",
                    "relationship-progress", "0", "vserver", dst[0]));
            relationIds.incrementAndGet();
            return;
        }
        case "get":
            results.addChildElem(el("attributes", relation(req)));
            return;
        case "get-volume-status": {
            String volume = need(req, "volume");
            boolean source = false;
            boolean dest = false;
            for (NaElement r : all("snapmirror")) {
                source |= volume.equals(at(r, "source-volume"));
                dest |= volume.equals(at(r, "destination-volume"));
            }
            results.addNewChild("is-source", String.valueOf(source));
            results.addNewChild("is-destination", String.valueOf(dest));
            results.addNewChild("is-transfer-in-progress", "false");
            // Transfers finish within the call, so no transfer is ever reported in progress or
            // broken.
            results.addNewChild("is-transfer-broken", "false");
            return;
        }
        case "destroy":
        case "release": {
            NaElement r = relation(req);
            if (action.equals("destroy")) {
                all("snapmirror").remove(r);
            }
            break;
        }
        case "initialize":
        case "update":
        case "resync": {
            NaElement r = relation(req);
            if ("quiesced".equals(at(r, "relationship-status"))) {
                throw new ApiFailure(13001, "Relationship is quiesced");
            }
            String src = at(r, "source-volume");
            String srcVs = at(r, "source-vserver");
            // The transfer completes before the call returns, leaving the relation idle and
            // snapmirrored at once, with no transferring state in between.
            String name = "snapmirror." + at(r, "relationship-id") + "." + now();
            // the transfer brings the source's snapshots (a vault's: the one named, else those its policy's rules label)
            // to the destination
            String dst = at(r, "destination-volume");
            String dstVs = at(r, "destination-vserver");
            String rules = "vault".equals(at(r, "relationship-type")) ? policy(at(r, "policy")).toString() : null;
            String named = arg(req, "source-snapshot");
            for (NaElement s : new ArrayList<>(all("snapshot"))) {
                if (src.equals(at(s, "volume")) && srcVs.equals(at(s, "vserver")) && !all("snapshot").stream().anyMatch(d ->
                        dst.equals(at(d, "volume")) && dstVs.equals(at(d, "vserver")) && at(s, "name").equals(at(d, "name")))
                        && (rules == null || (named != null ? named.equals(at(s, "name"))
                                : rules.contains("<snapmirror-label>" + at(s, "snapmirror-label") + "<")))) {
                    set(addSnapshot(dst, dstVs, at(s, "name"), at(s, "snapmirror-label")), at(s, "snapshot-version-uuid"), "snapshot-version-uuid");
                }
            }
            addSnapshot(src, srcVs, name, "sm_created");
            addSnapshot(at(r, "destination-volume"), at(r, "destination-vserver"), name, "sm_created");
            set(r, "snapmirrored", "mirror-state");
            set(r, "idle", "relationship-status");
            set(r, name, "newest-snapshot");
            set(r, String.valueOf(now()), "last-transfer-end-timestamp");
            break;
        }
        case "break": {
            NaElement r = relation(req);
            if (!"quiesced".equals(at(r, "relationship-status")) && !"idle".equals(at(r, "relationship-status"))) {
                throw new ApiFailure(13001, "Relationship is not quiesced");
            }
            set(r, "broken-off", "mirror-state");
            set(r, "idle", "relationship-status");
            break;
        }
        case "quiesce":
            set(relation(req), "quiesced", "relationship-status");
            break;
        case "resume":
            set(relation(req), "idle", "relationship-status");
            break;
        case "abort":
            set(relation(req), "idle", "relationship-status");
            break;
        case "modify": {
            NaElement r = relation(req);
            for (String k : new String[] { "policy", "schedule", "max-transfer-rate" }) {
                if (arg(req, k) != null) {
                    set(r, arg(req, k), k);
                }
            }
            break;
        }
        case "check":
            relation(req);
            break;
        case "promote": {
            // the destination becomes the source of a new relation back to the old source
            NaElement r = relation(req);
            String[] src = { at(r, "source-vserver"), at(r, "source-volume") };
            String[] dst = { at(r, "destination-vserver"), at(r, "destination-volume") };
            set(volume(dst[1], dst[0]), "rw", "volume-id-attributes", "type");
            set(volume(src[1], src[0]), "dp", "volume-id-attributes", "type");
            set(r, dst[0], "source-vserver");
            set(r, dst[1], "source-volume");
            set(r, dst[0] + ":" + dst[1], "source-location");
            set(r, src[0], "destination-vserver");
            set(r, src[1], "destination-volume");
            set(r, src[0] + ":" + src[1], "destination-location");
            set(r, src[0], "vserver");
            set(r, UUID.randomUUID().toString(), "relationship-id");
            break;
        }
        default:
            throw new ApiFailure(EAPINOTFOUND, "Unable to find API: " + api);
        }
        // The job is recorded as already finished with success, while the storage system runs such
        // jobs in the background and is polled until they end.
        if (api.endsWith("-async") || api.endsWith("-iter") || JOB_ACTIONS.contains(action)) {
            NaElement job = newJob("SnapMirror " + action, vserver);
            results.addNewChild("result-status", "succeeded");
            results.addNewChild("result-jobid", at(job, "job-id"));
            if (api.endsWith("-iter")) {
                results.addNewChild("num-succeeded", "1");
                results.addNewChild("num-failed", "0");
                NaElement success = new NaElement("success-list");
                success.addChildElem(el("snapmirror-" + action + "-iter-info", "result-status", "succeeded",
                        "result-jobid", at(job, "job-id")));
                results.addChildElem(success);
            }
        }
    }

    // ---------------------------------------------------------------- 7-Mode

    /** The 7-Mode options (options-get / options-set). */
    private final Map<String, String> options = new TreeMap<>(Map.of("snapvault.enable", "off", "snapvault.access", "none"));

    /**
     * The answers of a 7-Mode system that differ from a cluster's, and its SnapVault API; false where the
     * cluster's answer stands. Its volumes belong to the default vFiler "vfiler0" and are found by name alone.
     */
    private boolean sevenMode(String api, NaElement req, NaElement results) {
        switch (api) {
        case "system-get-version":
            results.addNewChild("version", "NetApp Release 8.2.4 7-Mode: Fri Nov 13 2015");
            results.addNewChild("is-clustered", "false");
            return true;
        case "volume-create":
            req.addNewChild("vserver", "vfiler0");
            return false;
        case "volume-list-info-iter-start": {
            String name = arg(req, "volume");
            NaElement list = new NaElement("volumes");
            for (NaElement v : all("volume")) {
                if (name == null || name.equals(at(v, "volume-id-attributes", "name"))) {
                    list.addChildElem(volumeInfo7(v));
                }
            }
            String tag = "volume-list-" + jobIds.incrementAndGet();
            iterations.put(tag, list);
            results.addNewChild("records", String.valueOf(list.getChildren().size()));
            results.addNewChild("tag", tag);
            return true;
        }
        case "volume-list-info-iter-next":
        case "snapvault-primary-relationship-status-list-iter-next":
        case "snapvault-secondary-relationship-status-list-iter-next": {
            NaElement list = iterations.get(need(req, "tag"));
            if (list == null) {
                throw new ApiFailure(EINVALIDINPUT, "Invalid tag: " + need(req, "tag"));
            }
            int max = (int) Math.min(Integer.MAX_VALUE, req.getChildLongValue("maximum", Integer.MAX_VALUE));
            NaElement page = new NaElement(list.getName());
            while (!list.getChildren().isEmpty() && page.getChildren().size() < max) {
                page.addChildElem(list.getChildren().remove(0));
            }
            results.addNewChild("records", String.valueOf(page.getChildren().size()));
            results.addChildElem(page);
            return true;
        }
        case "volume-list-info-iter-end":
        case "snapvault-primary-relationship-status-list-iter-end":
        case "snapvault-secondary-relationship-status-list-iter-end":
            iterations.remove(need(req, "tag"));
            return true;
        case "sis-enable":
            set(volume(volumeOfPath(need(req, "path")), null), "true", "volume-sis-attributes", "is-sis-volume");
            return true;
        case "snapshot-set-schedule":
            // The volume must exist, but the schedule itself is not stored, unlike on the storage
            // system.
            volume(need(req, "volume"), null);
            return true;
        case "options-get": {
            String name = need(req, "name");
            if (!options.containsKey(name)) {
                throw new ApiFailure(EINVALIDINPUT, "No such option: " + name);
            }
            results.addNewChild("value", options.get(name));
            return true;
        }
        case "options-set":
            options.put(need(req, "name"), need(req, "value"));
            return true;
        default:
            if (api.startsWith("snapvault-")) {
                snapvault(api, req, results);
                return true;
            }
            return false;
        }
    }

    /** The open list iterations of 7-Mode list calls, by tag. */
    private final Map<String, NaElement> iterations = new LinkedHashMap<>();

    private static String volumeOfPath(String path) {
        String[] parts = path.split("/");
        if (parts.length < 3 || !"vol".equals(parts[1])) {
            throw new ApiFailure(EINVALIDINPUT, "Invalid path: " + path);
        }
        return parts[2];
    }

    /** A volume in the 7-Mode volume-info form. */
    private static NaElement volumeInfo7(NaElement v) {
        long size = Long.parseLong(at(v, "volume-space-attributes", "size"));
        long total = Long.parseLong(at(v, "volume-space-attributes", "size-total"));
        long used = Long.parseLong(at(v, "volume-space-attributes", "size-used"));
        return el("volume-info", "name", at(v, "volume-id-attributes", "name"), "uuid", at(v, "volume-id-attributes", "uuid"),
                "type", "flex", "state", at(v, "volume-state-attributes", "state"),
                "containing-aggregate", at(v, "volume-id-attributes", "containing-aggregate-name"),
                "size-total", total, "size-used", used, "size-available", total - used, "percentage-used", used * 100 / total,
                "snapshot-blocks-reserved", (size - total) / 1024, "snapshot-percent-reserved",
                at(v, "volume-space-attributes", "percentage-snapshot-reserve"), "owning-vfiler", "vfiler0",
                "raid-status", "raid_dp", "space-reserve", "volume", "space-reserve-enabled", "true", "files-total", "3112959",
                "files-used", "101", "block-type", "64_bit", "checksum-style", "block",
                el("sis", el("sis-info", "state", "true".equals(at(v, "volume-sis-attributes", "is-sis-volume")) ? "enabled" : "disabled")));
    }

    /** The key of a 7-Mode path (/vol/volume[/qtree]) in the file tree, or null where it does not exist. */
    private String path7(String path) {
        NaElement vol = volume(volumeOfPath(path), null);
        String key = path(at(vol, "volume-id-attributes", "owning-vserver-name"), path);
        return files.containsKey(key) ? key : null;
    }

    /** The relation of a secondary path ("system:path" or "path"). */
    private NaElement vaultOf(String secondaryPath) {
        String path = secondaryPath.substring(secondaryPath.indexOf(':') + 1);
        for (NaElement r : all("snapvault")) {
            if (path.equals(at(r, "destination-path")) || path.equals(at(r, "source-path"))) {
                return r;
            }
        }
        throw new ApiFailure(EOBJECTNOTFOUND, "No SnapVault relationship for " + secondaryPath);
    }

    private NaElement vaultConfig(String secondaryPath) {
        for (NaElement c : all("snapvault-config")) {
            if (secondaryPath.equals(at(c, "secondary-path"))) {
                return c;
            }
        }
        return null;
    }

    /** A relation's status as one side sees it: "source" on the primary, "snapvaulted" on the secondary. */
    private static NaElement vaultStatus(NaElement r, boolean secondary) {
        NaElement info = el("snapvault-status-info");
        for (NaElement c : r.getChildren()) {
            info.addNewChild(c.getName(), c.getContent());
        }
        info.addNewChild("state", secondary ? "snapvaulted" : "source");
        info.addNewChild("lag-time", String.valueOf(now() - Long.parseLong(at(r, "mirror-timestamp"))));
        return info;
    }

    /** A transfer: the primary path's files are copied under the secondary path. */
    private void vaultTransfer(NaElement r, String type) {
        String from = path7(at(r, "source-path"));
        String to = path7(at(r, "destination-path"));
        if (from == null) {
            throw new ApiFailure(EOBJECTNOTFOUND, "Primary path " + at(r, "source-path") + " does not exist");
        }
        files.keySet().removeIf(k -> k.startsWith(to + "/"));
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            if (f.getKey().startsWith(from + "/") && !f.getKey().contains("/.snapshot")) {
                copy.put(to + f.getKey().substring(from.length()), f.getValue());
            }
        }
        files.putAll(copy);
        set(r, type, "last-transfer-type");
        set(r, String.valueOf(copy.size()), "inodes-replicated");
        set(r, String.valueOf(now()), "mirror-timestamp");
    }

    private void snapvault(String api, NaElement req, NaElement results) {
        switch (api) {
        case "snapvault-primary-relationship-status-list-iter-start":
        case "snapvault-secondary-relationship-status-list-iter-start": {
            NaElement list = new NaElement("status-list");
            all("snapvault").forEach(r -> list.addChildElem(vaultStatus(r, api.contains("secondary"))));
            String tag = "snapvault-list-" + jobIds.incrementAndGet();
            iterations.put(tag, list);
            results.addNewChild("records", String.valueOf(list.getChildren().size()));
            results.addNewChild("tag", tag);
            return;
        }
        case "snapvault-primary-get-relationship-status":
        case "snapvault-secondary-get-relationship-status":
            results.addChildElem(el("status", vaultStatus(vaultOf(need(req, "system-path")), api.contains("secondary"))));
            return;
        case "snapvault-secondary-configuration-list-info": {
            NaElement list = new NaElement("configurations");
            all("snapvault-config").forEach(list::addChildElem);
            results.addChildElem(list);
            return;
        }
        case "snapvault-secondary-get-configuration": {
            NaElement config = vaultConfig(need(req, "secondary-path"));
            if (config == null) {
                throw new ApiFailure(EOBJECTNOTFOUND, "No SnapVault configuration for " + need(req, "secondary-path"));
            }
            results.addChildElem(el("configuration", config));
            return;
        }
        case "snapvault-secondary-create-relationship": {
            NaElement config = req.getChildByName("configuration").getChildByName("snapvault-configuration-info");
            String primary = need(config, "primary-path");
            String secondary = need(config, "secondary-path");
            if (vaultConfig(secondary) != null) {
                throw new ApiFailure(EDUPLICATE, "Relationship for " + secondary + " already exists");
            }
            if (path7(primary) == null) {
                throw new ApiFailure(EOBJECTNOTFOUND, "Primary path " + primary + " does not exist");
            }
            if (secondary.split("/").length != 4 || path7(secondary) != null) {
                throw new ApiFailure(EINVALIDINPUT, "Secondary path " + secondary + " must be a new qtree");
            }
            files.put(path(at(volume(volumeOfPath(secondary), null), "volume-id-attributes", "owning-vserver-name"), secondary), null);
            NaElement r = el("snapvault-status-info", "source-system", need(config, "primary-system"), "source-path", primary,
                    "destination-system", nodeName, "destination-path", secondary, "status", "idle",
                    "base-snapshot", "vault_base");
            // The first transfer runs within the create call, so the qtree holds the primary's
            // files as soon as the call returns.
            vaultTransfer(r, "initialize");
            all("snapvault").add(r);
            all("snapvault-config").add(config);
            return;
        }
        case "snapvault-secondary-modify-configuration": {
            NaElement config = req.getChildByName("configuration").getChildByName("snapvault-configuration-info");
            NaElement r = vaultOf(need(config, "secondary-path"));
            all("snapvault-config").remove(vaultConfig(need(config, "secondary-path")));
            all("snapvault-config").add(config);
            set(r, need(config, "primary-path"), "source-path");
            return;
        }
        case "snapvault-secondary-initiate-incremental-transfer":
            vaultTransfer(vaultOf(need(req, "secondary-path")), "update");
            return;
        case "snapvault-secondary-resync-relationship":
            vaultTransfer(vaultOf(need(req.getChildByName("configuration").getChildByName("snapvault-configuration-info"),
                    "secondary-path")), "resync");
            return;
        case "snapvault-primary-abort-transfer":
        case "snapvault-secondary-abort-transfer":
            // The status of a relation here only ever stays idle, because transfers finish within
            // their calls, so every abort is refused.
            if (!"transferring".equals(at(vaultOf(need(req, "system-path")), "status"))) {
                throw new ApiFailure(EINVALIDINPUT, "No transfer in progress for " + need(req, "system-path"));
            }
            return;
        case "snapvault-secondary-delete-relationship":
        case "snapvault-secondary-release-relationship": {
            NaElement r = vaultOf(need(req, "secondary-path"));
            all("snapvault").remove(r);
            all("snapvault-config").remove(vaultConfig(at(r, "destination-path")));
            return;
        }
        case "snapvault-primary-release-relationship":
            all("snapvault").remove(vaultOf(need(req, "secondary-path")));
            return;
        default:
            vaultSchedule(api, req, results);
        }
    }

    /** The SnapVault snapshot schedules of the primary and the secondary volumes. */
    private void vaultSchedule(String api, NaElement req, NaElement results) {
        String side = api.startsWith("snapvault-primary-") ? "primary" : "secondary";
        List<NaElement> schedules = all("snapvault-" + side + "-schedule");
        String volume = arg(req, "volume-name");
        switch (api.substring(("snapvault-" + side + "-").length())) {
        case "set-snapshot-schedule": {
            NaElement info = req.getChildByName("snapshot-schedule").getChildren().get(0);
            String name = need(info, "schedule-name");
            volume(need(info, "volume-name"), null);
            schedules.removeIf(x -> need(info, "volume-name").equals(at(x, "volume-name")) && name.equals(at(x, "schedule-name")));
            schedules.add(info);
            return;
        }
        case "snapshot-schedule-list-info": {
            NaElement list = new NaElement("snapshot-schedules");
            schedules.stream().filter(x -> volume == null || volume.equals(at(x, "volume-name"))).forEach(list::addChildElem);
            results.addChildElem(list);
            return;
        }
        case "snapshot-schedule-status-list-info": {
            NaElement list = new NaElement("snapshot-schedule-status");
            schedules.stream().filter(x -> volume == null || volume.equals(at(x, "volume-name")))
                    .forEach(x -> list.addChildElem(el("snapvault-snapshot-schedule-status-info", "volume-name", at(x, "volume-name"),
                            "schedule-name", at(x, "schedule-name"), "status", "idle")));
            results.addChildElem(list);
            return;
        }
        case "delete-snapshot-schedule": {
            String name = arg(req, "schedule-name");
            if (!schedules.removeIf(x -> need(req, "volume-name").equals(at(x, "volume-name"))
                    && (name == null || name.equals(at(x, "schedule-name"))))) {
                throw new ApiFailure(EOBJECTNOTFOUND, "No snapshot schedule " + name + " on " + volume);
            }
            return;
        }
        default:
            throw new ApiFailure(EAPINOTFOUND, "Unable to find API: " + api);
        }
    }
}
