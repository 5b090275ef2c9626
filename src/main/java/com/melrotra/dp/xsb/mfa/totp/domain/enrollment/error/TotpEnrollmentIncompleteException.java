package com.melrotra.dp.xsb.mfa.totp.domain.enrollment.error;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The user is enrolled for TOTP but holds no secret yet (or it was expired).
 */
public class TotpEnrollmentIncompleteException extends XSBException {

	private static final long serialVersionUID = 1L;
}
