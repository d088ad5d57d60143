/*
 * Stand-in for the sandbox engine's plain repository error log, written for this project's
 * callers.
 */
package oracle.adf.share.sandbox.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.adf.share.sandbox.RepositoryErrorLog;

/**
 * A repository's failures, writable as XML.
 */
public class SimpleRepositoryErrorLog implements RepositoryErrorLog {
    private final String repositoryId;
    private final List<Entry> entries = new ArrayList<Entry>();

    public SimpleRepositoryErrorLog(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public synchronized List<Entry> entries() {
        return new ArrayList<Entry>(entries);
    }

    public synchronized void addEntry(final String operation, final Throwable failure) {
        final Date time = new Date();
        final String message = String.valueOf(failure.getMessage());
        entries.add(new Entry() {
            public String getOperation() {
                return operation;
            }

            public String getMessage() {
                return message;
            }

            public Date getTime() {
                return time;
            }
        });
    }

    public synchronized String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<repositoryErrorLog repository=\"").append(escape(repositoryId)).append("\">\n");
        for (Entry entry : entries) {
            xml.append("  <entry operation=\"").append(escape(entry.getOperation())).append("\" time=\"")
               .append(entry.getTime().getTime()).append("\">").append(escape(entry.getMessage()))
               .append("</entry>\n");
        }
        xml.append("</repositoryErrorLog>\n");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
