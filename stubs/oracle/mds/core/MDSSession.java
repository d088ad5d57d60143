/*
 * Stand-in for the MDS session, written for this project's callers. The host makes one with
 * new MDSSession(), adds the documents it knows with putMetadataObject, and sets it on the
 * ADFContext with setMDSSessionAsObject.
 */
package oracle.mds.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.mds.naming.ReferenceException;

public class MDSSession {
    private final RestrictedSession restrictedSession = new RestrictedSession(this);
    private final Map<String, MetadataObject> documents = new ConcurrentHashMap<String, MetadataObject>();

    public MDSSession() {
        super();
    }

    /** The restricted view of this session that customization classes are given. */
    public RestrictedSession getRestrictedSession() {
        return restrictedSession;
    }

    /**
     * The document at that absolute reference ("/a/b.jsff").
     *
     * @throws ReferenceException when the reference is not an absolute document path
     * @throws MetadataNotFoundException when the session has no document there
     */
    public MetadataObject getMetadataObject(String reference)
        throws ReferenceException, MetadataNotFoundException {
        if (reference == null || !reference.startsWith("/") || reference.endsWith("/")) {
            throw new ReferenceException("Not a document reference: " + reference);
        }
        MetadataObject mo = documents.get(reference);
        if (mo == null) {
            throw new MetadataNotFoundException("No document at " + reference);
        }
        return mo;
    }

    /** Host side: adds (or replaces) a document of this session. */
    public void putMetadataObject(MetadataObject metadataObject) {
        documents.put(metadataObject.getReference(), metadataObject);
    }
}
