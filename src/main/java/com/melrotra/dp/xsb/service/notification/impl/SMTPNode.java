/*
 * SMTP settings node that adds an ObjWithHref user reference to the fields inherited from
 * SMTPBase; JSON properties it does not declare are skipped during deserialization.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.commons.SMTPBase;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

@JsonIgnoreProperties (ignoreUnknown = true)
public class SMTPNode extends SMTPBase {
	private ObjWithHref user;

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}
}
