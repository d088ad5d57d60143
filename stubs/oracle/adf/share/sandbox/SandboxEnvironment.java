/*
 * Stand-in for the sandbox engine's per-session sandbox environment, written for this project's
 * callers. It lives in the ADF session scope.
 */
package oracle.adf.share.sandbox;

import java.io.Serializable;
import java.util.Map;

import oracle.adf.share.ADFContext;

/**
 * The sandbox the current session is in.
 */
public class SandboxEnvironment implements Serializable {
    private static final long serialVersionUID = 1L;

    static final String SESSION_KEY = SandboxEnvironment.class.getName();

    private final String sandboxId;

    SandboxEnvironment(String sandboxId) {
        this.sandboxId = sandboxId;
    }

    /** The current session's environment; null outside any sandbox. */
    public static SandboxEnvironment getCurrent() {
        Map<String, Object> session = sessionScope();
        return session == null ? null : (SandboxEnvironment)session.get(SESSION_KEY);
    }

    public String getSandboxId() {
        return sandboxId;
    }

    static Map<String, Object> sessionScope() {
        return ADFContext.hasCurrent() ? ADFContext.getCurrent().getSessionScope() : null;
    }
}
