/*
 * One synchronized handler keeps applications under their upper-cased names, each mapping
 * instanceId to the posted instance, and drops an application when its last instance is deleted.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Eureka service registry that sysdiag's eappsinfo and the log collector read: an
 * in-memory registry on eureka.server:eureka.port (system properties; 127.0.0.1 and 8761 when
 * unset). A service registers an instance with POST /eureka/apps/{APP} (body {"instance": {...}}, the
 * instance's "instanceId" names it) and leaves with DELETE /eureka/apps/{APP}/{instanceId};
 * GET /eureka/apps lists the registered applications and their instances.
 */
public class EurekaServerLauncher {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, Map<String, Object>> apps = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        start(System.getProperties());
        System.out.println("Eureka replacement listening on " + System.getProperty("eureka.server", "127.0.0.1") + ":"
                + System.getProperty("eureka.port", "8761"));
    }

    public static HttpServer start(Properties settings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(settings.getProperty("eureka.server", "127.0.0.1"),
                Integer.parseInt(settings.getProperty("eureka.port", "8761"))), 0);
        server.createContext("/eureka/apps", new EurekaServerLauncher()::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/eureka/apps/?", "").split("/");
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path[0].isEmpty()) {
            List<Object> list = new ArrayList<>();
            apps.forEach((name, instances) -> list.add(Map.of("name", name, "instance", new ArrayList<>(instances.values()))));
            Map<String, Object> applications = new LinkedHashMap<>();
            applications.put("versions__delta", "1");
            applications.put("application", list);
            reply(exchange, 200, JSON.writeValueAsBytes(Map.of("applications", applications)));
        } else if (method.equals("POST") && path.length == 1 && !path[0].isEmpty()) {
            Map<?, ?> instance = (Map<?, ?>) JSON.readValue(exchange.getRequestBody(), Map.class).get("instance");
            if (instance == null || instance.get("instanceId") == null) {
                reply(exchange, 400, "An instance with an instanceId is required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String app = path[0].toUpperCase();
            apps.computeIfAbsent(app, a -> new LinkedHashMap<>()).put(instance.get("instanceId").toString(), instance);
            reply(exchange, 204, null);
        } else if (method.equals("DELETE") && path.length == 2) {
            Map<String, Object> instances = apps.get(path[0].toUpperCase());
            boolean removed = instances != null && instances.remove(path[1]) != null;
            if (instances != null && instances.isEmpty()) {
                apps.remove(path[0].toUpperCase());
            }
            reply(exchange, removed ? 200 : 404, null);
        } else {
            // A Eureka server also serves GET for one application or instance and takes PUT
            // heartbeats; both end here with 404, and since no lease is kept, an instance stays
            // registered until it is deleted.
            reply(exchange, 404, null);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
