/*
 * Stand-in for the sandbox engine's "name taken" failure, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class SandboxNameTakenException extends IllegalSandboxNameException {
    private static final long serialVersionUID = 1L;

    public SandboxNameTakenException(String name) {
        super("A sandbox named '" + name + "' already exists.");
    }
}
