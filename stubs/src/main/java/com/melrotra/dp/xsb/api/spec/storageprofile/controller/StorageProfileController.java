package com.melrotra.dp.xsb.api.spec.storageprofile.controller;

import com.melrotra.dp.xsb.api.spec.type.StorageProfileUpdatedCallback;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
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
 * Stand-in for the SLA (storage profile) API of the larger program, served at /api/spec/storageprofile
 * on the program's own port: a protection policy's storageworkflow entry names an SLA by its id and its
 * href there, the protection executors read its sub policies from that href, and SLA compliance and the
 * storage system delete check read it by id from the program's storage profile store, where this keeps
 * it. An update tells the program's callbacks, which copy the SLA's name and type into the policies.
 */
@RestController
public class StorageProfileController {

    @Autowired
    private StorageProfileDAO storageProfileDAO;

    @Autowired
    private List<StorageProfileUpdatedCallback> callbacks;

    /** Makes an SLA of {"name", "type", "spec": {"subpolicy": [...], "option": {...}}}. */
    @PostMapping({ "", "/" })
    public ResponseEntity<Map<String, Object>> create(@RequestBody StorageProfileDTO body, HttpServletRequest request) {
        return ResponseEntity.status(HttpStatus.CREATED).body(resource(storageProfileDAO.read(storageProfileDAO.create(body)), request));
    }

    @GetMapping({ "", "/" })
    public Map<String, Object> list(HttpServletRequest request) {
        List<Map<String, Object>> slas = new ArrayList<>();
        for (StorageProfileDTO profile : storageProfileDAO.listAll()) {
            slas.add(resource(profile, request));
        }
        return Map.of("storageprofiles", slas, "total", slas.size());
    }

    @GetMapping("/{id}")
    public ResponseEntity<Map<String, Object>> read(@PathVariable Long id, HttpServletRequest request) {
        StorageProfileDTO profile = find(id);
        return profile == null ? notFound(id) : ResponseEntity.ok(resource(profile, request));
    }

    /** Replaces the SLA's name, type and spec with those given. */
    @PutMapping("/{id}")
    public ResponseEntity<Map<String, Object>> update(@PathVariable Long id, @RequestBody StorageProfileDTO body,
            HttpServletRequest request) {
        StorageProfileDTO profile = find(id);
        if (profile == null) {
            return notFound(id);
        }
        profile.setName(body.getName());
        profile.setType(body.getType());
        profile.setSpec(body.getSpec());
        storageProfileDAO.update(profile);
        for (StorageProfileUpdatedCallback callback : callbacks) {
            callback.storageProfileUpdated(String.valueOf(id), profile);
        }
        return read(id, request);
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Map<String, Object>> delete(@PathVariable Long id) {
        if (find(id) == null) {
            return notFound(id);
        }
        storageProfileDAO.delete(id);
        return ResponseEntity.noContent().build();
    }

    private static ResponseEntity<Map<String, Object>> notFound(Long id) {
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(Map.of("description", "SLA " + id + " does not exist"));
    }

    private static Map<String, Object> resource(StorageProfileDTO profile, HttpServletRequest request) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", String.valueOf(profile.getId()));
        resource.put("name", profile.getName());
        resource.put("type", profile.getType());
        resource.put("spec", profile.getSpec());
        resource.put("links", Map.of("self", Map.of("href",
                HttpUtil.getServerPart(request) + request.getContextPath() + "/" + profile.getId())));
        return resource;
    }

    private StorageProfileDTO find(Long id) {
        try {
            return storageProfileDAO.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            return null;
        }
    }
}
