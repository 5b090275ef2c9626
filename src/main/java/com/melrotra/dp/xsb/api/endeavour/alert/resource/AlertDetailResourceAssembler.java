/*
 * Converts alerts between the domain Alert, the persisted AlertDTO and the AlertDetailResource
 * returned to clients, attaching links to each resource. toResource copies the fields one by one
 * and then builds links with the injected translator. toDTO prepares a new record, and toUpdate
 * builds a partial record that holds only the fields the caller supplied.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.endeavour.alert.domain.Alert;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AlertDetailResourceAssembler  {
	
	/**
	 * Supplies the translated titles for the clear and view-log links built by AlertResourceLinks.
	 */
	@Autowired
	private Translator translator;
	
	
	public Translator getTranslator() {
		return translator;
	}

	public void setTranslator(Translator translator) {
		this.translator = translator;
	}

	/**
	 * Builds links with no job session id, so no view-log link is added. It also leaves expiresAt
	 * and the display names unset, unlike the DTO variant.
	 */
	@Deprecated
	public AlertDetailResource toResource(Alert alert) {
		AlertDetailResource alertResource = new AlertDetailResource();
		alertResource.setId(alert.getId());
		alertResource.setName(alert.getName());
		alertResource.setAlertTime(alert.getAlertTime());
		alertResource.setCategory(alert.getCategory());
		alertResource.setType(alert.getType());
		alertResource.setStatus(alert.getStatus());
		alertResource.setDataSource(alert.getDataSource());
		alertResource.setStorageId(alert.getStorageId());
		alertResource.setServerId(alert.getServerId());
		alertResource.setJobId(alert.getJobId());
		alertResource.setJobSessionId(alert.getJobSessionId());
		alertResource.setFirst(alert.getFirst());
		alertResource.setLast(alert.getLast());
		alertResource.setCount(alert.getCount());
		alertResource.setRetention(alert.getRetention());
		alertResource.setMessage(alert.getMessage());
		alertResource.setInitialMessage(alert.getInitialMessage());
		alertResource.setMessageName(alert.getMessageName());
		alertResource.setMessageParams(alert.getMessageParams());
		alertResource.setInitMessageParams(alert.getInitMessageParams());
		alertResource.setAcknowledged(alert.isAcknowledged());
		alertResource.setExpired(alert.isExpired());
		alertResource.setUnique(alert.isUnique());
		AlertResourceLinks links = new AlertResourceLinks();
		links.buildLinks(alert.getId(),null,alert.isAcknowledged(),translator);
		alertResource.setLinks(links);
		return alertResource;
	}

	public AlertDetailResource toResource(AlertDTO alertDTO){
		AlertDetailResource alertResource = new AlertDetailResource();
		String alertId = alertDTO.getUUID();
		alertResource.setId(alertDTO.getUUID());

		// The alert time is set as epoch milliseconds and stays unset when the DTO has no
		// notification time.
		if(alertDTO.getNotificationTime()!=null){
			alertResource.setAlertTime(alertDTO.getNotificationTime().getTime());
		}

		alertResource.setType(alertDTO.getType());
		alertResource.setCategory(alertDTO.getCategory());
		alertResource.setName(alertDTO.getName());
		alertResource.setStatus(alertDTO.getStatus());
		alertResource.setDataSource(alertDTO.getDataSource());
		alertResource.setStorageId(alertDTO.getStorageId());
		alertResource.setServerId(alertDTO.getServerId());
		alertResource.setJobId(alertDTO.getJobId());
		alertResource.setJobSessionId(alertDTO.getJobsessionId());
		alertResource.setFirst(alertDTO.getFirst());
		alertResource.setLast(alertDTO.getLast());
		alertResource.setCount(alertDTO.getCount());
		alertResource.setRetention(alertDTO.getRetention());
		alertResource.setMessage(alertDTO.getMessage());
		alertResource.setInitialMessage(alertDTO.getInitialMessage());
		alertResource.setMessageName(alertDTO.getMessageName());
		alertResource.setMessageParams(alertDTO.getMessageParams());
		alertResource.setInitMessageParams(alertDTO.getInitMessageParams());
		alertResource.setExpiresAt(alertDTO.getExpiresAt());
		alertResource.setAcknowledged(alertDTO.isAcknowledged());
		alertResource.setExpired(alertDTO.isExpired());
		alertResource.setUnique(alertDTO.isUnique());
		// The display names are copied from the raw values just set on the resource, so these
		// three lines must stay after the setters above; a category "X" gets the display name "X".
		alertResource.setCategoryDisplayName(alertResource.getCategory());
		alertResource.setTypeDisplayName(alertResource.getType());
		alertResource.setStatusDisplayName(alertResource.getStatus());

		AlertResourceLinks links = new AlertResourceLinks();
		// Passing the session id adds a view-log link when one is present; the clear link is added
		// only while the alert is unacknowledged.
		links.buildLinks(alertId, alertDTO.getJobsessionId(),alertDTO.isAcknowledged(),translator);
		alertResource.setLinks(links);
		return alertResource;
	}

	public AlertDTO toDTO(Alert alert){
		AlertDTO alertDTO = new AlertDTO();
		// Id and UUID stay null for a new record, and the subtype is always ALERT.
		alertDTO.setId(null);
		alertDTO.setUUID(null);
		alertDTO.setSubType(XSBSubtype.ALERT.name());
		alertDTO.setName(alert.getName());
		alertDTO.setType(alert.getType());
		alertDTO.setCategory(alert.getCategory());

		alertDTO.setStatus(alert.getStatus());
		alertDTO.setDataSource(alert.getDataSource());
		alertDTO.setStorageId(alert.getStorageId());
		alertDTO.setServerId(alert.getServerId());
		alertDTO.setJobId(alert.getJobId());
		alertDTO.setJobsessionId(alert.getJobSessionId());

		alertDTO.setFirst(alert.getFirst());
		alertDTO.setLast(alert.getLast());
		alertDTO.setCount(alert.getCount());
		alertDTO.setRetention(alert.getRetention());
		alertDTO.setMessage(alert.getMessage());
		alertDTO.setInitialMessage(alert.getInitialMessage());
		alertDTO.setMessageName(alert.getMessageName());
		alertDTO.setMessageParams(alert.getMessageParams());
		alertDTO.setInitMessageParams(alert.getInitMessageParams());

		alertDTO.setAcknowledged(alert.isAcknowledged());
		alertDTO.setExpired(alert.isExpired());
		alertDTO.setUnique(alert.isUnique());

		// A missing alert time falls back to the current time; otherwise the value is read as
		// epoch milliseconds, so 0 becomes the start of the epoch.
		if(alert.getAlertTime() == null)
			alertDTO.setAlertTime(new Date());
		else
			alertDTO.setAlertTime(new Date(alert.getAlertTime()));

		return alertDTO;
	}


	/**
	 * Only non-null fields are carried over, so a request that sets just acknowledged leaves
	 * status and expired out. Status and acknowledged go through the update methods, while expired
	 * uses the plain setter.
	 */
	public AlertDTO toUpdate(Alert alert){
		AlertDTO update = new AlertDTO();

		if(alert.getStatus() != null )
			update.updateStatus(alert.getStatus());

		if(alert.isAcknowledged( ) != null )
			update.updateAcknowledged(alert.isAcknowledged());

		if(alert.isExpired() != null)
			update.setExpired(alert.isExpired());

		return update;

	}
}
