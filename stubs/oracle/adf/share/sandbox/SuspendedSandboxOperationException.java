/*
 * Stand-in for the sandbox engine's "operation suspended" outcome, written for this project's
 * callers.
 */
package oracle.adf.share.sandbox;

import java.util.Map;

public class SuspendedSandboxOperationException extends RepositoryExceptions {
    private static final long serialVersionUID = 1L;

    public SuspendedSandboxOperationException(String message, Map<String, Throwable> throwables) {
        super(message, throwables);
    }
}
