/*
 * Stand-in for the sandbox engine's sandbox log, written for this project's callers.
 */
package oracle.adf.share.sandbox.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The records one sandbox operation left, with who ran it and when.
 */
public class SandboxLog implements Iterable<SandboxLogRecord> {
    private final List<SandboxLogRecord> records;
    private final String createdBy;
    private final Date creationTime = new Date();
    private Long logId;

    public SandboxLog(List<? extends SandboxLogRecord> records, String createdBy) {
        this.records = Collections.unmodifiableList(new ArrayList<SandboxLogRecord>(records));
        this.createdBy = createdBy;
    }

    @Override
    public Iterator<SandboxLogRecord> iterator() {
        return records.iterator();
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public Long getLogId() {
        return logId;
    }

    void setLogId(Long logId) {
        this.logId = logId;
    }
}
