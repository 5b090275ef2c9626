/*
 * Contract for a license check: CheckViolated computes and stores the result using the AuthService
 * set here, and GetIsViolated returns the stored value.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.service.authentication.AuthService;

public interface LicenseViolation {
    public Boolean GetIsViolated();
    public void CheckViolated();
    public AuthService getAuthService();
    public void setAuthService(AuthService authService);
}
