/*
 * Represents the link between one node and one datastore, identified by a two-part key of node id
 * and datastore id, plus display names for both sides, a properties string and a type stored as an
 * enum name. The node and datastore accessors on the outer class pass straight through to whatever
 * key object the DTO currently holds.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class VmDatastoreDTO extends DTOBase {
    
    public enum VmDatastoreType {
        UNKNOWN,
        GENERIC
    };
    
    /**
     * Composite identifier; toString joins the parts with a dot, so node 5 and datastore 12 give
     * "5.12", and an unset part prints as "null".
     */
    public static class VmDatastoreKey {
        private Long nodeId;
        private Long datastoreId;

        public VmDatastoreKey() {
            super();
        }

        public VmDatastoreKey(Long nodeId, Long datastoreId) {
            this.datastoreId = datastoreId;
            this.nodeId = nodeId;
        }

        public Long getNodeId() {
            return nodeId;
        }

        public void setNodeId(Long nodeId) {
            this.nodeId = nodeId;
        }

        public Long getDatastoreId() {
            return datastoreId;
        }

        public void setDatastoreId(Long datastoreId) {
            this.datastoreId = datastoreId;
        }
        @Override
        public String toString() {
            return nodeId + "." + datastoreId;
        }
    }

    private VmDatastoreKey vmDatastoreId;
    private String properties;
    private String vinodeName;
    private String datastoreName;
    public VmDatastoreDTO() {
        // Both constructors create a key so the pass-through accessors have an object to work on;
        // the no-argument form leaves both ids null.
        vmDatastoreId = new VmDatastoreKey();
        this.type = VmDatastoreType.UNKNOWN.name();
    }

    public VmDatastoreDTO(Long nodeId, Long datastoreId) {
        vmDatastoreId = new VmDatastoreKey(nodeId, datastoreId);
        this.type = VmDatastoreType.UNKNOWN.name();
    }

    public Long getNodeId() {
        return vmDatastoreId.getNodeId();
    }

    public void setNodeId(Long nodeId) {
        vmDatastoreId.setNodeId(nodeId);
    }

    public Long getDatastoreId() {
        return vmDatastoreId.getDatastoreId();
    }

    public void setDatastoreId(Long datastoreId) {
        vmDatastoreId.setDatastoreId(datastoreId);
    }

    public VmDatastoreKey getVmDatastoreId() {
        return vmDatastoreId;
    }

    /**
     * Stores the caller's key object itself, so later setNodeId or setDatastoreId calls change
     * that shared object; passing null makes the pass-through accessors throw
     * NullPointerException.
     */
    public void setVmDatastoreId(VmDatastoreKey vmDatastoreId) {
        this.vmDatastoreId = vmDatastoreId;
    }

    public String getVmDatastoreName() {
        return super.getName();
    }

    public void setVmDatastoreName(String name) {
        super.setName(name);
    }


    @Override
    public void setType(String type) {
        if (type == null) {
            setVmDatastoreType(VmDatastoreType.UNKNOWN);
        }
        else {
            VmDatastoreType vmDatastoreType = VmDatastoreType.valueOf(type);
            setVmDatastoreType(vmDatastoreType);
        }
    }

    public VmDatastoreType getVmDatastoreType() {
        return VmDatastoreType.valueOf(super.getType());
    }

    public void setVmDatastoreType(VmDatastoreType type) {
        this.type = type.name();
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
    @Override
    public String toString() {
        return "Vm Datastore (" + this.getVmDatastoreName() + ")";
    }
    
    public String getDatastoreName() {
        return datastoreName;
    }
    
    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }
    
    public String getvinodeName() {
        return vinodeName;
    }
    
    public void setvinodeName(String vinodeName) {
        this.vinodeName = vinodeName;
    }
    
}
