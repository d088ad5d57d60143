/*
 * Stand-in for the sandbox engine's log store, written for this project's callers. In memory, one
 * per JVM.
 */
package oracle.adf.share.sandbox.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the logs sandbox operations leave, by id and by sandbox.
 */
public class SandboxLoggingSupport {
    private static final SandboxLoggingSupport INSTANCE = new SandboxLoggingSupport();

    private final Map<Long, SandboxLog> logs = new HashMap<Long, SandboxLog>();
    private final Map<String, List<SandboxLogRef>> refsBySandbox = new HashMap<String, List<SandboxLogRef>>();
    private long nextId = 1;

    public static SandboxLoggingSupport getInstance() {
        return INSTANCE;
    }

    public synchronized SandboxLog getSandboxLog(Long logId) {
        return logId == null ? null : logs.get(logId);
    }

    /** Stores the log as one of the sandbox's and gives it an id. */
    public synchronized SandboxLogRef addSandboxLog(String sandboxId, SandboxLog log) {
        log.setLogId(Long.valueOf(nextId++));
        logs.put(log.getLogId(), log);
        SandboxLogRef ref = new SandboxLogRef(log);
        List<SandboxLogRef> refs = refsBySandbox.get(sandboxId);
        if (refs == null) {
            refs = new ArrayList<SandboxLogRef>();
            refsBySandbox.put(sandboxId, refs);
        }
        refs.add(ref);
        return ref;
    }

    /** The sandbox's stored logs of the given kind, oldest first. */
    public synchronized List<SandboxLogRef> listSandboxLogs(String sandboxId, Class<? extends SandboxLog> type) {
        List<SandboxLogRef> result = new ArrayList<SandboxLogRef>();
        List<SandboxLogRef> refs = refsBySandbox.get(sandboxId);
        if (refs != null) {
            for (SandboxLogRef ref : refs) {
                if (type.isAssignableFrom(ref.getLogType())) {
                    result.add(ref);
                }
            }
        }
        return result;
    }
}
