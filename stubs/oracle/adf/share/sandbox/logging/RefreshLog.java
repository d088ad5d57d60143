/*
 * Stand-in for the sandbox engine's refresh log, written for this project's callers.
 */
package oracle.adf.share.sandbox.logging;

import java.util.List;

/**
 * The merge records of one refresh.
 */
public class RefreshLog extends SandboxLog {

    public RefreshLog(List<MergeRecord> records, String createdBy) {
        super(records, createdBy);
    }
}
