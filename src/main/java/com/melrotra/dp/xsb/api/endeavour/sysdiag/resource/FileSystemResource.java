package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.controller.SysDiagController;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.domain.XSBInvalidFileSystemException;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Snapshot of one file system's storage figures, copied from a status event and exposed through
 * the same event interface, so the API body carries the same fields as the event.
 */
public class FileSystemResource extends BaseResourceSupport implements
		FileStorageStatusEvent {

	String name;
	String type;
	FileSystemStatus status;
	Long totalSize;
	Long usedSize;
	Long availableSize;
	Float percentUsed;

	/**
	 * A null event throws XSBInvalidFileSystemException instead of yielding an empty resource.
	 * Values are copied as they are, so sizes or percentage stay null when the event's are.
	 */
	private static FileSystemResource convertToFileSystemResource(FileStorageStatusEvent statusEvent) {
		if (statusEvent == null) {
			throw new XSBInvalidFileSystemException();
		}
        
		FileSystemResource resource = new FileSystemResource();
		resource.availableSize = statusEvent.getAvailableSize();
		resource.percentUsed = statusEvent.getPercentUsed();
		resource.status = statusEvent.getStatus();
		resource.totalSize = statusEvent.getTotalSize();
		resource.usedSize = statusEvent.getUsedSize();
		resource.name = statusEvent.getName();

		return resource;
	}
	/**
	 * Converts the service layer's notion of an FileSystemStatus into the
	 * resource used at the API layer. This includes HATEOAS resources.
	 * 
	 * @param storageStatus
	 *            the FileSystemStatus domain object
	 * @param parentLinkBuilder
	 *            not used
	 * @param params
	 *            not used
	 * @return the resource with its self link
	 */
	public static FileSystemResource toResource(FileStorageStatusEvent storageStatus,
			WebMvcLinkBuilder parentLinkBuilder,
			Map<String, Object> params) {
		// get basic object
		FileSystemResource resource = convertToFileSystemResource(storageStatus);

		// get links object
		BaseResourceLinks links = new BaseResourceLinks();

		// The self link is the controller's base path followed by /filesystem/<name>, so a file
		// system named data ends in /filesystem/data.
		Link self = WebMvcLinkBuilder.linkTo(SysDiagController.class)
				.slash("filesystem").slash(resource.getName()).withSelfRel();
		
		links.setSelf(self);
		resource.setLinks(links);

		return resource;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Always returns null, because this object is itself the event.
	 */
	public Object getEvent() {
		/* this is not implemented because
		 * this class represents the event
		 */
		return null;
	}
	
	@Override
	public FileSystemStatus getStatus() {
		return status;
	}

	@Override
	public Long getTotalSize() {
		return totalSize;
	}

	@Override
	public Long getUsedSize() {
		return usedSize;
	}

	@Override
	public Long getAvailableSize() {
		return availableSize;
	}

	@Override
	public Float getPercentUsed() {
		return percentUsed;
	}

}
