package com.melrotra.dp.xsb.api.script.controller;

import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the script API of the larger program, served at /api/script on the program's own
 * port: a policy's guest script names a script by its href there, and the program reads its file
 * name ("name") and where its content is in the program's blob store ("storeId"), then the content
 * from that store. An upload keeps the file in the blob store (type "script"), under its name.
 */
@RestController
public class ScriptController {

    private static final String SCRIPT = "script";

    @Autowired
    private BlobDAO blobDAO;

    /** Uploads a script: the request body is the file, ?name= its file name. */
    @PostMapping({ "", "/" })
    public ResponseEntity<Map<String, Object>> upload(@RequestParam String name, @RequestBody byte[] content,
            HttpServletRequest request) {
        BlobDTO blob = new BlobDTO();
        blob.setName(name);
        blob.setType(SCRIPT);
        return ResponseEntity.status(HttpStatus.CREATED).body(resource(blobDAO.read(blobDAO.create(blob, content)), request));
    }

    @GetMapping({ "", "/" })
    public Map<String, Object> list(HttpServletRequest request) {
        List<Map<String, Object>> scripts = new ArrayList<>();
        for (BlobDTO blob : blobDAO.listAll()) {
            if (SCRIPT.equals(blob.getType())) {
                scripts.add(resource(blob, request));
            }
        }
        return Map.of("scripts", scripts, "total", scripts.size());
    }

    @GetMapping("/{id}")
    public ResponseEntity<Map<String, Object>> read(@PathVariable Long id, HttpServletRequest request) {
        BlobDTO blob = find(id);
        return blob == null || !SCRIPT.equals(blob.getType()) ? ResponseEntity.notFound().build()
                : ResponseEntity.ok(resource(blob, request));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        blobDAO.delete(id);
        return ResponseEntity.noContent().build();
    }

    private static Map<String, Object> resource(BlobDTO blob, HttpServletRequest request) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", String.valueOf(blob.getId()));
        resource.put("name", blob.getName());
        resource.put("storeId", String.valueOf(blob.getId()));
        resource.put("links", Map.of("self", Map.of("href",
                HttpUtil.getServerPart(request) + request.getContextPath() + "/" + blob.getId())));
        return resource;
    }

    private BlobDTO find(Long id) {
        try {
            return blobDAO.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            return null;
        }
    }
}
