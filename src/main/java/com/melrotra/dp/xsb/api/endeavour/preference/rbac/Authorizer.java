package com.melrotra.dp.xsb.api.endeavour.preference.rbac;

import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks permissions for the Endeavour Preference screens.
 */
@Component
public class Authorizer {
    /**
     * Screen id for the Global Preferences screen.
     */
    private static final String GLOBAL_PREFERENCE_SCREEN_ID = "300";

    /**
     * Library used to verify the user permissions.
     */
    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * Checks that the user has permissions to view the Global Preferences screen.
     */
    public void assertViewPermissions() {
        // Checks view permission against the Global Preferences screen path. Whether a denial
        // throws is decided by AuthorizationLib.
        authorizationLib.assertPermission(globalPreferenceRbacPath(), Permission.VIEW.getId());
    }

    private static String globalPreferenceRbacPath() {
        // Yields "root:0/screen:0/screen:300". The screen id is always the last path segment.
        return "root:0/screen:0/screen:" + GLOBAL_PREFERENCE_SCREEN_ID;
    }
}
