/*
 * Stand-in for the sandbox engine's repository error log, written for this project's callers.
 */
package oracle.adf.share.sandbox;

import java.util.Date;
import java.util.List;

/**
 * The failures one repository had in a sandbox's operations.
 */
public interface RepositoryErrorLog {

    String getRepositoryId();

    List<Entry> entries();

    /** One failure: the operation that failed, its message and when. */
    interface Entry {
        String getOperation();

        String getMessage();

        Date getTime();
    }
}
