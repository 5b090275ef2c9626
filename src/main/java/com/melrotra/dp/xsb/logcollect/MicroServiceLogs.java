package com.melrotra.dp.xsb.logcollect;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * The micro services registered with the Eureka service registry, read from its REST API, whose
 * logs the collector downloads.
 */
public final class MicroServiceLogs {

    private static final String STATUS_UP = "UP";

    private MicroServiceLogs() {
    }

    /**
     * One running instance: its IP address and the base URL it serves at, without a trailing
     * slash.
     */
    public static class MicroService {
        private final String ipAddr;
        private final String url;

        MicroService(String ipAddr, String url) {
            this.ipAddr = ipAddr;
            this.url = url;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Every registered instance whose status is UP. Eureka gives a lone application or instance
     * as an object rather than a one-element array; both forms are read.
     */
    public static List<MicroService> getAllRunningMicroServices(String server, String port, String user,
            String password) throws IOException {
        URL url = new URL("http://" + server + ":" + port + "/eureka/apps");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        if (user != null && password != null) {
            String credentials = Base64.encodeBase64String((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            conn.setRequestProperty("Authorization", "Basic " + credentials);
        }
        List<MicroService> services = new ArrayList<MicroService>();
        try (InputStream in = conn.getInputStream()) {
            JsonNode applications = new ObjectMapper().readTree(in).path("applications").path("application");
            for (JsonNode application : elements(applications)) {
                for (JsonNode instance : elements(application.path("instance"))) {
                    if (STATUS_UP.equalsIgnoreCase(instance.path("status").asText())) {
                        String homePage = instance.path("homePageUrl").asText();
                        if (homePage.endsWith("/")) {
                            homePage = homePage.substring(0, homePage.length() - 1);
                        }
                        services.add(new MicroService(instance.path("ipAddr").asText(), homePage));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        return services;
    }

    private static List<JsonNode> elements(JsonNode node) {
        if (node.isArray()) {
            List<JsonNode> list = new ArrayList<JsonNode>();
            node.forEach(list::add);
            return list;
        }
        return node.isObject() ? Collections.singletonList(node) : Collections.<JsonNode>emptyList();
    }
}
