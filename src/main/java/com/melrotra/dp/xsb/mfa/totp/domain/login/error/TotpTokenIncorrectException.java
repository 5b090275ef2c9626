package com.melrotra.dp.xsb.mfa.totp.domain.login.error;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The TOTP token is missing or does not match the user's secret.
 */
public class TotpTokenIncorrectException extends XSBException {

	private static final long serialVersionUID = 1L;
}
