package com.melrotra.dp.xsb.api.identity.controller;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the identity API of the larger program, served at /api/identity/user on the
 * program's own port: the accounts (user name and password) that a storage system, an SMTP server
 * or a script server is registered with are named by their href there, and the program reads them
 * back from its identity user store by the href's id. It keeps them in that store, the password
 * encrypted as the program's own identity users are.
 */
@RestController
public class IdentityUserController {

    @Autowired
    private IdentityUserDAO identityUserDAO;

    /** Makes an account of {"name", "username", "password"} (type "system" unless one is given). */
    @PostMapping("/user")
    @ResponseStatus(HttpStatus.CREATED)
    public Map<String, Object> create(@RequestBody Map<String, String> body, HttpServletRequest request) {
        IdentityUserDTO user = new IdentityUserDTO();
        user.setType(body.getOrDefault("type", "system"));
        user.setName(body.getOrDefault("name", body.get("username")));
        user.setUsername(body.get("username"));
        ResourceProperties props = ResourceProperties.deserializeFromJSONString(user.getProperties());
        user.setPassword(PasswordUtils.encryptPassword(body.get("password"), props));
        user.setProperties(props.serializeAsJSON());
        return get(identityUserDAO.create(user), request);
    }

    @GetMapping("/user/{id}")
    public Map<String, Object> get(@PathVariable Long id, HttpServletRequest request) {
        IdentityUserDTO user = identityUserDAO.read(id);
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", String.valueOf(id));
        resource.put("name", user.getName());
        resource.put("username", user.getUsername());
        resource.put("type", user.getType());
        resource.put("links", Map.of("self", Map.of("href",
                HttpUtil.getServerPart(request) + request.getContextPath() + "/user/" + id)));
        return resource;
    }
}
