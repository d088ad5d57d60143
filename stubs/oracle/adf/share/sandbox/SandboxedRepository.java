/*
 * Stand-in for the sandbox engine's sandboxed repository, written for this project's callers. It
 * keeps named text artifacts in memory: a mainline, and a branch per sandbox that branched it. The
 * host registers repositories and writes artifacts as a tool would (register, writeMainline,
 * write, setFailure); everything else is what the engine and the project's code call.
 */
package oracle.adf.share.sandbox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.adf.share.sandbox.logging.MergeRecord;

public class SandboxedRepository {
    private static final Map<String, SandboxedRepository> REPOSITORIES =
        new LinkedHashMap<String, SandboxedRepository>();

    private final String id;
    private final String name;
    private final Map<String, Artifact> mainline = new TreeMap<String, Artifact>();
    /** For each mainline revision, whether a publish (true) or a direct write (false) made it. */
    private final List<Boolean> revisions = new ArrayList<Boolean>();
    private final Map<String, Branch> branches = new HashMap<String, Branch>();
    private String failure;

    private SandboxedRepository(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Host side: registers a repository, or returns the one already registered under the id. */
    public static SandboxedRepository register(String id, String name) {
        synchronized (REPOSITORIES) {
            SandboxedRepository repo = REPOSITORIES.get(id);
            if (repo == null) {
                repo = new SandboxedRepository(id, name);
                REPOSITORIES.put(id, repo);
            }
            return repo;
        }
    }

    /** The registered repository with this id, or null. */
    public static SandboxedRepository get(String id) {
        synchronized (REPOSITORIES) {
            return REPOSITORIES.get(id);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** What the sandbox changed in this repository since it last met mainline. */
    public synchronized ChangeSet getChanges(Sandbox sandbox) {
        Branch branch = branches.get(sandbox.getId());
        List<ObjectDiffs> diffs = new ArrayList<ObjectDiffs>();
        if (branch != null) {
            for (String path : paths(branch.base, branch.working)) {
                Artifact before = branch.base.get(path);
                Artifact after = branch.working.get(path);
                ArtifactDiff.ChangeType type = ArtifactDiff.ChangeType.between(value(before), value(after));
                if (type != null) {
                    Artifact changed = after != null ? after : branch.removed.get(path);
                    diffs.add(new ObjectDiffs(path, (after != null ? after : before).type, type, value(after),
                                              changed == null ? null : changed.updatedBy,
                                              changed == null ? null : changed.updateDate));
                }
            }
        }
        return new ChangeSet(diffs);
    }

    /** Host side: writes an artifact into mainline directly (a patch); a null value removes it. */
    public synchronized void writeMainline(String path, String type, String value, String user) {
        put(mainline, null, path, type, value, user);
        revisions.add(Boolean.FALSE);
    }

    /** Host side: writes an artifact into the sandbox's branch, as a tool would; null removes it. */
    public void write(Sandbox sandbox, String path, String type, String value, String user) {
        synchronized (this) {
            Branch branch = branches.get(sandbox.getId());
            if (branch == null || branch.state != SandboxState.ACTIVE) {
                throw new IllegalStateException("Repository '" + id + "' is not branched in " + sandbox.getName());
            }
            put(branch.working, branch.removed, path, type, value, user);
        }
        sandbox.touch(user);
    }

    /** Host side: reads an artifact's value from the sandbox's branch, or from mainline for null. */
    public synchronized String read(Sandbox sandbox, String path) {
        Map<String, Artifact> artifacts = mainline;
        if (sandbox != null) {
            Branch branch = branches.get(sandbox.getId());
            artifacts = branch == null ? mainline : branch.working;
        }
        return value(artifacts.get(path));
    }

    /** Host side: while a message is set, every operation on this repository fails with it. */
    public synchronized void setFailure(String message) {
        this.failure = message;
    }

    /** The properties kept with one branch (for the MDS repository: the MDS sandbox's). */
    public synchronized Map<String, String> getBranchProperties(String branchId) {
        for (Branch branch : branches.values()) {
            if (branch.id.equals(branchId)) {
                return branch.properties;
            }
        }
        return null;
    }

    synchronized void checkFailure() throws SandboxException {
        if (failure != null) {
            throw new SandboxException(failure);
        }
    }

    /** Marks the repository as being branched for the sandbox. */
    synchronized void startBranch(Sandbox sandbox) {
        if (!branches.containsKey(sandbox.getId())) {
            Branch branch = new Branch(sandbox.getName() + "_" + id.substring(id.lastIndexOf('.') + 1) +
                                       "_" + sandbox.getId());
            branches.put(sandbox.getId(), branch);
        }
    }

    /** Takes the sandbox's base and working copy from mainline as it is now. */
    synchronized void finishBranch(Sandbox sandbox) throws SandboxException {
        checkFailure();
        Branch branch = branches.get(sandbox.getId());
        if (branch.state == SandboxState.PENDING_BRANCH) {
            rebase(branch, true);
            branch.state = SandboxState.ACTIVE;
        }
    }

    synchronized void dropBranch(Sandbox sandbox) {
        branches.remove(sandbox.getId());
    }

    synchronized SandboxState getState(Sandbox sandbox) {
        Branch branch = branches.get(sandbox.getId());
        return branch == null ? null : branch.state;
    }

    synchronized String getBranchId(Sandbox sandbox) {
        Branch branch = branches.get(sandbox.getId());
        return branch == null ? null : branch.id;
    }

    /** Whether mainline took publishes (true) or direct writes (false) since the sandbox's base. */
    synchronized boolean changedSinceBase(Sandbox sandbox, boolean byPublish) {
        Branch branch = branches.get(sandbox.getId());
        if (branch == null || branch.state != SandboxState.ACTIVE) {
            return false;
        }
        for (int i = branch.baseRevision; i < revisions.size(); i++) {
            if (revisions.get(i).booleanValue() == byPublish) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three-way merge of what mainline changed since the sandbox's base with what the sandbox
     * changed. Records one MergeRecord per artifact mainline changed. Applies the merge and moves
     * the base to mainline only when no conflict is left unsettled by the hint; returns the paths of
     * unsettled conflicts.
     */
    synchronized List<String> merge(Sandbox sandbox, ChangeHint hint, String user, List<MergeRecord> records) {
        Branch branch = branches.get(sandbox.getId());
        List<String> unsettled = new ArrayList<String>();
        Map<String, Artifact> merged = new HashMap<String, Artifact>();
        for (String path : paths(branch.base, mainline)) {
            String base = value(branch.base.get(path));
            String main = value(mainline.get(path));
            String mine = value(branch.working.get(path));
            ArtifactDiff.ChangeType mainChange = ArtifactDiff.ChangeType.between(base, main);
            if (mainChange == null) {
                continue;
            }
            Artifact mainArtifact = mainline.get(path) != null ? mainline.get(path) : branch.base.get(path);
            ArtifactMergeInfo.ConflictType type = ArtifactMergeInfo.ConflictType.AUTO_MERGEABLE;
            String replacement = main;
            boolean mineChanged = ArtifactDiff.ChangeType.between(base, mine) != null;
            if (mineChanged && !equal(main, mine)) {
                type = main != null && mine != null ? ArtifactMergeInfo.ConflictType.RESOLVABLE :
                       ArtifactMergeInfo.ConflictType.UNRESOLVABLE;
                if (hint == ChangeHint.REJECT_ALL_CHANGES) {
                    replacement = mine;
                } else if (hint != ChangeHint.ACCEPT_ALL_CHANGES) {
                    unsettled.add(path); // its replacement stays mainline's: the value if accepted
                }
            }
            records.add(new MergeRecord(path, mainArtifact.type, type, mainChange, mine, main, replacement));
            if (!unsettled.contains(path) && !equal(replacement, mine)) {
                merged.put(path, replacement == null ? null :
                           new Artifact(mainArtifact.type, replacement, user, new Date()));
            }
        }
        if (unsettled.isEmpty()) {
            for (Map.Entry<String, Artifact> entry : merged.entrySet()) {
                if (entry.getValue() == null) {
                    branch.working.remove(entry.getKey());
                } else {
                    branch.working.put(entry.getKey(), entry.getValue());
                }
            }
            rebase(branch, false);
        }
        return unsettled;
    }

    /**
     * Puts the sandbox's changes into mainline, moves the branch's base there and keeps the
     * changes as the branch's last changes.
     */
    synchronized ChangeSet publish(Sandbox sandbox) {
        ChangeSet changes = getChanges(sandbox);
        Branch branch = branches.get(sandbox.getId());
        for (ObjectDiffs diff : changes) {
            Artifact artifact = branch.working.get(diff.getObjectName());
            if (artifact == null) {
                mainline.remove(diff.getObjectName());
            } else {
                mainline.put(diff.getObjectName(), artifact);
            }
        }
        if (changes.size() > 0) {
            revisions.add(Boolean.TRUE);
        }
        // Its changes are mainline's now: nothing is left uncommitted in the branch.
        rebase(branch, false);
        branch.lastChanges = changes;
        return changes;
    }

    synchronized ChangeSet getLastChanges(Sandbox sandbox) {
        Branch branch = branches.get(sandbox.getId());
        return branch == null ? null : branch.lastChanges;
    }

    /** The sandbox's artifacts that differ from its base, by path. */
    synchronized Map<String, String> getChangedArtifacts(Sandbox sandbox) {
        Map<String, String> changed = new TreeMap<String, String>();
        for (ObjectDiffs diff : getChanges(sandbox)) {
            if (diff.getValue() != null) {
                changed.put(diff.getObjectName(), diff.getValue());
            }
        }
        return changed;
    }

    /** Moves the branch's base to mainline as it is now, and its working copy too when asked. */
    private void rebase(Branch branch, boolean resetWorking) {
        branch.base = new HashMap<String, Artifact>(mainline);
        if (resetWorking) {
            branch.working = new HashMap<String, Artifact>(mainline);
            branch.removed.clear();
        }
        branch.baseRevision = revisions.size();
    }

    private static void put(Map<String, Artifact> artifacts, Map<String, Artifact> removed, String path,
                            String type, String value, String user) {
        Artifact artifact = new Artifact(type, value, user, new Date());
        if (value == null) {
            artifacts.remove(path);
            if (removed != null) {
                removed.put(path, artifact);
            }
        } else {
            artifacts.put(path, artifact);
        }
    }

    private static TreeSet<String> paths(Map<String, Artifact> one, Map<String, Artifact> other) {
        TreeSet<String> paths = new TreeSet<String>(one.keySet());
        paths.addAll(other.keySet());
        return paths;
    }

    private static String value(Artifact artifact) {
        return artifact == null ? null : artifact.value;
    }

    private static boolean equal(String one, String other) {
        return one == null ? other == null : one.equals(other);
    }

    @Override
    public String toString() {
        return id;
    }

    private static class Artifact {
        final String type;
        final String value;
        final String updatedBy;
        final Date updateDate;

        Artifact(String type, String value, String updatedBy, Date updateDate) {
            this.type = type;
            this.value = value;
            this.updatedBy = updatedBy;
            this.updateDate = updateDate;
        }
    }

    private static class Branch {
        final String id;
        final Map<String, String> properties = new HashMap<String, String>();
        final Map<String, Artifact> removed = new HashMap<String, Artifact>();
        SandboxState state = SandboxState.PENDING_BRANCH;
        Map<String, Artifact> base = new HashMap<String, Artifact>();
        Map<String, Artifact> working = new HashMap<String, Artifact>();
        int baseRevision;
        ChangeSet lastChanges;

        Branch(String id) {
            this.id = id;
        }
    }
}
