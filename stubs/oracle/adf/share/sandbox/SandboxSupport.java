/*
 * Stand-in for the sandbox engine's main entry point, written for this project's callers. One
 * in-memory instance per JVM keeps every sandbox; each long operation runs as a
 * SandboxBackgroundTask made through the caller's Proxy.
 */
package oracle.adf.share.sandbox;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.logging.MergeRecord;
import oracle.adf.share.sandbox.logging.RefreshLog;
import oracle.adf.share.sandbox.logging.SandboxLog;
import oracle.adf.share.sandbox.logging.SandboxLogRef;
import oracle.adf.share.sandbox.logging.SandboxLoggingSupport;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adf.share.sandbox.util.SandboxInfoCache;
import oracle.adf.share.sandbox.util.SimpleRepositoryErrorLog;

public class SandboxSupport {
    /** The MDS repository, branched by every new sandbox when it is registered. */
    public static final String MDS_REPOSITORY = "oracle.adf.unifiedsandbox.repository.MdsCommonRepository";
    /** Longest sandbox name, in UTF-8 bytes. */
    public static final int MAXIMUM_NAME_BYTES = 64;
    private static final List<String> ILLEGAL_SEQUENCES =
        Arrays.asList("/", "\\", ":", "*", "?", "\"", "<", ">", "|", "%", "#", "&", ";", "'");
    /** An operation running longer than this counts as stale. */
    private static final long OPERATION_TIMEOUT_MILLIS = 10 * 60 * 1000L;

    private static final SandboxSupport INSTANCE = new SandboxSupport();

    /**
     * Every sandbox lives only in this map, so sandboxes disappear when the JVM stops and are not
     * seen by other servers, unlike Oracle's sandbox engine, which keeps sandboxes in its shared
     * repository so they outlast restarts.
     */
    private final Map<String, Sandbox> sandboxes = new LinkedHashMap<String, Sandbox>();
    private long nextId = 1;

    public static SandboxSupport getInstance() {
        return INSTANCE;
    }

    // ---- names and creation ----

    public void checkNewSandboxName(String name) throws IllegalSandboxNameException {
        if (name == null || name.trim().isEmpty() || !name.equals(name.trim())) {
            throw new IllegalSandboxNameException("A sandbox name must not be empty nor start or end with blanks.");
        }
        List<String> found = new ArrayList<String>();
        for (String sequence : ILLEGAL_SEQUENCES) {
            if (name.contains(sequence)) {
                found.add(sequence);
            }
        }
        if (!found.isEmpty()) {
            throw new IllegalCharSequenceException(name, found);
        }
        if (name.getBytes(Charset.forName("UTF-8")).length > MAXIMUM_NAME_BYTES) {
            throw new SandboxNameTooLongException(name, MAXIMUM_NAME_BYTES);
        }
        if (!listSandboxes(name.replace("_", "\\_"), true).isEmpty()) {
            throw new SandboxNameTakenException(name);
        }
    }

    /** Creates an ACTIVE sandbox for the current user, with the MDS repository branched. */
    public Sandbox newSandbox(String name) throws SandboxException {
        Sandbox sandbox = createSandbox(name, SandboxState.ACTIVE);
        SandboxedRepository mds = SandboxedRepository.get(MDS_REPOSITORY);
        if (mds != null) {
            try {
                mds.finishBranch(sandbox);
            } catch (SandboxException e) {
                remove(sandbox);
                throw e;
            }
        }
        return sandbox;
    }

