/*
 * Converts between InfoMessage domain objects, LogMessageDTO persistence objects and
 * InfoMessageResource output objects. Both toResource variants copy the message fields one by one
 * and attach links from InfoMessageResourceLinks; the resource id is the message name. toDTO goes
 * the other way, copying some fields only when they are set.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.resource;

import com.melrotra.dp.xsb.api.endeavour.infomessage.domain.InfoMessage;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;

import org.springframework.stereotype.Component;

@Component
public class InfoMessageResourceAssembler {

	/**
	 * Builds the link from messageId with no type, so the self link is base/messageId while the
	 * resource id is the name.
	 */
	@Deprecated
	public InfoMessageResource toResource(final InfoMessage infoMessage) {
		final InfoMessageResource infoMessageResource = new InfoMessageResource();
		infoMessageResource.setId(infoMessage.getName());
		infoMessageResource.setName(infoMessage.getName());
		infoMessageResource.setMessageId(infoMessage.getMessageId());
		infoMessageResource.setLastUpdate(infoMessage.getLastUpdate());
		infoMessageResource.setType(infoMessage.getType());
		infoMessageResource.setMessage(infoMessage.getMessage());
		infoMessageResource.setDetail(infoMessage.getDetail());
		infoMessageResource.setCategory(infoMessage.getCategory());

		final InfoMessageResourceLinks links = new InfoMessageResourceLinks();
		links.buildLinks(null, infoMessage.getMessageId());
		infoMessageResource.setLinks(links);

		return infoMessageResource;
	}

	public InfoMessageResource toResource(LogMessageDTO logMessageDTO) {
		final InfoMessageResource infoMessageResource = new InfoMessageResource();

		// A null DTO yields an empty resource with no links instead of throwing.
		if (logMessageDTO == null) {
			return infoMessageResource;
		}

		// The name serves as both id and last link segment: type "ERR" with name "DISK_FULL" gives
		// a self link of base/ERR/DISK_FULL.
		final String id = logMessageDTO.getName();
		infoMessageResource.setId(id);
		infoMessageResource.setType(logMessageDTO.getType());
		infoMessageResource.setName(logMessageDTO.getName());
		infoMessageResource.setMessageId(logMessageDTO.getMessageId());
		infoMessageResource.setMessage(logMessageDTO.getMessage());
		infoMessageResource.setDetail(logMessageDTO.getDetail());
		infoMessageResource.setCategory(logMessageDTO.getCategory());
		infoMessageResource.setLastUpdate(logMessageDTO.getLastUpdate());

		final InfoMessageResourceLinks links = new InfoMessageResourceLinks();
		links.buildLinks(logMessageDTO.getType(), id);
		infoMessageResource.setLinks(links);

		return infoMessageResource;
	}

	/**
	 * Name, messageId, type and lastUpdate are copied only when non-null, leaving the new DTO's
	 * values otherwise; message, detail and category are copied even when null. A null msg throws
	 * NullPointerException.
	 */
	public LogMessageDTO toDTO(InfoMessage msg) {
		LogMessageDTO logMessageDTO = new LogMessageDTO();
		if (msg.getName() != null)
			logMessageDTO.setName(msg.getName());
		if (msg.getMessageId() != null)
		logMessageDTO.setMessageId(msg.getMessageId());
		if (msg.getType() != null)
			logMessageDTO.setType(msg.getType());
		if (msg.getLastUpdate() != null)
			logMessageDTO.setLastUpdate(msg.getLastUpdate());
		logMessageDTO.setMessage(msg.getMessage());
		logMessageDTO.setDetail(msg.getDetail());
		logMessageDTO.setCategory(msg.getCategory());

		return logMessageDTO;
	}


}
