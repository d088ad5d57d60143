/*
 * Stand-in for the sandbox engine's "name too long" failure, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class SandboxNameTooLongException extends IllegalSandboxNameException {
    private static final long serialVersionUID = 1L;

    private final int maximumNumberOfBytes;

    public SandboxNameTooLongException(String name, int maximumNumberOfBytes) {
        super("The sandbox name '" + name + "' is longer than " + maximumNumberOfBytes + " bytes.");
        this.maximumNumberOfBytes = maximumNumberOfBytes;
    }

    public int getMaximumNumberOfBytes() {
        return maximumNumberOfBytes;
    }
}
