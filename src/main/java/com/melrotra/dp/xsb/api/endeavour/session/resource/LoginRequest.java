/*
 * Request body for a login, holding optional password-change data and an optional totp object with
 * a token, and ignoring unknown JSON properties. Convenience getters reach into PasswordChangeData
 * through one null-safe helper, and the totp helpers check both the object and its token. These
 * helpers are marked @JsonIgnore.
 */
package com.melrotra.dp.xsb.api.endeavour.session.resource;

import com.melrotra.dp.xsb.api.security.domain.PasswordChangeData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.function.Function;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRequest {
	
	@JsonUnwrapped
	private PasswordChangeData passwordChangeData;
	
	private Totp totp;

	@JsonIgnore
	public PasswordChangeData getPasswordChangeData() {
		return passwordChangeData;
	}
	
	@JsonIgnore
	public void setPasswordChangeData(PasswordChangeData passwordChangeData) {
		this.passwordChangeData = passwordChangeData;
	}
	
	public Totp getTotp() {
        return totp;
    }

    public void setTotp(Totp totp) {
        this.totp = totp;
    }

    @JsonIgnore
	public String getOsOldPassword() {
		return getPasswordChangeData(PasswordChangeData::getOsOldPassword);
	}
	
	/**
	 * Shared null guard that applies the given accessor only when passwordChangeData is set. This
	 * way getOsOldPassword and the others return null instead of throwing when the request carried
	 * no password-change data.
	 */
	private <T> T getPasswordChangeData(Function<PasswordChangeData, T> func) {
		if(passwordChangeData == null)
			return null;
		
		return func.apply(passwordChangeData);
	}

	@JsonIgnore
	public String getOsNewPassword() {
		return getPasswordChangeData(PasswordChangeData::getOsNewPassword);
	}

	@JsonIgnore
	public String getOsConfirmNewPassword() {
		return getPasswordChangeData(PasswordChangeData::getOsConfirmNewPassword);
	}

	@JsonIgnore
	public String getNewUsername() {
		return getPasswordChangeData(PasswordChangeData::getNewUsername);
	}

	/**
	 * Does nothing when no password-change data is present, so the value is then not kept
	 * anywhere.
	 */
	@JsonIgnore
	public void setOldPassword(String oldPassword) {
		if(passwordChangeData != null)
			passwordChangeData.setOldPassword(oldPassword);
	}
	
    @JsonIgnore
    public boolean hasTotpToken() {
        // Both checks are needed because a totp object may arrive without a token. getTotpToken
        // relies on this to return null in either case.
        return totp != null && totp.getToken() != null;
    }
    
    @JsonIgnore
    public String getTotpToken() {
        if(hasTotpToken()) {
            return totp.getToken();
        }
        return null;
    }
    
    /**
     * Nested holder for the one-time token, with a default constructor and a getter and setter for
     * the single token field.
     */
    public static class Totp {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
