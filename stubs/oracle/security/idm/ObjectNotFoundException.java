/*
 * Stand-in for the identity management "nothing found" exception, written for this project's
 * callers.
 */
package oracle.security.idm;

public class ObjectNotFoundException extends IMException {
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
