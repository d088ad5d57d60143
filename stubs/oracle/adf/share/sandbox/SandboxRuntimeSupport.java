/*
 * Stand-in for the sandbox engine's runtime (enter/exit) support, written for this project's
 * callers.
 */
package oracle.adf.share.sandbox;

import java.util.Map;

import oracle.adf.share.sandbox.session.SandboxSessionSupport;

/**
 * Puts the current session into a sandbox and takes it out again.
 */
public class SandboxRuntimeSupport {
    private static final SandboxRuntimeSupport INSTANCE = new SandboxRuntimeSupport();

    public static SandboxRuntimeSupport getInstance() {
        return INSTANCE;
    }

    /** Enters an open sandbox, in preview mode until the caller sets another. */
    public boolean enterUserSandbox(Sandbox sandbox) {
        Map<String, Object> session = SandboxEnvironment.sessionScope();
        if (session == null || sandbox == null || SandboxSupport.getInstance().getSandbox(sandbox.getId()) == null ||
            !SandboxState.Condition.OPEN.eval(sandbox.getState())) {
            return false;
        }
        session.put(SandboxEnvironment.SESSION_KEY, new SandboxEnvironment(sandbox.getId()));
        SandboxSessionSupport.getInstance().setMode("preview");
        return true;
    }

    public void exitUserSandbox() {
        Map<String, Object> session = SandboxEnvironment.sessionScope();
        if (session != null) {
            session.remove(SandboxEnvironment.SESSION_KEY);
            SandboxSessionSupport.getInstance().setMode(null);
        }
    }

    /** The sandbox the session is in, if it still exists. */
    public Sandbox getUserSandbox() {
        SandboxEnvironment environment = SandboxEnvironment.getCurrent();
        return environment == null ? null : SandboxSupport.getInstance().getSandbox(environment.getSandboxId());
    }
}
