package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * <tt>PrimarySourceVolume</tt> class holds information about a primary source volume
 * like primary node name, vserver, volume name and volume id. The
 * primary volume id is used to compare this instance with other instances.
 *
 */
public class PrimarySourceVolume {

    private String primarySourceNode;
    private String primarySourceVserver;
    private String primarySourceVolumeName;
    private String primarySourceVolumePk;

    /**
     * Constructor for the <tt>PrimarySourceVolume</tt> class.
     * 
     * @param sourceNode
     *            of type <tt>String</tt>
     * @param vServer
     *            of type <tt>String</tt>
     * @param volume
     *            of type <tt>String</tt>
     * @param volumePk
     *            of type <tt>String</tt>
     */
    public PrimarySourceVolume(String sourceNode,String vServer, String volume,String volumePk) {
    	this.primarySourceNode = sourceNode;
    	this.primarySourceVserver = vServer;
        this.primarySourceVolumeName = volume;
        this.primarySourceVolumePk = volumePk;
    }

    public String getPrimarySourceNode() {
        return this.primarySourceNode;
    }

    public String getPrimarySourceVolumeName() {
        return primarySourceVolumeName;
    }
    
    
    public String getPrimarySourceVserver() {
    	return this.primarySourceVserver;
    }

    public String getPrimarySourceVolumePk() {
        return primarySourceVolumePk;
    }

    /**
     * Equality rests only on the volume pk; the other fields are ignored. Two distinct instances
     * with a null pk are never equal, though an instance always equals itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PrimarySourceVolume)) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        PrimarySourceVolume rhs = (PrimarySourceVolume) obj;
        String rhsPrimarySourceVolumePk = rhs.getPrimarySourceVolumePk();
        if ((this.primarySourceVolumePk != null) && (rhsPrimarySourceVolumePk != null)) {
            return primarySourceVolumePk.equals(rhsPrimarySourceVolumePk);
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // With a null pk the identity hash is used, which matches equals treating such instances
        // as equal only to themselves.
        if (primarySourceVolumePk == null) {
            return super.hashCode();
        } else {
            return primarySourceVolumePk.hashCode();
        }
    }

    @Override
    public String toString() {
        // Only the volume name is shown, and it is null if the instance was built without one.
        return primarySourceVolumeName;
    }

}
