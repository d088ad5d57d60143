/*
 * Stand-in for the MDS "document not found" exception, written for this project's callers.
 */
package oracle.mds.core;

public class MetadataNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public MetadataNotFoundException(String message) {
        super(message);
    }
}
