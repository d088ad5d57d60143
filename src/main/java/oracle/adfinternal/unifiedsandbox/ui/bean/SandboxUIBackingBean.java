/*
 * Holds the sandbox pages' component bindings so other code can reach them through getInstance,
 * which resolves this bean from backingBeanScope by EL. Most bindings are stored as Trinidad
 * ComponentReference wrappers. Their getters return null before the setter has run and otherwise
 * resolve the component through the wrapper. The two detail tabs and the merge-log panel are held
 * directly. Binding the merge-log tab reads SandboxDetailsBean from page flow scope. When that
 * sandbox is refresh resumable or refresh errored, the setter discloses the merge-log tab and
 * undiscloses the changes tab. Both tab setters attach a SandboxDetailsCompChangeFilter. Two
 * getters give the client ids of the hidden sandbox-id and refresh-flag inputs.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.util.Map;

import javax.faces.context.FacesContext;

import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelLabelAndMessage;
import oracle.adf.view.rich.component.rich.layout.RichPanelStretchLayout;
import oracle.adf.view.rich.component.rich.layout.RichShowDetailItem;
import oracle.adf.view.rich.component.rich.nav.RichCommandButton;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.apache.myfaces.trinidad.util.ComponentReference;

public class SandboxUIBackingBean implements Serializable {
    @SuppressWarnings("compatibility:2668453316675943857")
    private static final long serialVersionUID = -5997158845785178021L;

    private static final ADFLogger _logger = ADFLogger.createADFLogger(SandboxUIBackingBean.class);
    /**
     * Stores the table through a ComponentReference and not as a direct component field;
     * getUserResultsTable resolves it with getComponent.
     */
    private ComponentReference<RichTable> _userResultsTable ;  
    private ComponentReference<RichPopup>  _incompatibleContextInfoPopup ;
    private ComponentReference<RichPopup>  _incompatibleToolPopup ;
    private ComponentReference<RichTable> _availableToolsTable ;
    private ComponentReference<RichPanelLabelAndMessage> _sandboxContextComponent;
    /**
     * Held as a plain field, unlike the reference-wrapped bindings above.
     */
    private RichShowDetailItem mergeLogTabBind;
    private RichShowDetailItem sandboxChangesTabBind;
    
    private ComponentReference<RichPanelStretchLayout> _detailPanelLayout ;  
    private ComponentReference<RichTable> _selectedUsersTable ;
    private ComponentReference<RichCommandButton> _doneButton ;
    private ComponentReference<RichInputText> sbIdHidden ;
    private ComponentReference<RichInputText> sbRefreshFlagHidden ;
    private RichPanelStretchLayout mergeLogHistoryPanelLayout;

    public SandboxUIBackingBean() {
        super();
    }
    
    public static SandboxUIBackingBean getInstance() {
        // Returns whatever EL resolves for this bean in backingBeanScope, cast to this class.
        return (SandboxUIBackingBean)SandboxUIUtil.evaluateEL("#{backingBeanScope.SandboxUIBackingBean}");
    }
     /**
      * Hold reference to the detail panel layout component
      *
      * @param layout
      */
     public void setDetailPanelLayout(RichPanelStretchLayout layout) {
         _detailPanelLayout = ComponentReference.newUIComponentReference(layout);
     }
     public RichPanelStretchLayout getDetailPanelLayout() {
         // Null until setDetailPanelLayout has run; the same guard is repeated in each
         // reference-backed getter below.
         return _detailPanelLayout == null ? null : _detailPanelLayout.getComponent();
     }
    
    public void setDoneButton(RichCommandButton button) {
        _doneButton = ComponentReference.newUIComponentReference(button);
    }
    
    public RichCommandButton getDoneButton() {
        return _doneButton  == null ? null : _doneButton.getComponent();
    }
     
     public void setUserResultsTable(RichTable userResultsTable) {
         _userResultsTable = ComponentReference.newUIComponentReference(userResultsTable);
     }

     public RichTable getUserResultsTable() {
         return _userResultsTable == null ? null : _userResultsTable.getComponent();
     }
     
     public void setSelectedUsersTable(RichTable userTable) {
         _selectedUsersTable = ComponentReference.newUIComponentReference(userTable);
     }
     
     public RichTable getSelectedUsersTable() {
         return _selectedUsersTable  == null ? null : _selectedUsersTable.getComponent();
     }
             
    public void setIncompatibleContextInfoPopup(RichPopup popup) {
        _incompatibleContextInfoPopup = ComponentReference.newUIComponentReference(popup);
    }
    
    public RichPopup getIncompatibleContextInfoPopup() {
        return _incompatibleContextInfoPopup == null ? null : 
               _incompatibleContextInfoPopup.getComponent();
    }
    
    
    public void setIncompatibleToolPopup(RichPopup popup) {
        _incompatibleToolPopup = ComponentReference.newUIComponentReference(popup);
    }
    
    public RichPopup getIncompatibleToolPopup() {
        return _incompatibleToolPopup == null ? null : 
               _incompatibleToolPopup.getComponent();
    }
    
    
    public void setAvailableToolsTable(RichTable table) {
        _availableToolsTable = ComponentReference.newUIComponentReference(table);
    }
    
    public RichTable getAvailableToolsTable() {
        return _availableToolsTable == null ? null : 
               _availableToolsTable.getComponent();
    }
    
    public void setSandboxContextComponent(RichPanelLabelAndMessage comp) {
        _sandboxContextComponent = ComponentReference.newUIComponentReference(comp);
    }
    
    public RichPanelLabelAndMessage getSandboxContextComponent() {
        return _sandboxContextComponent == null ? null : 
               _sandboxContextComponent.getComponent();
    }

    public void setSbIdHidden(RichInputText comp) {
        sbIdHidden = ComponentReference.newUIComponentReference(comp);
    }
    
    public RichInputText getSbIdHidden() {
        return sbIdHidden == null ? null : 
               sbIdHidden.getComponent();
    }
    
    public void setSbRefreshFlagHidden(RichInputText comp) {
        sbRefreshFlagHidden = ComponentReference.newUIComponentReference(comp);
    }
    
    public RichInputText getSbRefreshFlagHidden() {
        return sbRefreshFlagHidden == null ? null : 
               sbRefreshFlagHidden.getComponent();
    }

    public String getSbIdHiddenClientId() {
        if(getSbIdHidden() != null) {
            FacesContext ctx = FacesContext.getCurrentInstance();
           // The client id is computed against the current FacesContext, so it reflects the
           // component's place in the rendered view.
           return getSbIdHidden().getClientId(ctx) ;
        }
        // No bound hidden input means no client id.
        return null ;
    }
    public String getSbRefreshFlagHiddenClientId() {
        if(getSbRefreshFlagHidden() != null) {
            FacesContext ctx = FacesContext.getCurrentInstance();
           return getSbRefreshFlagHidden().getClientId(ctx) ;
        }
        return null ;
    }    
    public void setMergeLogTabBind(RichShowDetailItem mergeLogTabBind) {
        this.mergeLogTabBind = mergeLogTabBind;
        // Assumes a current ADFContext; only the scope map itself is null-checked.
        Map<String, Object> pageScopeValues = ADFContext.getCurrent().getPageFlowScope();
        if(pageScopeValues != null){
            Object object = 
                pageScopeValues.get("SandboxDetailsBean");
            SandboxDetailsBean sandboxDetailsBean= null;
            if(object != null && object instanceof SandboxDetailsBean){
                 sandboxDetailsBean= (SandboxDetailsBean)object;
                // Either state makes the merge-log tab the one shown when the details page opens.
                if(sandboxDetailsBean.isRefreshResumable() || sandboxDetailsBean.isRefreshErrored()){
                _logger.warning("Disclosing Merge Log Tab in Sandbox Details page, as the Sandbox is in Refresh Resumable or Refresh errored state.");
                    // This branch also dereferences sandboxChangesTabBind, so the changes tab must
                    // already be bound when the branch is taken.
                    this.mergeLogTabBind.setDisclosed(true);
                    sandboxChangesTabBind.setDisclosed(false);
                }
            }
        }
        // The change filter is attached whatever the refresh state, and again on every call of
        // this setter.
        this.mergeLogTabBind.addComponentChangeFilter(new SandboxDetailsCompChangeFilter());
    }

    public RichShowDetailItem getMergeLogTabBind() {
        return mergeLogTabBind;
    }
    
    public void setSandboxChangesTabBind(RichShowDetailItem sandboxChangesTabBind) {
        this.sandboxChangesTabBind = sandboxChangesTabBind;
        // Attaches the same kind of filter that the merge-log tab gets.
        this.sandboxChangesTabBind.addComponentChangeFilter(new SandboxDetailsCompChangeFilter());
    }

    public RichShowDetailItem getSandboxChangesTabBind() {
        return sandboxChangesTabBind;
    }

    public void setMergeLogHistoryPanelLayout(RichPanelStretchLayout mergeLogHistoryPanelLayout) {
        // Stored directly with no reference wrapper and no null handling in the getter.
        this.mergeLogHistoryPanelLayout = mergeLogHistoryPanelLayout;
    }

    public RichPanelStretchLayout getMergeLogHistoryPanelLayout() {
        return mergeLogHistoryPanelLayout;
    }
}
