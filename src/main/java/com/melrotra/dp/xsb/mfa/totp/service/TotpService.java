/*
 * Spring service that hands out TOTP login steps; each call to login() builds a new TotpLogin over
 * the injected enrollment DAO and returns it.
 */
package com.melrotra.dp.xsb.mfa.totp.service;

import com.melrotra.dp.xsb.mfa.totp.domain.login.TotpLogin;
import com.melrotra.dp.xsb.persistence.dao.TotpEnrollmentDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Time-based one-time password steps over the stored TOTP enrollments.
 */
@Service
public class TotpService {

	@Autowired
	private TotpEnrollmentDAO totpEnrollmentDAO;

	public TotpLogin login() {
		return new TotpLogin(totpEnrollmentDAO);
	}
}
