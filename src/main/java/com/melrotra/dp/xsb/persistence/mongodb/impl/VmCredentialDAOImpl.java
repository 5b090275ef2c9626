/*
 * Persists VM credential documents in the collection named after the VMCREDENTIAL type, refusing
 * duplicates before insert. A credential is identified by vsphereId, vmId and instance name, plus
 * either its user or, when no user is set, its key. isVmCredentialExist picks the user query or
 * the key query, and create uses it to throw XSBRecordAlreadyExistException instead of inserting a
 * second match. The lookups wrap any query failure in an XSBDAOException tagged with the
 * VMCREDENTIAL type.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class VmCredentialDAOImpl extends DBEntityDAOImpl<VmCredentialDTO> implements VmCredentialDAO {

	private static final String VSPHEREID = "vsphereId";
	private static final String VMID = "vmId";
	private static final String USER = "user";
	private static final String KEY = "key";
	/**
	 * The instance name is matched against the document field "name".
	 */
	private static final String INSTANCENAME = "name";

	public VmCredentialDAOImpl() {
		myDTO=DTOType.VMCREDENTIAL;
	}

	public boolean isVmCredentialExist(String vsphereId, String vmId,ObjWithHref user, KeyWithHref key, String instanceName) {
		VmCredentialDTO credential;
		// The user takes precedence: when both user and key are given, the key is ignored. When
		// user is null, the key query runs even if key is null too.
		if(user!=null)
			credential=getVmCredentialFromDB(vsphereId, vmId, user, instanceName);
		else
			credential=getVmCredentialFromDB(vsphereId, vmId, key, instanceName);

		return credential != null;
	}

	public VmCredentialDTO getVmCredentialFromDB(String vsphereId, String vmId, ObjWithHref user, String instanceName) {
		// All four conditions must hold at once, and the user is compared as a whole value against
		// the stored user field. findOne returns null when nothing matches, which
		// isVmCredentialExist reads as "not present".
		Query q = Query
				.query(Criteria.where(VMID).is(vmId).and(VSPHEREID).is(vsphereId).and(USER).is(user).and(INSTANCENAME).is(instanceName));
		VmCredentialDTO credential = null;
		try {
			credential = mongoOps.findOne(q, VmCredentialDTO.class, myDTO.name());
		} catch (Exception e) {
			// The original exception is kept as the cause, and the type is set so callers can tell
			// which collection failed.
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
		return credential;
	}

	public VmCredentialDTO getVmCredentialFromDB(String vsphereId, String vmId, KeyWithHref key, String instanceName) {
		Query q = Query
				.query(Criteria.where(VMID).is(vmId).and(VSPHEREID).is(vsphereId).and(KEY).is(key).and(INSTANCENAME).is(instanceName));
		VmCredentialDTO credential = null;
		try {
			credential = mongoOps.findOne(q, VmCredentialDTO.class, myDTO.name());
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
		return credential;
	}

	@Override
	public Long create(VmCredentialDTO domainObj) {
		// Uniqueness is checked on vsphereId, vmId, instanceName and user.
		// With a null user the check falls to the key lookup with the object's key.
		if (isVmCredentialExist(domainObj.getVsphereId(), domainObj.getVmId(), domainObj.getUser(), domainObj.getKey(),
				domainObj.getInstanceName())) {
			// The message arguments include the user but not the key, so a duplicate found through
			// the key lookup reports a null user.
			throw new XSBRecordAlreadyExistException(
					messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(),
							new Object[] { domainObj.getVsphereId(), domainObj.getVmId(), domainObj.getUser(),
									domainObj.getInstanceName() },
							locale),
					DTOType.VMCREDENTIAL);
		}

		// The record is inserted only after the duplicate check passes.
		return createWithLongId(domainObj);
	}

	@Override
	public void update(VmCredentialDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public VmCredentialDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public VmCredentialDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");

	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<VmCredentialDTO> listAll() {
		return listAllDocuments();
	}
}