    /** Creates the sandbox in the background: PENDING_BRANCH, then ACTIVE once MDS is branched. */
    public SandboxBackgroundTask<Sandbox> newSandbox(final String name, SandboxBackgroundTask.Proxy<Sandbox> proxy) {
        final Sandbox[] created = new Sandbox[1];
        return proxy.start(new SandboxBackgroundTask.Job<Object>() {
            public Object run() throws Exception {
                created[0] = createSandbox(name, SandboxState.PENDING_BRANCH);
                created[0].startOperation();
                return created[0];
            }
        }, new SandboxBackgroundTask.Job<Sandbox>() {
            public Sandbox run() throws Exception {
                Sandbox sandbox = created[0];
                try {
                    SandboxedRepository mds = SandboxedRepository.get(MDS_REPOSITORY);
                    if (mds != null) {
                        mds.finishBranch(sandbox);
                    }
                    sandbox.setState(SandboxState.ACTIVE);
                    return sandbox;
                } catch (SandboxException e) {
                    remove(sandbox);
                    throw e;
                } finally {
                    sandbox.endOperation();
                }
            }
        });
    }

    private Sandbox createSandbox(String name, SandboxState state) throws SandboxException {
        synchronized (sandboxes) {
            checkNewSandboxName(name);
            Sandbox sandbox = new Sandbox("sb" + (nextId++), name, currentUser(), state);
            sandboxes.put(sandbox.getId(), sandbox);
            SandboxedRepository mds = SandboxedRepository.get(MDS_REPOSITORY);
            if (mds != null) {
                sandbox.addRepository(mds.getId());
                mds.startBranch(sandbox);
            }
            return sandbox;
        }
    }

    private void remove(Sandbox sandbox) {
        for (SandboxedRepository repo : sandbox.getRepositories()) {
            repo.dropBranch(sandbox);
        }
        synchronized (sandboxes) {
            sandboxes.remove(sandbox.getId());
        }
    }

    // ---- lookup ----

    public Sandbox getSandbox(String sandboxId) {
        synchronized (sandboxes) {
            return sandboxId == null ? null : sandboxes.get(sandboxId);
        }
    }

    public SandboxInfoCache getSandboxInfoCache(String sandboxId) {
        Sandbox sandbox = getSandbox(sandboxId);
        return sandbox == null ? null : new SandboxInfoCache(sandbox);
    }

    /** Ids of the sandboxes whose name matches the pattern ('%' any characters, '_' any one). */
    public List<String> listSandboxes(String namePattern, boolean ignoreCase) {
        List<String> ids = new ArrayList<String>();
        for (Sandbox sandbox : allSandboxes()) {
            if (matches(namePattern, sandbox.getName(), ignoreCase)) {
                ids.add(sandbox.getId());
            }
        }
        return ids;
    }

    /** All existing sandboxes, in creation order. */
    public List<Sandbox> allSandboxes() {
        synchronized (sandboxes) {
            return new ArrayList<Sandbox>(sandboxes.values());
        }
    }

