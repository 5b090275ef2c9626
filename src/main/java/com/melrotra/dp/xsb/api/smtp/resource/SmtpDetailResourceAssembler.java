package com.melrotra.dp.xsb.api.smtp.resource;

import com.melrotra.dp.xsb.api.smtp.domain.Smtp;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRbac;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds out a smtp resource object to return.
 *
 */
@Component
public class SmtpDetailResourceAssembler {

	@Autowired
	private SmtpRbac rbac;

	/**
	 * Builds the full detail view; SmtpsResourceAssembler also uses it for each item of the
	 * collection.
	 */
	public SmtpDetailResource toResource(Smtp smtp) {
		
		// create the resource and fill it with relevant properties
		SmtpDetailResource resource = new SmtpDetailResource();
		String id = smtp.getId();
		resource.setSmtpId(id);
		resource.setName(smtp.getName());
		resource.setHostAddress(smtp.getHostAddress());
		
		// build out the url to the rbac endpoint
		resource.setRbacPath(rbac.getRbacPath(id));
	
		// set the basic properties
		resource.setComment(smtp.getComment());
		resource.setPortNumber(smtp.getPortNumber());
		resource.setSslConnection(smtp.getSslConnection());
		resource.setTimeout(smtp.getTimeout());
		resource.setFromAddress(smtp.getFromAddress());
		resource.setSubjectPrefix(smtp.getSubjectPrefix());
		resource.setUser(smtp.getUser());
		if (smtp.getCertificate() != null)
			resource.setCertificate(new ObjWithHref(smtp.getCertificate().getHref()));
		resource.setRecordVersion(smtp.getRecordVersion());
		
		// create the links
		SmtpResourceLinks links = new SmtpResourceLinks();
		// Edit and delete links appear only when the caller holds "smtp.edit" or "smtp.deregister"
		// on this id.
		links.buildLinks(id, rbac.hasPermission(id, "smtp.edit"), rbac.hasPermission(id, "smtp.deregister"));
		resource.setLinks(links);
		
		return resource;
	}
}
