/*
 * Stand-in for the sandbox engine's log record, written for this project's callers.
 */
package oracle.adf.share.sandbox.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a sandbox log: a summary and values by key name.
 */
public class SandboxLogRecord {
    private final String summary;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public SandboxLogRecord(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public Object get(String key) {
        return values.get(key);
    }

    protected void put(String key, Object value) {
        values.put(key, value);
    }
}
