/*
 * Stand-in for the MDS metadata object (a document), written for this project's callers. The
 * host makes one with new MetadataObject(reference) and adds it to an MDSSession.
 */
package oracle.mds.core;

public class MetadataObject {
    private final String reference;

    public MetadataObject(String reference) {
        if (reference == null || !reference.startsWith("/")) {
            throw new IllegalArgumentException("A document reference is an absolute path: " + reference);
        }
        this.reference = reference;
    }

    /** The absolute path of the document, e.g. "/a/b.jsff". */
    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return "MetadataObject[" + reference + "]";
    }
}
