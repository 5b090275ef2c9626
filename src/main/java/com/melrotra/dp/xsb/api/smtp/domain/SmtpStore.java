package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHrefAndGet;
import com.melrotra.dp.xsb.persistence.dao.SmtpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Maps between Smtp domain objects and the SmtpDTO records read and written through SmtpDAO.
 */
@Component
public class SmtpStore {

	@Autowired
	private SmtpDAO smtpDAO;

	public Smtp create(Smtp smtp) {
		// create in the db
		SmtpDTO dto = convertToDTO(smtp);
		// The DAO returns the new key as an Object, cast here to Long; the record is then read
		// back, so the returned Smtp reflects what was stored, including its generated id.
		Long id = smtpDAO.create(dto);

		// read back
		return read(id.toString());
	}

	public void update(Smtp smtp) {
		// update in the db
		SmtpDTO dto = convertToDTO(smtp);
		// convertToDTO starts from the stored record when the id is set, so fields it does not
		// copy keep their stored values.
		smtpDAO.update(dto);
	}

	public Smtp read(String id) {
		SmtpDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	public void delete(String id) {
		try {
			// The id must be numeric or Long.parseLong throws NumberFormatException; a missing
			// record becomes SmtpDoesNotExistException wrapping the DAO exception.
			smtpDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			SmtpDoesNotExistException ex = new SmtpDoesNotExistException(msg, e);
			throw ex;
		}
	}

	public List<Smtp> listAll() {
		List<Smtp> smtps = new ArrayList<Smtp>();
		List<SmtpDTO> dtos = smtpDAO.listAll();
		for (SmtpDTO dto : dtos) {
			Smtp smtp = convertFromDTO(dto);
			smtps.add(smtp);
		}
		return smtps;
	}

	public ResourceProperties getPropertiesAsObject(Smtp smtp) {
		String smtpId = smtp.getId();
		// Without an id nothing is stored, so an empty ResourceProperties is returned; the same
		// happens when the stored string is null or empty.
		if (smtpId != null) {
			SmtpDTO dto = readFromDB(smtpId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	public void setPropertiesAsObject(Smtp smtp, ResourceProperties resProps) {
		// update in the db
		String smtpId = smtp.getId();
		// Without an id the call does nothing; otherwise only the properties column of the stored
		// record is rewritten.
		if (smtpId != null) {
			SmtpDTO dto = readFromDB(smtpId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			smtpDAO.update(dto);
		}
	}

	/**
	 * Private method to read data from the dao.
	 * Throws a fast fail exception if the object doesn't exist.
	 * @return SmtpDTO object
	 */
	private SmtpDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}

	/**
	 * Turns the DAO's not-found exception into SmtpDoesNotExistException with the id in the
	 * message, e.g. "id (42)".
	 */
	private SmtpDTO readFromDB(Long id) {
		SmtpDTO dto = null;
		try {
			dto = smtpDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			SmtpDoesNotExistException ex = new SmtpDoesNotExistException(msg, e);
			throw ex;
		}
		return dto;
	}

	@SuppressWarnings("unchecked")
	private Smtp convertFromDTO(SmtpDTO dto) {
		Smtp smtp = new Smtp();

		// read properties from the dto, and set them
		smtp.setComment(dto.getComment());
		smtp.setHostAddress(dto.getHostAddress());
		smtp.setId(String.valueOf(dto.getId()));
		smtp.setName(dto.getName());
		smtp.setPortNumber(dto.getPortNumber());
		smtp.setSslConnection(dto.isSSLConnection());
		smtp.setUsername(dto.getUserName());
		smtp.setPassword(dto.getPassword());
		smtp.setUser(dto.getUser());
		if (dto.getCertificate() != null)
			smtp.setCertificate(new ObjWithHrefAndGet(dto.getCertificate()));
		smtp.setRecordVersion(dto.getRecordVersion());

		// read properties from dto, for now its only from the smtp_info section
		Map<String, Object> properties = ((Map<String, Object>)dto.retrievePropertiesAsObject().getProperty("smtp_info"));
		// Only the "smtp_info" section is read; if it is absent, timeout, subject prefix and from
		// address stay unset, and unknown keys are ignored.
		if (properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				if (entry.getKey().equals("email_timeout")) {
					Integer timeoutValue = (Integer)entry.getValue();
					// A missing or negative email_timeout becomes null, e.g. -1 gives null while
					// 30 is kept.
					if (timeoutValue != null && timeoutValue >= 0)
						smtp.setTimeout((Integer)entry.getValue());
					else
						smtp.setTimeout(null);
				} else if (entry.getKey().equals("email_sub_prefix")) {
					smtp.setSubjectPrefix((String)entry.getValue());
				} else if (entry.getKey().equals("email_from_addr")) {
					smtp.setFromAddress((String)entry.getValue());
				}
			}
		}

		// uniqueId maps to the DTO's hostId in both directions.
		smtp.setUniqueId(dto.getHostId());
		smtp.setPropertiesJson(dto.getProperties());

		return smtp;
	}

	/**
	 * Builds a SmtpDTO instance.
	 * If the SMTP account is new, the constructor will be called, otherwise it will read from the database.
	 * When read from the database, if it's not present this method will fail fast.
	 */
	private SmtpDTO convertToDTO(Smtp smtp) {
		// A null id means a new record; otherwise the stored record is loaded first and a removed
		// one fails fast with SmtpDoesNotExistException.
		SmtpDTO dto = null;

		// read an existing or create a new one
		if (smtp.getId() == null) {
			dto = new SmtpDTO();
			if (smtp.getUser() == null && smtp.getUsername() != null) {
				dto.setUserName(smtp.getUsername());
				dto.setPassword(smtp.getPassword());
			}
		} else
			dto = readFromDB(Long.parseLong(smtp.getId()));

		// assign all the objects properties to the dto
		dto.setName(smtp.getName());
		dto.setHostAddress(smtp.getHostAddress());
		dto.setComment(smtp.getComment());
		dto.setPortNumber(smtp.getPortNumber());
		dto.setSSLConnection(smtp.getSslConnection());
		dto.setUser(smtp.getUser());
		dto.setHostId(smtp.getUniqueId());
		dto.setProperties(smtp.getPropertiesJson());
		// Only the certificate href is stored; a null certificate leaves any stored one in place.
		if (smtp.getCertificate() != null)
			dto.setCertificate(new ObjWithHref(smtp.getCertificateHref()));
		dto.setRecordVersion(smtp.getRecordVersion());

		return dto;
	}
}
