/*
 * Holds a datastore-to-LUN link whose identity is a composite key of datastore ID and LUN ID. The
 * ID getters and setters on the DTO pass straight through to that key object. The type is kept as
 * an enum name, and the name comes from DTOBase.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * The entity of datastore lun information 
 *
 */
public class DatastoreLunDTO  extends DTOBase
{

	/**
	 * The datastore lun types.
	 */
	public static enum DatastoreLunType
	{
		UNKNOWN, GENERIC
	};
	
	
	/**
	 * The composite key; its toString joins the two IDs with a dot, for example datastore 5 and
	 * LUN 12 give "5.12", and two unset IDs give "null.null".
	 */
	public static class DatastoreLunKey
	{
		private Long datastoreId;	
		private Long lunId;
		
		public DatastoreLunKey() {}
		
		public DatastoreLunKey(Long datastoreId, Long lunId){
			this.datastoreId = datastoreId;
			this.lunId = lunId;
		}
		
		public Long getLunId() {
			return lunId;
		}
		public void setLunId(Long lunId) {
			this.lunId = lunId;
		}
		public Long getDatastoreId() {
			return datastoreId;
		}
		public void setDatastoreId(Long datastoreId) {
			this.datastoreId = datastoreId;
		}
		
		@Override
		public String toString()
		{
			return datastoreId + "." + lunId;
		}
	}
	
	private DatastoreLunKey datastoreLunId;
	private String     properties; 
	
	
	/**
	 * The key object is created at once so that getLunId and setLunId can delegate to it without a
	 * null check.
	 */
	public DatastoreLunDTO() 
	{
		datastoreLunId = new DatastoreLunKey();
		type = DatastoreLunType.UNKNOWN.name();
	}
	
	public DatastoreLunDTO(Long datastoreId, Long lunId)
	{
		datastoreLunId = new DatastoreLunKey(datastoreId,lunId);
		type = DatastoreLunType.UNKNOWN.name();
	}
	
	public Long getLunId() {
		return datastoreLunId.getLunId();
	}

	public void setLunId(Long lunId) {
		datastoreLunId.setLunId(lunId);
	}

	public Long getDatastoreId() {
		return datastoreLunId.getDatastoreId();
	}

	public void setDatastoreId(Long datastoreId) {
		datastoreLunId.setDatastoreId(datastoreId);
	}
	
	public DatastoreLunKey getDatastoreLunId() {
		return datastoreLunId;
	}

	/**
	 * Passing null here makes the later ID getters and setters throw a NullPointerException,
	 * because they dereference the key.
	 */
	public void setDatastoreLunId(DatastoreLunKey datastoreLunId) {
		this.datastoreLunId = datastoreLunId;
	}
	
	public String getDatastoreLunName()
	{
		return super.getName();
	}
	 
	public void setDatastoreLunName(String name)
	{
		super.setName(name);
	}
	
	/**
	 * Unlike DatastoreDTO, this does no upper-casing and has no fallback: "generic" or any unknown
	 * name throws IllegalArgumentException from valueOf. Only null maps to UNKNOWN.
	 */
	@Override
	public void setType(String type)
	{
		if(type == null){
			setDatastoreLunType(DatastoreLunType.UNKNOWN);
		}	
		else{
			DatastoreLunType x = DatastoreLunType.valueOf(type);
			setDatastoreLunType(x);
		}
	}
	 
	/**
	 * Rebuilds the enum from the stored name; the constructors and the setters keep that name
	 * valid.
	 */
	public DatastoreLunType DatastoreLunType() 
	{
		return DatastoreLunType.valueOf(super.getType());
	}
	
	public void setDatastoreLunType(DatastoreLunType type) 
	{
		this.type = type.name();
	}
	
	public String getProperties() 
	{
		return properties;
	}

	public void setProperties(String properties) 
	{
		this.properties = properties;
	}
	
	@Override
	public String toString()
	{
		return "Datastore lun (" + getDatastoreLunName() + ")";
	}

		
}
