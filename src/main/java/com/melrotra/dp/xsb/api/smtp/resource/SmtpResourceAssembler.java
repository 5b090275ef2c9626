/*
 * Builds the summary form of an SMTP server, copying id, name, host, timeout, port and user into a
 * SmtpDetailResource and attaching the RBAC path and permission-dependent links.
 */
package com.melrotra.dp.xsb.api.smtp.resource;

import com.melrotra.dp.xsb.api.smtp.domain.Smtp;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRbac;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SmtpResourceAssembler {
	
	@Autowired
	private SmtpRbac rbac;

	/**
	 * Comment, SSL flag, sender, prefix, certificate and record version are not copied, so they
	 * keep the resource defaults (null, true, 0).
	 */
	public SmtpDetailResource toResource(Smtp smtp) {
		
		// create the resource and fill it with relevant properties
		SmtpDetailResource resource = new SmtpDetailResource();
		String smtpId = smtp.getId();
		resource.setSmtpId(smtpId);
		resource.setName(smtp.getName());
		resource.setHostAddress(smtp.getHostAddress());
		resource.setTimeout(smtp.getTimeout());
		resource.setPortNumber(smtp.getPortNumber());
		resource.setRbacPath(rbac.getRbacPath(smtpId));
		resource.setUser(smtp.getUser());
		
		// create the links
		SmtpResourceLinks links = new SmtpResourceLinks();
		// Two rbac checks per call; each one decides whether its link appears.
		links.buildLinks(smtpId, rbac.hasPermission(smtpId, "smtp.edit"), rbac.hasPermission(smtpId, "smtp.deregister"));
		resource.setLinks(links);
		
		return resource;
	}
}
