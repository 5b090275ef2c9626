/*
 * Builds the API view of a single audit log record from one of two inputs. The first is a raw
 * LogDTO, whose operation and description are translated through AuditLogTranslator with the
 * injected Translator. The second is a TranslatedAuditLogEntry, whose text is already translated
 * and is copied as it is. Both paths give the resource self and up links under the "audit" log
 * type, keyed by the record's UUID. They copy the single log time into both access and server time
 * as epoch milliseconds, and format groups the same way.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;
import com.melrotra.dp.xsb.api.endeavour.log.util.AuditLogTranslator;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuditLogDetailResourceAssembler {
	
	/**
	 * Shared by every call; only the LogDTO path passes it to AuditLogTranslator.
	 */
	private final Translator translator;
	
	@Autowired
	public AuditLogDetailResourceAssembler(Translator translator) {
		this.translator = translator;
	}
	
	public AuditLogDetailResource toResource(LogDTO dto) {
		AuditLogDetailResource auditLogDetailResource = new AuditLogDetailResource();
		
		AuditLogResourceLinks links = new AuditLogResourceLinks();
		
		String logType = "audit";
		String logId = dto.getUUID();
		links.buildLinks(logType, logId);
		
		auditLogDetailResource.setLinks(links);
		// Access and server time come from the same log time, so they are always equal;
		// getLogTime() must be non-null or this line throws.
		auditLogDetailResource.setAccessTime(dto.getLogTime().getTime());
		auditLogDetailResource.setServerTime(dto.getLogTime().getTime());
		auditLogDetailResource.setUser(dto.getUser());
		// Null groups become an empty string; any other value is wrapped in double quotes, so
		// admins becomes "admins" including the quote characters.
		auditLogDetailResource.setGroups(dto.getGroups() == null ? "" : ("\"" + dto.getGroups() + "\""));
		auditLogDetailResource.setOperation(AuditLogTranslator.getTranslatedOperation(dto, translator));
		auditLogDetailResource.setRequesterIp(dto.getRequesterIp());
		auditLogDetailResource.setDescription(AuditLogTranslator.getTranslatedDescription(dto, translator));
		
		return auditLogDetailResource;
	}

	/**
	 * AuditLogResourceAssembler uses this overload for each entry of an audit search page.
	 */
	public AuditLogDetailResource toResource(TranslatedAuditLogEntry entry) {
		AuditLogDetailResource auditLogDetailResource = new AuditLogDetailResource();
		
		AuditLogResourceLinks links = new AuditLogResourceLinks();
		
		String logType = "audit";
		String logId = entry.getUuid();
		links.buildLinks(logType, logId);
		
		auditLogDetailResource.setLinks(links);
		auditLogDetailResource.setAccessTime(entry.getLogTime().getTime());
		auditLogDetailResource.setServerTime(entry.getLogTime().getTime());
		auditLogDetailResource.setUser(entry.getUser());
		auditLogDetailResource.setGroups(entry.getGroups() == null ? "" : ("\"" + entry.getGroups() + "\""));
		// Operation and description are taken as already translated, so no Translator call is made
		// here.
		auditLogDetailResource.setOperation(entry.getOperation());
		auditLogDetailResource.setRequesterIp(entry.getRequesterIp());
		auditLogDetailResource.setDescription(entry.getDescription());
		
		return auditLogDetailResource;
	}
}
