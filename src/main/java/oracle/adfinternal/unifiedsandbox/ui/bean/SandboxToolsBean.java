/*
 * Backs the sandbox pages with lookups and two action listeners. Most getters resolve their data
 * on each call: the active sandbox comes from the current SandboxEnvironment, row tools from the
 * table row bound to the EL variable row, and listed tools from the sandbox whose id sits in page
 * flow scope under toolSandboxId. The registered-tools list is built on first use by
 * getAvailableTools or getAvailableToolsCount, and its selection flags feed getSelectedTools.
 * searchActionListener clears those flags, drops the list and re-queries the editable-sandboxes
 * iterator. Entering a sandbox reads the id from the clicked component and maps the result code to
 * a message.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;

import oracle.adf.model.bean.DCDataRow;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

public class SandboxToolsBean implements Serializable {
    @SuppressWarnings("compatibility:5032944107279456010")
    private static final long serialVersionUID = 1582122694877077134L;

    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxToolsBean.class);
    /**
     * Null until initAvailableTools builds it and again after searchActionListener drops it; not
     * transient, so it is serialized with the bean.
     */
    private List<SandboxedFeatureInfo> availableTools = null;
    private int sandboxLeftCount ;
    /**
     * Transient, so it is null after deserialization and getSandboxedFeatures recreates it on the
     * next use.
     */
    private transient SandboxedFeatures sandboxedFeatures ;
    
    private SandboxedFeatures getSandboxedFeatures() {
        if(sandboxedFeatures == null) {
            sandboxedFeatures = SandboxedFeatures.getInstance(getClass());
        }
        return sandboxedFeatures ;
    }

    /**
     * Sandbox bean currently in context.
     */


    public Sandbox getActiveSandbox() {
        Sandbox curSandbox = null;
        // With no current sandbox environment the method returns null without consulting
        // SandboxSupport.
        SandboxEnvironment curSandboxEnv = SandboxEnvironment.getCurrent();
        if (curSandboxEnv != null) {
            curSandbox =
                    SandboxSupport.getInstance().getSandbox(curSandboxEnv.getSandboxId());
        }
        return curSandbox;
    }


    /**
     * Return last modification time.
     *
     * @return
     */
    public String getLastModified() {
        Sandbox sb = getActiveSandbox();
        if (sb != null) {
            // Renders the time from the sandbox's last update to now as text; with no active
            // sandbox the result is null.
            return SandboxUIUtil.getTimeDifferenceText(sb.getUpdateDate(),
                                                       new Date());
        }
        return null;
    }

    public void enterSandboxActionListener(ActionEvent actionEvent) {
        if (_logger.isFinest()) {
            _logger.finest(SandboxToolsBean.class.getName(),
                           "enterSandboxActionListener", "Enter");
        }
        
        // The id is an attribute named sandboxId on the component that fired the event, and the
        // cast expects a String.
        String sandboxId =
            (String)actionEvent.getComponent().getAttributes().get("sandboxId");
        if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId)) {
            // Result 0 reloads the overview page; 1 or 2 show the refresh-resumable join message;
            // 3 shows the generic failure; any other non-zero code is only logged, with no message
            // shown.
            int result = SandboxUIUtil.enterSandbox(sandboxId, true);
            if (result == 0) {
                SandboxUIUtil.reloadOverViewPage();
            } else {
                if (_logger.isWarning()) {
                    _logger.warning(SandboxToolsBean.class.getName(),
                                    "enterSandbox",
                                    "Enter sandbox '" + sandboxId +
                                    "' failed.");
                }
                if (result == 1 || result == 2) {
                    SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("usb.entersandbox.disallowed.join.refreshresumable.condition"),FacesMessage.SEVERITY_ERROR);
                } else if (result == 3 ) {
                    SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.entersbfailed"),
                                              FacesMessage.SEVERITY_ERROR);
                }
            }
        } else {
                // A null or empty id never reaches enterSandbox; it is logged and the generic
                // failure message is shown.
                if (_logger.isWarning()) {
                    _logger.warning(SandboxToolsBean.class.getName(),
                                    "enterSandbox",
                                    "Enter sandbox '" + sandboxId +
                                    "' failed.");
                }
                SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.entersbfailed"),
                                          FacesMessage.SEVERITY_ERROR);
        }
        if (_logger.isFinest()) {
            _logger.finest(SandboxToolsBean.class.getName(),
                           "enterSandboxActionListener", "Exit");
        }
    }
    
    public boolean isRefreshTable() {
        return true ; // Only to refresh the table
    }
    
    
    public boolean isLockedByArchive() {
        return SandboxSupport.getInstance().isLockedBySandboxArchive();
    }
    
    public List<SandboxedFeatureInfo> getActiveTools() {
        List<SandboxedFeatureInfo> list = null ;
        SandboxInfo info = null ;
        Object row = SandboxUIUtil.evaluateEL("#{row}");
        // The EL variable row only resolves while a table stamps its rows. The casts expect the
        // node's row to be a DCDataRow whose data provider is a SandboxInfo; anything else for row
        // yields null.
        if (row != null && row instanceof JUCtrlHierNodeBinding) {
            info =
     (SandboxInfo)((DCDataRow)((JUCtrlHierNodeBinding)row).getRow()).getDataProvider();
            if(info != null) {
            list = info.getActiveTools();
            }
        }
        
        return list ;
    }

    public List<SandboxedFeatureInfo> getToolsList() {
        List<SandboxedFeatureInfo> list = null ;
        String toolSandboxId = null ;
        ADFContext context = ADFContext.getCurrent() ;
        if(context != null) {
            Map scope = context.getPageFlowScope() ;
            if(scope != null) {
                toolSandboxId = (String)scope.get("toolSandboxId") ;
            }
        }
        // The result is null when page flow scope has no id or when SandboxSupport finds no
        // sandbox for it.
        if (!SandboxUIUtil.isStringNullOrEmpty(toolSandboxId)) {
            SandboxSupport sandboxSupport =
                    SandboxSupport.getInstance();
            Sandbox sandboxObj =
                    sandboxSupport.getSandbox(toolSandboxId);
            if (sandboxObj != null) {
           // Uses the lazily created SandboxedFeatures, which may have been rebuilt after
           // deserialization.
           list = SandboxUIUtil.getActiveTools(sandboxObj, getSandboxedFeatures());
            }
        }
        return list ;
    }

    public List<SandboxedFeatureInfo> getAvailableTools() {
        initAvailableTools();
        return availableTools ;
    }
    
    public int getAvailableToolsCount() {
        initAvailableTools();
        return availableTools.size() ;
    }
    
    private void initAvailableTools() {
        if(availableTools == null) {
            // Built once and reused by both getters until searchActionListener sets the field back
            // to null.
            availableTools = SandboxUIUtil.getRegisteredTools(false, false, SandboxConstraints.ANY_WORKSPACE);
        }
    }
    
    public List<String> getSelectedTools() {
        List<String> selectedTools = new ArrayList<String>();
        // Reads the cache without initializing it, so before the tools are first loaded the result
        // is an empty list. With three cached tools and two of them selected, the two ids come
        // back in list order.
        if(availableTools != null && availableTools.size() > 0) {
            for(SandboxedFeatureInfo info : availableTools) {
                if(info.isSelected()){
                    selectedTools.add(info.getId());
                }
            }
        }
        return selectedTools ;
    }
    
    public void searchActionListener(ActionEvent actionEvent) {
            // Clears the flags on the cached objects and then drops the list, so the next
            // getAvailableTools rebuilds it from the registry.
            if(availableTools != null && availableTools.size() > 0) {
                for(SandboxedFeatureInfo info : availableTools) {
                    if(info.isSelected()){
                        info.setSelected(false);
                    }
                }
            }
            availableTools = null ;
        DCIteratorBinding sandboxes =
            SandboxUIUtil.getIteratorBinding("listEditableSandboxesIterator",
                                             false);
        // Re-runs the iterator's query so the sandbox table shows current data after the reset.
        sandboxes.executeQuery();
        
    }

    public boolean isSecurityEnabled() {
        return SandboxUIUtil.isSandboxSecurityEnabled() ;
    }
    
    
    public boolean isDemoSandboxEnabled() {
        return SandboxUIUtil.isDemoSandboxEnabled() ;
    }


    public boolean isAuthorizationEnabled() {
        return SandboxUIUtil.isAuthorizationEnabled();
    }    
    
    /**
     * Delegates to SandboxUIUtil on each call; the sandboxLeftCount field is never read here.
     */
    public int getSandboxLeftCount() {
        return SandboxUIUtil.getSandboxLeftCount() ;
    }
}
