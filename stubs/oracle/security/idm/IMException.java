/*
 * Stand-in for the identity management exception, written for this project's callers.
 */
package oracle.security.idm;

public class IMException extends Exception {
    private static final long serialVersionUID = 1L;

    public IMException(String message) {
        super(message);
    }
}
