/*
 * Stand-in for the sandbox engine's per-repository failure collection, written for this project's
 * callers.
 */
package oracle.adf.share.sandbox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Failures of one operation, by repository id.
 */
public class RepositoryExceptions extends SandboxException {
    private static final long serialVersionUID = 1L;

    private final Map<String, Throwable> throwables;

    public RepositoryExceptions(String message, Map<String, Throwable> throwables) {
        super(message + " " + throwables.keySet());
        this.throwables = new LinkedHashMap<String, Throwable>(throwables);
    }

    public Map<String, Throwable> getThrowables() {
        return throwables;
    }
}
