/*
 * Backing bean for a sandbox banner. It looks up the active sandbox afresh from the current
 * SandboxEnvironment on every call, so each getter reflects the current request and answers null,
 * false or empty when no sandbox is active. The mode-switch and exit listeners first put a
 * SANDBOX_BANNER_ACTION marker in session scope, then change the mode in SandboxSessionSupport or
 * exit the sandbox, and then reload or redirect the page. The list of newly published sandboxes is
 * built once and cached on the bean. Menu items and components are bound from the page through the
 * setters, and the mode-reset listeners need the two menu items to be bound before they run.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.session.SandboxSessionSupport;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelGridLayout;
import oracle.adf.view.rich.component.rich.nav.RichCommandMenuItem;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.model.UnifiedSandboxUIController;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.ComponentReference;
import org.apache.myfaces.trinidad.util.Service;

public class SandboxBannerBean {
    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxBannerBean.class);
    
    /**
     * Stored as a ComponentReference and turned back into a component on each get, so the getter
     * returns null until the setter has run.
     */
    private ComponentReference<RichPanelGridLayout> panelGridLayoutComp; 
    /**
     * Cache for getPublishedSandboxList: null means not built yet. Once built it is never null
     * again and is not reset anywhere in this bean.
     */
    private ArrayList <SandboxInfo> publishedSandboxList = null;
    /**
     * Default outcome. getNavigateDetailsAction replaces it with "exitSandbox" as soon as it is
     * read with no active sandbox, and it keeps that value until the setter is called again.
     */
    private String navigateDetailsAction = "sandboxDetailParent";
    /**
     * Bound menu items for the two modes. The reset listeners dereference both without a null
     * check, so both must be bound first.
     */
    private RichCommandMenuItem editMode = null;
    private RichCommandMenuItem previewMode = null;
    private ComponentReference<RichInputText> sbBannerFlagHidden;

    public SandboxBannerBean() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "Init", "Enter");
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "Init", "Exit");
        }
    }

    /**
     * Asks SandboxUIUtil for the tools active in the current sandbox. With no sandbox it returns a
     * new empty list, not null.
     */
    public List<SandboxedFeatureInfo> getSandboxTools() {
        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            return SandboxUIUtil.getActiveTools(curSandbox, SandboxedFeatures.getInstance(getClass()));
        }
        return new ArrayList<>();
    }

    /**
     * Rebuilds the whole tool list on each call just to count it.
     */
    public int getSandboxToolsCount() {
        return getSandboxTools().size();
    }

    /**
     * Nothing is cached: the id comes from the current environment and is resolved through
     * SandboxSupport each time. The result is null when there is no current environment.
     */
    public Sandbox getActiveSandbox() {
        Sandbox curSandbox = null;
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null) {
            curSandbox = SandboxSupport.getInstance().getSandbox(curSandboxEnv.getSandboxId());
        }

        return curSandbox;
    }

    public String getActiveSandboxId() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getActiveSandboxId", "Enter");
        }

        String sandboxId = null;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            sandboxId = curSandbox.getId();
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getActiveSandboxId", "Exit sandboxId - " + sandboxId);
        }

        return sandboxId;
    }

    public boolean isArchiveSandbox() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "isArchiveSandbox", "Enter");
        }

        boolean archive = false;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            archive = curSandbox.isArchive();
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "isArchiveSandbox", "Exit archive - " + archive);
        }

        return archive;
    }

    /**
     * True if the sandbox reports either refresh flag. Any exception while checking is logged and
     * the result is false.
     */
    public boolean isRefreshNeeded() {

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "isRefreshNeeded", "Enter");
        }

        boolean refreshNeeded = false;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            try {
                refreshNeeded = (curSandbox.isRefreshNeeded() || curSandbox.isRefreshRequired());
            } catch (Exception ex) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxBannerBean.class.getName(), "isRefreshNeeded",
                                   "Failed to check if refresh is needed " + ex);
                    _logger.severe(ex);
                }
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "isRefreshNeeded", "Exit archive - " + refreshNeeded);
        }

        return refreshNeeded;
    }

    public String getActiveSandboxName() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getActiveSandboxName", "Enter");
        }

        String sandboxName = null;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            sandboxName = curSandbox.getName();
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getActiveSandboxId", "Exit sandboxName - " + sandboxName);
        }

        return sandboxName;
    }

    /**
     * Writable when the sandbox is not private, or when the current user from the security context
     * is one of its administrators. For example, a private sandbox viewed by a non-administrator
     * gives false, and no active sandbox also gives false.
     */
    public boolean isWritable() {
        boolean writable = false;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            writable =
                !(curSandbox.isPrivate()) || (curSandbox.isAdministrator(ADFContext.getCurrent().getSecurityContext().getUserName()));

        }
        return writable;
    }

    public boolean isPublishable() {
        boolean publishable = false;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            publishable = curSandbox.isPublishable();
        }

        return publishable;
    }


    /**
     * The context string is built by SandboxUIUtil with " - " as the separator, and is null when
     * no sandbox is active.
     */
    public String getActiveSandboxContext() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getActiveSandboxContext", "Enter");
        }

        String context = null;
        Sandbox curSandbox = getActiveSandbox();

        if(_logger.isFinest()){
            _logger.finest(SandboxBannerBean.class.getName(), "getActiveSandboxContext",
                "Get Sandbox Context Invoked for Sandbox " + (curSandbox==null?null:curSandbox.getName()));
        }

        if (curSandbox != null) {
            context = SandboxUIUtil.getSandboxContext(curSandbox, " - ");
        }

        if(_logger.isFinest()){
            _logger.finest(SandboxBannerBean.class.getName(), "Exit getActiveSandboxContext context - " + context);
        }

        return context;
    }

    /**
     * The mode is held per session by SandboxSessionSupport, not by the sandbox; it is only
     * reported while a sandbox is active.
     */
    public String getActiveSandboxMode() {
        if (getActiveSandbox() != null) {
            SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
            return sessionSupport.getMode();
        } else {
            return null;
        }
    }

    /**
     * Defaults to true when no sandbox is active, so callers assume a reload in that case.
     */
    public boolean isModeChangeRequiresReload() {
        boolean reload = true;

        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox != null) {
            reload = SandboxUIUtil.isModeChangeRequiresReload(curSandbox);
        }

        return reload;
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
     * The chosen tool comes from the "row" attribute of the component that fired the event. A null
     * or empty URL does nothing.
     */
    public void launchToolActionListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "launchToolActionListener", "Enter");
        }

        SandboxedFeatureInfo toolInfo =
            (SandboxedFeatureInfo)((UIComponent)actionEvent.getSource()).getAttributes().get("row");
        String url = toolInfo.getUrl();

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "launchToolActionListener", "launching tool " + toolInfo);
        }

        if (!SandboxUIUtil.isStringNullOrEmpty(url)) {

            // The URL is treated as script only if it starts with "javascript:".
            int index = url.indexOf("javascript:");

            // Only a URL that begins with "javascript:" runs as script. One that contains it
            // later, such as "page?x=javascript:y", has index above 0 and is redirected.
            if (index != 0) {
                if (_logger.isFine()) {
                    _logger.fine(SandboxBannerBean.class.getName(), "launchToolActionListener", "Launching Url");
                }
                SandboxUIUtil.redirect(url);
            } else {
                if (_logger.isFine()) {
                    _logger.fine(SandboxBannerBean.class.getName(), "launchToolActionListener",
                                 "Launching wih Javascript");
                }
                ExtendedRenderKitService service =
                    Service.getRenderKitService(FacesContext.getCurrentInstance(),
                                                                          ExtendedRenderKitService.class);
                // Because the URL begins with "javascript:", its first colon ends that prefix, so
                // "javascript:doIt()" yields "doIt()".
                String script = url.substring(url.indexOf(":") + 1);
                service.addScript(FacesContext.getCurrentInstance(), script);
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "launchToolActionListener", "Exit");
        }


    }

    /**
     * Toggles only when the session mode is "edit". switchSandboxMode always returns true, so
     * every switch is followed by a page reload.
     */
    public void switchToPreviewModeDialogListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchToPreviewModeDialogListener", "Enter");
        }

        if ("edit".equals(getActiveSandboxMode()) && switchSandboxMode()) {
            SandboxUIUtil.reloadPageDuringRefresh();
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchToPreviewModeDialogListener", "Exit");
        }
    }

    public void switchToEditModeDialogListener(ActionEvent actionEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchToEditModeDialogListener", "Enter");
        }

        // When no sandbox is active the mode is null, which is not "edit", so this check passes
        // and a switch still takes place.
        if (!"edit".equals(getActiveSandboxMode()) && switchSandboxMode()) {
            SandboxUIUtil.reloadPageDuringRefresh();
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchToEditModeDialogListener", "Exit");
        }
    }

    /**
     * Acts only on an OK outcome; any other outcome does nothing.
     */
    public void exitSandboxDialogListener(DialogEvent dialogEvent) {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "exitSandboxDialogListener", "Exit");
        }

        // Exit the sandbox
        if (dialogEvent.getOutcome().equals(DialogEvent.Outcome.ok)) {

            // The EXIT marker is set before the active-sandbox check, so it is recorded even when
            // the exit is then skipped with a warning.
            Map sessionScope = ADFContext.getCurrent().getSessionScope();
            if (sessionScope != null) {
                sessionScope.put("SANDBOX_BANNER_ACTION", "EXIT");
            }

            String sandboxId = getActiveSandboxId();
            if (sandboxId != null) {
                // Exit the sandbox 
                SandboxUIUtil.exitSandbox();
                // Reload the page after exit. 
                reloadPageAfterExit();
            } else {
                if (_logger.isWarning()) {
                    _logger.warning(SandboxBannerBean.class.getName(), "exitSandboxDialogListener",
                                    "Exit sandbox failed.");
                }
            }
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "exitSandboxDialogListener", "Exit");
        }
    }

    /**
     * Reloads only once no sandbox is active, that is, after the exit has taken effect. If one is
     * still active it only warns. The empty string is returned as the action outcome.
     */
    public String exitSandbox() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "exitSandbox", "Enter");
        }
        
        String sandboxId = getActiveSandboxId();
        // Reload the page after exit. 
        if (sandboxId == null) {
            reloadPageAfterExit();
        } else {
            if (_logger.isWarning()) {
                _logger.warning(SandboxBannerBean.class.getName(), "exitSandbox", "Exit failed.");
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "exitSandbox", "Exit");
        }
        return "";
    }
    
    /**
     * Redirects to the session's home page URL, falling back to the overview page when that URL is
     * null or empty.
     */
    public void reloadPageAfterExit() {
        SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
        String homePageUrl = sessionSupport.getHomePageURL();
        if (SandboxUIUtil.isStringNullOrEmpty(homePageUrl)) {
            SandboxUIUtil.reloadOverViewPage();
        } else {
            SandboxUIUtil.redirect(homePageUrl);
        }
    }

    /**
     * Reading the count builds and caches the list if it has not been built yet.
     */
    public int getPublishedSandboxCount() {
        if (publishedSandboxList == null) {
            return getPublishedSandboxList().size();
        } else {
            return publishedSandboxList.size();
        }
    }

    /**
     * Built once per bean. It collects published sandboxes whose publish date is later than the
     * active sandbox's last refresh, or its creation date if it was never refreshed, and only when
     * that sandbox reports that a refresh is needed or required.
     */
    public List <SandboxInfo> getPublishedSandboxList() {

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getPublishedSandboxList", "Enter");
        }

        if (publishedSandboxList == null) {
            ArrayList<SandboxInfo> sbList = new ArrayList <SandboxInfo>();

            try {

                Sandbox curSandbox = getActiveSandbox();
                // With no active sandbox curSandbox is null; the NullPointerException here is
                // caught below, and the cached result is an empty list.
                if (curSandbox.isRefreshNeeded() || curSandbox.isRefreshRequired()) {
                    UnifiedSandboxUIController controller = new UnifiedSandboxUIController();
                    List <SandboxInfo> pubSBs = controller.listPublishedSandboxes(null, null);

                    if (!pubSBs.isEmpty()) {
                        Date lastRefreshDate = curSandbox.getRefreshDate();
                        if (lastRefreshDate == null) {
                            lastRefreshDate = curSandbox.getCreationDate();
                        }
                        for (SandboxInfo sbInfo : pubSBs) {
                            // The comparison is strict. Given a last refresh at time T, a sandbox
                            // published after T is added, one published exactly at T is not, and
                            // one with no publish date is skipped.
                            if (sbInfo.getPublishDate() != null && lastRefreshDate.before(sbInfo.getPublishDate())) {
                                sbList.add(sbInfo);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                if (_logger.isSevere()) {
                    _logger.severe(SandboxBannerBean.class.getName(), "getPublishedSandboxList",
                                   "Failed to check if refresh is needed " + ex);
                    _logger.severe(ex);
                }
            } finally {
                // Assigned in finally so that a failure still fills the cache; the empty or
                // partial list then stays for the bean's lifetime.
                publishedSandboxList = sbList;
            }
        }
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "getPublishedSandboxList", "Exit");
        }

        return publishedSandboxList;
    }

    /**
     * Flips the session mode: "preview" becomes "edit", and anything else, including "edit" or
     * null, becomes "preview". It marks the session with MODESWITCH first and always returns true.
     */
    private static boolean switchSandboxMode() {
        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchMdsSandboxMode", "Enter");
        }

        Map sessionScope = ADFContext.getCurrent().getSessionScope();
        if (sessionScope != null) {
            sessionScope.put("SANDBOX_BANNER_ACTION", "MODESWITCH");
        }


        SandboxSessionSupport sessionSupport = SandboxSessionSupport.getInstance();
        if ("preview".equals(sessionSupport.getMode())) {
            sessionSupport.setMode("edit");
        } else {
            sessionSupport.setMode("preview");
        }

        if (_logger.isFine()) {
            _logger.fine(SandboxBannerBean.class.getName(), "switchMdsSandboxMode", "Exit");
        }

        return true;
    }

    public boolean isHomePage() {
        return SandboxUIUtil.isHomePage();
    }

    /**
     * True only while the active sandbox as a whole is in PENDING_BRANCH.
     */
    public boolean isBranching(){
        Sandbox sandboxObj = getActiveSandbox();
        return sandboxObj != null && sandboxObj.getState().equals(SandboxState.PENDING_BRANCH);
    }
    
    /**
     * The tool is read from the EL variable item, so this must be evaluated inside the component
     * that defines it. It is true only when the sandbox is branching and at least one repository
     * of that tool is itself in PENDING_BRANCH. Errors are logged and give false.
     */
    public boolean isBranchingTool(){
        SandboxedFeatureInfo toolInfo =
            (SandboxedFeatureInfo)SandboxUIUtil.evaluateEL("#{item}");
                
        if (toolInfo == null || !isBranching()) {
            return false;
        }
        
        Sandbox sandboxObj = getActiveSandbox();
        try {
            SandboxedFeature feature =
                SandboxedFeatures.getInstance(getClass()).getSandboxedFeature(toolInfo.getId());
            List<String> repos = feature.getSandboxedRepositories();
            
            if(repos != null && repos.size() > 0){
                for(String repoId : repos){
                    // A repository with no state is skipped rather than treated as branching.
                    SandboxState state = sandboxObj.getRepositoryState(repoId);
                    if(state != null && SandboxState.PENDING_BRANCH.equals(state)){
                        return true;
                    }    
                }   
            }  
        }catch (Exception ex) {
            if (_logger.isSevere()) {
                _logger.severe(SandboxBannerBean.class.getName(), "isBranchingTool",
                               "Exception"+ex.getMessage()+
                               " while checking if the tools i being activated");
                _logger.severe(ex);
            }
        }
        return false;
    }

    public void setPanelGridLayoutComp(RichPanelGridLayout panelGridLayoutComp) {
        // Wrapped as a reference instead of keeping the component itself; the getter resolves it
        // back.
        this.panelGridLayoutComp = ComponentReference.newUIComponentReference(panelGridLayoutComp);
    }

    public RichPanelGridLayout getPanelGridLayoutComp() {
        return (null == panelGridLayoutComp) ? null : panelGridLayoutComp.getComponent();
    }

    public void setNavigateDetailsAction(String navigateDetailsAction) {
        this.navigateDetailsAction = navigateDetailsAction;
    }

    /**
     * Reading this has a side effect: with no active sandbox it permanently overwrites the stored
     * action.
     */
    public String getNavigateDetailsAction() {
        Sandbox curSandbox = getActiveSandbox();
        if (curSandbox == null) {
            // reset the details 
            navigateDetailsAction = "exitSandbox";
        }
        return navigateDetailsAction;
    }
   
    /**
     * Makes the edit item selected and the preview item unselected, keeping the two items
     * exclusive; both must have been bound through their setters.
     */
    public void resetToEditMode(ActionEvent ae) {
        if (_logger.isFiner()) {
            _logger.finer(SandboxBannerBean.class.getName(), "resetEditMode", "Enter");
        }
        editMode.setSelected(true);
        previewMode.setSelected(false);
        if (_logger.isFiner()) {
            _logger.finer(SandboxBannerBean.class.getName(), "resetEditMode", "Exit");
        }
    }

    /**
     * Mirror of resetToEditMode, with the same requirement that both menu items are bound.
     */
    public void resetToPreviewMode(ActionEvent ae) {
        if (_logger.isFiner()) {
            _logger.finer(SandboxBannerBean.class.getName(), "resetPreviewMode", "Enter");
        }
        previewMode.setSelected(true);
        editMode.setSelected(false);
        if (_logger.isFiner()) {
            _logger.finer(SandboxBannerBean.class.getName(), "resetPreviewMode", "Exit");
        }
    }
    
    public void setEditMode(RichCommandMenuItem editMode) {
        this.editMode = editMode;
    }

    public RichCommandMenuItem getEditMode() {
        return editMode;
    }

    public void setPreviewMode(RichCommandMenuItem previewMode) {
        this.previewMode = previewMode;
    }

    public RichCommandMenuItem getPreviewMode() {
        return previewMode;
    }

    public void setSbBannerFlagHidden(RichInputText sbBannerFlagHidden) {
        // Held as a reference like the panel grid, so the getter is null until this setter runs.
        this.sbBannerFlagHidden = ComponentReference.newUIComponentReference(sbBannerFlagHidden);
    }

    public RichInputText getSbBannerFlagHidden() {
        return (null == sbBannerFlagHidden) ? null : sbBannerFlagHidden.getComponent();
    }
}
