package com.melrotra.dp.xsb.mfa.totp.domain.login;

import com.melrotra.dp.xsb.mfa.totp.domain.enrollment.error.TotpEnrollmentIncompleteException;
import com.melrotra.dp.xsb.mfa.totp.domain.login.error.TotpTokenIncorrectException;
import com.melrotra.dp.xsb.persistence.dao.TotpEnrollmentDAO;
import com.melrotra.dp.xsb.persistence.dto.TotpEnrollmentDTO;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * Second login step: a user whose name is associated with a TOTP enrollment must give the current
 * time-based code (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits, one step of clock drift either way)
 * of the enrollment's Base32 secret. A user with no enrollment is not asked for one.
 */
public class TotpLogin {

	private static final long STEP_MILLIS = 30_000L;
	private static final int DRIFT_STEPS = 1;

	private final TotpEnrollmentDAO totpEnrollmentDAO;

	public TotpLogin(TotpEnrollmentDAO totpEnrollmentDAO) {
		this.totpEnrollmentDAO = totpEnrollmentDAO;
	}

	public void authenticate(String username, String token) {
		Optional<TotpEnrollmentDTO> enrollment = totpEnrollmentDAO.findByAssociationId(username);
		if (!enrollment.isPresent()) {
			return;
		}
		if (!enrollment.get().hasSecret()) {
			throw new TotpEnrollmentIncompleteException();
		}
		if (token == null || !matches(new Base32().decode(enrollment.get().getSecret().trim()), token.trim())) {
			throw new TotpTokenIncorrectException();
		}
	}

	private static boolean matches(byte[] key, String token) {
		long step = System.currentTimeMillis() / STEP_MILLIS;
		for (long s = step - DRIFT_STEPS; s <= step + DRIFT_STEPS; s++) {
			if (code(key, s).equals(token)) {
				return true;
			}
		}
		return false;
	}

	private static String code(byte[] key, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			int o = h[h.length - 1] & 0x0f;
			int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
			return String.format("%06d", bin % 1_000_000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
