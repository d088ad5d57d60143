/*
 * Keeps the sort order for an activities panel in the ADF page flow scope and refreshes that panel
 * when the order changes. getSortOrder reads the "sortOrder" entry and falls back to "DSC" when
 * there is no current context, no page flow scope, or the stored value is null or empty.
 * setSortOrder stores the value and adds the bound grid layout as a partial target so it is
 * re-rendered. The layout is held through a ComponentReference filled by the component binding
 * setter.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.util.Map;

import oracle.adf.view.rich.component.rich.layout.RichPanelGridLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

import org.apache.myfaces.trinidad.util.ComponentReference;

public class MainlineActivitiesBackingBean {

    private ComponentReference<RichPanelGridLayout> activitiesPanelGroupLayout = null;

    public MainlineActivitiesBackingBean() {
        super();
    }

    public String getSortOrder() {
        String sortOrder = "DSC";
        AdfFacesContext context = AdfFacesContext.getCurrentInstance();
        if(context != null){
            Map pageFlowScope = context.getPageFlowScope();
            if(pageFlowScope != null){
                String order = (String)pageFlowScope.get("sortOrder");
                if(!SandboxUIUtil.isStringNullOrEmpty(order)) {
                    sortOrder = order;    
                }
            }
        }
        return sortOrder;
    }
    
    public void setSortOrder(String order) {
        AdfFacesContext context = AdfFacesContext.getCurrentInstance();
        if(context != null){
            Map pageFlowScope = context.getPageFlowScope();
            if(pageFlowScope != null){
                // The value is stored as given; a null or empty order later reads back as "DSC"
                // from getSortOrder.
                pageFlowScope.put("sortOrder",order);
                context.addPartialTarget(this.getActivitiesPanelGroupLayout());
            }
        }
    }
    
    public void setActivitiesPanelGroupLayout(RichPanelGridLayout layout) {
        this.activitiesPanelGroupLayout =
                ComponentReference.newUIComponentReference(layout);
    }

    public RichPanelGridLayout getActivitiesPanelGroupLayout() {
        // Returns null until setActivitiesPanelGroupLayout has been called with a layout.
        return activitiesPanelGroupLayout == null ? null :
                activitiesPanelGroupLayout.getComponent();
    }
}
