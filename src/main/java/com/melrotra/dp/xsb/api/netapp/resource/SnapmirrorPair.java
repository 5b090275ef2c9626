/*
 * Immutable pair of a snapmirror relation's two locations, set once by the constructor and only
 * read afterwards.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

/**
 * The source and destination locations of a snapmirror relation.
 */
public class SnapmirrorPair {

	private final String sourceLocation;

	private final String destinationLocation;

	/**
	 * Neither argument is checked, so a null location is stored and returned as given.
	 */
	public SnapmirrorPair(String sourceLocation, String destinationLocation) {
		this.sourceLocation = sourceLocation;
		this.destinationLocation = destinationLocation;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public String getDestinationLocation() {
		return destinationLocation;
	}
}
