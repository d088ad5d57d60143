/*
 * Backs the page for one sandbox, chosen by the sandboxId that a page flow puts in page flow
 * scope. Getters report its state, status, tools, administrators, progress and logs, and listeners
 * start refresh, publish, delete and tool activation as SandboxTaskBean tasks. Most state getters
 * query SandboxSupport on each call. A listener that starts a task sets polling, which the next
 * isPolling call consumes and which getActiveTools uses to reload. Description, privacy and
 * administrator edits stay staged until the edit dialog's OK, and merge logs become a filtered,
 * pruned RefreshLogInfo tree for display and spreadsheet export.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.AttributeBinding;
import oracle.adf.model.BindingContext;
import oracle.adf.model.bean.DCDataRow;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.ArtifactDiff;
import oracle.adf.share.sandbox.ArtifactMergeInfo;
import oracle.adf.share.sandbox.ChangeHint;
import oracle.adf.share.sandbox.RepositoryErrorLog;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.config.AdfSandboxConfig;
import oracle.adf.share.sandbox.config.MdsCustomizationCategory;
import oracle.adf.share.sandbox.logging.MergeRecord;
import oracle.adf.share.sandbox.logging.RefreshLog;
import oracle.adf.share.sandbox.logging.SandboxLog;
import oracle.adf.share.sandbox.logging.SandboxLogRecord;
import oracle.adf.share.sandbox.logging.SandboxLogRef;
import oracle.adf.share.sandbox.logging.SandboxLoggingSupport;
import oracle.adf.share.sandbox.util.SimpleRepositoryErrorLog;
import oracle.adf.unifiedsandbox.util.SandboxUtil;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.component.rich.layout.RichPanelStretchLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adfinternal.unifiedsandbox.ui.model.RefreshLogInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.model.UserInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIConstants;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.binding.BindingContainer;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.change.AttributeComponentChange;
import org.apache.myfaces.trinidad.change.ChangeManager;
import org.apache.myfaces.trinidad.change.ComponentChange;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.BoundedRangeModel;
import org.apache.myfaces.trinidad.model.ChildPropertyTreeModel;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * Managed Bean for Sandbox Details Page.
 */
public class SandboxDetailsBean implements Serializable {

    private static final long serialVersionUID = -6392534893758438326L;

    private static final ADFLogger _logger =
        ADFLogger.createADFLogger(SandboxDetailsBean.class);

    /**
     * Set once in the constructor from page flow scope; every task started by this bean receives
     * it as its "sandboxId" parameter.
     */
    private String sandboxId;
    /**
     * Never null after construction, because the constructor throws otherwise; many getters below
     * dereference it without a check.
     */
    private Sandbox currentSandboxObj;

    /**
     * Cached tool lists, where null means not loaded yet. addToolsDialogListener sets both back to
     * null after a confirmed activation so the next popup fetch reloads them.
     */
    private List<SandboxedFeatureInfo> activeTools;
    private List<SandboxedFeatureInfo> availableTools;
    /**
     * Administrators other than the creator, rebuilt by refreshAccessList. It is the baseline that
     * editBasicInfoDialogListener compares newAccessList against to find additions and removals.
     */
    private ArrayList<UserInfo> accessList;
    /**
     * Users ticked in the user-search results during one opening of the search popup; copied into
     * newAccessList only when that dialog is confirmed.
     */
    private List<UserInfo> selectedUsers;

    /**
     * polling is a one-shot request set by listeners that start a task; waspolling remembers
     * whether the previous isPolling call returned true, so the call on which polling stops can be
     * detected.
     */
    private boolean polling;
    private boolean waspolling;

    /**
     * Conflict filter for merge log trees, one of "all", "allconflicts", "resolvable" or
     * "unresolvable", set by onChangeList and read in addToRefreshLogHierarchy. The default admits
     * resolvable and unresolvable entries and hides auto-merged ones.
     */
    private String searchValue = "allconflicts";

    /**
     * Set by splitNode and filterNode when they have removed the child at the current index,
     * telling the calling loop not to advance, since the next sibling has moved into that index.
     */
    private boolean childResetFlag = false;
    /**
     * Request-scope key that refreshUsbBanner sets to TRUE.
     */
    private String RequestParamBannerRefresh = "request_param_usb_banner_refresh";

    /**
     * Staged values of the edit popup: filled by editBasicInfoPopupFetchListener and written to
     * the sandbox only by editBasicInfoDialogListener on OK. newAccess is the staged private flag.
     */
    private String newDescription;
    private boolean newAccess = true;
    private ArrayList<UserInfo> newAccessList;
    
    /**
     * Rebuilt on each call of either tree getter, so it is not kept across serialization.
     */
    private transient ChildPropertyTreeModel treeModel = null;
    /**
     * Per-conflict-type counts keyed by ConflictType names, refilled while the merge log tree is
     * built; the second map holds the counts for the tree of a chosen history log.
     */
    private HashMap<String, Integer> conflictsCountMap = new HashMap<String, Integer>();
    private HashMap<String, Integer> mergeHistoryConflictsCountMap = new HashMap<String, Integer>();

    /**
     * Rows of the merge log history table, rebuilt on every getMergeLogHistory call.
     */
    private transient List<MergeLogHistoryObject> mergeLogHistory = new ArrayList<MergeLogHistoryObject>();
   	
    // MDS Export Status Constants
    private static final String EXPORT_STATUS_SUCCESS = "SUCCESS";
    private static final String EXPORT_STATUS_ERRORED = "ERRORED";
    private static final String EXPORT_STATUS_IN_PROGRESS = "IN_PROGRESS";
    /**
     * Outcome of the last export. It becomes true once getMigrationStatus reports a final status,
     * and it is set to false on a reported failure, in which case mdsExportLog holds the message.
     */
    private boolean mdsExportStatus;
    private String mdsExportLog;

    /**
     * Number of spacer columns after the object-name column in the spreadsheet export, set from
     * maxDepth; -1 until the first export.
     */
    private int max = -1;
    /**
     * Root of the last merge log tree built by either tree getter; downloadMergeLogListener writes
     * this tree out.
     */
    private RefreshLogInfo rootNodeGlobal = new RefreshLogInfo();

    /**
     * Loaded lazily by getSandboxedFeatures; being transient, it is null again after
     * deserialization and is then looked up anew.
     */
    private transient SandboxedFeatures sandboxedFeatures;


    /**
     * Creates a new instance of SandboxDetailsBean
     */
    public SandboxDetailsBean() {
        // Every list is created before refreshAccessList runs, since that method clears and fills
        // accessList. Construction fails with IllegalArgumentException when "sandboxId" is missing
        // or empty in page flow scope, or when it names no sandbox, so later methods may assume
        // currentSandboxObj is set.
        selectedUsers = new ArrayList<UserInfo>();

        accessList = new ArrayList<UserInfo>();

        polling = false;
        waspolling = false;
        activeTools = null;
        availableTools = null;

        sandboxId = null;
        currentSandboxObj = null;

        newDescription = null;
        newAccessList = new ArrayList<UserInfo>();
        
        // Get the sandboxId
        Map pageFlowScope =
            AdfFacesContext.getCurrentInstance().getPageFlowScope();

        sandboxId = (String) pageFlowScope.get("sandboxId");

        // Check the Sandbox
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        // The emptiness test guards the lookup, so a missing id ends in the same exception as an
        // unknown one.
        currentSandboxObj =
                SandboxUIUtil.isStringNullOrEmpty(sandboxId) ? null
                                                             : sandboxSupport.getSandbox(sandboxId);
        if (currentSandboxObj == null) {
            throw new IllegalArgumentException("Sandbox does not exist."); // NOI18N
        }

        // Refresh the access list
        refreshAccessList();

        setSandboxDetailsWindowTitle();
    }


    /**
     * Joins the localized details title and tools header through SandboxUIUtil.getWindowTitle and
     * applies the result; called once, from the constructor.
     */
    private void setSandboxDetailsWindowTitle() {

        if (_logger.isFiner()) {
            _logger.finer("Entered setSandboxDetailsWindowTitle() method");
        }

        // Build the window title
        String windowTitle =
            SandboxUIUtil.getWindowTitle(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.title"),
                                         SandboxUIUtil.getMLSString("unifiedsandbox.sandboxtools.header"));

        // Set the window title
        SandboxUIUtil.setWindowTitle(windowTitle);

        if (_logger.isFiner()) {
            _logger.finer("Exiting setSandboxDetailsWindowTitle() method");
        }
    }


    private SandboxedFeatures getSandboxedFeatures() {
        if (sandboxedFeatures == null) {
            sandboxedFeatures = SandboxedFeatures.getInstance(getClass());
        }
        return sandboxedFeatures;
    }

    /**
     * @return the sandboxId
     */
    public String getSandboxId() {
        return sandboxId;
    }

    /**
     * @return the currentSandboxObj
     */
    public Sandbox getCurrentSandbox() {
        return currentSandboxObj;
    }

