package com.melrotra.dp.xsb.api.commons.association;

import com.melrotra.dp.xsb.commons.translation.Translatable;

import java.util.List;
import java.util.stream.Stream;

/**
 * Resources are vertices keyed by type and id, and a labelled edge links a using resource (out) to
 * the resource it uses (in).
 */
public interface AssocLib {
    
    public final static String TYPE_POLICY = "policy";
    public final static String TYPE_STORAGE_PROFILE = "storageprofile";
    public final static String TYPE_VSPHERE = "vsphere";
    public final static String TYPE_HYPERVISOR = "hypervisor";
    public final static String TYPE_SCRIPT = "script";    
    public final static String TYPE_ARCHIVE = "archive";
    public final static String TYPE_APPSERVER = "appserver";
    public final static String TYPE_SCRIPTSERVER = "scriptserver";
    public static final String TYPE_CLOUD_PROVIDER = "cloud";
    /**
     * The label used when one resource uses another resource, eg policy uses vsphere
     */
    public final static String LABEL_USES = "USES";
    
    /**
     * Blocks until the association controller answers, or throws once every attempt has failed.
     */
    void waitForController(int numAttempts, int waitSeconds) throws InterruptedException;
    
    Vertex createVertex(String type, String id, String name);
    
    Vertex createVertex(String type, String id);
    
    Vertex createVertex(Vertex vertex);
    
    /**
     * Delete the vertex of the given type with the given id
     */
    void deleteVertex(String type, String id);

    void deleteEdge(String outtype, String outid, String intype, String inid, String label);

    /**
     * Delete all of the vertexes outgoing edges
     */
    void deleteAllOutgoingEdges(String outType, String outId);
    
    Edge createEdge(Edge edge);
    
    List<Edge> getIncomingEdges(String type, String id);

    /**
     * Get all incoming edges with the given label for the vertex with the given id of the given type,
     * but with an outgoing vertex of the specified type (any type if outType is null)
     */
    List<Edge> getIncomingEdges(String outType, String inType, String inId, String label);
    
    /**
     * Get all incoming edges with the given label for the vertex with the given id of the given type
     */
    List<Edge> getIncomingEdges(String inType, String inId, String label);
    
    /**
     * Convert a vertex into it's resource
     */
    <T> T convertIncomingVertexIntoResource(Vertex v, Class<T> resourceClass);

    /**
     * Get the URL to find the usage of a specific resource
     *
     * @param urlServerPart The first part of the URL i.e. example.com
     * @param type The type of the resource
     * @param id The id of the resource
     * @return A string representing the URL
     */
    String getUrlToFindResourceUsage(String urlServerPart, String type, String id);

    /**
     * Maps each vertex type string to a constant that can be translated; UNKNOWN stands for any
     * type string not listed here.
     */
    enum VertexType implements Translatable{

        POLICY(TYPE_POLICY)
        , STORAGE_PROFILE(TYPE_STORAGE_PROFILE)
        , VSPHERE(TYPE_VSPHERE)
        , HYPERVISOR(TYPE_HYPERVISOR)
        , SCRIPT(TYPE_SCRIPT)
        , ARCHIVE(TYPE_ARCHIVE)
        , APPSERVER(TYPE_APPSERVER)
        , SCRIPTSERVER(TYPE_SCRIPTSERVER)
        , CLOUD_PROVIDER(TYPE_CLOUD_PROVIDER)
        , UNKNOWN("unknown");

        private final String key;

        VertexType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String getTranslationKey(){
            // Built from the constant name, not the key: STORAGE_PROFILE gives
            // "ASSOCIATION_TYPE_STORAGE_PROFILE", so renaming a constant changes its translation
            // key.
            return "ASSOCIATION_TYPE_" + this.name();
        }

        public static VertexType from(String key) {
            // Case-sensitive exact match on the key; a null or unmatched key yields UNKNOWN rather
            // than throwing.
            return Stream.of(VertexType.values()).filter(vertexType -> vertexType.getKey().equals(key)).findFirst().orElse(UNKNOWN);
        }

    }
}
