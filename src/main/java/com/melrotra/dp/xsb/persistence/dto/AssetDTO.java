package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

import org.springframework.data.annotation.Transient;

/**
 * Descriptor of an asset; unique by name and version. The contents are kept in GridFS under the
 * descriptor's UUID, not in the descriptor document.
 */
public class AssetDTO extends DTOBase {

	/**
	 * Fields that asset queries can select on; toString gives the document field name.
	 */
	public static enum AssetDTOIndex {
		NAME("name"), VERSION("version");

		private final String fieldName;

		AssetDTOIndex(String fieldName) {
			this.fieldName = fieldName;
		}

		@Override
		public String toString() {
			return fieldName;
		}
	}

	/**
	 * Accepted asset types. No asset type is named anywhere in the project, so none is listed yet.
	 */
	public static enum AssetDTOType {
		;

		/**
		 * True when the type names a constant, ignoring case.
		 */
		public static boolean isValid(String type) {
			for (AssetDTOType t : values()) {
				if (t.name().equalsIgnoreCase(type)) {
					return true;
				}
			}
			return false;
		}
	}

	private String version;
	// sort fields of AssetDAO.SortBy
	private String displayName;
	private String packageName;
	private Date modifiedTime;

	@Transient
	private byte[] contents;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
