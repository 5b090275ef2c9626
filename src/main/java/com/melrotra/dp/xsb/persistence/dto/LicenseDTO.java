/*
 * Stores a license record whose type lives in the base class as a string that is always set to a
 * LicenseType constant name.
 */
package com.melrotra.dp.xsb.persistence.dto;

	public class LicenseDTO extends DTOBase
	{
		public enum LicenseType
		{
			UNKNOWN,
			GENERIC,
			ECX_License
		};
		private String properties;
		
		/**
		 * Starts as UNKNOWN, so getLicenseType works before setType is called.
		 */
		public LicenseDTO() {
			super.type = LicenseType.UNKNOWN.name();
		}
		
		public Long getLicenseId() { 
			return super.getId(); 
		}
		
		public void setLicenseId(Long id) { 
			super.setId( id); 
		}
		
		public String getLicenseName() { return super.getName(); }
		
		public void setLicenseName(String name) { super.setName( name); }
		
		/**
		 * valueOf is case-sensitive and throws IllegalArgumentException for unknown names, so
		 * "generic" fails while "GENERIC" works.
		 */
		public static LicenseType convertToEnumType( String type) {
			if( type == null) return LicenseType.UNKNOWN;
			else return LicenseType.valueOf( type);
		}
		
		@Override
		public void setType( String type) {
			if( type == null) this.setLicenseType(LicenseType.UNKNOWN);
			else {
				LicenseType x = LicenseType.valueOf(type);
				this.setLicenseType(x);
			}
		}
		
		public LicenseType getLicenseType() { 
			return LicenseType.valueOf( super.getType());
		}
		
		/**
		 * Throws NullPointerException on null, since it calls type.name().
		 */
		public void setLicenseType(LicenseType type) {
			super.type = type.name(); 
		}

		public String getProperties() { return this.properties; }
		public void setProperties( String p) { this.properties = p; }
}
