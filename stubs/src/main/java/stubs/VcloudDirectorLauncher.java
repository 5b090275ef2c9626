package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a vCloud Director, the server that the vCloud API browses (through the SDK replacement
 * com.vmware.vcloud.sdk.VcloudClient): an in-memory inventory of organizations, their vDCs, the vDCs'
 * vApps, the vApps' VMs and the VMs' disks, on vcloud.host:vcloud.port (system properties; 127.0.0.1
 * and 8280 when unset). A user signs in as user@organization (POST /api/sessions, HTTP Basic) and
 * gets a token (X-Vcloud-Authorization); a user of the System organization sees every organization,
 * any other user only their own. GET /api/org lists the organizations, GET /api/{type}/{id} reads one
 * object (org, vdc, vapp, vm) and GET /api/{type}/{id}/{child type} lists its children. Sessions
 * last until endSessions().
 */
public class VcloudDirectorLauncher {

    public static final String SYSTEM = "System";
    private static final String TOKEN = "X-Vcloud-Authorization";
    private static final Map<String, String> CHILD = Map.of("org", "vdc", "vdc", "vapp", "vapp", "vm", "vm", "disk");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, Entity> entities = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer server;

    private static final class Entity {
        final String type;
        final String parentId;
        final Map<String, Object> fields;

        Entity(String type, String parentId, Map<String, Object> fields) {
            this.type = type;
            this.parentId = parentId;
            this.fields = fields;
        }
    }

    public static void main(String[] args) throws Exception {
        VcloudDirectorLauncher director = start(System.getProperties());
        director.addUser(SYSTEM, "administrator", "Admin-pw1");
        String org = director.addOrg("engineering", "Engineering");
        director.addUser("engineering", "alice", "Alice-pw1");
        String vdc = director.add("vdc", org, Map.of("name", "eng-vdc", "allocationModel", "AllocationPool", "vmQuota", 10,
                "isEnabled", true, "status", 1, "storageCapacity", Map.of("units", "MB", "limit", 102400, "used", 4096),
                "computeCapacity", Map.of("cpu", Map.of("units", "MHz", "limit", 8000), "memory", Map.of("units", "MB", "limit", 16384))));
        String vapp = director.add("vapp", vdc, Map.of("name", "web", "description", "web tier", "deployed", true, "status", 4));
        String vm = director.add("vm", vapp, Map.of("name", "web-1", "deployed", true, "status", 4,
                "operatingSystem", "Ubuntu Linux (64-bit)", "networkConnections", List.of("eng-net")));
        director.add("disk", vm, Map.of("instanceId", "2000", "elementName", "Hard disk 1", "diskSize", 16384));
        System.out.println("vCloud Director replacement listening on " + System.getProperty("vcloud.host", "127.0.0.1") + ":"
                + director.port());
    }

    public static VcloudDirectorLauncher start(Properties settings) throws IOException {
        VcloudDirectorLauncher director = new VcloudDirectorLauncher();
        director.server = HttpServer.create(new InetSocketAddress(settings.getProperty("vcloud.host", "127.0.0.1"),
                Integer.parseInt(settings.getProperty("vcloud.port", "8280"))), 0);
        director.server.createContext("/api", director::handle);
        director.server.start();
        return director;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every session, as the vCloud Director does when they time out. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    /** Adds an organization; returns its id. */
    public synchronized String addOrg(String name, String fullName) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", name);
        fields.put("fullName", fullName);
        fields.put("enabled", true);
        return add("org", null, fields);
    }

    /** Adds a user to an organization (by name; SYSTEM is the provider's own). */
    public synchronized void addUser(String org, String user, String password) {
        passwords.put(user + "@" + org, password);
    }

    /** Adds a vdc to an org, a vapp to a vdc, a vm to a vapp or a disk to a vm; returns its id. */
    public synchronized String add(String type, String parentId, Map<String, Object> fields) {
        Entity parent = parentId == null ? null : entities.get(parentId);
        if (type.equals("org") ? parent != null : parent == null || !type.equals(CHILD.get(parent.type))) {
            throw new IllegalArgumentException("No " + type + " under " + parentId);
        }
        String id = UUID.randomUUID().toString();
        entities.put(id, new Entity(type, parentId, new LinkedHashMap<>(fields)));
        return id;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/api/?", "").split("/");
        if (exchange.getRequestMethod().equals("POST") && path[0].equals("sessions")) {
            String user = signIn(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                reply(exchange, 401, "Wrong user name or password");
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, user.substring(user.lastIndexOf('@') + 1));
            exchange.getResponseHeaders().set(TOKEN, token);
            reply(exchange, 200, Map.of("user", user));
            return;
        }
        String org = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN)));
        if (org == null) {
            reply(exchange, 401, "Not signed in");
            return;
        }
        Entity entity = path.length > 1 ? entities.get(path[1]) : null;
        if (!exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 405, "Read only");
        } else if (path.length == 1 && path[0].equals("org")) {
            reply(exchange, 200, list(null, "org", org));
        } else if (entity == null || !entity.type.equals(path[0]) || !visible(path[1], org) || path.length > 3) {
            reply(exchange, 404, "No " + path[0] + " " + (path.length > 1 ? path[1] : ""));
        } else if (path.length == 2) {
            reply(exchange, 200, json(path[1]));
        } else if (path[2].equals(CHILD.get(entity.type))) {
            reply(exchange, 200, list(path[1], path[2], org));
        } else {
            reply(exchange, 404, "No " + path[2] + " under a " + entity.type);
        }
    }

    /** The user@organization that the Basic credentials name, or null. */
    private String signIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        String user = colon < 0 ? null : pair.substring(0, colon);
        return user != null && pair.substring(colon + 1).equals(passwords.get(user)) ? user : null;
    }

    /** Whether a session of the organization (by name) may see the object: System sees all. */
    private boolean visible(String id, String org) {
        Entity entity = entities.get(id);
        while (entity.parentId != null) {
            entity = entities.get(entity.parentId);
        }
        return org.equals(SYSTEM) || org.equals(entity.fields.get("name"));
    }

    private List<Map<String, Object>> list(String parentId, String type, String org) {
        List<Map<String, Object>> list = new ArrayList<>();
        entities.forEach((id, e) -> {
            if (e.type.equals(type) && (parentId == null ? e.parentId == null : parentId.equals(e.parentId)) && visible(id, org)) {
                list.add(json(id));
            }
        });
        return list;
    }

    private Map<String, Object> json(String id) {
        Entity entity = entities.get(id);
        Map<String, Object> json = new LinkedHashMap<>(entity.fields);
        json.put("id", "urn:vcloud:" + entity.type + ":" + id);
        if (entity.parentId != null) {
            json.put("parent", "urn:vcloud:" + entities.get(entity.parentId).type + ":" + entity.parentId);
        }
        return json;
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body instanceof String ? Map.of("message", body) : body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
