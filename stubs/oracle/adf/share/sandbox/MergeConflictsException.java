/*
 * Stand-in for the sandbox engine's "merge stopped on conflicts" failure, written for this
 * project's callers.
 */
package oracle.adf.share.sandbox;

import java.util.List;

public class MergeConflictsException extends SandboxException {
    private static final long serialVersionUID = 1L;

    public MergeConflictsException(String repositoryId, List<String> conflictingArtifacts) {
        super("Repository '" + repositoryId + "' has conflicts in " + conflictingArtifacts);
    }
}
