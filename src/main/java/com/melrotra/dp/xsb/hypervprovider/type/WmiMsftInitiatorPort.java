package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * Holder for one initiator port. Alternate addresses and operational status are arrays, so one
 * port can carry several values. Each array is stored and returned by reference, not copied.
 */
public class WmiMsftInitiatorPort
{
    //objectid string Unique identifier of FC HBA port and path
    private String objectId;
    
    //portaddress string Port address
    private String portAddress;

    //nodeaddress string Node address
    private String nodeAddress;

    //instancename string Instance name
    private String instanceName;

    //alternateportaddress string Alternate port address
    private String[] alternatePortAddress;

    //alternatenodeaddress string Alternate node address
    private String[] alternateNodeAddress;

    //porttype uint16 Port type {Unknown,Other,Physical Port,Virtual Port}
    private Short portType;

    //connectiontype uint16 Connection type {Unknown,Other,General Bus,SCSI Parallel Interface,Fibre Channel,SSA,IEEE 1394,RDMA,iSCSI,SAS,ADT,ATA,UAS,AHCI}
    private Short connectionType;

    //otherconnectiontypedescription string Description of the bus
    private String otherConnectionTypeDescription;

    //operationalstatus uint16 Primary operational status of the adapter port
    private Short[] operationalStatus;
    
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getPortAddress() {
		return portAddress;
	}
	public void setPortAddress(String portAddress) {
		this.portAddress = portAddress;
	}
	public String getNodeAddress() {
		return nodeAddress;
	}
	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public String[] getAlternatePortAddress() {
		return alternatePortAddress;
	}
	public void setAlternatePortAddress(String[] alternatePortAddress) {
		this.alternatePortAddress = alternatePortAddress;
	}
	public String[] getAlternateNodeAddress() {
		return alternateNodeAddress;
	}
	public void setAlternateNodeAddress(String[] alternateNodeAddress) {
		this.alternateNodeAddress = alternateNodeAddress;
	}
	/**
	 * Short holds uint16 codes from 0 to 32767 unchanged. Larger codes would read as negative
	 * numbers.
	 */
	public Short getPortType() {
		return portType;
	}
	public void setPortType(Short portType) {
		this.portType = portType;
	}
	public Short getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(Short connectionType) {
		this.connectionType = connectionType;
	}
	public String getOtherConnectionTypeDescription() {
		return otherConnectionTypeDescription;
	}
	public void setOtherConnectionTypeDescription(String otherConnectionTypeDescription) {
		this.otherConnectionTypeDescription = otherConnectionTypeDescription;
	}
	/**
	 * Several status codes per port, as an array of Short. Both the array and its elements may be
	 * null.
	 */
	public Short[] getOperationalStatus() {
		return operationalStatus;
	}
	public void setOperationalStatus(Short[] operationalStatus) {
		this.operationalStatus = operationalStatus;
	}
	
	
    
}
