/*
 * Classifies a SnapVault relationship from its source and destination paths into one of five
 * types. Each type carries a display label, and toString returns that label. getReplicaType only
 * looks at the path prefixes and the fourth segment of the source path.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public enum NetappSnapvaultRelationType {
    OSSV("OSSV"),
    QTREE("Qtree SnapVault"),
    NON_QTREE("Non Qtree Data SnapVault"),
    VOLUME("Volume SnapVault"),
    UNKNOWN ("UNKNOWN");

    private final static String PFX_VOL = "/vol/";
    private final static String REPLICA_NONQTREE_STRING = "-";
              
    /**
     * Enum constants are single shared instances, so a call to setName changes the label that
     * toString returns for every user of that constant.
     */
    private String name;

    private NetappSnapvaultRelationType(String value){
        setName(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Returns UNKNOWN if either path is null. Returns OSSV if either path does not start with
     * "/vol/". Otherwise only the source path is split on "/". Example: "/vol/v1/q1" splits into
     * "", "vol", "v1", "q1"; that is four parts, and "q1" does not start with "-", so the result
     * is QTREE. "/vol/v1/-" gives NON_QTREE. "/vol/v1" and "/vol/v1/" both give three parts,
     * because split drops the trailing empty string, so they give VOLUME.
     */
    public static NetappSnapvaultRelationType getReplicaType(String source, String destination) {
        if (source == null || destination == null) {
            return UNKNOWN;
        }
        else {
            // both ends must be volume paths
            if (source.startsWith(PFX_VOL) && destination.startsWith(PFX_VOL) ) { 

            String[] s = source.split("/");
                if (s.length > 3) {
                    if (s[3].startsWith(REPLICA_NONQTREE_STRING)) {
                        return NON_QTREE;
                    }
                    else {
                        return QTREE;
                    }                
                }
                else {
                    return VOLUME;
                }
            }
            else {
                return OSSV;
            }        
        }        
    }
}