    /**
     * Get the current active sandbox. Return null if no sandbox.
     * @return
     */
    public Sandbox getActiveSandbox() {
        // Resolves the sandbox the session has entered, through SandboxEnvironment; this may
        // differ from the sandbox shown on this page. Returns null when no sandbox is entered or
        // the id names no sandbox.
        Sandbox curSandbox = null;
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null) {
            String sandboxId = curSandboxEnv.getSandboxId();
            curSandbox = SandboxSupport.getInstance().getSandbox(sandboxId);
        }
        return curSandbox;
    }

    /**
     * Check whether if the current sandbox is the active sandbox in current session.
     * @return true if the current sandbox is the active sandbox in current session.
     */
    public boolean isActiveSandbox() {
        // Compares ids only, so it is true exactly when the session is inside the sandbox shown
        // here.
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null &&
            curSandboxEnv.getSandboxId().equals(sandboxId)) {
            return true;
        }
        return false;
    }

    /**
     * Public sandboxes are writable by anyone, while private ones are writable only by an
     * administrator, checked against the logged-in user name. Example: a private sandbox and a
     * user who is not among its administrators give false.
     */
    public boolean isWritable() {
        String userName =
            ADFContext.getCurrent().getSecurityContext().getUserName();
        Sandbox sandboxObj = getCurrentSandbox();
        return (!sandboxObj.isPrivate() || sandboxObj.isAdministrator(userName));
    }

    public boolean isDeletable() {
        Sandbox sandboxObj = getCurrentSandbox();
        return SandboxUIUtil.isOperationAllowed(SandboxUIConstants.SANDBOX_DELETE,
                                                sandboxObj);
    }

    /**
     * Unlike its neighbours, it tolerates a missing sandbox and then answers false.
     */
    public boolean isPublishable() {
        Sandbox sandboxObj = getCurrentSandbox();
        if (sandboxObj != null) {
            return SandboxUIUtil.isOperationAllowed(SandboxUIConstants.SANDBOX_PUBLISH,
                                                    sandboxObj);
        }
        return false;
    }


    /**
     * This method checks if the "Publish" button is enabled
     * for the current sandbox.
     * @return
     */
    public boolean isPublishButtonEnabled() {

        // Delegates by id to SandboxUIUtil; it is also the first check in getSandboxPublishCode,
        // which returns 1 when it fails.
        String sandboxId = getSandboxId();

        return SandboxUIUtil.isPublishButtonEnabled(sandboxId);
    }


    /**
     * This method checks if the "Publish" button is enabled
     * by checking the Target Environment Type as Production and
     * the "Enable Sandbox Publish" Profile Option value for the
     * Environment Type of Production.
     * @return
     */
    public boolean isTargetEnvProdAndProfileEnabled() {

        // Calls the named API by class and method name with no arguments, and returns true when
        // publishing is allowed. getSandboxPublishCode returns 5 when this is false.
        if (_logger.isFiner()) {
            _logger.finer("Checking the Environment Type and the Publish Button Profile Option status...");
        }

        // Invoke the "isTargetEnvProdAndProfileEnabled()" API
        Object value = SandboxUIUtil.invokeMethodsUsingReflection("oracle.apps.fnd.applcore.sandbox.utils.SandboxUtils",
                                                                  "isTargetEnvProdAndProfileEnabled",
                                                                  null, null);

        // Starts as allowed, so a null or non-Boolean result from the reflective call leaves
        // publishing enabled.
        boolean publishAllowed = true;

        if ((value != null) && (value instanceof Boolean)) {
            
            boolean publishDisallowed = (Boolean)value;

            // The result is inverted: 'true' from the API disallows the Sandbox Publish
            if(publishDisallowed == false){

                publishAllowed = true;
            }
            else{
                publishAllowed = false;
            }
        }

        if (_logger.isFiner()) {
            _logger.finer("Checked the Environment Type and Publish Button Profile Option status. The value 'true' indicates (Sandbox Publish allowed) and 'false' (Sandbox Publish not allowed). Final value returned is: " +
                          publishAllowed);
        }

        return publishAllowed;
    }


    /**
     * @return true if the sandbox 'Delete' button to be enabled, false otherwise.
     */
    public boolean isDeleteButtonEnabled() {

        /**
         * Return false if the current sandbox is the active sandbox.
         */
        if (isActiveSandbox()) {
            return false;
        }

        return true;
    }


    /**
     * True only when the session has entered some sandbox and that sandbox is not this one; with
     * no sandbox entered it is false.
     */
    public boolean isDifferntSandboxActive() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null &&
            !curSandboxEnv.getSandboxId().equals(sandboxObj.getId())) {
            return true;
        }
        return false;
    }


    public boolean isBranchable() {
        Sandbox sandboxObj = getCurrentSandbox();

        return SandboxUIUtil.isOperationAllowed(SandboxUIConstants.SANDBOX_ACTIVATE_TOOL,
                                                sandboxObj);
    }

    /*
     * Check whether join operation is allowed on the current sandbox.
     */
    public boolean isJoinAllowed() {

        // Join is offered only when SandboxUIUtil allows it and this sandbox is not already the
        // entered one; with no entered sandbox, the second condition holds.
        Sandbox sandboxObj = getCurrentSandbox();
        Sandbox activeSandbox = getActiveSandbox();

        if (SandboxUIUtil.isSandboxJoinAllowed(sandboxObj) &&
            ((activeSandbox == null) || !sandboxObj.getId().equals(activeSandbox.getId()))) {
            return true;
        }

        return false;
    }

    /**
     * True while the refresh banner applies or while a refresh or publish is running, so the page
     * can use one notification area for both.
     */
    public boolean isNotificationShown() {
        return (isRefreshNotificationShown() || isRefreshingOrPublishing());
    }

    /**
     * Applies only to publishable sandboxes that are neither published nor publishing, and only
     * when a refresh is required, a refresh can be resumed, or repository errors exist.
     */
    public boolean isRefreshNotificationShown() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();
        if (sandboxObj.isPublishable() && !isPublished() &&
            (isRefreshRequired() || isRefreshResumable() || isErrored()) && !isPublishing()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the running banner only while a refresh or publish is in progress and the refresh is
     * not resumable. A resumable refresh is reported by isRefreshNotificationShown instead, so the
     * two banners do not both fire for that case.
     */
    public boolean isRefreshingOrPublishing() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();
        if (sandboxObj.isPublishable() &&
            (SandboxState.isRefreshing(state) || SandboxState.isPublishing(state)) &&
            !isRefreshResumable() && !isPublished()) {
            return true;
        }
        return false;
    }

    /**
     * Suppressed while the sandbox is published, publishing or refreshing; otherwise true when the
     * sandbox reports either its refresh-required or its refresh-needed flag.
     */
    public boolean isRefreshRequired() {
        Sandbox sandboxObj = getCurrentSandbox();
        if (!isPublished() && !isPublishing() && !isRefreshing() &&
            (sandboxObj.isRefreshRequired() || sandboxObj.isRefreshNeeded())) {
            return true;
        }
        return false;
    }

    /**
     * Narrower than isRefreshRequired: it tests only the sandbox's refresh-needed flag, under the
     * same suppression while published, publishing or refreshing.
     */
    public boolean isRefreshNeeded() {
        Sandbox sandboxObj = getCurrentSandbox();
        if (!isPublished() && !isPublishing() && !isRefreshing() &&
            sandboxObj.isRefreshNeeded()) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the sandbox's refresh-required flag, under the same suppression as
     * isRefreshRequired.
     */
    public boolean isSandboxPatched() {
        Sandbox sandboxObj = getCurrentSandbox();
        if (!isPublished() && !isPublishing() && !isRefreshing() &&
            sandboxObj.isRefreshRequired()) {
            return true;
        }
        return false;
    }

    /**
     * Any stored repository error log for this sandbox counts, whatever operation it came from.
     */
    public boolean isErrored() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        return sandboxSupport.containsRepositoryErrorLogs(sandboxObj);
    }

    /**
     * getErroredOperation already lower-cases its result, so an operation logged as "Refresh"
     * matches too.
     */
    public boolean isRefreshErrored() {
        String operation = getErroredOperation();
        if (operation != null && operation.contains("refresh")) {
            return true;
        }
        return false;
    }

    public boolean hasConflicts() {
        return getCurrentSandbox().hasConflict();
    }

    /**
     * Scans the error logs in order and returns the first non-null operation of any entry,
     * lower-cased. Later errors are not looked at once one is found. Returns null when there are
     * no logs or no entry names an operation.
     */
    public String getErroredOperation() {
        Sandbox sandboxObj = getCurrentSandbox();
        List<RepositoryErrorLog> repoErrors =
            SandboxUIUtil.getRepositoryErrors(sandboxObj);
        if (repoErrors != null && !repoErrors.isEmpty()) {
            for (RepositoryErrorLog log : repoErrors) {
                for (RepositoryErrorLog.Entry entry : log.entries()) {
                    String operation = entry.getOperation();
                    if (operation != null) {
                        return operation.toLowerCase();
                    }
                }
            }
        }
        return null;
    }

    /**
     * A refresh error counts as retryable only when the sandbox is back in ACTIVE state and has
     * conflicts; getErrorMesssage then shows the conflict message instead of the plain failure.
     */
    public boolean isRetryRefresh() {

        String operation = getErroredOperation();
        if (operation != null && operation.contains("refresh")) {

            Sandbox sandboxObj = getCurrentSandbox();
            SandboxState state = sandboxObj.getState();
            return (SandboxState.ACTIVE.equals(state) && hasConflicts());
        }
        
        return false;
    }
    
    /**
     * Picks the message from the first errored operation. Refresh errors split into conflict and
     * plain failure through isRetryRefresh, and publish errors split the same way through
     * hasConflicts. Patch errors have their own text, and any other operation gets the generic
     * text. Returns null when there is no errored operation. Example: operation "publish" with
     * conflicts yields the publishconflictmsg entry.
     */
    public String getErrorMesssage() {
        
        String operation = getErroredOperation();
        
        // Check if the operation is not null
        if (operation != null) {

            // Return the appropriate messages,
            // if the operation is related to Sandbox Refresh
            if (operation.contains("refresh")) {

                // If the refresh operation is retriable,
                // return the appropriate message to
                // resolve the conflicts
                if (isRetryRefresh()) {

                    return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.refreshconflictmsg");
                }

                // Else return the standard message to inform user
                // that the Sandbox refresh operation failed
                return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.refresherrmsg");
            }

            // Return the appropriate messages,
            // if the operation is related to Sandbox Publish
            else if (operation.toLowerCase().contains("publish")) {

                /**
                 * If the publish operation has a sandbox change conflict, return the
                 * appropriate message that can be displayed to end users to resolve
                 * the sandbox change conflict.
                 */
                if(hasConflicts()) {
                    return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.publishconflictmsg");
                }

                return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.publisherrmsg");
            }

            // Return the appropriate messages,
            // if the operation is related to Sandbox Patching
            else if (operation.toLowerCase().contains("patch")) {
                return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.patcherrmsg");
            }

            // If there is an error, without mentioning the operation
            // print the standard error
            return SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.genericerrmsg");
        }

        // return null if the operation is null
        return null;
    }

    /**
     * Writes each SimpleRepositoryErrorLog as XML, one after another, in UTF-8; other log
     * implementations are skipped, and with no errors nothing is written.
     */
    public void downloadErrors(FacesContext context,
                               OutputStream out) throws IOException {

        Sandbox sandboxObj = getCurrentSandbox();
        List<RepositoryErrorLog> repoErrors =
            SandboxUIUtil.getRepositoryErrors(sandboxObj);
        if (repoErrors != null && !repoErrors.isEmpty()) {

            OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
            for (RepositoryErrorLog log : repoErrors) {

                if (log != null && log instanceof SimpleRepositoryErrorLog) {
                    w.write(((SimpleRepositoryErrorLog) log).toXml());
                }
            }
            // The writer buffers its output, so this flush is what moves the text into out; the
            // stream itself is left open for the caller.
            w.flush();
        }
    }

    public boolean isRefreshable() {
        Sandbox sandboxObj = getCurrentSandbox();
        return SandboxUIUtil.isOperationAllowed(SandboxUIConstants.SANDBOX_REFRESH,
                                                sandboxObj);
    }

    /**
     * A refresh counts as resumable when the state is a refreshing one and the refresh operation
     * is still allowed for this sandbox; the null check covers a sandbox with no state.
     */
    public boolean isRefreshResumable() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();
        if (state != null && SandboxState.isRefreshing(state) &&
            SandboxUIUtil.isOperationAllowed(SandboxUIConstants.SANDBOX_REFRESH,
                                             sandboxObj)) {
            return true;
        }
        return false;
    }

    public boolean isRefreshing() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();
        if (SandboxState.isRefreshing(state)) {
            return true;
        }
        return false;
    }

    public boolean isPublishing() {
        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();
        if (SandboxState.isPublishing(state)) {
            return true;
        }
        return false;
    }

    /**
     * True when the whole sandbox is in PENDING_BRANCH; isBranchingTool narrows this down to one
     * tool.
     */
    public boolean isBranching() {
        boolean branching =
            getCurrentSandbox().getState().equals(SandboxState.PENDING_BRANCH);
        return branching;
    }

    /**
     * Reads the current row's tool from the EL variable item, so it only gives a meaningful answer
     * while a component with var item is rendering. A tool counts as branching when the sandbox is
     * in PENDING_BRANCH and any repository of its feature is too. Any exception, such as a feature
     * id that does not resolve, is logged and treated as false.
     */
    public boolean isBranchingTool() {
        SandboxedFeatureInfo toolInfo =
            (SandboxedFeatureInfo) SandboxUIUtil.evaluateEL("#{item}");

        if (isBranching()) {
            Sandbox sandboxObj = getCurrentSandbox();

            try {
                SandboxedFeature feature =
                    SandboxedFeatures.getInstance(getClass()).getSandboxedFeature(toolInfo.getId());
                List<String> repos = feature.getSandboxedRepositories();
                if (repos != null && repos.size() > 0) {

                    SandboxState state;
                    for (String repoId : repos) {

                        state = sandboxObj.getRepositoryState(repoId);
                        if (state != null &&
                            SandboxState.PENDING_BRANCH.equals(state)) {

                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxDetailsBean.class.getName(),
                                   "isBranchingTool",
                                   "Exception" + ex.getMessage() +
                                   " while checking if the tools i being activated");
                    _logger.severe(ex);
                }
            }
        }

        return false;
    }

    /**
     * Not a plain getter, because each call changes state. A pending polling request is consumed:
     * it returns true once and marks waspolling. Otherwise polling continues while a non-resumable
     * refresh, a publish or branching is under way. On the first call after polling stops,
     * SandboxUIUtil.getIteratorBinding is called with true for the refresh log iterator. Example:
     * results true, true, then false, where the false call makes that iterator call once.
     */
    public boolean isPolling() {
        if (polling) {
            waspolling = true;
            polling = false;
            return true;
        }
        boolean poll =
            (isRefreshing() && !isRefreshResumable()) || isPublishing() ||
            isBranching();
        if (!poll && waspolling) {
            SandboxUIUtil.getIteratorBinding("listSandboxRefreshLogIterator",
                                             true);
        }
        waspolling = poll;
        return poll;
    }

    /**
     * Both the certified and the not-certified committed states count as published.
     */
    public boolean isPublished() {
        SandboxState state = getCurrentSandbox().getState();
        if (SandboxState.COMMITTED.equals(state) ||
            SandboxState.COMMITTED_NOT_CERTIFIED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns an image path by priority: a running operation first, then conflicts, then a
     * required refresh on a publishable sandbox, then errors or a not-certified publish, then
     * plain ACTIVE or COMMITTED, then INACTIVE. Any other state returns null. Example: an ACTIVE
     * sandbox with an error log and no conflicts gets the error icon, not the checkmark.
     */
    public String getSandboxStatus() {

        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();

        if (SandboxState.isRefreshing(state) ||
            SandboxState.isPublishing(state) || isBranching()) {
            return "/resources/images/status_inprogress.png";
        } else {
            if (hasConflicts()) {
                return "/resources/images/alert_16.png";
            } else if (isRefreshRequired() && sandboxObj.isPublishable()) {
                return "/resources/images/status_warn.png";
            } else if (isErrored() ||
                       SandboxState.COMMITTED_NOT_CERTIFIED.equals(state)) {
                return "/resources/images/status_error.png";
            } else if (SandboxState.ACTIVE.equals(state) ||
                       SandboxState.COMMITTED.equals(state)) {
                return "/resources/images/checkmark.png";
            } else if (SandboxState.INACTIVE.equals(state)) {
                return "/resources/images/status_error.png";
            }
        }
        return null;
    }

    /**
     * The order here differs from getSandboxStatus: committed states are tested before conflicts,
     * and INACTIVE before errors. Example: a COMMITTED sandbox with conflicts shows the alert icon
     * but the published text.
     */
    public String getSandboxStatusMessage() {

        Sandbox sandboxObj = getCurrentSandbox();
        SandboxState state = sandboxObj.getState();

        // Refreshing state
        if (SandboxState.isRefreshing(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.refreshing");
        }
        // Publishing state
        else if (SandboxState.isPublishing(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.publishing");
        }


        // Branching state
        else if (isBranching()) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.branching");
        }

        // Committed state
        else if (SandboxState.COMMITTED.equals(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.published");
        }

        // Error committed state
        else if (SandboxState.COMMITTED_NOT_CERTIFIED.equals(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.publishednotcert");
        }

        // Conflict check
        else if (hasConflicts()) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.hasconflict");
        }

        // Patched
        else if (isRefreshRequired() && sandboxObj.isPublishable()) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.refreshneeded");
        }

        // Inactive state
        else if (SandboxState.INACTIVE.equals(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.failed");
        }

        // Last operation failed state
        else if (isErrored()) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.lastopfailed");
        }

        // Active state and the last operation successful
        else if (SandboxState.ACTIVE.equals(state)) {
            return SandboxUIUtil.getMLSString("unifiedsandbox.generic.uptodate");
        }

        return null;
    }


    public List<SandboxedFeatureInfo> getActiveTools() {

        // Refresh the activeTools list,
        // in case if its a polling request
        if (activeTools == null || isPolling()) {

            // Because of the short-circuit, isPolling is reached only once the list exists, and
            // that call consumes a pending polling request. As a result the list reloads on the
            // first render after a task starts and on every render while the task runs.
            activeTools =
                    SandboxUIUtil.getActiveTools(getCurrentSandbox(), getSandboxedFeatures());
        }

        return activeTools;
    }

    /**
     * Calls getActiveTools for its side effect, so it too may consume a pending polling request
     * and reload the list; the count is 0 when the list is null.
     */
    public int getActiveToolsCount() {

        // Get the updated active tools
        getActiveTools();

        // Return the updated value
        return this.activeTools == null ? 0 : this.activeTools.size();
    }

    public List<SandboxedFeatureInfo> getAvailableTools() {
        return availableTools;
    }


    /**
     * Zero until addToolsPopupFetchListener has loaded the list.
     */
    public int getAvailableToolCount() {
        return availableTools == null ? 0 : availableTools.size();
    }

    /**
     * Selects or clears every enabled tool; disabled entries, such as tools that are already
     * active, keep their state. Does nothing before the list is loaded.
     */
    public void setSelectAllTools(boolean val) {

        if (availableTools != null) {

            for (SandboxedFeatureInfo info : availableTools) {

                if (!info.isDisabled()) {
                    info.setSelected(val);
                }
            }
        }
    }

    /**
     * True only when the list is non-empty and every entry, disabled ones included, is selected;
     * an empty or unloaded list gives false.
     */
    public boolean isSelectAllTools() {

        if (availableTools != null && !availableTools.isEmpty()) {

            for (SandboxedFeatureInfo info : availableTools) {
                if (!info.isSelected()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Builds a model for the tool in the EL variable item. Its value is asked of SandboxSupport
     * each time the progress bar reads it, so it follows the running activation. A missing item
     * makes ProgressValueProvider throw IllegalArgumentException.
     */
    public BoundedRangeModel getBranchingProgress() {
        SandboxedFeatureInfo toolInfo =
            (SandboxedFeatureInfo) SandboxUIUtil.evaluateEL("#{item}");

        ProgressModel model =
            new ProgressModel(new ProgressValueProvider(toolInfo) {
                    // Looks the sandbox up again by the tool's sandbox id on every call; once that
                    // sandbox no longer exists the value is 100, that is, complete.
                    @Override
                    public long getValue() {
                        SandboxedFeatureInfo feature =
                            (SandboxedFeatureInfo) baseObject;
                        SandboxSupport instance =
                            SandboxSupport.getInstance();
                        Sandbox sandbox =
                            instance.getSandbox(feature.getSandboxId());
                        if (sandbox != null) {
                            return instance.getSandboxOperationProgress(sandbox,
                                                                        feature.getId());
                        }
                        return 100;
                    }
                });
        return model;
    }


    /**
     * The same kind of live model, here for the refresh or publish progress of the whole sandbox,
     * on the 0 to 100 scale fixed by ProgressModel.
     */
    public BoundedRangeModel getRefreshPublishProgress() {

        Sandbox sandboxObj = getCurrentSandbox();
        ProgressModel model =
                new ProgressModel(new ProgressValueProvider(sandboxObj) {
                    @Override
                    public long getValue() {
                        Sandbox sandboxObj = (Sandbox) baseObject;
                        SandboxSupport instance =
                            SandboxSupport.getInstance();
                        return instance.getSandboxOperationProgress(sandboxObj);
                    }
                });
        return model;
    }


    /**
     * Per-feature progress, forced to 0 while this page's sandbox is publishing or refreshing, and
     * to 100 when no sandbox is given. The state checks use this bean's sandbox, not the argument.
     */
    public int getProgress(Sandbox sandbox, String featureId) {
        if (sandbox != null) {
            if (!isPublishing() && !isRefreshing()) {
                SandboxSupport instance = SandboxSupport.getInstance();
                return instance.getSandboxOperationProgress(sandbox,
                                                            featureId);
            }
            return 0;
        }
        return 100;
    }


    public String getName() {
        return currentSandboxObj.getName();
    }

    public Date getCreatedOn() {
        return currentSandboxObj.getCreationDate();
    }

    /**
     * Returns a display name rather than the raw user name; editBasicInfoDialogListener compares
     * this value with UserInfo user names.
     */
    public String getCreatedBy() {

        return SandboxUIUtil.getUserDisplayName(currentSandboxObj.getCreatedBy());
    }

    public Date getLastUpdatedOn() {
        return currentSandboxObj.getUpdateDate();
    }

    public String getLastUpdatedBy() {
        return SandboxUIUtil.getUserDisplayName(currentSandboxObj.getUpdatedBy());
    }

    public Date getLastRefreshedOn() {
        return currentSandboxObj.getRefreshDate();
    }

    public String getContext() {

        return SandboxUIUtil.getSandboxContext(currentSandboxObj);
    }

    /**
     * Reads the category code from the sandbox constraint attribute for the customization class,
     * then looks up its label in AdfSandboxConfig. The label may be an EL expression and is
     * evaluated; if evaluation throws, the raw label is kept, and if the label is empty the code
     * itself is shown. Returns null without constraints or config, without a code, or for a code
     * that is not a configured category.
     */
    public String getContextCategory() {

        String categoryLabel = null;
        SandboxConstraints constraints = currentSandboxObj.getConstraints();

        if (constraints != null && constraints.getAttributes() != null) {

            String categoryCode =
                constraints.getAttributes().get("oracle.mds.cust.CustomizationClass#CategoryCode");
            
            AdfSandboxConfig sandboxConfig = AdfSandboxConfig.getInstance();

            if (sandboxConfig != null && !SandboxUIUtil.isStringNullOrEmpty(categoryCode)) {

                Map<String, MdsCustomizationCategory> categoryMap = sandboxConfig.getCategories();

                if (categoryMap == null || categoryMap.isEmpty()) {
                    return null;
                }

                if (categoryMap.get(categoryCode) == null) {
                    return null;
                }

                String label = categoryMap.get(categoryCode).getLabel();

                if (!SandboxUIUtil.isStringNullOrEmpty(label)) {
                    try {
                        label = (String) SandboxUIUtil.evaluateEL(label);
                    } catch (Exception e) {
                        if(_logger.isWarning()) {
                            _logger.warning(SandboxDetailsBean.class.getName(),
                                "getContextCategory","Exception " + e.getMessage() +
                                    " while evaluating EL Expression to get Label of the category " +
                                        categoryCode);
                        }
                    }
                }

                if (SandboxUIUtil.isStringNullOrEmpty(label)) {
                    categoryLabel = categoryCode;
                } else {
                    categoryLabel = label;
                }
            }
        }
        
        return categoryLabel;
    }

    public boolean isPrivate() {
        return currentSandboxObj.isPrivate();
    }


    public boolean getNewAccess() {
        return newAccess;
    }

    /**
     * Reloads the current administrators, which the dialog's OK compares the edit list with. The
     * edit list itself is filled when the popup opens, so users added or removed there stay so.
     */
    public void setNewAccess(boolean val) {

        // Refresh the current access list
        // with the Sandbox Administrators list
        refreshAccessList();

        newAccess = val;
    }

    public String getDescription() {
        return currentSandboxObj.getDescription();
    }

    public String getNewDescription() {
        return newDescription;
    }

    public void setNewDescription(String desc) {
        newDescription = desc;
    }


    /**
     * This method returns list of Dynamic layer details such as,
     * Layer, Layer Value and Layer Value Label.
     * 
     * @return
     */
    public List<Map<String, String>> getContextList() {

        // Returns an empty list unless the sandbox has both a tip layer class and a value.
        // Otherwise the dynamic layer maps from SandboxUtil come first and the tip layer map comes
        // last. The tip layer map carries the class, value, display name and value label under the
        // four dynamicLayer* keys.
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(), "getContextList",
                         "Enter");
        }

        List<Map<String, String>> context = new ArrayList<Map<String, String>>();

        String sandboxTipLayerClassName =
            SandboxUtil.getSandboxTipLayerClassName(currentSandboxObj);
        String sandboxTipLayerValue =
            SandboxUtil.getSandboxTipLayerValue(currentSandboxObj);


        if (!SandboxUIUtil.isStringNullOrEmpty(sandboxTipLayerClassName) &&
            !SandboxUIUtil.isStringNullOrEmpty(sandboxTipLayerValue)) {

            Map<String, String> tipLayerDetail = new HashMap<String, String>();
            tipLayerDetail.put("dynamicLayerClassName",
                               sandboxTipLayerClassName);
            tipLayerDetail.put("dynamicLayerValue", sandboxTipLayerValue);
            tipLayerDetail.put("dynamicLayerName",
                               SandboxUIUtil.getLayerDisplayName(sandboxTipLayerClassName));

            tipLayerDetail.put("dynamicLayerValueLabel",
                               SandboxUIUtil.getLayerValueLabel(sandboxTipLayerClassName,
                                                                sandboxTipLayerValue));

            List<Map<String, String>> dynamicLayerList = SandboxUtil.getSandboxDynamicLayerDetails(currentSandboxObj);

            if(dynamicLayerList != null && dynamicLayerList.size() > 0){
                context.addAll(dynamicLayerList);
            }
            
            context.add(tipLayerDetail);
        }


        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(), "getContextList",
                         "Exit");
        }

        return context;
    }


    /**
     * Exposes publishability as the sandbox type flag for the page.
     */
    public boolean getType() {
        Sandbox sandboxObj = getCurrentSandbox();
        return sandboxObj.isPublishable();
    }


    public List<UserInfo> getAccessList() {
        return accessList;
    }


    public int getAccessListCount() {
        return accessList == null ? 0 : accessList.size();
    }


    public List<UserInfo> getNewAccessList() {
        return newAccessList;
    }


    public int getNewAccessListCount() {
        return newAccessList == null ? 0 : newAccessList.size();
    }


    /**
     * Applies the select-all checkbox to every row currently in the user search results table,
     * unwrapping each JUCtrlHierNodeBinding row to its UserInfo data provider. selectedUsers is
     * kept in step without duplicates, so searchUserDialogListener later copies exactly this set.
     * Rows of other types are skipped, and with no table or no rows nothing changes.
     */
    public void setSelectAllUsers(boolean val) {

        RichTable table =
            SandboxUIBackingBean.getInstance().getUserResultsTable();

        if (table != null) {

            int total = table.getRowCount();
            if (total > 0) {

                for (int i = 0; i < total; i++) {

                    Object rowData = table.getRowData(i);

                    if (rowData != null &&
                        rowData instanceof JUCtrlHierNodeBinding) {

                        UserInfo info =
                            (UserInfo) ((DCDataRow) ((JUCtrlHierNodeBinding) rowData).getRow()).getDataProvider();
                        info.setSelected(val);
                        if (val) {
                            if (!selectedUsers.contains(info)) {
                                selectedUsers.add(info);
                            }
                        } else {
                            if (selectedUsers.contains(info)) {
                                selectedUsers.remove(info);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the results table has rows and every UserInfo row is selected; rows that are
     * not JUCtrlHierNodeBinding are ignored, and an empty or missing table gives false.
     */
    public boolean isSelectAllUsers() {

        RichTable table =
            SandboxUIBackingBean.getInstance().getUserResultsTable();

        if (table != null) {

            int total = table.getRowCount();
            if (total > 0) {

                for (int i = 0; i < total; i++) {

                    Object rowData = table.getRowData(i);

                    if (rowData != null &&
                        rowData instanceof JUCtrlHierNodeBinding) {


                        UserInfo info =
                            (UserInfo) ((DCDataRow) ((JUCtrlHierNodeBinding) rowData).getRow()).getDataProvider();
                        if (!info.isSelected()) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }


    public boolean isSecurityEnabled() {
        return SandboxUIUtil.isSandboxSecurityEnabled();
    }


    public boolean isDemoSandboxEnabled() {
        return SandboxUIUtil.isDemoSandboxEnabled();
    }

    public boolean isAuthorizationEnabled() {
        return SandboxUIUtil.isAuthorizationEnabled();
    }


    /**
     * Acts only on a yes outcome. The delete task is created first; if the user is inside this
     * sandbox, it is exited (which reloads the page) before the task starts. Afterwards the done
     * button's action runs, or the overview reloads when there is no such button.
     */
    public void deleteSandboxDialogListener(DialogEvent dialogEvent) {

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "deleteSandboxDialogListener", "Enter");
        }

        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sandboxId", sandboxId);

            SandboxTaskBean task =
                new SandboxTaskBean(SandboxUIConstants.SANDBOX_DELETE,
                                    params);
            if (isActiveSandbox()) {
                // exit
                exitSandbox(sandboxId, false);
            }

            task.startTask();

            SandboxUIBackingBean backingBean =
                SandboxUIBackingBean.getInstance();
            // Queuing an ActionEvent on the done button makes JSF run that button's listeners and
            // action later in this request, as if it had been clicked.
            if (backingBean != null && backingBean.getDoneButton() != null) {
                ActionEvent doneEvent =
                    new ActionEvent(backingBean.getDoneButton());
                doneEvent.queue();
            } else {
                SandboxUIUtil.reloadOverViewPage();
            }

            // Reset the Left Sandbox Count in the Session
            // so that the banner refreshes with the new count
            Map sessionScope = ADFContext.getCurrent().getSessionScope();

            if (sessionScope != null) {
                sessionScope.remove("UNIFIED_SANDBOX_LEFT_COUNT");
            }
        }


        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "deleteSandboxDialogListener", "Exit");
        }
    }

    /**
     * Exits without confirmation; exitSandbox shows an error when this sandbox is not the entered
     * one.
     */
    public void exitSandboxActionListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "exitSandboxActionListener", "Enter");
        }

        exitSandbox(sandboxId, false);

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "exitSandboxActionListener", "Exit");
        }
    }

    /**
     * Same as exitSandboxActionListener, but only on a yes outcome.
     */
    public void exitSandboxDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "exitSandboxActionListener", "Enter");
        }

        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            exitSandbox(sandboxId, false);
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "exitSandboxActionListener", "Exit");
        }
    }


    /**
     * Runs only on yes and when no other sandbox is entered. Publishing then also needs the
     * publish lock (canSynchronizedPublish) and no pending refresh; failing either shows the
     * publish-in-progress warning, including when the cause is a required refresh. When this
     * sandbox is entered, the user is taken out of it first; otherwise the detail panel is
     * repainted. The task starts last.
     */
    public void publishSandboxDialogListener(DialogEvent dialogEvent) {

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "publishSandboxDialogListener",
                         "Enter");
        }

        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()) &&
            !isDifferntSandboxActive()) {

            // Check if another publish operation is in progress
            SandboxSupport sandboxSupport = SandboxSupport.getInstance();
            Sandbox curSandbox = getCurrentSandbox();

            if (sandboxSupport.canSynchronizedPublish(curSandbox) &&
                !isRefreshRequired()) {

                // Publish the sandbox, if no other publish in progress
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sandboxId", sandboxId);

                SandboxTaskBean task =
                    new SandboxTaskBean(SandboxUIConstants.SANDBOX_PUBLISH,
                                        params);

                boolean activeSandbox = false;
                if (getActiveSandbox() != null) {
                    if (getActiveSandbox().getId().equals(sandboxId)) {
                        activeSandbox = true;
                    }
                }
                if (activeSandbox) {
                    // exit
                    exitSandbox(sandboxId, false);
                } else if (getDetailPanelLayout() != null) {
                    // Refresh UI
                    AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
                }

                task.startTask();

            } else {

                // Display a message to inform the user,
                // that another publish operation is in progress
                SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.pubinprogressnmsg"),
                                          FacesMessage.SEVERITY_WARN);
            }

        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "publishSandboxDialogListener",
                         "Exit");
        }
    }


    public void enterSandboxActionListener(ActionEvent actionEvent) {

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "enterSandboxActionListener", "Enter");
        }

        // Entering requires a non-empty id and a successful SandboxUIUtil.enterSandbox; on success
        // the overview page reloads, and otherwise a warning is logged and an error message shown.
        if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId) &&
            SandboxUIUtil.enterSandbox(sandboxId)) {
            SandboxUIUtil.reloadOverViewPage();
        } else {
            if (_logger.isWarning()) {
                _logger.warning(SandboxToolsBean.class.getName(),
                                "enterSandbox", "Enter sandbox \'" + sandboxId +
                                "\' failed.");
            }

            SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.entersbfailed"),
                                      FacesMessage.SEVERITY_ERROR);
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "enterSandboxActionListener", "Exit");
        }
    }

    /**
     * Prepares the add-tools popup. When branching is not allowed, an error is shown but the lists
     * are still loaded, with every tool disabled. Tools that are already active are shown selected
     * and disabled, so addToolsDialogListener skips them. The lists load only when null, so
     * selections survive a cancel until a confirm clears them.
     */
    public void addToolsPopupFetchListener(PopupFetchEvent popupFetchEvent) {

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "addToolsPopupFetchListener", "Enter");
        }

        if (!isBranchable()) {

            SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.branchingerr"),
                                      FacesMessage.SEVERITY_ERROR);
        }

        if (activeTools == null) {
            activeTools =
                    SandboxUIUtil.getActiveTools(getCurrentSandbox(), getSandboxedFeatures());
        }
        if (availableTools == null) {
            availableTools =
                    SandboxUIUtil.getRegisteredTools(false, false, currentSandboxObj.getConstraints());
        }

        for (SandboxedFeatureInfo info : availableTools) {
            if (!isBranchable()) {
                info.setDisabled(true);
            }
            if (activeTools.contains(info)) {
                info.setSelected(true);
                info.setDisabled(true);
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "addToolsPopupFetchListener", "Exit");
        }
    }

    /**
     * When branching is allowed and the outcome is ok, gathers the ids of selected, enabled tools
     * and starts one activation task for them. Both tool lists are cleared afterwards. The banner
     * refresh flag is set on every outcome, including cancel and the not-allowed case.
     */
    public void addToolsDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "addToolsDialogListener", "Enter");
        }

        if (!isBranchable()) {

            SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.branchingerr"),
                                      FacesMessage.SEVERITY_ERROR);
        } else if (DialogEvent.Outcome.ok.equals(dialogEvent.getOutcome())) {

            List<String> toolIdList = new ArrayList<String>();
            for (SandboxedFeatureInfo info : availableTools) {
                if (info != null && !info.isDisabled() && info.isSelected()) {
                    String toolId = info.getId();
                    if (!SandboxUIUtil.isStringNullOrEmpty(toolId)) {
                        toolIdList.add(toolId);
                    }
                }
            }

            if (!toolIdList.isEmpty()) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sandboxId",
                           currentSandboxObj.getId());
                params.put("toolsToActivate", toolIdList);

                SandboxTaskBean task =
                    new SandboxTaskBean(SandboxUIConstants.SANDBOX_ACTIVATE_TOOL,
                                        params);
                // Set before the task starts so the next isPolling call returns true and
                // getActiveTools reloads.
                polling = true;
                task.startTask();
            }
            if (getDetailPanelLayout() != null) {
                // Refresh UI
                AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
            }
            availableTools = null;
            activeTools = null;
        }

        // Refresh the USB banner after activating tools
        refreshUsbBanner();

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "addToolsDialogListener", "Exit");
        }
    }

    /**
     * Takes the tool from the component's row attribute; an empty url does nothing. Example: url
     * "javascript:openTool()" runs the script "openTool()", the text after the first colon, while
     * a url that only contains "javascript:" further along is redirected to.
     */
    public void launchToolActionListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "launchToolActionListener", "Enter");
        }

        SandboxedFeatureInfo toolInfo =
            (SandboxedFeatureInfo) ((UIComponent) actionEvent.getSource()).getAttributes().get("row");
        String url = toolInfo.getUrl();

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "launchToolActionListener",
                         "launching tool " + toolInfo);
        }
        if (!SandboxUIUtil.isStringNullOrEmpty(url)) {
            // A URL starting with "javascript:" is run as client script instead of being
            // redirected to.
            int index = url.indexOf("javascript:");

            if (index != 0) {
                if (_logger.isFine()) {
                    _logger.fine(SandboxBannerBean.class.getName(),
                                 "launchToolActionListener", "Launching Url");
                }
                SandboxUIUtil.redirect(url);
            } else {
                if (_logger.isFine()) {
                    _logger.fine(SandboxBannerBean.class.getName(),
                                 "launchToolActionListener",
                                 "Launching wih Javascript");
                }
                ExtendedRenderKitService service =
                    Service.getRenderKitService(FacesContext.getCurrentInstance(),
                                                                           ExtendedRenderKitService.class);
                String script = url.substring(url.indexOf(":") + 1);
                service.addScript(FacesContext.getCurrentInstance(), script);
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "launchToolActionListener", "Exit");
        }
    }

    /**
     * Copies the current description, private flag and administrator list into the staged fields
     * each time the popup opens, discarding edits left over from an earlier cancelled opening.
     */
    public void editBasicInfoPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "editBasicInfoPopupFetchListener", "Enter");
        }

        newDescription = getDescription();
        newAccess = isPrivate();

        newAccessList.clear();

        if (accessList != null && !accessList.isEmpty()) {
            newAccessList.addAll(accessList);
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "editBasicInfoPopupFetchListener", "Exit");
        }
    }


    /**
     * Removes the row's user from the staged list only; the administrator is removed from the
     * sandbox when the edit dialog is confirmed. The selected-users table is then repainted.
     */
    public void removeUserActionListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "removeUserActionListener", "Enter");
        }

        UserInfo userInfo =
            (UserInfo) ((UIComponent) actionEvent.getSource()).getAttributes().get("row");

        newAccessList.remove(userInfo);

        RichTable table =
            SandboxUIBackingBean.getInstance().getSelectedUsersTable();

        if (table != null) {
            AdfFacesContext.getCurrentInstance().addPartialTarget(table);
        }


        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "removeUserActionListenerremoveUserActionListener",
                         "Exit");
        }
    }


    /**
     * Toggles the staged private flag; nothing is saved until the edit dialog's OK.
     */
    public void changeAccessActionListener(ActionEvent actionEvent) {

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "changeAccessActionListener", "Enter");
        }

        newAccess = !newAccess;

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "changeAccessActionListener", "Exit");
        }
    }


    /**
     * On OK, applies the staged edits in order: description, private flag, removed administrators,
     * added administrators. Removals are users in accessList but not in newAccessList, skipping
     * anyone whose user name equals getCreatedBy(). accessList is rebuilt only when an
     * administrator was added or removed, and the detail panel is repainted.
     */
    public void editBasicInfoDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "editBasicInfoDialogListener", "Enter");
        }

        if (DialogEvent.Outcome.ok.equals(dialogEvent.getOutcome())) {

            SandboxSupport sandboxSupport = SandboxSupport.getInstance();

            String oldDescription = getDescription();
            // Both sides become null or an interned string, so the reference comparison below is a
            // content comparison. Example: an old "" and a new null both become null, and nothing
            // is written.
            oldDescription =
                    SandboxUIUtil.isStringNullOrEmpty(oldDescription) ? null :
                    oldDescription.intern();

            newDescription =
                    SandboxUIUtil.isStringNullOrEmpty(newDescription) ? null :
                    newDescription.intern();

            if (oldDescription != newDescription) {
                sandboxSupport.setDescription(getCurrentSandbox(),
                                              newDescription);
            }

            if (newAccess != isPrivate()) {
                sandboxSupport.setPrivate(getCurrentSandbox(), newAccess);
            }

            String createdBy = getCreatedBy();
            boolean needRefresh = false;
            if (accessList != null && !accessList.isEmpty()) {
                for (UserInfo userInfo : accessList) {
                    if (!newAccessList.contains(userInfo) &&
                        !createdBy.equals(userInfo.getUserName())) {
                        sandboxSupport.removeAdministrator(getCurrentSandbox(),
                                                           userInfo.getUserName());
                        needRefresh = true;
                    }
                }
            }

            // The isAdministrator test also skips staged users who are already administrators but
            // absent from accessList, such as the creator, whom refreshAccessList leaves out.
            for (UserInfo userInfo : newAccessList) {
                if ((accessList == null ||
                     !accessList.contains(userInfo)) &&
                    !getCurrentSandbox().isAdministrator(userInfo.getUserName())) {
                    sandboxSupport.addAdministrator(getCurrentSandbox(),
                                                    userInfo.getUserName());
                    needRefresh = true;
                }
            }

            if (needRefresh) {
                refreshAccessList();
            }
            if (getDetailPanelLayout() != null) {
                // Refresh UI
                AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "editBasicInfoDialogListener", "Exit");
        }
    }


    /**
     * Only the selection list is reset; the search results and the staged administrator list are
     * left as they are.
     */
    public void userSearchPopupFetchListener(PopupFetchEvent popupFetchEvent) {

        if (_logger.isFine()) {

            _logger.fine(SandboxDetailsBean.class.getName(), "userSearchPopupFetchListener",
                         "Enter");
        }

        selectedUsers.clear();

        if (_logger.isFine()) {

            _logger.fine(SandboxDetailsBean.class.getName(), "userSearchPopupFetchListener",
                         "Exit");
        }
    }


    /**
     * Only logs entry and exit.
     */
    public void resetSearchActionListener(ActionEvent actionEvent) {

        if (_logger.isFine()) {

            _logger.fine(SandboxDetailsBean.class.getName(), "resetSearchActionListener",
                         "Enter");
        }

        if (_logger.isFine()) {

            _logger.fine(SandboxDetailsBean.class.getName(), "resetSearchActionListener",
                         "Exit");
        }

    }


    /**
     * Selections build up in selectedUsers across the searches of one opening of the popup and are
     * copied into the edit list only when the search dialog is confirmed.
     */
    public void selectUserChangeListener(ValueChangeEvent valueChangeEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "selectUserChangeListener", "Enter");
        }


        // The row attribute holds the table row binding, and its data provider is the UserInfo.
        Object rowData =
            ((UIComponent) valueChangeEvent.getSource()).getAttributes().get("row");

        UserInfo info = null;

        if (rowData != null && rowData instanceof JUCtrlHierNodeBinding) {

            info =
(UserInfo) ((DCDataRow) ((JUCtrlHierNodeBinding) rowData).getRow()).getDataProvider();
        }

        if (info != null && valueChangeEvent.getNewValue() != null) {

            // The checkbox's non-null new value is cast to Boolean: true adds the user once, and
            // false removes the user if present.
            boolean select = (Boolean) valueChangeEvent.getNewValue();

            if (select) {

                if (!selectedUsers.contains(info)) {

                    selectedUsers.add(info);
                }
            } else if (selectedUsers.contains(info)) {

                selectedUsers.remove(info);
            }

            RichTable table =
                SandboxUIBackingBean.getInstance().getUserResultsTable();

            if (table != null) {

                AdfFacesContext.getCurrentInstance().addPartialTarget(table);
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "selectUserChangeListener", "Exit");
        }
    }


    /**
     * On OK, merges the selected users into the staged administrator list and repaints the
     * selected-users table; a cancel leaves the staged list unchanged.
     */
    public void searchUserDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "searchUserDialogListener", "Enter");
        }

        if (DialogEvent.Outcome.ok.equals(dialogEvent.getOutcome())) {

            // selectedUsers is cleared when the popup opens. Users already in the edit list are
            // not added again.
            for (UserInfo info : selectedUsers) {

                if (!newAccessList.contains(info)) {

                    newAccessList.add(info);
                }
            }
            RichTable table =
                SandboxUIBackingBean.getInstance().getSelectedUsersTable();

            if (table != null) {

                AdfFacesContext.getCurrentInstance().addPartialTarget(table);
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "searchUserDialogListener", "Exit");
        }
    }


    /**
     * Starts the refresh only on yes; the no-argument overload does the work and is also callable
     * directly.
     */
    public void refreshDialogListener(DialogEvent dialogEvent) {
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            refreshDialogListener();
        }
    }

    /**
     * Records whether this sandbox is active before exitSandbox changes that. Only then is the user
     * taken out of it; otherwise the panel is re-rendered, because exitSandbox refreshes the page
     * only in the first case.
     */
    public void refreshDialogListener() {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "refreshDialogListener", "Enter");
        }

        boolean activeSandbox = false;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandboxId);

        SandboxTaskBean task =
            new SandboxTaskBean(SandboxUIConstants.SANDBOX_REFRESH,
                                params);
        activeSandbox = isActiveSandbox();

        if (activeSandbox) {
            exitSandbox(sandboxId, true);
        }


        if (!activeSandbox && getDetailPanelLayout() != null) {
            // Refresh UI
            AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
        }

        // polling is set after the task starts, so the next isPolling call returns true and the
        // page polls even before the sandbox state shows the refresh.
        task.startTask();
        polling = true;
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "refreshDialogListener", "Exit");
        }
    }

    public void acceptRefreshDialogListener(DialogEvent dialogEvent) {
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            acceptRefreshDialogListener();
        }
    }

    /**
     * Starts a refresh that passes ChangeHint.ACCEPT_ALL_CHANGES as refreshChangeHint. Unlike
     * refreshDialogListener, it does not leave the sandbox first. The panel is repainted, polling
     * is requested and the banner is flagged for refresh.
     */
    public void acceptRefreshDialogListener() {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "acceptRefreshDialogListener", "Enter");
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandboxId);
        params.put("refreshChangeHint",
                   ChangeHint.ACCEPT_ALL_CHANGES);

        SandboxTaskBean task =
            new SandboxTaskBean(SandboxUIConstants.SANDBOX_REFRESH,
                                params);
        task.startTask();

        if (getDetailPanelLayout() != null) {
            // Refresh UI
            AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
        }
        polling = true;

        // Refresh the USB banner after accepting all changes during refresh
        refreshUsbBanner();

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "acceptRefreshDialogListener", "Exit");
        }
    }

    public void rejectRefreshDialogListener(DialogEvent dialogEvent) {
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            rejectRefreshDialogListener();
        }
    }

    /**
     * Mirror of acceptRefreshDialogListener, passing ChangeHint.REJECT_ALL_CHANGES instead.
     */
    public void rejectRefreshDialogListener() {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "rejectRefreshDialogListener", "Enter");
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sandboxId", sandboxId);
        params.put("refreshChangeHint",
                   ChangeHint.REJECT_ALL_CHANGES);

        SandboxTaskBean task =
            new SandboxTaskBean(SandboxUIConstants.SANDBOX_REFRESH,
                                params);
        task.startTask();

        if (getDetailPanelLayout() != null) {
            // Refresh UI
            AdfFacesContext.getCurrentInstance().addPartialTarget(getDetailPanelLayout());
        }
        polling = true;

        // Refresh the USB banner after rejecting all changes during refresh
        refreshUsbBanner();

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "rejectRefreshDialogListener", "Exit");
        }
    }

    /**
     * The IOException in the signature is not thrown from here, because
     * invokeExportMetadataProcess catches its own failures.
     */
    public void downloadSandboxContentsListener(FacesContext context,
                                          OutputStream out) throws IOException {
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "downloadSandboxContentsListener", "Enter");
        }

        // Export all the customizations from the Sandbox and write the archive to the stream
        invokeExportMetadataProcess(out);

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(),
                         "downloadSandboxContentsListener", "Exit");
        }
    }


	/**
	 * Runs the export through reflection on SandboxMigrator, so this class has no compile-time
	 * dependency on it. Every failure is logged and not rethrown, so the download finishes with
	 * whatever was written, possibly nothing. Success sets mdsExportStatus to true; failures set it
	 * to false and store the message in mdsExportLog.
	 */
	private void invokeExportMetadataProcess(OutputStream out) {
	    
	    if (_logger.isFiner()) {
	        _logger.finer("Entering invokeExportMetadataProcess");
        }

	    Object returnValue = null;
	    String exportMetadataClassName = "oracle.adf.share.customizationset.sandbox.SandboxMigrator";
	    String exportMetadataMethod = "export";
	    String migrationStatusMethod = "getMigrationStatus";
	    Object[] args;
	    
	    // Get the Sandbox Id
        String sandboxId = getSandboxId();

	    try {

            // Don't allow the Export Sandbox Customization action,
            // if the Sandbox Id is null
            if (sandboxId == null) {
                
                String failureMsg = "Sandbox Id is null, Failed to invoke 'Export Sandbox Customizations' action!!!";
                
                setMdsExportStatus(false);
                setMdsExportLog(failureMsg);
                
                // This exception is caught by the method's own IllegalArgumentException handler
                // below, so the caller never sees it.
                throw new IllegalArgumentException(failureMsg);
            }

            // The second element fills the Map parameter of export(String, Map) with null.
            args = new Object[]{sandboxId, null};
            Class sandboxMigratorClass =
                        Class.forName(exportMetadataClassName);

            _logger.severe("Loaded the class '" + exportMetadataClassName + "'");

            if (sandboxMigratorClass != null) {

                Method export =
                        sandboxMigratorClass.getMethod(exportMetadataMethod, new Class[] {
                                                       String.class,
                                                       Map.class});

                _logger.finer("Got handle to the method '" + exportMetadataMethod + "'");

                if (export != null) {

                    // newInstance requires an accessible no-argument constructor on the loaded
                    // class.
                    Object sandboxMigratorClassObj =
                            sandboxMigratorClass.newInstance();

                    // Invoke the export() method to export customizations
                    returnValue =
                            export.invoke(sandboxMigratorClassObj, args);

                    _logger.severe("Invoked the method '" + exportMetadataMethod + "'");
                    _logger.severe("Arguments passed to the method are: '" + args + "'");

                    // The result map carries exportStatus, an exportLog on failure, and mdsFileId,
                    // the handle used to poll the migration status. A result that is not a Map
                    // ends the method with nothing written.
                    if (returnValue instanceof Map) {

                        Map<String, String> exportMethodReturnValue =
                            (Map)returnValue;

                        // Get the export status
                        String csmExportStatus =
                            exportMethodReturnValue.get("exportStatus");

                        // If Export Failed, then assign the export
                        // status and export log from the return value
                        // map and throw the exception with Error Message
                        if (EXPORT_STATUS_ERRORED.equals(csmExportStatus)) {

                            String exportLog =
                                exportMethodReturnValue.get("exportLog");

                            setMdsExportStatus(false);
                            setMdsExportLog(exportLog);

                            throw new Exception(exportLog);
                        }

                        // Check the status of the mds file in progress
                        String mdsFileId =
                            exportMethodReturnValue.get("mdsFileId");

                        _logger.severe("MDS File Id is: " + mdsFileId);
                        _logger.severe("Invoking the getMigrationStatus() method to know the status of the Export Process...");

                        Method getMigrationStatus =
                            sandboxMigratorClass.getMethod(migrationStatusMethod,
                                                           new Class[] {
                                                           String.class, String.class});

                        Object[] argsMigStatus = new Object[]{mdsFileId, "Export"};

                        if (getMigrationStatus != null) {

                            Map<String, String> migReturnValueMap = null;
                            Object migReturnValue;

                            // Polls every three seconds until the status is no longer IN_PROGRESS,
                            // and an interrupted sleep simply polls again at once. Any status
                            // other than IN_PROGRESS or ERRORED ends the loop as a success.
                            // Example: IN_PROGRESS, IN_PROGRESS, SUCCESS takes about six seconds
                            // of sleeping.
                            while (true) {

                                // Invoke the getMigrationStatus() method to
                                // know the status of the export process
                                migReturnValue = getMigrationStatus.invoke(sandboxMigratorClassObj, argsMigStatus);

                                if (migReturnValue instanceof Map) {

                                    migReturnValueMap = (Map)migReturnValue;

                                    // Retrieve the status from Map
                                    String exportStatus =
                                        migReturnValueMap.get("exportStatus");

                                    // If its IN_PROGRESS, get the status after sometime
                                    if (EXPORT_STATUS_IN_PROGRESS.equals(exportStatus)) {

                                        migReturnValueMap.clear();

                                        try{
                                            Thread.sleep(3000);
                                        }
                                        catch(InterruptedException ie){
                                            continue;
                                        }

                                        continue;
                                    }

                                    // If Export Failed, then assign the export
                                    // status and export log from the return value
                                    // map and throw the exception with Error Message
                                    else if (EXPORT_STATUS_ERRORED.equals(exportStatus)) {

                                        String migStatusErrorLog =
                                            migReturnValueMap.get("exportLog");

                                        setMdsExportStatus(false);
                                        setMdsExportLog(migStatusErrorLog);

                                        throw new Exception(migStatusErrorLog);
                                    }

                                    // Else if Export Succeeded,
                                    //then break from the while loop
                                    else {

                                        setMdsExportStatus(true);
                                        break;
                                    }
                                }
                            }

                            // After the loop, the map holds the final status reply, whose
                            // exportArchiveLocation names the archive file to stream.
                            if (migReturnValueMap != null) {

                                // Retrieve the value of the key: exportArchiveLocation
                                // from the returned value map
                                String exportFileLocation =
                                    migReturnValueMap.get("exportArchiveLocation");

                                // Write the exported archive to the OutputStream
                                downloadArtifact(exportFileLocation, out);
                            }
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException cnfe) {
            _logger.severe("Failed to load \'" +
                                  exportMetadataClassName + "\' class!!!", cnfe);
        }
        catch (InstantiationException ie) {
            _logger.severe("Failed to instantiate an Object of \'" +
                                  exportMetadataClassName + "\' class!!!", ie);
        }
        catch (NoSuchMethodException nsme) {
            _logger.severe("Failed to get handle of the method \'" +
                                  exportMetadataMethod + "\'!!!", nsme);
        }
        catch (InvocationTargetException ite) {
            _logger.severe("Failed to invoke the method \'" +
                                  exportMetadataMethod + "\'!!!", ite);
        }
        catch (IllegalAccessException iae) {
            _logger.severe("Failed to get access to the method \'" +
                                  exportMetadataMethod + "\'!!!", iae);
        }
        catch (IllegalArgumentException iarge) {
            _logger.severe("Sandbox Id is null, Failed to invoke 'Export Sandbox Customizations' action!!!",iarge);
        }
        catch (Exception e) {
            _logger.severe("Failed to export the Sandbox customizations!!!", e);
        }

        _logger.severe("Successfully invoked the method \'" +
                                  exportMetadataMethod + "\'!!!", this);

        if (_logger.isFiner()) {
            _logger.finer(SandboxDetailsBean.class.getName(), "Exiting invokeExportMetadataProcess",
							"Exit");
    	}
    }


    /**
    * This method writes the artifact from the exported file location to the OutputStream object.
    * @param exportFileLocation
    * @param out
    */
    private void downloadArtifact(String exportFileLocation,
                                  OutputStream out)  {
                                    
        // Copies the file to out in 4096-byte chunks through NIO channels. After a read, the
        // buffer position equals the bytes read; rewind and limit expose exactly those bytes, the
        // inner loop repeats until all are written, and clear readies the buffer for the next
        // read. The copy stops when a read returns 0 or -1. Closing the channel from
        // Channels.newChannel also closes out.
        File inputFile = new File(exportFileLocation);

        ReadableByteChannel rbc = null;
        WritableByteChannel wbc = null;

        try {

            rbc = Channels.newChannel(new FileInputStream(inputFile));
            wbc = Channels.newChannel(out);

            ByteBuffer buffer = ByteBuffer.allocate(4096);
            int read;

            while ((read = rbc.read(buffer)) > 0) {
                buffer.rewind();
                buffer.limit(read);
                while (read > 0) {
                    read -= wbc.write(buffer);
                }
                buffer.clear();
            }
        } catch (Exception e) {
           _logger.severe("Failed to perform the I/O operation!!!", e);
        }
        finally{
            
            try{
                
                if(wbc != null){
                    wbc.close();
                }
                
                if(rbc != null){
                    rbc.close();
                }
            }
            catch(IOException ioe){
                _logger.severe("Failed to close the I/O Channels!!!", ioe);
            }
        }
    }


    /**
     * Leaves the sandbox only when the id is non-empty, matches the entered sandbox and
     * SandboxUIUtil.exitSandbox succeeds; refreshFlag then chooses refreshCurrentPage over
     * reloadPage. Every other case logs a warning and shows an error message. Delete, publish and
     * refresh check isActiveSandbox before calling, so they do not reach that branch for a sandbox
     * that is not entered.
     */
    public static void exitSandbox(String sandboxId, boolean refreshFlag) {

        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId) &&
            curSandboxEnv != null &&
            curSandboxEnv.getSandboxId().equals(sandboxId) &&
            SandboxUIUtil.exitSandbox()) {

            if (refreshFlag) {
                SandboxUIUtil.refreshCurrentPage();
            } else {
                SandboxUIUtil.reloadPage();
            }

        } else {

            if (_logger.isWarning()) {
                _logger.warning(SandboxDetailsBean.class.getName(),
                                "exitSandbox",
                                "Exit sandbox \'" + sandboxId + "\' failed.");
            }

            SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.exitsbfailed"),
                                      FacesMessage.SEVERITY_ERROR);
        }
    }


    /**
     * Delegates to SandboxUIBackingBean, which holds the component bindings; the result may be
     * null, and callers check it before repainting.
     */
    public RichPanelStretchLayout getDetailPanelLayout() {
        return SandboxUIBackingBean.getInstance().getDetailPanelLayout();
    }

    public RichPanelStretchLayout getMergeLogHistoryPanelLayout() {
        return SandboxUIBackingBean.getInstance().getMergeLogHistoryPanelLayout();
    }


    /**
     * Rebuilds accessList from the sandbox administrators, skipping empty names and the creator's
     * user name. Each name is resolved by a user search on that name, keeping the first hit, and
     * administrators the search does not find are left out. The list is cleared in place, so the
     * same instance stays bound to the page.
     */
    public void refreshAccessList() {

        accessList.clear();
        String createdBy = currentSandboxObj.getCreatedBy();
        List<String> sbUsers =
            SandboxSupport.getInstance().listAdministrators(getCurrentSandbox());

        if (sbUsers != null && !sbUsers.isEmpty()) {
            UnifiedSandboxUIController controller =
                new UnifiedSandboxUIController();

            for (String userName : sbUsers) {

                if (!SandboxUIUtil.isStringNullOrEmpty(userName) &&
                    !userName.equals(createdBy)) {

                    List<UserInfo> result =
                        controller.searchUsers(null, null, userName, null,
                                               true);

                    if (result != null && !result.isEmpty()) {
                        accessList.add(result.get(0));
                    }
                }
            }
        }
    }


    public void setConflictsCountMap(HashMap<String, Integer> conflictsCountMap) {

        this.conflictsCountMap = conflictsCountMap;
    }


    /**
     * Builds the merge log tree when the map is empty, which fills the counts as a side effect.
     * After a build the map stays non-empty, so later calls return the counts of the latest tree
     * built by getTreeModel.
     */
    public HashMap<String, Integer> getConflictsCountMap() {

        if(conflictsCountMap.isEmpty()){
            getTreeModel();
        }

        return conflictsCountMap;
    }

    public void setMergeHistoryConflictsCountMap(HashMap<String, Integer> conflictsCountMap) {

        this.mergeHistoryConflictsCountMap = conflictsCountMap;
    }


    /**
     * Always rebuilds the history tree, so the counts match the log chosen through logRecordId;
     * the tree is also stored in rootNodeGlobal and treeModel.
     */
    public HashMap<String, Integer> getMergeHistoryConflictsCountMap() {

        getMergeHistoryTreeModel();

        return mergeHistoryConflictsCountMap;
    }


    /**
     * Writes the last built tree, rootNodeGlobal, as a spreadsheet: a header row with the
     * object-name column, max spacer columns and five value columns, then one row per node in
     * depth-first order. max is set to 0 before maxDepth because maxDepth reads and raises it.
     * Closing the writer also closes outputStream. Only encoding errors are caught, and other IO
     * errors reach the caller.
     */
    public void downloadMergeLogListener(FacesContext facesContext,
                                          OutputStream outputStream) throws IOException, Exception {
        if (_logger.isFiner()) {
            _logger.finer("Entered downloadMergeLogListener() method");
        }
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            ExcelFileWriter excelWriter = new ExcelFileWriter(bw, facesContext);

            excelWriter.preWriteContent();
            excelWriter.startNewLine();

            max = 0;
            max = maxDepth(rootNodeGlobal);
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.objectname"));
            for (int p = 0; p < max; p++) {
                // A zero-width space fills a cell so that it is written but looks empty.
                excelWriter.writeHeaderData("\u200B");
            }
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.generic.status"));
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.operation"));
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.sandboxvalue"));
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.mainlinevalue"));
            excelWriter.writeHeaderData(SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.valueifaccepted"));
            excelWriter.startNewLine();

            visitNodeAndWriteExcel(excelWriter, rootNodeGlobal, 0);
            
            excelWriter.postWriteContent();
            bw.close();

        } catch (UnsupportedEncodingException e) {
            if (_logger.isSevere()) {
                _logger.severe(SandboxDetailsBean.class.getName(), "downloadMergeLogListener",
                               "Exception " + e + " occurred while writing data to excel");
                _logger.severe(e);
            }
        }
        if (_logger.isFiner()) {
            _logger.finer("Exit downloadMergeLogListener() method");
        }
    }

    /**
     * Pre-order walk: a node is written before its children, and each child is one level deeper.
     * The root "Merge Log" node is written at level 0.
     */
    private void visitNodeAndWriteExcel(ExcelFileWriter excelWriter, RefreshLogInfo rootNode,
                                        int level) throws IOException {
        int count = 0;
        if (rootNode.getChild().size() > 0) {
            writeNodeToExcel(rootNode, level, excelWriter);
            while (count < rootNode.getChild().size()) {
                visitNodeAndWriteExcel(excelWriter, rootNode.getChild().get(count), level + 1);
                count++;
            }
        } else {
            writeNodeToExcel(rootNode, level, excelWriter);
        }
    }

    /**
     * Indents the name by level filler cells and pads after it up to max, so every row has max + 1
     * cells before the status. Example: with max 2, level 1 gives filler, name, filler. Conflict
     * codes map C to blank, A to Auto Merged, N to Resolvable and anything else to Unresolvable;
     * operations M, R and A map to Change, Delete and Add.
     */
    private void writeNodeToExcel(RefreshLogInfo node, int level,
                                  ExcelFileWriter excelWriter) throws IOException {
        for (int x = 0; x < level; x++) {
            excelWriter.writeData("\u200B");
        }
        excelWriter.writeData(node.getObjectName());
        for (int y = level; y < max; y++) {
            excelWriter.writeData("\u200B");
        }
        if (node.getConflictType().equalsIgnoreCase("C")) {
            excelWriter.writeData("\u200B");
        } else if (node.getConflictType().equalsIgnoreCase("A")) {
            excelWriter.writeData("Auto Merged");
        } else if (node.getConflictType().equalsIgnoreCase("N")) {
            excelWriter.writeData("Resolvable");
        } else {
            excelWriter.writeData("Unresolvable");
        }
        if (node.getOperation() != null) {
            if (node.getOperation().equalsIgnoreCase("M")) {
                excelWriter.writeData("Change");
            }
            if (node.getOperation().equalsIgnoreCase("R")) {
                excelWriter.writeData("Delete");
            }
            if (node.getOperation().equalsIgnoreCase("A")) {
                excelWriter.writeData("Add");
            }
        } else {
            excelWriter.writeData("\u200B");
        }
        if (node.getSandboxValue() != null) {
            excelWriter.writeData(node.getSandboxValue());
        } else {
            excelWriter.writeData("\u200B");
        }
        if (node.getTipValue() != null) {
            excelWriter.writeData(node.getTipValue());
        } else {
            excelWriter.writeData("\u200B");
        }

        if (node.getReplacement() != null) {
            excelWriter.writeData(node.getReplacement());
        } else {
            excelWriter.writeData("\u200B");
        }
        excelWriter.startNewLine();
    }

    /**
     * Returns a depth count and may raise the field max along the way; leaves return 0. Example:
     * root with child A, whose only child B is a leaf, and max 0 at the start. B gives 0 and A
     * gives max + 1 = 1. At the root, 1 exceeds max, so max becomes 1 and 2 is returned, which the
     * caller stores in max.
     */
    private int maxDepth(RefreshLogInfo rootNode) {
        int count = 0;
        int curmax = 0;
        if (rootNode.getChild().size() > 0) {
            while (count < rootNode.getChild().size()) {
                curmax = Math.max(curmax, maxDepth(rootNode.getChild().get(count)));
                count++;
            }
            if (curmax > max) {
                max = curmax;
                return (curmax + 1);
            }
            return (max + 1);
        } else {
            return 0;
        }
    }

    /**
     * Builds a fresh row for each stored RefreshLog of the sandbox, holding its creation time as a
     * Timestamp, its creator and its log id, and caches the list. An unknown sandbox gives an
     * empty list.
     */
    public List<MergeLogHistoryObject> getMergeLogHistory(){
        
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();
        Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);

        List<MergeLogHistoryObject> mergeHistory = new ArrayList<MergeLogHistoryObject>();

        if (sandboxObj != null) {

            List<SandboxLogRef> refreshLogs =
                sandboxSupport.listSandboxLogs(sandboxObj, RefreshLog.class);
            MergeLogHistoryObject mergeLogHistoryObject;
      
            for (SandboxLogRef slr : refreshLogs) {
                Date time = slr.getCreationTime();
                Timestamp timestamp = new Timestamp(time.getTime());
                String user = slr.getCreatedBy();
                Long id = slr.getLogId(); 
                mergeLogHistoryObject = new MergeLogHistoryObject(timestamp,user,id);
                mergeHistory.add(mergeLogHistoryObject);
            }
        }

        mergeLogHistory = mergeHistory;
        
        return mergeLogHistory;
    }

    public void setMergeLogHistory(List<MergeLogHistoryObject> mergeLogHistory) {

        this.mergeLogHistory =
                mergeLogHistory;
    }

    /**
     * Stores the selected history row's log id and date in page flow scope, where
     * getMergeHistoryTreeModel reads logRecordId; the history panel is then repainted so its tree
     * is rebuilt for that log.
     */
    public void mergeHistoryRowSelection(SelectionEvent selectionEvent){

        RichTable richTable =
            (RichTable) selectionEvent.getSource();
        MergeLogHistoryObject row =
            (MergeLogHistoryObject) richTable.getSelectedRowData();
        Map pageFlowScope =
            AdfFacesContext.getCurrentInstance().getPageFlowScope();
        pageFlowScope.put("logRecordId",row.getLogId());
        pageFlowScope.put("refreshDate",row.getAcceptedDate());

        if (getMergeLogHistoryPanelLayout() != null) {
            // Refresh UI
            AdfFacesContext.getCurrentInstance().addPartialTarget(getMergeLogHistoryPanelLayout());
        }


    }


    /**
     * Starts a refresh whenever the request scope contains request_for_refresh, whatever its
     * value, since only the key's presence is tested.
     */
    public void init() {

        // Start a refresh task when the request asks for it
        Map requestScopeMap =  ADFContext.getCurrent().getRequestScope();

        if(requestScopeMap != null &&
           requestScopeMap.containsKey("request_for_refresh")){

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sandboxId", sandboxId);

            SandboxTaskBean task =
                new SandboxTaskBean(SandboxUIConstants.SANDBOX_REFRESH,
                                    params);

            task.startTask();
        }
    }
    
    
	/**
	 * Holds the object whose progress is asked for, and subclasses cast baseObject back to its
	 * real type in getValue. A null base is rejected at construction.
	 */
	private static abstract class ProgressValueProvider {
		
	   protected Object baseObject = null;

       ProgressValueProvider(Object base) {
            if (base == null) {
                throw new IllegalArgumentException("base parameter is null"); 
            }
            this.baseObject = base;
       }

       public abstract long getValue();
    }

    /**
     * A BoundedRangeModel whose maximum is fixed at 100 and whose value is asked of the provider
     * on every getValue call, so a progress indicator sees current values without the model being
     * rebuilt.
     */
    public static class ProgressModel extends BoundedRangeModel {
        
        private ProgressValueProvider progress = null;

        ProgressModel(ProgressValueProvider progressObj) {
            if (progressObj == null) {
                throw new IllegalArgumentException("progressObj parameter is null");
            }
            this.progress = progressObj;
        }

        @Override
        public long getMaximum() {
            return 100;
        }

        @Override
        public long getValue() {
            return progress.getValue();
        }
    }
    

    /**
     * Whatever is stored here is replaced by the next call to either tree getter.
     */
    public void setTreeModel(ChildPropertyTreeModel treeModel) {

        this.treeModel = treeModel;
    }


    /**
     * Rebuilds the whole tree from the sandbox's current operation log on every call, resetting
     * and refilling conflictsCountMap. Reads the search attribute and text from the searchAttr1
     * and searchText1 bindings, and adds each record under a "Merge Log" root; a record that
     * throws is logged and skipped. Filters when the attribute is sandboxvalue, objecttype or
     * object, prunes containers with splitNode, then wraps the root in a ChildPropertyTreeModel
     * over the child property.
     */
    public ChildPropertyTreeModel getTreeModel() {

        String searchAttr = "";
        String searchText = "";
        
        resetConflictCountMap();
        
        BindingContainer bindings = BindingContext.getCurrent().getCurrentBindingsEntry();
        AttributeBinding attr1 = (AttributeBinding) bindings.getControlBinding("searchAttr1");

        if (attr1 != null && attr1.getInputValue() != null) {

            searchAttr = (String) attr1.getInputValue();
        }

        AttributeBinding attr2 = (AttributeBinding) bindings.getControlBinding("searchText1");

        if (attr2 != null && attr2.getInputValue() != null) {

            searchText = (String) attr2.getInputValue();
        }
        
        RefreshLogInfo rootNode = new RefreshLogInfo();
        rootNode.setObjectName("Merge Log");
        rootNode.setObjectType("Object");
      
        
        if(!SandboxUIUtil.isStringNullOrEmpty(sandboxId)){
            
            SandboxSupport sandboxSupport = SandboxSupport.getInstance();
            Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);
            
            if (sandboxObj != null) {
                
                SandboxLog sandboxLog = sandboxSupport.getSandboxOperationLog(sandboxObj);
                
                if(sandboxLog != null){
                    
                    Iterator<SandboxLogRecord> logIterator = sandboxLog.iterator();
                    
                    if(logIterator != null){
                        
                        while (logIterator.hasNext()) {
                            
                            try {
                                
                                Object record = logIterator.next();
                                
                                addToRefreshLogHierarchy(rootNode, record, 0);
                            } catch (Exception e) {
                                
                                if (_logger.isSevere()) {
                                    _logger.severe(UnifiedSandboxUIController.class.getName(),
                                                   "listSandboxRefreshHierarchyLog",
                                        "Exception " + e + " occurred while retrieving sandbox refresh log.");
                                    _logger.severe(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Search UI in Sandbox Merge Log
        if (rootNode.getChild().size() > 0 &&
            ("sandboxvalue".equals(searchAttr) || "objecttype".equals(searchAttr) ||
             "object".equals(searchAttr))) {
            // The flag starts false for each pass, so a value left by an earlier pass cannot stop
            // the first child's index from advancing.
            this.childResetFlag = false;
            filterNode(rootNode, rootNode, -1, searchText, searchAttr);
        }
        
        if (rootNode.getChild().size() > 0) {
            this.childResetFlag = false;
            splitNode(rootNode, rootNode, -1);
        }
        
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(), "listSandboxRefreshLog", "Exit");
        }
        

        // Kept for downloadMergeLogListener, which exports whichever tree was built last.
        rootNodeGlobal = rootNode;

        treeModel = new ChildPropertyTreeModel(rootNode, "child");
        
        return treeModel;
    }
    

    /**
     * Same pipeline as getTreeModel, but it reads the stored log whose id mergeHistoryRowSelection
     * placed in page flow scope as logRecordId, and it counts into mergeHistoryConflictsCountMap
     * by passing logType 1.
     */
    public ChildPropertyTreeModel getMergeHistoryTreeModel() {
        
        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(), "getMergeHistoryTreeModel",
                         "Enter");
        }

        String searchAttr = "";
        String searchText = "";

        resetMergeHistoryConflictCountMap();

        BindingContainer bindings = BindingContext.getCurrent().getCurrentBindingsEntry();
        AttributeBinding attr1 = (AttributeBinding) bindings.getControlBinding("searchAttr1");

        if (attr1 != null && attr1.getInputValue() != null) {

            searchAttr = (String) attr1.getInputValue();
            
            if (_logger.isFine()) {
                _logger.fine(SandboxDetailsBean.class.getName(), "getMergeHistoryTreeModel",
                             "Search Attr"+searchAttr);
            }

        }

        AttributeBinding attr2 = (AttributeBinding) bindings.getControlBinding("searchText1");

        if (attr2 != null && attr2.getInputValue() != null) {

            searchText = (String) attr2.getInputValue();
            
            if (_logger.isFine()) {
                _logger.fine(SandboxDetailsBean.class.getName(), "getMergeHistoryTreeModel",
                             "Search Attr"+searchText);
            }

        }

        RefreshLogInfo rootNode = new RefreshLogInfo();
        rootNode.setObjectName("Merge Log");
        rootNode.setObjectType("Object");


        if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId)) {

            SandboxSupport sandboxSupport = SandboxSupport.getInstance();
            Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);

            if (sandboxObj != null) {
                
                SandboxLog sandboxLog = null;
                List<SandboxLogRef> refreshLogs =
                    sandboxSupport.listSandboxLogs(sandboxObj, RefreshLog.class);
                                  
                Map pageFlowScope =AdfFacesContext.getCurrentInstance().getPageFlowScope();
                Long logRecordId = (Long)pageFlowScope.get("logRecordId");
                
                if (_logger.isFine()) {
                    _logger.fine(SandboxDetailsBean.class.getName(), "getMergeHistoryTreeModel",
                                 "size of mergehistorylog"+refreshLogs.size());
                }
                
                sandboxLog = SandboxLoggingSupport.getInstance().getSandboxLog(logRecordId);

                if (sandboxLog != null) {

                    Iterator<SandboxLogRecord> logIterator = sandboxLog.iterator();

                    if (logIterator != null) {

                        while (logIterator.hasNext()) {

                            try {

                                Object record = logIterator.next();

                                addToRefreshLogHierarchy(rootNode, record, 1);
                            } catch (Exception e) {

                                if (_logger.isSevere()) {
                                    _logger.severe(SandboxDetailsBean.class.getName(),
                                                   "getMergeHistoryTreeModel",
                                                   "Exception " + e + " occurred while retrieving sandbox mergehistory log.");
                                    _logger.severe(e);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Search UI in Merge Log History Tab
        if (rootNode.getChild().size() > 0 &&
            ("sandboxvalue".equals(searchAttr) || "objecttype".equals(searchAttr) ||
             "object".equals(searchAttr))) {
            this.childResetFlag = false;
            filterNode(rootNode, rootNode, -1, searchText, searchAttr);
        }

        if (rootNode.getChild().size() > 0) {
            this.childResetFlag = false;
            splitNode(rootNode, rootNode, -1);
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxDetailsBean.class.getName(), "getMergeHistoryTreeModel", "Exit");
        }


        rootNodeGlobal = rootNode;

        treeModel = new ChildPropertyTreeModel(rootNode, "child");

        return treeModel;
    }

    /**
     * Prunes the tree in place, depth first, removing nodes of conflict type C that have no
     * children left; other nodes, and C nodes that still have children, stay. Example: with
     * children [C leaf, N leaf], the C leaf at index 0 is removed and the flag set, so the loop
     * visits index 0 again and keeps the N leaf. The root, passed with index -1, is never removed.
     */
    private void splitNode(RefreshLogInfo node, RefreshLogInfo parent, int index) {

        int count = 0;


        if (node.getChild().size() > 0) {
            while (count < node.getChild().size()) {
                splitNode(node.getChild().get(count), node, count);


                if (!childResetFlag) {
                    count++;
                }
            }



            if (index != -1) {


                if (parent.getChild().size() > 0 &&
                    (!parent.getChild().get(index).getConflictType().equalsIgnoreCase("C") ||
                     parent.getChild().get(index).getChild().size() > 0)) {

                    this.childResetFlag = false;
                } else {

                    parent.getChild().remove(index);
                    this.childResetFlag = true;
                }
            }


        } else {
            if (!node.getConflictType().equalsIgnoreCase("C")) {

                this.childResetFlag = false;
            } else {

                parent.getChild().remove(index);
                this.childResetFlag = true;

            }
        }
    }

    /**
     * Parameters come as (parent, node), the reverse of splitNode, and the root call passes the
     * root as both. Removes each node that fails getSearchResultStatus unless it still has
     * children, using the same childResetFlag index handling as splitNode. Example: for an object
     * search on "emp", a parent "Dept" with leaves "Employee" and "Location" keeps "Employee",
     * drops "Location", and stays itself because a child is left.
     */
    private void filterNode(RefreshLogInfo parent, RefreshLogInfo node, int index,
                            String searchText, String searchAttr) {

        int count = 0;
        if (node.getChild().size() > 0) {

            while (count < node.getChild().size()) {

                filterNode(node, node.getChild().get(count), count, searchText,
                           searchAttr);

                if (!childResetFlag) {
                    count++;
                }
            }

            if (index != -1) {

                // Reads the node back through parent.getChild().get(index), which refers to the
                // same object as node while no sibling has been removed before it in this pass.
                if (getSearchResultStatus(parent.getChild().get(index), searchAttr, searchText) ||
                    parent.getChild().get(index).getChild().size() > 0) {

                    this.childResetFlag = false;
                } else {

                    parent.getChild().remove(index);
                    this.childResetFlag = true;
                }
            }
        } else {
            if (getSearchResultStatus(node, searchAttr, searchText)) {

                this.childResetFlag = false;
            } else {
                parent.getChild().remove(index);
                this.childResetFlag = true;
            }
        }
    }

    /**
     * Case-insensitive substring match on the field that the attribute names, so an empty search
     * text matches every non-null value. A node without a sandbox value never matches a
     * sandboxvalue search, and an unknown attribute matches nothing.
     */
    private boolean getSearchResultStatus(RefreshLogInfo node, String searchAttr, String searchText) {

        if ("sandboxvalue".equals(searchAttr) && node.getSandboxValue() != null) {
            if (node.getSandboxValue().toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            return false;

        } else if ("objecttype".equals(searchAttr)) {
            if (node.getObjectType().toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            return false;
        } else if ("object".equals(searchAttr)) {

            if (node.getObjectName().toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Turns one log record into at most one RefreshLogInfo and hands it to parent.addChild in a
     * list when searchValue admits its type. A MergeRecord's children are built first into the new
     * node, so the filter applies at every level. Records that are not MergeRecords add nothing.
     * The count map chosen by logType (0 for the current log, otherwise history) is updated before
     * filtering, so counts include hidden entries.
     */
    private void addToRefreshLogHierarchy(RefreshLogInfo parent, Object record,int logType) {


        List<RefreshLogInfo> conflict = new ArrayList<RefreshLogInfo>();
        List<RefreshLogInfo> resolvable = new ArrayList<RefreshLogInfo>();
        List<RefreshLogInfo> unresolvable = new ArrayList<RefreshLogInfo>();
        List<RefreshLogInfo> automergeable = new ArrayList<RefreshLogInfo>();

        if (record != null && MergeRecord.class.isAssignableFrom(record.getClass())) {

            RefreshLogInfo info = new RefreshLogInfo();
            MergeRecord mergeRecord = (MergeRecord) record;

            if (mergeRecord.hasChildren()) {

                List<MergeRecord> children = mergeRecord.getChildren();

                for (MergeRecord child : children) {

                    addToRefreshLogHierarchy(info, child,logType);
                }

            }


            // The conflict type comes from the CONFLICT_TYPE shorthand. Without it, IS_CONFLICT
            // true means resolvable and false means unresolvable, and a record with neither
            // becomes C, a container node that splitNode may later prune.
            ArtifactMergeInfo.ConflictType cType = (ArtifactMergeInfo.ConflictType) mergeRecord.get(MergeRecord.CONFLICT_TYPE.name());

            if (cType != null) {

                info.setConflictType(cType.shorthand());
            } else {

                Object isConflict = mergeRecord.get(MergeRecord.IS_CONFLICT);

                if (isConflict == null) {

                    info.setConflictType("C");
                } else {

                    info.setConflictType((Boolean)isConflict ?
                                         ArtifactMergeInfo.ConflictType.RESOLVABLE.shorthand() :
                                         ArtifactMergeInfo.ConflictType.UNRESOLVABLE.shorthand());
                }
            }

            info.setSummary(mergeRecord.getSummary());
            info.setObjectName(mergeRecord.getObjectName());

            ArtifactDiff.ChangeType chgType = (ArtifactDiff.ChangeType) mergeRecord.get(MergeRecord.CHANGE_TYPE);

            if (chgType != null) {

                info.setOperation(chgType.shorthand());
            }

            info.setObjectType(mergeRecord.getObjectType());

            // Object id, path and the three values are copied only for nodes that are not
            // containers.
            if (!info.getConflictType().equalsIgnoreCase("C")) {

                if (mergeRecord.get("objectId") != null) {
                    info.setObjectId((String) mergeRecord.get("objectId"));
                }
                if (mergeRecord.get(MergeRecord.ARTIFACT_PATH) != null) {
                    info.setFilePath((String) mergeRecord.get(MergeRecord.ARTIFACT_PATH));
                }

                if (mergeRecord.get(MergeRecord.SANDBOX_VALUE) != null) {
                    info.setSandboxValue((String) mergeRecord.get(MergeRecord.SANDBOX_VALUE));
                }

                if (mergeRecord.get(MergeRecord.MAINLINE_VALUE) != null) {
                    info.setTipValue((String) mergeRecord.get(MergeRecord.MAINLINE_VALUE));
                }

                if (mergeRecord.get(MergeRecord.REPLACEMENT) != null) {

                    info.setReplacement((String) mergeRecord.get(MergeRecord.REPLACEMENT));
                }
            }
            // If the shorthand cannot be mapped back to a ConflictType, the exception puts the
            // node in the conflict list, which is always passed on, and no count is updated.
            try {
                ArtifactMergeInfo.ConflictType type =
                    ArtifactMergeInfo.ConflictType.valueOfShorthand(info.getConflictType());
                if(logType == 0){

                    updateConflictCount(conflictsCountMap, type);
                }
                else{

                    updateConflictCount(mergeHistoryConflictsCountMap, type);
                }

                // UNPROCESSED is grouped with UNRESOLVABLE, both here and in updateConflictCount.
                if (ArtifactMergeInfo.ConflictType.UNRESOLVABLE.equals(type)) {

                    unresolvable.add(info);
                } else if (ArtifactMergeInfo.ConflictType.UNPROCESSED.equals(type)) {

                    unresolvable.add(info);
                } else if (ArtifactMergeInfo.ConflictType.RESOLVABLE.equals(type)) {

                    resolvable.add(info);
                } else if (ArtifactMergeInfo.ConflictType.AUTO_MERGEABLE.equals(type)) {

                    automergeable.add(info);
                } else {

                    conflict.add(info);
                }

            } catch (Exception e) {
                conflict.add(info);

            }


        }

        try {

            // The conflict list is always passed on, and the other groups join it by searchValue.
            // "all" adds every group, "allconflicts" adds resolvable and unresolvable, and
            // "resolvable" or "unresolvable" adds only that group. Example: with "allconflicts",
            // an auto-mergeable node is dropped but still counted.
            if ((!resolvable.isEmpty()) &&
                ("all".equalsIgnoreCase(searchValue) ||
                 "allconflicts".equalsIgnoreCase(searchValue) ||
                 "resolvable".equalsIgnoreCase(searchValue))) {

                conflict.addAll(resolvable);
            }

            if ((!unresolvable.isEmpty()) &&
                ("all".equalsIgnoreCase(searchValue) ||
                    "allconflicts".equalsIgnoreCase(searchValue) ||
                    "unresolvable".equalsIgnoreCase(searchValue))) {

                conflict.addAll(unresolvable);
            }


            if ((!automergeable.isEmpty()) &&
                ("all".equalsIgnoreCase(searchValue))) {

                conflict.addAll(automergeable);
            }


            } catch (Exception e) {

                if (_logger.isWarning()) {
                    _logger.warning(SandboxDetailsBean.class.getName(),
                                               "listSandboxRefreshHierarchyLog",
                        "Exception " + e + " occurred while filtering the conflict type");
                    _logger.warning(e);
                }
            }

        // A record with children is passed on even when its own node was filtered out; in that
        // case addChild receives an empty list.
        if (record instanceof MergeRecord && ((MergeRecord) record).hasChildren()) {

            parent.addChild((ArrayList) conflict);
        } else if (!conflict.isEmpty()) {

            parent.addChild((ArrayList) conflict);
        }
    }

    /**
     * Replaces the map rather than clearing it, putting zero counts under the four names that
     * updateConflictCount uses as keys, so the page can read every key before any record is seen.
     */
    private void resetConflictCountMap() {

        conflictsCountMap = new HashMap<String, Integer>();

        conflictsCountMap.put("AUTO_MERGEABLE",
                              new Integer(0));
        conflictsCountMap.put("RESOLVABLE",
                              new Integer(0));
        conflictsCountMap.put("UNRESOLVABLE",
                              new Integer(0));
        conflictsCountMap.put("UNPROCESSED",
                              new Integer(0));
    }
    
    
    /**
     * Same reset, applied to the merge history counts.
     */
    private void resetMergeHistoryConflictCountMap() {

        mergeHistoryConflictsCountMap = new HashMap<String, Integer>();

        mergeHistoryConflictsCountMap.put("AUTO_MERGEABLE",
                              new Integer(0));
        mergeHistoryConflictsCountMap.put("RESOLVABLE",
                              new Integer(0));
        mergeHistoryConflictsCountMap.put("UNRESOLVABLE",
                              new Integer(0));
        mergeHistoryConflictsCountMap.put("UNPROCESSED",
                              new Integer(0));
    }


    /**
     * Adds one to the count under the type's toString name, folding UNPROCESSED into UNRESOLVABLE;
     * a missing key starts at 1. The parameter hides the field of the same name, so the caller
     * picks the map. Example: after a reset, two UNPROCESSED records and one RESOLVABLE give
     * UNRESOLVABLE 2 and RESOLVABLE 1.
     */
    private void updateConflictCount(HashMap<String, Integer> conflictsCountMap,
                                     ArtifactMergeInfo.ConflictType conflictType) {

        if (conflictType.equals(ArtifactMergeInfo.ConflictType.UNPROCESSED)) {
            conflictType = ArtifactMergeInfo.ConflictType.UNRESOLVABLE;
        }

        if (conflictsCountMap != null &&
            conflictsCountMap.containsKey(conflictType.toString())) {

            Integer currentCount = conflictsCountMap.get(conflictType.toString());
            conflictsCountMap.put(conflictType.toString(), currentCount + 1);
        } else {

            conflictsCountMap.put(conflictType.toString(), new Integer(1));
        }
    }


    // Search UI in Sandbox Merge Log
    public void onChangeList(ValueChangeEvent valueChangeEvent) {


        // Any value other than all, allconflicts or resolvable, null included, selects
        // unresolvable. The new filter takes effect the next time a tree getter rebuilds the tree.
        if (_logger.isInfo()) {
            _logger.info(SandboxDetailsBean.class.getName(),
                                       "listSandboxRefreshHierarchyLog", "Enter onChangeList");
        }

        if (valueChangeEvent != null) {
            String newVal = (String) valueChangeEvent.getNewValue();

            if ("all".equals(newVal)) {
                searchValue = "all";
            } else if ("allconflicts".equals(newVal)) {
                searchValue = "allconflicts";
            } else if ("resolvable".equals(newVal)) {
                searchValue = "resolvable";
            } else {
                searchValue = "unresolvable";
            }
        }

        if (_logger.isInfo()) {
            _logger.info(SandboxDetailsBean.class.getName(),
                                       "listSandboxRefreshHierarchyLog",
                                       "Exit onChangeList");
        }
    }

    /**
     * Discloses the merge log tab and closes the sandbox changes tab, and records both as
     * component changes with the ChangeManager, so the choice is reapplied when the view is
     * rebuilt.
     */
    public void showMergeLogTab() {
        ChangeManager cm = RequestContext.getCurrentInstance().getChangeManager();
        SandboxUIBackingBean backingBean = SandboxUIBackingBean.getInstance();

        backingBean.getMergeLogTabBind().setDisclosed(true);
        ComponentChange cc1 = new AttributeComponentChange("disclosed", true);
        cm.addComponentChange(FacesContext.getCurrentInstance(), backingBean.getMergeLogTabBind(), cc1);

        backingBean.getSandboxChangesTabBind().setDisclosed(false);
        ComponentChange cc2 = new AttributeComponentChange("disclosed", false);
        cm.addComponentChange(FacesContext.getCurrentInstance(), backingBean.getSandboxChangesTabBind(), cc2);
    }

    /**
     * Marks the current request only: the flag lives in request scope and is gone on the next
     * request.
     */
    private void refreshUsbBanner(){

        ADFContext.getCurrent().getRequestScope().put(RequestParamBannerRefresh,
                                                      Boolean.TRUE);
    }


    /**
     * This method sets the export status, true to indicate exported successfully
     * and false to indicate failure.
     * @param mdsExportStatus
     */
    public void setMdsExportStatus(boolean mdsExportStatus) {
        this.mdsExportStatus = mdsExportStatus;
    }


    /**
     * This method returns the value of mdsExportStatus.
     * True to indicate exported successfully, false 
     * to indicate failure.
     * @return
     */
    public boolean isMdsExportStatus() {
        return mdsExportStatus;
    }


    /**
     * This method assigns the log text for the export
     * operation, which provides all the file details
     * that are exported to file or error message
     * associated with a failure.
     * @param mdsExportLog
     */
    public void setMdsExportLog(String mdsExportLog) {
        this.mdsExportLog = mdsExportLog;
    }

    /**
     * This method returns the log text for the export
     * operation, which provides all the file details
     * that are exported to file or error message
     * associated with a failure.
     *
     * @return
     */
    public String getMdsExportLog() {
        return mdsExportLog;
    }


    /**
     * This method checks if the Sandbox Publish
     * operation is disallowed when the current
     * instance is in Hot Patching Mode.
     * @return
     */
    public boolean isHotPatchingInProgress() {

        // A null or non-Boolean result from the reflective call counts as no hot patching, so
        // publishing is not blocked on that ground.
        if (_logger.isFiner()) {
            _logger.finer("Checking the Hot patching status in the current environment...");
        }

        // Invoke the "isHotPatchingInProgress()" API
        // to check the hot patching status in the current environment
        Object value =
            SandboxUIUtil.invokeMethodsUsingReflection("oracle.apps.fnd.applcore.sandbox.utils.SandboxUtils",
                                                       "isHotPatchingInProgress",
                                                       null, null);

        boolean hotPatching = false;

        if ((value != null) && (value instanceof Boolean)) {
            
            hotPatching = (Boolean)value;

        }

        if (_logger.isFiner()) {
            _logger.finer("Hot patching status is: " + hotPatching);
        }

        return hotPatching;
    }


    /**
     * This method checks if the Sandbox Publish
     * operation is disallowed, if the current
     * Sandbox is a VBCS Sandbox.
     * @return True if VBCS Sandbox
     */
    public boolean isVisualBuilderEnabled() {

        return currentSandboxObj.isVisualBuilderEnabled();           
    }


    /**
     * This method checks if the current Sandbox
     * is allowed to be Published.
     * @return True if Sandbox Publish is allowed
     */
    public boolean isPublishSandboxAllowed() {

        // Allowed exactly when getSandboxPublishCode finds no blocking condition and returns 0.
        return (getSandboxPublishCode() == 0);
    }


    /**
     * This method checks if the Sandbox Lock 
     * is acquired (false) or available (true) 
     * for Sandbox Publish.
     * @return
     */
    public boolean isLockAvailable(){

        // Check the lock status of the sandbox
        SandboxSupport sandboxSupport = SandboxSupport.getInstance();

        // The same lock test that publishSandboxDialogListener applies before it starts a publish.
        boolean lockAvailable =
            sandboxSupport.canSynchronizedPublish(currentSandboxObj);


        return lockAvailable;
    }


    /**
     * This method performs various checks and 
     * validations and returns the appropriate 
     * error code to indicate the reason of the
     * failures.
     * @return
     */
    public int getSandboxPublishCode(){

        // The checks run in a fixed order, and the first one that fails decides the code, giving
        // 1, 2, 3, 5, 6, 7 or 8; 0 means none failed. Example: a sandbox that is not publishable
        // while another sandbox is entered returns 2, not 3.
        int sbPublishCode = 0;

        // Don't allow the "Publish" if the
        // "Publish" button is not enabled
        if (!isPublishButtonEnabled()) {

            // Return 1 to indicate that Sandbox Publish is disallowed
            // because the "Publish" button is not enabled
            sbPublishCode = 1;
        }

        // Disallow the "Publish" if the Sandbox is not publishable
        else if (!isPublishable()) {

            // Return 2 to indicate that Sandbox Publish is disallowed
            // because the Sandbox is not publishable
            sbPublishCode = 2;
        }


        // Don't allow the "Publish" if any
        // other sandbox is active
        else if (isDifferntSandboxActive()) {

            // Return 3 to indicate that Sandbox Publish is disallowed
            // because another Sandbox is active
            sbPublishCode = 3;
        }


        // Don't allow the "Publish" if the Environment Type
        // of the target instance is Production AND
        // the "Enable Sandbox Publish" Profile Option 
        // value for the Environment Type of Production
        // is not set to "YES"
        else if(!isTargetEnvProdAndProfileEnabled()){

            // Return 5 to indicate that Sandbox Publish is disallowed
            // because the Environment Type of the target instance is 
            // Production and the "Enable Sandbox Publish" Profile Option value 
            // for the Environment Type of Production is not set to YES.
            sbPublishCode = 5;
        }


        // Don't allow the "Publish" operation
        // if the current Sandbox is a VBCS Sandbox
        else if(isVisualBuilderEnabled()) {

            // Return 6 to indicate that Sandbox Publish is disallowed
            // because the current sandbox is a VBCS Sandbox
            sbPublishCode = 6;
        }

        // Don't allow the "Publish" operation
        // if some other sandbox in the current
        // ADF Instance holds the lock
        else if(!isLockAvailable()){

            // Return 7 to indicate that Sandbox Publish is disallowed
            // because some other sandbox in the current
            // ADF Instance holds the lock
            sbPublishCode = 7;
        }

        // Don't allow the Sandbox Publish operation
        // when Hot Patching is in progress
        else if(isHotPatchingInProgress()) {

            // Return 8 to indicate that Sandbox Publish is disallowed
            // because the current instance is in Hot Patching Mode
            sbPublishCode = 8;
        }
        
        return sbPublishCode;
    }

    /**
     * This method returns the message with the appropriate MLS Text entry
     * for the current Sandbox Publish code.
     * @return 
     */
    public String getSandboxPublishMessage(){

        // Maps each code from getSandboxPublishCode to a localized string. Code 0, and any code
        // without its own case, falls through to the default publish confirmation text.
        int sbPublishCode = getSandboxPublishCode();
        String publishMessage ="";

        switch (sbPublishCode){

            // "Target Environment Type set as Production 
            // and the "Enable Sandbox Publish" Profile 
            // Option value disabled"
            case 5: publishMessage = SandboxUIUtil.getMLSString("usb.publishbutton.disabled.warning.titletext");
                    break;


            // "Publish" button not enabled
            case 1: publishMessage = SandboxUIUtil.getMLSString("usb.publish.sandbox.disallowed.reason1");
                    break;

            // "Sandbox is Not Publishable"
            case 2: publishMessage = SandboxUIUtil.getMLSString("usb.publish.sandbox.disallowed.reason2");
                    break;

            // "Cannot Publish the Sandbox"
            case 3: publishMessage = SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.publishnotallowed");
                    break;


            // VBCS Sandbox
            case 6:publishMessage = SandboxUIUtil.getMLSString("usb.publishbutton.disabled.vbcs.sandbox");
                   break;

            // "Cannot Publish Sandbox while another Sandbox holds the lock"
            case 7: publishMessage = SandboxUIUtil.getMLSString("usb.publish.sandbox.disallowed.reason7");
                    break;
            
            // "Hot Patching Is In Progress. 
            // So Sandbox Publish Disallowed."
            case 8: publishMessage = SandboxUIUtil.getMLSString("usb.publishbutton.disabled.hotpatching.warning.titletext");
                    break;
            
            // "Do you want to Publish the Sandbox?"
            default:publishMessage = SandboxUIUtil.getMLSString("unifiedsandbox.sandboxdetails.publishmsg");
                    break;
        }

        return publishMessage;
    }

}
