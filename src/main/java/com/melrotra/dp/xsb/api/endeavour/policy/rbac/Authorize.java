/*
 * Checks and grants policy permissions by delegating to AuthorizationLib on RBAC paths built by
 * Path. There are three levels: all policies, a policy type (the service id is passed as the
 * type), and a single policy given by type and id. by* and hasPermission return a boolean.
 * assertPolicy delegates to assertPermission, which decides what happens on denial.
 * authorizePolicy grants the new-policy permission set to the current principal.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.rbac;

import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize {

    /**
     * All checks and grants go through this library; it is wired by Spring or by the setter.
     */
    @Autowired
    private AuthorizationLib authorizationLib;

    //-----------//
    // policies. //
    //-----------//

    public boolean byPolicies(Permission permission) {
        return hasPermission(Path.getPolicyPath(), permission);
    }

    //---------//
    // policy. //
    //---------//

    public boolean byPolicy(EndeavourPolicyDTO policy, Permission permission) {
        // Unboxing the DTO's Long id throws a NullPointerException if the id is not set.
        return byPolicy(policy.getServiceId(), policy.getId().longValue(), permission);
    }

    public boolean byPolicy(Policy policy, Permission permission) {
        // The Policy id is a String, so a non-numeric id throws a NumberFormatException here.
        return byPolicy(policy.getServiceId(), Long.parseLong(policy.getId()), permission);
    }

    //--------------//
    // policy type. //
    //--------------//

    public boolean byPolicyType(String type, Permission permission) {
        return hasPermission(Path.getPolicyPath(type), permission);
    }

    //--------------------//
    // policy type and id. //
    //--------------------//

    public boolean byPolicy(String type, long id, Permission permission) {
        return hasPermission(Path.getPolicyPath(type, id), permission);
    }

    //-------------------------//
    // givePermissions Policy. //
    //-------------------------//

    public void authorizePolicy(EndeavourPolicyDTO policy) {
        // Needs the DTO's id to be set. The permissions are granted on that single policy's path,
        // not on its type.
        authorizationLib.givePermissionsToCurrentPrincipal(Path.getPolicyPath(policy.getServiceId(), policy.getId().longValue()),
                Permission.newPolicyPermissions());
    }

    public void authorizePolicy(Policy policy) {
        authorizationLib.givePermissionsToCurrentPrincipal(Path.getPolicyPath(policy.getServiceId(), Long.parseLong(policy.getId())),
                Permission.newPolicyPermissions());
    }

    //--------------//
    // assertPolicy //
    //--------------//

    public void assertPolicy(EndeavourPolicyDTO policy, Permission permission) {
        assertPolicy(policy.getServiceId(), policy.getId().longValue(), permission);
    }

    public void assertPolicy(Policy policy, Permission permission) {
        assertPolicy(policy.getServiceId(), Long.parseLong(policy.getId()), permission);
    }

    //----------------//
    // assertPolicies //
    //----------------//

    public void assertPolicy(Permission permission) {
        // Assertions pass the permission's string form straight to the library rather than going
        // through hasPermission.
        authorizationLib.assertPermission(Path.getPolicyPath(), permission.toString());
    }

    //-------------------//
    // assertPolicyType. //
    //-------------------//

    public void assertPolicy(String type, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(type), permission.toString());
    }

    //--------------//
    // assertPolicy //
    //--------------//

    public void assertPolicy(String type, long id, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(type, id), permission.toString());
    }

    //----------------//
    // hasPermission. //
    //----------------//

    public boolean hasPermission(String path, Permission permission) {
        // Every boolean check funnels here, with the Permission converted by toString.
        return authorizationLib.hasPermission(path, permission.toString());
    }

    //---------------//
    // bean pattern. //
    //---------------//

    public AuthorizationLib getAuthorizationLib() {
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }
}