    /** SQL LIKE style match: '%' any characters, '_' any one, '\' escapes the next character. */
    public static boolean matches(String pattern, String text, boolean ignoreCase) {
        if (pattern == null || text == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    // ---- attributes ----

    public void setDescription(Sandbox sandbox, String description) {
        sandbox.setDescription(description);
        sandbox.touch(currentUser());
    }

    public void setPublishable(Sandbox sandbox, boolean publishable) {
        sandbox.setPublishable(publishable);
        sandbox.touch(currentUser());
    }

    public void setPrivate(Sandbox sandbox, boolean privateSandbox) {
        sandbox.setPrivate(privateSandbox);
        sandbox.touch(currentUser());
    }

    /** Host side: records an update of the sandbox made by the user at that time (e.g. on another node). */
    public void setLastUpdate(Sandbox sandbox, String user, Date date) {
        sandbox.touch(user, date);
    }

    /** Host side: marks a sandbox as an imported archive. */
    public void setArchive(Sandbox sandbox, boolean archive) {
        sandbox.setArchive(archive);
    }

    public void setSandboxConstraints(Sandbox sandbox, SandboxConstraints constraints) {
        sandbox.setConstraints(constraints);
        sandbox.touch(currentUser());
    }

    public void setSandboxConstraintsSummary(Sandbox sandbox, String summary) {
        sandbox.setConstraintsSummary(summary);
    }

    public void addAdministrator(Sandbox sandbox, String userName) {
        sandbox.addAdministrator(userName);
        sandbox.touch(currentUser());
    }

    public void removeAdministrator(Sandbox sandbox, String userName) {
        sandbox.removeAdministrator(userName);
        sandbox.touch(currentUser());
    }

    /** The creator first, then the users added as administrators. */
    public List<String> listAdministrators(Sandbox sandbox) {
        return sandbox.getAdministrators();
    }

    // ---- tools ----

    /**
     * Enables tools in the sandbox: each repository they use and the sandbox has not branched yet
     * is PENDING_BRANCH at once, then branched from mainline in the background. The result maps
     * each tool that failed to its failure.
     */
    public SandboxBackgroundTask<Map<String, Throwable>> enableFeatures(final String sandboxId,
                                                                        final List<String> featureIds,
                                                                        SandboxBackgroundTask.Proxy<Map<String, Throwable>> proxy) {
        final Sandbox[] target = new Sandbox[1];
        return proxy.start(new SandboxBackgroundTask.Job<Object>() {
            public Object run() throws Exception {
                Sandbox sandbox = requireSandbox(sandboxId);
                SandboxedFeatures features = SandboxedFeatures.getInstance(SandboxSupport.class);
                boolean branching = false;
                for (String featureId : featureIds) {
                    for (String repoId : features.getSandboxedFeature(featureId).getSandboxedRepositories()) {
                        SandboxedRepository repo = SandboxedRepository.get(repoId);
                        if (repo == null) {
                            throw new SandboxException("Tool '" + featureId + "' uses unknown repository '" +
                                                       repoId + "'.");
                        }
                        if (sandbox.addRepository(repoId)) {
                            repo.startBranch(sandbox);
                            branching = true;
                        }
                    }
                    sandbox.setFeatureProgress(featureId, 0);
                }
                if (branching) {
                    sandbox.setState(SandboxState.PENDING_BRANCH);
                }
                sandbox.startOperation();
                target[0] = sandbox;
                return sandbox;
            }
        }, new SandboxBackgroundTask.Job<Map<String, Throwable>>() {
            public Map<String, Throwable> run() {
                Sandbox sandbox = target[0];
                Map<String, Throwable> failures = new LinkedHashMap<String, Throwable>();
                SandboxedFeatures features = SandboxedFeatures.getInstance(SandboxSupport.class);
                try {
                    for (String featureId : featureIds) {
                        List<String> repoIds = features.getSandboxedFeature(featureId).getSandboxedRepositories();
                        int done = 0;
                        for (String repoId : repoIds) {
                            SandboxedRepository repo = SandboxedRepository.get(repoId);
                            try {
                                repo.finishBranch(sandbox);
                                sandbox.getErrorLogs().remove(repoId);
                            } catch (SandboxException e) {
                                failures.put(featureId, e);
                                errorLog(sandbox, repoId).addEntry("branch", e);
                                repo.dropBranch(sandbox);
                                sandbox.removeRepository(repoId);
                            }
                            sandbox.setFeatureProgress(featureId, 100 * ++done / repoIds.size());
                            sandbox.setProgress(sandbox.getFeatureProgress(featureId) / featureIds.size());
                        }
                        if (!failures.containsKey(featureId)) {
                            sandbox.addEnabledFeature(featureId);
                        }
                        sandbox.setFeatureProgress(featureId, 100);
                    }
                } finally {
                    if (sandbox.getState() == SandboxState.PENDING_BRANCH) {
                        sandbox.setState(SandboxState.ACTIVE);
                    }
                    sandbox.endOperation();
                }
                return failures;
            }
        });
    }

    /** Ids of the tools enabled in the sandbox, in the order they were enabled. */
    public List<String> getEnabledFeatureIdList(Sandbox sandbox) {
        return sandbox.getEnabledFeatures();
    }

    public boolean isVisualBuilder(String featureId) {
        try {
            return SandboxedFeatures.getInstance(SandboxSupport.class).getSandboxedFeature(featureId).isVisualBuilder();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- repositories and changes ----

    /** The repositories the sandbox has branched. */
    public List<SandboxedRepository> getRepositories(Sandbox sandbox) {
        return sandbox.getRepositories();
    }

    public boolean hasUncommittedChanges(Sandbox sandbox) {
        for (SandboxedRepository repo : sandbox.getRepositories()) {
            if (repo.getChanges(sandbox).iterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

    /** What the sandbox's publish put into the repository's mainline. */
    public ChangeSet getRepositoryLastChanges(Sandbox sandbox, String repositoryId) {
        SandboxedRepository repo = SandboxedRepository.get(repositoryId);
        return repo == null ? null : repo.getLastChanges(sandbox);
    }

    public List<RepositoryErrorLog> getRepositoryErrorLogs(Sandbox sandbox) {
        return new ArrayList<RepositoryErrorLog>(sandbox.getErrorLogs().values());
    }

    public boolean containsRepositoryErrorLogs(Sandbox sandbox) {
        return !sandbox.getErrorLogs().isEmpty();
    }

    private static SimpleRepositoryErrorLog errorLog(Sandbox sandbox, String repositoryId) {
        Map<String, SimpleRepositoryErrorLog> logs = sandbox.getErrorLogs();
        synchronized (sandbox) {
            SimpleRepositoryErrorLog log = logs.get(repositoryId);
            if (log == null) {
                log = new SimpleRepositoryErrorLog(repositoryId);
                logs.put(repositoryId, log);
            }
            return log;
        }
    }

    // ---- refresh and publish ----

    /**
     * Merges what mainline changed since the sandbox's base into the sandbox. Conflicts the hint
     * does not settle stop the refresh: the sandbox keeps PENDING_REFRESH with conflicts, and the
     * task fails with RepositoryExceptions holding a MergeConflictsException per repository.
     */
    public SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> refresh(final String sandboxId,
                                                                              final ChangeHint.Provider hintProvider,
                                                                              SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>> proxy) {
        final Sandbox[] target = new Sandbox[1];
        final String user = currentUser();
        return proxy.start(new SandboxBackgroundTask.Job<Object>() {
            public Object run() throws Exception {
                Sandbox sandbox = requireSandbox(sandboxId);
                SandboxState state = sandbox.getState();
                if (!SandboxState.ACTIVE.equals(state) && !SandboxState.isRefreshing(state)) {
                    throw new SandboxException("Sandbox '" + sandbox.getName() + "' cannot be refreshed while " +
                                               state + ".");
                }
                sandbox.setState(SandboxState.PENDING_REFRESH);
                sandbox.startOperation();
                target[0] = sandbox;
                return sandbox;
            }
        }, new SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>>() {
            public Map<SandboxedRepository, ChangeSet> run() throws Exception {
                Sandbox sandbox = target[0];
                ChangeHint hint = hintProvider == null ? null : hintProvider.getHint();
                Map<SandboxedRepository, ChangeSet> merged = new LinkedHashMap<SandboxedRepository, ChangeSet>();
                Map<String, Throwable> failures = new LinkedHashMap<String, Throwable>();
                List<MergeRecord> records = new ArrayList<MergeRecord>();
                boolean conflicts = false;
                List<SandboxedRepository> repos = sandbox.getRepositories();
                try {
                    for (SandboxedRepository repo : repos) {
                        sandbox.setProgress(100 * merged.size() / repos.size());
                        try {
                            repo.checkFailure();
                            List<MergeRecord> repoRecords = new ArrayList<MergeRecord>();
                            List<String> unsettled = repo.merge(sandbox, hint, user, repoRecords);
                            records.addAll(repoRecords);
                            if (unsettled.isEmpty()) {
                                merged.put(repo, mergedChanges(repoRecords, user));
                                sandbox.getErrorLogs().remove(repo.getId());
                            } else {
                                conflicts = true;
                                failures.put(repo.getId(), new MergeConflictsException(repo.getId(), unsettled));
                            }
                        } catch (SandboxException e) {
                            failures.put(repo.getId(), e);
                            errorLog(sandbox, repo.getId()).addEntry("refresh", e);
                        }
                    }
                    RefreshLog log = new RefreshLog(records, user);
                    sandbox.setOperationLog(log);
                    SandboxLoggingSupport.getInstance().addSandboxLog(sandbox.getId(), log);
                    sandbox.setConflict(conflicts);
                    if (failures.isEmpty()) {
                        sandbox.refreshed(user);
                        sandbox.setState(SandboxState.ACTIVE);
                        return merged;
                    }
                    if (failures.size() > countConflicts(failures)) {
                        sandbox.setState(SandboxState.ACTIVE);
                    }
                    throw new RepositoryExceptions("Refresh of sandbox '" + sandbox.getName() + "' stopped.", failures);
                } finally {
                    sandbox.endOperation();
                }
            }
        });
    }

    private static int countConflicts(Map<String, Throwable> failures) {
        int count = 0;
        for (Throwable failure : failures.values()) {
            if (failure instanceof MergeConflictsException) {
                count++;
            }
        }
        return count;
    }

    private static ChangeSet mergedChanges(List<MergeRecord> records, String user) {
        List<ObjectDiffs> diffs = new ArrayList<ObjectDiffs>();
        for (MergeRecord record : records) {
            diffs.add(new ObjectDiffs((String)record.get(MergeRecord.ARTIFACT_PATH), record.getObjectType(),
                                      (ArtifactDiff.ChangeType)record.get(MergeRecord.CHANGE_TYPE),
                                      (String)record.get(MergeRecord.REPLACEMENT), user, new Date()));
        }
        return new ChangeSet(diffs);
    }

    /** No other sandbox is being published, so the publish lock is free. */
    public boolean canSynchronizedPublish(Sandbox sandbox) {
        for (Sandbox other : allSandboxes()) {
            if (other != sandbox && SandboxState.isPublishing(other.getState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Publishes the sandbox: its changes go into mainline, it becomes COMMITTED, and sandboxes
     * branched before then need a refresh. Refused while it needs a refresh itself.
     */
    public SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> synchronizedPublish(final String sandboxId,
                                                                                          SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>> proxy) {
        final Sandbox[] target = new Sandbox[1];
        final String user = currentUser();
        return proxy.start(new SandboxBackgroundTask.Job<Object>() {
            public Object run() throws Exception {
                Sandbox sandbox = requireSandbox(sandboxId);
                synchronized (sandboxes) {
                    if (!SandboxState.ACTIVE.equals(sandbox.getState()) || sandbox.hasConflict()) {
                        throw new SandboxException("Sandbox '" + sandbox.getName() + "' cannot be published while " +
                                                   sandbox.getState() + ".");
                    }
                    if (sandbox.isRefreshNeeded() || sandbox.isRefreshRequired()) {
                        throw new SandboxException("Sandbox '" + sandbox.getName() + "' must be refreshed first.");
                    }
                    if (!canSynchronizedPublish(sandbox)) {
                        throw new SandboxException("Another sandbox is being published.");
                    }
                    sandbox.setState(SandboxState.PENDING_PUBLISH);
                }
                sandbox.startOperation();
                target[0] = sandbox;
                return sandbox;
            }
        }, new SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>>() {
            public Map<SandboxedRepository, ChangeSet> run() throws Exception {
                Sandbox sandbox = target[0];
                try {
                    Map<String, Throwable> failures = new LinkedHashMap<String, Throwable>();
                    for (SandboxedRepository repo : sandbox.getRepositories()) {
                        try {
                            repo.checkFailure();
                        } catch (SandboxException e) {
                            failures.put(repo.getId(), e);
                            errorLog(sandbox, repo.getId()).addEntry("publish", e);
                        }
                    }
                    if (!failures.isEmpty()) {
                        sandbox.setState(SandboxState.ACTIVE);
                        throw new RepositoryExceptions("Publish of sandbox '" + sandbox.getName() + "' failed.",
                                                       failures);
                    }
                    Map<SandboxedRepository, ChangeSet> published = new LinkedHashMap<SandboxedRepository, ChangeSet>();
                    for (SandboxedRepository repo : sandbox.getRepositories()) {
                        published.put(repo, repo.publish(sandbox));
                    }
                    sandbox.getErrorLogs().clear();
                    sandbox.published(user);
                    sandbox.setState(SandboxState.COMMITTED);
                    return published;
                } finally {
                    sandbox.endOperation();
                }
            }
        });
    }

    // ---- delete ----

    /** Destroys the sandbox: PENDING_DESTROY at once, then gone with its branches. */
    public SandboxBackgroundTask<Object> destroy(final String sandboxId, boolean force,
                                                 SandboxBackgroundTask.Proxy<Object> proxy) {
        final Sandbox[] target = new Sandbox[1];
        return proxy.start(new SandboxBackgroundTask.Job<Object>() {
            public Object run() throws Exception {
                target[0] = requireSandbox(sandboxId);
                target[0].setState(SandboxState.PENDING_DESTROY);
                target[0].startOperation();
                return target[0];
            }
        }, new SandboxBackgroundTask.Job<Object>() {
            public Object run() {
                remove(target[0]);
                target[0].endOperation();
                return null;
            }
        });
    }

    // ---- logs and progress ----

    /** The log of the sandbox's last refresh. */
    public SandboxLog getSandboxOperationLog(Sandbox sandbox) {
        return sandbox.getOperationLog();
    }

    public List<SandboxLogRef> listSandboxLogs(Sandbox sandbox, Class<? extends SandboxLog> type) {
        return SandboxLoggingSupport.getInstance().listSandboxLogs(sandbox.getId(), type);
    }

    /** Progress of the sandbox's running operation in percent: the share of its repositories done. */
    public int getSandboxOperationProgress(Sandbox sandbox) {
        return sandbox.getProgress();
    }

    /** Progress of enabling one tool in percent. */
    public int getSandboxOperationProgress(Sandbox sandbox, String featureId) {
        return sandbox.getFeatureProgress(featureId);
    }

    /** An imported archive sandbox is being branched or published. */
    public boolean isLockedBySandboxArchive() {
        for (Sandbox sandbox : allSandboxes()) {
            if (sandbox.isArchive() && (SandboxState.PENDING_BRANCH.equals(sandbox.getState()) ||
                                        SandboxState.isPublishing(sandbox.getState()))) {
                return true;
            }
        }
        return false;
    }

    public boolean isSandboxOperationProcessRunning(Sandbox sandbox) {
        return sandbox.getOperationStart() != 0;
    }

    /** Ends operations running past the timeout; a stale branch or publish leaves the sandbox INACTIVE. */
    public void timeoutSandboxOperationProcesses() {
        long now = System.currentTimeMillis();
        for (Sandbox sandbox : allSandboxes()) {
            long start = sandbox.getOperationStart();
            if (start != 0 && now - start > OPERATION_TIMEOUT_MILLIS) {
                sandbox.endOperation();
                if (SandboxState.PENDING_BRANCH.equals(sandbox.getState()) ||
                    SandboxState.isPublishing(sandbox.getState())) {
                    sandbox.setState(SandboxState.INACTIVE);
                }
            }
        }
    }

    // ---- helpers ----

    private Sandbox requireSandbox(String sandboxId) throws SandboxException {
        Sandbox sandbox = getSandbox(sandboxId);
        if (sandbox == null) {
            throw new SandboxException("Sandbox '" + sandboxId + "' does not exist.");
        }
        return sandbox;
    }

    static String currentUser() {
        if (ADFContext.hasCurrent() && ADFContext.getCurrent().getSecurityContext() != null) {
            return ADFContext.getCurrent().getSecurityContext().getUserName();
        }
        return null;
    }
}
