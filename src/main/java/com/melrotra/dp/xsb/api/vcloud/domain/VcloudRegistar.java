/*
 * Converts between the API's Vcloud domain object and the persisted VcloudDTO, and runs create,
 * read, update, delete and list through the VcloudDAO. Records are addressed by a string id parsed
 * to a long, so a non-numeric id fails with NumberFormatException before the DAO is reached. The
 * stored name is built by joining host, organization and user name, and update rebuilds it when
 * any of those change. The permission-verify methods delegate to read.
 */
package com.melrotra.dp.xsb.api.vcloud.domain;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dao.VcloudDAO;
import com.melrotra.dp.xsb.persistence.dto.VcloudDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VcloudRegistar {
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	/**
	 * Set through setVcloudDAO rather than autowired; it must be set before any other method is
	 * called, since every operation goes through it.
	 */
	private VcloudDAO vcloudDAO;
	private static final Logger logger = LoggerFactory.getLogger(VcloudRegistar.class);

	@Autowired
	private EnumMessageSource logMessages;

	public void setVcloudDAO(VcloudDAO vcloudDAO) {
		this.vcloudDAO = vcloudDAO;
	}

	/**
	 * Inserts the record, then reads it back by the returned key, so the result carries the
	 * generated id and the values as stored. Example: host h, organization o and user u give the
	 * name hou.
	 */
	public Vcloud create(Vcloud vcloud) {

		VcloudDTO dto = new VcloudDTO();
		dto.setOrgnization(vcloud.getOrganization());
		dto.setUserName(vcloud.getUsername());
		dto.setPassword(vcloud.getPassword());
		dto.setHost(vcloud.getHost());
		dto.setSSLConnection(vcloud.isSsl());
		dto.setComment(vcloud.getComment());
		dto.setName(vcloud.getHost() + vcloud.getOrganization()
				+ vcloud.getUsername());
		final Long vcloudId = vcloudDAO.create(dto);
		
		final VcloudDTO dtoAdded = vcloudDAO.read(vcloudId);
		Vcloud vcloudAdded = new Vcloud();
		vcloudAdded.setHost(dtoAdded.getHost());
		vcloudAdded.setId(dtoAdded.getId().toString());
		vcloudAdded.setOrganization(dtoAdded.getOrgnization());
		vcloudAdded.setPassword(dtoAdded.getPassword());
		vcloudAdded.setSsl(dtoAdded.isSSLConnection());
		vcloudAdded.setUsername(dtoAdded.getUserName());
		vcloudAdded.setComment(dtoAdded.getComment());
		
		return vcloudAdded; 
		
	}

	/**
	 * Partial update: a null field in the request leaves the stored value unchanged.
	 */
	public void update(Vcloud vcloud, String vcloudId) {

		VcloudDTO dto = vcloudDAO
				.read(Long.parseLong(vcloudId));
		if (vcloud.getHost() != null) {
			dto.setHost(vcloud.getHost());
		}

		if (vcloud.getOrganization() != null) {
			dto.setOrgnization(vcloud.getOrganization());
		}

		if (vcloud.getComment() != null) {
			dto.setComment(vcloud.getComment());
		}

		if (vcloud.getUsername() != null) {
			dto.setUserName(vcloud.getUsername());
		}

		if (vcloud.getPassword() != null) {
			dto.setPassword(vcloud.getPassword());
		}

		// The ssl flag has no null check, so the request's value is written whenever it differs
		// from the stored one.
		if (vcloud.isSsl() != dto.isSSLConnection()) {
			dto.setSSLConnection(vcloud.isSsl());
		}
		
		// the name is derived from host, organization and user name
		if (vcloud.getHost() != null
				|| vcloud.getOrganization() != null
				|| vcloud.getUsername() != null ) {
			// Built from the merged DTO values, so unchanged parts keep their stored text.
			// Example: stored h1, o, u with only host h2 sent gives h2ou, while a request changing
			// only the comment leaves the name alone.
			dto.setName( dto.getHost()
							+ dto.getOrgnization()
							+ dto.getUserName());
		}

		vcloudDAO.update(dto);
	}

	public Vcloud read(String vcloudId) {
		final VcloudDTO dto = vcloudDAO.read(Long.parseLong(vcloudId));
		Vcloud vcloudAdded = new Vcloud();
		vcloudAdded.setHost(dto.getHost());
		vcloudAdded.setId(dto.getId().toString());
		vcloudAdded.setOrganization(dto.getOrgnization());
		vcloudAdded.setPassword(dto.getPassword());
		vcloudAdded.setSsl(dto.isSSLConnection());
		vcloudAdded.setUsername(dto.getUserName());
		vcloudAdded.setComment(dto.getComment());
		return vcloudAdded;
	}

	public void delete(String vcloudId) {
		vcloudDAO.delete(Long.parseLong(vcloudId));
	}

	/**
	 * Maps each DTO to a domain object in the order the DAO returns them; an empty DAO list gives
	 * an empty result.
	 */
	public List<Vcloud> listAll() {
		List<Vcloud> vclouds = new ArrayList<Vcloud>();
		List<VcloudDTO> dtos = vcloudDAO.listAll();
		for (VcloudDTO dto : dtos) {
			Vcloud vcloud = new Vcloud();
			vcloud.setComment( dto.getComment());
			vcloud.setHost(dto.getHost());
			vcloud.setId(dto.getId().toString());
			vcloud.setOrganization(dto.getOrgnization());
			vcloud.setPassword(dto.getPassword());
			vcloud.setSsl(dto.isSSLConnection());
			vcloud.setUsername(dto.getUserName());
			vclouds.add( vcloud);
		}
		return vclouds;
	}
	
	/**
	 * Succeeds only if read completes for the id; whatever read throws propagates to the caller,
	 * and the other verify methods behave the same way.
	 */
	public void verifyDeletePermission(String vcloudId) {
		read(vcloudId);
	}
	
	public void verifyReadPermission(String vcloudId) {
		read(vcloudId);
	}

	public void verifyWritePermission(String vcloudId) {
		read(vcloudId);
	}

	public void verifyAdminPermission(String vcloudId) {
		read(vcloudId);
	}
	
}
