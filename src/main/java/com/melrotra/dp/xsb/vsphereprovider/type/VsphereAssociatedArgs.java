package com.melrotra.dp.xsb.vsphereprovider.type;

/**
 * One object that a catalog query is associated with: its type, id and the catalog session
 * (version) it was seen in, parsed from a link such as "vm/&lt;id&gt;" or a version id.
 */
public class VsphereAssociatedArgs {

	/** The object types of the links, named as in the links ("vm", "vdisk", ...). */
	public enum Type {
		VM, VDISK, DATASTORE, NETWORK, FOLDER, VAPP, SITE;

		/** The type of a link's name, in any case; null for a name that is none of them. */
		public static Type getEnum(String name) {
			for (Type type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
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

	private String id;
	private String sessionId;
	private Type type;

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

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
