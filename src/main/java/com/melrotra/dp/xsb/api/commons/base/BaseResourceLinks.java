/*
 * Holds nine Link fields, each set and read only through its own getter and setter with no checks,
 * so any link not set stays null.
 */
package com.melrotra.dp.xsb.api.commons.base;

import org.springframework.hateoas.Link;

/**
 * The links every resource may carry: self, up, the create/edit/delete actions and the paging links.
 * Resource links classes extend it with their own links.
 */
public class BaseResourceLinks {

	private Link self;
	private Link up;
	private Link create;
	private Link edit;
	private Link delete;
	/**
	 * When filled from BasePageResourceAssembler, nextPage and prevPage may be null, since
	 * getNextPageLink and getPrevPageLink return null when there is no such page.
	 */
	private Link firstPage;
	private Link nextPage;
	private Link prevPage;
	private Link lastPage;

	public Link getSelf() {
		return self;
	}

	/**
	 * Setters store the given Link reference as is, null included; nothing validates or copies it.
	 */
	public void setSelf(Link self) {
		this.self = self;
	}

	public Link getUp() {
		return up;
	}

	public void setUp(Link up) {
		this.up = up;
	}

	public Link getCreate() {
		return create;
	}

	public void setCreate(Link create) {
		this.create = create;
	}

	public Link getEdit() {
		return edit;
	}

	public void setEdit(Link edit) {
		this.edit = edit;
	}

	public Link getDelete() {
		return delete;
	}

	public void setDelete(Link delete) {
		this.delete = delete;
	}

	public Link getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(Link firstPage) {
		this.firstPage = firstPage;
	}

	public Link getNextPage() {
		return nextPage;
	}

	public void setNextPage(Link nextPage) {
		this.nextPage = nextPage;
	}

	public Link getPrevPage() {
		return prevPage;
	}

	public void setPrevPage(Link prevPage) {
		this.prevPage = prevPage;
	}

	public Link getLastPage() {
		return lastPage;
	}

	public void setLastPage(Link lastPage) {
		this.lastPage = lastPage;
	}
}
