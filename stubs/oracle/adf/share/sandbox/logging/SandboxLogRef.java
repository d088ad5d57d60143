/*
 * Stand-in for the sandbox engine's reference to a stored log, written for this project's callers.
 */
package oracle.adf.share.sandbox.logging;

import java.util.Date;

public class SandboxLogRef {
    private final SandboxLog log;

    SandboxLogRef(SandboxLog log) {
        this.log = log;
    }

    public Date getCreationTime() {
        return log.getCreationTime();
    }

    public String getCreatedBy() {
        return log.getCreatedBy();
    }

    public Long getLogId() {
        return log.getLogId();
    }

    public Class<? extends SandboxLog> getLogType() {
        return log.getClass();
    }
}
