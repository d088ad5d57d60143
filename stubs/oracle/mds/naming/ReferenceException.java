/*
 * Stand-in for the MDS invalid reference exception, written for this project's callers.
 */
package oracle.mds.naming;

public class ReferenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReferenceException(String message) {
        super(message);
    }
}
