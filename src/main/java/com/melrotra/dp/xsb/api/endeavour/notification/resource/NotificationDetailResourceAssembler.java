/*
 * Converts notifications between three shapes: a Notification domain object or a NotificationDTO
 * becomes a NotificationDetailResource with links built from its id, and a Notification becomes a
 * NotificationDTO. The DTO holds the notification time as a Date, while the domain object and
 * resource hold it as a number of milliseconds, so each direction converts it. Each call builds
 * new objects and the component keeps no state, so one instance can be shared.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.endeavour.notification.domain.Notification;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;

import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class NotificationDetailResourceAssembler {

	
	/**
	 * Copies every field from the domain object straight across, including the time without a null
	 * check, and builds the links from the domain id.
	 */
	@Deprecated	
	public NotificationDetailResource toResource(Notification notification) {

		NotificationDetailResource notificationResource = new NotificationDetailResource();
		notificationResource.setId(notification.getId());
		notificationResource.setName(notification.getName());
		notificationResource.setNotificationTime(notification.getNotificationTime());
		notificationResource.setCategory(notification.getCategory());
		notificationResource.setType(notification.getType());
		notificationResource.setStatus(notification.getStatus());
		notificationResource.setDataSource(notification.getDataSource());
		notificationResource.setFirst(notification.getFirst());
		notificationResource.setLast(notification.getLast());
		notificationResource.setCount(notification.getCount());
		notificationResource.setThreshold(notification.getThreshold());
		notificationResource.setMessage(notification.getMessage());
		notificationResource.setTotal(notification.getTotal());
		notificationResource.setPage(notification.getPage());

		NotificationResourceLinks links = new NotificationResourceLinks();
		links.buildLinks(notification.getId());
		notificationResource.setLinks(links);

		return notificationResource;
	}

	

	/**
	 * The resource id comes from the DTO's UUID, and the same value builds the links, so the id
	 * and the link targets always match.
	 */
	public NotificationDetailResource toResource(NotificationDTO notificationDTO) {

		NotificationDetailResource notificationResource = new NotificationDetailResource();
		String notificationId = notificationDTO.getUUID();
		notificationResource.setId(notificationId);
		// A null time leaves the resource's notification time unset, because calling getTime() on
		// null would throw.
		if (notificationDTO.getNotificationTime() != null)
			notificationResource.setNotificationTime(notificationDTO
					.getNotificationTime().getTime());
		notificationResource.setType(notificationDTO.getType());
		notificationResource.setCategory(notificationDTO.getCategory());
		notificationResource.setName(notificationDTO.getName());
		notificationResource.setStatus(notificationDTO.getStatus());
		notificationResource.setDataSource(notificationDTO.getDataSource());
		notificationResource.setFirst(notificationDTO.getFirst());
		notificationResource.setLast(notificationDTO.getLast());
		notificationResource.setCount(notificationDTO.getCount());
		notificationResource.setThreshold(notificationDTO.getThreshold());
		notificationResource.setMessage(notificationDTO.getMessage());
		notificationResource.setTotal(notificationDTO.getTotal());
		notificationResource.setPage(notificationDTO.getPage());


		// Links are built after all fields are set and depend only on the id, so they can't go
		// stale relative to the copied fields.
		NotificationResourceLinks links = new NotificationResourceLinks();
		links.buildLinks(notificationId);
		notificationResource.setLinks(links);

		return notificationResource;
	}

	
	/**
	 * The domain id is not copied; name, type and category are set only when non-null, otherwise
	 * they stay as the new DTO had them.
	 */
	public NotificationDTO toDTO (Notification notification) {
		NotificationDTO notificationDTO = new NotificationDTO();
		
		
		if (notification.getName() != null)
			notificationDTO.setName(notification.getName());		
		if (notification.getType() != null)
			notificationDTO.setType(notification.getType());
		if (notification.getCategory() != null)
			notificationDTO.setCategory(notification.getCategory());
		
		// A missing time becomes the moment of conversion, so the DTO always carries a time; a
		// value of 0 maps to the epoch, not to now.
		if (notification.getNotificationTime() != null)
			notificationDTO.setNotificationTime(new Date(notification.getNotificationTime()));
		else
			notificationDTO.setNotificationTime(new Date());
				
		// The remaining fields are copied as they are, nulls included.
		notificationDTO.setStatus(notification.getStatus());
		notificationDTO.setDataSource(notification.getDataSource());
		notificationDTO.setFirst(notification.getFirst());
		notificationDTO.setLast(notification.getLast());
		notificationDTO.setCount(notification.getCount());
		notificationDTO.setThreshold(notification.getThreshold());
		notificationDTO.setMessage(notification.getMessage());
		notificationDTO.setTotal(notification.getTotal());
		notificationDTO.setPage(notification.getPage());
		
		return notificationDTO;
	}	
	
}
