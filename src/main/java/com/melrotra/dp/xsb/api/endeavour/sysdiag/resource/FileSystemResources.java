/*
 * Builds the API view of all file systems from a list of storage status events: each event becomes
 * a FileSystemResource with its own self link, the distinct statuses are folded into one overall
 * status, and that status is translated into a message for the caller's locale. The collection
 * itself links to the controller's filesystem path.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.controller.SysDiagController;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class FileSystemResources extends BaseResourceSupport {

	@JsonProperty("filesystems")
	private List<FileSystemResource> filesystems = new ArrayList<FileSystemResource>();
	private long total;
	private String status;
	private String statusMessage;

	public List<FileSystemResource> getFilesystems() {
		return filesystems;
	}

	public void setFilesystems(List<FileSystemResource> filesystems) {
		this.filesystems = filesystems;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Picks the most severe status in the order ERROR, WARNING, UNAVAILABLE (reported as WARNING),
	 * then NORMAL. An empty set, as from null or empty events, gives NORMAL.
	 */
	private static void addStatus(FileSystemResources resource, Set<String> status) {
		String result = null;
		if (status.contains(FileStorageStatusEvent.FileSystemStatus.ERROR.toString())) {
			result = FileStorageStatusEvent.FileSystemStatus.ERROR.toString();
		} else if (status.contains(FileStorageStatusEvent.FileSystemStatus.WARNING.toString())) {
			result = FileStorageStatusEvent.FileSystemStatus.WARNING.toString();
		} else if (status.contains(FileStorageStatusEvent.FileSystemStatus.UNAVAILABLE.toString())) {
			result = FileStorageStatusEvent.FileSystemStatus.WARNING.toString();
		} else {
			result = FileStorageStatusEvent.FileSystemStatus.NORMAL.toString();
		}

		resource.setStatus(result);
	}

	public static FileSystemResources toResource(List<FileStorageStatusEvent> events,
			WebMvcLinkBuilder parentLinkBuilder, Translator translator,
			Locale locale) {

		// Duplicates collapse here, since addStatus only checks whether each status is present.
		Set<String> status = new HashSet<String>();
		List<FileSystemResource> resources = new ArrayList<FileSystemResource>();

		if (events != null) {
			for (FileStorageStatusEvent event : events) {
				// Each event needs a non-null status, because its text form is what addStatus
				// compares against.
				status.add(event.getStatus().toString());
				resources.add(FileSystemResource.toResource(event, null, null));
			}
		}

		FileSystemResources resource = new FileSystemResources();
		resource.setFilesystems(resources);

		if (resources != null) {
			resource.setTotal(resources.size());

			addStatus(resource, status);

			// The status string is used as the translation key, so this call must come after
			// addStatus; translator and locale must not be null.
			resource.setStatusMessage(translator.translateByKeyAndLocale(
					resource.getStatus(), locale.toString()));
		}

		BaseResourceLinks links = new BaseResourceLinks();
		// Unlike each item's link, this one stops at the collection path and adds no name segment.
		Link self = WebMvcLinkBuilder.linkTo(SysDiagController.class).slash("filesystem").withSelfRel();

		links.setSelf(self);
		resource.setLinks(links);

		return resource;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
