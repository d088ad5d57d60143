/*
 * Stand-in for the sandbox engine's "operation aborted" outcome, written for this project's
 * callers.
 */
package oracle.adf.share.sandbox;

import java.util.Map;

public class AbortedSandboxOperationException extends RepositoryExceptions {
    private static final long serialVersionUID = 1L;

    public AbortedSandboxOperationException(String message, Map<String, Throwable> throwables) {
        super(message, throwables);
    }
}
