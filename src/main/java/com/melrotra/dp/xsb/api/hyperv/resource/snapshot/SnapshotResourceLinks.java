/*
 * Holds the hypermedia links of one snapshot resource. buildLinks, which the two assemblers in
 * this package call, derives every link from the HypervController base URI, the Hyper-V id and an
 * encoded snapshot id. It then stores them through setters, two of which, setSelf and setUp, come
 * from BaseResourceLinks.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SnapshotResourceLinks extends BaseResourceLinks {
	/**
	 * Path segment placed between the Hyper-V id and the snapshot id in every snapshot link.
	 */
	private static final String SNAPSHOT = "snapshot";

	private Link hyperv;

	private Link delete;
	private Link deleteTree;
	private Link apply;

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	public Link getDelete() {
		return delete;
	}

	/**
	 * Overrides the base setter so the delete link is stored in this class's field, which
	 * getDelete reads.
	 */
	@Override
	public void setDelete(Link delete) {
		this.delete = delete;
	}

        public Link getDeleteTree() {
                return deleteTree;
        }

        public void setDeleteTree(Link deleteTree) {
                this.deleteTree = deleteTree;
        }

	public Link getApply() {
		return apply;
	}

	public void setApply(Link apply) {
		this.apply = apply;
	}


	/**
	 * Overwrites all six links on each call. For hypervId h1 and encoded id E: self is
	 * base/h1/snapshot/E, up is base/h1/snapshot, related is base/h1, and the delete, deleteTree
	 * and apply links are base/h1/snapshot/E with ?action=delete, ?action=deleteTree or
	 * ?action=apply appended. All three action links share rel "action", so only their hrefs tell
	 * them apart.
	 */
	void buildLinks(String hypervId, String snapshotId) {
	
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervController.class);
		// Only the snapshot id is encoded; hypervId goes into the path as given.
		String encodedId = HypervUtil.encodeURL(snapshotId);

		Link self = linkBuilder.slash(hypervId).slash(SNAPSHOT).slash(encodedId).withSelfRel();
		Link up = linkBuilder.slash(hypervId).slash(SNAPSHOT).withRel("up");
		Link hyperv = linkBuilder.slash(hypervId).withRel("related");
		Link delete = linkBuilder.slash(hypervId).slash(SNAPSHOT).slash(encodedId+"?action=delete").withRel("action");
		Link deleteTree = linkBuilder.slash(hypervId).slash(SNAPSHOT).slash(encodedId+"?action=deleteTree").withRel("action");
		Link apply = linkBuilder.slash(hypervId).slash(SNAPSHOT).slash(encodedId+"?action=apply").withRel("action");

		setSelf(self);
		setUp(up);
		setHyperv(hyperv);
		setDelete(delete);
		setDeleteTree(deleteTree);
		setApply(apply);
	}
}
