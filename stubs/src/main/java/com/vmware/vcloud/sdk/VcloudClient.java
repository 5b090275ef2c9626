package com.vmware.vcloud.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the vCloud Director Java SDK's client (the SDK is served by no registry), with the
 * calls the vCloud provider makes. It speaks to the vCloud Director at the URL it is made with
 * (stubs.VcloudDirectorLauncher here): login opens a session with user@organization and password
 * (POST /api/sessions, HTTP Basic), and every later call sends the session's token in
 * X-Vcloud-Authorization. Objects come back as JSON maps: "id" is the object's urn
 * (urn:vcloud:&lt;type&gt;:&lt;id&gt;), "parent" its parent's urn.
 */
public class VcloudClient {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String TOKEN = "X-Vcloud-Authorization";

    private final String url;
    private String token;

    public VcloudClient(String url) {
        this.url = url;
    }

    public void login(String user, String password) throws VCloudException {
        String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = send("POST", "/api/sessions", "Basic " + basic);
        token = c.getHeaderField(TOKEN);
    }

    /** The organizations this session sees. */
    public List<Map<String, Object>> getUpdatedOrgList() throws VCloudException {
        return read("/api/org", new TypeReference<List<Map<String, Object>>>() { });
    }

    /** One object: type is org, vdc, vapp or vm, id its id without the urn prefix. */
    public Map<String, Object> getEntity(String type, String id) throws VCloudException {
        return read("/api/" + type + "/" + id, new TypeReference<Map<String, Object>>() { });
    }

    /** The children of one object: the vdcs of an org, the vapps of a vdc, the vms of a vapp, the disks of a vm. */
    public List<Map<String, Object>> getChildren(String type, String id, String childType) throws VCloudException {
        return read("/api/" + type + "/" + id + "/" + childType, new TypeReference<List<Map<String, Object>>>() { });
    }

    private <T> T read(String path, TypeReference<T> type) throws VCloudException {
        HttpURLConnection c = send("GET", path, null);
        try (InputStream in = c.getInputStream()) {
            return JSON.readValue(in, type);
        } catch (IOException e) {
            throw new VCloudException("Cannot read " + url + path, e);
        }
    }

    private HttpURLConnection send(String method, String path, String authorization) throws VCloudException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Accept", "application/json");
            if (authorization != null) {
                c.setRequestProperty("Authorization", authorization);
            } else if (token != null) {
                c.setRequestProperty(TOKEN, token);
            }
            int status = c.getResponseCode();
            if (status >= 400) {
                InputStream err = c.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (err != null) {
                    err.transferTo(body);
                }
                throw new VCloudException(status, method + " " + path + ": " + status + " " + body.toString(StandardCharsets.UTF_8));
            }
            return c;
        } catch (IOException e) {
            throw new VCloudException("Cannot reach " + url, e);
        }
    }
}
