package com.melrotra.dp.xsb.api.security.controller;

import com.melrotra.dp.xsb.api.security.domain.PasswordChangeData;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.role.RoleService;
import com.melrotra.dp.xsb.service.role.RoleServiceFactory;
import com.melrotra.dp.xsb.service.user.UserService;
import com.melrotra.dp.xsb.service.user.UserServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the user API of the security part of the larger program, served at
 * /api/security/user on the program's own port, where the session part (SessionProvider), the
 * identity step of the auto-update (IdentityUpgrade) and the audit log (UserApiClientImpl) call
 * it. It hands on to the program's own user and role services; /api/security itself lists it.
 */
@RestController
public class UserController {

    @Autowired
    private UserServiceFactory userServiceFactory;

    @Autowired
    private RoleServiceFactory roleServiceFactory;

    /** The entry point of the security part: the collections it serves. */
    @GetMapping({ "", "/" })
    public Map<String, Object> root(HttpServletRequest request) {
        return Map.of("links", Map.of("user", Map.of("href", base(request) + "/user")));
    }

    /** One page of the users, in the order the user service lists them. */
    @GetMapping("/user")
    public Map<String, Object> list(@RequestParam(defaultValue = "100") int pageSize,
            @RequestParam(defaultValue = "0") int pageStartIndex, HttpServletRequest request) {
        List<UserDTO> all = users().list();
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = pageStartIndex; i < all.size() && i < pageStartIndex + pageSize; i++) {
            page.add(resource(all.get(i), request));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("users", page);
        body.put("total", all.size());
        return body;
    }

    @GetMapping("/user/{id}")
    public Map<String, Object> get(@PathVariable Long id, HttpServletRequest request) {
        return resource(users().get(id), request);
    }

    /**
     * Updates the user's name, source and resource pool permissions; the roles that the permissions
     * name must be held by the role service.
     */
    @PutMapping("/user/{id}")
    @SuppressWarnings("unchecked")
    public Map<String, Object> update(@PathVariable Long id, @RequestBody Map<String, Object> body,
            HttpServletRequest request) {
        UserService users = users();
        UserDTO user = users.get(id);
        if (body.get("name") != null) {
            user.setUserName((String) body.get("name"));
        }
        if (body.containsKey("sourceProvider")) {
            user.setSourceProvider((String) body.get("sourceProvider"));
            user.setSourceUser((String) body.get("sourceUser"));
            user.setSourceUserDN((String) body.get("sourceUserDN"));
        }
        if (body.get("permissions") != null) {
            RoleService roles = roleServiceFactory.getService();
            List<PermissionAssignment> permissions = new ArrayList<>();
            for (Map<String, Object> p : (List<Map<String, Object>>) body.get("permissions")) {
                PermissionAssignment permission = new PermissionAssignment();
                permission.setResourcePoolId((String) p.get("resourcePoolId"));
                permission.setResourcePath((String) p.get("resourcePath"));
                if (p.get("roleIds") != null) {
                    for (Object roleId : (Collection<Object>) p.get("roleIds")) {
                        roles.get(Long.valueOf(roleId.toString()));
                    }
                    permission.setRoleIds((Collection<String>) p.get("roleIds"));
                }
                if (p.get("permissionIds") != null) {
                    permission.setPermissionIds((Collection<String>) p.get("permissionIds"));
                }
                permissions.add(permission);
            }
            user.updatePermissions(permissions, false);
        }
        users.update(user);
        return resource(users.get(id), request);
    }

    /** Sets a new password (and a new name, when one is given) after checking the current one. */
    @PostMapping(value = "/user/{id}", params = { "action=changePassword" })
    public Map<String, Object> changePassword(@PathVariable Long id, @RequestBody PasswordChangeData change,
            HttpServletRequest request) {
        UserService users = users();
        UserDTO user = checked(users, id, change);
        user.setUserPassword(PasswordEncoder.encodePassword(change.getNewPassword()));
        if (user.isNativeAdminUser()) {
            user.setFlags(user.getFlags() | UserDTO.CONFIGADMIN_DEFAULT_PASSWORD_CHANGED);
        }
        user.setPasswordExpired(false);
        if (change.getNewUsername() != null) {
            user.setUserName(change.getNewUsername());
        }
        users.update(user);
        return resource(users.get(id), request);
    }

    /** Sets a new name after checking the current password. */
    @PostMapping(value = "/user/{id}", params = { "action=changeUsername" })
    public Map<String, Object> changeUsername(@PathVariable Long id, @RequestBody PasswordChangeData change,
            HttpServletRequest request) {
        UserService users = users();
        UserDTO user = checked(users, id, change);
        user.setUserName(change.getNewUsername());
        user.setUsernameExpired(false);
        users.update(user);
        return resource(users.get(id), request);
    }

    private static UserDTO checked(UserService users, Long id, PasswordChangeData change) {
        UserDTO user = users.get(id);
        if (change.getOldPassword() == null || !PasswordEncoder.validatePassword(user.getUserPassword(), change.getOldPassword())) {
            throw new XSBAuthenticationException("The current password is not the user's");
        }
        return user;
    }

    private UserService users() {
        return userServiceFactory.getService();
    }

    private static Map<String, Object> resource(UserDTO user, HttpServletRequest request) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", String.valueOf(user.getId()));
        resource.put("name", user.getUserName());
        resource.put("type", user.getUserType().name());
        resource.put("tenantId", user.getTenantId());
        resource.put("links", Map.of("self", Map.of("href", base(request) + "/user/" + user.getId())));
        return resource;
    }

    private static String base(HttpServletRequest request) {
        return HttpUtil.getServerPart(request) + request.getContextPath();
    }
}
