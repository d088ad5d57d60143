/*
 * Runs one sandbox operation (create, refresh, publish, delete, or enabling tools in a sandbox) on
 * a background task and exposes its progress so another thread can poll it. A caller builds the
 * bean with a task type and a parameter map, then calls startTask. startTask checks the parameters
 * and asks SandboxUIUtil whether the operation is allowed, then gives SandboxSupport a proxy that
 * builds the matching inner task. Each inner task extends BaseTask, whose hooks write the shared
 * status, result and in-progress flag that getTaskStatus, getTaskResult and getTaskExceptionTrace
 * read. startTask refuses to start while that flag is set.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.AbortedSandboxOperationException;
import oracle.adf.share.sandbox.ChangeHint;
import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.MergeConflictsException;
import oracle.adf.share.sandbox.RepositoryExceptions;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxException;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.SuspendedSandboxOperationException;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.share.sandbox.util.SandboxBackgroundTask;
import oracle.adf.unifiedsandbox.util.SandboxUtil;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIConstants;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

/**
 * SandboxTaskBean
 * This class encapsulates the sandbox tasks (create, refresh, publish, delete,
 * activate tools) and runs them in the background.
 */
public class SandboxTaskBean
  {
    /**
     * Not volatile: every read and write goes through the synchronized setTaskInProgress and
     * isTaskInProgress, so a clear made on the background thread is seen by the next startTask.
     */
    private boolean m_taskInProgress;
    /**
     * Stored as the caller's own map reference, not a copy. Keys read in this class are sandboxId,
     * sandboxName, sandboxDescription, sandboxTipLayerClassName, sandboxTipLayerValue,
     * sandboxMetadata, refreshChangeHint and toolsToActivate.
     */
    private HashMap<String, Object> m_TaskParams;
    /**
     * Chooses the branch in validateParams and in runTask. A code that matches no branch makes
     * runTask only clear the in-progress flag.
     */
    private int m_TaskType = -1;
    /**
     * Volatile because BaseTask hooks write it on the background thread while callers poll
     * getTaskStatus. It stays -1 until a background task first sets it.
     */
    private volatile int m_TaskStatus = -1;
    /**
     * On success this holds the operation's result: a Sandbox, a repository-to-ChangeSet map, or a
     * feature-to-error map. On failure it holds the exception. After a suspended or aborted
     * operation it is null.
     */
    private volatile Object m_TaskResult = null;

    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxTaskBean.class);

    /**
     * Stores the type and parameters without checking them; all checks are deferred to startTask.
     */
    public SandboxTaskBean(int taskType, HashMap<String, Object> params) {
        if (_logger.isFine()) {
                 _logger.fine(SandboxTaskBean.class.getName(), "Init", "Enter (" + taskType + ", " + params + ")");
             }

        this.m_TaskType = taskType;
        this.m_TaskParams = params;

        if (_logger.isFine()) {
           _logger.fine(SandboxTaskBean.class.getName(), "Init", "Exit");
       }
    }

    public int getTaskStatus() {
        return m_TaskStatus;
    }

    private void setTaskStatus(int status) {
        this.m_TaskStatus = status;
    }

    private void setTaskResult(Object result)  {
        this.m_TaskResult = result;
    }

    public Object  getTaskResult() {
     return this.m_TaskResult;
    }

    //stack trace for exception (status 3 = error)
    public Object getTaskExceptionTrace() {
        // Returns null while no task has failed, after a success, and after a failure whose result
        // is null, so callers must handle null.
        if( (this.m_TaskStatus == SandboxUIConstants.SANDBOX_TASK_FAILED) &&
                (this.m_TaskResult != null) ) {
            if(this.m_TaskResult instanceof Throwable) {
                Throwable ex = (Throwable)this.m_TaskResult;
                StringWriter sw = new StringWriter();
                // Captures the full trace, causes included, as a String instead of writing it to
                // standard error.
                ex.printStackTrace(new PrintWriter(sw));
                return sw.getBuffer().toString();
            } else {
                return this.m_TaskResult.toString();
            }
        }
        return null;
    }

    public int getTaskType() {
        return this.m_TaskType;
    }

    public Map<String, Object> getParams() {
        // The returned view is read-only for the caller but not a snapshot: later changes to the
        // original map show through it.
        return Collections.unmodifiableMap(m_TaskParams);
    }

    /**
     * Validates task parameter exists for that task type and it is not null
     */
    private void validateParams() {
        if (_logger.isFine()) {
                 _logger.fine(SandboxTaskBean.class.getName(), "validateParams", "Enter");
             }

        // 2 = refresh, 3 = publish, 4 = delete
        if (this.m_TaskType == SandboxUIConstants.SANDBOX_REFRESH ||
            this.m_TaskType == SandboxUIConstants.SANDBOX_PUBLISH ||
            this.m_TaskType == SandboxUIConstants.SANDBOX_DELETE) {
            // Refresh, publish and delete need a non-blank String sandboxId. For refresh only,
            // refreshChangeHint may be absent, but if present it must be a ChangeHint; for
            // example, a String hint throws this same exception even when sandboxId is valid.
            if (this.m_TaskParams.get("sandboxId") == null ||
               !(this.m_TaskParams.get("sandboxId") instanceof String) || ((String)(this.m_TaskParams.get("sandboxId"))).trim().isEmpty()  ||
                (this.m_TaskParams.get("refreshChangeHint") != null && this.m_TaskType == SandboxUIConstants.SANDBOX_REFRESH && !(this.m_TaskParams.get("refreshChangeHint") instanceof ChangeHint)) ) {
                throw new IllegalArgumentException("Required parameter 'sandboxId' is missing or invalid type, for sandbox " +
                    (this.m_TaskType == SandboxUIConstants.SANDBOX_REFRESH ? "Refresh" :
                        (this.m_TaskType == SandboxUIConstants.SANDBOX_PUBLISH ? "Publish" : "Delete") + "."));
            }
        } else if (this.m_TaskType == SandboxUIConstants.SANDBOX_ACTIVATE_TOOL) {
            // validate task parameters for activating tools in sandbox
            if (this.m_TaskParams.get("sandboxId") == null ||
               !(this.m_TaskParams.get("sandboxId") instanceof String) || ((String)(this.m_TaskParams.get("sandboxId"))).trim().isEmpty()  ) {
                throw new IllegalArgumentException("Required parameter 'sandboxId' is missing or invalid type, for sandbox " +
                    (this.m_TaskType == SandboxUIConstants.SANDBOX_REFRESH ? "Refresh" :
                        (this.m_TaskType == SandboxUIConstants.SANDBOX_PUBLISH ? "Publish" : "Delete") + "."));
            }
            // Only the List type is checked here: element types are not, and an empty list passes
            // here but is rejected later by getFeatureIdList inside runTask.
            if (this.m_TaskParams.get("toolsToActivate") == null || !(this.m_TaskParams.get("toolsToActivate") instanceof List)) {
                throw new IllegalArgumentException("Required parameter 'toolsToActivate' is missing or invalid type to activate tools in sandbox.");
            }
        }
       else if (this.m_TaskType == SandboxUIConstants.SANDBOX_CREATE) {
            // Create needs three non-blank Strings. sandboxDescription and sandboxMetadata are
            // optional and are not checked here.
            if (this.m_TaskParams.get("sandboxName") == null || !(this.m_TaskParams.get("sandboxName") instanceof String) || ((String)(this.m_TaskParams.get("sandboxName"))).trim().isEmpty()) {
                 throw new IllegalArgumentException("Required parameter 'sandboxName' is missing or invalid type for sandbox creation.");
                 }

             if (this.m_TaskParams.get("sandboxTipLayerClassName") == null || !(this.m_TaskParams.get("sandboxTipLayerClassName") instanceof String) || ((String)(this.m_TaskParams.get("sandboxTipLayerClassName"))).trim().isEmpty()) {
                   throw new IllegalArgumentException("Required parameter 'sandboxTipLayerClassName' is missing or invalid type for sandbox creation.");
                  }

             if (this.m_TaskParams.get("sandboxTipLayerValue") == null || !(this.m_TaskParams.get("sandboxTipLayerValue") instanceof String) || ((String)(this.m_TaskParams.get("sandboxTipLayerValue"))).trim().isEmpty())  {
                   throw new IllegalArgumentException("Required parameter 'sandboxTipLayerValue' is missing or invalid type for sandbox creation.");
              }

        }

        // When sandboxId is absent or blank, as for a normal create, sandboxObj stays null and
        // isOperationAllowed receives null.
        Sandbox sandboxObj = null;
        // For create and unknown types, sandboxId was never type-checked, so a non-String value
        // throws ClassCastException here; startTask's catch still clears the in-progress flag.
        String sandboxId = (String)this.m_TaskParams.get("sandboxId");

        if(!SandboxUIUtil.isStringNullOrEmpty(sandboxId)) {
            sandboxObj = SandboxSupport.getInstance().getSandbox(sandboxId);
        }

        // This permission check runs only after the shape checks, so a malformed request surfaces
        // as IllegalArgumentException before any IllegalStateException.
        if(! SandboxUIUtil.isOperationAllowed(m_TaskType, sandboxObj)) {
             throw new IllegalStateException ("Operation is not allowed");
        }

        if (_logger.isFine()) {
                 _logger.fine(SandboxTaskBean.class.getName(), "validateParams", "Exit");
             }
    }

    /**
     * Start the task asynchronously
     */
    public synchronized void startTask() {
        // The synchronized method makes check-and-set atomic: of two concurrent callers only one
        // gets past this test, and the other throws.
        if (isTaskInProgress()) {
            throw new RuntimeException("Sandbox Task is still in progress. Please wait until it is complete."); 
        }
        // Set before validation so the flag covers the whole start. Every failure path below
        // clears it again.
        this.setTaskInProgress(true);
        if (_logger.isFine()) {
            _logger.fine(SandboxTaskBean.class.getName(), "startTask", "Enter");
        }
        try {
            validateParams();
            // For create, refresh, publish and delete, runTask returns after handing the proxy to
            // SandboxSupport. For activate tools it may block up to about 15 seconds while this
            // method still holds the bean's monitor. A background finallyBlock calling
            // setTaskInProgress in that window waits for startTask to return.
            runTask(m_TaskType, m_TaskParams);
        } catch (RuntimeException e) {
            // A failed start leaves no background task to clear the flag, so it is cleared here.
            this.setTaskInProgress(false);
            // Rethrows so the caller sees the validation or start error. Status and result are
            // left as they were, not marked failed.
            throw e;
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxTaskBean.class.getName(), "startTask", "Exit");
        }
        
    }

    /**
     * The in-progress flag is cleared by BaseTask.finallyBlock, by the default branch of runTask,
     * or when startTask fails. A started background task must therefore reach its finally hook
     * before startTask can run again.
     */
    private synchronized void setTaskInProgress(boolean b) {
        this.m_taskInProgress = b;
    }

    private synchronized boolean isTaskInProgress() {
        return this.m_taskInProgress;
    }    

    /**
     * Start the task asynchronously
     */
    private void runTask(final int taskType, final HashMap<String, Object> params) {
        SandboxSupport support = SandboxSupport.getInstance();
        switch (taskType) {
            case SandboxUIConstants.SANDBOX_CREATE: // create
                SandboxBackgroundTask.Proxy<Sandbox> createProxy = new SandboxBackgroundTask.Proxy<Sandbox>() {
                    @Override
                    protected SandboxBackgroundTask<Sandbox> newTask(SandboxBackgroundTask.Job<Object> fj, SandboxBackgroundTask.Job<Sandbox> bj) {
                        return new CreateTask(fj, bj, params);
                    }
                };

                // getSandboxName checks the name again and throws IllegalArgumentException if it
                // is blank.
                support.newSandbox(getSandboxName(params), createProxy);

                break;
            case SandboxUIConstants.SANDBOX_REFRESH: // refresh
            case SandboxUIConstants.SANDBOX_PUBLISH: // publish
                // Refresh and publish share MergeTask; this flag only selects which SandboxSupport
                // call is made and is passed to the task.
                final boolean isRefresh = (SandboxUIConstants.SANDBOX_REFRESH == taskType);
                SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>> mergeProxy = new SandboxBackgroundTask.Proxy<Map<SandboxedRepository, ChangeSet>>() {
                    @Override
                    protected SandboxBackgroundTask<Map<SandboxedRepository, ChangeSet>> newTask(SandboxBackgroundTask.Job<Object> fj, SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>> bj) {
                        return new MergeTask(fj, bj, params, isRefresh);
                    }
                };

                if (isRefresh) {
                    // The hint is optional, so this may be null; it is wrapped in a
                    // ChangeHint.Provider unchanged.
                    ChangeHint changeHint = (ChangeHint)params.get("refreshChangeHint");
                    support.refresh(getSandboxId(params), new ChangeHint.Provider(changeHint), mergeProxy);
                } else {
                    support.synchronizedPublish(getSandboxId(params), mergeProxy);
                }

                break;
            case SandboxUIConstants.SANDBOX_DELETE: // delete
                SandboxBackgroundTask.Proxy<Object> abandonProxy = new SandboxBackgroundTask.Proxy<Object>() {
                    @Override
                    protected SandboxBackgroundTask<Object> newTask(SandboxBackgroundTask.Job<Object> fj, SandboxBackgroundTask.Job<Object> bj) {
                        return new AbandonTask(fj, bj, params);
                    }
                };

                support.destroy(getSandboxId(params), false, abandonProxy);

                break;
            case SandboxUIConstants.SANDBOX_ACTIVATE_TOOL: // activate tools
                SandboxBackgroundTask.Proxy<Map<String, Throwable>> activateProxy =
                    new SandboxBackgroundTask.Proxy<Map<String, Throwable>>() {
                    @Override
                    protected SandboxBackgroundTask<Map<String, Throwable>> newTask(SandboxBackgroundTask.Job<Object> fj, SandboxBackgroundTask.Job<Map<String, Throwable>> bj) {
                        return new ActivateToolsTask(fj, bj, params);
                    }
                };
                // getFeatureIdList throws for an empty list before enableFeatures is called, so
                // startTask fails and clears the flag.
                String sandboxId = getSandboxId(params);
                List<String> features = getFeatureIdList(params);
                support.enableFeatures(sandboxId, features, activateProxy);
                // Runs on the calling thread after the job has been handed off, so startTask
                // returns only once MDS branching is observed, the wait times out, or the thread
                // is interrupted.
                waitUntilDefaultMdsIsDone(support, sandboxId, features);
                break;
            default:
                // No background task was created, so no finallyBlock will clear the flag; it is
                // cleared here so startTask can be called again. Status and result are not
                // touched.
                this.setTaskInProgress(false);
        }
    }

    /**
     * If any of the features uses the MDS repository, waits (up to a timeout)
     * until that repository has been branched in the sandbox.
     */
    private static void waitUntilDefaultMdsIsDone(SandboxSupport support, String sandboxId,
            List<String> features) {
        // Matched against each feature's repository list, and then polled through
        // isRepositoryBranched.
        final String REPOS = "oracle.adf.unifiedsandbox.repository.MdsCommonRepository";
        boolean containsMds = false;
        SandboxedFeatures sfs = SandboxedFeatures.getInstance(SandboxTaskBean.class);
        // The loop stops at the first feature that uses MDS. A feature id that getSandboxedFeature
        // rejects with IllegalArgumentException is logged and skipped, not treated as fatal.
        for (String fid : features) {
            try {
                SandboxedFeature sf = sfs.getSandboxedFeature(fid);
                List<String> reposList = sf.getSandboxedRepositories();
                if (reposList.contains(REPOS)) {
                    containsMds = true;
                    break;
                }
            } catch (IllegalArgumentException e) {
                _logger.severe(e);
            }
        }

        if (!containsMds) {
            return;
        }

        // The sandbox is looked up only when a wait is actually needed.
        Sandbox sandbox = support.getSandbox(sandboxId);

        boolean done = false;
        long elapsed = 0;
        long interval = 15;
        long timeout = 15000;
        long t0 = System.currentTimeMillis();
        // Polls every 15 ms until 15000 ms of wall-clock time have passed, recomputing elapsed
        // after each sleep. For example, if branching finishes at about 40 ms, the checks near 0,
        // 15 and 30 ms fail, and the check near 45 ms sees it and breaks.
        for (; (elapsed <= timeout); elapsed = (System.currentTimeMillis() - t0)) {
            done = sandbox.isRepositoryBranched(REPOS);
            if (done) {
                break;
            } else {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early. elapsed is then usually within the
                    // timeout, so the log below stays silent.
                    break;
                }
            }
        }

        // Logs only when the loop ran out of time. The method returns normally in every case, so a
        // slow branch never fails the task.
        if (!done && (elapsed > timeout)) {
            _logger.severe("Branching " + REPOS + " has taken more than " + timeout + " milliseconds. List of features: " + features + ". Sandbox ID: " + sandboxId + ". Sandbox State: " + sandbox.getState() + ".");
        }
    }
   
    /**
     * Shared by runTask and the task constructors. A non-String value throws ClassCastException at
     * the cast, a blank value throws IllegalArgumentException, and a valid value is returned
     * untrimmed.
     */
    private static String getSandboxId(final Map<String, Object> params) {
        String sandboxId =(String) params.get("sandboxId");
        if (sandboxId != null && !"".equals(sandboxId.trim())) {
            return sandboxId;
        } else {
            throw new IllegalArgumentException("Invalid 'sandboxId' parameter");
        }
    }    

    /**
     * Get sandbox name from parameters
     */
    private static String getSandboxName(final Map<String, Object> params) {
        // Comparing the trimmed name with equalsIgnoreCase against an empty string behaves like
        // equals here, so only null and whitespace-only names are rejected.
        String sandboxName = (String)params.get("sandboxName");
        if (sandboxName != null && !"".equalsIgnoreCase(sandboxName.trim()))
          return sandboxName;
        else
          throw new IllegalArgumentException("Invalid 'sandboxName' parameter");
    }

    /**
     * Get feature id list from parameters
     */
    private static List<String> getFeatureIdList(final Map<String, Object> params) {
        // Unchecked cast: element types are not verified, so a non-String element fails only when
        // it is iterated, as in the loop of waitUntilDefaultMdsIsDone.
        List<String> featureIdList = (List<String>)params.get("toolsToActivate");
        if (featureIdList != null && !featureIdList.isEmpty()) {
            return featureIdList;
        } else {
            throw new IllegalArgumentException("Invalid 'featureIdList' parameter: null or empty.");
        }
    }

    // Task status: 2 = processing, 3 = error, 4 = complete
    private class BaseTask<T> extends SandboxBackgroundTask<T> {
        /**
         * A non-static inner class, so its hooks write the enclosing bean's status, result and
         * flag. Each subclass override calls the matching super method so this bookkeeping still
         * happens.
         */
        public BaseTask(SandboxBackgroundTask.Job<Object> fg,
                        SandboxBackgroundTask.Job<T> bg) { super(fg, bg); }
        @Override
        protected void tryBlockInitialization() {
            super.tryBlockInitialization();
            long startTime = System.currentTimeMillis();

           if (_logger.isFine())
              _logger.fine(BaseTask.class.getName(), "run", "Enter startTime - " + startTime);

            // startTask does not reset status or result. Until this line runs, pollers still see
            // the previous run's outcome, or -1 before any run.
            setTaskStatus(SandboxUIConstants.SANDBOX_TASK_RUNNING);
        }
        
        @Override
        protected void tryBlockFinalization(T result) {
         if (_logger.isFine())
                _logger.fine(BaseTask.class.getName(), "run", "Task Completed result  = " + result);
            // The result is written before the volatile status, so a poller that reads SUCCESS and
            // then reads the result sees this run's value.
            setTaskResult(result);
            setTaskStatus(SandboxUIConstants.SANDBOX_TASK_SUCCESS);
            super.tryBlockFinalization(result);
        }

        @Override
        protected void catchBlock(Exception e) {
            // Suspended and aborted operations count as success with a null result. They are
            // tested before the RepositoryExceptions and SandboxException branches, so they stay
            // successes even if the exception is also one of those types.
            if (e instanceof SuspendedSandboxOperationException) {
                setTaskResult(null);
                setTaskStatus(SandboxUIConstants.SANDBOX_TASK_SUCCESS);
                if (_logger.isInfo()) {
                    _logger.info(BaseTask.class.getName(), "run",
                                  "Sandbox operation is suspended as at least one of the " +
                                  "repositories is pending resume.");
                }         
            }
            else if (e instanceof AbortedSandboxOperationException) {
                setTaskResult(null);
                setTaskStatus(SandboxUIConstants.SANDBOX_TASK_SUCCESS);
                if (_logger.isInfo()) {
                    _logger.info(BaseTask.class.getName(), "run",
                                 "Sandbox operation is aborted successfully.");
                }         
            }
            else if (e instanceof RepositoryExceptions) {
                RepositoryExceptions re = (RepositoryExceptions)e;
                // The whole RepositoryExceptions is kept as the result. Its per-repository
                // failures are logged only at fine level.
                setTaskResult(re);
                setTaskStatus(SandboxUIConstants.SANDBOX_TASK_FAILED);
                if (_logger.isFine()) {
                    _logger.fine(BaseTask.class.getName(), "run", "RepositoryExceptions occurred while performing sandbox task");
                    Map<String, Throwable> repoEx = re.getThrowables();
                    if (repoEx.isEmpty()) {
                        _logger.fine(re);
                    } else {
                        for (String repoId : repoEx.keySet()) {
                            _logger.fine("Repository '" + repoId + "' failed.", repoEx.get(repoId));
                        }
                    }
                }
            } else if (e instanceof SandboxException) {
                SandboxException se = (SandboxException)e;
                setTaskResult(se);
                setTaskStatus(SandboxUIConstants.SANDBOX_TASK_FAILED);
                if (_logger.isSevere())
                {
                    // Logs the cause when one exists, otherwise the exception itself. The stored
                    // result stays the SandboxException.
                    Throwable cause = ((se.getCause() != null) ? se.getCause() : se);
                 _logger.severe(BaseTask.class.getName(), "run", "SandboxException " + cause + " occurred while performing sandbox task");
                    _logger.severe(cause);
                }
            } else {
                // Any other exception is stored as it is, so getTaskExceptionTrace prints its own
                // trace.
                setTaskResult(e);
                setTaskStatus(SandboxUIConstants.SANDBOX_TASK_FAILED);
                if (_logger.isSevere()) {
                _logger.severe(BaseTask.class.getName(), "run", "Exception " + e + " occurred while performing sandbox task");
                    _logger.severe(e);
                }
            }
            super.catchBlock(e);
        }

         @Override
        protected void finallyBlock() {
            long stopTime = System.currentTimeMillis();

            if (_logger.isFine())
                _logger.fine(BaseTask.class.getName(), "run", "Exit stopTime - " + stopTime);

            // Cleared only after status and result are set, so once startTask succeeds again the
            // previous outcome has already been recorded.
            setTaskInProgress(false);
            super.finallyBlock();
         }        
    }

    /**
     * Performs the create sandbox task in a background
     * thread. this will allow this long-running task to be performed asynchronously.
     */
    private class CreateTask extends BaseTask<Sandbox> {
        private final Map<String, Object> taskParams;
        private final String sandboxName;
        private final String sandboxDescription;
        private final String custClassName;
        private final String custClassValue;
        
        /**
         * Reads its parameters once, at construction. getSandboxName throws if the name is blank,
         * which fails the proxy's newTask.
         */
        public CreateTask(SandboxBackgroundTask.Job<Object> fg,
                          SandboxBackgroundTask.Job<Sandbox> bg,
                          Map<String, Object> taskParams) {
            super(fg, bg);
            // A read-only view over the same map, not a copy.
            this.taskParams = Collections.unmodifiableMap(taskParams);
            this.sandboxName = getSandboxName(this.taskParams);
            this.sandboxDescription = (String)this.taskParams.get("sandboxDescription");
            this.custClassName = (String)this.taskParams.get("sandboxTipLayerClassName");
            this.custClassValue = (String)this.taskParams.get("sandboxTipLayerValue");
        }

        @Override
        protected void tryBlockInitialization() {
            super.tryBlockInitialization();
            if (_logger.isFine())
                _logger.fine(CreateTask.class.getName(), "createSandbox", "Enter (" + sandboxName + "," + sandboxDescription + "," + custClassName + custClassValue + ",)");
        }

        @Override
        protected void tryBlockFinalization(Sandbox result) {
            // The MDS settings and description are applied before super is called, so SUCCESS is
            // published only after these steps have run.
            Sandbox sandboxObj = result;
            if (_logger.isFine())
                _logger.fine(CreateTask.class.getName(), "createSandbox", "Sandbox Created. sandboxObj = " + sandboxObj);

            if (sandboxObj != null) {
                // A null branch id means the sandbox has no MDS branch, and the MDS property step
                // is skipped.
                String mdsSandboxName = sandboxObj.getRepositoryBranchId("oracle.adf.unifiedsandbox.repository.MdsCommonRepository");
                if (mdsSandboxName != null) {
                    boolean shouldSetMds;
                    try {
                        // A session property of exactly "Y" turns the MDS writes off; any other
                        // value, or none, keeps them on. If reading the property throws, the error
                        // is logged and the writes go ahead.
                        shouldSetMds = !"Y". equals(SandboxSessionSupport.getInstance().
                                                      getSessionProperty("oracle.adf.share.sandbox.mds.ccpropertyunset"));
                    } catch (Exception e) {
                        _logger.severe(e);
                        shouldSetMds = true;
                    }

                    // Unchecked cast to a String map. The metadata is optional, and a null or
                    // empty map writes nothing.
                    Map<String, String> properties = (Map<String, String>)taskParams.get("sandboxMetadata");
                    if (shouldSetMds && properties!=null && properties.size()>0) {
                      SandboxUtil.setMDSSandboxMetadataProperties(mdsSandboxName, properties);
                    }

                    // Tip-layer class name and value were checked as non-blank by validateParams,
                    // and are written whenever MDS writes are enabled.
                    if (shouldSetMds) {
                        SandboxUtil.setMDSSandboxTipLayerClassName(mdsSandboxName, custClassName);
                        SandboxUtil.setMDSSandboxTipLayerValue(mdsSandboxName, custClassValue);
                    }
                }

                // A null or blank description leaves the sandbox description unset.
                if(sandboxDescription != null && !sandboxDescription.trim().isEmpty()) {
                    SandboxSupport sandboxSupport = SandboxSupport.getInstance();
                    sandboxSupport.setDescription(sandboxObj, sandboxDescription);
                   if (_logger.isFine())
                        _logger.fine(CreateTask.class.getName(), "createSandbox", "Sandbox Created and tip layer set");
                }
            }

            super.tryBlockFinalization(result);
        }      

    }

    /**
     * Runs the activate tools task in a background
     * thread. this will allow this long-running task to be performed asynchronously.
     */
    private class ActivateToolsTask extends BaseTask<Map<String, Throwable>> {
        private final Map<String, Object> taskParams;
        private final String sandboxId;
        private final List<String> featureIdList;

        public ActivateToolsTask(SandboxBackgroundTask.Job<Object> fg, 
                                 SandboxBackgroundTask.Job<Map<String, Throwable>> bg,
                                 Map<String, Object> taskParams) {
            super(fg, bg);
            // Read-only view; sandboxId and the feature list are read from it once, and either
            // getter throws on invalid input.
            this.taskParams = Collections.unmodifiableMap(taskParams);
            this.sandboxId = getSandboxId(this.taskParams);
            this.featureIdList = getFeatureIdList(this.taskParams);
        }

        @Override
        protected void tryBlockInitialization() {
            super.tryBlockInitialization();
            if (_logger.isFine())
                _logger.fine(ActivateToolsTask.class.getName(), "activateTools", "Enter (" + sandboxId + ")");
        }

        @Override
        protected void tryBlockFinalization(Map<String, Throwable> result) {
            Map<String, Throwable> errors = result;

            // Per-tool failures arrive in the result map rather than as an exception. A non-empty
            // map is still passed to super, so the status is SUCCESS and callers must inspect
            // getTaskResult.
            if (errors != null && !errors.isEmpty()) {
                for (String featureid : errors.keySet()) {
                    if (_logger.isSevere())
                        _logger.severe("Activation of tool '" + featureid + " failed.", errors.get(featureid));
                }
            }

            if (_logger.isFine())
                _logger.fine(ActivateToolsTask.class.getName(), "activateTools", "Exit");

            super.tryBlockFinalization(result);
        }

         @Override
        protected void catchBlock(Exception e) {
           if (_logger.isSevere())
               _logger.severe(ActivateToolsTask.class.getName(), "activateTools", "Exception " + e + " ocurred while deleting sandbox");
            // Only logs; BaseTask.catchBlock then classifies the exception and sets the status.
            super.catchBlock(e);
        }
    }

    /**
     * Runs the delete sandbox task in a background
     * thread. this will allow this long-running task to be performed asynchronously.
     */
    private class AbandonTask extends BaseTask<Object> {
        private final Map<String, Object> taskParams;
        private final String sandboxId;

        public AbandonTask(SandboxBackgroundTask.Job<Object> fg, 
                           SandboxBackgroundTask.Job<Object> bg,
                           Map<String, Object> taskParams) {
            super(fg, bg);
            this.taskParams = Collections.unmodifiableMap(taskParams);
            // getSandboxId throws for a missing or blank id, which fails the proxy's newTask.
            this.sandboxId = getSandboxId(this.taskParams);
        }

        @Override
        protected void tryBlockInitialization() {
            super.tryBlockInitialization();
            if (_logger.isFine())
                _logger.fine(AbandonTask.class.getName(), "abandonSandbox", "Enter (" + this.sandboxId + ")");
        }

        @Override
        protected void tryBlockFinalization(Object result) {
            if (_logger.isFine())
                _logger.fine(AbandonTask.class.getName(), "abandonSandbox", "Exit");

            super.tryBlockFinalization(result);
        }

        @Override
        protected void catchBlock(Exception e) {
           if (_logger.isSevere())
               _logger.severe(AbandonTask.class.getName(), "abandonSandbox", "Exception " + e + " ocurred while deleting sandbox");
            // Only logs; BaseTask.catchBlock then classifies the exception and sets the status.
            super.catchBlock(e);
        }
    }

    /**
     * Performs the refresh or publish (merge) sandbox task in a background
     * thread. this will allow this long-running task to be performed asynchronously.
     */
    private class MergeTask extends BaseTask<Map<SandboxedRepository, ChangeSet>> {
        private final Map<String, Object> taskParams;
        private final String sandboxId;
        private final boolean isRefresh;

        public MergeTask(SandboxBackgroundTask.Job<Object> fg,
                         SandboxBackgroundTask.Job<Map<SandboxedRepository, ChangeSet>> bg,
                         Map<String, Object> taskParams,
                         boolean isRefresh) {
            super(fg, bg);
            this.taskParams = Collections.unmodifiableMap(taskParams);
            // isRefresh is stored here but only the shared logging and status handling use this
            // task.
            this.sandboxId = getSandboxId(this.taskParams);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void tryBlockInitialization() {
            super.tryBlockInitialization();
            if (_logger.isFine())
                 _logger.fine(MergeTask.class.getName(), "mergeSandbox", "Enter (" + sandboxId + ")");
        }

        @Override
        protected void tryBlockFinalization(Map<SandboxedRepository, ChangeSet> result) {
            if (_logger.isFine())
                 _logger.fine(MergeTask.class.getName(), "mergeSandbox", "Exit changes - " + result);

            super.tryBlockFinalization(result);
        }

        @Override
        protected void catchBlock(Exception e) {
            // Aborted operations are left out here, so they are not logged as merge errors;
            // BaseTask still records them as success with a null result.
            if ((e instanceof RepositoryExceptions) && !(e instanceof AbortedSandboxOperationException)) {
                RepositoryExceptions re = (RepositoryExceptions)e;
                if (_logger.isSevere())
                    _logger.severe(MergeTask.class.getName(), "mergeSandbox", "Error ocurred during sandbox merge");

                Map<String, Throwable> map = re.getThrowables();
                for (String repoId : map.keySet()) {
                    Throwable t = map.get(repoId);
                    // Merge conflicts are logged only at fine level and any other repository
                    // failure at severe. Either way, BaseTask then stores the RepositoryExceptions
                    // as the result with FAILED status.
                    if (t instanceof MergeConflictsException) {
                        if (_logger.isFine())
                           _logger.fine(MergeTask.class.getName(), "mergeSandbox", t.getMessage());
                    } else {
                        if (_logger.isSevere()) {
                            _logger.severe(MergeTask.class.getName(), "mergeSandbox", "Exception " + re + " ocurred while merging sandbox");
                            _logger.severe(MergeTask.class.getName(), t);
                        }
                    }
                }
            }
            // Called after the per-repository logging, so this logging is added on top of
            // BaseTask's own status and result handling.
            super.catchBlock(e);
        }
    }
    
}
