/*
 * Caches one license check result. CheckViolated passes the AuthService given to setAuthService to
 * CommonJobLogs.isLiceneViolated and stores the answer for GetIsViolated to return.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseViolationInfoImpl implements LicenseViolation {

    /**
     * Starts false, so GetIsViolated reports no violation until CheckViolated has run.
     */
    private Boolean IsViolated = false;
    private AuthService authService;
    private static final Logger logger = LoggerFactory.getLogger(LicenseViolationInfoImpl.class);
    
    /**
     * Package-private, so code outside this package cannot construct it directly.
     */
    LicenseViolationInfoImpl() {
        
    }
    
    @Override
    public Boolean GetIsViolated() {
        return IsViolated;
    }

    @Override
    public void CheckViolated() {
        IsViolated = CommonJobLogs.isLiceneViolated(logger, authService);
    }

    @Override
    public AuthService getAuthService() {
        return authService;
    }

    @Override
    public void setAuthService(AuthService auth) {
        authService = auth;
    }

}
