package com.melrotra.dp.xsb.api.scriptserver.controller;

import com.melrotra.dp.xsb.persistence.dao.ScriptServerDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ScriptServerDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the script server API of the larger program, served at /api/scriptserver on the
 * program's own port: a policy's guest script names the server it runs on by its href there, and the
 * program reads it (address, port, OS, the identity user or key it signs in with) as an application
 * server of resource type "scriptserver", and writes back the SSH host key it trusted on first use.
 * It keeps the servers in the program's script server store.
 */
@RestController
public class ScriptServerController {

    @Autowired
    private ScriptServerDAO scriptServerDAO;

    /** Registers {"name", "hostAddress", "portNumber", "osType", "osuser": {"href"}} (or "useKeyAuthentication" and "oskey"). */
    @PostMapping({ "", "/" })
    public ResponseEntity<Map<String, Object>> create(@RequestBody Map<String, Object> body, HttpServletRequest request) {
        ScriptServerDTO server = new ScriptServerDTO();
        apply(body, server);
        return ResponseEntity.status(HttpStatus.CREATED).body(resource(scriptServerDAO.read(scriptServerDAO.create(server)), request));
    }

    @GetMapping({ "", "/" })
    public Map<String, Object> list(HttpServletRequest request) {
        List<Map<String, Object>> servers = new ArrayList<>();
        for (ScriptServerDTO server : scriptServerDAO.listAll()) {
            servers.add(resource(server, request));
        }
        return Map.of("scriptservers", servers, "total", servers.size());
    }

    @GetMapping("/{id}")
    public ResponseEntity<Map<String, Object>> read(@PathVariable Long id, HttpServletRequest request) {
        ScriptServerDTO server = find(id);
        return server == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(resource(server, request));
    }

    /** Changes the fields given (the program sends the host key it trusted as "opProperties"). */
    @PutMapping("/{id}")
    public ResponseEntity<Map<String, Object>> update(@PathVariable Long id, @RequestBody Map<String, Object> body,
            HttpServletRequest request) {
        ScriptServerDTO server = find(id);
        if (server == null) {
            return ResponseEntity.notFound().build();
        }
        apply(body, server);
        scriptServerDAO.update(server);
        return read(id, request);
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        scriptServerDAO.delete(id);
        return ResponseEntity.noContent().build();
    }

    private static void apply(Map<String, Object> body, ScriptServerDTO server) {
        if (body.containsKey("name")) {
            server.setName((String) body.get("name"));
        }
        if (body.containsKey("hostAddress")) {
            server.setHostAddress((String) body.get("hostAddress"));
        }
        if (body.get("portNumber") != null) {
            server.setPortNumber(Integer.valueOf(String.valueOf(body.get("portNumber"))));
        }
        if (body.containsKey("osType")) {
            server.setOsType((String) body.get("osType"));
        }
        if (body.containsKey("useKeyAuthentication")) {
            server.setUseKeyAuthentication((Boolean) body.get("useKeyAuthentication"));
        }
        if (body.containsKey("oskey")) {
            server.setOsKey(body.get("oskey"));
        }
        if (body.containsKey("osuser")) {
            server.setOsUser(body.get("osuser"));
        }
        if (body.containsKey("opProperties")) {
            server.setOpProperties(body.get("opProperties"));
        }
    }

    private static Map<String, Object> resource(ScriptServerDTO server, HttpServletRequest request) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", String.valueOf(server.getId()));
        resource.put("name", server.getName());
        resource.put("hostAddress", server.getHostAddress());
        resource.put("portNumber", server.getPortNumber());
        resource.put("osType", server.getOsType());
        resource.put("resourceType", "scriptserver");
        resource.put("useKeyAuthentication", Boolean.TRUE.equals(server.getUseKeyAuthentication()));
        resource.put("oskey", server.getOsKey());
        resource.put("osuser", server.getOsUser());
        resource.put("opProperties", server.getOpProperties());
        resource.put("links", Map.of("self", Map.of("href",
                HttpUtil.getServerPart(request) + request.getContextPath() + "/" + server.getId())));
        return resource;
    }

    private ScriptServerDTO find(Long id) {
        try {
            return scriptServerDAO.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            return null;
        }
    }
}
