/*
 * Persists license files through LicenseFileDAO, guarding operations with LicenseRbac and keeping
 * association vertices in AssocLib. Licenses share the DAO with other records and are told apart
 * by a type starting with License:, which convertToDTO adds and convertFromDTO strips. DAO
 * failures become the license exceptions. Ids are strings at this API and longs in the DAO.
 */
package com.melrotra.dp.xsb.service.license.client;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.LicenseFileDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LicenseFileDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseStore {

	private static final Logger logger = LoggerFactory.getLogger(LicenseStore.class);

	private static final String LICENSE_PREFIX = "License:";
	@Autowired
	private LicenseFileDAO licenseFileDAO;
	@Autowired
	private LicenseRbac rbac;
	@Autowired
	private AssocLib assocLib;

	/**
	 * Checks create permission, stores the record and its content, then grants the caller view,
	 * edit and delete on the new id. If that grant fails, the record stays stored and XSBException
	 * is thrown.
	 */
	public String create(LicenseFile licenseFile, InputStream inputStream, String sessionId) {

		rbac.assertPermission(LicenseRbac.PERM_CREATE, sessionId);

		Long id = 0L;
		try {
			LicenseFileDTO dto = convertToDTO(licenseFile);
			id = licenseFileDAO.create(dto, inputStream);

		} catch (XSBRecordAlreadyExistException e) {
			LicenseExistsException ex = new LicenseExistsException(e);
			throw ex;
		} catch (XSBDuplicateRecordException e) {

			LicenseExistsException ex = new LicenseExistsException(e);
			throw ex;
		}

		try {
			rbac.giveOwnershipPermissions(id);
		} catch (Exception e) {
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}

		return String.valueOf(id);
	}

	/**
	 * Order matters: the permission check runs first, then the in-use check, then the record
	 * delete. The vertex is removed last, and a failure there is only logged. A non-numeric id
	 * fails in Long.valueOf with NumberFormatException before the catch below is reached.
	 */
	public void delete(String id) {

		rbac.assertPermission(Long.valueOf(id), LicenseRbac.PERM_DELETE);

		// prior to deleting the license file check if does not has any references
		// otherwise don't allow to delete it...
		validateLicenseToBeDeleted(id);

		try {
			licenseFileDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			LicenseDoesNotExistException ex = new LicenseDoesNotExistException(e);
			ex.setParams(new String[] { id });
			throw ex;
		}

		try {
			assocLib.deleteVertex("script", id);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for license (" + id + "), reason: ", e);
		}

	}

	private void validateLicenseToBeDeleted(String id) {

		// Any incoming USES edge to the license's script vertex means something depends on it, so
		// deletion is refused.
		List<Edge> edges = assocLib.getIncomingEdges("script", id, "USES");

		if (!edges.isEmpty()) {
			throw new LicenseCannotbeDeletedInUseException();
		}
	}

	/**
	 * Requires view or limited-view on the license path. A record whose type does not start with
	 * License: is reported as missing rather than returned.
	 */
	public LicenseFile get(String id) {

		Long licenseId = Long.valueOf(id);
		if (!rbac.hasPermission(licenseId, LicenseRbac.PERM_VIEW)
				&& !rbac.hasPermission(licenseId, LicenseRbac.PERM_LIMITEDVIEW)) {
			throw new XSBAuthorizationException();
		}

		LicenseFileDTO dto = readFromDB(id);

		if (dto.getType().startsWith("License:")) {
			return convertFromDTO(dto);
		}

		// The record is not a License file
		throw new LicenseDoesNotExistException(id);
	}

	/**
	 * Reads content without any permission check; an unknown or non-numeric id throws
	 * LicenseDoesNotExistException.
	 */
	public InputStream getInputStream(String id) {

		LicenseFileDTO dto = readFromDB(id);

		return licenseFileDAO.getInputStream(dto);
	}

	public List<LicenseFile> getAll() {
		return getAll(null);
	}

	/**
	 * Lists all records, then keeps those with the prefix; the view check runs only for a
	 * non-empty session id, after the listing.
	 */
	public List<LicenseFile> getAll(String sessionId) {

		List<LicenseFile> licenseFiles = new ArrayList<LicenseFile>();

		List<LicenseFileDTO> dtos = licenseFileDAO.listAll();

		if (sessionId != null && !sessionId.isEmpty()) {
			rbac.assertPermission(LicenseRbac.PERM_VIEW, sessionId);
		}

		for (LicenseFileDTO dto : dtos) {
			if (dto.getType().startsWith(LICENSE_PREFIX)) {
				licenseFiles.add(convertFromDTO(dto));
			}
		}

		return licenseFiles;
	}

	private LicenseFileDTO readFromDB(String id) {

		LicenseFileDTO dto = null;

		try {
			dto = (LicenseFileDTO) licenseFileDAO.read(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			LicenseDoesNotExistException ex = new LicenseDoesNotExistException(e);
			ex.setParams(new String[] { id });
			throw ex;
		}

		return dto;
	}

	/**
	 * With an id, the existing record is loaded and overwritten. A null type keeps the stored
	 * type, and a null lastUpdated becomes the current time.
	 */
	private LicenseFileDTO convertToDTO(LicenseFile licenseFile) {

		LicenseFileDTO dto;

		if (licenseFile.getId() == null) {
			dto = new LicenseFileDTO();
		} else {
			dto = readFromDB(licenseFile.getId());
		}

		if (licenseFile.getType() != null) {
			// A type of pro is stored as License:pro.
			dto.setType(LICENSE_PREFIX + licenseFile.getType());
		}

		dto.setName(licenseFile.getName());
		dto.setComment(licenseFile.getComment());

		if (licenseFile.getLastUpdated() == null) {
			dto.setLastUpdated(new Date());
		} else {
			dto.setLastUpdated(new Date(licenseFile.getLastUpdated()));
		}

		return dto;
	}

	/**
	 * The store id mirrors the record id, and the prefix is removed, e.g. License:pro becomes pro.
	 */
	private LicenseFile convertFromDTO(LicenseFileDTO dto) {

		LicenseFile licenseFile = new LicenseFile();

		licenseFile.setId(String.valueOf(dto.getId()));
		licenseFile.setStoreId(String.valueOf(dto.getId()));
		if (dto.getType() != null && dto.getType().startsWith("License:")) {
			licenseFile.setType(dto.getType().substring(LICENSE_PREFIX.length()));
		} else {
			licenseFile.setType(dto.getType());
		}
		licenseFile.setName(dto.getName());
		licenseFile.setLastUpdated(dto.getLastUpdated().getTime());
		licenseFile.setComment(dto.getComment());

		return licenseFile;
	}
}
