/*
 * Stand-in for the sandbox engine's sandbox, written for this project's callers. SandboxSupport
 * makes and changes sandboxes; this class answers what they are.
 */
package oracle.adf.share.sandbox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adf.share.sandbox.logging.SandboxLog;
import oracle.adf.share.sandbox.util.SimpleRepositoryErrorLog;

/**
 * A named, private-or-shared workspace in which tools change their repositories apart from
 * mainline until it is published.
 */
public class Sandbox {
    private final String id;
    private final String name;
    private final String createdBy;
    private final Date creationDate = new Date();
    private String description;
    private String updatedBy;
    private Date updateDate;
    private String refreshedBy;
    private Date refreshDate;
    private String publishedBy;
    private Date publishDate;
    private volatile SandboxState state;
    private boolean publishable = true;
    private boolean privateSandbox;
    private boolean archive;
    private boolean conflict;
    private SandboxConstraints constraints;
    private String constraintsSummary;
    private final Set<String> administrators = new LinkedHashSet<String>();
    private final List<String> repositoryIds = new ArrayList<String>();
    private final List<String> enabledFeatures = new ArrayList<String>();
    private final Map<String, SimpleRepositoryErrorLog> errorLogs =
        new LinkedHashMap<String, SimpleRepositoryErrorLog>();
    private final Map<String, Integer> featureProgress = new HashMap<String, Integer>();
    private volatile int progress = 100;
    private volatile long operationStart;
    private SandboxLog operationLog;

    Sandbox(String id, String name, String createdBy, SandboxState state) {
        this.id = id;
        this.name = name;
        this.createdBy = createdBy;
        this.updatedBy = createdBy;
        this.updateDate = creationDate;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public SandboxState getState() {
        return state;
    }

    public SandboxConstraints getConstraints() {
        return constraints;
    }

    public String getConstraintsSummary() {
        return constraintsSummary;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getRefreshedBy() {
        return refreshedBy;
    }

    public Date getRefreshDate() {
        return refreshDate;
    }

    public String getPublishedBy() {
        return publishedBy;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public boolean isPublishable() {
        return publishable;
    }

    public boolean isPrivate() {
        return privateSandbox;
    }

    public boolean isArchive() {
        return archive;
    }

    /** The creator and the users added as administrators. */
    public synchronized boolean isAdministrator(String userName) {
        return userName != null && (userName.equals(createdBy) || administrators.contains(userName));
    }

    public boolean hasConflict() {
        return conflict;
    }

    /** The state of the repository's branch in this sandbox; null when not branched. */
    public SandboxState getRepositoryState(String repositoryId) {
        SandboxedRepository repo = SandboxedRepository.get(repositoryId);
        return repo == null ? null : repo.getState(this);
    }

    /** The id of the repository's branch in this sandbox (for MDS: the MDS sandbox name). */
    public String getRepositoryBranchId(String repositoryId) {
        SandboxedRepository repo = SandboxedRepository.get(repositoryId);
        return repo == null ? null : repo.getBranchId(this);
    }

    public boolean isRepositoryBranched(String repositoryId) {
        return SandboxState.ACTIVE.equals(getRepositoryState(repositoryId));
    }

    /** Another sandbox's publish changed mainline since this sandbox's base. */
    public boolean isRefreshNeeded() {
        return mainlineChanged(true);
    }

    /** Mainline was changed directly (patched) since this sandbox's base. */
    public boolean isRefreshRequired() {
        return mainlineChanged(false);
    }

    /** One of the enabled tools is a visual builder. */
    public boolean isVisualBuilderEnabled() {
        SandboxedFeatures features = SandboxedFeatures.getInstance(Sandbox.class);
        for (String featureId : getEnabledFeatures()) {
            try {
                if (features.getSandboxedFeature(featureId).isVisualBuilder()) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // a tool no longer registered
            }
        }
        return false;
    }

    private boolean mainlineChanged(boolean byPublish) {
        if (!SandboxState.Condition.OPEN.eval(state)) {
            return false;
        }
        for (SandboxedRepository repo : getRepositories()) {
            if (repo.changedSinceBase(this, byPublish)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Sandbox[" + id + ", " + name + ", " + state + "]";
    }

    // ---- kept by SandboxSupport ----

    synchronized List<SandboxedRepository> getRepositories() {
        List<SandboxedRepository> repos = new ArrayList<SandboxedRepository>();
        for (String repoId : repositoryIds) {
            repos.add(SandboxedRepository.get(repoId));
        }
        return repos;
    }

    synchronized boolean addRepository(String repositoryId) {
        if (repositoryIds.contains(repositoryId)) {
            return false;
        }
        repositoryIds.add(repositoryId);
        return true;
    }

    synchronized void removeRepository(String repositoryId) {
        repositoryIds.remove(repositoryId);
    }

    synchronized List<String> getEnabledFeatures() {
        return new ArrayList<String>(enabledFeatures);
    }

    synchronized void addEnabledFeature(String featureId) {
        if (!enabledFeatures.contains(featureId)) {
            enabledFeatures.add(featureId);
        }
    }

    synchronized List<String> getAdministrators() {
        List<String> users = new ArrayList<String>();
        users.add(createdBy);
        for (String user : administrators) {
            if (!user.equals(createdBy)) {
                users.add(user);
            }
        }
        return users;
    }

    synchronized void addAdministrator(String userName) {
        administrators.add(userName);
    }

    synchronized void removeAdministrator(String userName) {
        administrators.remove(userName);
    }

    synchronized Map<String, SimpleRepositoryErrorLog> getErrorLogs() {
        return errorLogs;
    }

    synchronized int getFeatureProgress(String featureId) {
        Integer value = featureProgress.get(featureId);
        return value == null ? 100 : value.intValue();
    }

    synchronized void setFeatureProgress(String featureId, int value) {
        featureProgress.put(featureId, Integer.valueOf(value));
    }

    int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    long getOperationStart() {
        return operationStart;
    }

    void startOperation() {
        progress = 0;
        operationStart = System.currentTimeMillis();
    }

    void endOperation() {
        operationStart = 0;
        progress = 100;
    }

    SandboxLog getOperationLog() {
        return operationLog;
    }

    void setOperationLog(SandboxLog operationLog) {
        this.operationLog = operationLog;
    }

    void setState(SandboxState state) {
        this.state = state;
    }

    void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setPublishable(boolean publishable) {
        this.publishable = publishable;
    }

    void setPrivate(boolean privateSandbox) {
        this.privateSandbox = privateSandbox;
    }

    void setArchive(boolean archive) {
        this.archive = archive;
    }

    void setConstraints(SandboxConstraints constraints) {
        this.constraints = constraints;
    }

    void setConstraintsSummary(String constraintsSummary) {
        this.constraintsSummary = constraintsSummary;
    }

    synchronized void touch(String user) {
        touch(user, new Date());
    }

    synchronized void touch(String user, Date date) {
        updatedBy = user;
        updateDate = date;
    }

    synchronized void refreshed(String user) {
        refreshedBy = user;
        refreshDate = new Date();
        touch(user);
    }

    synchronized void published(String user) {
        publishedBy = user;
        publishDate = new Date();
    }
}
