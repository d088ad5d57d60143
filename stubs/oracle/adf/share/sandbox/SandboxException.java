/*
 * Stand-in for the sandbox engine's base exception, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class SandboxException extends Exception {
    private static final long serialVersionUID = 1L;

    public SandboxException(String message) {
        super(message);
    }

    public SandboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
