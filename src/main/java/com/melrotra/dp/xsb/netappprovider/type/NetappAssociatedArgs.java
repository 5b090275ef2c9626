package com.melrotra.dp.xsb.netappprovider.type;

import java.util.Objects;

/**
 * A resource that a query is associated with: its type, its id and, for a version of it, the
 * session id of that version ("0" for the latest, null for the resource itself). Two arguments
 * with the same type, id and session are equal.
 */
public class NetappAssociatedArgs {

	/**
	 * The kinds of resource an association can name, written as in the resource links.
	 */
	public enum Type {
		NETAPP, VSERVER, VOLUME, SNAPSHOT, SITE;

		/** The type named by a link segment such as "volume", or null for an unknown one. */
		public static Type getEnum(String value) {
			for (Type type : values()) {
				if (type.name().equalsIgnoreCase(value)) {
					return type;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private Type type;
	private String id;
	private String sessionId;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NetappAssociatedArgs)) {
			return false;
		}
		NetappAssociatedArgs other = (NetappAssociatedArgs) o;
		return type == other.type && Objects.equals(id, other.id) && Objects.equals(sessionId, other.sessionId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, id, sessionId);
	}
}
