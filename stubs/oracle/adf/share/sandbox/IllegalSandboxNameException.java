/*
 * Stand-in for the sandbox engine's name check failure, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class IllegalSandboxNameException extends SandboxException {
    private static final long serialVersionUID = 1L;

    public IllegalSandboxNameException(String message) {
        super(message);
    }
}
