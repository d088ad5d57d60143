/*
 * Stand-in for the sandbox engine's cached sandbox entry, written for this project's callers.
 */
package oracle.adf.share.sandbox.util;

import oracle.adf.share.sandbox.Sandbox;

public class SandboxInfoCache {
    private final Sandbox sandbox;

    public SandboxInfoCache(Sandbox sandbox) {
        this.sandbox = sandbox;
    }

    public Sandbox asSandbox() {
        return sandbox;
    }
}
