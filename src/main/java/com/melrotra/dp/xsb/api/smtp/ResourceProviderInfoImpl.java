/*
 * Describes SMTP server registrations to a shared resource-provider framework: a fixed name,
 * endpoint, RBAC paths and permission strings, plus lookups backed by the injected DAO.
 * getEnlisted turns every stored SMTP record into an Enlisted entry. The endpoint built for each
 * entry is handed back unchanged for edit and delete. getIdentityHrefs exposes the user attached
 * to one record. The DAO arrives through the autowired setter, so the DAO-backed methods rely on
 * Spring having injected it first.
 */
package com.melrotra.dp.xsb.api.smtp;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.SmtpDAO;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;
import com.melrotra.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo.Enlisted;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceProviderInfoImpl extends
		AbstractResourceProviderInfo {

	private SmtpDAO smtpDao;

	@Override
	public String getName() {
		return "smtp";
	}

	@Override
	public String getDisplayName() {
		return "Smtp";
	}

	@Override
	public String getEndpoint() {
		return "api/smtp";
	}
	
	@Override
	public String getRbacPath(String siteId) {
		return "smtp:0";
	}
	
	/**
	 * Parses the enlisted id as a long and formats it with the # pattern, so no grouping
	 * separators appear: id "1234" yields "smtp:0/smtp:1234" rather than "smtp:0/smtp:1,234". A
	 * non-numeric id throws NumberFormatException.
	 */
	@Override
	public String getRbacPath(Enlisted enlisted, String siteId) {
		return MessageFormat.format( "smtp:0/smtp:{0,number,#}", Long.parseLong(enlisted.getId()) );
	}
	
	@Override
	public String getSiteId(long providerId) {
		return "-1";
	}

	/**
	 * Returns an empty list when the record or its user is missing. Otherwise it returns a
	 * fixed-size one-element list holding the user's href.
	 */
	@Override
	public List<String> getIdentityHrefs(long providerId) {
		SmtpDTO dto = smtpDao.read(providerId);
		
		ObjWithHref user = null;
		if (dto != null) {
			user = dto.getUser();
		}
		
		if (user == null) {
			return Collections.emptyList();
		}
		
		return Arrays.asList(user.getHref());
	}
	
	@Override
	public List<Enlisted> getEnlisted() {

		List<SmtpDTO> dtos = smtpDao.listAll();
		List<Enlisted> retVal = new ArrayList<Enlisted>();

		for (SmtpDTO dto : dtos) {
			Enlisted e = new Enlisted();

			e.setAddress(dto.getHostAddress());
			e.setComment(dto.getComment());
			// Each stored record must carry a non-null id, since it is turned into a string here
			// and reused in the endpoint below.
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(getName());
			// Builds the per-record endpoint; for example, id 42 gives "api/smtp/42".
			e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));

			retVal.add(e);
		}

		return retVal;
	}

	@Override
	public String getCreateEndpoint() {
		return getEndpoint();
	}

	@Override
	public String getEditEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getDeleteEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	public SmtpDAO getSmtpDAO() {
		return smtpDao;
	}

	@Autowired
	public void setSmtpDAO(SmtpDAO smtpDAO) {
		this.smtpDao = smtpDAO;
	}

	@Override
	public String getCreatePermissionString() {
		return "smtp.register";
	}

	@Override
	public String getEditPermissionString() {
		return "smtp.edit";
	}

	@Override
	public String getDeletePermissionString() {
		return "smtp.deregister";
	}
}
